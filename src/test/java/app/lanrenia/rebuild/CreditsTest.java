/*
 * Tests the about screen against local HTTP. serve() adds a handler to one shared in-process
 * HttpServer, created on first use and run on ZeusApp.executor; the handler counts each request in
 * hits and holds its reply until a latch opens. feed() and release() build the update feed JSON
 * whose address setFeed() stores in release-config. press() and confirm() click a button, or the
 * dialog's positive button, and wait for the screen's busy flag to drop before reading the footer.
 * stopServing(), run after each test, stops the server and resets the counter so the next serve()
 * creates a new one.
 */
package app.lanrenia.rebuild;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** About: texts, list refresh, update check → confirm → download → verify → installer. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {
    /**
     * hits is static and shared by every handler, so stopServing() resets it between tests.
     */
    static final AtomicInteger hits = new AtomicInteger();
    static HttpServer http;
    static final Path APK = Path.of("stubs/data/update.apk");

    /** Serves body at path once the gate opens; returns its URL (the Intro tests use it too). */
    static String serve(String path, byte[] body, CountDownLatch gate) throws Exception {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // Handlers run on the app's executor, so a handler waiting on its gate occupies one of
            // that executor's threads.
            http.setExecutor(ZeusApp.executor);
            http.start();
        }
        // A server accepts a context path only once, so reusing a path such as /feed.json needs a
        // new server from stopServing() first.
        http.createContext(path, ex -> {
            hits.incrementAndGet();
            // If the wait is interrupted, the exchange is left without a response.
            try { gate.await(); } catch (InterruptedException e) { return; }
            // The exact body length is sent as Content-Length.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    static String feed(String json, CountDownLatch gate) throws Exception {
        return serve("/feed.json", json.getBytes("UTF-8"), gate);
    }

    static String release(long code, String sha256, String url) {
        return "{\"release\":{\"versionCode\":" + code + ",\"url\":\"" + url + "\",\"sha256\":\"" + sha256 + "\"}}";
    }

    static String release(long code, String sha256) {
        return release(code, sha256, TestEnv.base() + "/updates/app.apk");
    }

    static String sha256() throws Exception {
        // The lower-case hex digest of the APK file, the form the feed carries.
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(APK)));
    }

    static void setFeed(Context ctx, String url) {
        ctx.getSharedPreferences("release-config", 0).edit().putString("feed", url).commit();
    }

    @After
    public void stopFeeds() {
        stopServing();
    }

    static void stopServing() {
        // stop(0) closes at once without waiting for open exchanges.
        if (http != null) http.stop(0);
        http = null;
        hits.set(0);
    }

    final Context app = RuntimeEnvironment.getApplication();
    CreditsActivity about;

    ActivityController<CreditsActivity> openAbout() throws Exception {
        TestEnv.signIn(app);
        ActivityController<CreditsActivity> ctl = Robolectric.buildActivity(CreditsActivity.class, new Intent(app, CreditsActivity.class)).setup();
        about = ctl.get();
        return ctl;
    }

    String footer() {
        return about.footerText.getText().toString();
    }

    String press(String button) {
        TestEnv.view(about, button).performClick();
        // The footer is read only after busy drops, so it shows the result rather than the
        // progress text.
        TestEnv.waitFor(button, () -> !about.busy);
        return footer();
    }

    String confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the confirmed work start before busy is polled.
        TestEnv.idle(100);
        TestEnv.waitFor("download", () -> !about.busy);
        return footer();
    }

    @Test
    public void aboutRefreshesListsAndInstallsTheVerifiedUpdate() throws Exception {
        TestEnv.signIn(app);
        // A movie screen open on an empty stored list…
        Path dir = Files.createDirectories(app.getFilesDir().toPath().resolve("catalog"));
        Files.writeString(dir.resolve("movie-streams.json"), "[]");
        Files.writeString(dir.resolve("movie-categories.json"), "[]");
        ActivityController<CatalogActivity> movies = Robolectric.buildActivity(CatalogActivity.class,
                new Intent(app, CatalogActivity.class).putExtra("kind", "movie")).setup();
        TestEnv.waitFor("movies", () -> movies.get().footerText.getText().toString().startsWith("0 títulos"));
        movies.pause().stop();

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false); // kept between tests
        ActivityController<CreditsActivity> ctl = openAbout();
        String shown = TestEnv.screen(about);
        assertTrue(shown, shown.startsWith("Acerca de LanreNia\n") && shown.contains("\nTu televisión, películas y series en un solo lugar.\nVersión 1.15.9-crimson\n"));
        assertEquals("Lista actualizada. Las secciones usarán el catálogo nuevo.", press("Actualizar lista"));
        // …reloads the refreshed list when the user goes back to it.
        ctl.pause().stop();
        // Coming back to the movies screen reloads the refreshed list: 8 titles instead of 0.
        movies.restart().resume();
        TestEnv.waitFor("reload", () -> movies.get().footerText.getText().toString().equals("8 títulos"));
        movies.pause().stop();
        ctl.restart().resume();

        assertEquals("Hay una actualización disponible.", press("Buscar actualización"));
        assertEquals("Actualización disponible", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // API 35 without the install permission: its settings screen first, the file kept pending.
        assertEquals("Permite instalar aplicaciones de esta fuente para continuar.", confirm());
        // The first confirm opens the permission settings instead of the installer.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(about).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Resuming after permission is granted starts the installer for the pending file.
        ctl.pause().resume();
        Intent installer = shadowOf(about).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer reads the file through the app's file provider.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(installer.getData())) {
            // The content read through the URI matches the APK file byte for byte.
            assertArrayEquals(Files.readAllBytes(APK), in.readAllBytes());
        }
        assertEquals("Actualización descargada y verificada.", footer());
    }

    @Test
    public void failuresKeepWhatTheAppHas() throws Exception {
        openAbout();
        press("Actualizar lista");
        // The list written by the first refresh is kept for the comparison after the failed one.
        File live = new File(app.getFilesDir(), "catalog/live-streams.json");
        String list = Files.readString(live.toPath());
        // Provider unreachable: the last complete list stays.
        JSONObject config = new JSONObject(app.getSharedPreferences("release-config", 0).getString("config", ""));
        // Port 9 on localhost makes the provider unreachable.
        app.getSharedPreferences("release-config", 0).edit().putString("config", config.put("host", "http://127.0.0.1:9").toString()).commit();
        assertEquals("No se pudo actualizar. Se conserva la última lista completa.", press("Actualizar lista"));
        assertEquals(list, Files.readString(live.toPath()));

        setFeed(app, "http://127.0.0.1:9/feed.json");
        // An unreachable feed and an empty feed setting give different messages.
        assertEquals("No se pudo verificar la actualización. Reintenta más tarde.", press("Buscar actualización"));
        setFeed(app, "");
        assertEquals("Las actualizaciones no están disponibles en estos momentos.", press("Buscar actualización"));
    }

    @Test
    public void onlyANewerVersionCodeIsOffered() throws Exception {
        openAbout();
        // Neither a release with version code 100 nor a feed with no release may be offered as an
        // update.
        for (String json : new String[]{release(100, "x"), "{}"}) {
            setFeed(app, feed(json, new CountDownLatch(0)));
            assertEquals(json, "Ya tienes la versión más reciente.", press("Buscar actualización"));
            // Stopping the server lets the next loop pass register /feed.json again.
            stopServing();
        }
    }

    @Test
    public void downloadMustMatchItsSha256() throws Exception {
        openAbout();
        String sha = sha256();
        // downloadUpdate accepts the checksum in upper case and returns the saved file. It fetches
        // from the default URL that release() builds.
        assertTrue(AppUtils.downloadUpdate(app, new JSONObject(release(101, sha.toUpperCase())).getJSONObject("release")).isFile());
        // Every occurrence of the first hex digit is replaced by a different digit, so the
        // checksum cannot match the file.
        setFeed(app, feed(release(101, sha.replace(sha.charAt(0), sha.charAt(0) == 'a' ? 'b' : 'a')), new CountDownLatch(0)));
        press("Buscar actualización");
        assertEquals("No se pudo validar la descarga. La aplicación actual se conserva.", confirm());
        // The rejected file is deleted from the cache and no installer is started.
        assertFalse(new File(app.getCacheDir(), "update.apk").exists());
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void oneCheckAtATimeAndStaleResultsDropped() throws Exception {
        ActivityController<CreditsActivity> ctl = openAbout();
        CountDownLatch gate = new CountDownLatch(1);
        // The closed gate holds the feed reply back.
        setFeed(app, feed(release(101, "x"), gate));
        TestEnv.view(about, "Buscar actualización").performClick();
        // Waits until exactly one request has reached the server.
        TestEnv.waitFor("request", () -> hits.get() == 1);
        // While a check is running, a second check and a list refresh are ignored. The counter
        // stays at 1 and the footer keeps the checking text.
        TestEnv.view(about, "Buscar actualización").performClick();
        TestEnv.view(about, "Actualizar lista").performClick();
        TestEnv.idle(500);
        assertEquals(1, hits.get());
        assertEquals("Buscando actualización…", footer());
        // The screen goes away before the answer: the late result is dropped.
        ctl.pause().stop().destroy();
        // Opening the gate only now delivers the reply after the screen is destroyed.
        gate.countDown();
        // The sleep gives the server and app threads time to pass the reply, and the idle runs any
        // result they posted.
        Thread.sleep(500);
        TestEnv.idle(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
