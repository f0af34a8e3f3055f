package app.lanrenia.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import app.lanrenia.playback.PlaybackController;
import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.CreditsActivity;
import app.lanrenia.rebuild.DetailActivity;
import app.lanrenia.rebuild.EpisodesActivity;
import app.lanrenia.rebuild.TvActivity;
import app.lanrenia.rebuild.WatchActivity;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.PlayerEventListener;
import app.lanrenia.ui.TmdbMetadata;
import app.lanrenia.ui.UpdateConfirmListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * UI-thread result step, selected by mode:
 * 8 catalogue load failed (CatalogActivity, Exception);
 * 11 update check finished on the About screen (CreditsActivity, release JSONObject or null);
 * 12 trailer lookup finished (DetailActivity, YouTube key or "");
 * 14 TMDB details for the episodes screen (EpisodesActivity, JSONObject);
 * 18 play a TV channel once the parental check passed (TvActivity, CatalogItem);
 * 20 episode list for the watch screen's previous/next (WatchActivity, ArrayList).
 */
public final class ScreenResultTask implements Runnable {
    /** Version of this build (manifest versionCode); a release above it is an update. */
    private static final long APP_VERSION_CODE = 100L;

    public final Activity host;
    /**
     * Its type depends on mode (see the class comment); a wrong type throws ClassCastException in
     * run().
     */
    public final Object payload;
    public final int mode;

    public ScreenResultTask(Activity host, Object payload, int mode) {
        this.host = host;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 8: {
                CatalogActivity act = (CatalogActivity) host;
                // The grid area keeps showing the loading label, now with the reason. Search stays
                // disabled: there is nothing to search.
                act.loadingLabel.setText(AppUtils.errorMessage((Exception) payload));
                act.loadingLabel.setVisibility(View.VISIBLE);
                act.footerText.setText("");
                return;
            }
            case 11: {
                CreditsActivity act = (CreditsActivity) host;
                JSONObject release = (JSONObject) payload;
                // The check itself is over; UpdateConfirmListener marks the screen busy again if
                // the user accepts, and cancelling leaves it free.
                act.busy = false;
                // A missing versionCode reads as 0 and never counts as newer; an equal version is
                // not offered either.
                if (release == null || release.optLong("versionCode") <= APP_VERSION_CODE) {
                    act.footerText.setText("Ya tienes la versión más reciente.");
                    return;
                }
                String version = release.optString("versionName", "");
                act.footerText.setText("Hay una actualización disponible.");
                // Without versionName the message names no version.
                AlertDialog dialog = new AlertDialog.Builder(act)
                        .setTitle("Actualización disponible")
                        .setMessage((version.isEmpty() ? "Hay una versión nueva" : "La versión " + version + " está lista")
                                + ". Se descargará, se verificará y se abrirá el instalador. ¿Quieres actualizar ahora?")
                        .setPositiveButton("Actualizar", new UpdateConfirmListener(act, release))
                        .setNegativeButton("Más tarde", null)
                        .create();
                dialog.show();
                // Fonts are applied after show(), once the dialog's views exist; the window may
                // still be null.
                if (dialog.getWindow() != null) {
                    AppUtils.applyFonts(dialog.getWindow().getDecorView());
                }
                return;
            }
            case 12: {
                DetailActivity act = (DetailActivity) host;
                // A null payload counts like "": no trailer.
                String key = payload == null ? "" : (String) payload;
                act.trailerKey = key;
                // The button is created GONE and stays hidden without a trailer.
                if (!key.isEmpty()) {
                    act.trailerButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            case 14: {
                EpisodesActivity act = (EpisodesActivity) host;
                // The screen may have closed while the details loaded; nothing is touched then.
                if (act.isFinishing()) {
                    return;
                }
                JSONObject details = (JSONObject) payload;
                String overview = details.optString("overview");
                // An empty overview keeps the text already shown.
                if (!overview.isEmpty()) {
                    act.descriptionView.setText(overview);
                }
                String backdrop = TmdbMetadata.imageUrl(details, "backdrop_path", "w780");
                // Without a backdrop URL the current image stays.
                if (!backdrop.isEmpty()) {
                    act.imageLoader.loadPoster(act, act.backdrop, backdrop, false);
                }
                return;
            }
            case 18: {
                TvActivity tv = (TvActivity) host;
                CatalogItem item = (CatalogItem) payload;
                // Set before the stream starts, so it names the selected channel even if
                // startStream fails.
                tv.currentChannel = item;
                tv.statusText.setText(item.number + ": " + AppUtils.searchText(item));
                // The fullscreen header mirrors statusText.
                if (tv.titleText != null) {
                    tv.titleText.setText(tv.statusText.getText());
                }
                // The player is released on pause/stop and for adult channels; it is rebuilt here.
                if (tv.player == null) {
                    tv.player = new PlaybackController(tv, tv.playerView, new PlayerEventListener(tv, 2));
                }
                try {
                    tv.startStream(item);
                } catch (Exception error) {
                    // A failed start only shows this message; the overlay and controls below still
                    // update.
                    tv.footerText.setText("Canal no disponible en estos momentos.");
                }
                tv.showInfoOverlay();
                tv.updatePauseLabel();
                tv.updateSeekControls();
                return;
            }
            case 20: {
                @SuppressWarnings("unchecked")
                ArrayList<CatalogItem> episodes = (ArrayList<CatalogItem>) payload;
                WatchActivity watch = (WatchActivity) host;
                // step(±1) works from now on; the info line gains the season and episode.
                watch.episodes = episodes;
                watch.refreshInfo();
                return;
            }
            default:
                return;
        }
    }
}
