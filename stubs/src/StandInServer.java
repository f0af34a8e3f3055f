/*
 * StandInServer: a stand-in (not the real thing) for the outside services the LanreNia IPTV app talks to:
 *  - the IPTV provider's Xtream-Codes-style API (/player_api.php) and its stream files (/live/, /movie/, /series/),
 *  - a TMDB v3 subset (/tmdb/3/...) with its images (/tmdb/t/p/{size}/{file}),
 *  - the app's update feed (/feed.json, the config object AppUtils.fetchVerifiedConfig reads) and its APK (/updates/app.apk).
 * JDK only. Everything is derived from the hand-written files in stubs/data:
 *  accounts.json (users), live.json / vod.json / series.json (categories, streams, episodes per series and season),
 *  tmdb.json (movie, tv, person, collection entries by id; now_playing / on_the_air id lists), release.json,
 *  and the binaries icon.png (every image), sample.mp4 / sample.ts (every stream), update.apk.
 * Conventions: keys starting with "_" are the stand-in's own and never sent ("_no_m3u8": that channel's .m3u8 is
 * 404, "_lang": TMDB fields per language, overlaid on the base fields, which are Spanish). Provider strings starting
 * with "/" (stream_icon, cover) are sent prefixed with the base URL; TMDB image paths stay relative, as in TMDB.
 * Only what the app reads is served: login -> user_info (the account's fields, auth 1); get_series_info -> the
 * episodes per season; TMDB search (movie, tv, multi, collection), details (append_to_response), their
 * alternative_titles and videos, person combined_credits, collection details, now_playing and on_the_air.
 * Choices: wrong user/password -> {"user_info":{"auth":0}} for every action; an unknown action -> 400; unknown
 * series_id in get_series_info -> 404 {}; stream files: unknown user/password -> 401, account not "Active" or a
 * live format outside allowed_output_formats -> 403, unknown id or extension -> 404. The .m3u8 of a live channel is
 * a closed HLS playlist (ENDLIST) with one segment, that channel's .ts; live .ts is the finite sample, so players
 * reach ENDED. Range requests (bytes=from-[to]) get 206. TMDB: no API key is checked; unknown ids or paths -> 404
 * {"status_code":34}; details include credits/videos/alternative_titles only through append_to_response; searches
 * filter by case- and accent-insensitive substring of titles, original titles, alternative titles and person names.
 * Start: java stubs/src/StandInServer.java [port=8088] [dataDir=stubs/data]  (prints "listening on http://...")
 * Tests: StandInServer s = StandInServer.start(0, Path.of("stubs/data")); s.baseUrl(); s.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads every data file and binary once in the constructor, so edits made under dataDir after
 * start are not seen, and hashes the update package there for the feed. Each request then runs
 * handle, then route, then one builder for the provider API, stream files, feed, images or the
 * TMDB subset. The builder returns a Reply, and handle writes it, cutting the body to the
 * requested bytes when the Reply is marked ranged.
 */
