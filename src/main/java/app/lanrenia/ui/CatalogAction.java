package app.lanrenia.ui;

import app.lanrenia.rebuild.CatalogActivity;

/**
 * Catalogue screen actions selected by mode: 0 "Buscar" applies the search, 1 "‹ Anterior" and
 * 2 "Siguiente ›" page through the grid, 3 shows one category (run after the parental check).
 */
public final class CatalogAction implements Runnable {
    public final CatalogActivity activity;
    public final int mode;
    /** Mode 3: the category id to show ("" = all) and its row in the category list. */
    public final String category;
    public final int row;

    public CatalogAction(CatalogActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // Modes 0 to 2 ignore category and row.
        this.category = "";
        this.row = -1;
    }

    /**
     * This form is always mode 3.
     */
    public CatalogAction(CatalogActivity activity, String category, int row) {
        this.activity = activity;
        this.mode = 3;
        this.category = category;
        this.row = row;
    }

    @Override
    public final void run() {
        CatalogActivity act = activity;
        switch (mode) {
            case 0:
                act.applyFilter();
                return;
            case 1:
                // showPage expects pageIndex to be set first.
                if (act.pageIndex > 0) {
                    act.pageIndex--;
                    act.showPage();
                }
                return;
            case 2:
                if (act.hasNextPage()) {
                    // Moves only when hasNextPage allows it. Mode 1 likewise never goes below page
                    // 0.
                    act.pageIndex++;
                    act.showPage();
                }
                return;
            default:
                act.categoryFilter = category;
                // The row is checked here, once the category actually applies, after any PIN.
                act.listView.setItemChecked(row, true);
                // A query overrides the category in applyFilter, so picking a category clears it.
                // The watcher's delayed search then runs once more over the same result.
                if (act.searchField.length() > 0) {
                    act.searchField.setText("");
                }
                act.applyFilter();
                return;
        }
    }
}
