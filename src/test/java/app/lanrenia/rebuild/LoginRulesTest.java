/*
 * Checks LoginActivity against the test feed from TestEnv.pointFeed: what a good login saves to
 * the account preferences, and which Spanish message each failure shows. submit types into the
 * fields and fires Done. logIn waits for the activity to finish, and error waits for a message, so
 * every check reads state only after the login has answered. The later cases in errorsInSpanish
 * depend on the "release-config" entries that the earlier ones change.
 */
package app.lanrenia.rebuild;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login rules: the stream format from allowed_output_formats, the saved session, the error messages. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /** Types user and password and presses the keyboard's Done. */
    private static LoginActivity submit(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.userField.setText(user);
        login.passwordField.setText(password);
        // Done on the password field starts the login the same way the button does; the helper
        // returns without waiting.
        login.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return login;
    }

    private static SharedPreferences logIn(String user, String password) {
        LoginActivity login = submit(user, password);
        // Right after submitting, the button is disabled while the login is out.
        assertFalse(login.loginButton.isEnabled());
        TestEnv.waitFor("login of " + user, login::isFinishing);
        return AppUtils.getAccountPrefs(login);
    }

    private static String error(String user, String password) {
        LoginActivity login = submit(user, password);
        // Waits for any message, then checks that the button came back on and that no session was
        // stored.
        TestEnv.waitFor("error", () -> login.errorText.getText().length() > 0);
        assertTrue(login.loginButton.isEnabled());
        assertFalse(AppUtils.hasActiveSession(login));
        return login.errorText.getText().toString();
    }

    @Test
    public void streamFormatAndSavedSession() {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.pointFeed(ctx);
        // "ts" whenever the provider allows it; "m3u8" only for an HLS-only account.
        SharedPreferences prefs = logIn("demo", "demo123");
        assertEquals("ts", prefs.getString("ext", ""));
        assertEquals("demo123", prefs.getString("password", ""));
        assertEquals(1893456000L, prefs.getLong("exp_date", -1));
        prefs = logIn("hls", "hls123");
        assertEquals("m3u8", prefs.getString("ext", ""));
        // The provider's "exp_date": null is kept as 0, shown as no expiry.
        assertEquals(0L, prefs.getLong("exp_date", -1));
        // describeAccount builds three lines from the saved session: the user, the expiry text and
        // the format in capitals.
        assertEquals("Usuario: hls\nVencimiento: Sin fecha de vencimiento\nFormato de emisión: M3U8",
                AppUtils.describeAccount(ctx));
    }

    @Test
    public void errorsInSpanish() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.pointFeed(ctx);
        assertEquals("Escribe tu usuario y tu contraseña.", error("demo", ""));
        assertEquals("Usuario o contraseña incorrectos.", error("demo", "nope"));

        int closed;
        // Port 0 makes the system pick a free port, and closing the socket at once leaves a port
        // where connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        String offline = "No se pudo conectar con el servidor. Revisa tu conexión.";
        SharedPreferences config = ctx.getSharedPreferences("release-config", 0);
        // The config the wrong password's login fetched goes: the feed is asked again.
        config.edit().putString("feed", "http://127.0.0.1:" + closed + "/feed.json").remove("config").commit();
        // With no cached config, the unreachable feed itself gives the offline message.
        assertEquals(offline, error("demo", "demo123"));
        config.edit().putString("feed", "").commit();
        // An empty feed address with no config gives its own message, not a network one.
        assertEquals("No hay un servidor configurado.", error("demo", "demo123"));
        // A config stamped now counts as fresh, so its host is used without asking the feed, and
        // that host is the closed port.
        config.edit().putString("config", "{\"host\":\"http://127.0.0.1:" + closed + "\"}")
                .putLong("configAt", System.currentTimeMillis()).commit();
        assertEquals(offline, error("demo", "demo123"));

        // A timeout wrapped as an IOException's cause is still read as offline.
        assertEquals(offline, AppUtils.errorMessage(new IOException(new SocketTimeoutException())));
        assertEquals(offline, AppUtils.errorMessage(new ConnectException("refused")));
        // An IOException's own message is shown as it is; one with no message, or a JSON error,
        // gets the generic text.
        assertEquals("El servidor respondió con un error (500).",
                AppUtils.errorMessage(new IOException("El servidor respondió con un error (500).")));
        assertEquals("Ocurrió un error inesperado.", AppUtils.errorMessage(new IOException()));
        assertEquals("Ocurrió un error inesperado.", AppUtils.errorMessage(new JSONException("bad")));
    }
}
