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
            case 0:
                CreditsActivity ac0 = this.activity;
                // updateChecked guards against starting a second job while one is running; the
                // result states clear it.
                if (!ac0.updateChecked) {
                    ac0.updateChecked = true;
                    ac0.footerText.setText("Actualizando canales, películas, series y categorías…");
                    // Bumping the counter makes results from any earlier request stale, because
                    // deliverResult compares against it.
                    int req0 = ++ac0.destroyCount;
                    java.util.concurrent.Executor executor0 = ZeusApp.executor;
                    executor0.execute(new UpdateCheckTask(ac0, req0, 1));
                }
                return;
            case 1:
                CreditsActivity ac1 = this.activity;
                ac1.updateChecked = false;
                ac1.footerText.setText("No se pudo validar la descarga. La aplicación actual se conserva.");
                return;
            case 2:
                CreditsActivity ac2 = this.activity;
                if (!ac2.updateChecked) {
                    // An empty stored feed turns updates off. updateChecked stays false, so the
                    // user can try again.
                    String feed2 = ac2.getSharedPreferences("release-config", Context.MODE_PRIVATE)
                        .getString("feed", "https://updates.example/feed.json");
                    if (feed2.isEmpty()) {
                        ac2.footerText.setText("Las actualizaciones no están disponibles en estos momentos.");
                        return;
                    }
                    ac2.updateChecked = true;
                    ac2.footerText.setText("Buscando actualización…");
                    int req2 = ++ac2.destroyCount;
                    java.util.concurrent.Executor executor2 = ZeusApp.executor;
                    executor2.execute(new UpdateCheckTask(ac2, req2, 0));
                }
                return;
            case 3:
                CreditsActivity ac3 = this.activity;
                ac3.updateChecked = false;
                ac3.footerText.setText("No se pudo verificar la actualización. Reintenta más tarde.");
                return;
            case 4:
                CreditsActivity ac4 = this.activity;
                ac4.updateChecked = false;
                BaseScreenActivity.contentVersion++;
                ac4.footerText.setText("Lista actualizada. Las secciones usarán el catálogo nuevo.");
                return;
            default:
                CreditsActivity ac5 = this.activity;
                ac5.updateChecked = false;
                ac5.footerText.setText("No se pudo actualizar. Se conserva la última lista completa.");
        }
    }
}
