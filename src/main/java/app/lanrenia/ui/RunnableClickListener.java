/*
 * Runs the wrapped action on each click; both switch branches call it, so type does not change
 * behaviour.
 */
package app.lanrenia.ui;

public final class RunnableClickListener implements android.view.View.OnClickListener {
    public final Runnable action;
    public final int type;

    public RunnableClickListener(int type, Runnable action) {
        super();
        this.type = type;
        this.action = action;
    }

    @Override
    public final void onClick(android.view.View v) {
        switch (type) {
            case 1:
                action.run();
                break;
            default:
                action.run();
                break;
        }
    }
}
