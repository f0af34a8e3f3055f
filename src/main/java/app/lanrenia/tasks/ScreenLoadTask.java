package app.lanrenia.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import app.lanrenia.rebuild.AccountActivity;
import app.lanrenia.rebuild.DetailActivity;
import app.lanrenia.rebuild.EpisodesActivity;
import app.lanrenia.rebuild.HomeActivity;
import app.lanrenia.rebuild.TvActivity;
import app.lanrenia.ui.EpisodesAction;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.CategoryLabels;
import app.lanrenia.ui.DetailActionRunnable;
import app.lanrenia.ui.DetailLoadRunnable;
import app.lanrenia.ui.EpisodeAdapter;
import app.lanrenia.ui.ItemSorter;
import app.lanrenia.ui.ListItemClickListener;
import app.lanrenia.ui.LogoutDialogTask;
import app.lanrenia.ui.ParentalControl;
import app.lanrenia.ui.TmdbMetadata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Screen loader run on ZeusApp.executor, selected by mode; the loaded data goes back to the UI
 * thread only while {@code generation} is still the screen's current load.
 * 1 refreshes the account (AccountActivity), 2 loads the TMDB details (DetailActivity), 3 loads the
 * seasons and episodes (EpisodesActivity), 4 finds the last live channel for the home preview
 * (HomeActivity), 6 loads the channel list (TvActivity).
 * Modes 3, 4 and 6 carry their result back in a second instance of this class (result non-null),
 * which runs on the UI thread.
 */
public final class ScreenLoadTask implements Runnable {
    /** Longest season list; a longer season is shown as several parts ("Parte N"). */
    private static final int PART_SIZE = 100;

    /**
     * Copied into the UI-step instance, so the check there compares the token of the original
     * load.
     */
    public final int generation;
    public final int mode;
    public final Activity host;
    /** UI step only: the loaded value, or the Exception of a failed mode 6 load. */
    public final Object result;
    /** UI step only: mode 3, whether the episodes were renumbered; mode 6, the category labels. */
    public final Object extra;

    public ScreenLoadTask(int generation, int mode, Activity host) {
        this(generation, mode, host, null, null);
    }

    /**
     * Only load() builds UI-step instances, and it always passes a non-null result, which is how
     * run() tells the two steps apart.
     */
    private ScreenLoadTask(int generation, int mode, Activity host, Object result, Object extra) {
        this.generation = generation;
        this.mode = mode;
        this.host = host;
        this.result = result;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // A null result means the background step; a UI-step instance must therefore never carry
        // null.
        if (result == null) {
            load();
        } else {
            show();
        }
    }

