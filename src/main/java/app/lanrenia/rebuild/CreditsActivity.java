/*
 * Builds the "about" screen with a short description, a version label, and two full-width buttons
 * handled by CreditsStatusUpdater. When the screen comes back to the foreground and an APK is
 * waiting in downloadedApk, it tries once to open the installer and reports the result in the
 * footer. On Android O and later this retry happens only once the app is allowed to request
 * package installs.
 */
package app.lanrenia.rebuild;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.CreditsStatusUpdater;

import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class CreditsActivity extends BaseScreenActivity {
    /** Set while a refresh or update job runs, so a second one does not start. */
    public boolean busy;
    /**
     * Holds a downloaded update file until the installer can be opened; onResume is the only shown
     * code that reads it.
     */
    public File downloadedApk;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureLoggedIn()) return;

        setupHeader("Acerca de LanreNia");
        rootLayout.addView(AppUtils.createLabel(this, "Tu televisión, películas y series en un solo lugar.", 17));
        rootLayout.addView(AppUtils.createLabel(this, "Versión 1.15.9-crimson", 12));

        // Both buttons use CreditsStatusUpdater: mode 0 refreshes the lists, mode 2 looks for an update.
        TextView refresh = AppUtils.createMenuButton(this, "Actualizar lista", new CreditsStatusUpdater(this, 0));
        LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDp(this, 46));
        refreshParams.topMargin = AppUtils.toDp(this, 12);
        rootLayout.addView(refresh, refreshParams);

        TextView update = AppUtils.createMenuButton(this, "Buscar actualización", new CreditsStatusUpdater(this, 2));
        LinearLayout.LayoutParams updateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDp(this, 46));
        updateParams.topMargin = AppUtils.toDp(this, 12);
        rootLayout.addView(update, updateParams);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // retry the pending install once the user may have granted the install permission
        if (downloadedApk != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || getPackageManager().canRequestPackageInstalls())) {
            File apk = downloadedApk;
            // The field is cleared before the installer is opened, so a failed attempt is not
            // repeated on the next resume.
            downloadedApk = null;
            try {
                if (AppUtils.openApkInstaller(this, apk)) downloadedApk = null;
                footerText.setText("Actualización descargada y verificada.");
            } catch (Exception ex) {
                footerText.setText("No se pudo abrir el instalador.");
            }
        }
    }
}
