/*
 * Clears the owner's prompting flag each time the PIN dialog closes, so requestAccess can show a
 * new prompt afterwards.
 */
package app.lanrenia.ui;

import android.content.DialogInterface;

public final class PinDialogDismissListener implements DialogInterface.OnDismissListener {
    /** Control parental que abrió el diálogo. */
    public final ParentalControl owner;

    public PinDialogDismissListener(ParentalControl owner) { this.owner = owner; }

    @Override public final void onDismiss(DialogInterface dialog) { owner.prompting = false; }
}