    /** Background step. */
    private void load() {
        int gen = generation;
        switch (mode) {
            case 1: {
                AccountActivity account = (AccountActivity) host;
                try {
                    // Signs in again with the stored credentials so exp_date is the provider's
                    // current one; the stored stream format is kept.
                    AppUtils.refreshConfigIfDue(account);
                    SharedPreferences prefs = AppUtils.getAccountPrefs(account);
                    String user = prefs.getString("user", "");
                    String password = prefs.getString("password", "");
                    // Any failure here (network, credentials, reply) ends in LogoutDialogTask 3
                    // and nothing is saved.
                    JSONObject info = AppUtils.authenticate(AppUtils.getHost(account), user, password);
                    // 0 when the reply has no exp_date.
                    long expDate = info.optLong("exp_date", 0);
                    String ext = prefs.getString("ext", "ts");
                    // Saved on the UI thread while the screen is current, so a logout confirmed
                    // during the refresh is not undone.
                    account.deliverResult(gen, () -> {
                        AppUtils.saveSession(account, user, password, expDate, ext);
                        new LogoutDialogTask(account, 2).run();
                    });
                } catch (Exception error) {
                    account.deliverResult(gen, new LogoutDialogTask(account, 3));
                }
                return;
            }
            case 2: {
                DetailActivity detail = (DetailActivity) host;
                try {
                    // Any kind other than "movie" is looked up as a series.
                    JSONObject details = TmdbMetadata.fetchDetails(
                            "movie".equals(detail.kind) ? "movie" : "series",
                            detail.getIntent().getStringExtra("title"),
                            detail.getIntent().getStringExtra("tmdb"));
                    detail.deliverResult(gen, new DetailLoadRunnable(detail, details, 0));
                } catch (Exception error) {
                    // Fallback texts; the title stays playable.
                    detail.deliverResult(gen, new DetailActionRunnable(detail, 3));
                }
                return;
            }
            case 3: {
                EpisodesActivity episodesActivity = (EpisodesActivity) host;
                try {
                    ArrayList<CatalogItem> episodes = AppUtils.loadSeriesInfo(episodesActivity,
                            episodesActivity.getIntent().getStringExtra("id"));
                    // An empty series counts as a failure, so EpisodesAction 5 runs instead of
                    // showing an empty season list.
                    if (episodes.isEmpty()) {
                        throw new IOException("La serie no tiene episodios.");
                    }
                    // loadSeriesInfo has already run ItemSorter.numberEpisodes and set each
                    // number. This repeats its test: were the episodes renumbered from SxxEyy?
                    boolean numbered = ItemSorter.isOnePieceSeries(episodes);
                    // One title that does not match EPISODE_PATTERN makes numbered false.
                    for (CatalogItem episode : episodes) {
                        numbered = numbered && ItemSorter.EPISODE_PATTERN.matcher(episode.title).find();
                    }
                    // numbered travels as extra, boxed to Boolean; show() casts it back.
                    episodesActivity.deliverResult(gen, new ScreenLoadTask(gen, 3, episodesActivity,
                            splitSeasons(episodes), numbered));
                } catch (Exception error) {
                    episodesActivity.deliverResult(gen, new EpisodesAction(episodesActivity, 5));
                }
                return;
            }
            case 4: {
                HomeActivity home = (HomeActivity) host;
                try {
                    // Written by the TV player (PlayerEventListener) per account user.
                    String lastId = home.getSharedPreferences("last-tv", Context.MODE_PRIVATE)
                            .getString(AppUtils.getAccountPrefs(home).getString("user", ""), "");
                    // No remembered channel for this user: nothing is delivered and the
                    // placeholder stays.
                    if (lastId.isEmpty()) {
                        return;
                    }
                    // The first live stream with the remembered id wins; with no match nothing is
                    // delivered.
                    for (CatalogItem channel : AppUtils.loadStreams(home, "live")) {
                        if (channel.streamId.equals(lastId)) {
                            // Posted with runOnUiThread, not deliverResult; show() compares
                            // loadToken itself.
                            home.runOnUiThread(new ScreenLoadTask(gen, 4, home, channel, null));
                            return;
                        }
                    }
                } catch (Exception ignored) {
                    // No catalogue: the preview keeps its "Último canal" placeholder.
                }
                return;
            }
            case 6: {
                TvActivity tv = (TvActivity) host;
                try {
                    ArrayList<CatalogItem> streams = AppUtils.loadStreams(tv, "live");
                    LinkedHashMap<String, String> categories;
                    try {
                        // Categories are optional: without them the channels still load, with an
                        // empty category map.
                        categories = AppUtils.loadCategories(tv, "live");
                    } catch (Exception noCategories) {
                        categories = new LinkedHashMap<>();
                    }
                    // Rewrites categoryId and the adult flags in place; returns id -> label.
                    LinkedHashMap<String, String> labels =
                            CategoryLabels.normalizeCategories(streams, categories, "live");
                    tv.deliverResult(gen, new ScreenLoadTask(gen, 6, tv, streams, labels));
                } catch (Exception error) {
                    // The exception itself is the result, so show() reports it instead of a
                    // channel list.
                    tv.deliverResult(gen, new ScreenLoadTask(gen, 6, tv, error, null));
                }
                return;
            }
            default:
                return;
        }
    }

