/*
 * Pulls the episode title out of a label that carries a season and episode code.
 */
package app.lanrenia.ui;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextFormatter {

    /**
     * Case-insensitive. Allows an optional leading name and dash, then an S01E02 or 1x02 code,
     * then a dash, and captures the rest: "Serie - S01E02 - Piloto" gives "Piloto".
     */
    public static final Pattern EPISODE_PATTERN = Pattern.compile(
            "(?iu)^(?:.*?\\s*[-\u2013\u2014]\\s*)?(?:S\\d+\\s*E\\d+|\\d+x\\d+)\\s*[-\u2013\u2014]\\s*(.+)$");

    public static String extractEpisodeTitle(String text) {
        String normalized = CatalogUtils.normalizeText(text);
        Matcher matcher = EPISODE_PATTERN.matcher(normalized);
        // When there is no match, or the captured title is blank, the normalized input is returned
        // unchanged.
        return matcher.matches() && !matcher.group(1).trim().isEmpty()
                ? matcher.group(1).trim()
                : normalized;
    }
}
