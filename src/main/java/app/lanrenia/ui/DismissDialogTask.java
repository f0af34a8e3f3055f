/*
 * Dismisses the given dialog when run; both mode values do the same, so it serves as a click
 * action such as the logout dialog's cancel button.
 */
package app.lanrenia.ui;

import android.app.Dialog;


public final class DismissDialogTask implements Runnable {
    public final int mode;
    public final Dialog dialog;

    public DismissDialogTask(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
