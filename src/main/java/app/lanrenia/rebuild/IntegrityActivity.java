package app.lanrenia.rebuild;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class IntegrityActivity extends Activity {
    /**
     * This adds a centered, full-width text row with 12 dp of vertical padding; z selects bold.
     */
    public final TextView addText(LinearLayout linearLayout, String str, int i, int i2, boolean z) {
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(i);
        textView.setTextColor(i2);
        textView.setGravity(17);
        textView.setTypeface(Typeface.create("sans-serif", z ? 1 : 0));
        int i3 = (int) (getResources().getDisplayMetrics().density * 12.0f);
        textView.setPadding(0, i3, 0, i3);
        linearLayout.addView(textView, new LinearLayout.LayoutParams(-1, -2));
        return textView;
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The value 5894 combines system UI flags so the screen is shown full-screen, with the
        // bars hidden in immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(5894);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setGravity(17);
        int i = (int) (getResources().getDisplayMetrics().density * 24.0f);
        linearLayout.setPadding(i, i, i, i);
        linearLayout.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-14283758, -16054003, -16250612}));
        setContentView(linearLayout);
        addText(linearLayout, "LANRENIA · INTEGRIDAD DE LA APLICACIÓN", 12, -5402986, false);
        // The heading gets a 10 px glow shadow with no offset.
        addText(linearLayout, "ACCESO DENEGADO", 42, -52161, true).setShadowLayer(10.0f, 0.0f, 0.0f, 1627329576);
        addText(linearLayout, "La aplicación está dañada o ha sido modificada.", 19, -1, false);
        addText(linearLayout, "No se puede verificar su integridad.", 15, -4872016, false);
    }
}
