/*
 * Seeks TvActivity playback to a per-mille position taken from a SeekBar. During a touch drag,
 * progress changes are ignored and the pending hide-controls callback is removed; one seek then
 * happens on release. User changes made without a drag seek at once.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.TvActivity;

public final class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final TvActivity activity;

    public SeekBarListener(TvActivity activity) {
        this.activity = activity;
    }

    public boolean tracking;

    @Override
    public final void onProgressChanged(android.widget.SeekBar seek, int progress, boolean fromUser) {
        if (fromUser && !this.tracking) {
            this.activity.seekToPermille(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(android.widget.SeekBar seek) {
        this.tracking = true;
        this.activity.uiHandler.removeCallbacks(this.activity.hideControlsRunnable);
    }

    @Override
    public final void onStopTrackingTouch(android.widget.SeekBar seek) {
        this.tracking = false;
        this.activity.seekToPermille(seek.getProgress());
    }
}
