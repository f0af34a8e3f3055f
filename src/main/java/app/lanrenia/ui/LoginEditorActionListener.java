/*
 * Keyboard listener for the login form. The Done action submits the login and consumes the event.
 * Any other action returns false, so the default handling still runs.
 */
package app.lanrenia.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.lanrenia.rebuild.LoginActivity;

public final class LoginEditorActionListener implements TextView.OnEditorActionListener {
    /** Pantalla de acceso que envía el formulario. */
    public final LoginActivity activity;

    public LoginEditorActionListener(LoginActivity activity) { this.activity = activity; }

    @Override public final boolean onEditorAction(TextView view, int action, KeyEvent event) {
        if (action == EditorInfo.IME_ACTION_DONE) {
            activity.submitLogin();
            return true;
        }
        return false;
    }
}
