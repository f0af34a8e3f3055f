package app.lanrenia.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.CreditsActivity;
import app.lanrenia.rebuild.TvActivity;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.CreditsStatusUpdater;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Task selected by mode. 3 (UI) shows the result of a catalogue people/collection search. 4
 * downloads and verifies the update confirmed on the About screen (background), then, carrying the
 * file, opens the installer (UI). 6 (UI) opens a TV category once the parental check passed.
 */
public final class DownloadTask implements Runnable {
    public final Activity activity;
    /** Mode 3: the result list. Mode 4: the release JSONObject, or the verified APK File. Mode 6: the category id. */
    public final Object payload;
    /** Mode 3: search generation. Mode 4: request id. Mode 6: row in the category list. */
    public final int number;
    public final int mode;

    public DownloadTask(CatalogActivity activity, int searchId, ArrayList<CatalogItem> results, int mode) {
        this.activity = activity;
        this.payload = results;
        this.number = searchId;
        this.mode = mode;
    }

    public DownloadTask(CreditsActivity activity, Object release, int request, int mode) {
        this.activity = activity;
        this.payload = release;
        this.number = request;
        this.mode = mode;
    }

    public DownloadTask(TvActivity activity, String category, int position, int mode) {
        this.activity = activity;
        this.payload = category;
        this.number = position;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 3: {
                CatalogActivity act = (CatalogActivity) activity;
                // Dropped when a newer search started or the screen went away.
                if (!act.active || number != act.searchGeneration) {
                    return;
                }
                @SuppressWarnings("unchecked")
                ArrayList<CatalogItem> results = (ArrayList<CatalogItem>) payload;
                act.filteredItems.clear();
                act.filteredItems.addAll(results);
                // Back to the first page, since the new list may have fewer pages than the old
                // one.
                act.pageIndex = 0;
                // Rewrites the "Buscando actores…" footer with the new count.
                act.showPage();
                return;
            }
            case 4: {
                CreditsActivity act = (CreditsActivity) activity;
                // Mode 4 runs twice through this class: first with the release JSONObject, then,
                // delivered back, with the downloaded File. The payload type picks the step.
                if (payload instanceof File) {
                    install(act, (File) payload);
                    return;
                }
                // Any payload that is not a File must be the release JSONObject; otherwise the
                // cast throws and is reported like a failed download.
                try {
                    File apk = AppUtils.downloadUpdate(act, (JSONObject) payload);
                    // The request id travels with the result so deliverResult can match it to its
                    // request.
                    act.deliverResult(number, new DownloadTask(act, apk, number, 4));
                } catch (Exception error) {
                    act.deliverResult(number, new CreditsStatusUpdater(act, 1));
                }
                return;
            }
            case 6: {
                TvActivity tv = (TvActivity) activity;
                tv.selectedCategory = (String) payload;
                // A search text overrides the category in filterChannels, so it is cleared first.
                if (tv.searchField.length() > 0) {
                    tv.searchField.setText("");
                }
                tv.filterChannels();
                // The row is checked after filtering, so the list marks the category being shown.
                tv.categoryList.setItemChecked(number, true);
                return;
            }
            default:
                return;
        }
    }

    /** Opens the system installer for the verified APK, or waits for the install permission. */
    private static void install(CreditsActivity act, File apk) {
        // Cleared on both paths, so the About screen takes a new action even while the permission
        // is pending.
        act.busy = false;
        // canRequestPackageInstalls exists from Android 8.0 (API 26); older versions go straight
        // to the installer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !act.getPackageManager().canRequestPackageInstalls()) {
            // CreditsActivity.onResume installs downloadedApk once the permission is granted.
            act.downloadedApk = apk;
            act.footerText.setText("Permite instalar aplicaciones de esta fuente para continuar.");
            try {
                act.startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + act.getPackageName())));
            } catch (Exception ignored) {
                // No settings screen: the file stays pending for the next resume.
            }
            return;
        }
        try {
            AppUtils.openApkInstaller(act, apk);
            act.footerText.setText("Actualización descargada y verificada.");
        } catch (Exception error) {
            act.footerText.setText("No se pudo abrir el instalador.");
        }
    }
}
