package app.lanrenia.ui;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

import app.lanrenia.sorting.EpisodeSortComparator;

/**
 * Elemento del catálogo y lector en streaming de las respuestas JSON del proveedor.
 *
 * <p>JsonReader recorre el stream sin cargarlo completo en memoria y produce un
 * modelo compacto con coincidencias insensibles a tildes y mayúsculas.</p>
 */
public final class CatalogItem {
    /** Diacríticos removidos en normalize. */
    public static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");

    /** Categoría asociada al elemento. */
    public String categoryId = "";
    /** Identificador original del canal, película o serie. */
    public String streamId = "";
    /** Nombre visible después de limpiar prefijos y metadatos comunes. */
    public String title = "";
    /** Texto normalizado para búsquedas y comparaciones. */
    public String normalizedTitle = "";
    /** Tipo de sección de origen: live, movie o series. */
    public String group = "";
    /** URL de carátula del elemento. */
    public String coverUrl = "";
    /** Metadato informativo parseado desde el proveedor. */
    public String tmdbId = "";
    /** Metadato informativo parseado desde el proveedor. */
    public String episodeNum = "";
    /** Metadato informativo parseado desde el proveedor. */
    public String containerExtension = "mp4";
    /** Metadato informativo parseado desde el proveedor. */
    public String seasonNum = "";
    /** Metadato informativo parseado desde el proveedor. */
    public String year = "";
    /** Metadato informativo parseado desde el proveedor. */
    public double rating;
    /**
     * Not set by the parser.
     */
    public int number;
    /** Indica si el elemento se considera contenido adulto. */
    public boolean adult;
    public boolean flagged;

    /**
     * Pasa a minúsculas y quita los diacríticos conservando la base de cada letra.
     * @param input texto fuente.
     * @return texto normalizado.
     */
    public static String normalize(String input) {
        // NFD splits a letter and its accent, for example "é" into "e" plus a mark, and DIACRITICS
        // then removes the mark.
        String value = Normalizer.normalize(input.toLowerCase(Locale.ROOT), Normalizer.Form.NFD);
        return DIACRITICS.matcher(value).replaceAll("").trim();
    }

    /** Convierte un texto en entero, o cero si no es válido. */
    public static int parseIntOrZero(String value) {
        // Also gives 0 for null, an empty string or an out-of-range value such as "99999999999".
        try { return Integer.parseInt(value); } catch (Exception ignored) { return 0; }
    }

    /**
     * Lee un elemento del catálogo capturando solo los campos necesarios.
     * @param reader JsonReader activo para leer el fragmento correspondiente.
     * @param group tipo de sección de origen: live, movie o series.
     * @return elemento leído.
     * @throws IOException propaga un error de lectura superior.
     */
    public static CatalogItem parseItem(JsonReader reader, String group) throws IOException {
        CatalogItem item = new CatalogItem();
        item.group = group;
        reader.beginObject();
        while (reader.hasNext()) {
            /* Nombre del campo JSON */
            String field = reader.nextName();
            switch (field) {
                // Each alias overwrites the last one read, so the value that appears last in the
                // object wins.
                case "stream_id", "series_id", "id" -> item.streamId = readString(reader);
                case "name", "title" -> item.title = readString(reader);
                case "category_id" -> item.categoryId = readString(reader);
                case "stream_icon", "cover" -> item.coverUrl = readString(reader);
                case "tmdb_id", "tmdb" -> item.tmdbId = readString(reader);
                case "container_extension" -> item.containerExtension = readString(reader);
                case "episode_num" -> item.episodeNum = readString(reader);
                case "season" -> item.seasonNum = readString(reader);
                case "year", "release_date", "releaseDate" -> {
                    String value = readString(reader);
                    // Keeps only the first four digits, for example "2019-05-01" becomes "2019";
                    // other formats leave year empty.
                    if (value.matches("(?:19|20)\\d{2}.*")) item.year = value.substring(0, 4);
                }
                case "rating" -> { try { item.rating = Double.parseDouble(readString(reader)); } catch (Exception ignored) { } }
                // Used only when rating is unset or not positive; a 5-point value is doubled to
                // the 10-point scale.
                case "rating_5based" -> { String value = readString(reader); try { if (item.rating <= 0) item.rating = Double.parseDouble(value) * 2; } catch (Exception ignored) { } }
                // Accepts a JSON boolean or the string/number "1"; anything else is false.
                case "is_adult" -> item.adult = reader.peek() == JsonToken.BOOLEAN ? reader.nextBoolean() : "1".equals(readString(reader));
                default -> reader.skipValue();
            }
        }
        reader.endObject();
        // For movies, removes "(SUB)" or "[SUB]" and a leading number with a dash, for example "12
        // - Title" becomes "Title".
        if ("movie".equals(group)) item.title = item.title.replaceAll("(?i)(?:\\(\\s*SUB\\s*\\)|\\[\\s*SUB\\s*\\])", " ").replaceFirst("^\\s*\\d{1,3}\\s*[-–—]\\s*(?=\\S)", "").replaceAll("\\s+", " ").trim();
        // Matches against the normalized title, so case and accents do not matter.
        if ("series".equals(group) && normalize(item.title).equals("one piece (netflix)")) { item.title = "One Piece"; item.tmdbId = "37854"; }
        if ("series".equals(group) && normalize(item.title).equals("one piece (2023)")) { item.title = "One Piece: Live Action"; item.tmdbId = "111110"; }
        // Must run after the title rewrites above so that search matches the visible title.
        item.normalizedTitle = normalize(item.title);
        return item;
    }

