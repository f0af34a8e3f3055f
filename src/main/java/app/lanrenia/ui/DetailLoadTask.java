/*
 * Fetches details for one catalog entry through TmdbMetadata and posts up to two UI-thread
 * updates: the rating when vote_average is positive, and a w500 poster when the details yield a
 * non-empty URL. A released cache stops the task before any request.
 */
package app.lanrenia.ui;

import android.app.Activity;
import android.widget.TextView;

import app.lanrenia.images.ImageUpdateTask;

import org.json.JSONObject;

public final class DetailLoadTask implements Runnable {
    public final CatalogItem item;
    public final PosterCache loader;
    public final String category;
    public final TextView ratingView;
    public final Activity activity;
    public final String tag;
    public final TintedImageView posterView;

    public DetailLoadTask(
            PosterCache loader, String category, CatalogItem item,
            TextView ratingView, Activity activity, String tag, TintedImageView posterView) {
        this.loader = loader;
        this.category = category;
        this.item = item;
        this.ratingView = ratingView;
        this.activity = activity;
        this.tag = tag;
        this.posterView = posterView;
    }

    @Override
    public final void run() {
        PosterCache pc = loader;
        if (pc.released) {
            return;
        }
        try {
            JSONObject detail = TmdbMetadata.fetchDetails(category, item.title, item.tmdbId);
            // optDouble gives NaN for a missing key and NaN > 0 is false, so entries without a
            // rating post nothing.
            if (detail.optDouble("vote_average") > 0.0) {
                activity.runOnUiThread(new ImageLoadTask(pc, activity, ratingView, detail, 2));
            }
            String hires = TmdbMetadata.imageUrl(detail, "poster_path", "w500");
            // An empty URL leaves the current poster in place; only a real URL starts the swap to
            // the larger image.
            if (!hires.isEmpty()) {
                activity.runOnUiThread(new ImageUpdateTask(pc, activity, tag, posterView, hires, 2));
            }
        } catch (Exception ignored) {
            // Keep the original visible data when enrichment fails.
        }
    }
}
