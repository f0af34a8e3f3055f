/*
 * Fills a DetailActivity from a details JSON object, or looks up a trailer for it. Type 0 first
 * schedules a type-1 copy on ZeusApp.executor, then sets the title, meta line, overview, images
 * and cast. Any other type finds the trailer key and posts a ScreenResultTask with code 12 to the
 * UI thread.
 */
package app.lanrenia.ui;

import android.widget.TextView;

import app.lanrenia.rebuild.DetailActivity;
import app.lanrenia.rebuild.ZeusApp;

import app.lanrenia.tasks.ScreenResultTask;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DetailLoadRunnable implements Runnable {
    public final DetailActivity activity;
    public final JSONObject details;
    public final int type;

    public DetailLoadRunnable(DetailActivity activity, JSONObject details, int type) {
        super();
        this.type = type;
        this.activity = activity;
        this.details = details;
    }

    @Override
    public final void run() {
        DetailActivity detailActivity = activity;
        JSONObject details = this.details;
        switch (type) {
            case 0:
                // The trailer lookup is started before the views are filled, and its result comes
                // back later through runOnUiThread.
                ZeusApp.executor.execute(new DetailLoadRunnable(detailActivity, details, 1));
                // Falls back from "title" to "name" and then to the intent's title extra.
                String title = details.optString("title",
                        details.optString("name", detailActivity.getIntent().getStringExtra("title")));
                TextView titleView = detailActivity.titleView;
                // One specific tv id gets a fixed title; every other title goes through
                // normalizeText.
                String localTitle = "tv".equals(details.optString("_type"))
                        && details.optInt("id") == 111110
                        ? "One Piece: Live Action" : CatalogUtils.normalizeText(title);
                titleView.setText(localTitle);
                String date = details.optString("release_date", details.optString("first_air_date"));
                // An empty or short date gives an empty year.
                String year = date.length() >= 4 ? date.substring(0, 4) : "";
                double rating = details.optDouble("vote_average");
                // Example: year "2021" and rating 7.46 give "2021  ·  ★ 7.5". Locale.ROOT keeps a
                // dot as the decimal separator. A missing rating yields NaN, which fails the test,
                // so only the year is shown.
                String meta = rating > 0.0 ? year + "  \u00b7  \u2605 " + String.format(Locale.ROOT, "%.1f", rating) : year;
                // A positive runtime wins; otherwise the count of aired seasons is appended, if it
                // is above zero.
                int runtime = details.optInt("runtime");
                if (runtime > 0) {
                    meta = meta + "  \u00b7  " + runtime + " min";
                } else {
                    int seasons = TmdbMetadata.countAiredSeasons(details);
                    if (seasons > 0) {
                        meta = meta + "  \u00b7  " + seasons + " temporadas";
                    }
                }
                JSONArray genres = details.optJSONArray("genres");
                if (genres != null) {
                    StringBuilder genresStr = new StringBuilder();
                    int gi = 0;
                    // At most four genre names, joined with dots, go on a second line.
                    while (gi < Math.min(4, genres.length())) {
                        if (gi > 0) {
                            genresStr.append(" \u00b7 ");
                        }
                        genresStr.append(genres.optJSONObject(gi).optString("name"));
                        gi++;
                    }
                    meta = meta + "\n" + genresStr;
                }
                detailActivity.metaView.setText(meta);
                String overview = details.optString("overview");
                // An empty overview gets a placeholder, and one in en-US gets a heading that marks
                // it as English.
                if (overview.isEmpty()) {
                    overview = "Sin sinopsis disponible.";
                } else {
                    if ("en-US".equals(details.optString("_overview_language"))) {
                        overview = "Sinopsis en ingl\u00e9s\n\n" + overview;
                    }
                }
                detailActivity.overviewView.setText(overview);
                String backdropUrl = TmdbMetadata.imageUrl(details, "backdrop_path", "w780");
                String posterUrl = TmdbMetadata.imageUrl(details, "poster_path", "w500");
                // Each image is loaded only when its URL is non-empty.
                if (!backdropUrl.isEmpty()) {
                    detailActivity.imageLoader.loadPoster(detailActivity, detailActivity.backdropView, backdropUrl, false);
                }
                if (!posterUrl.isEmpty()) {
                    detailActivity.imageLoader.loadPoster(detailActivity, detailActivity.posterView, posterUrl, false);
                }
                JSONObject credits = details.optJSONObject("credits");
                JSONArray cast = credits == null ? null : credits.optJSONArray("cast");
                if (cast != null) {
                    StringBuilder castStr = new StringBuilder("REPARTO\n");
                    int ci = 0;
                    // At most six cast names follow the header; without a cast array, castView
                    // keeps its previous text.
                    while (ci < Math.min(6, cast.length())) {
                        if (ci > 0) {
                            castStr.append("  \u00b7  ");
                        }
                        castStr.append(cast.optJSONObject(ci).optString("name"));
                        ci++;
                    }
                    detailActivity.castView.setText(castStr.toString());
                }
                return;
            default:
                try {
                    String trailerKey = TrailerLookup.getTrailerKey(details);
                    detailActivity.runOnUiThread(new ScreenResultTask(detailActivity, trailerKey, 12));
                } catch (Exception ignored) {
                }
                return;
        }
    }
}
