/*
 * Runs a live TV screen: a category list, a filtered channel list and a side panel holding the
 * video frame, pause and fullscreen buttons and a seek row. loadChannels hands loading to a
 * background task, buildCategories turns the categories map into list rows, and filterChannels
 * narrows allChannels into filteredChannels by category, search text and parental visibility.
 * Every channel change goes through playChannel and parental control, and startStream arms a 15 s
 * timer for a .ts fallback. Fullscreen moves the same videoFrame into rootFrame under a lazily
 * built controls panel, and updateSeekControls keeps the seek widgets of both layouts in step with
 * a three-minute rewind window.
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.ScreenResultTask;
import app.lanrenia.tasks.ScreenLoadTask;
import androidx.media3.common.C;
import androidx.media3.exoplayer.ExoPlayer;


import app.lanrenia.tasks.DelayedUiTask;

import app.lanrenia.playback.PlaybackController;

import app.lanrenia.listeners.ClickListener;

import app.lanrenia.tasks.FrameTickRunnable;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.BitmapLoader;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.GradientListView;
import app.lanrenia.ui.MediaAdapter;
import app.lanrenia.ui.ParentalControl;
import app.lanrenia.ui.SearchWatcher;
import app.lanrenia.ui.SeekBarListener;
import app.lanrenia.ui.SeekTask;
import app.lanrenia.ui.TagPredicate;
import app.lanrenia.ui.TitleAdapter;
import app.lanrenia.ui.TvActions;
import app.lanrenia.ui.TvItemClickListener;
import app.lanrenia.ui.TvKeyListener;
import app.lanrenia.ui.PlaybackControlsKeyListener;
import app.lanrenia.ui.ValueComparator;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;



public class TvActivity extends BaseScreenActivity {
    // UI
    public EditText searchField;
    /**
     * Its rows line up index for index with categoryIds, which buildCategories fills alongside the
     * labels.
     */
    public ListView categoryList;
    public GradientListView channelList;
    /**
     * Column that holds statusText at index 0 and videoFrame at index 1; setFullscreen relies on
     * that slot when it puts the frame back.
     */
    public LinearLayout sidePanel;
    /**
     * The single container for the player; setFullscreen moves this view between sidePanel and
     * rootFrame rather than creating a second player surface.
     */
    public FrameLayout videoFrame;
    /**
     * Outer container set as content view; rootLayout is its first child and the fullscreen
     * videoFrame is added on top of it.
     */
    public FrameLayout rootFrame;
    /**
     * Fullscreen-only overlay; null whenever the screen is not fullscreen or the panel has not
     * been built yet, and dropped on every fullscreen switch.
     */
    public LinearLayout controlsPanel;
    public ImageView logoImage;
    public TextView titleText;
    public TextView dateLabel;
    /**
     * Created lazily on first showInfoOverlay and reused afterwards; infoLogo and infoTitle are
     * null until then.
     */
    public LinearLayout infoOverlay;
    public ImageView infoLogo;
    public TextView infoTitle;

    // State
    public final LinkedHashMap<String, String> categories = new LinkedHashMap<>();
    /**
     * Insertion-ordered map of category id to display name; its keys become categoryIds entries
     * and its order drives the order of the category rows.
     */
    public final ArrayList<CatalogItem> allChannels = new ArrayList<>();
    /**
     * Full catalog as loaded; filterChannels never modifies it and rebuilds filteredChannels from
     * it on each call.
     */
    public final ArrayList<CatalogItem> filteredChannels = new ArrayList<>();
    /**
     * Subset shown in channelList and the list switchChannel steps through, so channel up/down
     * follows the current filter and search.
     */
    public final ArrayList<String> categoryIds = new ArrayList<>();
    /**
     * Parallel to the category rows: index 0 is the empty id meaning all countries, and
     * "zx:events" is the synthetic events group header.
     */
    public String selectedCategory = "";
    /**
     * Empty means no category filter; "zx:events" selects the events group, which also matches
     * flagged channels in filterChannels.
     */
    public boolean eventsExpanded;
    /**
     * Decides whether buildCategories lists the individual event categories under the events
     * header and which arrow the header shows.
     */
    public boolean loading;
    /**
     * Guard for loadChannels: while true, further calls return without starting another load.
     */
    public boolean fullscreen;
    /**
     * Channel the screen considers selected; lifecycle hooks replay it, and resetPlayback clears
     * it when it is an adult channel.
     */
    public CatalogItem currentChannel;

    // Helpers
    public final BitmapLoader loader = new BitmapLoader();
    /**
     * Shared with showInfoOverlay, filterChannels and showControls; filterChannels clears its
     * executor queue so image requests for old rows are dropped.
     */
    public final Handler uiHandler = new Handler();
    /**
     * Posts all timed work here (tick, fallback, overlay and control hiding), which lets onDestroy
     * cancel everything with one call.
     */
    public final ParentalControl parental = new ParentalControl(this);
    public final HashSet<String> hiddenCategories = new HashSet<>();
    /**
     * Category ids that resetPlayback checks; if the selected one is in here it falls back to all
     * countries.
     */
    public final ArrayList<TextView> liveButtons = new ArrayList<>();
    /**
     * The next three lists collect the seek row widgets of both the side panel and the fullscreen
     * panel, so updateSeekControls can enable or dim every copy at once.
     */
    public final ArrayList<TextView> seekButtons = new ArrayList<>();
    public final ArrayList<SeekBar> seekBars = new ArrayList<>();

    // Runnables
    public final TvActions hideInfoRunnable = new TvActions(this, 0);
    /**
     * Posted 15 s after startStream and cancelled by tryFallback, onPause, onStop and every later
     * startStream.
     */
    public final TvActions fallbackRunnable = new TvActions(this, 1);
    /**
     * Posted once per onStart and removed in onStop; removing before posting keeps a second start
     * from queuing it twice.
     */
    public final FrameTickRunnable tickRunnable = new FrameTickRunnable(5, this);
    /**
     * Rescheduled 5 s ahead each time showControls or seekToPermille runs, so the panel hides only
     * after that long without either call.
     */
    public final TvActions hideControlsRunnable = new TvActions(this, 2);

    /**
     * Rewind window: 3 × 60 × 1000 = 180000 ms; seek targets and the seek bar scale are both
     * clamped to the last this-many milliseconds of the stream.
     */
    private static final long DVR_WINDOW_MS = 3 * 60 * 1000L;

    /**
     * Null whenever playback is torn down (onPause, onStop, resetPlayback for adult channels);
     * every method that reaches player.engine checks for null first.
     */
    public PlaybackController player;
    public PlayerView playerView;
    public DelayedUiTask task;

    /**
     * True from startStream until tryFallback runs, so only one .ts fallback is tried per stream
     * start.
     */
    public boolean fallbackPending;
    public TextView statusText;
    public TextView pauseButton;
    public TextView pauseInlineButton;
    /**
     * Exists only inside the fullscreen panel; updateSeekControls skips it while it is null.
     */
    public TextView rewindLabel;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login the method stops here, so none of the views below exist and no channels
        // load.
        if (!ensureLoggedIn()) return;
        setupHeader("Televisión");

        // rootLayout, taken from the base class, is pulled out of its current parent and wrapped
        // in a FrameLayout; this is what lets setFullscreen overlay videoFrame across the whole
        // window.
        rootFrame = new FrameLayout(this);
        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
        rootFrame.addView(rootLayout);
        setContentView(rootFrame);

        // Top search bar
        LinearLayout topBar = new LinearLayout(this);
        EditText field = AppUtils.createSearchField(this, "Buscar por nombre o número…");
        GradientDrawable searchBackground = AppUtils.createRoundedBackground(this, 1493172224);
        searchBackground.setStroke(1, -2138208366);
        field.setBackground(searchBackground);
        searchField = field;
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(0, AppUtils.toDp(this, 46), 1);
        searchParams.rightMargin = AppUtils.toDp(this, 14);
        topBar.addView(searchField, searchParams);
        topBar.addView(AppUtils.createMenuButton(this, "Reintentar", new TvActions(this, 9)));
        rootLayout.addView(topBar);

        // Main split layout
        LinearLayout mainLayout = new LinearLayout(this);
        // Width -1 with height 0 and weight 1 makes the split area take whatever vertical space
        // the top bar leaves.
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(-1, 0, 1f);
        mainParams.topMargin = AppUtils.toDp(this, 14);
        rootLayout.addView(mainLayout, mainParams);

        categoryList = new ListView(this);
        AppUtils.styleList(this, categoryList);
        GradientDrawable listBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{-584052193, -585691626, -435615474});
        listBg.setCornerRadius(AppUtils.toDp(this, 15));
        categoryList.setBackground(listBg);

        channelList = new GradientListView(this);
        AppUtils.styleList(this, channelList);
        channelList.setBackground(AppUtils.createGradientBackground(this,
                new int[]{-869980885, -871099368, -586873593}, 15));
        // Weights 22, 34 and 44 split the row among categories, channels and the side panel, since
        // each child's width is 0.
        mainLayout.addView(categoryList, new LinearLayout.LayoutParams(0, -1, 22));
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(0, -1, 34);
        gridParams.leftMargin = AppUtils.toDp(this, 16);
        mainLayout.addView(channelList, gridParams);

        sidePanel = AppUtils.createVerticalLayout(this);
        sidePanel.setPadding(AppUtils.toDp(this, 16), 0, 0, 0);
        mainLayout.addView(sidePanel, new LinearLayout.LayoutParams(0, -1, 44));

        statusText = AppUtils.createLabel(this, "Selecciona un canal", 18);
        statusText.setMaxLines(2);
        sidePanel.addView(statusText);

        videoFrame = new FrameLayout(this);
        videoFrame.setBackground(AppUtils.createRoundedBackground(this, 0xff000000));
        videoFrame.setClipToOutline(true);
        videoFrame.setElevation(AppUtils.toDp(this, 5));
        // The built-in controller is turned off and the view is kept out of focus, so D-pad
        // handling stays in dispatchKeyEvent and on videoFrame.
        playerView = new PlayerView(this, null);
        playerView.setUseController(false);
        playerView.setFocusable(false);
        videoFrame.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        // Added at index 1, right after statusText; setFullscreen uses the same index when it
        // returns the frame.
        sidePanel.addView(videoFrame, new LinearLayout.LayoutParams(-1, 0, 1));
        videoFrame.setFocusable(true);
        videoFrame.setOnClickListener(new ClickListener(6, this));

        LinearLayout.LayoutParams buttonRowParams = new LinearLayout.LayoutParams(-1, -2);
        buttonRowParams.topMargin = AppUtils.toDp(this, 14);
        LinearLayout buttonRow = new LinearLayout(this);
        // Kept in a field so updatePauseLabel can switch its text between Pausar and Reanudar.
        pauseInlineButton = AppUtils.createMenuButton(this, "Pausar", new TvActions(this, 10));
        buttonRow.addView(pauseInlineButton, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout.LayoutParams fullscreenButtonParams = new LinearLayout.LayoutParams(0, -2, 1);
        fullscreenButtonParams.leftMargin = AppUtils.toDp(this, 10);
        buttonRow.addView(AppUtils.createMenuButton(this, "Pantalla completa", new TvActions(this, 11)),
                fullscreenButtonParams);
        sidePanel.addView(buttonRow, buttonRowParams);

        // Built while fullscreen is false, so these widgets are tagged false and get no focus
        // links to pauseButton.
        LinearLayout seekRow = createSeekRow();
        LinearLayout.LayoutParams seekRowParams = new LinearLayout.LayoutParams(-1, -2);
        seekRowParams.topMargin = AppUtils.toDp(this, 8);
        sidePanel.addView(seekRow, seekRowParams);

        channelList.setOnItemClickListener(new TvItemClickListener(this, 0));
        categoryList.setOnKeyListener(new TvKeyListener(this));
        searchField.addTextChangedListener(new SearchWatcher(this, 1));

        // Loading is started here and again from onContentReady; the loading guard turns
        // overlapping calls into no-ops.
        loadChannels();
    }

    @Override
    public final void onContentReady() {
        loadChannels();
    }

    @Override
    public final void onStart() {
        super.onStart();
        uiHandler.removeCallbacks(tickRunnable);
        uiHandler.post(tickRunnable);
        // Replays the last channel through playChannel, so adult channels go through parental
        // control again after the screen returns.
        if (currentChannel != null) playChannel(currentChannel);
    }

    @Override
    public final void onStop() {
        uiHandler.removeCallbacks(tickRunnable);
        uiHandler.removeCallbacks(fallbackRunnable);
        // The overlay is hidden and playback reset before the player is released; resetPlayback
        // may already have released it and set it to null, which is why the null check follows.
        hideInfoOverlay();
        resetPlayback();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onStop();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onPause sets player to null, so this rebuilds playback only when a channel was selected
        // and nothing is playing.
        if (currentChannel != null && player == null) playChannel(currentChannel);
    }

    @Override
    public final void onPause() {
        // The fallback timer is cancelled with the player, since tryFallback would find player
        // null anyway and the pending flag would remain set.
        uiHandler.removeCallbacks(fallbackRunnable);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Flags the loader and interrupts its executor, then removes every callback and message on
        // uiHandler, because a null token matches all of them.
        loader.cancelled = true;
        loader.executor.shutdownNow();
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        showExitDialog();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        // Back and Escape are consumed on both down and up but open the exit dialog only on up, so
        // one press shows one dialog and fullscreen never exits straight back to the list.
        if (key == KeyEvent.KEYCODE_ESCAPE || key == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) showExitDialog();
            return true;
        }
        if (key == KeyEvent.KEYCODE_MEDIA_REWIND || key == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
            // Only the first down event seeks; repeats while the key is held are ignored, so one
            // press moves -5000 or +15000 ms. seekBy clamps the result.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
                seekBy(key == KeyEvent.KEYCODE_MEDIA_REWIND ? -5000L : 15000L);
            return true;
        }
        if (fullscreen && key == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Removing the hide callback right after showControls posted it keeps the panel up
                // while the remote is used to navigate it.
                showControls();
                pauseButton.requestFocusFromTouch();
                uiHandler.removeCallbacks(hideControlsRunnable);
            }
            return true;
        }
        // Decides whether fullscreen keys go to the panel's views or are taken as player
        // shortcuts.
        boolean controlsFocused = fullscreen && controlsPanel != null && controlsPanel.hasFocus();
        if (fullscreen && !controlsFocused && (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT
                || key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER
                || key == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Left or Right opens the panel and then moves focus from the pause button to the
                // first seek bar tagged true (one built for the fullscreen panel) that is enabled.
                if (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    showControls();
                    pauseButton.requestFocusFromTouch();
                    uiHandler.removeCallbacks(hideControlsRunnable);
                    for (SeekBar bar : seekBars) {
                        if (Boolean.TRUE.equals(bar.getTag()) && bar.isEnabled()) {
                            bar.requestFocusFromTouch();
                            break;
                        }
                    }
                } else {
                    showControls();
                    pauseButton.requestFocusFromTouch();
                    uiHandler.removeCallbacks(hideControlsRunnable);
                }
            }
            return true;
        }
        // With focus inside the panel, keys go through normal view dispatch so the D-pad moves
        // between its buttons and bar; only play/pause is let through to the toggle below.
        if (fullscreen && controlsFocused && key != KeyEvent.KEYCODE_BACK
                && key != KeyEvent.KEYCODE_ESCAPE && key != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            return super.dispatchKeyEvent(event);
        }
        // Reaches togglePause for the media play/pause key, or for center/enter while the
        // fullscreen pause button has focus; any other key takes the branch below.
        if (!(key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || (fullscreen && pauseButton != null && pauseButton.hasFocus()
                && (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER)))) {
            if (fullscreen) {
                // Keys in the up set step back one channel in filteredChannels and keys in the
                // down set step forward one, on the first down event only.
                boolean up = key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_CHANNEL_DOWN
                        || key == KeyEvent.KEYCODE_MEDIA_PREVIOUS || key == KeyEvent.KEYCODE_PAGE_DOWN;
                boolean down = key == KeyEvent.KEYCODE_DPAD_DOWN || key == KeyEvent.KEYCODE_CHANNEL_UP
                        || key == KeyEvent.KEYCODE_MEDIA_NEXT || key == KeyEvent.KEYCODE_PAGE_UP;
                if (up || down) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        switchChannel(up ? -1 : 1);
                    }
                    return true;
                }
                // In fullscreen, center, enter, back and escape that reach this point all lead to
                // the exit dialog on key up.
                if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER
                        || key == KeyEvent.KEYCODE_NUMPAD_ENTER || key == KeyEvent.KEYCODE_BACK
                        || key == KeyEvent.KEYCODE_ESCAPE) {
                    if (event.getAction() == KeyEvent.ACTION_UP) showExitDialog();
                    return true;
                }
            }
            return super.dispatchKeyEvent(event);
        }
        // Toggling on up only means a single press flips pause once, even though both down and up
        // are consumed.
        if (event.getAction() == KeyEvent.ACTION_UP) togglePause();
        return true;
    }

    /**
     * Starts one background load at a time; loadToken is incremented first, and ScreenLoadTask
     * runs on ZeusApp.executor with that new token.
     */
    public final void loadChannels() {
        if (loading) return;
        loading = true;
        int token = ++this.loadToken;
        footerText.setText("Cargando canales de tu cuenta…");
        ZeusApp.executor.execute(new ScreenLoadTask(token, 6, this));
    }

    public final void showInfoOverlay() {
        // Without a current channel nothing is shown and no hide timer is posted.
        if (currentChannel == null) return;
        if (infoOverlay == null) {
            infoOverlay = new LinearLayout(this);
            infoOverlay.setGravity(Gravity.CENTER_VERTICAL);
            infoOverlay.setPadding(AppUtils.toDp(this, 12), AppUtils.toDp(this, 8),
                    AppUtils.toDp(this, 14), AppUtils.toDp(this, 8));
            infoOverlay.setBackground(AppUtils.createRoundedBackground(this, -871230952));
            // Kept out of accessibility because the same text already appears in statusText and
            // the panel title.
            infoOverlay.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            infoLogo = new ImageView(this);
            infoLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                    AppUtils.toDp(this, 40), AppUtils.toDp(this, 30));
            logoParams.rightMargin = AppUtils.toDp(this, 10);
            infoOverlay.addView(infoLogo, logoParams);
            infoTitle = AppUtils.createLabel(this, "", 16);
            infoTitle.setMaxLines(1);
            infoTitle.setEllipsize(TextUtils.TruncateAt.END);
            infoOverlay.addView(infoTitle);
            FrameLayout.LayoutParams overlayParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT);
            overlayParams.setMargins(AppUtils.toDp(this, 18), AppUtils.toDp(this, 18),
                    AppUtils.toDp(this, 18), 0);
            videoFrame.addView(infoOverlay, overlayParams);
        }
        // Cancels any pending hide and running fade before refreshing, so a second call within 4 s
        // restarts the full 4 s instead of letting the first timer cut it short.
        uiHandler.removeCallbacks(hideInfoRunnable);
        infoOverlay.animate().cancel();
        infoTitle.setText(currentChannel.number + ": " + AppUtils.searchText(currentChannel));
        infoTitle.setTextSize(fullscreen ? 18 : 13);
        // Uses the screen width in fullscreen and the frame's width otherwise; before layout the
        // frame width can be 0, in which case toDp(this, 300) is used instead.
        int frameWidth = fullscreen ? getResources().getDisplayMetrics().widthPixels
                : videoFrame.getWidth();
        if (frameWidth <= 0) frameWidth = AppUtils.toDp(this, 300);
        // Cap = max(toDp 80, min(toDp 620 or 300, frame width minus toDp 112)). With toDp results
        // of 80, 300 and 112 and a 350-wide frame, the cap is max(80, min(300, 238)) = 238.
        infoTitle.setMaxWidth(Math.max(AppUtils.toDp(this, 80), Math.min(
                AppUtils.toDp(this, fullscreen ? 620 : 300), frameWidth - AppUtils.toDp(this, 112))));
        // An empty coverUrl hides the logo slot, so no image load is started for it.
        infoLogo.setVisibility(currentChannel.coverUrl.isEmpty() ? View.GONE : View.VISIBLE);
        if (!currentChannel.coverUrl.isEmpty()) {
            loader.load(this, infoLogo, currentChannel.coverUrl);
        }
        infoOverlay.setAlpha(1f);
        infoOverlay.setVisibility(View.VISIBLE);
        infoOverlay.bringToFront();
        uiHandler.postDelayed(hideInfoRunnable, 4000);
    }

    public final void hideInfoOverlay() {
        uiHandler.removeCallbacks(hideInfoRunnable);
        if (infoOverlay != null) {
            infoOverlay.animate().cancel();
            infoOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * The query is normalized once; the empty-query path filters by category, while a non-empty
     * query searches across all categories. Both paths first apply parental.isVisible.
     */
    public final void filterChannels() {
        String query = CatalogItem.normalize(searchField.getText().toString());
        filteredChannels.clear();
        ArrayList<String> names = new ArrayList<>();
        for (CatalogItem item : allChannels) {
            if (!parental.isVisible(item, selectedCategory)) continue;
            if (query.isEmpty()) {
                // Empty selectedCategory keeps everything; otherwise the item must share the
                // category id, or the events group must be selected and the item be flagged.
                if (!selectedCategory.isEmpty() && !selectedCategory.equals(item.categoryId)
                        && (!selectedCategory.equals("zx:events") || !item.flagged)) continue;
            } else {
                String normalizedQuery = CatalogItem.normalize(AppUtils.normalizeText(query));
                // An all-digit query that equals the channel number is accepted without any title
                // check; for example "7" matches channel number 7 even when its title lacks a 7.
                if (normalizedQuery.matches("[0-9]+")
                        && CatalogItem.parseIntOrZero(normalizedQuery) == item.number) {
                    // Exact number match.
                } else {
                    // Title and query get the same f1 / formula 1 rewrite to "formula uno", so
                    // either spelling on either side ends up as one substring test.
                    String title = CatalogItem.normalize(AppUtils.normalizeText(AppUtils.searchText(item)))
                            .replaceAll("\\b(?:f1|formula\\s*1)\\b", "formula uno");
                    String searchTerm = CatalogItem.normalize(AppUtils.normalizeText(normalizedQuery))
                            .replaceAll("\\b(?:f1|formula\\s*1)\\b", "formula uno");
                    if (!title.contains(searchTerm)) continue;
                }
            }
            filteredChannels.add(item);
            names.add(ParentalControl.isAdult(item.title) && CatalogItem.normalize(item.title).contains("porno")
                    ? "Picardía MX" : item.title);
        }
        // For numeric queries the result is reordered by ValueComparator built from that number.
        if (query.matches("[0-9]+")) {
            int targetNumber = CatalogItem.parseIntOrZero(query);
            Collections.sort(filteredChannels, new ValueComparator(targetNumber));
        }
        // Pending image loads queued for the previous rows are dropped before the new adapter is
        // attached.
        loader.executor.getQueue().clear();
        channelList.setAdapter(new MediaAdapter(this, 1));
        // The footer is reset only when nothing is playing, so playback status messages survive a
        // new search.
        if (currentChannel == null) footerText.setText("Tu entretenimiento");
    }

    /**
     * buildStreamUrl may throw, in which case no timer is armed and the caller handles the
     * exception (goLive shows an unavailable message).
     */
    public final void startStream(CatalogItem item) throws Exception {
        uiHandler.removeCallbacks(fallbackRunnable);
        String hlsUrl = AppUtils.buildStreamUrl(this, item);
        // The flag is set before the load and the 15 s timer after it; a pending timer from an
        // earlier call was removed above, so only the latest stream has a fallback armed.
        fallbackPending = true;
        // A URL ending in .ts is swapped to .m3u8 for the first attempt; tryFallback later swaps
        // .m3u8 back to .ts.
        player.load(hlsUrl.replaceFirst("\\.ts$", ".m3u8"), true);
        uiHandler.postDelayed(fallbackRunnable, 15000);
    }

    public final boolean tryFallback() {
        // Returns false when no fallback is pending, nothing is playing, or no channel is current;
        // it also returns false when building the URL throws, with the flag already cleared.
        if (!fallbackPending || player == null || currentChannel == null) return false;
        uiHandler.removeCallbacks(fallbackRunnable);
        fallbackPending = false;
        try {
            player.load(AppUtils.buildStreamUrl(this, currentChannel).replaceFirst("\\.m3u8$", ".ts"), true);
            footerText.setText("Conectando emisión alternativa…");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Does not touch the player; the item's adult flag and a ScreenResultTask wrapping the item go
     * to parental.requestAccess, which decides what runs.
     */
    public final void playChannel(CatalogItem item) {
        boolean adult = item.adult;
        ScreenResultTask action = new ScreenResultTask(this, item, 18);
        parental.requestAccess(adult, action);
    }

    public final void resetPlayback() {
        // Unlock state is dropped on every reset, so the next adult channel needs access granted
        // again.
        parental.unlocked = false;
        if (parental.dialog != null && parental.dialog.isShowing()) parental.dialog.dismiss();
        parental.prompting = false;
        // Only an adult channel is torn down: fullscreen is left first so the frame is back in the
        // side panel, then player and view are detached and the selection cleared.
        if (currentChannel != null && currentChannel.adult) {
            if (fullscreen) setFullscreen(false);
            if (player != null) {
                player.release();
                player = null;
            }
            playerView.setPlayer(null);
            currentChannel = null;
            hideInfoOverlay();
            statusText.setText("Selecciona un canal");
        }
        // Position 0 is always the empty "all countries" id in categoryIds, so checking row 0
        // matches setting selectedCategory to "".
        if (hiddenCategories.contains(selectedCategory)) {
            selectedCategory = "";
            categoryList.setItemChecked(0, true);
            filterChannels();
        }
    }

    public final void buildCategories() {
        // categoryIds and labels are filled in step so row i's label belongs to
        // categoryIds.get(i): all countries first, then the events group and its children when
        // expanded, then every non-event category.
        categoryIds.clear();
        categoryIds.add("");
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Todos los países");

        boolean hasEvents = false;
        for (String name : categories.values()) if (AppUtils.isEventTitle(name)) hasEvents = true;
        // The events header appears only when at least one category name counts as an event title;
        // its arrow shows the eventsExpanded state.
        if (hasEvents) {
            categoryIds.add("zx:events");
            labels.add(eventsExpanded ? "Eventos ▾" : "Eventos ▸");
            if (eventsExpanded) {
                for (Map.Entry<String, String> entry : categories.entrySet()) {
                    if (AppUtils.isEventTitle(entry.getValue())) {
                        categoryIds.add(entry.getKey());
                        labels.add(AppUtils.normalizeText(entry.getValue()));
                    }
                }
            }
        }

        for (Map.Entry<String, String> entry : categories.entrySet()) {
            if (!AppUtils.isEventTitle(entry.getValue())) {
                categoryIds.add(entry.getKey());
                labels.add(AppUtils.normalizeText(ParentalControl.categoryLabel(entry.getValue(), "live")));
            }
        }

        categoryList.setAdapter(new TitleAdapter(this, this, labels));
        categoryList.setOnItemClickListener(new TvItemClickListener(this, 1));
        // Restores the checked row; an event subcategory hidden by a collapsed group checks the
        // events header instead, and an id not found at all leaves nothing checked.
        int position = categoryIds.indexOf(selectedCategory);
        if (position < 0 && AppUtils.isEventTitle(categories.get(selectedCategory))) {
            position = categoryIds.indexOf("zx:events");
        }
        if (position >= 0) categoryList.setItemChecked(position, true);
    }

    /**
     * Steps through filteredChannels with wraparound; if the current channel is not in the list
     * (or none is current), it jumps to index 0 whatever the direction.
     */
    public final void switchChannel(int direction) {
        ArrayList<CatalogItem> items = filteredChannels;
        if (items.isEmpty()) return;
        int currentIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (currentChannel != null && items.get(i).streamId.equals(currentChannel.streamId)) {
                currentIndex = i;
                break;
            }
        }
        // Adding size keeps the index non-negative: with 5 items, index 0 and direction -1 give (5
        // + -1) % 5 = 4, and index 4 with +1 gives (5 + 5) % 5 = 0.
        CatalogItem next = items.get(currentIndex >= 0
                ? (items.size() + (currentIndex + direction)) % items.size()
                : 0);
        playChannel(next);
    }

    public final void setFullscreen(boolean enabled) {
        // Same-state calls return early, so repeated requests don't rebuild the panel or move the
        // frame.
        if (enabled == fullscreen) return;
        // The flag is set before showControls and createSeekRow run, since showControls returns
        // early unless fullscreen is true and the new widgets take it as their tag.
        fullscreen = enabled;
        uiHandler.removeCallbacks(hideControlsRunnable);
        if (controlsPanel != null) {
            // The panel is thrown away on every switch and its widgets pruned from the shared
            // lists with TagPredicate; each widget carries the fullscreen value it was created
            // under.
            videoFrame.removeView(controlsPanel);
            controlsPanel = null;
            liveButtons.removeIf(new TagPredicate(0));
            seekButtons.removeIf(new TagPredicate(1));
            seekBars.removeIf(new TagPredicate(2));
        }
        ((ViewGroup) videoFrame.getParent()).removeView(videoFrame);
        if (enabled) {
            rootLayout.setVisibility(View.GONE);
            rootFrame.addView(videoFrame, new FrameLayout.LayoutParams(-1, -1));
            videoFrame.requestFocus();
            showControls();
            showInfoOverlay();
        } else {
            hideInfoOverlay();
            rootLayout.setVisibility(View.VISIBLE);
            // Index 1 puts the frame back between statusText and the button row, where onCreate
            // first placed it.
            sidePanel.addView(videoFrame, 1, new LinearLayout.LayoutParams(-1, 0, 1));
            channelList.requestFocus();
        }
    }

    public final void showControls() {
        if (!fullscreen) return;
        // Built lazily once per fullscreen session; setFullscreen nulls controlsPanel, so the next
        // entry builds a fresh panel with new view ids.
        if (controlsPanel == null) {
            controlsPanel = AppUtils.createVerticalLayout(this);
            controlsPanel.setPadding(AppUtils.toDp(this, 18), AppUtils.toDp(this, 12),
                    AppUtils.toDp(this, 18), AppUtils.toDp(this, 12));
            controlsPanel.setBackground(AppUtils.createGradientBackground(this,
                    new int[]{-299887331, -301266160}, 14));
            LinearLayout headerRow = new LinearLayout(this);
            headerRow.setGravity(Gravity.CENTER_VERTICAL);
            logoImage = new ImageView(this);
            logoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                    AppUtils.toDp(this, 56), AppUtils.toDp(this, 42));
            logoParams.rightMargin = AppUtils.toDp(this, 14);
            headerRow.addView(logoImage, logoParams);
            titleText = AppUtils.createLabel(this, "", 22);
            titleText.setTypeface(AppUtils.getBodyTypeface(titleText.getContext(), true));
            titleText.setMaxLines(1);
            titleText.setEllipsize(TextUtils.TruncateAt.END);
            headerRow.addView(titleText, new LinearLayout.LayoutParams(0, -2, 1f));
            dateLabel = AppUtils.createLabel(this, "", 12);
            dateLabel.setTextColor(-3885119);
            dateLabel.setGravity(Gravity.RIGHT);
            dateLabel.setPadding(AppUtils.toDp(this, 18), 0, 0, 0);
            headerRow.addView(dateLabel, new LinearLayout.LayoutParams(-2, -2));
            controlsPanel.addView(headerRow);

            LinearLayout topRow = new LinearLayout(this);
            topRow.setGravity(Gravity.RIGHT);
            LinearLayout.LayoutParams topRowParams = new LinearLayout.LayoutParams(-1, -2);
            topRowParams.topMargin = AppUtils.toDp(this, 10);
            TextView channelsButton = AppUtils.createMenuButton(this, "Volver a la lista",
                    new TvActions(this, 3));
            channelsButton.setTextSize(12);
            topRow.addView(channelsButton, new LinearLayout.LayoutParams(-2, AppUtils.toDp(this, 36)));
            topRow.addView(new View(this), new LinearLayout.LayoutParams(0, 1, 1));
            String[] labels = {"◀ Anterior", "Pausar", "Siguiente ▶"};
            Runnable[] actions = {new TvActions(this, 4), new TvActions(this, 5),
                    new TvActions(this, 6)};
            for (int i = 0; i < labels.length; i++) {
                TextView button = AppUtils.createMenuButton(this, labels[i], actions[i]);
                // pauseButton is assigned before createSeekRow runs below, which needs it to be
                // non-null to wire the focus links and key listeners.
                if (i == 1) pauseButton = button;
                button.setId(View.generateViewId());
                button.setTextSize(12);
                button.setPadding(AppUtils.toDp(this, 14), AppUtils.toDp(this, 8),
                        AppUtils.toDp(this, 14), AppUtils.toDp(this, 8));
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        -2, AppUtils.toDp(this, 36));
                if (i < labels.length - 1) buttonParams.rightMargin = AppUtils.toDp(this, 10);
                topRow.addView(button, buttonParams);
            }
            controlsPanel.addView(topRow, topRowParams);

            // Built while fullscreen is true, so this row's bar, seek buttons and live button are
            // tagged true and linked for D-pad focus.
            LinearLayout seekRow = createSeekRow();
            LinearLayout.LayoutParams seekRowParams = new LinearLayout.LayoutParams(-1, -2);
            seekRowParams.topMargin = AppUtils.toDp(this, 8);
            controlsPanel.addView(seekRow, seekRowParams);
            rewindLabel = AppUtils.createLabel(this, "", 11);
            rewindLabel.setTextColor(0xffa0a0a0);
            controlsPanel.addView(rewindLabel);
            FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
                    -1, -2, Gravity.BOTTOM);
            panelParams.setMargins(AppUtils.toDp(this, 24), 0, AppUtils.toDp(this, 24),
                    AppUtils.toDp(this, 20));
            videoFrame.addView(controlsPanel, panelParams);
        }
        // Everything below runs on every call, so labels, rewind state, title, clock and logo are
        // refreshed each time the panel is shown.
        updatePauseLabel();
        updateSeekControls();
        titleText.setText(statusText.getText());
        // Formatted with a Spanish locale, so day and month names come out in Spanish.
        dateLabel.setText(new SimpleDateFormat("EEE, d MMM yyyy · HH:mm", new Locale("es")).format(new Date()));
        if (currentChannel != null && !currentChannel.coverUrl.isEmpty()) {
            logoImage.setVisibility(View.VISIBLE);
            loader.load(this, logoImage, currentChannel.coverUrl);
        } else {
            logoImage.setVisibility(View.GONE);
        }
        controlsPanel.setVisibility(View.VISIBLE);
        uiHandler.removeCallbacks(hideControlsRunnable);
        // The pending hide is replaced rather than added, so the panel hides 5 s after the latest
        // call.
        uiHandler.postDelayed(hideControlsRunnable, 5000);
    }

    public final void togglePause() {
        if (player == null || currentChannel == null) return;
        ExoPlayer engine = player.engine;
        // Only playWhenReady flips; the stream stays loaded, so resuming continues from the paused
        // position when the stream can rewind.
        engine.setPlayWhenReady(!engine.getPlayWhenReady());
        updatePauseLabel();
        // On streams without rewind, the footer says that pausing cannot be undone by going back
        // and that Al directo is the way back.
        if (!canRewind()) {
            footerText.setText(player.engine.getPlayWhenReady()
                    ? "Emisión sin retroceso · Al directo para volver"
                    : "Pausado · Este canal no permite retroceder");
        }
    }

    public final void updatePauseLabel() {
        // With no player the label reads Pausar, because paused requires a player whose
        // playWhenReady is false.
        boolean paused = player != null && !player.engine.getPlayWhenReady();
        String label = paused ? "Reanudar" : "Pausar";
        if (pauseInlineButton != null) pauseInlineButton.setText(label);
        if (pauseButton != null) pauseButton.setText(label);
    }

    public final boolean canRewind() {
        // getDuration returns C.TIME_UNSET, a negative value, when the length is unknown, so the >
        // 0 test also excludes streams of unknown length.
        return player != null && player.engine.isCurrentMediaItemSeekable() && player.engine.getDuration() > 0L;
    }

    public final void seekBy(long offsetMs) {
        if (!canRewind()) return;
        ExoPlayer engine = player.engine;
        long position = engine.getCurrentPosition();
        long duration = Math.max(0L, player.engine.getDuration());
        // The target is clamped to [duration - 180000, duration]. With duration 600000 and
        // position 422000, a -5000 press gives 417000, which is raised to 420000, the start of the
        // window.
        long seekTo = Math.max(Math.max(0L, duration - DVR_WINDOW_MS),
                Math.min(duration, position + offsetMs));
        engine.seekTo(seekTo);
        updateLiveLabel();
        if (fullscreen) showControls();
    }

    public final void goLive() {
        if (player == null || currentChannel == null) return;
        // A rewindable stream seeks to its default position and is re-prepared if it is in an
        // error state; any other stream is restarted via startStream, which also re-arms the
        // fallback timer.
        if (canRewind()) {
            player.engine.seekToDefaultPosition();
            if (player.engine.getPlayerError() != null) player.engine.prepare();
            player.engine.setPlayWhenReady(true);
            updateLiveLabel();
        } else {
            try {
                startStream(currentChannel);
                footerText.setText("Conectando al directo…");
            } catch (Exception e) {
                footerText.setText("Canal no disponible en estos momentos.");
            }
        }
        updatePauseLabel();
        updateSeekControls();
    }

    public final void updateSeekControls() {
        boolean canSeek = canRewind();
        boolean hasChannel = player != null && currentChannel != null;
        // The rewind label shows min(180, duration in seconds): a 120000 ms stream shows 120 s,
        // and a 600000 ms one shows 180 s.
        if (rewindLabel != null) {
            rewindLabel.setText(canSeek
                    ? "Retroceso disponible: " + Math.min(180L, player.engine.getDuration() / 1000L) + " s"
                    : hasChannel ? "Esta emisión no permite retroceder" : "");
        }
        for (TextView button : seekButtons) {
            button.setEnabled(canSeek);
            button.setFocusable(canSeek);
            button.setAlpha(canSeek ? 1f : 0.35f);
        }
        for (TextView button : liveButtons) {
            button.setEnabled(hasChannel);
            button.setFocusable(hasChannel);
            button.setAlpha(hasChannel ? 1f : 0.35f);
        }
        for (SeekBar bar : seekBars) {
            bar.setEnabled(canSeek);
            bar.setFocusable(canSeek);
            bar.setAlpha(canSeek ? 1f : 0.35f);
            // A bar being dragged or focused is left alone so programmatic updates don't fight the
            // user's input.
            if (!bar.isPressed() && !bar.hasFocus()) {
                long duration = canSeek ? player.engine.getDuration() : 0L;
                long windowStart = Math.max(0L, duration - DVR_WINDOW_MS);
                // Position is mapped into the window as per-mille: duration 600000 (window start
                // 420000) and position 510000 give 90000 × 1000 / 180000 = 500. Math.max(1, …)
                // prevents division by zero and the clamp keeps the value within 0..1000.
                int progress = canSeek
                        ? (int) Math.max(0L, Math.min(1000L,
                        (player.engine.getCurrentPosition() - windowStart) * 1000L
                                / Math.max(1L, duration - windowStart)))
                        : 0;
                bar.setProgress(progress);
            }
        }
    }

    public final void seekToPermille(int permille) {
        if (!canRewind()) return;
        long duration = player.engine.getDuration();
        long windowStart = Math.max(0L, duration - DVR_WINDOW_MS);
        // permille runs 0..1000, matching the bar's max. With
        // duration 600000, a value of 250 seeks to 420000 + 180000*250/1000 = 465000.
        player.engine.seekTo(windowStart
                + (duration - windowStart) * permille / 1000L);
        // Only the fullscreen hide timer is rescheduled here; the panel itself is not rebuilt, so
        // dragging the bar does not reset focus.
        updateLiveLabel();
        if (fullscreen) {
            uiHandler.removeCallbacks(hideControlsRunnable);
            uiHandler.postDelayed(hideControlsRunnable, 5000);
        }
    }

    /**
     * Writes the footer from the player's live offset and then refreshes the seek widgets; nothing
     * happens when no player exists.
     */
    public final void updateLiveLabel() {
        if (player == null) return;
        // Distance behind the live edge: wall-clock time minus window start minus content position.
        long delay = player.engine.getCurrentLiveOffset();
        // Both an unknown delay (C.TIME_UNSET, what getCurrentLiveOffset returns when the distance
        // behind the live edge is unknown) and a delay of 20 s or less count as live.
        String label = delay != C.TIME_UNSET && delay > 20000
                ? "Reproducción con retraso · Al directo para volver" : "EN DIRECTO";
        // This label overwrites whatever footer message was showing before.
        footerText.setText(label);
        updateSeekControls();
    }

    /**
     * Builds one row of −5 s, seek bar, +15 s and Al directo; the same method serves the side
     * panel and the fullscreen panel, told apart by the fullscreen flag at build time.
     */
    public final LinearLayout createSeekRow() {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView minus5 = createSeekButton("−5 s", -5000);
        LinearLayout.LayoutParams minus5Params = new LinearLayout.LayoutParams(-2, AppUtils.toDp(this, 36));
        minus5Params.rightMargin = AppUtils.toDp(this, 6);
        row.addView(minus5, minus5Params);

        SeekBar seekBar = new SeekBar(this);
        seekBar.setContentDescription("Línea de tiempo del canal");
        seekBar.setId(View.generateViewId());
        // A maximum of 1000 matches the per-mille scale used by updateSeekControls and
        // seekToPermille; a key step of 50 moves 5% of the window, 9000 ms of a full 180000 ms
        // window.
        seekBar.setMax(1000);
        seekBar.setKeyProgressIncrement(50);
        seekBar.setProgressTintList(ColorStateList.valueOf(-1236155));
        seekBar.setThumbTintList(ColorStateList.valueOf(-11302));
        // The tag holds the fullscreen flag of build time, which dispatchKeyEvent compares with
        // Boolean.TRUE to find the panel's bar.
        seekBar.setTag(fullscreen);
        seekBars.add(seekBar);
        row.addView(seekBar, new LinearLayout.LayoutParams(0, AppUtils.toDp(this, 40), 1));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

        TextView plus15 = createSeekButton("+15 s", 15000);
        LinearLayout.LayoutParams plus15Params = new LinearLayout.LayoutParams(-2, AppUtils.toDp(this, 36));
        plus15Params.leftMargin = AppUtils.toDp(this, 6);
        row.addView(plus15, plus15Params);

        TextView liveButton = AppUtils.createMenuButton(this, "Al directo", new TvActions(this, 7));
        liveButton.setId(View.generateViewId());
        liveButton.setTextSize(12);
        liveButton.setTag(fullscreen);
        // Focus links and key listeners are wired only for the fullscreen row and only when
        // pauseButton exists, so the side-panel row keeps default D-pad navigation.
        if (fullscreen && pauseButton != null) {
            seekBar.setNextFocusUpId(pauseButton.getId());
            seekBar.setNextFocusDownId(minus5.getId());
            minus5.setNextFocusUpId(seekBar.getId());
            minus5.setNextFocusRightId(plus15.getId());
            plus15.setNextFocusLeftId(minus5.getId());
            plus15.setNextFocusRightId(liveButton.getId());
            plus15.setNextFocusUpId(seekBar.getId());
            liveButton.setNextFocusLeftId(plus15.getId());
            liveButton.setNextFocusUpId(seekBar.getId());
            pauseButton.setNextFocusDownId(seekBar.getId());
            pauseButton.setOnKeyListener(new PlaybackControlsKeyListener(seekBar, liveButton, 0));
            seekBar.setOnKeyListener(new PlaybackControlsKeyListener(this, minus5, 1));
        }
        liveButtons.add(liveButton);
        LinearLayout.LayoutParams liveParams = new LinearLayout.LayoutParams(-2, AppUtils.toDp(this, 36));
        liveParams.leftMargin = AppUtils.toDp(this, 8);
        row.addView(liveButton, liveParams);
        // Called at the end so the new widgets start with the right enabled state and bar position
        // instead of their defaults.
        updateSeekControls();
        return row;
    }

    /**
     * The content description depends only on the sign of offsetMs, so it reads correctly only for
     * the -5000 and +15000 offsets used in createSeekRow.
     */
    public final TextView createSeekButton(String label, long offsetMs) {
        TextView button = AppUtils.createMenuButton(this, label,
                new SeekTask(this, offsetMs));
        button.setId(View.generateViewId());
        button.setTextSize(12);
        button.setPadding(AppUtils.toDp(this, 10), AppUtils.toDp(this, 8),
                AppUtils.toDp(this, 10), AppUtils.toDp(this, 8));
        button.setContentDescription(offsetMs < 0 ? "Retroceder 5 segundos" : "Adelantar 15 segundos");
        // Tagged with the current fullscreen flag like the bar and live button, and added to
        // seekButtons so updateSeekControls can enable or dim it.
        button.setTag(fullscreen);
        seekButtons.add(button);
        return button;
    }
}
