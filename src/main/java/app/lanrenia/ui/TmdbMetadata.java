package app.lanrenia.ui;

import android.util.LruCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cliente de la API v3 de TMDB (detalles, búsqueda, imágenes) y normalización de títulos para
 * comparar el catálogo con TMDB. Las bases de la API y de las imágenes vienen del feed de
 * configuración (tmdb_api, tmdb_images); sin ellas se usan las públicas.
 */
public class TmdbMetadata {
    /**
     * Both bases always end in "/" (see base), so paths are appended without a separator.
     */
    private static final String DEFAULT_API = "https://api.themoviedb.org/3/", DEFAULT_IMAGES = "https://image.tmdb.org/t/p/";
    public static volatile String apiBase = DEFAULT_API;
    private static volatile String imageBase = DEFAULT_IMAGES;
    /** Año de cuatro cifras entre paréntesis o corchetes, p. ej. "Dune (2021)"; group(1) es el año. */
    public static final Pattern yearPattern = Pattern.compile("[(\\[]\\s*((?:19|20)\\d{2})\\s*[)\\]]");
    /**
     * Count-bounded cache of up to 64 detail objects, keyed as built in fetchDetails.
     */
    private static final LruCache<String, JSONObject> details = new LruCache<>(64);

    /** Aplica las bases tmdb_api / tmdb_images de una configuración (las públicas si faltan). */
    public static void configure(JSONObject config) {
        apiBase = base(config.optString("tmdb_api"), DEFAULT_API);
        imageBase = base(config.optString("tmdb_images"), DEFAULT_IMAGES);
    }

    private static String base(String value, String fallback) {
        value = value == null ? "" : value.trim();
        return value.isEmpty() ? fallback : value.endsWith("/") ? value : value + "/";
    }

    /** GET de una ruta relativa a la raíz de la API (p. ej. "movie/1?language=es-ES"). */
    public static JSONObject requestJson(String pathAndQuery) throws IOException, JSONException {
        return new JSONObject(AppUtils.getText(apiBase + pathAndQuery, 10000));
    }

    /**
     * Detalles de TMDB con créditos. Usa tmdbId si es válido; si no, busca por el título limpio
     * (y su año) y toma el primer resultado. Sinopsis en inglés si la española está vacía.
     * Añade "_type" ("movie"/"tv") y "_overview_language". Lanza IOException si no hay resultado.
     */
    public static JSONObject fetchDetails(String kind, String title, String tmdbId) throws IOException, JSONException {
        String type = "movie".equals(kind) ? "movie" : "tv";
        // An id counts only when it parses to a positive number; anything else falls through to
        // the title search.
        String id = CatalogItem.parseIntOrZero(tmdbId == null ? "" : tmdbId.trim()) > 0 ? tmdbId.trim() : "";
        // Title keys use the raw title, year included, e.g. "movie:t:Dune (2021)". Id keys look
        // like "movie:603". The same work can be cached under both.
        String key = type + ":" + (id.isEmpty() ? "t:" + (title == null ? "" : title) : id);
        JSONObject cached = details.get(key);
        if (cached != null) return cached;
        if (id.isEmpty()) {
            String query = cleanTitle(title);
            if (query.isEmpty()) throw new IOException("No se encontró información del título.");
            // The year is read from the raw title because cleanTitle strips brackets. "Dune
            // (2021)" searches "Dune" with &year=2021, or &first_air_date_year=2021 for tv.
            Matcher year = yearPattern.matcher(title);
            String yearParam = !year.find() ? "" : (type.equals("movie") ? "&year=" : "&first_air_date_year=") + year.group(1);
            JSONArray results = requestJson("search/" + type + "?language=es-ES&include_adult=false&query="
                    + AppUtils.urlEncode(query) + yearParam).optJSONArray("results");
            // An empty or missing results array yields null here and ends in the IOException
            // below.
            JSONObject first = results == null ? null : results.optJSONObject(0);
            if (first == null || first.optInt("id") <= 0) throw new IOException("No se encontró información del título.");
            id = String.valueOf(first.optInt("id"));
        }
        JSONObject result = requestJson(type + "/" + id + "?language=es-ES&append_to_response=credits");
        String language = "es-ES";
        // A second request is made only for a blank Spanish overview. Only its overview is used.
        if (result.optString("overview").trim().isEmpty()) {
            String english = requestJson(type + "/" + id + "?language=en-US").optString("overview").trim();
            if (!english.isEmpty()) {
                result.put("overview", english);
                language = "en-US";
            }
        }
        result.put("_overview_language", language);
        result.put("_type", type);
        // The same instance goes to every later caller of this key, so changes made by a caller
        // stay in the cache.
        details.put(key, result);
        return result;
    }

    /** URL absoluta de la imagen (base + tamaño + ruta), o "" si el campo falta o está vacío. */
    public static String imageUrl(JSONObject json, String field, String size) {
        if (json == null || json.isNull(field)) return "";
        String path = json.optString(field).trim();
        if (path.isEmpty()) return "";
        // Values already holding a full URL are returned as-is, with no size applied.
        if (path.startsWith("http")) return path;
        // For example, size "w500" and path "abc.jpg" give imageBase + "w500/abc.jpg".
        return imageBase + size + (path.startsWith("/") ? path : "/" + path);
    }

    /** Clave de comparación: minúsculas, sin tildes, solo letras y números separados por espacios. */
    public static String normalizeTitle(String title) {
        if (title == null) return "";
        // "&" becomes " and " so "Fast & Furious" and "Fast and Furious" give the same key.
        return CatalogItem.normalize(title.replace("&", " and ")).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /** Quita del título del proveedor lo que va entre paréntesis/corchetes (año, idioma…) y marcas de calidad. */
    public static String cleanTitle(String title) {
        if (title == null) return "";
        // Brackets go first, then quality tags as whole words, then end punctuation. "Dune (2021)
        // [4K] - HD" becomes "Dune".
        String clean = title.replaceAll("\\([^)]*\\)|\\[[^\\]]*\\]", " ")
                .replaceAll("(?i)\\b(4k|uhd|fhd|hd|1080p|720p)\\b", " ")
                .replaceAll("\\s+", " ").replaceAll("^[\\s\\-–—:|]+|[\\s\\-–—:|]+$", "");
        // If nothing is left, e.g. for "(2021)", the trimmed original is used so the search still
        // has a query.
        return clean.isEmpty() ? title.trim() : clean;
    }

    /** Temporadas ya emitidas (sin especiales); number_of_seasons si no hay lista; 0 para películas. */
    public static int countAiredSeasons(JSONObject details) {
        JSONArray seasons = details.optJSONArray("seasons");
        // Without a season list, number_of_seasons is used and negatives become 0. Movies have
        // neither, so they give 0.
        if (seasons == null) return Math.max(0, details.optInt("number_of_seasons"));
        // ISO dates compare correctly as strings. "Today" is the device's default time zone, and
        // Locale.ROOT keeps the digits ASCII.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        int count = 0;
        for (int i = 0; i < seasons.length(); i++) {
            JSONObject season = seasons.optJSONObject(i);
            // Season 0 (specials) and seasons without an air date are never counted.
            if (season == null || season.optInt("season_number") <= 0 || season.isNull("air_date")) continue;
            String airDate = season.optString("air_date");
            if (!airDate.isEmpty() && airDate.compareTo(today) <= 0) count++;
        }
        return count;
    }
}
