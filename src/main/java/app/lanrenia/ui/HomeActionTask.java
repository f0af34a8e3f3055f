/*
 * Runnable that turns a home-screen action id into a call on HomeActivity: live TV, the movie or
 * series catalog, the account or credits screen, or playback. Ids 5 to 7 lead to the same targets
 * as 0 to 2, so two controls can share one destination.
 */
package app.lanrenia.ui;

import android.content.Intent;

import app.lanrenia.rebuild.AccountActivity;
import app.lanrenia.rebuild.CreditsActivity;
import app.lanrenia.rebuild.HomeActivity;

public final class HomeActionTask implements Runnable {
    /** Pantalla principal sobre la que se ejecuta la acción. */
    public final HomeActivity activity;
    /** Acción a ejecutar. */
    public final int actionId;

    public HomeActionTask(HomeActivity activity, int actionId) { this.actionId = actionId; this.activity = activity; }

    @Override public final void run() {
        final HomeActivity self = activity;
        switch (actionId) {
            case 0 -> {
                self.openLiveTv();
            }
            case 1 -> {
                self.openCatalog("movie");
            }
            case 2 -> {
                self.openCatalog("series");
            }
            case 3 -> {
                self.startActivity(new Intent(self, AccountActivity.class));
            }
            case 4 -> {
                self.startActivity(new Intent(self, CreditsActivity.class));
            }
            case 5 -> {
                self.openLiveTv();
            }
            case 6 -> {
                self.openCatalog("movie");
            }
            case 7 -> {
                self.openCatalog("series");
            }
            // Every id outside 0 to 7, including negative ones, ends here and starts playback.
            default -> {
                self.startPlayback(true);
            }
        }
    }
}
