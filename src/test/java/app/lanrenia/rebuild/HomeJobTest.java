/*
 * Follows the path from a signed-in launch through the intro screen to home, then exercises what
 * home shows and starts. The session and last channel are written to preferences before the intro
 * runs, so home finds them when it is created. The home controller is driven step by step, which
 * lets the loading texts be asserted before start(). After the carousel, preview and clock checks,
 * every menu entry and library tile is clicked and its started intent checked. The final pause and
 * destroy check that autoplay stops and the poster loader is released.
 */
package app.lanrenia.rebuild;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.media3.common.C;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home after login: menu, clock, carousels from the stand-in's TMDB, preview of the stored last channel. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    @Test
    public void homeAfterLoginShowsMenuCarouselsAndLastChannel() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.signIn(ctx);
        AppUtils.saveSession(ctx, "demo", "demo123", 1893456000L, "ts"); // what the login stores for demo
        ctx.getSharedPreferences("last-tv", 0).edit().putString("demo", "103").commit(); // as the TV player writes it
        TestEnv.updateCheckedToday(ctx);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The intro finishes itself at the end of the splash, and the intent it started is used to
        // build home.
        TestEnv.waitFor("splash end", intro::isFinishing);
        ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, shadowOf(intro).getNextStartedActivity()).create();
        HomeActivity home = controller.get();
        // Before start() both carousel cards still show their "Cargando…" status text.
        assertTrue(TestEnv.screen(home).contains("Cargando…\nSeries\nTemporadas y episodios\nCargando…"));
        controller.start().postCreate(null).resume().visible();

        String shown = TestEnv.screen(home);
        assertTrue(shown, shown.contains("Televisión\nPelículas\nSeries\nMi cuenta\nAcerca de\n"));
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date()), home.clockTimeText.getText().toString());

        // A GONE status text on both carousels means both listings have loaded.
        TestEnv.waitFor("posters", () -> home.movieCard.statusText.getVisibility() == View.GONE
                && home.seriesCard.statusText.getVisibility() == View.GONE);
        assertEquals("Dune: Parte dos", ((CatalogItem) home.movieCard.items.get(0)).title);
        assertEquals(4, home.movieCard.items.size());
        assertEquals("The Last of Us", ((CatalogItem) home.seriesCard.items.get(0)).title);

        TestEnv.waitFor("preview", () -> home.player != null);
        // The label joins "Último canal" with the name of stored channel 103.
        TestEnv.view(home, "Último canal · CNN en Español");
        // The preview URL is built as /live/user/password/channel id with the .m3u8 form first.
        assertTrue(TestEnv.uri(home.player).endsWith("/live/demo/demo123/103.m3u8"));
        // The preview is silent because the audio track type is disabled, not because the volume
        // is lowered.
        assertTrue(home.player.engine.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_AUDIO));

        // The clock is re-armed each minute.
        home.clockTimeText.setText("");
        // Idling 61 s guarantees at least one minute tick, which must rewrite the text that was
        // just cleared.
        TestEnv.idle(61_000);
        assertEquals(new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date()), home.clockTimeText.getText().toString());

        // Tapping the preview stops it and opens TV on that channel.
        ((View) home.playerView.getParent()).performClick();
        assertNull(home.player);
        Intent tv = shadowOf(home).getNextStartedActivity();
        assertEquals(TvActivity.class.getName(), tv.getComponent().getClassName());
        assertTrue(tv.getBooleanExtra("resume_last", false));

        // Each row holds a label, the expected activity's simple name and the expected "kind"
        // extra. A null kind asserts that the extra is absent.
        String[][] targets = {{"Películas", "CatalogActivity", "movie"}, {"Series", "CatalogActivity", "series"},
                {"Mi cuenta", "AccountActivity", null}, {"Acerca de", "CreditsActivity", null},
                {"Televisión", "TvActivity", null}, {"▶ Ver televisión", "TvActivity", null}};
        for (String[] target : targets) {
            TestEnv.view(home, target[0]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(target[0], "app.lanrenia.rebuild." + target[1], next.getComponent().getClassName());
            assertEquals(target[0], target[2], next.getStringExtra("kind"));
        }
        for (String kind : new String[]{"Películas", "Series"}) {
            // The library tiles are found by their tags, "library-Películas" and "library-Series".
            home.getWindow().getDecorView().findViewWithTag("library-" + kind).performClick();
            assertEquals(kind.equals("Series") ? "series" : "movie", shadowOf(home).getNextStartedActivity().getStringExtra("kind"));
        }

        controller.pause();
        // Pausing clears autoPlay on both carousels, and destroy releases the poster loader.
        assertFalse(home.movieCard.autoPlay || home.seriesCard.autoPlay);
        controller.stop().destroy();
        assertTrue(home.movieCard.posterLoader.released);
    }
}
