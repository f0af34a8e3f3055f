/*
 * Runs one watch-screen action, chosen by kind. Kinds 0 and 1 step back or forward by one, kind 2
 * refreshes, and any other kind loads the series info on the thread running the task. The loaded
 * list goes to the UI thread as ScreenResultTask 20; if loading throws, nothing is posted.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.WatchActivity;
import app.lanrenia.tasks.ScreenResultTask;

import java.util.ArrayList;

public final class WatchActionTask implements java.lang.Runnable {
    public final WatchActivity activity;
    public final int kind;

    public WatchActionTask(WatchActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        WatchActivity watchActivity = this.activity;
        switch (kind) {
            case 0:
                watchActivity.step(-1);
                return;
            case 1:
                watchActivity.step(1);
                return;
            case 2:
                watchActivity.refresh();
                return;
            default:
                try {
                    ArrayList arrayList = AppUtils.loadSeriesInfo(watchActivity, watchActivity.series);
                    watchActivity.runOnUiThread(new ScreenResultTask(watchActivity, arrayList, 20));
                } catch (Exception e) {
                }
                return;
        }
    }
}
