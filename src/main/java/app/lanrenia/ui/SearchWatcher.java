/*
 * TextWatcher that debounces typing. Only onTextChanged acts: it cancels the owner's pending
 * DelayedUiTask and posts a new one on the owner's uiHandler, so the task runs only after input
 * has been quiet for the delay. Mode 0 keeps the task in CatalogActivity.pendingSearch with a 350
 * ms wait and code 9. Every other mode uses TvActivity.task with 160 ms and code 10, and the
 * watcher itself is passed into each task.
 */
package app.lanrenia.ui;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.TvActivity;

import app.lanrenia.tasks.DelayedUiTask;

// Debounces search input changes for CatalogActivity and TvActivity.
public final class SearchWatcher implements TextWatcher {
    public final int mode;
    public final BaseScreenActivity owner;

    public SearchWatcher(BaseScreenActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    private final void ignoreChange(CharSequence query, int i1, int i2, int i3) {
    }

    private final void ignoreEdit(CharSequence query, int i1, int i2, int i3) {
    }

    private final void notifySearch(Editable editable) {
    }

    private final void clearPending(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence query, int start, int before, int count) {
        int i = this.mode;
    }

    @Override
    public final void onTextChanged(CharSequence query, int start, int before, int count) {
        switch (this.mode) {
            case 0 -> {
                CatalogActivity activity = (CatalogActivity) this.owner;
                DelayedUiTask pendingSearch = activity.pendingSearch;
                Handler uiHandler = activity.uiHandler;
                // Removing the old callback first means that typing three letters 100 ms apart
                // posts three tasks, but only the last one survives to run.
                if (pendingSearch != null) {
                    uiHandler.removeCallbacks(pendingSearch);
                }
                DelayedUiTask task = new DelayedUiTask(9, this);
                activity.pendingSearch = task;
                uiHandler.postDelayed(task, 350);
            }
            default -> {
                TvActivity activity = (TvActivity) this.owner;
                DelayedUiTask pendingFilter = activity.task;
                Handler mainHandler = activity.uiHandler;
                if (pendingFilter != null) {
                    mainHandler.removeCallbacks(pendingFilter);
                }
                DelayedUiTask task = new DelayedUiTask(10, this);
                activity.task = task;
                // The TV list filters after a shorter pause than the catalog search.
                mainHandler.postDelayed(task, 160);
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int i = this.mode;
    }
}
