/*
 * Drives the account screen under Robolectric. Each test stores a session with AppUtils, builds
 * AccountActivity either directly or from the intent Home starts, and waits for the background
 * refresh before checking the status and footer text. The logout checks open the confirmation
 * dialog through confirmation(), press its buttons, then inspect the account preferences and the
 * login intent. The last test swaps ZeusApp.executor for a single worker thread and answers the
 * refresh from a local socket only after logout is confirmed, so the effect of a late reply can be
 * checked. The shared executor is put back in a finally block.
 */
package app.lanrenia.rebuild;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account: Home → "Mi cuenta", the background refresh, "‹ Volver", and logout with its confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Home's "Mi cuenta" opens the account; the session saved without expiry is refreshed from the provider. */
    private static AccountActivity openFromHome(Context ctx) throws Exception {
        // The later saveSession call passes an expiry of 0, which leaves nothing to show for the
        // expiry until the provider answers; the test then sees the refresh fill it in.
        TestEnv.signIn(ctx);
        AppUtils.saveSession(ctx, "demo", "demo123", 0, "m3u8");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.view(home, "Mi cuenta").performClick();
        // Robolectric records started activities instead of launching them, so the intent Home
        // queued is taken from its shadow and used to build the account screen with whatever
        // extras Home put on it.
        Intent next = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(AccountActivity.class, next).setup().get();
    }

    /**
     * Asserting the dialog is showing here makes a missing dialog fail at this point rather than
     * at a later button lookup.
     */
    private static Dialog confirmation(Activity account) {
        TestEnv.view(account, "Cerrar sesión").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void refreshThenCancelThenLogout() throws Exception {
        AccountActivity account = openFromHome(RuntimeEnvironment.getApplication());
        // The millisecond value is the exp_date seconds asserted below times 1000, so the text and
        // the stored preference describe the same instant. The formatting uses the Spanish
        // long-date pattern and the default time zone.
        String expiry = "Vencimiento: " + new SimpleDateFormat("d 'de' MMMM 'de' yyyy", new Locale("es"))
                .format(new Date(1893456000000L));
        // The refresh runs in the background, so the test polls for the expiry line before
        // comparing the whole text.
        TestEnv.waitFor("refresh", () -> account.statusText.getText().toString().contains(expiry));
        // The format saved as "m3u8" is shown upper-cased.
        assertEquals("Usuario: demo\n" + expiry + "\nFormato de emisión: M3U8", account.statusText.getText().toString());
        // The refreshed expiry is stored in seconds.
        assertEquals(1893456000L, AppUtils.getAccountPrefs(account).getLong("exp_date", 0));

        Dialog dialog = confirmation(account);
        // Looking the message up inside the dialog's decor view checks the exact confirmation
        // wording.
        TestEnv.view(dialog.getWindow().getDecorView(), "¿Seguro que quieres cerrar sesión? "
                + "Tendrás que introducir tus datos para volver a entrar.");
        TestEnv.view(dialog.getWindow().getDecorView(), "Cancelar").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(account.isFinishing());
        // Cancel leaves the screen open and the session active.
        assertTrue(AppUtils.hasActiveSession(account));

        // A new dialog is opened for the second attempt because the cancelled one was dismissed.
        dialog = confirmation(account);
        // This "Cerrar sesión" is the dialog's button, found in its decor view, not the screen's
        // button with the same label.
        TestEnv.view(dialog.getWindow().getDecorView(), "Cerrar sesión").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(account.isFinishing());
        // Confirming empties every account preference, not only the credentials.
        assertTrue(AppUtils.getAccountPrefs(account).getAll().isEmpty());
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the two task flags are masked and compared, so other flags on the intent don't
        // affect the check. Both being set means login opens in a new task with the old one
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                next.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login form opens with an empty user field, so the signed-out user's name is not
        // prefilled.
        assertEquals("", login.userField.getText().toString());
    }

    @Test
    public void failedRefreshKeepsTheDetailsAndBackCloses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.signIn(ctx);
        // The changed password makes the refresh fail, while the stored expiry leaves details to
        // show.
        AppUtils.saveSession(ctx, "demo", "cambiada", 1893456000L, "ts");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The wait watches the footer because it receives the outcome of the refresh.
        TestEnv.waitFor("refresh failure", () -> account.footerText.getText().length() > 0);
        assertEquals("No se pudo actualizar la cuenta ahora.", account.footerText.getText().toString());
        // The stored details stay on screen after the failed refresh.
        assertTrue(account.statusText.getText().toString().startsWith("Usuario: demo\nVencimiento: "));
        TestEnv.view(account, "‹ Volver").performClick();
        assertTrue(account.isFinishing());
    }

    @Test
    public void logoutDuringTheRefreshStaysLoggedOut() throws Exception {
        // A slow provider: the refresh's request is answered only after the logout is confirmed.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // A single worker replaces the shared executor so the test can later shut it down and wait
        // for the refresh job to end.
        ExecutorService shared = ZeusApp.executor;
        ZeusApp.executor = worker;
        // Port 0 lets the system pick a free port. The 20 s timeout bounds accept() if no request
        // arrives.
        try (ServerSocket provider = new ServerSocket(0)) {
            provider.setSoTimeout(20000);
            Context ctx = RuntimeEnvironment.getApplication();
            // A current configAt stored with a host on the local socket points the app's provider
            // requests at this test's socket.
            ctx.getSharedPreferences("release-config", 0).edit().putLong("configAt", System.currentTimeMillis())
                    .putString("config", "{\"host\":\"http://127.0.0.1:" + provider.getLocalPort() + "\"}").commit();
            // An expiry of 0 makes the screen start its refresh as soon as it is built.
            AppUtils.saveSession(ctx, "demo", "demo123", 0, "ts");
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
            // Blocks until the refresh connects.
            try (Socket request = provider.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
                // Reads header lines up to the blank line that ends them, so the logout happens
                // while the request is fully received but still unanswered.
                while (!in.readLine().isEmpty()) { }
                Dialog dialog = confirmation(account);
                TestEnv.view(dialog.getWindow().getDecorView(), "Cerrar sesión").performClick();
                // HTTP/1.0 with no Content-Length: the body ends when the socket closes at the end
                // of this try block.
                request.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: application/json\r\n\r\n"
                        + "{\"user_info\":{\"auth\":1,\"exp_date\":\"1893456000\"}}").getBytes(StandardCharsets.UTF_8));
            }
            // Shutting down the worker and awaiting it lets the refresh job finish handling the
            // late reply before the session is checked.
            worker.shutdown();
            assertTrue(worker.awaitTermination(20, TimeUnit.SECONDS));
            TestEnv.idle(200);
            // A successful reply that arrives after logout must not restore the removed session.
            assertFalse(AppUtils.hasActiveSession(ctx));
        } finally {
            ZeusApp.executor = shared;
        }
    }
}
