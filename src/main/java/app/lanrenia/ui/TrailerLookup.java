/*
 * Requests video lists through TmdbMetadata for an item whose _type is tv or movie, trying es-ES,
 * es-MX and en-US in turn, and returns the key from the first language that yields a usable
 * YouTube video. Results go into a shared LruCache of 100 entries keyed by the videos path. The
 * empty string for no match is cached too, so it is not requested again while cached.
 */
package app.lanrenia.ui;

import android.util.LruCache;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Finds the best YouTube trailer key for a movie or series and caches the result.
public abstract class TrailerLookup {
    public static final LruCache cache = new LruCache(100);

    public static String getTrailerKey(JSONObject item) throws IOException, JSONException {
        String type = item.optString("_type");
        if (!type.equals("tv") && !type.equals("movie")) {
            return "";
        }
        // For example, a movie with id 550 gives movie/550/videos; a missing id throws
        // JSONException.
        String videosPath = type + "/" + item.getInt("id") + "/videos";
        String cached = (String) cache.get(videosPath);
        if (cached != null) {
            return cached;
        }
        String[] languages = {"es-ES", "es-MX", "en-US"};
        for (int i = 0; i < languages.length; i++) {
            JSONArray results = TmdbMetadata.requestJson(videosPath + "?language=" + languages[i]).optJSONArray("results");
            String bestKey = "";
            if (results != null) {
                int bestScore = -1;
                // Scoring gives Teaser 0 and Trailer 10, plus 20 if official. An official trailer
                // (30) beats an official teaser (20), which beats an unofficial trailer (10), and
                // ties keep the earlier video because the comparison is strict.
                for (int j = 0; j < results.length(); j++) {
                    JSONObject video = results.optJSONObject(j);
                    if (video != null && video.optString("site").equals("YouTube") && video.optString("key").matches("[A-Za-z0-9_-]{11}")) {
                        String videoType = video.optString("type");
                        if (videoType.equals("Trailer") || videoType.equals("Teaser")) {
                            int score = 0;
                            if (videoType.equals("Trailer")) {
                                score = 10;
                            }
                            if (video.optBoolean("official")) {
                                score += 20;
                            }
                            if (score > bestScore) {
                                bestKey = video.optString("key");
                                bestScore = score;
                            }
                        }
                    }
                }
            }
            if (!bestKey.isEmpty()) {
                cache.put(videosPath, bestKey);
                return bestKey;
            }
        }
        cache.put(videosPath, "");
        return "";
    }
}