    /** UI-thread step with the loaded result. */
    @SuppressWarnings("unchecked")
    private void show() {
        switch (mode) {
            case 3: {
                EpisodesActivity act = (EpisodesActivity) host;
                act.seasons.clear();
                // Replaced wholesale with the parts from splitSeasons.
                act.seasons.addAll((ArrayList<ArrayList<CatalogItem>>) result);
                // EpisodeAdapter shows "Del X al Y" ranges for renumbered parts, episode counts
                // otherwise.
                act.ready = (Boolean) extra;
                act.seasonList.setAdapter(new EpisodeAdapter(act, act.buildSeasonTitles(), 0));
                act.seasonList.setOnItemClickListener(new ListItemClickListener(act, 2));
                // Opens the first part; there is always one, because an empty series fails in
                // load().
                act.showSeason(0);
                act.refreshPlayback();
                act.footerText.setText("");
                return;
            }
            case 4: {
                HomeActivity home = (HomeActivity) host;
                // onPause bumps loadToken, so a result from before a pause is dropped.
                if (generation != home.loadToken) {
                    return;
                }
                CatalogItem channel = (CatalogItem) result;
                home.channel = channel;
                home.lastChannelLabel.setText("Último canal · " + AppUtils.normalizeText(channel.title));
                home.startPlayback(false);
                return;
            }
            case 6: {
                TvActivity tv = (TvActivity) host;
                // Cleared for both outcomes, before the error return.
                tv.loading = false;
                if (result instanceof Exception) {
                    tv.footerText.setText(AppUtils.errorMessage((Exception) result));
                    return;
                }
                ArrayList<CatalogItem> streams = (ArrayList<CatalogItem>) result;
                LinkedHashMap<String, String> labels = (LinkedHashMap<String, String>) extra;
                tv.categories.clear();
                tv.categories.putAll(labels);
                // Rebuilt from the new labels, so a category dropped in a reload does not stay
                // hidden.
                tv.hiddenCategories.clear();
                for (Map.Entry<String, String> entry : labels.entrySet()) {
                    // Adult groups are labelled "Canales adultos" / "Picardía MX".
                    if (ParentalControl.isAdult(entry.getValue())) {
                        tv.hiddenCategories.add(entry.getKey());
                    }
                }
                tv.allChannels.clear();
                // Numbers are reassigned on every load: the third stream gets 3, and a reorder by
                // the provider renumbers channels.
                for (int i = 0; i < streams.size(); i++) {
                    CatalogItem channel = streams.get(i);
                    // Channel numbers follow the provider's order, starting at 1.
                    channel.number = i + 1;
                    // A channel whose categoryId has no label passes null to isEventTitle.
                    channel.flagged = AppUtils.isEventTitle(labels.get(channel.categoryId));
                    tv.allChannels.add(channel);
                }
                tv.buildCategories();
                tv.filterChannels();
                // Opened from the home preview: play the last channel once. The extra is
                // removed so a later reload does not switch channels.
                if (tv.getIntent().getBooleanExtra("resume_last", false)) {
                    tv.getIntent().removeExtra("resume_last");
                    String lastId = tv.getSharedPreferences("last-tv", Context.MODE_PRIVATE)
                            .getString(AppUtils.getAccountPrefs(tv).getString("user", ""), "");
                    // Nothing plays when the remembered id is no longer in the list.
                    for (CatalogItem channel : tv.allChannels) {
                        if (channel.streamId.equals(lastId)) {
                            tv.playChannel(channel);
                            break;
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Splits episodes sorted by season into one list per season, with at most PART_SIZE episodes
     * per list; the parts of one season share its seasonNum.
     */
    private static ArrayList<ArrayList<CatalogItem>> splitSeasons(ArrayList<CatalogItem> episodes) {
        ArrayList<ArrayList<CatalogItem>> seasons = new ArrayList<>();
        ArrayList<CatalogItem> part = null;
        for (CatalogItem episode : episodes) {
            // A new part starts on the first episode, when the current part is full, or when the
            // season changes; a season of 250 episodes gives parts of 100, 100 and 50. The input
            // must be grouped by season: an episode that goes back to an earlier season starts
            // another part.
            if (part == null || part.size() == PART_SIZE || !part.get(0).seasonNum.equals(episode.seasonNum)) {
                part = new ArrayList<>();
                seasons.add(part);
            }
            part.add(episode);
        }
        return seasons;
    }
}
