/*
 * Reacts to focus changes in one of two ways, chosen by kind. Kind 0 animates the view's elevation
 * to 5 dp while it has focus, using target as the Context for the dp conversion. Any other kind
 * recolors target, an IconTextButton, and redraws it.
 */
package app.lanrenia.ui;

import android.content.Context;
import android.view.View;

public final class FocusHighlightListener implements View.OnFocusChangeListener {
	
	public final int kind;
	public final Object target;

	public FocusHighlightListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
       		switch (kind) {
        		case 0:
           		v.animate().scaleX(1f).scaleY(1f).translationZ(hasFocus ? AppUtils.toDp((Context) target, 5) : 0f)
                                .setDuration(140).start();
        		return;

			default:
			((IconTextButton) target).setTextColor(hasFocus ? 0xfffff3f6 : 0xffc6bbc2);
 			((IconTextButton) target).invalidate();
			return;
		}
	}
}
