package app.lanrenia;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lanrenia.ui.AppUtils;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import stubs.StandInServer;

import static org.junit.Assert.fail;

/** Test support: the stand-in server, the feed setting, a saved session, the clock and what a screen shows. */
public final class TestEnv {
    private static StandInServer server;

    private TestEnv() { }

    /** The stand-in's base URL; it is started once and serves every test. */
    public static synchronized String base() {
        try {
            if (server == null) server = StandInServer.start(0, Path.of("stubs/data"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return server.baseUrl();
    }

    /** Points the app's one setting, the config feed, at the stand-in. */
    public static void pointFeed(Context ctx) {
        ctx.getSharedPreferences("release-config", 0).edit().putString("feed", base() + "/feed.json").commit();
    }

    /** A signed-in account ("demo") with the stand-in's config, as after a login. */
    public static void signIn(Context ctx) throws Exception {
        pointFeed(ctx);
        AppUtils.refreshConfigIfDue(ctx);
        AppUtils.saveSession(ctx, "demo", "demo123", 1893456000L, "m3u8");
    }

    /** Moves the clock in small steps until the condition holds (worker threads run meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the clock by ms in small steps. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** The text of every shown TextView of the screen, one per line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView text && text.getText().length() > 0) out.append(text.getText()).append('\n');
        if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }

    /** The shown view whose text is exactly the given text. */
    public static TextView view(Activity activity, String text) {
        TextView found = find(activity.getWindow().getDecorView(), text);
        if (found == null) fail("no \"" + text + "\" on screen:\n" + screen(activity));
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView label && text.contentEquals(label.getText())) return label;
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
