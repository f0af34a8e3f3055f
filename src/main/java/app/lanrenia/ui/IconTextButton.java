package app.lanrenia.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Side-menu row of the home screen: a line icon (IconDrawable) before the label. It takes D-pad
 * focus, runs its action on click and brightens its text while focused (FocusHighlightListener 1).
 */
public final class IconTextButton extends TextView {
    public IconTextButton(Context context, String label, int icon, Runnable action) {
        super(context);
        setText(label);
        setTextSize(15f);
        setTextColor(0xffc6bbc2);
        setTypeface(AppUtils.getBodyTypeface(context, true));
        setSingleLine(true);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        setPadding(AppUtils.toDp(context, 14), 0, AppUtils.toDp(context, 10), 0);
        IconDrawable drawable = new IconDrawable(icon);
        int size = AppUtils.toDp(context, 22);
        // Bounds are set before setCompoundDrawablesRelative, which draws the icon at the
        // drawable's own bounds.
        drawable.setBounds(0, 0, size, size);
        // The icon sits on the start side, so it moves to the right in right-to-left layouts.
        setCompoundDrawablesRelative(drawable, null, null, null);
        setCompoundDrawablePadding(AppUtils.toDp(context, 14));
        setBackground(AppUtils.createButtonBackground(context));
        // Needed for D-pad focus, since a TextView is not focusable by default.
        setFocusable(true);
        setClickable(true);
        setOnClickListener(new RunnableClickListener(1, action));
        setOnFocusChangeListener(new FocusHighlightListener(1, this));
    }
}
