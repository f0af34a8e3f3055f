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
        TvActivity activity = this.activity;
        // 22 is KEYCODE_DPAD_RIGHT and 0 is ACTION_DOWN; only the press is consumed, and all other
        // keys return false so normal handling continues.
        if (keyCode == 22 && event.getAction() == 0) {
            activity.channelGrid.requestFocus();
            handled = true;
        }
        return handled;
    }
}
