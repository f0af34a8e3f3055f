/*
 * Tracks whether the whole app has gone to the background by counting started activities on the
 * shared ZeusApp, and reacts when it returns. onActivityStopped sets wentToBackground once the
 * count reaches zero. The next onActivityResumed, if the app is verified, clears the flag, queues
 * BackgroundTask 12 and may send the user to IntroActivity.
 */
package app.lanrenia.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import app.lanrenia.background.BackgroundTask;
import app.lanrenia.rebuild.IntroActivity;
import app.lanrenia.rebuild.LoginActivity;
import app.lanrenia.rebuild.ZeusApp;

public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public final ZeusApp app;

    public ActivityLifecycleTracker(ZeusApp app) {
        this.app = app;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityStarted(Activity activity) {
        // Android starts the next activity before it stops the previous one, so moving between
        // screens inside the app never lets the count fall to zero.
        app.startedActivities++;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ZeusApp zeus = app;
        if (!zeus.verified || !zeus.wentToBackground) return;
        // The flag is cleared before any other check, so the work below runs once per return from
        // the background.
        zeus.wentToBackground = false;
        ZeusApp.executor.execute(new BackgroundTask(12, this));
        if (activity instanceof LoginActivity || activity instanceof IntroActivity || !AppUtils.hasActiveSession(activity)) return;
        if (activity.isFinishing()) return;
        Intent intent = new Intent(activity, IntroActivity.class);
        intent.putExtra("return_to_screen", true);
        activity.startActivity(intent);
    }

    @Override
    public final void onActivityPaused(Activity activity) {}

    @Override
    public final void onActivityStopped(Activity activity) {
        ZeusApp zeus = app;
        // The floor of zero keeps a stop that has no counted start from driving the count
        // negative.
        zeus.startedActivities = Math.max(0, zeus.startedActivities - 1);
        if (zeus.startedActivities == 0 && !activity.isChangingConfigurations()) {
            zeus.wentToBackground = true;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {}
}
