/*
 * Shows an animated splash, may check once a day for an app update, and then opens HomeActivity or
 * simply closes. Animation time is held in elapsed: onPause adds the span since resumedAt,
 * onResume posts frameTick on splashView again, and onSaveInstanceState stores the running total
 * for onCreate to restore. The update check is an IntroUpdateTask submitted to ZeusApp.executor,
 * with a second IntroUpdateTask posted on the main handler after 45 seconds. installUpdate and
 * onActivityResult work through request code 701 to obtain install permission before handing
 * pendingApk to the installer.
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.FrameTickRunnable;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseActivity;
import app.lanrenia.ui.IntroUpdateTask;
import app.lanrenia.ui.IntroView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Future;

public class IntroActivity extends BaseActivity {
    /**
     * Delay before the main-thread IntroUpdateTask posted in onCreate runs.
     */
    private static final long SLOW_UPDATE_MS = 45000;

    public IntroView splashView;
    public long elapsed;
    public long resumedAt;
    public boolean animating;
    public boolean finishing;
    public boolean resumed;
    public boolean checkingUpdate;
    public String statusText = "";
    public float progress;
    public File pendingApk;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final FrameTickRunnable frameTick = new FrameTickRunnable(4, this);
    public Future updateTask;

    /**
     * Clamps the position of value between from and to into the range 0 to 1; for example,
     * normalize(1500, 1000, 2000) is 0.5, and any value below 1000 gives 0.
     */
    public static float normalize(float value, float from, float to) {
        return Math.max(0f, Math.min(1f, (value - from) / (to - from)));
    }

    public final void finishIntro() {
        // The finishing flag makes this act at most once, whichever caller reaches it first.
        if (!finishing && active && !isFinishing()) {
            finishing = true;
            // When return_to_screen is true, HomeActivity is not started, and the activity just
            // finishes.
            if (!getIntent().getBooleanExtra("return_to_screen", false)) {
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
        }
    }

    public final void installUpdate() {
        // On Android O and later without install permission, the user is sent to the settings
        // screen; onActivityResult resumes the flow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
            statusText = "Confirma el permiso de instalación para actualizar";
            splashView.invalidate();
            try {
                startActivityForResult(new Intent(
                        android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:" + getPackageName())), 701);
            } catch (Exception failed) {
                pendingApk = null;
                finishIntro();
            }
            return;
        }

        File apk = pendingApk;
        // The field is cleared before the installer launches, so a later call cannot hand the same
        // file over twice.
        pendingApk = null;
        try {
            AppUtils.openApkInstaller(this, apk);
        } catch (Exception failed) {
            // A failed installer launch is ignored; the intro still finishes.
        }
        finishIntro();
    }

    @Override public final void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        if (request == 701) {
            // If permission is still missing on return, the update is dropped; otherwise
            // installUpdate runs again and now passes its permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !getPackageManager().canRequestPackageInstalls()) {
                pendingApk = null;
                finishIntro();
            } else {
                installUpdate();
            }
        }
    }

    @Override public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        if (!ensureLoggedIn()) return;
        splashView = new IntroView(this);
        setContentView(splashView);
        if (saved != null) elapsed = saved.getLong("elapsed", 0);
        String feed = getSharedPreferences("release-config", Context.MODE_PRIVATE).getString("feed", "https://updates.example/lanrenia.json");
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        // Skips the check when the feed is empty or appCheckDay already equals today's date in
        // yyyy-MM-dd form.
        if (feed.isEmpty() || today.equals(getSharedPreferences("release-config", Context.MODE_PRIVATE).getString("appCheckDay", ""))) return;
        checkingUpdate = true;
        statusText = "Buscando actualizaciones…";
        handler.postDelayed(new IntroUpdateTask(this, 0), SLOW_UPDATE_MS);
        updateTask = ZeusApp.executor.submit(new IntroUpdateTask(this, 1));
    }

    @Override public final void onSaveInstanceState(Bundle saved) {
        super.onSaveInstanceState(saved);
        // Includes the span still running; for example, 2000 ms stored plus 1500 ms since resume
        // saves 3500.
        saved.putLong("elapsed", elapsed + (animating ? SystemClock.uptimeMillis() - resumedAt : 0));
    }

    @Override
    public final void onBackPressed() {
        // super is not called; finishIntro performs the finish after the check flag is cleared.
        checkingUpdate = false;
        finishIntro();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        if (splashView != null && !finishing) {
            // The animation goes on from elapsed, which onPause adds to and onCreate restores.
            resumedAt = SystemClock.uptimeMillis();
            animating = true;
            splashView.postOnAnimation(frameTick);
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        if (animating) {
            // For example, a resume at 10000 and a pause at 12500 add 2500 ms to elapsed.
            elapsed += SystemClock.uptimeMillis() - resumedAt;
            animating = false;
        }
        if (splashView != null) splashView.removeCallbacks(frameTick);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Drops the delayed IntroUpdateTask, and cancel(true) may interrupt the background one if
        // it is running.
        handler.removeCallbacksAndMessages(null);
        if (updateTask != null) updateTask.cancel(true);
        animating = false;
        if (splashView != null) splashView.removeCallbacks(frameTick);
        super.onDestroy();
    }
}
