package app.lanrenia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Control parental aplicado localmente.
 *
 * <p>La detección combina el flag {@code is_adult}, nombres de categoría
 * y términos frecuentes en contenido para adultos. El PIN es 0000 y el
 * desbloqueo dura mientras exista esta instancia.</p>
 */
public final class ParentalControl {
    /** Términos de contenido adulto, compilados una sola vez. */
    public static final Pattern ADULT_PATTERN = Pattern.compile("(?i)(adult|porno|picard[ií]a|\\bxxx\\b|playboy|hustler|penthouse|brazzers|\\b18\\s*\\+)");

    /** Actividad donde se muestra el diálogo del PIN. */
    public final BaseScreenActivity activity;
    /** Diálogo del PIN mostrado actualmente. */
    public AlertDialog dialog;
    /** Si el diálogo está abierto y si el PIN ya fue aceptado. */
    public boolean prompting, unlocked;

    public ParentalControl(BaseScreenActivity activity) { this.activity = activity; }

    /** Etiqueta pública para categorías adultas. */
    public static String categoryLabel(String category, String group) {
        // For a live group, a name without "picard" becomes "Canales adultos"; every other adult
        // category becomes "Picardía MX".
        return isAdult(category) ? ("live".equals(group) && !CatalogItem.normalize(category).contains("picard") ? "Canales adultos" : "Picardía MX") : category;
    }

    /** Marca ítems individuales y heredados de su categoría. */
    public static void markAdult(ArrayList<CatalogItem> list, Map<String, String> categories) {
        // OR-ed, so an item already marked adult stays that way; a missing category gives null,
        // which isAdult treats as false.
        for (CatalogItem item : list) item.adult = item.adult || isAdult(item.title) || isAdult(categories.get(item.categoryId));
    }

    /** Busca términos adultos en nombres de categoría o títulos. */
    public static boolean isAdult(String value) { return value != null && ADULT_PATTERN.matcher(value).find(); }

    /**
     * Runs onAllowed at once for content that is not adult or when already unlocked; otherwise
     * asks for the PIN.
     */
    public final void requestAccess(boolean adult, Runnable onAllowed) {
        if (!adult || unlocked) { onAllowed.run(); return; }
        // Prevents stacked dialogs and showing one on a finishing activity.
        if (prompting || activity.isFinishing()) return;
        prompting = true;
        EditText pinField = CatalogUtils.createPinInput(activity, "PIN de acceso");
        pinField.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        LinearLayout content = CatalogUtils.createVerticalLayout(activity); int padding = CatalogUtils.toDp(activity, 24); content.setPadding(padding, padding, padding, padding);
        content.addView(CatalogUtils.createLabel(activity,"Introduce el PIN para acceder al contenido adulto.",16)); content.addView(pinField);
        // The positive button listener is null so the dialog does not close by itself; the real
        // handler is set after show.
        dialog = new AlertDialog.Builder(activity).setTitle("Control parental").setView(content).setPositiveButton("Desbloquear", null).setNegativeButton("Cancelar", null).create();
        dialog.setOnDismissListener(new PinDialogDismissListener(this));
        dialog.show(); if (dialog.getWindow()!=null) CatalogUtils.applyFonts(dialog.getWindow().getDecorView());
        // getButton returns the button only after show, so this must come after dialog.show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PinSubmitListener(this,pinField,onAllowed)); pinField.requestFocus();
    }

    /**
     * Adult items stay hidden until unlocked, and even then only inside a non-empty adult
     * category.
     */
    public final boolean isVisible(CatalogItem item, String adultCategory) { return !item.adult || (unlocked && !adultCategory.isEmpty()); }
}
