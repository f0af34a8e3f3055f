package app.lanrenia.ui;

/** Otro nombre de AppUtils: sus llamadores se quedan como están escritos. */
public class CatalogUtils extends AppUtils {
}
