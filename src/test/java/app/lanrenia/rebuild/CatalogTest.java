/*
 * Exercises CatalogActivity's library. open() builds the activity and waits for the load to
 * settle, and layout() gives the grid and category list fixed sizes so their child views exist for
 * screen text and position clicks. Some tests use the library the activity loads itself. Others
 * inject lists with deliver(), which runs them through CategoryLabels.normalizeCategories and a
 * CatalogResult as the loader does. Filtering is read back from filteredItems through titles(),
 * and paging through the footer, the page label and adapter counts. The last test calls
 * TmdbSearch.filterByQuery directly to check how metadata results are matched to catalog rows.
 */
package app.lanrenia.rebuild;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import app.lanrenia.TestEnv;
import app.lanrenia.tasks.CatalogResult;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.CategoryLabels;
import app.lanrenia.ui.TmdbMetadata;
import app.lanrenia.ui.TmdbSearch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Movie and series library: categories, adult PIN, pages of 39, search by title, people and collections. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    private static CatalogActivity open(Intent intent) {
        CatalogActivity cat = Robolectric.buildActivity(CatalogActivity.class, intent).setup().get();
        // The wait ends once search is enabled or the footer is empty. The failure test needs the
        // second condition because its search button stays disabled.
        TestEnv.waitFor("library", () -> cat.searchButton.isEnabled() || cat.footerText.length() == 0);
        layout(cat);
        return cat;
    }

    private static void layout(CatalogActivity cat) {
        // Without a measure and layout pass the AdapterViews create no child views, so screen text
        // and clicks by position would find nothing.
        cat.gridView.measure(1000, 4000);
        cat.gridView.layout(0, 0, 1000, 4000);
        cat.listView.measure(200, 1000);
        cat.listView.layout(0, 0, 200, 1000);
    }

    private static String titles(CatalogActivity cat) {
        StringBuilder out = new StringBuilder();
        // Each title ends in ';', so no match gives "" and one match gives "Title;".
        cat.filteredItems.forEach(item -> out.append(item.title).append(';'));
        return out.toString();
    }

    private static void search(CatalogActivity cat, String text, boolean button) {
        cat.searchField.setText(text);
        // With button false, only the text change starts the search, so the test idles 400 ms,
        // past the 350 ms delay, instead of clicking.
        if (button) TestEnv.view(cat, "Buscar").performClick();
        else TestEnv.idle(400);
        // Footer text containing "Buscando" marks a search still running.
        TestEnv.waitFor("search", () -> !cat.footerText.getText().toString().contains("Buscando"));
    }

    /** Library results delivered as the loader does: labels rewritten, adult flags set. */
    private static void deliver(CatalogActivity cat, LinkedHashMap<String, String> categories, ArrayList<CatalogItem> items) {
        @SuppressWarnings("unchecked")
        LinkedHashMap<String, String> labels = CategoryLabels.normalizeCategories(items, categories, cat.kind);
        // Running the result directly applies it without a load. The grid is laid out again
        // because its adapter contents changed.
        new CatalogResult(cat, labels, items, 2).run();
        layout(cat);
    }

    /**
     * Builds an item with only id, title and category set, enough for filtering and paging.
     */
    private static CatalogItem item(String id, String title, String category) {
        CatalogItem item = new CatalogItem();
        item.streamId = id;
        item.title = title;
        item.categoryId = category;
        return item;
    }

    @Test
    public void homeOpensMoviesByCategoryInPages() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestEnv.view(home, "Películas").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Home tells the library which kind to show through the "kind" extra.
        assertEquals("movie", next.getStringExtra("kind"));
        CatalogActivity cat = open(next);

        String screen = TestEnv.screen(cat);
        assertTrue(screen, screen.contains("Películas\n"));
        // "all" first, provider labels cleaned ("PELIS CIENCIA FICCION" → "Ciencia ficción")
        assertTrue(screen, screen.contains("Todas las categorías\nEstrenos\nCiencia ficción\n"));
        // card: title without "(2021)", year and category badges, rating
        assertTrue(screen, screen.contains("★ 7.8\nDune\n2021\nCiencia ficción\n"));
        assertEquals("8 títulos", cat.footerText.getText().toString());
        assertEquals("Página 1 / 1", cat.pageLabel.getText().toString());

        // Row 0 is "Todas las categorías", so row 3 is the third provider category.
        TestEnv.click(cat.listView, 3); // Animación
        layout(cat);
        assertEquals("Coco (2017);", titles(cat));
        // The count keeps the plural form even for one title.
        assertEquals("1 títulos", cat.footerText.getText().toString());
        assertTrue(TestEnv.screen(cat).contains("Coco\n2017\nAnimación\n"));
    }

    @Test
    public void searchFindsTitlesPeopleAndCollections() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        CatalogActivity cat = open(new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("kind", "movie"));

        cat.searchField.setText("Chalamet");
        TestEnv.idle(300);
        assertEquals("8 títulos", cat.footerText.getText().toString()); // 350 ms not over yet
        // No title contains "Chalamet", so the two Dune rows come from the people part of the
        // search.
        search(cat, "Chalamet", false);
        assertEquals("Dune (2021);Dune: Parte Dos (2024);", titles(cat));
        assertEquals("2 títulos", cat.footerText.getText().toString());
        // The button path gives the same rows as the delayed search.
        search(cat, "Villeneuve", true);
        assertEquals("Dune (2021);Dune: Parte Dos (2024);", titles(cat));
        search(cat, "Colección", false);
        assertEquals("Dune (2021);Dune: Parte Dos (2024);", titles(cat));
        search(cat, "interestelar", false); // TMDB alternative title
        assertEquals("Interstellar (2014);", titles(cat));
        search(cat, "rom", false); // under three letters: title only
        assertEquals("Roma (2018);", titles(cat));

        // Pointing the metadata API at port 1 on localhost makes its lookup fail. The finally
        // restores the static base so other tests aren't affected.
        String api = TmdbMetadata.apiBase;
        TmdbMetadata.apiBase = "http://127.0.0.1:1/";
        try {
            search(cat, "Nolan", true);
        } finally {
            TmdbMetadata.apiBase = api;
        }
        // With the lookup down only titles are searched. None contains "Nolan", and the footer
        // adds why the search is limited.
        assertEquals("0 títulos · Búsqueda por título; información adicional no disponible ahora",
                cat.footerText.getText().toString());
    }

    @Test
    public void providerFailureReplacesLoadingText() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        // The wrong password makes the provider return no usable catalog.
        AppUtils.saveSession(RuntimeEnvironment.getApplication(), "demo", "nope", 0, "ts");
        CatalogActivity cat = open(new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class)
                .putExtra("kind", "series"));
        // The error replaces the loading text, and search stays disabled with nothing to search.
        assertEquals("El proveedor no devolvió un catálogo válido.", cat.loadingLabel.getText().toString());
        assertFalse(cat.searchButton.isEnabled());
    }

    @Test
    public void adultCategoryNeedsThePin() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        CatalogActivity cat = open(new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class));
        LinkedHashMap<String, String> categories = new LinkedHashMap<>();
        categories.put("10", "ESTRENOS");
        categories.put("99", "XXX ADULTOS");
        // Item 2 belongs to the category labelled as adult.
        deliver(cat, categories, new ArrayList<>(List.of(item("1", "Uno", "10"), item("2", "Noche", "99"))));
        // The adult title is hidden before the PIN is entered.
        assertEquals("Uno;", titles(cat));
        // The adult label is shown under a fixed name rather than the provider's.
        assertTrue(TestEnv.screen(cat).contains("Todas las categorías\nEstrenos\nPicardía MX\n"));

        // Row 2 is the adult category; choosing it asks for the PIN first.
        TestEnv.click(cat.listView, 2);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(pin.isShowing());
        // The PIN field is the dialog's focused view.
        EditText field = (EditText) pin.getCurrentFocus();
        field.setText("1234");
        // A wrong PIN leaves the current selection unchanged.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Uno;", titles(cat));
        field.setText("0000");
        // The same dialog takes the second attempt, and the right PIN opens the category.
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Noche;", titles(cat));

        // unlocked, adult titles still stay out of "all" and of a search over "all"
        TestEnv.click(cat.listView, 0);
        assertEquals("Uno;", titles(cat));
        search(cat, "noche", true);
        assertEquals("", titles(cat));
    }

    @Test
    public void pagesOf39WithVerMas() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        CatalogActivity cat = open(new Intent(RuntimeEnvironment.getApplication(), CatalogActivity.class));
        ArrayList<CatalogItem> items = new ArrayList<>();
        // 80 items, all in one category.
        for (int i = 1; i <= 80; i++) items.add(item(String.valueOf(i), "Título " + i, "10"));
        deliver(cat, new LinkedHashMap<>(), items);
        assertEquals("80 títulos", cat.footerText.getText().toString());
        // 80 items at 39 per page give pages of 39, 39 and 2, hence three pages.
        assertEquals("Página 1 / 3", cat.pageLabel.getText().toString());
        // A page with more after it holds its 39 cards plus the "Ver más" card, so the adapter
        // count is 40.
        assertEquals(40, cat.gridView.getAdapter().getCount());
        assertTrue(TestEnv.screen(cat).contains("Ver más  ›\nSiguiente página\n"));

        TestEnv.view(cat, "Siguiente ›").performClick();
        assertEquals("Página 2 / 3", cat.pageLabel.getText().toString());
        layout(cat);
        // Page 2 starts at item 40 because items 1 to 39 filled page 1.
        assertTrue(TestEnv.screen(cat).contains("Título 40\n"));
        // Position 39 is the 40th cell, the "Ver más" card, and it moves to the next page like the
        // Siguiente button.
        TestEnv.click(cat.gridView, 39); // "Ver más"
        assertEquals("Página 3 / 3", cat.pageLabel.getText().toString());
        // The last page holds only items 79 and 80 and has no "Ver más" card.
        assertEquals(2, cat.gridView.getAdapter().getCount());
        TestEnv.view(cat, "Siguiente ›").performClick();
        // Siguiente on the last page leaves the page unchanged.
        assertEquals("Página 3 / 3", cat.pageLabel.getText().toString());
        TestEnv.view(cat, "‹ Anterior").performClick();
        assertEquals("Página 2 / 3", cat.pageLabel.getText().toString());

        // Exactly 39 items fit one page, so no "Ver más" card is added.
        deliver(cat, new LinkedHashMap<>(), new ArrayList<>(items.subList(0, 39)));
        assertEquals("Página 1 / 1", cat.pageLabel.getText().toString());
        assertEquals(39, cat.gridView.getAdapter().getCount());
        deliver(cat, new LinkedHashMap<>(), new ArrayList<>());
        assertEquals("0 títulos · No hay resultados para esta selección", cat.footerText.getText().toString());
        // An empty list reports zero pages rather than "1 / 1".
        assertEquals("Página 0 / 0", cat.pageLabel.getText().toString());
    }

    @Test
    public void tmdbResultsLinkRowsByIdOrTitleAndYear() throws Exception {
        // byId has a different title but carries the result's id.
        CatalogItem byId = item("1", "Duna", "");
        byId.tmdbId = "438631";
        // sameYear matches a result by title and by the year in parentheses. otherYear shares a
        // title with a result but not its year. noYear matches only an alias. unrelated matches
        // nothing.
        CatalogItem sameYear = item("2", "Roma (2018)", "");
        CatalogItem otherYear = item("3", "Dune (1984)", "");
        CatalogItem noYear = item("4", "Money Heist", "");
        CatalogItem unrelated = item("5", "Coco", "");
        ArrayList<JSONObject> tmdb = new ArrayList<>(List.of(
                new JSONObject("{\"id\":438631,\"title\":\"Dune\",\"release_date\":\"2021-09-15\"}"),
                new JSONObject("{\"id\":426426,\"title\":\"Roma\",\"release_date\":\"2018-08-30\"}"),
                new JSONObject("{\"id\":71446,\"name\":\"La casa de papel\",\"first_air_date\":\"2017-05-02\","
                        + "\"_aliases\":[{\"title\":\"Money Heist\"}]}")));
        // "villeneuve" appears in no catalog title, so every match must come from the metadata
        // results.
        ArrayList<CatalogItem> found = TmdbSearch.filterByQuery(
                new ArrayList<>(List.of(byId, sameYear, otherYear, noYear, unrelated)), tmdb, "villeneuve");
        // The matches keep the catalog order and leave out the row whose year differs.
        assertEquals(List.of(byId, sameYear, noYear), found);
    }
}
