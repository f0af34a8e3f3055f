/*
 * Performs one of several DetailActivity actions, chosen by an integer code. Code 0 closes the
 * screen. Code 1 opens playback for movies, or the episode list for any other kind. Code 2 opens
 * the trailer screen when a trailer key exists. Any other code fills the meta, overview and source
 * views with fallback texts.
 */
package app.lanrenia.ui;

import android.content.Intent;

import app.lanrenia.rebuild.DetailActivity;
import app.lanrenia.rebuild.EpisodesActivity;
import app.lanrenia.rebuild.TrailerActivity;
import app.lanrenia.rebuild.WatchActivity;

public final class DetailActionRunnable implements Runnable {
    public final DetailActivity activity;
    public final int type;

    public DetailActionRunnable(DetailActivity activity, int type) {
        super();
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        DetailActivity detailActivity = activity;
        switch (type) {
            case 0:
                detailActivity.finish();
                return;
            case 1:
                // Only the exact kind "movie" goes to WatchActivity; every other value, including
                // null, opens EpisodesActivity.
                Intent launchIntent = new Intent(detailActivity, "movie".equals(detailActivity.kind)
                        ? WatchActivity.class : EpisodesActivity.class);
                // The activity's own intent extras are forwarded so the next screen gets the same
                // identifiers.
                launchIntent.putExtras(detailActivity.getIntent());
                detailActivity.startActivity(launchIntent);
                return;
            case 2:
                String trailerKey = detailActivity.trailerKey;
                // An empty key means no trailer was found, and nothing happens; the key is
                // expected to be non-null.
                if (!trailerKey.isEmpty()) {
                    detailActivity.startActivity(new Intent(detailActivity, TrailerActivity.class)
                            .putExtras(detailActivity.getIntent())
                            .putExtra("key", trailerKey));
                    return;
                }
                return;
            default:
                detailActivity.metaView.setText("Disponible en tu cuenta");
                detailActivity.overviewView.setText("No hay informaci\u00f3n adicional disponible ahora. Puedes reproducir este t\u00edtulo con normalidad.");
                detailActivity.sourceView.setText("Disponible en tu biblioteca");
                return;
        }
    }
}
