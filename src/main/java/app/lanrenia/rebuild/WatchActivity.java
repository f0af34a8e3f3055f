package app.lanrenia.rebuild;

import app.lanrenia.playback.PlaybackController;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseActivity;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.PlayerEventListener;
import app.lanrenia.ui.WatchActionTask;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import java.util.ArrayList;

/**
 * Full-screen playback of a movie or an episode. It resumes from the "resume" prefs
 * (group + streamId) and saves the position there (and the series progress) every few seconds
 * and when leaving. Player events go through PlayerEventListener mode 3, which writes the
 * status overlay (loading, end, errors with a retry button). For a series the episode list is
 * loaded in the background (WatchActionTask 3, delivered by ScreenResultTask 20) and backs the
 * previous/next buttons.
 */
public class WatchActivity extends BaseActivity {
    /**
     * Period of the background position save: 10000 ms, so at most about 10 s of progress is lost
     * on a crash.
     */
    private static final long SAVE_INTERVAL_MS = 10000L;

    public PlayerView playerView;
    public PlaybackController player;
    /** Status line; its parent (statusBox) is the overlay shown while loading, at the end and on error. */
    public TextView statusView;
    public LinearLayout statusBox;
    public View retryButton;
    public LinearLayout topBar;
    public TextView titleView;
    public TextView infoView;
    public TextView previousButton;
    public TextView nextButton;
    /** Position to start from, in ms. */
    public long resumePosition;
    /** Series id ("series_id" extra); null for a movie. */
    public String seriesId;
    /** Same as seriesId: the argument of AppUtils.loadSeriesInfo. */
    public String series;
    /** What plays now; group is "movie" or "series". */
    public CatalogItem currentEpisode;
    /** Episodes of the series in order, once loaded; null before. */
    public ArrayList<CatalogItem> episodes;

