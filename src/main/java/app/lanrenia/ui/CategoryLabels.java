/*
 * Turns a content kind's category names into display labels, merges some groups under shared ids,
 * and then points each channel at its new id. normalizeCategories first has ParentalControl mark
 * adult content. For each group it then fixes accents with word-boundary regexes and applies
 * kind-specific fixed labels, or else sets the casing word by word. The labelled block `rules`
 * lets a fixed label skip the remaining steps. Live sports groups collapse to "zx:sports" and
 * non-live adult groups to "zx:adult", and live results are re-sorted by AppUtils.sortLiveGroups.
 */
package app.lanrenia.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CategoryLabels {
    /**
     * Every case change of a label uses this locale, so results do not depend on the device's
     * default locale.
     */
    public static final Locale SPANISH_LOCALE = new Locale("es");

    /**
     * `groups` maps category id to raw name and `kind` is compared against "live", "movie" and
     * "series". The channels list is modified in place, and a new map from final group id to label
     * is returned.
     */
    public static LinkedHashMap<String, String> normalizeCategories(ArrayList<CatalogItem> channels, LinkedHashMap<String, String> groups, String kind) {
        // Runs before any label is computed.
        ParentalControl.markAdult(channels, groups);
        LinkedHashMap<String, String> normalized = new LinkedHashMap<>();
        // Maps each original category id to its final group id; it is applied to the channels
        // after the loop.
        HashMap<String, String> groupMapping = new HashMap<>();
        for (Map.Entry<String, String> category : groups.entrySet()) {
            String originalId = category.getKey();
            String categoryName = category.getValue();
            String title = ParentalControl.categoryLabel(categoryName, kind);
            String text = AppUtils.normalizeText(title);
            // String.replace is case-sensitive, so these three casings are handled here; other
            // mixed casings are left to the case-insensitive corrections below.
            text = text.replace("ANIMÉ", "ANIME").replace("Animé", "Anime").replace("animé", "anime");
            // Each key is an unaccented lowercase word matched as a whole word in any case, and
            // the fixed replacement sets the case: "FUTBOL MEXICO" becomes "Fútbol México", while
            // "mexicano" is untouched because of the word boundary.
            String[][] corrections = new String[][]{{"espana", "España"}, {"mexico", "México"}, {"futbol", "Fútbol"}, {"beisbol", "Béisbol"}, {"accion", "Acción"}, {"anim\u00e9", "Anime"}, {"animacion", "Animación"}, {"canada", "Canadá"}, {"peru", "Perú"}, {"panama", "Panamá"}, {"musica", "Música"}, {"religion", "Religión"}, {"republica", "República"}, {"ficcion", "Ficción"}, {"ultimas", "Últimas"}, {"emision", "Emisión"}};
            for (String[] correction : corrections) {
                text = text.replaceAll("(?iu)\\b" + correction[0] + "\\b", correction[1]);
            }
            // Example: "PELIS SAGAS" becomes " SECUELAS" and then "SECUELAS"; collapsing spaces
            // closes the gaps left by removed words.
            String label = text.replaceAll("(?iu)\\bPELIS\\b", "").replaceAll("(?iu)\\bSAGAS\\b", "SECUELAS").replaceAll("\\s+", " ").trim();
            // Only the sports and adult checks after the block change the id.
            String groupId = originalId;
            // Adult labels are left as they are; a fixed label is applied further down for non-live groups.
            rules:
            if (!ParentalControl.isAdult(label)) {
                // For series, a leading "SERIES " is stripped and the normalized label is compared
                // against fixed keys.
                if ("series".equals(kind)) {
                    label = label.replaceAll("(?iu)^SERIES\\s+", "").trim();
                    String compact = CatalogItem.normalize(label);
                    if (compact.equals("starz") || compact.equals("starz+")) {
                        label = "Starz+";
                        // Leaving the block skips all later renaming but still reaches the sports
                        // and adult checks below.
                        break rules;
                    } else if (compact.equals("en emision")) {
                        label = "En Emisión";
                        break rules;
                    } else if (compact.equals("en transmision")) {
                        label = "En Transmisión";
                        break rules;
                    } else if (compact.matches("estrenos\\s*[-\u2013\u2014]\\s*temporadas")) {
                        label = "Estrenos - Temporadas";
                        break rules;
                    } else if (compact.equals("doramas")) {
                        label = "Coreanas";
                        break rules;
                    } else if (compact.equals("documental")) {
                        label = "Documentales";
                        break rules;
                    }
                }
                // Computed once here, so the checks down to the Pluto branch use the label before
                // parentheses are removed.
                String compact = CatalogItem.normalize(label);
                // Only movie groups starting with "estrenos cam" get this label.
                if ("movie".equals(kind) && compact.startsWith("estrenos cam")) {
                    label = "Estrenos (Grabados en el Cine)";
                } else if (compact.equals("canada usa")) {
                    label = "Canadá";
                } else if (compact.equals("24/7 cinema")) {
                    label = "24/7 Cinema";
                } else if (compact.equals("hbo max")) {
                    label = "HBO Max";
                } else {
                    // Non-live labels lose their parentheses. Live event titles have "|" or "¦"
                    // turned into " - ", e.g. "UFC | 300" becomes "UFC - 300".
                    if (!"live".equals(kind)) {
                        label = label.replace("(", "").replace(")", "");
                        if (CatalogItem.normalize(label).equals("eventos especiales")) {
                            label = "Especiales";
                            break rules;
                        }
                    } else if (AppUtils.isEventTitle(categoryName)) {
                        label = label.replaceAll("[|¦]", " - ").replaceAll("\\s+", " ").trim();
                    }
                    // The "24/7" and "24/7 | canales" groups become "Especial 24/7" further down
                    // and skip casing.
                    if (!compact.equals("24/7 | canales") && !compact.equals("24/7")) {
                        if (compact.contains("casa de los famosos")) {
                            label = "La Casa de los Famosos";
                        } else if (compact.matches("usa\\s*[-|:]?\\s*univision")) {
                            label = "USA - Univisión";
                        } else if (compact.equals("usa telemundo")) {
                            label = "USA - Telemundo";
                        } else if (compact.equals("usa prime time")) {
                            label = "USA - Prime Time";
                        } else if (compact.equals("usa networks")) {
                            label = "USA - Networks";
                        } else {
                            // The country is taken from the first word found, in the order espana,
                            // francia, mexico, usa, so "usa pluto" gives "Pluto (USA)". A Pluto
                            // group with none of these words falls through to casing.
                            if (compact.startsWith("pluto ") || compact.equals("usa pluto")) {
                                if (compact.contains("espana")) {
                                    label = "Pluto (ESP)";
                                    break rules;
                                } else if (compact.contains("francia")) {
                                    label = "Pluto (FRA)";
                                    break rules;
                                } else if (compact.contains("mexico")) {
                                    label = "Pluto (MEX)";
                                    break rules;
                                } else if (compact.contains("usa")) {
                                    label = "Pluto (USA)";
                                    break rules;
                                }
                            }
                            String label2 = label.replaceAll("(?iu)\\bCANALES\\b", "").replaceAll("\\s+", " ").trim();
                            // Whitespace is already collapsed, so splitting on one space gives the
                            // words. An empty label yields one empty word, which the isEmpty check
                            // below leaves alone.
                            String[] words = label2.toLowerCase(SPANISH_LOCALE).split(" ");
                            HashSet<String> upper = new HashSet<>(Arrays.asList("espn", "dazn", "ufc", "wwe", "nfl", "ncaa", "lidom", "fifa+", "gp", "ppv", "usa", "mx", "cnn", "hbo", "dc", "tv+", "vix+", "cam"));
                            // The upper set is checked first, so "usa", which is in both sets,
                            // becomes "USA". Example: "FOX SPORTS MÉXICO" becomes "Fox sports
                            // México": the first word is always capitalized, and "sports" is in
                            // neither set.
                            HashSet<String> capitalizedWords = new HashSet<>(Arrays.asList("mexico", "m\u00e9xico", "espa\u00f1a", "argentina", "bolivia", "brasil", "canad\u00e1", "usa", "chile", "colombia", "costa", "rica", "cuba", "ecuador", "el", "salvador", "guatemala", "honduras", "nicaragua", "panam\u00e1", "paraguay", "per\u00fa", "puerto", "rico", "rep\u00fablica", "dominicana", "united", "kingdom", "uruguay", "venezuela", "portugal", "italia", "francia", "fox", "one", "pluto", "netflix", "marvel", "luchas", "amazon", "prime", "apple", "disney+", "paramount+", "hulu", "starz"));
                            StringBuilder tokens = new StringBuilder();
                            for (int i = 0; i < words.length; ++i) {
                                String word = words[i];
                                if (upper.contains(word)) {
                                    word = word.toUpperCase(SPANISH_LOCALE);
                                } else if (!word.isEmpty() && (i == 0 || capitalizedWords.contains(word))) {
                                    word = word.substring(0, 1).toUpperCase(SPANISH_LOCALE) + word.substring(1);
                                }
                                if (tokens.length() > 0) {
                                    tokens.append(' ');
                                }
                                tokens.append(word);
                            }
                            String final_ = tokens.toString().replaceAll("(?iu)\\b(ene|feb|mar|abr|may|jun|jul|ago|sep|oct|nov|dic)\\b", "$1");
                            // Any whole word that equals a month abbreviation is uppercased,
                            // including ordinary words such as "mar"; "jornada 12 ene" ends as
                            // "Jornada 12 ENE".
                            Matcher months = Pattern.compile("(?iu)\\b(ene|feb|mar|abr|may|jun|jul|ago|sep|oct|nov|dic)\\b").matcher(final_);
                            StringBuffer buffer = new StringBuffer();
                            while (months.find()) {
                                // The matched text holds only letters, so it contains no "$" or
                                // "\\" that appendReplacement would interpret.
                                months.appendReplacement(buffer, months.group().toUpperCase(SPANISH_LOCALE));
                            }
                            months.appendTail(buffer);
                            // For live groups, "UFC eventos" becomes "UFC (Eventos)".
                            label = "live".equals(kind) ? buffer.toString().replaceAll("(?iu)\\bEVENTOS\\b", "(Eventos)") : buffer.toString();
                        }
                    } else {
                        label = "Especial 24/7";
                    }
                }
            }
            // This tests the raw name, not the label, and overrides any label set above. Event
            // titles are excluded so they keep their own groups, and every other matching live
            // group shares one id.
            if ("live".equals(kind) && !AppUtils.isEventTitle(categoryName) && CatalogItem.normalize(categoryName).matches(".*\\b(deportes|fifa|lidom|ncaa|nfl|wwe|ufc|tennis|golf|ciclismo)\\b.*")) {
                groupId = "zx:sports";
                label = "Deportes";
            } else if (!"live".equals(kind) && ParentalControl.isAdult(categoryName)) {
                groupId = "zx:adult";
                label = "Picard\u00eda MX";
            }
            // Several original ids may map to the same final id.
            groupMapping.put(originalId, groupId);
            // On a repeated id, LinkedHashMap keeps the first insertion position but takes the
            // label of the last group processed.
            normalized.put(groupId, label);
        }
        for (CatalogItem channel : channels) {
            // Channels whose category is not in `groups` keep their id.
            if (!groupMapping.containsKey(channel.categoryId)) continue;
            channel.categoryId = groupMapping.get(channel.categoryId);
        }
        return "live".equals(kind) ? AppUtils.sortLiveGroups(normalized) : normalized;
    }
}
