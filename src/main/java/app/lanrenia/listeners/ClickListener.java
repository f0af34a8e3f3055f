package app.lanrenia.listeners;

import android.app.Activity;
import android.view.View;

import app.lanrenia.rebuild.HomeActivity;
import app.lanrenia.rebuild.TvActivity;

/**
 * Click on a video preview, selected by mode. 5 is the home preview frame ("Volver al último
 * canal"), which opens live TV; 6 is the TV screen's inline player, which goes fullscreen.
 */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Activity host;

    public ClickListener(int mode, Activity host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        // host must be a HomeActivity for mode 5 and a TvActivity for mode 6; any other pairing
        // fails the cast on click.
        switch (mode) {
            case 5:
                ((HomeActivity) host).openLiveTv();
                return;
            case 6:
                ((TvActivity) host).setFullscreen(true);
                return;
            default:
                return;
        }
    }
}
