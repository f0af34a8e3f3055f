package app.lanrenia.ui;

import java.util.regex.Pattern;

/** Etiquetas de las tarjetas del catálogo: año entre corchetes y nombre de la categoría. */
public abstract class ContentLabels {
    /** Año de cuatro cifras entre paréntesis o corchetes, p. ej. "(2021)"; group(1) es el año. */
    public static final Pattern yearBracketPattern = TmdbMetadata.yearPattern;

    /** Nombre de la categoría si existe; si no, "Película" o "Serie" según kind. Nunca vacío. */
    public static String label(String kind, String categoryName) {
        // A name of only spaces counts as missing.
        if (categoryName != null && !categoryName.trim().isEmpty()) return categoryName.trim();
        // Any kind other than "series", null included, gets "Película".
        return "series".equals(kind) ? "Serie" : "Película";
    }
}
