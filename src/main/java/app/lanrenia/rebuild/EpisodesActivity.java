/*
 * Shows one series' seasons and episodes on a screen built entirely in code, and picks which
 * episode the play buttons start. onCreate builds layered views and starts two jobs on
 * ZeusApp.executor. Once seasons holds data, onResume rebuilds the season list, shows the selected
 * season's episodes and calls refreshPlayback. refreshPlayback reads the last-watched stream id
 * from preferences, sets the button labels and starts a muted preview in playerView, with
 * hidePlayerTask posted 12 seconds later. releasePlayer runs before each new preview, before
 * opening WatchActivity, and on pause and destroy, so the activity never holds two
 * PlaybackController instances.
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.ScreenLoadTask;

import app.lanrenia.playback.PlaybackController;

import app.lanrenia.ui.EpisodeClickListener;
import app.lanrenia.ui.EpisodesAction;
import app.lanrenia.ui.PlayerEventListener;
import app.lanrenia.ui.EpisodeAdapter;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.PosterCache;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.CatalogUtils;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;

import java.util.ArrayList;

public class EpisodesActivity extends BaseScreenActivity {
    /**
     * One element per season, each an ArrayList of CatalogItem; buildSeasonTitles reads element 0
     * of every inner list, so each inner list must be non-empty.
     */
    public final ArrayList seasons = new ArrayList();
    public final PosterCache imageLoader = new PosterCache();
    public final Handler handler = new Handler();
    /**
     * Posted with a 12000 ms delay when a preview starts; releasePlayer removes it so it cannot
     * fire after that player is gone.
     */
    public final EpisodesAction hidePlayerTask = new EpisodesAction(this, 3);
    public PlayerView playerView;
    public ImageView backdrop;
    public ListView seasonList;
    public ListView episodeList;
    public PlaybackController player;
    public TextView titleView;
    public TextView subtitleView;
    public TextView descriptionView;
    public TextView metaView;
    public TextView playButton;
    public TextView nextButton;
    /**
     * The episode the preview plays, chosen by refreshPlayback from the stored last id, or the
     * very first episode when that id matches nothing.
     */
    public CatalogItem currentEpisode;
    public CatalogItem nextEpisode;
    /**
     * The episode whose season and number metaView shows; this is nextEpisode instead of
     * currentEpisode when the current one is already seen and the primary button jumps ahead.
     */
    public CatalogItem labelEpisode;
    public int selectedSeason;
    public int cardHeight;
    /**
     * True only between onResume and onPause; refreshPlayback starts a preview only while it is
     * set.
     */
    public boolean resumed;
    public boolean ready;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning here leaves every view field null, which is why onResume checks seasonList for
        // null.
        if (!ensureLoggedIn()) return;

        // FrameLayout children draw in the order they are added: the backdrop first, then the
        // player, then two gradient overlays, and the text layout on top.
        FrameLayout root = new FrameLayout(this);
        root.setBackground(CatalogUtils.createScreenBackground(this));
        setContentView(root);
        backdrop = new ImageView(this);
        backdrop.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(backdrop, new FrameLayout.LayoutParams(-1, -1));
        playerView = (PlayerView) getLayoutInflater().inflate(R.layout.widget_video_player, root, false);
        // The player starts fully transparent so the backdrop shows until a preview is faded in;
        // releasePlayer sets alpha back to 0.
        playerView.setAlpha(0.0f);
        root.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        View view = new View(this);
        view.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{-150140914, -552072684, 1342900240}));
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        View bottom = new View(this);
        bottom.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0, 806356752, -267909365}));
        root.addView(bottom, new FrameLayout.LayoutParams(-1, -1));
        rootLayout = CatalogUtils.createVerticalLayout(this);
        rootLayout.setPadding(CatalogUtils.toDp(this, 28), CatalogUtils.toDp(this, 18), CatalogUtils.toDp(this, 28), CatalogUtils.toDp(this, 20));
        root.addView(rootLayout, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout top = new LinearLayout(this);
        top.setGravity(Gravity.CENTER_VERTICAL);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        top.addView(logo, new LinearLayout.LayoutParams(CatalogUtils.toDp(this, 70), CatalogUtils.toDp(this, 44)));
        top.addView(new android.widget.Space(this), new LinearLayout.LayoutParams(0, 1, 1.0f));
        LinearLayout timeBox = CatalogUtils.createVerticalLayout(this);
        timeBox.setPadding(0, 0, CatalogUtils.toDp(this, 18), 0);
        this.dateText = CatalogUtils.createLabel(this, "", 10);
        this.timeText = CatalogUtils.createLabel(this, "", 20);
        this.timeText.setTypeface(CatalogUtils.getBodyTypeface(this, true));
        this.dateText.setGravity(Gravity.RIGHT);
        this.timeText.setGravity(Gravity.RIGHT);
        timeBox.addView(this.dateText);
        timeBox.addView(this.timeText);
        top.addView(timeBox);
        top.addView(CatalogUtils.createMenuButton(this, "‹ Volver", new EpisodesAction(this, 0)));
        rootLayout.addView(top);
        // Called once the date and time labels exist, so the clock shows values from the first
        // frame.
        updateClock();
        LinearLayout content = new LinearLayout(this);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
        contentLp.topMargin = CatalogUtils.toDp(this, 10);
        contentLp.bottomMargin = CatalogUtils.toDp(this, 12);
        rootLayout.addView(content, contentLp);
        LinearLayout infoColumn = CatalogUtils.createVerticalLayout(this);
        infoColumn.setGravity(Gravity.CENTER_VERTICAL);
        content.addView(infoColumn, new LinearLayout.LayoutParams(0, -1, 67.0f));
        content.addView(new android.widget.Space(this), new LinearLayout.LayoutParams(0, 1, 33.0f));
        // Screens shorter than 500dp get a 30sp, one-line title; taller screens get 36sp and two
        // lines, both ending in an ellipsis.
        titleView = CatalogUtils.createLabel(this, CatalogUtils.normalizeText(getIntent().getStringExtra("title")), getResources().getConfiguration().screenHeightDp < 500 ? 30 : 36);
        titleView.setTypeface(CatalogUtils.getBebasTypeface(this));
        titleView.setMaxLines(getResources().getConfiguration().screenHeightDp < 500 ? 1 : 2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        infoColumn.addView(titleView);
        subtitleView = CatalogUtils.createLabel(this, "SERIES · TU BIBLIOTECA", 12);
        subtitleView.setTextColor(-18234);
        subtitleView.setPadding(0, CatalogUtils.toDp(this, 5), 0, CatalogUtils.toDp(this, 5));
        infoColumn.addView(subtitleView);
        descriptionView = CatalogUtils.createLabel(this, "", 13);
        descriptionView.setTypeface(CatalogUtils.getDescriptionTypeface(this));
        descriptionView.setMaxLines(getResources().getConfiguration().screenHeightDp < 500 ? 2 : 3);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        infoColumn.addView(descriptionView);
        metaView = CatalogUtils.createLabel(this, "", 11);
        metaView.setTextColor(-6250336);
        metaView.setPadding(0, CatalogUtils.toDp(this, 7), 0, CatalogUtils.toDp(this, 6));
        infoColumn.addView(metaView);
        // Begins enabled with a default label; refreshPlayback disables it when the series has no
        // episodes and relabels it otherwise.
        playButton = CatalogUtils.createMenuButton(this, "Ver primer episodio", new EpisodesAction(this, 1));
        playButton.setTextSize(13.0f);
        playButton.setBackground(CatalogUtils.createFocusBackground(this));
        LinearLayout buttonRow = new LinearLayout(this);
        infoColumn.addView(buttonRow);
        buttonRow.addView(playButton, new LinearLayout.LayoutParams(-2, CatalogUtils.toDp(this, 38)));
        nextButton = CatalogUtils.createMenuButton(this, "Ver próximo episodio", new EpisodesAction(this, 2));
        nextButton.setTextSize(13.0f);
        LinearLayout.LayoutParams nextLp = new LinearLayout.LayoutParams(-2, CatalogUtils.toDp(this, 38));
        nextLp.leftMargin = CatalogUtils.toDp(this, 12);
        buttonRow.addView(nextButton, nextLp);
        // Hidden until refreshPlayback finds an unfinished current episode with a following
        // episode.
        nextButton.setVisibility(View.GONE);
        // The section height is a share of the screen height clamped to 165..280dp. For example,
        // 540dp gives 0.43 × 540 = 232 and cardHeight (232 − 44) / 3 = 62; 400dp gives 160, which
        // is raised to 165, so cardHeight is 40.
        int sectionHeight = Math.max(165, Math.min(280, (int) ((double) getResources().getConfiguration().screenHeightDp * (getResources().getConfiguration().screenHeightDp < 500 ? 0.4d : 0.43d))));
        cardHeight = (sectionHeight - 44) / 3;
        LinearLayout sections = new LinearLayout(this);
        rootLayout.addView(sections, new LinearLayout.LayoutParams(-1, CatalogUtils.toDp(this, sectionHeight)));
        LinearLayout seasonSection = createSection("Temporadas", true);
        seasonList = new ListView(this);
        CatalogUtils.styleListView(this, seasonList);
        seasonSection.addView(seasonList, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        // The season column is a quarter of the screen width clamped to 165..245dp, so a
        // 960dp-wide screen gets 240dp.
        sections.addView(seasonSection, new LinearLayout.LayoutParams(CatalogUtils.toDp(this, Math.min(245, Math.max(165, getResources().getConfiguration().screenWidthDp / 4))), -1));
        LinearLayout episodeSection = createSection("Episodios", false);
        episodeList = new ListView(this);
        CatalogUtils.styleListView(this, episodeList);
        episodeList.setDivider(new ColorDrawable(0));
        episodeList.setDividerHeight(0);
        episodeSection.addView(episodeList, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        LinearLayout.LayoutParams episodeLp = new LinearLayout.LayoutParams(0, -1, 1.0f);
        episodeLp.leftMargin = CatalogUtils.toDp(this, 18);
        sections.addView(episodeSection, episodeLp);
        footerText = CatalogUtils.createLabel(this, "", 11);
        footerText.setTextColor(-6250336);
        footerText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        footerText.setPadding(CatalogUtils.toDp(this, 8), 0, CatalogUtils.toDp(this, 10), 0);
        LinearLayout.LayoutParams footerLp = new LinearLayout.LayoutParams(-1, CatalogUtils.toDp(this, 24));
        footerLp.topMargin = CatalogUtils.toDp(this, 16);
        rootLayout.addView(footerText, footerLp);
        // A fresh loadToken is handed to the season load task together with the kind code 3.
        int load = ++loadToken;
        footerText.setText("Cargando temporadas…");
        ZeusApp.executor.execute(new ScreenLoadTask(load, 3, this));
        ZeusApp.executor.execute(new EpisodesAction(this, 4));
    }

    public final LinearLayout createSection(String title, boolean seasons) {
        LinearLayout section = CatalogUtils.createVerticalLayout(this);
        section.setPadding(CatalogUtils.toDp(this, 10), CatalogUtils.toDp(this, 10), CatalogUtils.toDp(this, 10), CatalogUtils.toDp(this, 4));
        // Seasons and episodes sections get different gradient color sets; both use a radius
        // argument of 16.
        section.setBackground(CatalogUtils.createGradientBackground(this, seasons ? new int[]{-584052193, -585691626, -435615474} : new int[]{-1155194839, -804714227}, 16));
        TextView label = CatalogUtils.createLabel(this, title, 18);
        label.setTypeface(CatalogUtils.getBebasTypeface(this));
        label.setPadding(CatalogUtils.toDp(this, 10), 0, 0, CatalogUtils.toDp(this, 6));
        section.addView(label, new LinearLayout.LayoutParams(-1, CatalogUtils.toDp(this, 30)));
        return section;
    }

    /**
     * The index must be a valid position in seasons; the caller in onResume clamps it first.
     */
    public final void showSeason(int index) {
        selectedSeason = index;
        ArrayList episodes = (ArrayList) seasons.get(index);
        ArrayList rows = new ArrayList();
        for (CatalogItem item : (ArrayList<CatalogItem>) episodes) {
            rows.add(item.number + "  ·  " + CatalogUtils.normalizeText(item.title));
        }
        // The adapter and the click listener both get the same episodes list, so a click position
        // maps straight to the row's CatalogItem.
        episodeList.setAdapter(new EpisodeAdapter(this, episodes, 1));
        // Marks the row as checked so the season list highlights the season whose episodes are
        // showing.
        seasonList.setItemChecked(index, true);
        episodeList.setOnItemClickListener(new EpisodeClickListener(this, episodes));
    }

    /**
     * Builds one label per season from its first episode's season number, appending a check mark
     * when CatalogUtils reports every episode of that season seen.
     */
    public final ArrayList buildSeasonTitles() {
        ArrayList titles = new ArrayList();
        String seriesId = getIntent().getStringExtra("id");
        for (Object value : seasons) {
            ArrayList season = (ArrayList) value;
            CatalogItem first = (CatalogItem) season.get(0);
            titles.add("Temporada " + first.seasonNum + (CatalogUtils.allEpisodesSeen(this, seriesId, first.seasonNum, seasons) ? "  ✓" : ""));
        }
        return titles;
    }

    public final void startWatch(CatalogItem episode) {
        // Stops the preview before leaving, so it does not keep decoding behind WatchActivity.
        releasePlayer();
        Intent intent = new Intent(this, WatchActivity.class);
        intent.putExtra("series_id", getIntent().getStringExtra("id"));
        intent.putExtra("id", episode.streamId);
        intent.putExtra("title", episode.title);
        intent.putExtra("kind", "series");
        intent.putExtra("ext", episode.containerExtension);
        startActivity(intent);
    }

    /**
     * Rebuilds the resume state from saved progress. Example: seasons [[e1, e2], [e3]] with the
     * stored last id equal to e2's gives resumeIndex 1 and nextEpisode e3. If e2 is seen and
     * season one is fully seen, the primary button reads "▶ Ver próxima temporada" and
     * labelEpisode becomes e3. If e2 is not seen, the primary button reads "▶ Continuar episodio"
     * and the second button offers e3.
     */
    public final void refreshPlayback() {
        String seriesId = getIntent().getStringExtra("id");
        SharedPreferences preferences = getSharedPreferences("episode-progress-v1", Context.MODE_PRIVATE);
        String lastId = preferences.getString(CatalogUtils.progressKey(this, seriesId, "") + ":last", "");
        // Flattens all seasons in order so the next episode can cross a season boundary.
        ArrayList allEpisodes = new ArrayList();
        for (Object value : seasons) {
            allEpisodes.addAll((ArrayList) value);
        }
        currentEpisode = null;
        int resumeIndex = -1;
        // The loop does not stop at a match, so if a stream id repeats, the last occurrence wins.
        for (int i = 0; i < allEpisodes.size(); i++) {
            if (((CatalogItem) allEpisodes.get(i)).streamId.equals(lastId)) {
                currentEpisode = (CatalogItem) allEpisodes.get(i);
                resumeIndex = i;
            }
        }
        // A stored id that matches nothing is treated like no history: the first episode is used
        // and lastId is cleared, so the label becomes "Ver primer episodio" and no next button
        // appears.
        if (currentEpisode == null && !allEpisodes.isEmpty()) {
            currentEpisode = (CatalogItem) allEpisodes.get(0);
            resumeIndex = 0;
            lastId = "";
        }
        playButton.setEnabled(currentEpisode != null);
        nextButton.setVisibility(View.GONE);
        // Reached when seasons is empty: the play button stays disabled and no preview starts.
        if (currentEpisode == null) return;
        boolean currentSeen = CatalogUtils.isEpisodeSeen(this, seriesId, currentEpisode.streamId);
        nextEpisode = resumeIndex + 1 < allEpisodes.size() ? (CatalogItem) allEpisodes.get(resumeIndex + 1) : null;
        labelEpisode = currentEpisode;
        String primaryLabel = lastId.isEmpty() ? "▶ Ver primer episodio" : (currentSeen ? "↻ Ver de nuevo" : "▶ Continuar episodio");
        if (nextEpisode != null && !lastId.isEmpty()) {
            // Offers the next season only when the next episode is in a different season and the
            // current season is fully seen; otherwise it offers the next episode.
            String nextLabel = !currentEpisode.seasonNum.equals(nextEpisode.seasonNum) && CatalogUtils.allEpisodesSeen(this, seriesId, currentEpisode.seasonNum, seasons) ? "Ver próxima temporada" : "Ver próximo episodio";
            if (currentSeen) {
                labelEpisode = nextEpisode;
                primaryLabel = "▶ " + nextLabel;
            } else {
                nextButton.setText(nextLabel);
                nextButton.setVisibility(View.VISIBLE);
            }
        }
        playButton.setText(primaryLabel);
        metaView.setText("Temporada " + labelEpisode.seasonNum + " · Episodio " + labelEpisode.number);
        // Drops any earlier preview first, so only one controller exists when a new one is built.
        releasePlayer();
        // Background preview of the current episode, hidden again after a delay
        if (resumed && currentEpisode != null) {
            try {
                player = new PlaybackController(this, playerView, new PlayerEventListener(this, 0));
                // Volume is set to zero so the background preview plays silently.
                player.engine.setVolume(0f);
                player.load(CatalogUtils.getEpisodeUrl(this, currentEpisode), false);
                long resumePosition = CatalogUtils.getResumePosition(this, getIntent().getStringExtra("id"), currentEpisode.streamId);
                if (resumePosition > 0L) {
                    player.engine.seekTo(resumePosition);
                }
                // Scheduled only after loading succeeds; if any step throws, the catch releases
                // the half-built controller and nothing stays posted.
                handler.postDelayed(hidePlayerTask, 12000L);
            } catch (Exception error) {
                releasePlayer();
            }
        }
    }

    public final void releasePlayer() {
        handler.removeCallbacks(hidePlayerTask);
        if (playerView != null) {
            // Cancels any running fade so it cannot raise the alpha again after it is reset to 0.
            playerView.animate().cancel();
            playerView.setAlpha(0.0f);
        }
        // The field is copied into a local, released, and then set to null, so later calls see no
        // player and do nothing.
        PlaybackController current = player;
        if (current != null) {
            current.release();
            player = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Skipped before onCreate finishes building views, or while the season load has not filled
        // seasons.
        if (seasonList != null && !seasons.isEmpty()) {
            // Scroll positions are read before setAdapter, because a new adapter resets the list
            // to its top; they are restored right after.
            int seasonPosition = seasonList.getFirstVisiblePosition();
            int episodePosition = episodeList.getFirstVisiblePosition();
            int seasonTop = seasonList.getChildAt(0) == null ? 0 : seasonList.getChildAt(0).getTop();
            int episodeTop = episodeList.getChildAt(0) == null ? 0 : episodeList.getChildAt(0).getTop();
            seasonList.setAdapter(new EpisodeAdapter(this, buildSeasonTitles(), 0));
            // Clamps the remembered season so a shorter reloaded list cannot be indexed past its
            // end.
            showSeason(Math.min(selectedSeason, seasons.size() - 1));
            seasonList.setSelectionFromTop(seasonPosition, seasonTop);
            episodeList.setSelectionFromTop(episodePosition, episodeTop);
            refreshPlayback();
        }
    }

    @Override
    public final void onPause() {
        // Cleared before releasing, so a refreshPlayback running after the pause cannot start a
        // new preview.
        resumed = false;
        releasePlayer();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        releasePlayer();
        // Shuts down the poster cache created with this activity, so it does not outlive the
        // screen.
        imageLoader.shutdown();
        super.onDestroy();
    }
}
