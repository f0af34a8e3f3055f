/*
 * Background job for the credits screen that either fetches the verified release info (kind 0) or
 * refreshes the catalog (any other kind). Every outcome goes back through deliverResult with the
 * request id the task was created with, wrapped as a UI task: ScreenResultTask 11 with the release
 * object, or CreditsStatusUpdater 3, 4 or 5.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.CreditsActivity;
import app.lanrenia.tasks.ScreenResultTask;

import org.json.JSONObject;

public final class UpdateCheckTask implements Runnable {
    public final int requestId;
    public final int kind;
    public final CreditsActivity activity;

    public UpdateCheckTask(CreditsActivity activity, int requestId, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        CreditsActivity act = this.activity;
        int req = this.requestId;
        switch (kind) {
            case 0:
                try {
                    JSONObject cfg = AppUtils.fetchVerifiedConfig(act);
                    // optJSONObject gives null when there is no release entry, and that null is
                    // passed on as it is.
                    JSONObject info = cfg.optJSONObject("release");
                    act.deliverResult(req, new ScreenResultTask(act, info, 11));
                } catch (Exception e) {
                    act.deliverResult(req, new CreditsStatusUpdater(act, 3));
                }
                return;
            default:
                try {
                    AppUtils.refreshCatalog(act, true);
                    act.deliverResult(req, new CreditsStatusUpdater(act, 4));
                } catch (Exception e) {
                    act.deliverResult(req, new CreditsStatusUpdater(act, 5));
                }
        }
    }
}
