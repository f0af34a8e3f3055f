package app.lanrenia.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

/**
 * Base of the screens built on the common chrome: setupHeader makes a column (rootLayout) with
 * the logo, the title and the clock on top and a status line (footerText) kept at the bottom.
 * loadToken tags background loads; deliverResult drops results of older loads and of a
 * destroyed screen. showExitDialog is the "where to go" dialog of the TV screen.
 */
public class BaseScreenActivity extends BaseActivity {
    public LinearLayout rootLayout;
    public TextView footerText;
    /** Load token: each load takes ++loadToken, and onDestroy bumps it so late results drop. */
    public int loadToken;
    /** Bumped when a list refresh replaced the stored catalogue (About, "Actualizar lista"). */
    public static int contentVersion;

    private final Handler resultHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken when the screen is created, so a new screen does not reload on its first onResume.
     */
    private int seenContent = contentVersion;

    /**
     * Builds the screen chrome and makes it the content view. Views added to rootLayout later
     * are placed above footerText, which stays the last child.
     */
    public void setupHeader(String title) {
        FrameLayout screen = new FrameLayout(this);
        screen.setBackground(AppUtils.createScreenBackground(this));
        rootLayout = new LinearLayout(this) {
            @Override
            public void addView(View child, int index, ViewGroup.LayoutParams params) {
                // While footerText is null or not yet added, this is -1 and the child goes where
                // it was asked.
                int footer = indexOfChild(footerText);
                // Only appends (index -1) are moved to the footer's slot. An explicit index is
                // kept as given.
                super.addView(child, index < 0 && footer >= 0 ? footer : index, params);
            }
        };
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(AppUtils.toDp(this, 28), AppUtils.toDp(this, 18),
                AppUtils.toDp(this, 28), AppUtils.toDp(this, 16));
        screen.addView(rootLayout, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.addView(new LogoView(this, true), new LinearLayout.LayoutParams(
                AppUtils.toDp(this, 70), AppUtils.toDp(this, 44)));
        TextView heading = AppUtils.createLabel(this, title, 26);
        heading.setTypeface(AppUtils.getBebasTypeface(this));
        heading.setPadding(AppUtils.toDp(this, 16), 0, 0, 0);
        heading.setMaxLines(1);
        top.addView(heading);
        top.addView(new Space(this), new LinearLayout.LayoutParams(0, 1, 1f));
        LinearLayout timeBox = AppUtils.createVerticalLayout(this);
        dateText = AppUtils.createLabel(this, "", 10);
        timeText = AppUtils.createLabel(this, "", 20);
        timeText.setTypeface(AppUtils.getBodyTypeface(this, true));
        dateText.setGravity(Gravity.RIGHT);
        timeText.setGravity(Gravity.RIGHT);
        timeBox.addView(dateText);
        timeBox.addView(timeText);
        top.addView(timeBox);
        rootLayout.addView(top);

        footerText = AppUtils.createLabel(this, "", 11);
        footerText.setTextColor(0xffa0a0a0);
        footerText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        footerText.setPadding(AppUtils.toDp(this, 8), 0, AppUtils.toDp(this, 10), 0);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1, AppUtils.toDp(this, 24));
        footerParams.topMargin = AppUtils.toDp(this, 12);
        // Added last; every later append lands above it through the override above.
        rootLayout.addView(footerText, footerParams);

        setContentView(screen);
        // Fills the new labels at once instead of waiting for the next tick.
        updateClock();
    }

    /** Called when the stored content changed and the screen should reload it. */
    public void onContentReady() {
    }

    /** A screen made before the last list refresh reloads it (onContentReady) when it comes back. */
    @Override
    public void onResume() {
        super.onResume();
        // Only a screen created before the last bump reloads. It reloads once, because seenContent
        // is updated first.
        if (seenContent != contentVersion) {
            seenContent = contentVersion;
            onContentReady();
        }
    }

    /**
     * Runs r on the UI thread, later, only if token is still the current load (loadToken) and
     * the screen is not finishing. Safe to call from any thread.
     */
    public void deliverResult(int token, Runnable r) {
        // Always posted, even from the UI thread, so r never runs inside the caller.
        resultHandler.post(() -> {
            // loadToken is read on the UI thread at run time. A newer load or onDestroy makes an
            // older token fail.
            if (token == loadToken && !isFinishing() && !isDestroyed()) r.run();
        });
    }

    /** Dialog with the places the user can go from here, or leave the app. */
    public void showExitDialog() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = AppUtils.createVerticalLayout(this);
        box.setPadding(AppUtils.toDp(this, 24), AppUtils.toDp(this, 20),
                AppUtils.toDp(this, 24), AppUtils.toDp(this, 22));
        box.setBackground(AppUtils.createGradientBackground(this,
                new int[]{0xf530121f, 0xf5170e16, 0xfa09090e}, 18));
        TextView heading = AppUtils.createLabel(this, "¿Adónde quieres ir?", 22);
        heading.setTypeface(AppUtils.getBebasTypeface(this));
        box.addView(heading);
        // The array index is the mode given to DialogActionTask: 0 "Salir" through 4 "Inicio".
        // Reordering the labels changes what each button does.
        String[] labels = {"Salir", "Televisión", "Películas", "Series", "Inicio"};
        TextView first = null;
        for (int mode = 0; mode < labels.length; mode++) {
            TextView option = AppUtils.createMenuButton(this, labels[mode], new DialogActionTask(dialog, this, mode));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, AppUtils.toDp(this, 46));
            params.topMargin = AppUtils.toDp(this, 10);
            box.addView(option, params);
            if (first == null) first = option;
        }
        dialog.setContentView(box, new ViewGroup.LayoutParams(AppUtils.toDp(this, 340), -2));
        // A transparent window background lets the rounded gradient of box show at its corners.
        if (dialog.getWindow() != null) dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
        // first is "Salir", so D-pad focus starts there. labels is never empty, so first is set.
        first.requestFocus();
    }

    @Override
    public void onDestroy() {
        // Invalidates every token already handed out, so late deliverResult calls do nothing.
        loadToken++;
        super.onDestroy();
    }
}
