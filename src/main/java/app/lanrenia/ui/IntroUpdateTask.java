/*
 * Runnable whose mode selects one step of the intro screen's update check. Mode 1 fetches the
 * verified remote config. When its release versionCode is above 100, it posts mode 2 and downloads
 * the file. It then always posts ActivityTask mode 15 with that file or null, and posts mode 3 if
 * any step throws. Mode 0 cancels a running check, mode 2 sets the status text, and every other
 * mode clears the check state.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.IntroActivity;

import java.io.File;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.lanrenia.tasks.ActivityTask;

public final class IntroUpdateTask implements Runnable {
    /** Pantalla de introducción sobre la que se ejecuta la acción. */
    public final IntroActivity activity;
    /** Acción a ejecutar. */
    public final int mode;

    public IntroUpdateTask(IntroActivity activity, int mode) { this.mode = mode; this.activity = activity; }

    @Override public final void run() {
        final IntroActivity self = activity;
                switch (mode) {
                    case 0 -> {
                        // Acts only while a check is in progress, so calling it again after a
                        // cancel changes nothing.
                        if (self.checkingUpdate) {
                            self.checkingUpdate = false;
                            self.statusText = "";
                            Future updateTask = self.updateTask;
                            // cancel(true) may interrupt the thread that is running the mode 1
                            // download.
                            if (updateTask != null) updateTask.cancel(true);
                        }
                    }
                    case 1 -> {
                        try {
                            JSONObject release = CatalogUtils.fetchVerifiedConfig(self).optJSONObject("release");
                            File update = null;
                            // optLong returns 0 when versionCode is missing, so a release without
                            // that field is never downloaded.
                            if (release != null && release.optLong("versionCode") > 100L) {
                                self.runOnUiThread(new IntroUpdateTask(self, 2));
                                update = CatalogUtils.downloadUpdate(self, release);
                            }
                            // Stays null when there is no release or no newer version, and task 15
                            // receives that null.
                            File installer = update;
                            self.runOnUiThread(new ActivityTask(self, installer, 15));
                        }
                        catch (Exception error) { self.runOnUiThread(new IntroUpdateTask(self, 3)); }
                    }
                    case 2 -> { if (self.checkingUpdate) self.statusText = "Actualizando…"; }
                    default -> {
                        // Cleanup is skipped once the screen is paused or finishing.
                        // removeCallbacksAndMessages(null) drops every pending post on the
                        // handler.
                        if (self.resumed && !self.isFinishing()) {
                            self.checkingUpdate = false;
                            self.statusText = "";
                            self.handler.removeCallbacksAndMessages(null);
                        }
                    }
                        }
    }
}
