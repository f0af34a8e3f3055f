package app.lanrenia.rebuild;

import android.app.Application;
import android.content.Context;

import app.lanrenia.ui.ActivityLifecycleTracker;
import app.lanrenia.ui.TmdbMetadata;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The application: the shared background executor, the return-from-background bookkeeping read
 * by ActivityLifecycleTracker, and the TMDB bases of the last stored config.
 */
public class ZeusApp extends Application {
    /** Worker threads for network and disk work; daemon threads, so they never keep the VM up. */
    public static ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        // Every worker thread gets the same name, so they are told apart only by thread id.
        Thread thread = new Thread(runnable, "zeus-worker");
        thread.setDaemon(true);
        return thread;
    });
    /** True once a config was fetched from the feed and accepted (AppUtils.fetchVerifiedConfig). */
    public static boolean verified;
    /** Number of started activities. */
    public static int startedActivities;
    /** Set when the last activity stopped; the next resume runs the return-from-background flow. */
    public static boolean wentToBackground;

    @Override
    public void onCreate() {
        super.onCreate();
        // A new process starts clean (and so does each application instance under test).
        startedActivities = 0;
        verified = false;
        wentToBackground = false;
        // Registered in onCreate, before any activity of the process starts, so the tracker sees
        // every start and stop.
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        // The TMDB bases of the last stored config apply from the start; the public defaults
        // stay when nothing is stored or a base is missing.
        String stored = getSharedPreferences("release-config", Context.MODE_PRIVATE).getString("config", "");
        // The "" default of getString stands for no stored config; nothing is parsed then.
        if (!stored.isEmpty()) {
            try {
                // A JSON parse error lands in the catch below and leaves the defaults in place.
                TmdbMetadata.configure(new JSONObject(stored));
            } catch (Exception ignored) {
                // A damaged stored config is replaced by the next fetch.
            }
        }
    }
}
