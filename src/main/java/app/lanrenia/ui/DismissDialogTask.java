package app.lanrenia.ui;

import android.app.Dialog;

import app.lanrenia.rebuild.AccountActivity;

/**
 * Closes the given dialog; every mode does the same thing.
 */
public final class DismissDialogTask implements Runnable {
    public final int mode;
    public final Dialog dialog;

    public DismissDialogTask(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        Dialog d = dialog;
        switch (mode) {
            case 0:
                int defaultCode = AccountActivity.DEFAULT_CODE;
                d.dismiss();
                break;
            default:
                d.dismiss();
                break;
        }
    }
}
