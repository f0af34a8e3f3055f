/*
 * Drives IntroActivity under Robolectric against a feed and an APK served through CreditsTest's
 * helpers, holding each response on a CountDownLatch so the screen can be checked part-way
 * through. Each test signs in, points the app at a feed, launches the intro and reads the
 * activities it starts. The "release-config" preferences carry the day of the last check from one
 * launch to the next. The tests cover the download-and-install path, the 45 s limit, the back
 * press and the once-a-day rule.
 */
package app.lanrenia.rebuild;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.lanrenia.TestEnv;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static app.lanrenia.rebuild.CreditsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Intro: splash, the daily update check (download, installer), the 45 s give-up and back. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the intro writes appCheckDay to; the third test edits it to
     * force a check or to skip one.
     */
    final SharedPreferences rc = app.getSharedPreferences("release-config", 0);
    /**
     * Uses the same pattern as the stored appCheckDay so the two can be compared, with Locale.ROOT
     * so the text does not depend on the default locale.
     */
    final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());

    @After
    public void stopFeeds() {
        stopServing();
    }

    IntroActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so its startup
        // work has begun before the test reads any field.
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call reads a different
        // started activity and null means none is left.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName();
    }

    @Test
    public void dailyCheckDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
        TestEnv.signIn(app);
        // Held until the "Actualizando…" text has been checked, so the download cannot finish
        // first.
        CountDownLatch slowDownload = new CountDownLatch(1);
        String apk = serve("/app.apk", Files.readAllBytes(APK), slowDownload);
        CountDownLatch slowFeed = new CountDownLatch(1);
        setFeed(app, feed(release(101, sha256(), apk), slowFeed));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false); // kept between tests
        IntroActivity intro = launch();
        assertEquals("Buscando actualizaciones…", intro.statusText);
        // Releasing the feed lets the check see release 101 and start the download, which the
        // second latch still holds.
        slowFeed.countDown();
        TestEnv.waitFor("download", () -> intro.statusText.equals("Actualizando…"));
        slowDownload.countDown();
        // The splash ends; API 35 asks for the install permission first.
        TestEnv.waitFor("permission", () -> intro.statusText.startsWith("Confirma"));
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Permission is granted before the result is delivered, so on its return the activity
        // finds it and goes on to install.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(intro).receiveResult(settings, Activity.RESULT_OK, null);
        // The installer opens, then the intro goes on to Home (latest first).
        assertEquals(".HomeActivity", next(intro));
        // The first call took Home, so this one reads the remaining intent, the installer, by its
        // APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(intro).getNextStartedActivity().getType());
    }

    @Test
    public void givesUpAfter45SecondsAndBackSkips() throws Exception {
        TestEnv.signIn(app);
        // This latch is only counted down at the end, so the feed request is still open when the
        // time limit passes.
        CountDownLatch never = new CountDownLatch(1);
        setFeed(app, feed(release(101, sha256()), never));
        IntroActivity slow = launch();
        // At 30 s the check is still waiting; 16 s more makes 46 s, which is past the 45 s limit.
        TestEnv.idle(30000);
        assertTrue(slow.checkingUpdate);
        TestEnv.idle(16000);
        assertFalse(slow.checkingUpdate);
        TestEnv.waitFor("home", slow::isFinishing);
        assertEquals(".HomeActivity", next(slow));

        // The second launch uses the same held feed, so it is still checking when back is pressed.
        IntroActivity skipped = launch();
        assertTrue(skipped.checkingUpdate);
        skipped.onBackPressed();
        assertEquals(".HomeActivity", next(skipped));
        // The answer that comes later installs nothing.
        never.countDown();
        // Real time lets the released feed answer arrive on its own thread, and idling the main
        // looper then runs whatever it is waiting on.
        Thread.sleep(500);
        TestEnv.idle(500);
        assertNull(next(skipped));
    }

    @Test
    public void feedIsCheckedOnceADay() throws Exception {
        TestEnv.signIn(app);
        // A latch of zero lets the feed answer at once.
        setFeed(app, feed(release(100, "x"), new CountDownLatch(0)));
        // A past day forces today's check.
        rc.edit().putString("appCheckDay", "2000-01-01").commit();
        IntroActivity first = launch();
        TestEnv.waitFor("home", first::isFinishing);
        assertEquals(".HomeActivity", next(first));
        assertEquals(1, hits.get());
        assertEquals(today, rc.getString("appCheckDay", ""));

        assertFalse(launch().checkingUpdate);
        // With both the day and the feed cleared, no check starts either, and the server sees no
        // second request.
        rc.edit().putString("appCheckDay", "").putString("feed", "").commit();
        assertFalse(launch().checkingUpdate);
        assertEquals(1, hits.get());
    }
}
