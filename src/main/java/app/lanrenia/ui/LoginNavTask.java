/*
 * Runnable for navigation from the login screen, chosen by mode. Mode 0 opens the intro and
 * finishes this screen, and mode 1 submits the login again. Any other value empties the password
 * field first and then does the same as mode 0.
 */
package app.lanrenia.ui;

import android.content.Intent;

import app.lanrenia.rebuild.IntroActivity;
import app.lanrenia.rebuild.LoginActivity;

public final class LoginNavTask implements Runnable {
    /** Pantalla de acceso sobre la que se ejecuta la acción. */
    public final LoginActivity activity;
    public final int mode;

    public LoginNavTask(LoginActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public final void run() {
        final LoginActivity state = activity;
                switch (mode) {
                    case 0 -> {
                        state.startActivity(new Intent(state, IntroActivity.class));
                        state.finish();
                    }
                    case 1 -> {
                        state.submitLogin();
                    }
                    default -> {
                        // The field is emptied before leaving, so the typed password does not stay
                        // in it.
                        state.passwordField.setText("");
                        state.startActivity(new Intent(state, IntroActivity.class));
                        state.finish();
                    }
                }
    }
}
