/*
 * Builds a centred login card inside the header screen and sends at most one login attempt at a
 * time to ZeusApp.executor. buildUi creates every view and can run again. The user name it fills
 * in comes from the existing field when there is one, otherwise from the "user" key of the account
 * prefs. submitLogin checks the form, then sets loading and disables the button before queuing
 * LoginTask with a fresh load token. loading is what blocks a second attempt, and buildUi reads it
 * so that a rebuilt button stays disabled while an attempt runs.
 */
package app.lanrenia.rebuild;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.LoginEditorActionListener;
import app.lanrenia.ui.LoginNavTask;
import app.lanrenia.ui.LoginTask;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Login screen: user and password are checked against the provider by LoginTask on a worker
 * thread; LoginNavTask opens the intro on success and LoginErrorTask shows the error otherwise.
 */
public class LoginActivity extends BaseScreenActivity {
    /** True while an attempt is running. */
    public boolean loading;
    public EditText userField;
    public EditText passwordField;
    public TextView loginButton;
    public TextView errorText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildUi();
    }

    /** Builds (or rebuilds) the whole form; a typed user name is kept. */
    public final void buildUi() {
        // On the first build userField is still null, so the saved user from the account prefs is
        // used; on a rebuild the typed text wins, even when it is empty.
        String user = userField != null ? userField.getText().toString()
                : AppUtils.getAccountPrefs(this).getString("user", "");
        setupHeader("Iniciar sesión");

        LinearLayout card = AppUtils.createVerticalLayout(this);
        card.setPadding(AppUtils.toDp(this, 28), AppUtils.toDp(this, 22),
                AppUtils.toDp(this, 28), AppUtils.toDp(this, 22));
        card.setBackground(AppUtils.createGradientBackground(this,
                new int[]{0xdd30121f, 0xdd170e16, 0xe609090e}, 18));
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(
                AppUtils.toDp(this, 460), LinearLayout.LayoutParams.WRAP_CONTENT);
        cardParams.gravity = Gravity.CENTER;
        cardParams.topMargin = AppUtils.toDp(this, 22);
        rootLayout.addView(card, cardParams);

        TextView title = AppUtils.createLabel(this, "Bienvenido a LanreNia", 26);
        title.setTypeface(AppUtils.getBebasTypeface(this));
        card.addView(title);
        TextView hint = AppUtils.createLabel(this, "Entra con el usuario y la contraseña de tu cuenta.", 13);
        hint.setTextColor(0xffa0a0a0);
        hint.setPadding(0, AppUtils.toDp(this, 4), 0, AppUtils.toDp(this, 16));
        card.addView(hint);

        userField = createField("Usuario");
        userField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        userField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        userField.setText(user);
        card.addView(userField, fieldParams(0));

        passwordField = createField("Contraseña");
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action on the password goes to LoginEditorActionListener, while the
        // button below is wired to LoginNavTask mode 1.
        passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));
        card.addView(passwordField, fieldParams(12));

        loginButton = AppUtils.createMenuButton(this, "Entrar", new LoginNavTask(this, 1));
        loginButton.setBackground(AppUtils.createFocusBackground(this));
        // A rebuild during an attempt creates a new button, and this keeps it disabled because
        // loading is still true.
        loginButton.setEnabled(!loading);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDp(this, 46));
        buttonParams.topMargin = AppUtils.toDp(this, 20);
        card.addView(loginButton, buttonParams);

        errorText = AppUtils.createLabel(this, "", 14);
        errorText.setTextColor(0xffff8f9f);
        errorText.setPadding(0, AppUtils.toDp(this, 12), 0, 0);
        card.addView(errorText);

        (user.isEmpty() ? userField : passwordField).requestFocus();
    }

    /**
     * Search-field look with a single line, a translucent rounded background and a 1px stroke.
     */
    private EditText createField(String hint) {
        EditText field = AppUtils.createSearchField(this, hint);
        field.setSingleLine(true);
        GradientDrawable background = AppUtils.createRoundedBackground(this, 0x59000000);
        background.setStroke(1, 0x808d8792);
        field.setBackground(background);
        field.setPadding(AppUtils.toDp(this, 14), 0, AppUtils.toDp(this, 14), 0);
        return field;
    }

    /**
     * Same 46dp height as the button. The margin is in dp, so 12 gives the gap above the password
     * field and 0 puts the user field right under the hint.
     */
    private LinearLayout.LayoutParams fieldParams(int topMarginDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.toDp(this, 46));
        params.topMargin = AppUtils.toDp(this, topMarginDp);
        return params;
    }

    /**
     * Checks the form and starts one login attempt. Empty fields only show a message; an attempt
     * already running is not doubled.
     */
    public final void submitLogin() {
        // Blocks a second tap or Done key from starting a parallel attempt while one is still
        // running.
        if (loading) return;
        // Only the user name is trimmed, so "  ana " is sent as "ana", while spaces in the
        // password count as typed.
        String user = userField.getText().toString().trim();
        String password = passwordField.getText().toString();
        // A user of only spaces becomes empty after the trim and is rejected here, like a blank
        // field.
        if (user.isEmpty() || password.isEmpty()) {
            errorText.setText("Escribe tu usuario y tu contraseña.");
            return;
        }
        // Clears any earlier message so that a stale error is not shown during the new attempt.
        errorText.setText("");
        loading = true;
        loginButton.setEnabled(false);
        // The attempt id is the load token deliverResult checks, so only the latest attempt of a
        // live screen delivers its result.
        ZeusApp.executor.execute(new LoginTask(this, user, password, ++loadToken));
    }
}
