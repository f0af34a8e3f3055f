/*
 * Checks what a return from the background does. A signed-in screen starts IntroActivity flagged
 * to come back to it, while the login screen and signed-out screens start nothing. A return is
 * simulated by cycling an activity controller through pause, stop, restart and resume. Whether the
 * config sync ran is read from configAt in the release-config preferences: leaveAndReturn zeroes
 * it and then waits for it to be set again.
 */
package app.lanrenia.rebuild;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Return from background: Intro replays over a signed-in screen and closes back; the sync runs once. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReturnTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * configAt in these preferences is the marker the tests use to tell whether the sync ran.
     */
    final SharedPreferences config = app.getSharedPreferences("release-config", 0);

    /** All screens stop, then this one comes back: the sync (config refresh) runs. */
    void leaveAndReturn(ActivityController<? extends Activity> screen) {
        // Zeroing configAt first lets the wait below tell a new sync from an earlier one.
        config.edit().putLong("configAt", 0).commit();
        screen.pause().stop().restart().resume();
        TestEnv.waitFor("sync", () -> config.getLong("configAt", 0) > 0);
    }

    @Test
    public void signedInScreenReplaysIntroAndComesBack() throws Exception {
        TestEnv.signIn(app);
        TestEnv.updateCheckedToday(app);
        ActivityController<CreditsActivity> about = Robolectric.buildActivity(CreditsActivity.class).setup();
        leaveAndReturn(about);
        Intent next = shadowOf(about.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells the intro to close back to the calling screen.
        assertTrue(next.getBooleanExtra("return_to_screen", false));

        // It plays over the screen and closes back to it, without opening Home.
        about.pause();
        // The screen is paused before the intro is built and stopped after it, the order Android
        // uses when one activity covers another.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        about.stop();
        TestEnv.waitFor("intro end", intro::isFinishing);
        // The finished intro starts nothing, so Home is not opened.
        assertNull(shadowOf(intro).getNextStartedActivity());
        // Zeroing configAt again lets the idle below show whether this resume started another
        // sync.
        config.edit().putLong("configAt", 0).commit();
        about.restart().resume();
        TestEnv.idle(500);
        // Once per return: coming back from the intro is not another return.
        assertEquals(0, config.getLong("configAt", 0));
        assertNull(shadowOf(about.get()).getNextStartedActivity());
    }

    @Test
    public void loginAndSignedOutScreensAreLeftAlone() throws Exception {
        TestEnv.signIn(app);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        leaveAndReturn(login);
        // The login screen starts nothing even while signed in.
        assertNull(shadowOf(login.get()).getNextStartedActivity());

        ActivityController<CreditsActivity> about = Robolectric.buildActivity(CreditsActivity.class).setup();
        // Login is stopped so only the about screen takes part in the next cycle. Clearing the
        // session makes that cycle a signed-out return.
        login.pause().stop();
        AppUtils.clearSession(app);
        leaveAndReturn(about);
        assertNull(shadowOf(about.get()).getNextStartedActivity());
    }
}
