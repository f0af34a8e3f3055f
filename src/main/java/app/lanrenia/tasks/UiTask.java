package app.lanrenia.tasks;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;

import app.lanrenia.rebuild.AccountActivity;
import app.lanrenia.rebuild.LoginActivity;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.PosterCarousel;

import java.util.ArrayList;

/**
 * UI-thread step selected by mode. 7 confirms the logout from the account screen's dialog; 16
 * hands the posters loaded for a home carousel to the carousel.
 */
public final class UiTask implements Runnable {
    public final Object owner;
    public final Object payload;
    public final int mode;

    public UiTask(Object owner, Object payload, int mode) {
        this.owner = owner;
        this.payload = payload;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 7: {
                AccountActivity activity = (AccountActivity) owner;
                ((Dialog) payload).dismiss();
                AppUtils.clearSession(activity);
                // A cleared task drops every signed-in screen behind the login form.
                activity.startActivity(new Intent(activity, LoginActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                activity.finish();
                return;
            }
            case 16: {
                PosterCarousel carousel = (PosterCarousel) owner;
                @SuppressWarnings("unchecked")
                ArrayList<CatalogItem> loaded = (ArrayList<CatalogItem>) payload;
                if (carousel.done) {
                    return;
                }
                // This can arrive twice (cached list, then the fresh one). An empty answer keeps
                // whatever is already shown.
                if (!loaded.isEmpty()) {
                    carousel.items.clear();
                    carousel.items.addAll(loaded);
                    carousel.bindPosters();
                }
                // The 15 s poster poll is measured from this delivery; a poll still pending from the
                // first delivery is replaced, not doubled.
                carousel.handler.removeCallbacks(carousel.retryTask);
                carousel.loadStartTime = SystemClock.uptimeMillis();
                carousel.updateStatus();
                carousel.scheduleNext();
                return;
            }
            default:
                return;
        }
    }
}
