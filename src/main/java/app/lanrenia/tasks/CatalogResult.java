package app.lanrenia.tasks;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.ListItemClickListener;
import app.lanrenia.ui.StyledArrayAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * UI-thread delivery of a loaded movie or series library (CatalogLoadTask). Mode 2 stores the
 * titles and category labels, fills the category list ("all" first) and shows the first page.
 */
public final class CatalogResult implements Runnable {
    public final CatalogActivity activity;
    /** Category id to display label, in provider order (CategoryLabels.normalizeCategories). */
    public final LinkedHashMap<String, String> categoryLabels;
    public final ArrayList<CatalogItem> streams;
    public final int mode;

    public CatalogResult(CatalogActivity activity, LinkedHashMap<String, String> categoryLabels,
                         ArrayList<CatalogItem> streams, int mode) {
        this.activity = activity;
        this.categoryLabels = categoryLabels;
        this.streams = streams;
        this.mode = mode;
    }

    @Override
    public final void run() {
        CatalogActivity act = activity;
        switch (mode) {
            case 2: {
                // Replaced, not appended, so a reload never duplicates titles.
                act.allItems.clear();
                act.allItems.addAll(streams);
                act.titleIndex.clear();
                act.titleIndex.putAll(categoryLabels);
                // A category that vanished in a reload falls back to "all".
                if (!categoryLabels.containsKey(act.categoryFilter)) {
                    // "" is the id of the "all" entry added below.
                    act.categoryFilter = "";
                }

                ArrayList<String> ids = new ArrayList<>();
                ArrayList<String> labels = new ArrayList<>();
                // Row 0 is always "all", so each category's row is one past its position in
                // categoryLabels.
                ids.add("");
                labels.add("Todas las categorías");
                for (Map.Entry<String, String> entry : categoryLabels.entrySet()) {
                    ids.add(entry.getKey());
                    labels.add(entry.getValue());
                }
                act.listView.setAdapter(new StyledArrayAdapter(act,
                        android.R.layout.simple_list_item_activated_1, labels));
                // ids and labels share positions, so a clicked row and its id have the same index.
                act.listView.setOnItemClickListener(new ListItemClickListener(act, ids, 0));
                // categoryFilter is now "" or a key of categoryLabels, both in ids, so indexOf
                // never returns -1 here.
                act.listView.setItemChecked(ids.indexOf(act.categoryFilter), true);

                // Search stays disabled until the load finishes.
                act.searchButton.setEnabled(true);
                // Shows page 0 for the current category and query; hides the loading label.
                act.applyFilter();
                return;
            }
            default:
                return;
        }
    }
}
