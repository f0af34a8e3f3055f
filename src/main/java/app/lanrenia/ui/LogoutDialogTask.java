/*
 * Runs account-screen actions chosen by mode: 0 closes the activity, 1 builds and shows the logout
 * confirmation dialog, 2 refreshes the status line, and any other value shows the update failure
 * message in the footer. The dialog's cancel button dismisses it through DismissDialogTask, while
 * its confirm button hands the activity and dialog to UiTask with code 7. Every mode touches views
 * or the activity, which Android allows only on the UI thread.
 */
package app.lanrenia.ui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lanrenia.rebuild.AccountActivity;

import app.lanrenia.tasks.UiTask;

public final class LogoutDialogTask implements Runnable {
    public final int mode;
    public final AccountActivity activity;

    public LogoutDialogTask(AccountActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AccountActivity ac = activity;
        switch (mode) {
            case 0: {
                ac.finish();
                break;
            }
            case 1: {
                Dialog dialog = new Dialog(ac);
                // No title bar, so only the custom panel shows.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                LinearLayout panel = AppUtils.createVerticalLayout(ac);
                int horizontal = AppUtils.toDp(ac, 28);
                int vertical = AppUtils.toDp(ac, 26);
                panel.setPadding(horizontal, vertical, horizontal, vertical);
                panel.setBackground(AppUtils.createGradientBackground(
                        ac, new int[]{-13626849, -15266282, -16185074}, 18));
                TextView title = AppUtils.createLabel(ac, "¿Cerrar sesión?", 25);
                title.setTypeface(AppUtils.getBebasTypeface(ac));
                panel.addView(title);
                TextView body = AppUtils.createLabel(ac,
                        "¿Seguro que quieres cerrar sesión? Tendrás que introducir tus datos para volver a entrar.", 15);
                body.setPadding(0, AppUtils.toDp(ac, 16), 0, AppUtils.toDp(ac, 24));
                panel.addView(body);
                LinearLayout row = new LinearLayout(ac);
                panel.addView(row);
                // Both buttons get zero width and weight 1, so the row splits its width evenly
                // apart from the confirm button's left margin.
                View cancel = AppUtils.createMenuButton(ac, "Cancelar", new DismissDialogTask(dialog, 0));
                row.addView(cancel, new LinearLayout.LayoutParams(0, AppUtils.toDp(ac, 48), 1f));
                LinearLayout.LayoutParams confirmParams =
                        new LinearLayout.LayoutParams(0, AppUtils.toDp(ac, 48), 1f);
                confirmParams.leftMargin = AppUtils.toDp(ac, 16);
                View confirm =
                        AppUtils.createMenuButton(ac, "Cerrar sesión", new UiTask(ac, dialog, 7));
                row.addView(confirm, confirmParams);
                dialog.setContentView(panel);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background leaves the panel's own background as the
                    // only one visible.
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    // Dims whatever is behind the dialog, here at 72%.
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setDimAmount(0.72f);
                }
                // The width is set after show() because a dialog's window attributes are applied
                // when it is shown and can replace a size set earlier.
                dialog.show();
                if (window != null) {
                    // Width is the smaller of the two bounds; for example if toDp scales by 3 on a
                    // 1080 px screen, 1620 versus 1080 − 144 gives 936 px.
                    int width = Math.min(
                            AppUtils.toDp(ac, 540),
                            ac.getResources().getDisplayMetrics().widthPixels - AppUtils.toDp(ac, 48));
                    window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Initial focus is on Cancel, so pressing select right away dismisses instead of
                // running the confirm action.
                cancel.requestFocus();
                break;
            }
            case 2:
                ac.statusText.setText(AppUtils.describeAccount(ac));
                break;
            default: {
                ac.footerText.setText("No se pudo actualizar la cuenta ahora.");
                break;
            }
        }
    }
}
