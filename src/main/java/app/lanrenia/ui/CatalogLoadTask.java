/*
 * Runnable with two jobs picked by mode. Mode 0 fetches streams and categories and builds category
 * labels, then hands the activity's deliverResult a CatalogResult, or a ScreenResultTask on
 * failure, under the page number. Any other mode writes the result count to the footer. The search
 * path in LoginTask posts mode 1 to the UI thread with its search generation in the page field, so
 * the footer changes only while the activity is active and that search is still the latest.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.CatalogActivity;

import app.lanrenia.tasks.ScreenResultTask;
import app.lanrenia.tasks.CatalogResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Loads the catalog in the background and updates the search footer for CatalogActivity.
public final class CatalogLoadTask implements Runnable {
    public final int mode;
    public final CatalogActivity activity;
    public final int page;


    public CatalogLoadTask(CatalogActivity activity, int page, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                int page = this.page;
                CatalogActivity activity = this.activity;
                try {
                    // Loads streams and categories; a category failure falls back to an empty map.
                    ArrayList<CatalogItem> streams;
                    LinkedHashMap<String, String> categories;
                    // If loading streams fails, the category fallback is skipped and control goes
                    // to the outer catch.
                    streams = CatalogUtils.loadStreams(activity, activity.kind);
                    try {
                        categories = CatalogUtils.loadCategories(activity, activity.kind);
                    } catch (Exception unused) {
                        categories = new LinkedHashMap<>();
                    }
                    LinkedHashMap<String, String> categoryLabels = CategoryLabels.normalizeCategories(streams, categories, activity.kind);
                    activity.deliverResult(page, new CatalogResult(activity, categoryLabels, streams, 2));
                } catch (Exception error) {
                    activity.deliverResult(page, new ScreenResultTask(activity, error, 8));
                }
            }
            default -> {
                CatalogActivity activity = this.activity;
                int page = this.page;
                // A different generation means a newer search has started, so this older result
                // must not overwrite its footer text.
                if (activity.active && page == activity.searchGeneration) {
                    activity.footerText.setText(activity.filteredItems.size() + " títulos · Búsqueda por título; información adicional no disponible ahora");
                }
            }
        }
    }
}
