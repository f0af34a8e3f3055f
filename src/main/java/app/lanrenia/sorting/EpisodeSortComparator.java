package app.lanrenia.sorting;

import java.util.Comparator;

import app.lanrenia.ui.CatalogItem;

/**
 * Episode order used when series lists are built. Mode 6 sorts by season, then episode; mode 7
 * sorts by episode number only (after ItemSorter has put every episode in season 1). The numbers
 * are provider strings, so they are compared as integers: "10" comes after "9".
 */
public final class EpisodeSortComparator implements Comparator<CatalogItem> {
    /**
     * Only 6 is special; every other value, 7 included, compares episode numbers alone.
     */
    public final int mode;

    public EpisodeSortComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(CatalogItem left, CatalogItem right) {
        switch (mode) {
            case 6: {
                // Season first, then episode: S1E10 sorts after S1E9 but before S2E1.
                int bySeason = Integer.compare(CatalogItem.parseIntOrZero(left.seasonNum),
                        CatalogItem.parseIntOrZero(right.seasonNum));
                if (bySeason != 0) {
                    return bySeason;
                }
                return Integer.compare(CatalogItem.parseIntOrZero(left.episodeNum),
                        CatalogItem.parseIntOrZero(right.episodeNum));
            }
            // Equal episode numbers from different seasons tie here, so the sort keeps their
            // order.
            default:
                return Integer.compare(CatalogItem.parseIntOrZero(left.episodeNum),
                        CatalogItem.parseIntOrZero(right.episodeNum));
        }
    }
}
