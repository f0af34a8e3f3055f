package app.lanrenia.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.DetailActivity;
import app.lanrenia.rebuild.EpisodesActivity;

import java.util.ArrayList;

/**
 * Item clicks in list screens, selected by mode. 0 is the catalogue's category list (adult
 * categories ask for the PIN first), 1 the catalogue's poster grid (a poster opens its detail
 * screen, the last "Ver más" cell the next page), 2 the season list of the episodes screen.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final BaseScreenActivity activity;
    public final int mode;
    /** Mode 0: category id of each row, "" (all) first. */
    public final ArrayList<String> categoryIds;

    public ListItemClickListener(BaseScreenActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // Only for modes 1 and 2. Mode 0 reads categoryIds and needs the other constructor.
        this.categoryIds = null;
    }

    public ListItemClickListener(CatalogActivity activity, ArrayList<String> categoryIds, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.categoryIds = categoryIds;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0: {
                // Modes 0 and 1 cast activity, so they work only with a CatalogActivity.
                CatalogActivity act = (CatalogActivity) activity;
                // position indexes categoryIds, so the list rows must be in the same order.
                String category = categoryIds.get(position);
                // The list checks the tapped row by itself; the current category stays checked
                // until CatalogAction 3 actually switches (at once, or after the PIN).
                act.listView.setItemChecked(Math.max(0, categoryIds.indexOf(act.categoryFilter)), true);
                // The PIN is asked only when the category's label counts as adult. Otherwise the
                // action runs at once.
                act.parental.requestAccess(ParentalControl.isAdult(act.titleIndex.get(category)),
                        new CatalogAction(act, category, position));
                return;
            }
            case 1: {
                CatalogActivity act = (CatalogActivity) activity;
                CatalogItem item = (CatalogItem) parent.getItemAtPosition(position);
                // Only the "Ver más" cell after a full page has no item.
                if (item == null) {
                    // Goes through mode 2, which still checks hasNextPage.
                    new CatalogAction(act, 2).run();
                    return;
                }
                // filteredItems already passed ParentalControl.isVisible, so no PIN here.
                act.startActivity(new Intent(act, DetailActivity.class)
                        .putExtra("kind", act.kind)
                        .putExtra("title", item.title)
                        .putExtra("poster", item.coverUrl)
                        .putExtra("id", item.streamId)
                        .putExtra("tmdb", item.tmdbId)
                        .putExtra("ext", item.containerExtension));
                return;
            }
            case 2:
                ((EpisodesActivity) activity).showSeason(position);
                return;
            default:
                return;
        }
    }
}
