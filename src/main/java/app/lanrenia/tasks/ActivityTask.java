package app.lanrenia.tasks;

import android.content.Context;

import app.lanrenia.rebuild.IntroActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * UI-thread end of the intro's daily update check. Mode 15 records the check day, keeps the
 * verified download (null when there is no newer version) and lets the intro animation finish;
 * FrameTickRunnable 4 then installs it or opens the app.
 */
public final class ActivityTask implements Runnable {
    public final IntroActivity activity;
    public final File installer;
    public final int mode;

    public ActivityTask(IntroActivity activity, File installer, int mode) {
        this.activity = activity;
        this.installer = installer;
        this.mode = mode;
    }

    @Override
    public final void run() {
        IntroActivity intro = activity;
        switch (mode) {
            case 15:
                // A check already given up (45 s timeout or back press) is dropped, so the intro
                // never installs after it moved on.
                if (!intro.checkingUpdate) {
                    return;
                }
                // Cleared first, so FrameTickRunnable 4 stops waiting and a second delivery
                // returns at the guard above.
                intro.checkingUpdate = false;
                intro.statusText = "";
                // Removes the pending 45 s timeout.
                intro.handler.removeCallbacksAndMessages(null);
                // IntroActivity skips the check for the rest of the day (ROOT-locale yyyy-MM-dd).
                intro.getSharedPreferences("release-config", Context.MODE_PRIVATE).edit()
                        .putString("appCheckDay", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()))
                        .apply();
                // A null installer leaves pendingApk as it was, so the intro opens the app unless
                // a download is already set.
                if (installer != null) {
                    intro.pendingApk = installer;
                }
                // The splash view may already be gone, hence the null test before the redraw.
                if (intro.splashView != null) {
                    intro.splashView.invalidate();
                }
                return;
            // Other modes do nothing.
            default:
                return;
        }
    }
}
