/*
 * Checks the rules under the home screen, building a fresh HomeActivity per scenario through
 * home(). That helper signs in, stores a session and a last channel for the given user, and runs
 * the full setup. cards() reduces a carousel's image tags to short names, so the displayed order
 * compares as one string. The tests cover slide order, wrap and pause, the age rules of the
 * "home-tmdb" preferences cache (with an unreachable API base swapped in and restored), and the
 * preview's single fallback from .m3u8 to .ts.
 */
package app.lanrenia.rebuild;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

import androidx.media3.common.Player;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.PosterCarousel;
import app.lanrenia.ui.TmdbMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Rules under the home screen: carousel order and wrap, the TMDB cache's age, the preview's one retry. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private ActivityController<HomeActivity> home(String user, String lastChannel) throws Exception {
        TestEnv.signIn(ctx);
        // The password is always the user name plus "123", which is why URLs read like
        // /live/demo/demo123/.
        AppUtils.saveSession(ctx, user, user + "123", 1893456000L, "ts");
        ctx.getSharedPreferences("last-tv", 0).edit().putString(user, lastChannel).commit();
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static String cards(PosterCarousel carousel) {
        StringBuilder out = new StringBuilder();
        for (ImageView image : carousel.images) {
            // The tag holds the poster URL: ".../dune2_poster.png" becomes "dune2".
            String url = (String) image.getTag();
            out.append(url.substring(url.lastIndexOf('/') + 1).replace("_poster.png", "")).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void carouselSlidesInOrderWrapsAndStopsOnPause() throws Exception {
        ActivityController<HomeActivity> controller = home("demo", "");
        HomeActivity home = controller.get();
        PosterCarousel movies = home.movieCard;
        TestEnv.waitFor("posters", () -> movies.statusText.getVisibility() == View.GONE);
        // No last channel: the preview stays idle.
        assertNull(home.player);
        assertEquals("Último canal", home.lastChannelLabel.getText().toString());
        // Centre card = now_playing's first; the left card wraps to the last.
        assertEquals("coco dune2 oppenheimer dune", cards(movies));
        String[] expected = {"dune2 oppenheimer dune coco", "oppenheimer dune coco dune2", "dune coco dune2 oppenheimer",
                "coco dune2 oppenheimer dune"};
        for (int step = 1; step <= 4; step++) {
            // step % 4 brings step 4 back to position 0, and that expected row equals the initial
            // one, which proves the wrap.
            int position = step % 4;
            TestEnv.waitFor("slide " + step, () -> movies.position == position);
            assertEquals(expected[step - 1], cards(movies));
        }
        controller.pause();
        // Nine seconds paused with the position still 0 shows that slides stop while paused. After
        // resume it moves to 1.
        TestEnv.idle(9000);
        assertEquals(0, movies.position);
        controller.resume();
        TestEnv.waitFor("slide after resume", () -> movies.position == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void carouselCacheIsKeptADayThenRefetched() throws Exception {
        SharedPreferences cache = ctx.getSharedPreferences("home-tmdb", 0);
        String one = "{\"results\":[{\"title\":\"Guardada\",\"poster_path\":\"/saved_poster.png\"}]}";
        long hourAgo = System.currentTimeMillis() - 3_600_000L;
        // The listing is stored under "movie" and its fetch time in milliseconds under "movie-at".
        cache.edit().putString("movie", one).putLong("movie-at", hourAgo).commit();
        ActivityController<HomeActivity> controller = home("demo", "");
        PosterCarousel movies = controller.get().movieCard;
        TestEnv.waitFor("cached poster", () -> movies.statusText.getVisibility() == View.GONE);
        TestEnv.idle(2000);
        // One cached result fills all four cards, so "saved" repeats four times.
        assertEquals("saved saved saved saved", cards(movies));
        // The unchanged timestamp shows that an hour-old entry is not refetched.
        assertEquals(hourAgo, cache.getLong("movie-at", 0));
        controller.pause().stop().destroy();

        // A day old: shown, then replaced by the fresh listing.
        cache.edit().putLong("movie-at", System.currentTimeMillis() - 86_400_000L).commit();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        PosterCarousel stale = controller.get().movieCard;
        TestEnv.waitFor("fresh listing", () -> stale.items.size() == 4);
        assertTrue(cache.getString("movie", "").contains("dune2_poster"));
        assertTrue(System.currentTimeMillis() - cache.getLong("movie-at", 0) < 60_000L);
        controller.pause().stop().destroy();

        // TMDB unreachable: a stale cache still shows; with nothing cached, "Portadas no disponibles".
        String api = TmdbMetadata.apiBase;
        // apiBase is static, so it is pointed at a /down/ path and restored in finally, leaving
        // other tests unaffected even on failure.
        TmdbMetadata.apiBase = TestEnv.base() + "/down/";
        try {
            // A "movie-at" of 0 makes the movie entry as stale as possible, and removing "series"
            // leaves that carousel with nothing cached.
            cache.edit().putString("movie", one).putLong("movie-at", 0).remove("series").commit();
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = controller.get();
            TestEnv.waitFor("series message", () -> TestEnv.screen(home).contains("Portadas no disponibles"));
            assertEquals("saved saved saved saved", cards(home.movieCard));
            // The stale movie cache still shows with no status text, while the series card shows
            // the message.
            assertEquals(View.GONE, home.movieCard.statusText.getVisibility());
            controller.pause().stop().destroy();
        } finally {
            TmdbMetadata.apiBase = api;
        }
    }

    @Test
    public void previewFallsBackToTsOnceThenGivesUp() throws Exception {
        TestEnv.addVideoDecoder();
        // First frame shown (the TextureView gets its surface): the timeout is cancelled and the .m3u8
        // stays; the dot pulses while it plays.
        ActivityController<HomeActivity> controller = home("demo", "103");
        HomeActivity home = controller.get();
        TestEnv.waitFor("preview", () -> home.player != null);
        TextureView surface = (TextureView) home.playerView.getVideoSurfaceView();
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 160, 90);
        // A one-element array lets the anonymous listener record the result. OR-ing keeps it true
        // once playing was seen with a running pulse animator.
        boolean[] pulsed = {false};
        home.player.engine.addListener(new Player.Listener() {
            @Override public void onIsPlayingChanged(boolean playing) {
                pulsed[0] |= playing && home.liveIndicator.pulseAnimator != null;
            }
        });
        // 13 s is past the 12 s timeout, so the URL staying .m3u8 proves the timeout was
        // cancelled.
        TestEnv.idle(13_000);
        assertTrue(pulsed[0]);
        assertEquals(TestEnv.base() + "/live/demo/demo123/103.m3u8", TestEnv.uri(home.player));

        // No frame within 12 s (no surface): once with .ts, and no further switch.
        controller.pause().resume();
        // After pause and resume the new preview gets no surface, so the timeout switches it to
        // .ts.
        TestEnv.waitFor("ts after timeout", () -> TestEnv.uri(home.player).endsWith(".ts"));
        Object tsPlayer = home.player;
        TestEnv.idle(13_000);
        // The same player object after another 13 s shows that a .ts preview gets no second
        // switch.
        assertSame(tsPlayer, home.player);
        assertEquals("Último canal · CNN en Español", home.lastChannelLabel.getText().toString());

        // 102's .m3u8 is 404: the error switches to .ts before the timeout.
        ctx.getSharedPreferences("last-tv", 0).edit().putString("demo", "102").commit();
        controller.pause().resume();
        // uptimeMillis follows Robolectric's clock, which advances with idling, so under 12,000 ms
        // shows that the error path switched rather than the timeout.
        long start = SystemClock.uptimeMillis();
        TestEnv.waitFor("ts after error", () -> TestEnv.uri(home.player).equals(TestEnv.base() + "/live/demo/demo123/102.ts"));
        assertTrue(SystemClock.uptimeMillis() - start < 12_000L);

        // Expired account: both forms refused, the preview gives up and points to TV.
        AppUtils.saveSession(ctx, "caducado", "caducado123", 1704067200L, "ts");
        // For the expired account both URL forms are refused. The label then points to TV, and
        // after 13 s there is still no player and no pulse animator.
        ctx.getSharedPreferences("last-tv", 0).edit().putString("caducado", "103").commit();
        controller.pause().resume();
        TestEnv.waitFor("give up", () -> home.lastChannelLabel.getText().toString()
                .equals("Vista previa no disponible · Ver televisión"));
        assertNull(home.player);
        TestEnv.idle(13_000);
        assertNull(home.player);
        assertNull(home.liveIndicator.pulseAnimator);
        controller.pause().stop().destroy();
    }
}
