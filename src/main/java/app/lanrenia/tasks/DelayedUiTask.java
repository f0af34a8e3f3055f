package app.lanrenia.tasks;

import android.view.View;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.TvActivity;
import app.lanrenia.rebuild.WatchActivity;
import app.lanrenia.ui.PlayerEventListener;
import app.lanrenia.ui.SearchWatcher;

/**
 * Delayed UI-thread task, selected by mode. 9 runs the debounced catalogue search, 10 the debounced
 * TV channel filter (owner: the SearchWatcher), and 11 hides the watch screen's status panel a few
 * seconds after playback became ready (owner: the PlayerEventListener).
 */
public final class DelayedUiTask implements Runnable {
    /**
     * Modes 9 and 10 expect a SearchWatcher owner and 11 a PlayerEventListener; any other owner
     * type throws ClassCastException in run().
     */
    public final int mode;
    public final Object owner;

    public DelayedUiTask(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 9: {
                CatalogActivity activity = (CatalogActivity) ((SearchWatcher) owner).owner;
                // The search button is enabled once the library has loaded. Before that, the load
                // result applies the current query itself, and filtering an empty library here
                // would hide the loading label.
                if (activity.searchButton.isEnabled()) {
                    activity.applyFilter();
                }
                return;
            }
            // No loaded-state test here; the channel filter runs whenever the delay expires.
            case 10:
                ((TvActivity) ((SearchWatcher) owner).owner).filterChannels();
                return;
            case 11: {
                // The parent panel is hidden, not the status text view itself.
                WatchActivity activity = (WatchActivity) ((PlayerEventListener) owner).host;
                // Only an empty status (playing) is hidden; an end or error message posted since
                // then stays visible. Running twice is harmless.
                if (activity.statusView.getText().length() == 0) {
                    ((View) activity.statusView.getParent()).setVisibility(View.GONE);
                }
                return;
            }
            default:
                return;
        }
    }
}
