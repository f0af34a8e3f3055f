package app.lanrenia.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.lanrenia.rebuild.TvActivity;

/**
 * Key listener whose behaviour depends on mode: mode 0 expects owner to be a SeekBar, any other
 * mode expects a TvActivity.
 */
public final class PlaybackControlsKeyListener implements View.OnKeyListener
{
    /**
     * 0 selects the seek-bar behaviour and every other value the TV-activity behaviour, so no mode
     * value is rejected.
     */
    public final int mode;
    public final KeyEvent.Callback owner;
    public final TextView fallbackView;

    public PlaybackControlsKeyListener(KeyEvent.Callback callback, TextView view, int mode)
    {
        this.mode = mode;
        owner = callback;
        fallbackView = view;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {
        switch (mode)
        {
            case 0:
            {
                // Down key: focus the seek bar, or the fallback view while the seek bar is disabled.
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    return false;
                }
                // Returning true for both down and up consumes the key so
                // default focus search does not also move focus.
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    // The cast runs only on release of the down key, so an owner of the wrong type
                    // fails then, not at construction.
                    SeekBar seekBar = (SeekBar) owner;
                    if (seekBar.isEnabled())
                    {
                        seekBar.requestFocusFromTouch();
                    } else
                    {
                        fallbackView.requestFocusFromTouch();
                    }
                }
                // Auto-repeated down events are consumed too, so holding the key still moves focus
                // once, on release.
                return true;
            }
            default:
            {
                // Down key focuses the fallback view, up key the pause button.
                TvActivity activity = (TvActivity) owner;
                // All other keys pass through unhandled.
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP)
                {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    // Only down and up get this far, so any key other than down here means up.
                    View target = keyCode != KeyEvent.KEYCODE_DPAD_DOWN ? activity.pauseButton : fallbackView;
                    target.requestFocusFromTouch();
                }
                return true;
            }
        }
    }
}
