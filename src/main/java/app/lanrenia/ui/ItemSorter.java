/*
 * Renumbers long "One Piece" episode lists from the SxxEyy tag in each title, putting every
 * episode into season 1 and sorting the list again. This happens only when there are more than 100
 * episodes, the first title matches the series pattern, and every title carries the tag.
 */
package app.lanrenia.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.lanrenia.sorting.EpisodeSortComparator;

public abstract class ItemSorter {
    /** Marca de temporada y episodio en el título, p. ej. S01E05. */
    public static final Pattern EPISODE_PATTERN = Pattern.compile("(?i)\\bS\\d+E(\\d+)\\b");

    /** Renumera los episodios a partir del título cuando todos llevan la marca SxxEyy. */
    public static void numberEpisodes(ArrayList<CatalogItem> episodes) {
        if (!isOnePieceSeries(episodes)) return;
        for (CatalogItem item : episodes) {
            Matcher match = EPISODE_PATTERN.matcher(item.title);
            // One untagged title stops the method before any item is changed, so the list is
            // changed in full or not at all.
            if (!match.find()) return;
        }
        for (CatalogItem item : episodes) {
            Matcher match = EPISODE_PATTERN.matcher(item.title);
            match.find();
            // Parsing removes leading zeros: "S02E007" gives episode "7" in season "1".
            item.episodeNum = String.valueOf(CatalogItem.parseIntOrZero(match.group(1)));
            item.seasonNum = "1";
        }
        Collections.sort(episodes, new EpisodeSortComparator(7));
    }

    public static boolean isOnePieceSeries(ArrayList<CatalogItem> episodes) {
        // size() > 100 already means the list is not empty.
        return episodes.size() > 100 && !episodes.isEmpty() && CatalogItem.normalize(episodes.get(0).title).matches("^one piece(?: \\(netflix\\))?\\s*[-–—].*");
    }
}
