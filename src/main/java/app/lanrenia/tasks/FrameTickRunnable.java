package app.lanrenia.tasks;

import android.app.Activity;
import android.os.SystemClock;

import app.lanrenia.rebuild.IntroActivity;
import app.lanrenia.rebuild.TvActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Self re-posting tick, selected by mode. 4 drives the intro animation one frame at a time and,
 * once it is over and no update check is running, installs the downloaded update or leaves the
 * intro. 5 refreshes the TV playback controls once a second.
 */
public final class FrameTickRunnable implements Runnable {
    /** Length of the intro animation; IntroView draws everything from progress 0..1. */
    private static final long INTRO_MS = 3000L;
    /** Re-check interval while the finished intro waits for the update check. */
    private static final long WAIT_MS = 100L;
    private static final long TV_TICK_MS = 1000L;

    public final int mode;
    public final Activity host;

    public FrameTickRunnable(int mode, Activity host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 4: {
                IntroActivity intro = (IntroActivity) host;
                // A tick ends when the intro stops animating or its view is gone; nothing here
                // posts it again.
                if (!intro.animating || intro.splashView == null) {
                    return;
                }
                // Time played before the last pause plus time since resume: elapsed 1200 and 800
                // ms since resumedAt give 2000 ms of the 3000 ms animation.
                long played = intro.elapsed + SystemClock.uptimeMillis() - intro.resumedAt;
                intro.progress = IntroActivity.normalize(played, 0f, INTRO_MS);
                intro.splashView.invalidate();
                if (intro.progress < 1f) {
                    // One tick per display frame until progress reaches 1.
                    intro.splashView.postOnAnimation(this);
                    return;
                }
                // The last frame stays up while the update check runs; it ends with ActivityTask
                // 15, the error path or the 45 s timeout, all of which clear checkingUpdate.
                if (intro.checkingUpdate) {
                    intro.splashView.postOnAnimationDelayed(this, WAIT_MS);
                    return;
                }
                // Cleared before leaving, so a tick already posted returns at the guard above
                // instead of installing or finishing twice.
                intro.animating = false;
                if (intro.pendingApk != null) {
                    intro.installUpdate();
                } else {
                    intro.finishIntro();
                }
                return;
            }
            case 5: {
                TvActivity tv = (TvActivity) host;
                tv.updateSeekControls();
                // showControls sets the date once; this keeps the fullscreen header clock current.
                if (tv.controlsPanel != null && tv.dateLabel != null) {
                    // Spanish weekday and month names, 24-hour clock; a new formatter is built
                    // each tick.
                    tv.dateLabel.setText(new SimpleDateFormat("EEE, d MMM yyyy · HH:mm", new Locale("es"))
                            .format(new Date()));
                }
                // Re-posts itself on every run; only removing it from uiHandler stops the tick.
                tv.uiHandler.postDelayed(this, TV_TICK_MS);
                return;
            }
            default:
                return;
        }
    }
}
