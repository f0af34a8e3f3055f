/*
 * Runnable for the options of a menu dialog, chosen by mode: each branch first closes the dialog
 * and then acts on the activity. Mode 0 ends the whole task affinity, modes 1 to 3 open the live,
 * movie or series section, and any other value opens a section with an empty group.
 */
package app.lanrenia.ui;

import android.app.Dialog;

public final class DialogActionTask implements Runnable {
    /** Actividad sobre la que actúa la opción elegida. */
    public final BaseScreenActivity activity;
    /** Diálogo que se cierra antes de ejecutar la acción. */
    public final Dialog dialog;
    /**
     * Values other than 0 to 3 fall to the default branch and do not raise an error.
     */
    public final int mode;

    public DialogActionTask(Dialog dialog, BaseScreenActivity activity, int mode) { this.mode = mode; this.dialog = dialog; this.activity = activity; }

    @Override public final void run() {
        switch (mode) {
            case 0 -> { dialog.dismiss();
                activity.finishAffinity();
            }
            case 1 -> { dialog.dismiss();
                CatalogUtils.openSection(activity, "live");
            }
            case 2 -> { dialog.dismiss();
                CatalogUtils.openSection(activity, "movie");
            }
            case 3 -> { dialog.dismiss();
                CatalogUtils.openSection(activity, "series");
            }
            default -> { dialog.dismiss();
                CatalogUtils.openSection(activity, "");
            }
        }

    }
}
