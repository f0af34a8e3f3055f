/*
 * Drives the title detail screen under Robolectric: a signed-in catalog grid is tapped, and the
 * intent it starts is built into a real DetailActivity whose texts, image tags and trailer button
 * are then checked. tapPoster holds the shared setup for the first two tests and returns only
 * after the meta line has left its "Cargando" placeholder and the looper has idled, so the
 * assertions see the finished lookup. The last two tests call DetailLoadRunnable and TrailerLookup
 * directly, which pins the meta-line formatting and the trailer choice without going through the
 * screen.
 */
package app.lanrenia.rebuild;

import android.content.Intent;
import android.view.View;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.DetailLoadRunnable;
import app.lanrenia.ui.TrailerLookup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Title detail: opened from a poster, TMDB details or fallback texts, trailer. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /** Opens the library of the kind, taps the poster at position and opens the detail it starts. */
    private static DetailActivity tapPoster(String kind, int position) throws Exception {
        // The session has to exist before setup(), which runs the catalog's create and resume
        // callbacks straight away.
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        CatalogActivity cat = Robolectric.buildActivity(CatalogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class).putExtra("kind", kind)).setup().get();
        // The enabled search button is the sign that the library is in the grid, so the position
        // clicked below is a real item.
        TestEnv.waitFor("library", cat.searchButton::isEnabled);
        TestEnv.click(cat.gridView, position);
        // getNextStartedActivity hands back the intent the click started, and its target is
        // checked first. It is then reused as the launch intent, so the detail gets exactly the
        // extras the grid put in.
        Intent next = shadowOf(cat).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        // While its lookup runs the screen shows a "Cargando" placeholder. The extra 500 ms idle
        // lets work posted after the text change run before anything is asserted.
        TestEnv.waitFor("details", () -> !detail.metaView.getText().toString().startsWith("Cargando"));
        TestEnv.idle(500);
        return detail;
    }

    @Test
    public void movieDetailShowsTmdbDetailsAndTrailer() throws Exception {
        DetailActivity detail = tapPoster("movie", 3); // Interstellar, Spanish overview empty on TMDB
        // The grid passes the library id, the TMDB id, the container extension and the poster URL
        // as string extras.
        Intent opened = detail.getIntent();
        assertEquals("204", opened.getStringExtra("id"));
        assertEquals("157336", opened.getStringExtra("tmdb"));
        assertEquals("mp4", opened.getStringExtra("ext"));
        assertTrue(opened.getStringExtra("poster").endsWith("/icons/interstellar.png"));
        String screen = TestEnv.screen(detail);
        // Because the Spanish overview is empty, the heading reads "Sinopsis en inglés" and the
        // English overview follows it after a blank line.
        assertTrue(screen, screen.contains("CINE · TU BIBLIOTECA\nInterstellar\n2014  ·  ★ 8.4  ·  169 min\n"
                + "Ciencia ficción · Drama\nSinopsis en inglés\n\nThe adventures of a group of explorers"));
        assertTrue(screen, screen.contains("REPARTO\nMatthew McConaughey  ·  Anne Hathaway\n"));
        // Each loaded image is checked through its view tag, which holds its URL: the backdrop
        // uses the w780 size and the poster the w500 size.
        assertTrue(String.valueOf(detail.backdropView.getTag()).endsWith("/w780/interstellar_backdrop.png"));
        assertTrue(String.valueOf(detail.posterView.getTag()).endsWith("/w500/interstellar_poster.png"));

        // The button becomes visible only when the separate trailer-key lookup ends, so this waits
        // instead of asserting at once.
        TestEnv.waitFor("trailer key", () -> detail.trailerButton.getVisibility() == View.VISIBLE);
        TestEnv.view(detail, "▶ Ver tráiler").performClick();
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals("1nt3rst3ll4", trailer.getStringExtra("key"));
        // Building the trailer screen from the started intent shows that the key becomes a YouTube
        // embed URL with autoplay=1.
        TrailerActivity player = Robolectric.buildActivity(TrailerActivity.class, trailer).setup().get();
        assertEquals("https://www.youtube.com/embed/1nt3rst3ll4?autoplay=1", shadowOf(player.webView).getLastLoadedUrl());
    }

    @Test
    public void withoutTmdbTheFallbackTextsShowAndNoTrailer() throws Exception {
        DetailActivity detail = tapPoster("movie", 7); // Top Gun: Maverick, unknown to TMDB
        String screen = TestEnv.screen(detail);
        assertTrue(screen, screen.contains("Top Gun: Maverick (2022)\nDisponible en tu cuenta\n"
                + "No hay información adicional disponible ahora. Puedes reproducir este título con normalidad.\n"
                + "▶ Reproducir\nDisponible en tu biblioteca\n"));
        // GONE rather than INVISIBLE, so the missing trailer button takes no space in the layout.
        assertEquals(View.GONE, detail.trailerButton.getVisibility());
    }

    @Test
    public void metaLineFromDetails() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        // The intent has only a kind and a title and no tmdb extra, so the screen's own lookup
        // ends in its fallback texts.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("kind", "series").putExtra("title", "X")).setup().get();
        // The screen's own lookup ends first, so its fallback is not posted into the next test.
        TestEnv.waitFor("details", () -> !detail.metaView.getText().toString().startsWith("Cargando"));
        // The runnable runs synchronously on the test thread with a hand-written details object.
        // Here five genres give only the first four, "A · B · C · D". A vote_average of 0 adds no
        // star item, number_of_seasons 3 gives "3 temporadas", and the missing overview gives the
        // fixed placeholder.
        new DetailLoadRunnable(detail, new JSONObject("{\"name\":\"Serie\",\"first_air_date\":\"2019\","
                + "\"vote_average\":0,\"number_of_seasons\":3,\"genres\":[{\"name\":\"A\"},{\"name\":\"B\"},"
                + "{\"name\":\"C\"},{\"name\":\"D\"},{\"name\":\"E\"}]}"), 0).run();
        assertEquals("2019  ·  3 temporadas\nA · B · C · D", detail.metaView.getText().toString());
        assertEquals("Sin sinopsis disponible.", detail.overviewView.getText().toString());
        // release_date "20" leaves an empty year segment while its separator still shows. 8.46 is
        // rounded to one decimal, 8.5, and runtime 0 adds no minutes item, which gives "  ·  ★
        // 8.5". The overview tagged es-ES is shown as given.
        new DetailLoadRunnable(detail, new JSONObject("{\"title\":\"Peli\",\"release_date\":\"20\","
                + "\"vote_average\":8.46,\"runtime\":0,\"overview\":\"Hola\",\"_overview_language\":\"es-ES\"}"), 0).run();
        assertEquals("Peli", detail.titleView.getText().toString());
        assertEquals("  ·  ★ 8.5", detail.metaView.getText().toString());
        assertEquals("Hola", detail.overviewView.getText().toString());
    }

    @Test
    public void trailerChoice() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        // unofficial teaser listed first, official trailer wins
        assertEquals("Dun3Trail2E", TrailerLookup.getTrailerKey(new JSONObject("{\"_type\":\"movie\",\"id\":693134}")));
        // no Spanish video: the English one
        assertEquals("TL0uTeaser1", TrailerLookup.getTrailerKey(new JSONObject("{\"_type\":\"tv\",\"id\":100088}")));
        // An empty string, not null, comes back for a movie with no usable video and for the
        // person type.
        assertEquals("", TrailerLookup.getTrailerKey(new JSONObject("{\"_type\":\"movie\",\"id\":1417}")));
        assertEquals("", TrailerLookup.getTrailerKey(new JSONObject("{\"_type\":\"person\",\"id\":137427}")));
    }
}
