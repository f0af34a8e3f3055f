/*
 * Builds the movie or series library screen with a search row, a side list, a five-column poster
 * grid that a "Cargando…" label overlays until the first page shows, and a pager. loadLibrary
 * queues a CatalogLoadTask on the shared executor, and onContentReady runs it again. applyFilter
 * rebuilds filteredItems from allItems using the parental check, the category, and the text query,
 * resets to the first page, and then calls showPage. Queries of three or more characters are also
 * handed to a LoginTask on this activity's own single-thread executor, tagged with
 * searchGeneration. onDestroy advances that number and shuts down every executor, the handler, and
 * the poster cache.
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.DelayedUiTask;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.CatalogAction;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.CatalogLoadTask;
import app.lanrenia.ui.ListItemClickListener;
import app.lanrenia.ui.LoginTask;
import app.lanrenia.ui.MediaAdapter;
import app.lanrenia.ui.ParentalControl;
import app.lanrenia.ui.PosterCache;
import app.lanrenia.ui.SearchWatcher;
import app.lanrenia.ui.TmdbSearch;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CatalogActivity extends BaseScreenActivity {
    /**
     * Number of titles per grid page; for example, 40 filtered titles give (40 + 38) / 39 = 2
     * pages.
     */
    public static final int PAGE_SIZE = 39;

    public final ParentalControl parental = new ParentalControl(this);

    public final PosterCache imageLoader = new PosterCache();

    public final HashSet<String> uniqueTitles = new HashSet<>();
    public final HashMap<String, String> titleIndex = new HashMap<>();

    public String kind;
    /**
     * An empty string means no category restriction; applyFilter then accepts every category when
     * the query is empty.
     */
    public String categoryFilter = "";
    /**
     * Zero-based page number; pageLabel shows pageIndex + 1.
     */
    public int pageIndex;
    public boolean isLoading;

    public EditText searchField;
    public TextView searchButton;
    public TextView pageLabel;
    public TextView loadingLabel;
    public ListView listView;
    public GridView gridView;

    public final ArrayList<CatalogItem> allItems = new ArrayList<>();
    public final ArrayList<CatalogItem> filteredItems = new ArrayList<>();
    public final ArrayList<CatalogItem> extraItems = new ArrayList<>();

    /**
     * Volatile so the background search thread reads the latest value; both applyFilter and
     * onDestroy increment it.
     */
    public volatile int searchGeneration;
    public final Handler uiHandler = new Handler();
    /**
     * Runs the people searches from applyFilter one at a time, separate from the shared ZeusApp
     * executor that loads the library.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public DelayedUiTask pendingSearch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureLoggedIn()) return;

        kind = getIntent().getStringExtra("kind");
        // Any value other than exactly "series", including a missing extra, is treated as "movie",
        // so kind is never null afterwards.
        if (!"series".equals(kind)) kind = "movie";

        setupHeader(kind.equals("movie") ? "Películas" : "Series");

        LinearLayout searchRow = new LinearLayout(this);
        searchField = AppUtils.createSearchField(this, "Título, actor, director o saga…");
        GradientDrawable searchBg = AppUtils.createRoundedBackground(this, 0x59000000);
        searchBg.setStroke(1, 0x808d8792);
        searchField.setBackground(searchBg);
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(
                0, AppUtils.toDp(this, 46), 1f);
        fieldParams.rightMargin = AppUtils.toDp(this, 14);
        searchRow.addView(searchField, fieldParams);

        searchButton = AppUtils.createMenuButton(this, "Buscar", new CatalogAction(this, 0));
        searchRow.addView(searchButton);
        rootLayout.addView(searchRow);

        LinearLayout body = new LinearLayout(this);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        bodyParams.topMargin = AppUtils.toDp(this, 16);
        rootLayout.addView(body, bodyParams);

        listView = new ListView(this);
        AppUtils.styleList(this, listView);
        GradientDrawable listBg = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xdd30121f, 0xdd170e16, 0xe609090e});
        listBg.setCornerRadius(AppUtils.toDp(this, 15));
        listView.setBackground(listBg);
        body.addView(listView, new LinearLayout.LayoutParams(AppUtils.toDp(this, 190),
                LinearLayout.LayoutParams.MATCH_PARENT));

        gridView = new GridView(this);
        gridView.setNumColumns(5);
        gridView.setHorizontalSpacing(AppUtils.toDp(this, 12));
        gridView.setVerticalSpacing(AppUtils.toDp(this, 12));
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setDrawSelectorOnTop(false);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        gridParams.leftMargin = AppUtils.toDp(this, 16);
        FrameLayout gridHolder = new FrameLayout(this);
        body.addView(gridHolder, gridParams);
        gridHolder.addView(gridView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        loadingLabel = AppUtils.createLabel(this, "Cargando…", 18);
        loadingLabel.setGravity(Gravity.CENTER);
        gridHolder.addView(loadingLabel, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Taps on grid items go to ListItemClickListener with mode 1; the side list is only styled
        // here.
        gridView.setOnItemClickListener(new ListItemClickListener(this, 1));

        LinearLayout pager = new LinearLayout(this);
        TextView prev = AppUtils.createMenuButton(this, "‹ Anterior", new CatalogAction(this, 1));
        pager.addView(prev);

        pageLabel = AppUtils.createLabel(this, "", 12);
        pageLabel.setGravity(Gravity.CENTER);
        pager.addView(pageLabel, new LinearLayout.LayoutParams(0, AppUtils.toDp(this, 46), 1f));

        TextView next = AppUtils.createMenuButton(this, "Siguiente ›", new CatalogAction(this, 2));
        pager.addView(next);

        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pagerParams.topMargin = AppUtils.toDp(this, 16);
        rootLayout.addView(pager, pagerParams);

        searchField.addTextChangedListener(new SearchWatcher(this, 0));
        // Called last because loadLibrary writes to searchButton, loadingLabel, and footerText,
        // which must already exist.
        loadLibrary();
    }

    @Override
    public final void onContentReady() {
        loadLibrary();
    }

    @Override
    public final void onDestroy() {
        // Bumping the generation before shutdownNow means any search still finishing carries an
        // outdated number.
        searchGeneration++;
        executor.shutdownNow();
        // Passing null removes every callback and message queued on uiHandler, so nothing posted
        // earlier runs after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        imageLoader.shutdown();
        super.onDestroy();
    }

    public final void loadLibrary() {
        // Resets the screen to its loading state: the search button is disabled and the loading
        // overlay is shown again before the new load starts.
        isLoading = false;
        searchButton.setText("Buscar");
        searchButton.setEnabled(false);
        loadingLabel.setText("Cargando…");
        loadingLabel.setVisibility(View.VISIBLE);
        // Each load gets a new number from loadToken, and CatalogLoadTask is given it.
        int generation = ++loadToken;
        footerText.setText("Cargando " + (kind.equals("movie") ? "películas" : "series") + " de tu cuenta…");
        ZeusApp.executor.execute(new CatalogLoadTask(this, generation, 0));
    }

    public final boolean hasNextPage() {
        // True only if at least one title lies beyond the current page; with 39 titles on page 0,
        // 1 × 39 < 39 is false.
        return ((pageIndex + 1) * PAGE_SIZE) < filteredItems.size();
    }

    public final void showPage() {
        loadingLabel.setVisibility(View.GONE);
        // drop poster loads still queued for the previous page
        imageLoader.downloadPool.getQueue().clear();
        imageLoader.decodePool.getQueue().clear();
        footerText.setText(filteredItems.size() + " títulos"
                + (filteredItems.isEmpty() ? " · No hay resultados para esta selección" : ""));
        // Ceiling division. With no titles both numbers become 0, so the label reads "Página 0 /
        // 0".
        int pageCount = (filteredItems.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        pageLabel.setText("Página " + (filteredItems.isEmpty() ? 0 : pageIndex + 1) + " / " + pageCount);
        // A new adapter is created on every call, so the grid rebuilds from filteredItems and
        // pageIndex as they are at that moment.
        gridView.setAdapter(new MediaAdapter(this, 0));
        gridView.setSelection(0);
        AppUtils.fadeIn(gridView);
    }

    public final void applyFilter() {
        String query = CatalogItem.normalize(searchField.getText().toString());
        // Each call takes a new generation, and the LoginTask queued below receives this value.
        int generation = ++searchGeneration;

        filteredItems.clear();
        for (CatalogItem item : allItems) {
            // With an empty query an item must match the category, unless none is set. With a
            // non-empty query only TmdbSearch.matchesQuery decides, and the category applies only
            // through parental.isVisible.
            if (parental.isVisible(item, categoryFilter)
                    && (query.isEmpty()
                    ? categoryFilter.isEmpty() || categoryFilter.equals(item.categoryId)
                    : TmdbSearch.matchesQuery(item, query))) {
                filteredItems.add(item);
            }
        }
        // Every new filter starts again at the first page.
        pageIndex = 0;
        showPage();

        // longer queries are also matched against people in the background
        if (query.length() < 3) return;
        footerText.setText(filteredItems.size() + " títulos · Buscando actores, directores y otros nombres…");
        // Built from allItems without the text query, so the background task can look for matches
        // that the local title filter missed, using the items that pass the parental check.
        ArrayList<CatalogItem> visible = new ArrayList<>();
        for (CatalogItem item : allItems) {
            if (parental.isVisible(item, categoryFilter)) visible.add(item);
        }
        executor.execute(new LoginTask(this, generation, query, visible));
    }

    /**
     * Adds a small rounded tag to the badges row with a 5dp gap after it; the caller supplies the
     * row and the text.
     */
    public final void addBadge(LinearLayout badges, String text) {
        TextView badge = AppUtils.createLabel(this, text, 9);
        badge.setTypeface(AppUtils.getSemiboldTypeface(this));
        badge.setTextColor(0xffc9c5c9);
        badge.setGravity(Gravity.CENTER);
        badge.setPadding(AppUtils.toDp(this, 6), AppUtils.toDp(this, 2),
                AppUtils.toDp(this, 6), AppUtils.toDp(this, 2));
        badge.setBackground(AppUtils.createRoundedBackground(this, 0xcc29272d));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AppUtils.toDp(this, 5);
        badges.addView(badge, params);
    }
}
