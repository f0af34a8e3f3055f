package app.lanrenia.ui;

/** Otro nombre de TitleNormalizer (cliente de TMDB): sus llamadores se quedan como están escritos. */
public class TmdbMetadata extends TitleNormalizer {
}
