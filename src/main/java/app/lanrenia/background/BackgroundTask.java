package app.lanrenia.background;

import app.lanrenia.ui.ActivityLifecycleTracker;
import app.lanrenia.ui.AppUtils;

/**
 * Work run on ZeusApp.executor when the app comes back from the background. Mode 12 refreshes the
 * remote config (provider host, TMDB bases, release) when the stored one is more than a day old;
 * failures are ignored and the stored config stays in use.
 */
public final class BackgroundTask implements Runnable {
    public final int mode;
    public final ActivityLifecycleTracker tracker;

    public BackgroundTask(int mode, ActivityLifecycleTracker tracker) {
        this.mode = mode;
        this.tracker = tracker;
    }

    /**
     * Only mode 12 does work. The one-day check lives in refreshConfigIfDue, so running this on
     * every return costs only that check when nothing is due.
     */
    @Override
    public final void run() {
        switch (mode) {
            case 12:
                // Only Exception is caught; an Error still reaches the executor.
                try {
                    AppUtils.refreshConfigIfDue(tracker.app);
                } catch (Exception ignored) {
                    // Offline or feed unavailable: the last verified config keeps working.
                }
                return;
            default:
                return;
        }
    }
}
