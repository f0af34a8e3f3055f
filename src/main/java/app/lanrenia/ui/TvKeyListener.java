package app.lanrenia.ui;

import android.view.KeyEvent;
import android.view.View;

import app.lanrenia.rebuild.TvActivity;

// Moves focus to the content pane when the right D-pad key is pressed.
public final class TvKeyListener implements View.OnKeyListener {
    public final TvActivity activity;

    public TvKeyListener(TvActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View source, int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the press is consumed; all other keys return false so normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            activity.channelList.requestFocus();
            handled = true;
        }
        return handled;
    }
}
