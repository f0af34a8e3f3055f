/*
 * Searches TMDB for titles and filters catalog rows against the results. searchTitles collects
 * movie or TV results from a multi-search, per-type searches in two languages, the credits of up
 * to three matched people and, for movies, the parts of up to two collections. It then attaches
 * alternative titles under "_aliases" and caches the list. filterByQuery keeps a row if its own
 * title contains every query word, or if a result matches it by TMDB id or by a title key from
 * collectTitleKeys with no conflicting year.
 */
package app.lanrenia.ui;

import android.util.LruCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TmdbSearch
{

    /**
     * Items without "media_type" count as `type`, and a null array adds nothing. Duplicates are
     * not removed, so one title can appear more than once.
     */
    public static void addMatchingResults(ArrayList<JSONObject> results, JSONArray source, String type, boolean directorsOnly)
    {
        if (source == null)
        {
            return;
        }
        for (int i = 0; i < source.length(); i++)
        {
            JSONObject item = source.optJSONObject(i);
            if (item == null || !item.optString("media_type", type).equals(type))
            {
                continue;
            }
            // For crew lists, only directors and creators are kept.
            if (directorsOnly && !item.optString("job").equals("Director") && !item.optString("job").equals("Creator"))
            {
                continue;
            }
            results.add(item);
        }
    }

    /**
     * Every space-separated query word must occur as a substring of the normalized title; e.g.
     * "star wars" matches "star wars episodio iv". An empty normalizedTitle falls back to
     * normalizing the raw title.
     */
    public static boolean matchesQuery(CatalogItem item, String cleanQuery)
    {
        String base = item.normalizedTitle.isEmpty() ? CatalogItem.normalize(item.title) : item.normalizedTitle;
        String query = cleanQuery.toLowerCase(Locale.ROOT).trim();
        if (query.equals("james bond") || query.equals("bond") || query.equals("007"))
        {
            // Any of the three Bond queries requires "james bond" or a standalone 007 in the
            // title.
            return base.contains("james bond") || jamesBondPattern.matcher(base).find();
        }
        for (String part : query.split(" "))
        {
            if (!base.contains(part))
            {
                return false;
            }
        }
        return true;
    }


    public static ArrayList<CatalogItem> filterByQuery(ArrayList<CatalogItem> rows, ArrayList<JSONObject> tmdbResults, String cleanQuery)
    {
        // Build title-key → metadata map for fast lookup.
        HashMap<String, ArrayList<JSONObject>> lookup = new HashMap<>();
        for (JSONObject metadata : tmdbResults)
        {
            HashSet<String> keys = collectTitleKeys(metadata);
            // The "id:" prefix keeps id keys apart from title keys in the same map.
            keys.add("id:" + metadata.optString("id"));
            for (String key : keys)
            {
                ArrayList<JSONObject> bucket = lookup.get(key);
                if (bucket == null)
                {
                    bucket = new ArrayList<>();
                    lookup.put(key, bucket);
                }
                bucket.add(metadata);
            }
        }

        ArrayList<CatalogItem> accepted = new ArrayList<>();
        for (CatalogItem row : rows)
        {
            // A direct text match is accepted without looking at metadata.
            if (matchesQuery(row, cleanQuery))
            {
                accepted.add(row);
                continue;
            }
            ArrayList<JSONObject> metadataList = lookup.get("id:" + row.tmdbId);
            if (metadataList == null)
            {
                // Without an id hit, the cleaned and normalized row title is used as the key.
                metadataList = lookup.get(TmdbMetadata.normalizeTitle(TmdbMetadata.cleanTitle(row.title)));
            }
            if (metadataList == null)
            {
                continue;
            }
            for (JSONObject metadata : metadataList)
            {
                boolean accept = false;
                if (!row.tmdbId.isEmpty() && row.tmdbId.equals(metadata.optString("id")))
                {
                    accept = true;
                } else
                {
                    // Without an id match, accept a title match only when the year in the
                    // row's title does not contradict the result's release date.
                    Matcher year = TmdbMetadata.yearPattern.matcher(row.title);
                    // Gives 0 when the title has no year. If the pattern captures 2021 from "Dune
                    // (2021)", a result dated "2021-10-22" passes and one dated "1984-12-14" does
                    // not.
                    int releaseYear = year.find() ? Integer.parseInt(year.group(1)) : 0;
                    String date = metadata.optString("release_date", metadata.optString("first_air_date"));
                    // A missing year or a missing date never blocks a match.
                    boolean yearMatches = releaseYear <= 0 || date.isEmpty() || date.startsWith(String.valueOf(releaseYear));
                    accept = yearMatches && collectTitleKeys(metadata).contains(TmdbMetadata.normalizeTitle(TmdbMetadata.cleanTitle(row.title)));
                }
                if (accept)
                {
                    accepted.add(row);
                    // Stops at the first accepting result, so each row is added at most once.
                    break;
                }
            }
        }
        return accepted;
    }



    public static final Pattern jamesBondPattern =
            Pattern.compile("(?<![0-9])007(?![0-9])");

    /**
     * Any type other than "movie" is searched as "tv". On a cache hit, the same list object is
     * returned to every caller. Exceptions from the multi-search, person or collection steps
     * propagate, and then nothing is cached.
     */
    public static ArrayList<JSONObject> searchTitles(String type, String query) throws IOException, JSONException
    {
        String mediaType = type.equals("movie") ? "movie" : "tv";
        String cacheKey  = mediaType + ":" + CatalogItem.normalize(query);
        ArrayList<JSONObject> cached = TmdbSearch.searchCache.get(cacheKey);
        if (cached != null)
        {
            return cached;
        }

        ArrayList<JSONObject> out = new ArrayList<>();

        // 1. Multi-search: matching titles now, people further down.
        JSONObject multiResponse = TmdbMetadata.requestJson(
                "search/multi?language=es-ES&include_adult=false&query=" + AppUtils.urlEncode(query));
        JSONArray multiResults = multiResponse.optJSONArray("results");
        // Person entries stay in multiResults for the credits step below.
        addMatchingResults(out, multiResults, mediaType, false);

        // 2. Bare /search/{type} for es-MX and en-US; failures are ignored.
        for (String locale : new String[]{"es-MX", "en-US"})
        {
            try
            {
                JSONObject typeResponse = TmdbMetadata.requestJson(
                        "search/" + mediaType + "?language=" + locale + "&include_adult=false&query=" + AppUtils.urlEncode(query));
                addMatchingResults(out, typeResponse.optJSONArray("results"), mediaType, false);
            }
            catch (Exception ignored) {}
        }

        // 3. Fetch alternative titles for each unique id (read by collectTitleKeys).
        HashSet<String> seen = new HashSet<>();
        // Within one call, `seen` stops repeated ids from being requested twice, and aliasCache
        // carries alias lists across calls. If a request fails, nothing is cached, so later
        // duplicates of that id get no aliases.
        for (JSONObject item : out)
        {
            String id = item.optString("id");
            String cacheKeyAlt = mediaType + ":" + id;
            try
            {
                JSONArray cachedAlts = TmdbSearch.aliasCache.get(cacheKeyAlt);
                if (cachedAlts == null && seen.add(id))
                {
                    JSONObject altResponse = TmdbMetadata.requestJson(
                            mediaType + "/" + id + "/alternative_titles");
                    cachedAlts = altResponse.optJSONArray("titles");
                    if (cachedAlts == null) cachedAlts = altResponse.optJSONArray("results");
                    // An empty array is cached when neither field exists, so the lookup is not
                    // repeated.
                    if (cachedAlts == null) cachedAlts = new JSONArray();
                    TmdbSearch.aliasCache.put(cacheKeyAlt, cachedAlts);
                }
                if (cachedAlts != null)
                {
                    // Modifies the result object in place; collectTitleKeys reads this field.
                    item.put("_aliases", cachedAlts);
                }
            }
            catch (Exception ignored) {}
        }

        // 4. Person → filmography (up to 3 people).
        if (multiResults != null)
        {
            int peopleAdded = 0;
            // Only the first three person entries are used, and each costs one request.
            for (int i = 0; i < multiResults.length() && peopleAdded < 3; i++)
            {
                JSONObject item = multiResults.getJSONObject(i);
                if (!item.optString("media_type").equals("person"))
                {
                    continue;
                }
                peopleAdded++;
                JSONObject filmography = TmdbMetadata.requestJson(
                        "person/" + item.getInt("id") + "/combined_credits?language=es-ES");
                addMatchingResults(out, filmography.optJSONArray("cast"), mediaType, false);
                addMatchingResults(out, filmography.optJSONArray("crew"), mediaType, true);
            }
        }

        // 5. Collection search (movies only) — adds the parts of the first two collections.
        if (mediaType.equals("movie"))
        {
            // A "007" query searches collections for "James Bond".
            boolean isJamesBond = CatalogItem.normalize(query).equals("007");
            JSONObject collectionMeta = TmdbMetadata.requestJson(
                    "search/collection?language=es-ES&query=" + AppUtils.urlEncode(isJamesBond ? "James Bond" : query));
            JSONArray collections = collectionMeta.optJSONArray("results");
            if (collections != null)
            {
                int collectionLimit = Math.min(2, collections.length());
                for (int i = 0; i < collectionLimit; i++)
                {
                    JSONObject collection = collections.getJSONObject(i);
                    JSONObject collectionDetail = TmdbMetadata.requestJson(
                            "collection/" + collection.getInt("id") + "?language=es-ES");
                    addMatchingResults(out, collectionDetail.optJSONArray("parts"), mediaType, false);
                }
            }
        }

        // Reached only when no exception escaped.
        TmdbSearch.searchCache.put(cacheKey, out);
        return out;
    }

    /**
     * Android's LruCache counts entries by default, so at most 40 searches and 256 alias lists are
     * kept.
     */
    public static final LruCache<String, ArrayList<JSONObject>> searchCache = new LruCache<>(40);
    public static final LruCache<String, JSONArray>             aliasCache  = new LruCache<>(256);

    /**
     * Collects normalized keys from the four title fields and from each alias's "title" or "name",
     * dropping empty keys.
     */
    public static HashSet<String> collectTitleKeys(JSONObject item)
    {
        HashSet<String> keys = new HashSet<>();
        for (String field : new String[]{"title", "name", "original_title", "original_name"})
        {
            String key = TmdbMetadata.normalizeTitle(item.optString(field));
            if (!key.isEmpty()) keys.add(key);
        }
        JSONArray aliases = item.optJSONArray("_aliases");
        if (aliases != null)
        {
            for (int i = 0; i < aliases.length(); i++)
            {
                JSONObject alias = aliases.optJSONObject(i);
                if (alias == null) continue;
                String key = TmdbMetadata.normalizeTitle(alias.optString("title", alias.optString("name")));
                if (!key.isEmpty()) keys.add(key);
            }
        }
        return keys;
    }
}
