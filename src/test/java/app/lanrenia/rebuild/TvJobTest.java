/*
 * Follows one live TV session end to end: Home's "Televisión" button, TvActivity's category and
 * channel lists, playing a channel, the fullscreen controls, the exit dialog, and reopening with
 * and without resume_last. A channel that has shown a first frame is kept in the "last-tv"
 * preferences under the user name, and that entry is what lets Home's intent play it again.
 * TvRulesTest uses waitInRealTime and channels too.
 */
package app.lanrenia.rebuild;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import app.lanrenia.TestEnv;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live TV: Home → "Televisión", choose a category and a channel, play it, fullscreen, exit dialog, resume_last. */
@RunWith(RobolectricTestRunner.class)
public class TvJobTest {
    @Test
    public void homeOpensTvWhichPlaysAChannelAndResumesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.signIn(app);
        TestEnv.addVideoDecoder();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.view(home, "Televisión").performClick();
        Intent fromHome = shadowOf(home).getNextStartedActivity();
        // A copy is passed here because fromHome itself is used again below to build the resumed
        // screen.
        TvActivity tv = Robolectric.buildActivity(TvActivity.class, new Intent(fromHome)).setup().get();
        TestEnv.waitFor("channels", () -> !tv.loading);
        TestEnv.idle(100);
        String shown = TestEnv.screen(tv);
        assertTrue(shown, shown.contains("Todos los países\nEventos ▸\nCanales adultos\nDeportes\n"));
        assertTrue(shown, shown.contains("1\nESPN HD\n2\nFox Sports\n") && shown.contains("Selecciona un canal"));

        // The category is looked up by its id "2" because row positions depend on the order of the
        // list.
        TestEnv.click(tv.categoryList, tv.categoryIds.indexOf("2"));
        assertEquals("3: CNN en Español | 4: DW Español | ", channels(tv));
        TestEnv.click(tv.channelList, 0);
        // Attaching a display gives the player somewhere to draw, so a first frame can appear and
        // the channel can be stored.
        TestEnv.display(tv.player);
        waitInRealTime("first frame", () -> "103".equals(tv.getSharedPreferences("last-tv", 0).getString("demo", "")));
        // The live URL carries the user, the password and the stream id, with the account's m3u8
        // format.
        assertTrue(TestEnv.uri(tv.player).endsWith("/live/demo/demo123/103.m3u8"));
        assertEquals("3: CNN en Español", tv.statusText.getText().toString());
        assertEquals("EN DIRECTO", tv.footerText.getText().toString());

        TestEnv.view(tv, "Pantalla completa").performClick();
        shown = TestEnv.screen(tv);
        assertTrue(shown, shown.startsWith("3: CNN en Español\n") && shown.contains("Volver a la lista\n◀ Anterior\nPausar\nSiguiente ▶\n−5 s\n+15 s\nAl directo\n"));
        // Back in fullscreen opens the exit dialog instead of closing the screen.
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestEnv.view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Televisión").performClick();
        Intent fromDialog = shadowOf(tv).getNextStartedActivity();
        assertTrue(tv.isFinishing());
        assertFalse(fromDialog.hasExtra("resume_last"));

        // Without resume_last nothing plays; Home's intent (resume_last) plays the stored channel again.
        TvActivity plain = Robolectric.buildActivity(TvActivity.class, fromDialog).setup().get();
        TestEnv.waitFor("channels", () -> !plain.loading);
        assertNull(plain.currentChannel);
        TvActivity resumed = Robolectric.buildActivity(TvActivity.class, fromHome).setup().get();
        TestEnv.waitFor("channels", () -> !resumed.loading);
        assertEquals("3: CNN en Español", resumed.statusText.getText().toString());
        assertTrue(TestEnv.uri(resumed.player).endsWith("/103.m3u8"));
    }

    /** Moves the clock no faster than real time, so the stream loads before the 15 s fallback timer fires. */
    static void waitInRealTime(String what, BooleanSupplier condition) throws InterruptedException {
        // Runs up to 3000 rounds of 10 ms, which is at most about 30 s of looper time matched by
        // as much real time for the player's own threads. The condition is checked before each
        // round, so one that already holds costs nothing.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    static String channels(TvActivity tv) {
        StringBuilder out = new StringBuilder();
        // Each channel gives "number: title | ", trailing separator included, so an empty list
        // gives "".
        for (var channel : tv.filteredChannels) out.append(channel.number).append(": ").append(channel.title).append(" | ");
        return out.toString();
    }
}
