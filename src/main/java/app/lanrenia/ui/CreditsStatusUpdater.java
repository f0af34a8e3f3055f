/*
 * Runs on the credits screen to start update or catalog jobs and to show how they ended in the
 * footer text. Kinds 0 and 2 set busy, bump loadToken and hand an UpdateCheckTask to the shared
 * executor. The other kinds are results: they clear busy and set the footer message.
 */
package app.lanrenia.ui;

import android.content.Context;

import app.lanrenia.rebuild.CreditsActivity;
import app.lanrenia.rebuild.ZeusApp;

public final class CreditsStatusUpdater implements Runnable {
    public final CreditsActivity activity;
    public final int kind;

    public CreditsStatusUpdater(CreditsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 starts a catalog refresh; UpdateCheckTask with kind 1 ends by posting kind 4
            // or 5 back here.
            case 0:
                // busy guards against starting a second job while one is running; the
                // result states clear it.
                if (!activity.busy) {
                    activity.busy = true;
                    activity.footerText.setText("Actualizando canales, películas, series y categorías…");
                    // Bumping the counter makes results from any earlier request stale, because
                    // deliverResult compares against it.
                    ZeusApp.executor.execute(new UpdateCheckTask(activity, ++activity.loadToken, 1));
                }
                return;
            case 1:
                activity.busy = false;
                activity.footerText.setText("No se pudo validar la descarga. La aplicación actual se conserva.");
                return;
            // Kind 2 starts a release check; UpdateCheckTask with kind 0 posts kind 3 here when it
            // fails.
            case 2:
                if (!activity.busy) {
                    // An empty stored feed turns updates off. busy stays false, so the
                    // user can try again.
                    String feed = activity.getSharedPreferences("release-config", Context.MODE_PRIVATE)
                        .getString("feed", "https://updates.example/feed.json");
                    if (feed.isEmpty()) {
                        activity.footerText.setText("Las actualizaciones no están disponibles en estos momentos.");
                        return;
                    }
                    activity.busy = true;
                    activity.footerText.setText("Buscando actualización…");
                    ZeusApp.executor.execute(new UpdateCheckTask(activity, ++activity.loadToken, 0));
                }
                return;
            case 3:
                activity.busy = false;
                activity.footerText.setText("No se pudo verificar la actualización. Reintenta más tarde.");
                return;
            case 4:
                activity.busy = false;
                // The shared contentVersion counter is raised only after a successful refresh, as
                // the footer message announces.
                BaseScreenActivity.contentVersion++;
                activity.footerText.setText("Lista actualizada. Las secciones usarán el catálogo nuevo.");
                return;
            // Kind 5, and any other unlisted kind, shows the refresh failure message.
            default:
                activity.busy = false;
                activity.footerText.setText("No se pudo actualizar. Se conserva la última lista completa.");
        }
    }
}