    /**
     * Recorre la respuesta de temporadas y aplana sus episodios.
     * @param input lector con la respuesta JSON.
     * @return episodios ordenados.
     * @throws IOException propaga un error de lectura superior.
     */
    public static ArrayList<CatalogItem> parseEpisodes(InputStreamReader input) throws IOException {
        ArrayList<CatalogItem> list = new ArrayList<>();
        try (JsonReader reader = new JsonReader(input)) {
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // Only an "episodes" key whose value is an object is read; every other key is
                // skipped.
                if (!name.equals("episodes") || reader.peek() != JsonToken.BEGIN_OBJECT) { reader.skipValue(); continue; }
                reader.beginObject();
                while (reader.hasNext()) {
                    // The object key is the season number and overrides any "season" field inside
                    // each episode.
                    String season = reader.nextName();
                    if (reader.peek() != JsonToken.BEGIN_ARRAY) { reader.skipValue(); continue; }
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CatalogItem item = parseItem(reader, "series");
                        item.seasonNum = season;
                        // Entries with no id are dropped, here and in parseCatalog.
                        if (!item.streamId.isEmpty()) list.add(item);
                    }
                    reader.endArray();
                }
                reader.endObject();
            }
            reader.endObject();
        }
        Collections.sort(list, new EpisodeSortComparator(6));
        return list;
    }

    /**
     * Recorre el catálogo sin cargar el arreglo completo antes de
     * convertirlo en modelos compactos.
     * @param input lector con la respuesta JSON.
     * @param group tipo de sección de origen: live, movie o series.
     * @return lista resultante.
     * @throws IOException si la respuesta no es un arreglo o falla la lectura.
     */
    public static ArrayList<CatalogItem> parseCatalog(InputStreamReader input, String group) throws IOException {
        ArrayList<CatalogItem> list = new ArrayList<>();
        try (JsonReader reader = new JsonReader(input)) {
            // A top-level object, such as an error response, is rejected before parsing.
            if (reader.peek() != JsonToken.BEGIN_ARRAY) throw new IOException("El proveedor no devolvió un catálogo válido.");
            reader.beginArray();
            while (reader.hasNext()) { CatalogItem item = parseItem(reader, group); if (!item.streamId.isEmpty()) list.add(item); }
            reader.endArray();
        }
        return list;
    }

    /**
     * Acepta proveedores que declaran números como JSON y otros como string.
     */
    public static String readString(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) return reader.nextString();
        // Nulls, booleans and nested values are consumed so the reader stays in step.
        reader.skipValue();
        return "";
    }
}
