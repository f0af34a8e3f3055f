/*
 * Marks the credits screen busy, shows the download message and queues a DownloadTask of kind 4
 * with the release info on the shared executor, whichever button was pressed.
 */
package app.lanrenia.ui;

import android.content.DialogInterface;

import app.lanrenia.download.DownloadTask;
import app.lanrenia.rebuild.CreditsActivity;
import app.lanrenia.rebuild.ZeusApp;

import org.json.JSONObject;

/** Starts downloading the update once the user confirms the dialog. */
public final class UpdateConfirmListener implements DialogInterface.OnClickListener {
    public final CreditsActivity activity;
    public final JSONObject info;

    public UpdateConfirmListener(CreditsActivity activity, JSONObject info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CreditsActivity act = this.activity;
        // Setting busy first makes CreditsStatusUpdater kinds 0 and 2 do nothing until a result
        // clears it, and the new loadToken value makes older results stale.
        act.busy = true;
        act.footerText.setText("Descargando actualización…");
        int req = ++act.loadToken;
        ZeusApp.executor.execute(new DownloadTask(act, info, req, 4));
    }
}
