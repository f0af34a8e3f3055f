/*
 * Shows a fixed, full-screen access-denied message and offers no way forward. onCreate hides the
 * system bars and fills a centered vertical column on a three-colour gradient. It then adds four
 * rows through addText, each on its own full-width line, in top-to-bottom order.
 */
package app.lanrenia.rebuild;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IntegrityActivity extends Activity {
    /**
     * Adds a centered, full-width text row with 12 dp of vertical padding, in bold when bold is set.
     */
    public final TextView addText(LinearLayout column, String text, int sizeSp, int color, boolean bold) {
        TextView textView = new TextView(this);
        textView.setText(text);
        textView.setTextSize(sizeSp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setTypeface(Typeface.create("sans-serif", bold ? Typeface.BOLD : Typeface.NORMAL));
        // Converts 12 dp to pixels, truncating; at density 2.0 this gives 24 px above and below
        // the text.
        int padding = (int) (getResources().getDisplayMetrics().density * 12.0f);
        textView.setPadding(0, padding, 0, padding);
        column.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return textView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen, with the bars hidden in immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Converts 24 dp to whole pixels for all four sides; at density 1.5 this gives 36 px.
        int padding = (int) (getResources().getDisplayMetrics().density * 24.0f);
        linearLayout.setPadding(padding, padding, padding, padding);
        linearLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-14283758, -16054003, -16250612}));
        setContentView(linearLayout);
        addText(linearLayout, "LANRENIA · INTEGRIDAD DE LA APLICACIÓN", 12, -5402986, false);
        // A shadow with radius 10 and no offset spreads evenly around the heading's letters.
        addText(linearLayout, "ACCESO DENEGADO", 42, -52161, true).setShadowLayer(10.0f, 0.0f, 0.0f, 1627329576);
        addText(linearLayout, "La aplicación está dañada o ha sido modificada.", 19, -1, false);
        addText(linearLayout, "No se puede verificar su integridad.", 15, -4872016, false);
    }
}