public final class StandInServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final Map<String, String> MEDIA = Map.of("mp4", "video/mp4", "ts", "video/mp2t");
    private static final List<String> MOVIE_FIELDS = List.of("adult", "backdrop_path", "id", "original_language",
            "original_title", "overview", "popularity", "poster_path", "release_date", "title", "vote_average", "vote_count");
    private static final List<String> TV_FIELDS = List.of("adult", "backdrop_path", "id", "origin_country",
            "original_language", "original_name", "overview", "popularity", "poster_path", "first_air_date", "name",
            "vote_average", "vote_count");
    /** The parts of a TMDB title that come only with append_to_response or their own path. */
    private static final List<String> PARTS = List.of("credits", "videos", "alternative_titles");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** A reply: status, content type, body; ranged = a file that honours Range requests. */
    private record Reply(int status, String type, byte[] body, boolean ranged) { }

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Path dir;
    private final List<Object> accounts;
    private final Map<String, Object> live, vod, series, tmdb, release;
    private final Set<String> images = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final String apkSha256;
    private volatile boolean verbose;

    private StandInServer(int port, Path dataDir) throws IOException {
        dir = dataDir;
        accounts = list(load("accounts.json"));
        live = map(load("live.json"));
        vod = map(load("vod.json"));
        series = map(load("series.json"));
        tmdb = map(load("tmdb.json"));
        release = map(load("release.json"));
        for (String f : List.of("icon.png", "sample.mp4", "sample.ts", "update.apk")) files.put(f, Files.readAllBytes(dir.resolve(f)));
        try {
            apkSha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(files.get("update.apk")));
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (Object data : List.of(live, vod, series, tmdb)) collectImages(data);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) with the data files of dataDir. */
    public static StandInServer start(int port, Path dataDir) throws IOException {
        return new StandInServer(port, dataDir);
    }

    /** http://127.0.0.1:PORT, the base of every URL the server hands out. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path data = Path.of(args.length > 1 ? args[1] : Files.isDirectory(Path.of("stubs/data")) ? "stubs/data" : "data");
        StandInServer server = start(port, data);
        server.verbose = true;
        System.out.println("listening on " + server.baseUrl());
        System.out.println("feed: " + server.baseUrl() + "/feed.json");
    }

    // ---- HTTP plumbing -------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = ex.getRequestMethod().equals("GET") ? route(ex) : text(405, "method not allowed");
        } catch (RuntimeException e) {
            reply = text(500, String.valueOf(e));
        }
        int status = reply.status;
        byte[] body = reply.body;
        ex.getResponseHeaders().set("Content-Type", reply.type);
        String range = ex.getRequestHeaders().getFirst("Range");
        if (reply.ranged) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            Matcher m = range == null ? null : RANGE.matcher(range.trim());
            // Only one range of the form bytes=from- or bytes=from-to matches. A suffix range such
            // as bytes=-500, or a list of ranges, is valid in HTTP but does not match here, so
            // that request gets the whole body with status 200.
            if (m != null && m.matches()) {
                int n = body.length;
                int from = Integer.parseInt(m.group(1));
                int to = m.group(2).isEmpty() ? n - 1 : Math.min(n - 1, Integer.parseInt(m.group(2)));
                if (from >= n || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + n);
                    status = 416;
                    body = new byte[0];
                } else {
                    ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
                    status = 206;
                    body = java.util.Arrays.copyOfRange(body, from, to + 1);
                }
            }
        }
        if (verbose) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply route(HttpExchange ex) {
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getRawPath().split("/")) if (!s.isEmpty()) p.add(decode(s.replace("+", "%2B")));
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            if (!kv.isEmpty()) q.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
        String first = p.isEmpty() ? "" : p.get(0);
        if (p.size() == 1 && first.equals("player_api.php")) return api(q);
        if (p.size() == 4 && List.of("live", "movie", "series").contains(first)) return stream(first, p.get(1), p.get(2), p.get(3));
        if (p.size() == 1 && first.equals("feed.json")) return json(200, feed());
        if (p.equals(List.of("updates", "app.apk"))) return new Reply(200, "application/vnd.android.package-archive", files.get("update.apk"), true);
        if (p.size() == 2 && first.equals("icons")) return image(p.get(1));
        if (p.size() == 5 && p.subList(0, 3).equals(List.of("tmdb", "t", "p")) && p.get(3).matches("[wh]\\d+|original")) return image(p.get(4));
        if (p.size() > 2 && p.get(0).equals("tmdb") && p.get(1).equals("3")) return tmdbRoute(p.subList(2, p.size()), q);
        return text(404, "not found");
    }

    private static Reply json(int status, Object value) {
        return new Reply(status, JSON, Json.write(value).getBytes(StandardCharsets.UTF_8), false);
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", (message + "\n").getBytes(StandardCharsets.UTF_8), false);
    }

    private Reply image(String name) {
        return images.contains(name) ? new Reply(200, "image/png", files.get("icon.png"), false) : text(404, "no such image");
    }

    // ---- update feed -----------------------------------------------------------------------------------------

    private Map<String, Object> feed() {
        Map<String, Object> rel = new LinkedHashMap<>(release);
        rel.put("url", base + "/updates/app.apk");
        rel.put("sha256", apkSha256);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("host", base);
        config.put("tmdb_api", base + "/tmdb/3/");
        config.put("tmdb_images", base + "/tmdb/t/p/");
        config.put("release", rel);
        return config;
    }

    // ---- provider (Xtream-Codes style) -----------------------------------------------------------------------

    private Map<String, Object> account(String user, String pass) {
        for (Object a : accounts) {
            Map<String, Object> m = map(a);
            if (str(m.get("username")).equals(user) && str(m.get("password")).equals(pass)) return m;
        }
        return null;
    }

    private Reply api(Map<String, String> q) {
        Map<String, Object> acc = account(q.get("username"), q.get("password"));
        if (acc == null) return json(200, Map.of("user_info", Map.of("auth", 0)));
        String category = q.getOrDefault("category_id", "");
        switch (q.getOrDefault("action", "")) {
            case "": return json(200, login(acc));
            case "get_live_categories": return json(200, out(live.get("categories"), true));
            case "get_vod_categories": return json(200, out(vod.get("categories"), true));
            case "get_series_categories": return json(200, out(series.get("categories"), true));
            case "get_live_streams": return json(200, streams(live.get("streams"), category));
            case "get_vod_streams": return json(200, streams(vod.get("streams"), category));
            case "get_series": return json(200, streams(series.get("series"), category));
            case "get_series_info": return seriesInfo(q.getOrDefault("series_id", ""));
            default: return json(400, Map.of("error", "unknown action"));
        }
    }

    private Map<String, Object> login(Map<String, Object> acc) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("auth", 1);
        user.putAll(map(out(acc, true)));
        return Map.of("user_info", user);
    }

    /** The stream list in data order, optionally one category. */
    private List<Object> streams(Object all, String category) {
        List<Object> result = new ArrayList<>();
        for (Object item : list(all)) {
            if (category.isEmpty() || str(map(item).get("category_id")).equals(category)) result.add(out(item, true));
        }
        return result;
    }

    private Map<String, Object> find(Object items, String key, String id) {
        for (Object o : list(items)) if (str(map(o).get(key)).equals(id)) return map(o);
        return null;
    }

    private Reply seriesInfo(String id) {
        if (find(series.get("series"), "series_id", id) == null) return json(404, Map.of());
        return json(200, Map.of("episodes", out(map(series.get("episodes")).getOrDefault(id, Map.of()), true)));
    }

    private Reply stream(String kind, String user, String pass, String file) {
        Map<String, Object> acc = account(user, pass);
        if (acc == null) return text(401, "bad credentials");
        if (!str(acc.get("status")).equals("Active")) return text(403, "account not active");
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot), ext = dot < 0 ? "" : file.substring(dot + 1);
        Map<String, Object> item = null;
        if (kind.equals("live")) item = find(live.get("streams"), "stream_id", id);
        if (kind.equals("movie")) item = find(vod.get("streams"), "stream_id", id);
        if (kind.equals("series")) for (Object seasons : map(series.get("episodes")).values()) {
            for (Object eps : map(seasons).values()) if (item == null) item = find(eps, "id", id);
        }
        if (item == null) return text(404, "no such stream");
        if (kind.equals("live")) {
            if (!ext.equals("ts") && !ext.equals("m3u8")) return text(404, "no such format");
            if (!list(acc.get("allowed_output_formats")).contains(ext)) return text(403, "format not allowed");
            if (ext.equals("m3u8")) return Boolean.TRUE.equals(item.get("_no_m3u8")) ? text(404, "no HLS for this channel") : playlist(user, pass, id);
        } else if (!ext.equals(str(item.get("container_extension")))) {
            return text(404, "no such file");
        }
        String type = MEDIA.get(ext);
        return type == null ? text(404, "no sample for ." + ext) : new Reply(200, type, files.get("sample." + ext), true);
    }

    private Reply playlist(String user, String pass, String id) {
        double seconds = ((Number) live.getOrDefault("segment_seconds", 2.0)).doubleValue();
        String segment = base + "/live/" + encode(user) + "/" + encode(pass) + "/" + encode(id) + ".ts";
        String body = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + (int) Math.ceil(seconds)
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + seconds + ",\n" + segment + "\n#EXT-X-ENDLIST\n";
        return new Reply(200, "application/vnd.apple.mpegurl", body.getBytes(StandardCharsets.UTF_8), false);
    }

    // ---- TMDB v3 subset --------------------------------------------------------------------------------------

    private static Reply notFound() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        m.put("status_code", 34);
        m.put("status_message", "The resource you requested could not be found.");
        return json(404, m);
    }

    private Reply tmdbRoute(List<String> p, Map<String, String> q) {
        String lang = q.get("language"), first = p.get(0);
        // TMDB's now_playing reply also carries a dates object and honours the page parameter.
        // This stub sends neither, and both lists here come back whole as a single page.
        if (p.equals(List.of("movie", "now_playing"))) return json(200, page(summaries("movie", tmdb.get("now_playing"), lang, false)));
        if (p.equals(List.of("tv", "on_the_air"))) return json(200, page(summaries("tv", tmdb.get("on_the_air"), lang, false)));
        // Adult entries are dropped only when include_adult is literally "false". If the parameter
        // is left out, adult entries still match, unlike TMDB, where include_adult defaults to
        // false.
        if (p.size() == 2 && first.equals("search")) return search(p.get(1), q.getOrDefault("query", ""), lang, "false".equals(q.get("include_adult")));
        Map<String, Object> e = p.size() >= 2 ? entry(first, p.get(1)) : null;
        if (e == null) return notFound();
        boolean title = first.equals("movie") || first.equals("tv");
        if (p.size() == 2 && title) return json(200, details(first, e, lang, q.getOrDefault("append_to_response", "")));
        if (p.size() == 3 && title && PARTS.contains(p.get(2))) return json(200, part(first, e, p.get(2), lang));
        if (p.size() == 3 && first.equals("person") && p.get(2).equals("combined_credits")) return json(200, combinedCredits(e, lang));
        if (p.size() == 2 && first.equals("collection")) return json(200, collection(e, lang, true));
        return notFound();
    }

    private Map<String, Object> entry(String type, String id) {
        Object table = List.of("movie", "tv", "person", "collection").contains(type) ? tmdb.get(type) : null;
        return table == null || map(table).get(id) == null ? null : map(map(table).get(id));
    }

    /** The entry without the stand-in's keys, with the "_lang" fields of that language laid over. */
    private Map<String, Object> localized(Map<String, Object> e, String lang) {
        Map<String, Object> m = map(out(e, false));
        Object overlays = e.get("_lang");
        if (lang != null && overlays != null && map(overlays).get(lang) != null) m.putAll(map(map(overlays).get(lang)));
        return m;
    }

    private Map<String, Object> details(String type, Map<String, Object> e, String lang, String append) {
        Map<String, Object> m = localized(e, lang);
        for (String part : PARTS) m.remove(part);
        for (String part : append.split(",")) {
            if (PARTS.contains(part.trim())) {
                Map<String, Object> sub = part(type, e, part.trim(), lang);
                sub.remove("id");
                m.put(part.trim(), sub);
            }
        }
        return m;
    }

    private Map<String, Object> part(String type, Map<String, Object> e, String part, String lang) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.get("id"));
        if (part.equals("credits")) {
            Map<String, Object> credits = map(out(e.getOrDefault("credits", Map.of()), false));
            m.put("cast", credits.getOrDefault("cast", List.of()));
            m.put("crew", credits.getOrDefault("crew", List.of()));
        } else if (part.equals("videos")) {
            List<Object> videos = new ArrayList<>();
            String language = lang == null ? null : lang.split("-")[0];
            for (Object v : list(e.getOrDefault("videos", List.of()))) {
                if (language == null || language.equals(map(v).get("iso_639_1"))) videos.add(v);
            }
            m.put("results", videos);
        } else {
            m.put(type.equals("movie") ? "titles" : "results", e.getOrDefault("alternative_titles", List.of()));
        }
        return m;
    }

    /** The list-item shape of a movie or tv entry (search results, lists, credits), with genre_ids. */
    private Map<String, Object> summary(String type, Map<String, Object> e, String lang, boolean mediaType) {
        Map<String, Object> full = localized(e, lang), m = new LinkedHashMap<>();
        for (String key : type.equals("movie") ? MOVIE_FIELDS : TV_FIELDS) if (full.containsKey(key)) m.put(key, full.get(key));
        List<Object> genreIds = new ArrayList<>();
        for (Object g : list(e.getOrDefault("genres", List.of()))) genreIds.add(map(g).get("id"));
        m.put("genre_ids", genreIds);
        if (mediaType) m.put("media_type", type);
        return m;
    }

    /** The list items of the entries with these ids (unknown ids skipped). */
    private List<Object> summaries(String type, Object ids, String lang, boolean mediaType) {
        List<Object> result = new ArrayList<>();
        for (Object id : list(ids)) {
            Map<String, Object> e = entry(type, str(id));
            if (e != null) result.add(summary(type, e, lang, mediaType));
        }
        return result;
    }

    /**
     * Every list goes out as a single page 1, with total_pages fixed at 1, however many results
     * there are. TMDB splits lists into pages of 20 and reads the page parameter, which no caller
     * of this method passes on.
     */
    private static Map<String, Object> page(List<Object> results) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("page", 1);
        m.put("results", results);
        m.put("total_pages", 1);
        m.put("total_results", results.size());
        return m;
    }

    /** A person as a multi-search result. */
    private Map<String, Object> person(Map<String, Object> e, String lang) {
        Map<String, Object> m = localized(e, lang);
        m.remove("cast");
        m.remove("crew");
        m.put("media_type", "person");
        return m;
    }

    private Map<String, Object> combinedCredits(Map<String, Object> e, String lang) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.get("id"));
        for (String side : List.of("cast", "crew")) {
            List<Object> rows = new ArrayList<>();
            for (Object c : list(e.getOrDefault(side, List.of()))) {
                Map<String, Object> credit = map(c);
                String type = str(credit.get("media_type"));
                Map<String, Object> title = entry(type, str(credit.get("id")));
                if (title == null || !(type.equals("movie") || type.equals("tv"))) continue;
                Map<String, Object> row = summary(type, title, lang, true);
                row.putAll(credit);
                rows.add(row);
            }
            m.put(side, rows);
        }
        return m;
    }

    private Map<String, Object> collection(Map<String, Object> e, String lang, boolean withParts) {
        Map<String, Object> m = localized(e, lang);
        if (withParts) m.put("parts", summaries("movie", e.get("parts"), lang, true));
        else m.remove("parts");
        return m;
    }

    private Reply search(String kind, String query, String lang, boolean noAdult) {
        if (!List.of("movie", "tv", "multi", "collection").contains(kind)) return notFound();
        String needle = norm(query);
        List<Map<String, Object>> hits = new ArrayList<>();
        for (String type : List.of("movie", "tv", "person", "collection")) {
            if (!kind.equals(type) && !(kind.equals("multi") && !type.equals("collection"))) continue;
            for (Object o : map(tmdb.get(type)).values()) {
                Map<String, Object> e = map(o);
                if (needle.isEmpty() || (noAdult && Boolean.TRUE.equals(e.get("adult"))) || !matches(e, needle)) continue;
                if (type.equals("person")) hits.add(person(e, lang));
                else if (type.equals("collection")) hits.add(collection(e, lang, false));
                else hits.add(summary(type, e, lang, kind.equals("multi")));
            }
        }
        hits.sort(Comparator.comparingDouble(h -> -(h.get("popularity") instanceof Number n ? n.doubleValue() : 0)));
        return json(200, page(new ArrayList<>(hits)));
    }

    /** Case- and accent-insensitive substring match on every title or name the entry has. */
    private static boolean matches(Map<String, Object> e, String needle) {
        List<Object> names = new ArrayList<>();
        for (String k : List.of("title", "original_title", "name", "original_name")) names.add(e.get(k));
        for (Object alt : list(e.getOrDefault("alternative_titles", List.of()))) names.add(map(alt).get("title"));
        if (e.get("_lang") != null) for (Object o : map(e.get("_lang")).values()) {
            names.add(map(o).get("title"));
            names.add(map(o).get("name"));
        }
        for (Object n : names) if (n != null && norm(str(n)).contains(needle)) return true;
        return false;
    }

    // ---- data helpers ----------------------------------------------------------------------------------------

    private Object load(String name) throws IOException {
        return Json.parse(Files.readString(dir.resolve(name)));
    }

    /** Every image file name the data mentions (stream icons, covers, TMDB paths); others are 404. */
    private void collectImages(Object v) {
        if (v instanceof Map<?, ?> m) m.values().forEach(this::collectImages);
        else if (v instanceof List<?> l) l.forEach(this::collectImages);
        else if (v instanceof String s && s.matches("(?i).*\\.(png|jpe?g)")) images.add(s.substring(s.lastIndexOf('/') + 1));
    }

    /** A deep copy without "_" keys; for provider data, site paths ("/...") become absolute URLs. */
    private Object out(Object v, boolean provider) {
        if (v instanceof Map<?, ?> m) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!String.valueOf(e.getKey()).startsWith("_")) copy.put(String.valueOf(e.getKey()), out(e.getValue(), provider));
            }
            return copy;
        }
        if (v instanceof List<?> l) {
            List<Object> copy = new ArrayList<>();
            for (Object o : l) copy.add(out(o, provider));
            return copy;
        }
        return provider && v instanceof String s && s.startsWith("/") ? base + s : v;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return (Map<String, Object>) o;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        return o == null ? List.of() : (List<Object>) o;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String norm(String s) {
        return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}+", "").trim();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Minimal JSON: objects → LinkedHashMap, arrays → ArrayList, integers → Long, other numbers → Double. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.error();
            return v;
        }

        private Object value() {
            ws();
            char c = i < s.length() ? s.charAt(i) : '\0';
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (!close('}')) do {
                    ws();
                    String key = string();
                    ws();
                    if (i >= s.length() || s.charAt(i++) != ':') throw error();
                    m.put(key, value());
                } while (next('}'));
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (!close(']')) do l.add(value()); while (next(']'));
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            String n = s.substring(start, i);
            if (n.isEmpty()) throw error();
            return n.matches("-?\\d{1,18}") ? (Object) Long.valueOf(n) : Double.valueOf(n);
        }

        private String string() {
            if (i >= s.length() || s.charAt(i++) != '"') throw error();
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw error();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 't' -> b.append('\t');
                    case 'r' -> b.append('\r');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e);
                }
            }
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
        }

        private boolean close(char c) {
            ws();
            if (i < s.length() && s.charAt(i) == c) { i++; return true; }
            return false;
        }

        /** After an element: true on ",", false on the closing bracket. */
        private boolean next(char end) {
            ws();
            char c = i < s.length() ? s.charAt(i++) : '\0';
            if (c == ',') return true;
            if (c == end) return false;
            throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at offset " + i);
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v instanceof Map<?, ?> m) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    b.append(sep);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List<?> l) {
                b.append('[');
                for (int k = 0; k < l.size(); k++) {
                    if (k > 0) b.append(',');
                    write(b, l.get(k));
                }
                b.append(']');
            } else if (v instanceof String str) {
                quote(b, str);
            } else {
                b.append(v);
            }
        }

        private static void quote(StringBuilder b, String str) {
            b.append('"');
            for (char c : str.toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
