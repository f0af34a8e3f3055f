package app.lanrenia.ui;

import android.view.View;

import app.lanrenia.rebuild.TvActivity;

// Runs delayed or UI-thread actions for TvActivity, selected by mode.
public final class TvActions implements Runnable {
    public final int mode;
    public final TvActivity activity;

    public TvActions(TvActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0 -> {
                // Fades the overlay out over 220 ms, then mode 8 sets it to GONE so it stops
                // taking space and touches.
                View overlay = activity.infoOverlay;
                if (overlay != null) {
                    overlay.animate().alpha(0.0F).setDuration(220).withEndAction(new TvActions(activity, 8)).start();
                }
                return;
            }
            case 1 -> activity.tryFallback();
            case 2 -> {
                View panel = activity.controlsPanel;
                // The panel stays visible while it holds focus, so D-pad users are not left on a
                // hidden view.
                if (panel != null && !panel.hasFocus()) {
                    activity.controlsPanel.setVisibility(View.GONE);
                }
                return;
            }
            case 3 -> activity.setFullscreen(false);
            case 4 -> activity.switchChannel(-1);
            case 5 -> activity.togglePause();
            case 6 -> activity.switchChannel(1);
            case 7 -> activity.goLive();
            case 8 -> {
                activity.infoOverlay.setVisibility(View.GONE);
                return;
            }
            case 9 -> {
                // Replays the current channel, or loads the channel list again when nothing has played yet.
                CatalogItem item = activity.currentChannel;
                if (item == null) {
                    activity.loadChannels();
                } else {
                    activity.playChannel(item);
                }
                return;
            }
            case 10 -> activity.togglePause();
            default -> activity.setFullscreen(true);
        }
    }
}
