package app.lanrenia.ui;

import android.view.View;
import android.widget.EditText;

public final class PinSubmitListener implements View.OnClickListener {
    /** Control parental que abrió el diálogo. */
    public final ParentalControl owner;
    /** Campo donde el usuario escribe su PIN. */
    public final EditText pinField;
    /** Acción a ejecutar cuando el PIN fue aprobado. */
    public final Runnable onSuccess;

    public PinSubmitListener(ParentalControl owner, EditText pinField, Runnable onSuccess) { this.owner = owner; this.pinField = pinField; this.onSuccess = onSuccess; }

    @Override public final void onClick(View view) {
        // On a wrong PIN the dialog stays open and the field is cleared.
        if ("0000".equals(pinField.getText().toString())) {
            owner.unlocked = true;
            // Dismissing here also clears prompting through the dismiss listener.
            owner.dialog.dismiss();
            onSuccess.run();
        } else {
            pinField.setError("PIN incorrecto");
            pinField.setText("");
        }
    }
}
