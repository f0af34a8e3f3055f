/*
 * Builds the home screen in code and drives a muted live preview of the selected channel next to
 * two poster carousels. onCreate assembles a sidebar menu, a header with clock labels, a hero
 * panel holding the PlayerView, and a library row whose two cards create movieCard and seriesCard.
 * These views exist only when ensureLoggedIn returns true, so the lifecycle methods check
 * playerView or movieCard before touching them. startPlayback and stopPlayback share player,
 * tsStream, handler and timeoutTask: each start first stops the previous player, and each stop
 * cancels the pending timeout. loadToken is bumped on every resume and pause.
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.ScreenLoadTask;

import app.lanrenia.playback.PlaybackController;

import app.lanrenia.listeners.ClickListener;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseActivity;
import app.lanrenia.ui.CarouselTask;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.PlayerEventListener;
import app.lanrenia.ui.HomeActionTask;
import app.lanrenia.ui.IconTextButton;
import app.lanrenia.ui.LogoView;
import app.lanrenia.ui.PosterCarousel;
import app.lanrenia.ui.PulseView;
import app.lanrenia.ui.RunnableClickListener;

import androidx.media3.common.C;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

public class HomeActivity extends BaseActivity {
    public PlayerView playerView;
    /**
     * Channel to preview; startPlayback does nothing while it is null.
     */
    public CatalogItem channel;
    /**
     * Current preview player, or null when nothing plays; stopPlayback releases it and clears the
     * field.
     */
    public PlaybackController player;
    public TextView lastChannelLabel;
    public PulseView liveIndicator;
    public PosterCarousel movieCard;
    public PosterCarousel seriesCard;
    /**
     * Bound to the looper of the thread that constructs the activity; it carries timeoutTask.
     */
    public final Handler handler = new Handler();
    /**
     * One shared instance, so the removeCallbacks call in stopPlayback can find the exact runnable
     * that startPlayback posted.
     */
    public final HomeActionTask timeoutTask = new HomeActionTask(this, 8);
    /**
     * True between onResume and onPause; startPlayback checks it.
     */
    public boolean resumed;
    /**
     * Records whether the current player was started with the raw .ts URL rather than its .m3u8
     * form.
     */
    public boolean tsStream;
    /**
     * Counter handed to ScreenLoadTask; it goes up on each resume and each pause.
     */
    public int loadToken;

    public final void openCatalog(String str) {
        Intent intent = new Intent(this, CatalogActivity.class);
        intent.putExtra("kind", str);
        startActivity(intent);
    }

    /**
     * Starts a preview of channel in playerView, using the raw URL when useTs is true or the HLS
     * form otherwise. Example: with tsStream true, startPlayback(false) still runs, releasing the
     * .ts player and loading the .m3u8 one, while startPlayback(true) in the same state returns at
     * once.
     */
    public final void startPlayback(boolean useTs) {
        // Playback starts only while the activity is resumed and a channel is set. A request with
        // useTs true is ignored while tsStream is already true; any other request replaces the current
        // player.
        if (resumed && channel != null && (!useTs || !tsStream)) {
            // The earlier player is released and its timeout cancelled before the new one is
            // built, so the old one does not keep running alongside it.
            stopPlayback();
            tsStream = useTs;
            player = new PlaybackController(this, this.playerView, new PlayerEventListener(this, 1));
            ExoPlayer corePlayer = player.engine;
            // Builds on the engine's current parameters rather than defaults, so only the audio
            // track setting changes.
            TrackSelectionParameters.Builder builder = corePlayer.getTrackSelectionParameters().buildUpon();
            // The preview player plays no audio.
            builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true);
            corePlayer.setTrackSelectionParameters(builder.build());
            try {
                String url = AppUtils.buildStreamUrl(this, this.channel);
                // When useTs is false the URL's trailing ".ts" is swapped for ".m3u8", so "…/42.ts"
                // becomes "…/42.m3u8". A URL without that suffix is passed through unchanged.
                if (!useTs) {
                    url = url.replaceFirst("\\.ts$", ".m3u8");
                }
                player.load(url, true);
                if (!useTs) {
                    // Only the HLS attempt gets the 12-second timer; a .ts start posts nothing.
                    this.handler.postDelayed(this.timeoutTask, 12000L);
                }
            } catch (Exception unused) {
                // A failure while building the URL or loading tears the new player down again,
                // leaving player null.
                stopPlayback();
            }
        }
    }

    /**
     * Every step checks for null, so this can run when nothing is playing, as it does from
     * onPause, onDestroy and openLiveTv.
     */
    public final void stopPlayback() {
        PulseView pulseView = this.liveIndicator;
        if (pulseView != null) {
            pulseView.setPulsing(false);
        }
        this.handler.removeCallbacks(this.timeoutTask);
        PlaybackController current = this.player;
        if (current != null) {
            current.release();
            this.player = null;
        }
    }

    /**
     * Appends a full-width row 48 dp tall with 6 dp below it; the label, the int i and runnable
     * are passed to IconTextButton as given.
     */
    public final void addMenuItem(LinearLayout linearLayout, String str, int i, Runnable runnable) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, AppUtils.toDp(this, 48));
        layoutParams.bottomMargin = AppUtils.toDp(this, 6);
        linearLayout.addView(new IconTextButton(this, str, i, runnable), layoutParams);
    }

    /**
     * Builds one focusable card: a text column and a poster carousel side by side in a 52:48
     * weight split. The title alone picks the carousel: exactly "Películas" makes a movie carousel
     * stored in movieCard, and any other title makes a series carousel stored in seriesCard, so a
     * second call of the same kind overwrites that field.
     */
    public final void addLibraryCard(LinearLayout linearLayout, String str, String str2, Runnable runnable) {
        PosterCarousel posterCarousel;
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setGravity(16);
        linearLayout2.setPadding(AppUtils.toDp(this, 14), AppUtils.toDp(this, 12), AppUtils.toDp(this, 12), AppUtils.toDp(this, 12));
        linearLayout2.setBackground(AppUtils.createButtonBackground(this));
        linearLayout2.setFocusable(true);
        linearLayout2.setOnClickListener(new RunnableClickListener(1, runnable));
        linearLayout2.setContentDescription(str);
        // The tag is "library-" plus the title, for example "library-Series".
        linearLayout2.setTag("library-" + str);
        LinearLayout createVerticalLayout = AppUtils.createVerticalLayout(this);
        TextView createLabel = AppUtils.createLabel(this, str, 13);
        createLabel.setTypeface(AppUtils.getBodyTypeface(this, true));
        createVerticalLayout.addView(createLabel);
        TextView createLabel2 = AppUtils.createLabel(this, str2, 12);
        createLabel2.setTypeface(AppUtils.getRegularTypeface(this));
        createLabel2.setTextColor(-4937554);
        createLabel2.setPadding(0, AppUtils.toDp(this, 16), 0, 0);
        createVerticalLayout.addView(createLabel2);
        linearLayout2.addView(createVerticalLayout, new LinearLayout.LayoutParams(0, -2, 52.0f));
        if (str.equals("Películas")) {
            PosterCarousel posterCarousel2 = new PosterCarousel(this, "movie");
            movieCard = posterCarousel2;
            posterCarousel = posterCarousel2;
        } else {
            PosterCarousel posterCarousel3 = new PosterCarousel(this, "series");
            seriesCard = posterCarousel3;
            posterCarousel = posterCarousel3;
        }
        linearLayout2.addView(posterCarousel, new LinearLayout.LayoutParams(0, AppUtils.toDp(this, 96), 48.0f));
        // Width 0 with weight 1 gives each card an equal share of the row, with a fixed height of
        // 124 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, AppUtils.toDp(this, 124), 1.0f);
        layoutParams.rightMargin = AppUtils.toDp(this, 14);
        linearLayout.addView(linearLayout2, layoutParams);
    }

    /**
     * Stops the preview before starting TvActivity with the resume_last extra set to true.
     */
    public final void openLiveTv() {
        stopPlayback();
        startActivity(new Intent(this, TvActivity.class).putExtra("resume_last", true));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When ensureLoggedIn returns false nothing is built, and playerView, movieCard and
        // seriesCard stay null.
        if (ensureLoggedIn()) {
            LinearLayout root = new LinearLayout(this);
            root.setBackground(AppUtils.createScreenBackground(this));
            root.setPadding(AppUtils.toDp(this, 20), AppUtils.toDp(this, 20), AppUtils.toDp(this, 20), AppUtils.toDp(this, 20));
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setBackground(AppUtils.createScreenBackground(this));
            // Replaces the background set two lines up with a transparent colour, so only the
            // outer frame draws the screen background and the faint logo added beneath root shows
            // through.
            root.setBackgroundColor(0);
            LogoView logoView = new LogoView(this, true);
            logoView.setAlpha(0.045f);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.toDp(this, 540), AppUtils.toDp(this, 390), 21);
            layoutParams.rightMargin = AppUtils.toDp(this, 35);
            frameLayout.addView(logoView, layoutParams);
            // Root is added after the logo, so it is drawn on top of it and fills the frame.
            frameLayout.addView(root, new FrameLayout.LayoutParams(-1, -1));
            setContentView(frameLayout);
            AppUtils.fadeIn(root);
            ScrollView scrollView = new ScrollView(this);
            scrollView.setFillViewport(true);
            scrollView.setVerticalScrollBarEnabled(false);
            LinearLayout createVerticalLayout = AppUtils.createVerticalLayout(this);
            createVerticalLayout.setPadding(AppUtils.toDp(this, 12), AppUtils.toDp(this, 22), AppUtils.toDp(this, 12), AppUtils.toDp(this, 16));
            createVerticalLayout.setBackground(AppUtils.createGradientBackground(this, new int[]{-584052193, -585691626, -435615474}, 18));
            scrollView.addView(createVerticalLayout, new FrameLayout.LayoutParams(-1, -2));
            // Sidebar column, fixed at 172 dp wide and full height.
            root.addView(scrollView, new LinearLayout.LayoutParams(AppUtils.toDp(this, 172), -1));
            LogoView logoView2 = new LogoView(this, false);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(AppUtils.toDp(this, 106), AppUtils.toDp(this, 74));
            layoutParams2.gravity = 1;
            createVerticalLayout.addView(logoView2, layoutParams2);
            TextView createLabel = AppUtils.createLabel(this, "TU ENTRETENIMIENTO", 8);
            createLabel.setTextColor(-5664352);
            createLabel.setGravity(17);
            createLabel.setLetterSpacing(0.12f);
            createLabel.setPadding(0, AppUtils.toDp(this, 8), 0, AppUtils.toDp(this, 26));
            createVerticalLayout.addView(createLabel);
            addMenuItem(createVerticalLayout, "Televisión", 0, new HomeActionTask(this, 0));
            addMenuItem(createVerticalLayout, "Películas", 1, new HomeActionTask(this, 1));
            addMenuItem(createVerticalLayout, "Series", 2, new HomeActionTask(this, 2));
            // The weighted Space takes the leftover height; with fillViewport set, this pushes "Mi
            // cuenta" and "Acerca de" to the bottom of the sidebar when the menu is shorter than
            // the screen.
            createVerticalLayout.addView(new Space(this), new LinearLayout.LayoutParams(1, AppUtils.toDp(this, 24), 1.0f));
            View view = new View(this);
            view.setBackgroundColor(641674553);
            ViewGroup.MarginLayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, AppUtils.toDp(this, 1));
            layoutParams3.setMargins(AppUtils.toDp(this, 12), AppUtils.toDp(this, 12), AppUtils.toDp(this, 12), AppUtils.toDp(this, 14));
            createVerticalLayout.addView(view, layoutParams3);
            addMenuItem(createVerticalLayout, "Mi cuenta", 3, new HomeActionTask(this, 3));
            addMenuItem(createVerticalLayout, "Acerca de", 4, new HomeActionTask(this, 4));
            ScrollView scrollView2 = new ScrollView(this);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0, -1, 1.0f);
            layoutParams4.topMargin = AppUtils.toDp(this, 16);
            layoutParams4.bottomMargin = AppUtils.toDp(this, 16);
            // The main pane takes all remaining width through weight 1.
            root.addView(scrollView2, layoutParams4);
            scrollView2.setVerticalScrollBarEnabled(false);
            LinearLayout createVerticalLayout2 = AppUtils.createVerticalLayout(this);
            createVerticalLayout2.setPadding(AppUtils.toDp(this, 32), AppUtils.toDp(this, 28), AppUtils.toDp(this, 32), AppUtils.toDp(this, 24));
            scrollView2.addView(createVerticalLayout2);
            TextView createLabel2 = AppUtils.createLabel(this, "Bienvenido a tu entretenimiento", 28);
            createLabel2.setTypeface(AppUtils.getBebasTypeface(this));
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setGravity(48);
            LinearLayout createVerticalLayout3 = AppUtils.createVerticalLayout(this);
            linearLayout.addView(createVerticalLayout3, new LinearLayout.LayoutParams(0, -2, 1.0f));
            createVerticalLayout3.addView(createLabel2);
            LinearLayout createVerticalLayout4 = AppUtils.createVerticalLayout(this);
            createVerticalLayout4.setPadding(AppUtils.toDp(this, 18), 0, 0, 0);
            this.clockDateText = AppUtils.createLabel(this, "", 11);
            this.clockDateText.setGravity(5);
            this.clockDateText.setTextColor(-4411208);
            this.clockTimeText = AppUtils.createLabel(this, "", 26);
            this.clockTimeText.setTypeface(AppUtils.getBodyTypeface(this, true));
            this.clockTimeText.setGravity(5);
            createVerticalLayout4.addView(this.clockDateText);
            createVerticalLayout4.addView(this.clockTimeText);
            linearLayout.addView(createVerticalLayout4, new LinearLayout.LayoutParams(-2, -2));
            createVerticalLayout2.addView(linearLayout);
            // Called only after both clock labels exist, since they are created just above.
            updateClock();
            TextView createLabel3 = AppUtils.createLabel(this, "Elige qué quieres ver", 13);
            createLabel3.setTypeface(AppUtils.getRegularTypeface(this));
            createLabel3.setTextColor(-6250336);
            createLabel3.setPadding(0, AppUtils.toDp(this, 6), 0, AppUtils.toDp(this, 24));
            createVerticalLayout3.addView(createLabel3);
            LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setGravity(16);
            linearLayout2.setPadding(AppUtils.toDp(this, 24), AppUtils.toDp(this, 20), AppUtils.toDp(this, 24), AppUtils.toDp(this, 20));
            linearLayout2.setBackground(AppUtils.createGradientBackground(this, new int[]{-1000599259, -1339814372, -2146235371}, 0));
            // Hero panel, fixed at 218 dp tall, split 52:48 between the text column and the
            // preview column.
            createVerticalLayout2.addView(linearLayout2, new LinearLayout.LayoutParams(-1, AppUtils.toDp(this, 218)));
            LinearLayout createVerticalLayout5 = AppUtils.createVerticalLayout(this);
            linearLayout2.addView(createVerticalLayout5, new LinearLayout.LayoutParams(0, -2, 52.0f));
            TextView createLabel4 = AppUtils.createLabel(this, "EN DIRECTO · A TU RITMO", 11);
            createLabel4.setTextColor(-36231);
            LinearLayout linearLayout3 = new LinearLayout(this);
            linearLayout3.setGravity(16);
            linearLayout3.addView(createLabel4);
            // Kept in a field so stopPlayback can switch its pulse off.
            this.liveIndicator = new PulseView(this);
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(AppUtils.toDp(this, 20), AppUtils.toDp(this, 20));
            layoutParams5.leftMargin = AppUtils.toDp(this, 5);
            linearLayout3.addView(this.liveIndicator, layoutParams5);
            createVerticalLayout5.addView(linearLayout3);
            TextView createLabel5 = AppUtils.createLabel(this, "Tus historias.\nTu televisión.", 32);
            createLabel5.setTypeface(AppUtils.getBebasTypeface(this));
            createLabel5.setPadding(0, AppUtils.toDp(this, 10), 0, AppUtils.toDp(this, 14));
            createVerticalLayout5.addView(createLabel5);
            View createMenuButton = AppUtils.createMenuButton(this, "▶ Ver televisión", new HomeActionTask(this, 5));
            createVerticalLayout5.addView(createMenuButton, new LinearLayout.LayoutParams(AppUtils.toDp(this, 230), AppUtils.toDp(this, 42)));
            LinearLayout createVerticalLayout6 = AppUtils.createVerticalLayout(this);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(0, -1, 48.0f);
            layoutParams6.leftMargin = AppUtils.toDp(this, 22);
            linearLayout2.addView(createVerticalLayout6, layoutParams6);
            FrameLayout frameLayout2 = new FrameLayout(this);
            frameLayout2.setBackground(AppUtils.createRoundedBackground(this, -16185075));
            frameLayout2.setClipToOutline(true);
            // Inflated against frameLayout2 without attaching it, then added explicitly with
            // match-parent params.
            PlayerView playerView = (PlayerView) getLayoutInflater().inflate(R.layout.widget_video_player, frameLayout2, false);
            this.playerView = playerView;
            frameLayout2.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
            View view2 = new View(this);
            view2.setImportantForAccessibility(2);
            view2.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{722958, 722958, 722958, 722958, 134940686, 470485006, 1007355918, 1678444558, -1609889778}));
            // Added after playerView, so this gradient is drawn over the video.
            frameLayout2.addView(view2, new FrameLayout.LayoutParams(-1, -1));
            frameLayout2.setFocusable(true);
            frameLayout2.setContentDescription("Volver al último canal");
            frameLayout2.setOnClickListener(new ClickListener(5, this));
            // Replaces the rounded background set above, so the frame ends up with the button
            // background.
            frameLayout2.setBackground(AppUtils.createButtonBackground(this));
            createVerticalLayout6.addView(frameLayout2, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            TextView createLabel6 = AppUtils.createLabel(this, "Último canal", 11);
            this.lastChannelLabel = createLabel6;
            createLabel6.setMaxLines(1);
            // One line, ellipsized at the end, so a long channel name cannot grow the preview
            // column.
            this.lastChannelLabel.setEllipsize(TextUtils.TruncateAt.END);
            this.lastChannelLabel.setPadding(0, AppUtils.toDp(this, 5), 0, 0);
            createVerticalLayout6.addView(this.lastChannelLabel);
            TextView createLabel7 = AppUtils.createLabel(this, "Explora tu biblioteca", 21);
            createLabel7.setTypeface(AppUtils.getBebasTypeface(this));
            createLabel7.setPadding(0, AppUtils.toDp(this, 24), 0, AppUtils.toDp(this, 14));
            createVerticalLayout2.addView(createLabel7);
            LinearLayout linearLayout4 = new LinearLayout(this);
            // Baseline alignment is off, so the two cards are placed by top gravity rather than by
            // their text baselines.
            linearLayout4.setBaselineAligned(false);
            linearLayout4.setGravity(48);
            createVerticalLayout2.addView(linearLayout4);
            // These two calls are what set movieCard and seriesCard; onResume dereferences both
            // without its own null check.
            addLibraryCard(linearLayout4, "Películas", "Encuentra tu próxima película", new HomeActionTask(this, 6));
            addLibraryCard(linearLayout4, "Series", "Temporadas y episodios", new HomeActionTask(this, 7));
        }
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        resumed = true;
        // playerView is set only when the full layout was built, so this guard also covers both
        // carousels.
        if (playerView != null) {
            PosterCarousel posterCarousel = movieCard;
            // Each card is switched to autoplay and rescheduled; a card that is paused has its
            // loadStartTime reset to now before updateStatus.
            posterCarousel.autoPlay = true;
            posterCarousel.scheduleNext();
            if (posterCarousel.paused) {
                posterCarousel.loadStartTime = SystemClock.uptimeMillis();
                posterCarousel.updateStatus();
            }
            PosterCarousel posterCarousel2 = seriesCard;
            posterCarousel2.autoPlay = true;
            posterCarousel2.scheduleNext();
            if (posterCarousel2.paused) {
                posterCarousel2.loadStartTime = SystemClock.uptimeMillis();
                posterCarousel2.updateStatus();
            }
            int i = loadToken + 1;
            loadToken = i;
            // The next onPause increments loadToken, so the value given to this task then no
            // longer equals the field.
            ZeusApp.executor.execute(new ScreenLoadTask(i, 4, this));
            PosterCarousel posterCarousel3 = movieCard;
            // A card that is still not paused at this point is marked paused and handed
            // CarouselTask on its own executor.
            if (!posterCarousel3.paused) {
                posterCarousel3.paused = true;
                posterCarousel3.executor.execute(new CarouselTask(posterCarousel3, 2));
            }
            PosterCarousel posterCarousel4 = seriesCard;
            if (!posterCarousel4.paused) {
                posterCarousel4.paused = true;
                posterCarousel4.executor.execute(new CarouselTask(posterCarousel4, 2));
            }
        }
    }

    @Override // android.app.Activity
    public final void onPause() {
        resumed = false;
        // Any ScreenLoadTask started by the last onResume now holds an outdated token.
        loadToken++;
        stopPlayback();
        // seriesCard is created right after movieCard in onCreate, so checking movieCard alone
        // covers both.
        if (movieCard != null) {
            movieCard.stop();
            seriesCard.stop();
        }
        super.onPause();
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        stopPlayback();
        PosterCarousel posterCarousel = movieCard;
        if (posterCarousel != null) {
            // For each card, done is set first, then the card is stopped and both of its executors
            // are shut down.
            posterCarousel.done = true;
            posterCarousel.stop();
            posterCarousel.executor.shutdownNow();
            posterCarousel.posterLoader.shutdown();
            PosterCarousel posterCarousel2 = seriesCard;
            posterCarousel2.done = true;
            posterCarousel2.stop();
            posterCarousel2.executor.shutdownNow();
            posterCarousel2.posterLoader.shutdown();
        }
        super.onDestroy();
    }
}
