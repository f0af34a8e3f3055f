/*
 * Walks a series from its detail screen into the episodes screen and on to the player, then checks
 * the muted preview and a failed episode load. The static open helper, also used by
 * EpisodesRulesTest, builds the screen with fixed series extras. It returns once the footer has
 * left "Cargando temporadas…". The footer text carries both outcomes: it ends empty after a good
 * load and holds the retry sentence after a failure.
 */
package app.lanrenia.rebuild;

import android.content.Context;
import android.content.Intent;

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

/** Series detail → "Ver temporadas y episodios" → seasons and episodes → an episode; preview; provider failure. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesJourneyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    static ActivityController<EpisodesActivity> open(Context ctx, String seriesId) {
        Intent intent = new Intent(ctx, EpisodesActivity.class).putExtra("kind", "series")
                .putExtra("title", "La Casa de Papel").putExtra("id", seriesId).putExtra("tmdb", "71446");
        ActivityController<EpisodesActivity> c = Robolectric.buildActivity(EpisodesActivity.class, intent).setup();
        // contentEquals compares with the CharSequence directly. The wait ends on success and on
        // the error text alike, so callers must check which one they got.
        TestEnv.waitFor("seasons", () -> !"Cargando temporadas…".contentEquals(c.get().footerText.getText()));
        return c;
    }

    @Test
    public void openSeriesPickEpisodeSeeItsLabels() throws Exception {
        TestEnv.signIn(ctx);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent(ctx, DetailActivity.class)
                .putExtra("kind", "series").putExtra("title", "La Casa de Papel").putExtra("id", "301")
                .putExtra("tmdb", "71446").putExtra("ext", "mp4")).setup().get();
        TestEnv.waitFor("details", () -> !detail.metaView.getText().toString().startsWith("Cargando"));
        // TMDB's aired seasons, without the specials.
        String shown = TestEnv.screen(detail);
        assertTrue(shown, shown.contains("SERIES · TU BIBLIOTECA\nLa casa de papel\n2017  ·  ★ 8.2  ·  2 temporadas\n"));
        TestEnv.view(detail, "Ver temporadas y episodios").performClick();
        // Only create() runs here, so the screen can be checked in its loading state before the
        // remaining lifecycle calls are driven by hand below.
        ActivityController<EpisodesActivity> c = Robolectric.buildActivity(EpisodesActivity.class,
                shadowOf(detail).getNextStartedActivity()).create();
        EpisodesActivity eps = c.get();
        assertTrue(TestEnv.screen(eps).contains("Cargando temporadas…"));
        c.start().postCreate(null).resume().visible();
        // An empty footer marks the episode list as loaded and a non-empty description marks the
        // TMDB text as arrived. Both must hold before the screen is read.
        TestEnv.waitFor("seasons and TMDB", () -> eps.footerText.getText().length() == 0 && eps.descriptionView.getText().length() > 0);
        shown = TestEnv.screen(eps);
        assertTrue(shown, shown.contains("Ocho ladrones toman como rehenes a los trabajadores de la Fábrica Nacional de Moneda y Timbre.\n"
                + "Temporada 1 · Episodio 1\n▶ Ver primer episodio\nTemporadas\nTemporada 1\n3 episodios\nTemporada 2\n2 episodios\n"
                + "Episodios\n1 - Efectuar lo acordado\n2 - Imprudencias letales\n3 - Errar al disparar\n"));
        TestEnv.waitFor("backdrop", () -> eps.backdrop.getDrawable() != null);

        // Index 1 of the season list is "Temporada 2", and the episode list is replaced by that
        // season's two episodes. Index 1 of that list is then S02E02.
        TestEnv.click(eps.seasonList, 1);
        TestEnv.idle(100);
        assertTrue(TestEnv.screen(eps).contains("Episodios\n1 - Se acabaron las máscaras\n2 - La cabeza del plan\n"));
        TestEnv.click(eps.episodeList, 1);
        Intent watch = shadowOf(eps).getNextStartedActivity();
        // Choosing an episode starts the player screen without starting a preview player on the
        // episodes screen.
        assertNull(eps.player);
        // The episodes screen is paused and stopped before the player screen is built, as it would
        // be when leaving it.
        c.pause().stop();
        WatchActivity w = Robolectric.buildActivity(WatchActivity.class, watch).setup().get();
        TestEnv.waitFor("episode list", () -> w.episodes != null);
        // The player header is built as "series title - SxxEyy - episode title", with a second
        // line giving the kind, season and episode.
        assertTrue(TestEnv.screen(w).contains("La Casa de Papel - S02E02 - La cabeza del plan\nSerie · Temporada 2 · Episodio 2\n"));
    }

    /** The preview resumes at the stored position, fades in on its first frame, and hides after 12 s without one. */
    @Test
    public void previewResumesAndFadesInOnFirstFrame() throws Exception {
        TestEnv.addVideoDecoder();
        TestEnv.signIn(ctx);
        // Stores position 1200 for episode 3002 of series 301, not seen. The 1200 to 1500 window
        // below allows for playback between the seek and the reading.
        AppUtils.saveProgress(ctx, "301", "3002", 1200, false);
        Intent intent = new Intent(ctx, EpisodesActivity.class).putExtra("id", "301").putExtra("title", "La Casa de Papel");
        ActivityController<EpisodesActivity> c = Robolectric.buildActivity(EpisodesActivity.class, intent).setup();
        EpisodesActivity eps = c.get();
        TestEnv.waitFor("preview", () -> eps.player != null);
        TestEnv.display(eps.player);
        long start = eps.player.engine.getCurrentPosition();
        assertTrue("at " + start, start >= 1200 && start < 1500);
        // The preview plays with volume 0 and its view stays fully transparent until the first
        // frame.
        assertEquals("muted", 0f, eps.player.engine.getVolume(), 0f);
        assertEquals(0f, eps.playerView.getAlpha(), 0f);
        TestEnv.waitFor("fade in", () -> eps.playerView.getAlpha() == 1f);

        // Back on the screen, a preview with no surface never shows a frame: it hides after 12 s.
        c.pause().resume();
        // After pause and resume the preview has no surface, and the engine is paused, so no frame
        // arrives. An idle of 11.5 s leaves the player in place and 0.6 s more (12.1 s in all)
        // removes it, bracketing the 12 s timeout.
        eps.player.engine.pause();
        TestEnv.idle(11500);
        assertTrue(eps.player != null);
        TestEnv.idle(600);
        assertNull(eps.player);
    }

    @Test
    public void providerFailureShowsRetryMessage() throws Exception {
        TestEnv.signIn(ctx);
        // Series id "999" makes the episode provider fail, and the screen's footer shows the retry
        // sentence.
        EpisodesActivity eps = open(ctx, "999").get();
        assertEquals("No se pudieron cargar los episodios. Vuelve a entrar en la serie para intentarlo otra vez.",
                eps.footerText.getText().toString());
    }
}
