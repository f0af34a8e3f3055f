/*
 * Reacts to every drawable state change. It clears the color filter as soon as one highlight state
 * is found. Otherwise it multiplies the image by light gray 0xC7, which darkens each channel to
 * about 78% (199/255).
 */
package app.lanrenia.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

/** Atenúa el icono salvo cuando está seleccionado, activado, enfocado o pulsado. */
public final class TintedImageView extends ImageView {
    public TintedImageView(Context context) {
        super(context);
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        for (int state : getDrawableState()) if (state == android.R.attr.state_selected || state == android.R.attr.state_activated || state == android.R.attr.state_focused || state == android.R.attr.state_pressed) {
            clearColorFilter();
            return;
        }
        // Reached only when no highlight state is present in the current drawable state.
        setColorFilter(0xFFC7C7C7, PorterDuff.Mode.MULTIPLY);
    }
}
