/*
 * Builds the signed-in user's account screen: a centred card with the logo, a title, a status
 * label, and a row of two buttons. The status label first shows AppUtils.describeAccount. A
 * ScreenLoadTask in mode 1 is then queued on the shared ZeusApp executor, so account details are
 * fetched off the UI thread. Both buttons hand this activity to a LogoutDialogTask, with mode 0
 * for "Volver" and mode 1 for "Cerrar sesión".
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.ScreenLoadTask;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.LogoView;
import app.lanrenia.ui.LogoutDialogTask;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AccountActivity extends BaseScreenActivity {
    public TextView statusText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops building if ensureLoggedIn returns false, so none of the views or the background
        // load are created for a signed-out user.
        if (!ensureLoggedIn()) return;

        setupHeader("Mi cuenta");

        LinearLayout card = AppUtils.createVerticalLayout(this);
        // All sizes go through AppUtils.toDp, so the card keeps the same physical padding across
        // screen densities.
        card.setPadding(AppUtils.toDp(this, 28), AppUtils.toDp(this, 24),
                AppUtils.toDp(this, 28), AppUtils.toDp(this, 24));
        card.setBackground(AppUtils.createGradientBackground(this,
                new int[]{0xdd30121f, 0xdd170e16, 0xe609090e}, 18));

        // The card has a fixed width of 560dp and is centred horizontally in rootLayout, instead
        // of stretching to the screen width.
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                AppUtils.toDp(this, 560),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        cardParams.topMargin = AppUtils.toDp(this, 22);
        rootLayout.addView(card, cardParams);

        card.addView(new LogoView(this, false), new LinearLayout.LayoutParams(
                AppUtils.toDp(this, 110), AppUtils.toDp(this, 78)));

        TextView title = AppUtils.createLabel(this, "Tu cuenta LanreNia", 26);
        title.setTypeface(AppUtils.getBebasTypeface(this));
        title.setPadding(0, AppUtils.toDp(this, 18), 0, AppUtils.toDp(this, 18));
        card.addView(title);

        // Kept as a field so the background load can replace this first description once fuller
        // account details arrive.
        statusText = AppUtils.createLabel(this, AppUtils.describeAccount(this), 17);
        statusText.setLineSpacing(AppUtils.toDp(this, 12), 1f);
        card.addView(statusText);

        LinearLayout buttons = new LinearLayout(this);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDp(this, 48));
        buttonsParams.topMargin = AppUtils.toDp(this, 30);
        card.addView(buttons, buttonsParams);

        TextView back = AppUtils.createMenuButton(this, "‹ Volver", new LogoutDialogTask(this, 0));
        // A width of 0 with weight 1 on both buttons makes them share the row equally; the logout
        // button's 18dp left margin is the gap between them.
        buttons.addView(back, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

        TextView logout = AppUtils.createMenuButton(this, "Cerrar sesión", new LogoutDialogTask(this, 1));
        LinearLayout.LayoutParams logoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        logoutParams.leftMargin = AppUtils.toDp(this, 18);
        buttons.addView(logout, logoutParams);

        // account details are loaded off the UI thread
        int generation = ++loadToken;
        // The number taken from loadToken goes to the task together with this activity, so the
        // task can tie its result to this particular load.
        ZeusApp.executor.execute(new ScreenLoadTask(generation, 1, this));
    }
}
