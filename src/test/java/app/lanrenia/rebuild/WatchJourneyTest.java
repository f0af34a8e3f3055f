/*
 * Plays titles through WatchActivity as a user would and checks what lands in the "resume"
 * preferences. A movie goes from DetailActivity's play button to its end, and its position is
 * stored both while playing and when the screen goes away. An episode steps through its series
 * with next and previous, and is marked seen when it ends. An unknown id shows the provider's
 * error and retries. States 3 and 4 are media3's Player.STATE_READY and STATE_ENDED.
 */
package app.lanrenia.rebuild;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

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

/** Watching: a movie from its detail to the end, an episode to the end with previous/next, a missing id. */
@RunWith(RobolectricTestRunner.class)
public class WatchJourneyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences resume = ctx.getSharedPreferences("resume", 0);

    private static void waitState(WatchActivity w, int state) {
        // player is checked for null first because it may not exist yet when the wait begins.
        TestEnv.waitFor("state " + state, () -> w.player != null && w.player.engine.getPlaybackState() == state);
    }

    @Test
    public void movieFromDetailPlaysToTheEndAndStoresProgress() throws Exception {
        TestEnv.signIn(ctx);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(ctx, DetailActivity.class)
                .putExtra("kind", "movie").putExtra("title", "Dune (2021)").putExtra("id", "201")
                .putExtra("ext", "mp4")).setup().get();
        TestEnv.view(detail, "▶ Reproducir").performClick();
        // The intent that Detail started is reused below to open the movie a second time.
        Intent watch = shadowOf(detail).getNextStartedActivity();
        ActivityController<WatchActivity> c = Robolectric.buildActivity(WatchActivity.class, watch).setup();
        WatchActivity w = c.get();
        waitState(w, 3);
        assertTrue(TestEnv.screen(w).contains("Dune (2021)\nPelícula\n‹ Volver\n"));
        View playPause = w.playerView.findViewById(androidx.media3.ui.R.id.exo_play_pause);
        playPause.performClick();
        TestEnv.idle(3000);
        assertEquals(View.GONE, w.statusBox.getVisibility());
        // Playback is paused, so the position stays put and the next stored value must equal it.
        long paused = w.player.engine.getCurrentPosition();
        // Stored every 10 s while on screen, and again on leaving.
        TestEnv.idle(7000);
        assertEquals(paused, resume.getLong("movie201", 0));
        playPause.performClick();
        TestEnv.idle(300);
        // Leaving the screen stores the position again, now after 300 ms more of playback.
        c.pause().stop().destroy();
        long left = resume.getLong("movie201", 0);
        assertTrue(left > paused);

        WatchActivity again = Robolectric.buildActivity(WatchActivity.class, watch).setup().get();
        // The second screen reads the stored position and starts the player at that point or
        // later.
        assertEquals(left, again.resumePosition);
        assertTrue(again.player.engine.getCurrentPosition() >= left);
        waitState(again, 4);
        // Reaching the end removes the movie's entry, so the next open starts from the beginning.
        assertTrue(TestEnv.screen(again).contains("Finalizado"));
        assertFalse(resume.contains("movie201"));
    }

    @Test
    public void episodeEndsSeenAndStepsOverTheSeries() throws Exception {
        TestEnv.signIn(ctx);
        WatchActivity w = Robolectric.buildActivity(WatchActivity.class, new Intent(ctx, WatchActivity.class)
                .putExtra("series_id", "301").putExtra("id", "3003").putExtra("kind", "series").putExtra("ext", "mp4")
                .putExtra("title", "La Casa de Papel - S01E03 - Errar al disparar")).setup().get();
        // The episode list comes from the series id and must be loaded before next can step.
        TestEnv.waitFor("episode list", () -> w.episodes != null);
        waitState(w, 3);
        TestEnv.idle(300);
        // Next stores the current episode's position before switching to S02E01, id 3004.
        TestEnv.view(w, "Siguiente ›").performClick();
        long stored = resume.getLong("series3003", 0);
        assertTrue(stored > 0);
        assertTrue(TestEnv.screen(w).contains("La Casa de Papel - S02E01 - Se acabaron las máscaras\nSerie · Temporada 2 · Episodio 1\n"));

        waitState(w, 4);
        assertTrue(TestEnv.screen(w).contains("Finalizado"));
        // Ending marks 3004 as seen, records it as the series' last episode under "demo:301::last"
        // and leaves no resume entry for it.
        assertTrue(AppUtils.isEpisodeSeen(ctx, "301", "3004"));
        assertEquals("3004", ctx.getSharedPreferences("episode-progress-v1", 0).getString("demo:301::last", ""));
        assertFalse(resume.contains("series3004"));

        // Previous returns to 3003 and picks up the position stored when it was left.
        w.previousButton.performClick();
        assertEquals("La Casa de Papel - S01E03 - Errar al disparar", w.titleView.getText().toString());
        assertEquals(stored, w.resumePosition);
    }

    @Test
    public void missingIdShowsTheErrorAndRetries() throws Exception {
        TestEnv.signIn(ctx);
        WatchActivity w = Robolectric.buildActivity(WatchActivity.class, new Intent(ctx, WatchActivity.class)
                .putExtra("kind", "movie").putExtra("id", "999")).setup().get();
        TestEnv.waitFor("error", () -> w.retryButton.getVisibility() == View.VISIBLE);
        assertTrue(TestEnv.screen(w).contains("El proveedor rechazó el enlace. Comprueba la cuenta y su límite de conexiones.\nReintentar\n"));
        // Retry shows the loading text at once and then fails in the same way.
        TestEnv.view(w, "Reintentar").performClick();
        assertTrue(TestEnv.screen(w).contains("Cargando…"));
        TestEnv.waitFor("error again", () -> w.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(2004, w.player.engine.getPlayerError().errorCode);
    }
}
