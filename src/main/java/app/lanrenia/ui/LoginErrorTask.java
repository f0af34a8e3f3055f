/*
 * Runnable that shows a login failure: it clears the loading flag and writes
 * CatalogUtils.errorMessage(error) into the error text. Mode 0 rebuilds the whole UI first, and
 * every other mode only turns the login button back on.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.LoginActivity;

public final class LoginErrorTask implements Runnable {
    /** Pantalla de acceso donde se muestra el error. */
    public final LoginActivity activity;
    /** Excepción capturada para convertirla en un mensaje claro. */
    public final Exception error;
    public final int mode;

    public LoginErrorTask(LoginActivity activity, Exception error, int mode) { this.mode = mode; this.activity = activity; this.error = error; }

    @Override public final void run() {
        switch (mode) {
            case 0 -> { LoginActivity state = activity;
                state.loading = false;
                // The UI is rebuilt before the message is set, so the text goes onto the errorText
                // left after the rebuild.
                state.buildUi();
                state.errorText.setText(CatalogUtils.errorMessage(error));
            }
            default -> { LoginActivity state = activity;
                state.loading = false;
                state.loginButton.setEnabled(true);
                state.errorText.setText(CatalogUtils.errorMessage(error));
            }
        }

    }
}
