package app.lanrenia.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.lanrenia.rebuild.R;

/**
 * The LanreNia logo (R.drawable.logo), scaled to fit its box. A decorative logo (header,
 * background watermark) is hidden from accessibility; the others read "LanreNia".
 */
public final class LogoView extends ImageView {
    public LogoView(Context context, boolean decorative) {
        super(context);
        setImageResource(R.drawable.logo);
        // FIT_CENTER keeps the logo's aspect ratio and centres it, so a box of another shape
        // leaves margins instead of cropping.
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (decorative) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            setContentDescription("LanreNia");
        }
    }
}