    /**
     * A main-looper handler, so the periodic save runs on the thread the player is built and used
     * on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable saveTask = this::saveAndReschedule;
    /** Playback had reached the end when the screen was stopped; it is not restarted on return. */
    private boolean ended;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureLoggedIn()) return;

        Intent intent = getIntent();
        seriesId = intent.getStringExtra("series_id");
        series = seriesId;
        currentEpisode = new CatalogItem();
        String kind = intent.getStringExtra("kind");
        // An explicit kind extra wins; otherwise a series_id means an episode and its absence a
        // movie. The group becomes part of resumeKey.
        currentEpisode.group = kind != null ? kind : (seriesId != null ? "series" : "movie");
        String id = intent.getStringExtra("id");
        currentEpisode.streamId = id != null ? id : "";
        String title = intent.getStringExtra("title");
        currentEpisode.title = title != null ? title : "";
        String ext = intent.getStringExtra("ext");
        if (ext != null && !ext.isEmpty()) currentEpisode.containerExtension = ext;
        // Read only after currentEpisode is filled in, since resumeKey is built from its group and
        // streamId. 0 means start at the beginning.
        resumePosition = getSharedPreferences("resume", Context.MODE_PRIVATE).getLong(resumeKey(), 0L);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xff000000);
        setContentView(root);

        playerView = new PlayerView(this);
        playerView.setShowPreviousButton(false);
        playerView.setShowNextButton(false);
        playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);
        playerView.setKeepScreenOn(true);
        // Focus rests on the player, so any D-pad key brings up its controls.
        playerView.setFocusable(true);
        root.addView(playerView, new FrameLayout.LayoutParams(-1, -1));

        // Top bar: title and stream info, episode stepping and back. It follows the player
        // controls: shown with them, hidden with them.
        topBar = new LinearLayout(this);
        topBar.setGravity(Gravity.CENTER_VERTICAL);
        topBar.setPadding(AppUtils.toDp(this, 28), AppUtils.toDp(this, 18),
                AppUtils.toDp(this, 28), AppUtils.toDp(this, 30));
        topBar.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{0xcc000000, 0x00000000}));
        LinearLayout texts = AppUtils.createVerticalLayout(this);
        titleView = AppUtils.createLabel(this, "", 28);
        titleView.setTypeface(AppUtils.getBebasTypeface(this));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(titleView);
        infoView = AppUtils.createLabel(this, "", 13);
        infoView.setTextColor(0xffc6bbc2);
        infoView.setMaxLines(1);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(infoView);
        topBar.addView(texts, new LinearLayout.LayoutParams(0, -2, 1f));
        topBar.addView(new Space(this), new LinearLayout.LayoutParams(AppUtils.toDp(this, 16), 1));
        previousButton = AppUtils.createMenuButton(this, "‹ Anterior", new WatchActionTask(this, 0));
        nextButton = AppUtils.createMenuButton(this, "Siguiente ›", new WatchActionTask(this, 1));
        LinearLayout.LayoutParams stepParams = new LinearLayout.LayoutParams(-2, AppUtils.toDp(this, 42));
        stepParams.rightMargin = AppUtils.toDp(this, 12);
        topBar.addView(previousButton, stepParams);
        topBar.addView(nextButton, new LinearLayout.LayoutParams(stepParams));
        if (seriesId == null) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
        topBar.addView(AppUtils.createMenuButton(this, "‹ Volver", this::finish),
                new LinearLayout.LayoutParams(-2, AppUtils.toDp(this, 42)));
        root.addView(topBar, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        playerView.setControllerVisibilityListener(
                (PlayerView.ControllerVisibilityListener) this::onControllerVisibility);

        // Status overlay above the player controls: message plus the retry button on errors.
        statusBox = AppUtils.createVerticalLayout(this);
        statusBox.setGravity(Gravity.CENTER_HORIZONTAL);
        statusView = AppUtils.createLabel(this, "Cargando…", 18);
        statusView.setGravity(Gravity.CENTER);
        statusView.setShadowLayer(AppUtils.toDp(this, 4), 0f, 0f, 0xff000000);
        statusBox.addView(statusView, new LinearLayout.LayoutParams(AppUtils.toDp(this, 560), -2));
        retryButton = AppUtils.createMenuButton(this, "Reintentar", new WatchActionTask(this, 2));
        retryButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(AppUtils.toDp(this, 200), AppUtils.toDp(this, 44));
        retryParams.topMargin = AppUtils.toDp(this, 14);
        statusBox.addView(retryButton, retryParams);
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(-2, -2,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        statusParams.bottomMargin = AppUtils.toDp(this, 110);
        root.addView(statusBox, statusParams);

        // Playback itself starts in onStart, so it also starts again after the screen returns from
        // the background.
        playerView.requestFocus();
        // The series' episode list backs the previous/next buttons; it arrives later.
        if (seriesId != null) ZeusApp.executor.execute(new WatchActionTask(this, 3));
    }

    private void onControllerVisibility(int visibility) {
        // Focus leaves the top bar before it hides, so keys keep reaching the player.
        if (visibility != View.VISIBLE && topBar.hasFocus()) playerView.requestFocus();
        topBar.setVisibility(visibility);
    }

    /** Key of this title in the "resume" prefs, e.g. "movie12" or "series301". */
    public final String resumeKey() {
        return currentEpisode.group + currentEpisode.streamId;
    }

    /** Starts the current title from resumePosition, with the loading overlay up. */
    public final void startPlayback() {
        // Releasing first also removes a pending save, so a restart does not stack a second save
        // chain.
        releasePlayer();
        retryButton.setVisibility(View.GONE);
        statusView.setText("Cargando…");
        statusBox.setVisibility(View.VISIBLE);
        try {
            player = new PlaybackController(this, playerView, new PlayerEventListener(this, 3));
            player.load(AppUtils.getEpisodeUrl(this, currentEpisode), false);
            // The seek follows load, because a position can only be requested in an item that is
            // set.
            if (resumePosition > 0L) player.engine.seekTo(resumePosition);
            handler.postDelayed(saveTask, SAVE_INTERVAL_MS);
        } catch (Exception error) {
            // A player that failed part-way is released, so the retry button starts from a clean
            // state.
            releasePlayer();
            statusView.setText(AppUtils.errorMessage(error));
            retryButton.setVisibility(View.VISIBLE);
        }
        // Runs on success and on failure, so the title shows above the error message too.
        refreshInfo();
    }

    /** Safe to call at any time; stops the periodic save and releases the player. */
    public final void releasePlayer() {
        handler.removeCallbacks(saveTask);
        PlaybackController current = player;
        if (current != null) {
            player = null;
            current.release();
        }
    }

    /**
     * Stores the current position in the "resume" prefs and, for a series, as the episode's
     * progress (saveProgress never clears a seen mark). Nothing is written once playback has ended: the end
     * handler has already cleared the entry and marked the episode seen.
     */
    public final void savePosition() {
        PlaybackController current = player;
        if (current == null || current.engine.getPlaybackState() == Player.STATE_ENDED) return;
        long position = current.engine.getCurrentPosition();
        // Position 0 is not written, so a player that has not started yet does not wipe a saved
        // position.
        if (position <= 0L) return;
        resumePosition = position;
        getSharedPreferences("resume", Context.MODE_PRIVATE).edit().putLong(resumeKey(), position).apply();
        if (seriesId != null) AppUtils.saveProgress(this, seriesId, currentEpisode.streamId, position, false);
    }

    private void saveAndReschedule() {
        savePosition();
        // The chain ends by itself once the player is released.
        if (player != null) handler.postDelayed(saveTask, SAVE_INTERVAL_MS);
    }

    /** Index of the current episode in episodes, or -1 (list not loaded, or not in it). */
    public final int currentIndex() {
        if (episodes == null) return -1;
        for (int i = 0; i < episodes.size(); i++) {
            // Episodes are matched by streamId alone.
            if (episodes.get(i).streamId.equals(currentEpisode.streamId)) return i;
        }
        return -1;
    }

    /**
     * Title, and the info line: kind, season and episode when the list is known, and the title
     * and artist the stream itself declares, when it has them.
     */
    public final void refreshInfo() {
        if (titleView == null) return;
        titleView.setText(AppUtils.normalizeText(currentEpisode.title));
        StringBuilder info = new StringBuilder(seriesId == null ? "Película" : "Serie");
        int index = currentIndex();
        if (index >= 0) {
            CatalogItem listed = episodes.get(index);
            if (!listed.seasonNum.isEmpty()) info.append(" · Temporada ").append(listed.seasonNum);
            if (!listed.episodeNum.isEmpty()) info.append(" · Episodio ").append(listed.episodeNum);
        }
        if (player != null) {
            MediaMetadata metadata = player.engine.getMediaMetadata();
            if (!TextUtils.isEmpty(metadata.title)) info.append(" · ").append(metadata.title);
            if (!TextUtils.isEmpty(metadata.artist)) info.append(" · ").append(metadata.artist);
        }
        infoView.setText(info);
    }

    /** Plays the previous (-1) or next (+1) episode of the list; nothing at either end. */
    public final void step(int delta) {
        int index = currentIndex();
        int target = index + delta;
        // index < 0 returns first, so a list that is still null is never read.
        if (index < 0 || target < 0 || target >= episodes.size()) return;
        // Saved before the release, since savePosition reads the live player.
        savePosition();
        releasePlayer();
        currentEpisode = episodes.get(target);
        // Reads the new episode's own saved position: resumeKey now uses the new streamId.
        resumePosition = getSharedPreferences("resume", Context.MODE_PRIVATE).getLong(resumeKey(), 0L);
        // Cleared so onStart does not treat the new episode as finished.
        ended = false;
        startPlayback();
    }

    /** Reloads the stream from where it was (the retry action). */
    public final void refresh() {
        // Saving first also updates resumePosition, so the retry resumes where playback stopped.
        savePosition();
        releasePlayer();
        ended = false;
        startPlayback();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // playerView is null when onCreate stopped at the login check; ended keeps a finished
        // title from restarting on return.
        if (playerView != null && player == null && !ended) startPlayback();
    }

    @Override
    public final void onPause() {
        // Saved on every pause, so the position is kept even if the process dies before onStop.
        savePosition();
        super.onPause();
    }

    @Override
    public final void onStop() {
        if (player != null) {
            // Recorded before the release below, since the playback state goes with the player.
            ended = player.engine.getPlaybackState() == Player.STATE_ENDED;
            savePosition();
        }
        releasePlayer();
        super.onStop();
    }

    @Override
    public final void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
