package app.lanrenia.playback;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.metadata.MetadataOutput;
import androidx.media3.ui.PlayerView;

import app.lanrenia.metadata.MetadataRenderer;

import java.util.ArrayList;

/**
 * The app's player wrapper: one ExoPlayer (media3) shown in a PlayerView, with the screen's
 * listener attached and the project's own MetadataRenderer for timed metadata. Each screen
 * creates its own and releases it when it stops.
 */
public final class PlaybackController {
    public final ExoPlayer engine;

    public PlaybackController(Context context, PlayerView playerView, Player.Listener listener) {
        // The renderers factory is given at build time; a built player keeps its renderers.
        engine = new ExoPlayer.Builder(context, new MetadataRenderersFactory(context)).build();
        // The listener is attached before the view, so it sees events from the first prepare on.
        engine.addListener(listener);
        playerView.setPlayer(engine);
    }

    /**
     * Replaces the current item with url, prepares it and plays from its default position. The
     * source type follows the URL's extension (DefaultMediaSourceFactory): .m3u8 is HLS, .ts and
     * .mp4 are progressive. live is true for TV channels; a live stream's window and its live
     * edge come from the stream itself, so the flag needs no separate setting here.
     */
    public void load(String url, boolean live) {
        // setMediaItem replaces any current item, so calling load again switches streams on the
        // same player.
        engine.setMediaItem(MediaItem.fromUri(url));
        // Nothing loads before prepare; with playWhenReady set, playback starts as soon as enough
        // is buffered.
        engine.prepare();
        engine.setPlayWhenReady(true);
    }

    public void release() {
        // A released player cannot be used again; callers build a new PlaybackController.
        engine.release();
    }

    /**
     * The stock renderers, except that timed metadata goes through app.lanrenia.metadata's
     * MetadataRenderer (two of them, as DefaultRenderersFactory adds two of its own).
     */
    private static final class MetadataRenderersFactory extends DefaultRenderersFactory {
        MetadataRenderersFactory(Context context) {
            super(context);
        }

        @Override
        protected void buildMetadataRenderers(Context context, MetadataOutput output, Looper outputLooper,
                int extensionRendererMode, ArrayList<Renderer> out) {
            out.add(new MetadataRenderer(output, outputLooper));
            out.add(new MetadataRenderer(output, outputLooper));
        }
    }
}
