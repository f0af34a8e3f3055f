/*
 * Walks a fresh install through to Home. The intro, with no session, starts LoginActivity.
 * Clicking "Entrar" signs in and sends the app back to the intro. With today's update check marked
 * as done, the intro then finishes by itself and starts HomeActivity. Each screen is built from
 * the intent the previous one started, so whatever that intent carries reaches the next screen.
 */
package app.lanrenia.rebuild;

import android.content.Intent;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Start and login: launcher → login → intro → home. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

    @Test
    public void freshInstallLogsInAndReachesHome() {
        TestEnv.pointFeed(RuntimeEnvironment.getApplication());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intro's own intent, not from a bare one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.userField.setText("demo");
        login.passwordField.setText("demo123");
        TestEnv.view(login, "Entrar").performClick();
        TestEnv.waitFor("login", login::isFinishing);
        assertEquals("demo", AppUtils.getAccountPrefs(login).getString("user", ""));
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        // Today's update check already ran, so the splash alone plays.
        TestEnv.updateCheckedToday(login);
        intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        // intro is reassigned above, so the lambda needs this final copy.
        IntroActivity shown = intro;
        TestEnv.waitFor("splash end", shown::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }
}
