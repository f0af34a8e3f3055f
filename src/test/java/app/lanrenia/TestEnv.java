package app.lanrenia;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import app.lanrenia.playback.PlaybackController;
import app.lanrenia.ui.AppUtils;

import androidx.core.content.FileProvider;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import stubs.StandInServer;

import static org.junit.Assert.fail;

/** Test support: the stand-in server, the feed setting, a saved session, the clock, the player and what a screen shows. */
public final class TestEnv {
    private static StandInServer server;

    private TestEnv() { }

    /** The stand-in's base URL; it is started once and serves every test. */
    public static synchronized String base() {
        try {
            // Started lazily, once per test JVM. The synchronized method keeps two tests from
            // starting two servers.
            if (server == null) server = StandInServer.start(0, Path.of("stubs/data"));
        } catch (Exception e) {
            // Wrapped as unchecked so callers of base() need no throws clause.
            throw new IllegalStateException(e);
        }
        return server.baseUrl();
    }

    /** Points the app's one setting, the config feed, at the stand-in, and clears what outlives a Robolectric test. */
    public static void pointFeed(Context ctx) {
        ctx.getSharedPreferences("release-config", 0).edit().putString("feed", base() + "/feed.json").commit();
        // FileProvider keeps the first app's cache folder for good; each Robolectric test has a folder of its own.
        try {
            // Reads FileProvider's private static cache by reflection. If the field is renamed,
            // this fails with IllegalStateException instead of leaving stale roots.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // media3 keeps the decoders it found for the whole run; a decoder another test added is gone now.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** A signed-in account ("demo") with the stand-in's config, as after a login. */
    public static void signIn(Context ctx) throws Exception {
        pointFeed(ctx);
        AppUtils.refreshConfigIfDue(ctx);
        AppUtils.saveSession(ctx, "demo", "demo123", 1893456000L, "m3u8");
    }

    /** Today's update check has run (the intro shows only its splash). */
    public static void updateCheckedToday(Context ctx) {
        ctx.getSharedPreferences("release-config", 0).edit()
                .putString("appCheckDay", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())).commit();
    }

    /** Robolectric stands in for the device's H.264 decoder (the sample's video), so frames are rendered. */
    public static void addVideoDecoder() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 160, 90);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("stand-in.avc")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
        // The decoder copies each input buffer straight to its output.
        ShadowMediaCodec.addDecoder("stand-in.avc", new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> out.put(in)));
        // Without this, media3 keeps the decoder list it already found and never sees the new
        // codec.
        MediaCodecUtil.clearDecoderInfoCache();
    }

    /** Robolectric's SurfaceView gives no Surface; this one stands in for the screen the frames go to. */
    public static void display(PlaybackController player) {
        player.engine.setVideoSurface(new Surface(new SurfaceTexture(false)));
    }

    /** The URI the player is on; "" without a player. */
    public static String uri(PlaybackController player) {
        // The URI of the current media item's local configuration.
        return player == null ? "" : player.engine.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Taps the row or card at position, as a finger does. */
    public static void click(AdapterView<?> list, int position) {
        // The position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Moves the clock in small steps until the condition holds (worker threads run meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // 600 rounds of 50 ms give about 30 s of looper time, plus about 6 s of real sleep for
        // worker threads. After that the test fails with an AssertionError.
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) return;
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The interrupt flag is restored rather than swallowed.
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        fail("timed out waiting for " + what);
    }

    /** Moves the clock by ms in small steps. */
    public static void idle(long ms) {
        // Time advances in whole 50 ms steps, so idle(120) advances 150 ms and idle(0) does
        // nothing.
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try { Thread.sleep(2); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** The text of every shown TextView of the screen, one per line. */
    public static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static String screen(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE (INVISIBLE or GONE) hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels appear. Empty texts are skipped. The order is
        // depth-first.
        if (view instanceof TextView text && text.getText().length() > 0) out.append(text.getText()).append('\n');
        if (view instanceof ViewGroup group) for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
    }

    /** The shown view whose text is exactly the given text. */
    public static TextView view(Activity activity, String text) {
        return view(activity.getWindow().getDecorView(), text);
    }

    /** The shown view under root (a dialog's decor view, say) whose text is exactly the given text. */
    public static TextView view(View root, String text) {
        TextView found = find(root, text);
        // The failure message lists what the screen does show.
        if (found == null) fail("no \"" + text + "\" on screen:\n" + screen(root));
        return found;
    }

    private static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is exact and case-sensitive, and the first hit in depth-first order wins.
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
