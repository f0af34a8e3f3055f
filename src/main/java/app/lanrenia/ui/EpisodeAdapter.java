/*
 * Supplies the rows of an episodes-screen list in one of two layouts, fixed once by mode. In mode
 * 0 each row is a season entry: its title comes from items and its summary is worked out from the
 * activity's seasons groups. In any other mode each row is one CatalogItem episode with a seen
 * marker. Both layouts are built in code as a vertical LinearLayout holding two TextViews, and
 * recycled rows are refilled in place rather than rebuilt. The activity's seasons, ready and
 * cardHeight fields are read on every bind, so their current values decide what is drawn.
 */
package app.lanrenia.ui;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lanrenia.rebuild.EpisodesActivity;

import java.util.ArrayList;

public final class EpisodeAdapter extends BaseAdapter {
    // 0 lists seasons, anything else lists the episodes in items.
    public final int mode;
    public final EpisodesActivity activity;
    /**
     * Kept as the reference the caller passed, not copied. In mode 0, entry i is cast to
     * CharSequence and used as the title of season group i. In other modes every entry is cast to
     * CatalogItem.
     */
    public final ArrayList items;

    public EpisodeAdapter(EpisodesActivity activity, ArrayList items, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        // Mode 0 counts activity.seasons, not items. So items needs at least as many entries as
        // there are season groups, or the title lookup in getView fails.
        switch (this.mode) {
            case 0:
                return this.activity.seasons.size();
            default:
                return this.items.size();
        }
    }

    @Override // android.widget.Adapter
    public final Object getItem(int i) {
        switch (this.mode) {
            case 0:
                return this.activity.seasons.get(i);
            default:
                return this.items.get(i);
        }
    }

    @Override // android.widget.Adapter
    public final long getItemId(int i) {
        // In both modes the id is just the position. An id therefore names a slot, not a season or
        // episode, and it changes when the list is reordered.
        switch (this.mode) {
            case 0:
                return i;
            default:
                return i;
        }
    }

    @Override // android.widget.Adapter
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0:
                {
                    // Any LinearLayout handed back is taken to be a row built below, with
                    // TextViews at child 0 and child 1. Only a freshly built row gets its padding,
                    // height and labels set.
                    boolean reusable = view instanceof LinearLayout;
                    String empty = "";
                    EpisodesActivity activity = this.activity;
                    LinearLayout linearLayout;
                    if (reusable) {
                        linearLayout = (LinearLayout) view;
                    } else {
                        linearLayout = AppUtils.createVerticalLayout(activity);
                        int dp = AppUtils.toDp(activity, 12);
                        int dp2 = AppUtils.toDp(activity, 6);
                        int dp3 = AppUtils.toDp(activity, 12);
                        linearLayout.setPadding(dp, dp2, dp3, AppUtils.toDp(activity, 6));
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                        int cardHeight = activity.cardHeight;
                        int height = AppUtils.toDp(activity, cardHeight);
                        // The width -1 is MATCH_PARENT. The height converts the activity's
                        // cardHeight from dp, so every row has the same fixed height.
                        linearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, height));
                        linearLayout.setBackground(AppUtils.createSelectorBackground(activity));
                        TextView createLabel = AppUtils.createLabel(activity, "", 13);
                        createLabel.setTypeface(AppUtils.getBodyTypeface(activity, true));
                        linearLayout.addView(createLabel);
                        TextView createLabel2 = AppUtils.createLabel(activity, "", 11);
                        createLabel2.setTextColor(-2967874);
                        createLabel2.setPadding(0, AppUtils.toDp(activity, 5), 0, 0);
                        linearLayout.addView(createLabel2);
                    }
                    ((TextView) linearLayout.getChildAt(0)).setText((CharSequence) this.items.get(i));
                    TextView textView2 = (TextView) linearLayout.getChildAt(1);
                    boolean ready = activity.ready;
                    ArrayList seasons = activity.seasons;
                    String summary;
                    // When the activity is ready, a group's summary is its range, read from its
                    // first and last items. For example, a group running from episode 1 to 8 shows
                    // "Del 1 al 8". The group must not be empty, because get(0) is read.
                    if (ready) {
                        ArrayList arrayList = (ArrayList) seasons.get(i);
                        summary = "Del " + ((CatalogItem) arrayList.get(0)).episodeNum + " al "
                                + ((CatalogItem) arrayList.get(arrayList.size() - 1)).episodeNum;
                    } else {
                        // Otherwise, every group whose first item shares this group's seasonNum
                        // counts as a part of one season. Their sizes are summed, the parts are
                        // counted, and this group's 1-based place among them is found. Example:
                        // groups of 10 (season 1), 20 and 5 (both season 2) at i = 2 give 25
                        // episodes, 2 parts and part 2, shown as "25 episodios · Parte 2". At i =
                        // 1 the row also shows 25, because each part reports the whole season's
                        // total, not its own size.
                        String seasonNum = ((CatalogItem) ((ArrayList) seasons.get(i)).get(0)).seasonNum;
                        int episodeCount = 0;
                        int partCount = 0;
                        int partIndex = 0;
                        for (int i2 = 0; i2 < seasons.size(); i2++) {
                            if (((CatalogItem) ((ArrayList) seasons.get(i2)).get(0)).seasonNum.equals(seasonNum)) {
                                episodeCount += ((ArrayList) seasons.get(i2)).size();
                                partCount++;
                                // Only matching groups at or before i are counted, which makes
                                // partIndex the 1-based part number of group i.
                                if (i2 <= i) {
                                    partIndex++;
                                }
                            }
                        }
                        // "episodio" is used only for a count of exactly 1. The part suffix is
                        // added only when more than one group shares the season number.
                        summary = new StringBuilder().append(episodeCount).append(episodeCount == 1 ? " episodio" : " episodios")
                                .append(partCount > 1 ? " \u00b7 Parte " + partIndex : empty).toString();
                    }
                    textView2.setText(summary);
                    return linearLayout;
                }
            default:
                {
                    boolean reusable = view instanceof LinearLayout;
                    String empty = "";
                    EpisodesActivity activity = this.activity;
                    LinearLayout linearLayout;
                    if (reusable) {
                        linearLayout = (LinearLayout) view;
                    } else {
                        linearLayout = AppUtils.createVerticalLayout(activity);
                        int dp = AppUtils.toDp(activity, 12);
                        int dp2 = AppUtils.toDp(activity, 6);
                        int dp3 = AppUtils.toDp(activity, 12);
                        linearLayout.setPadding(dp, dp2, dp3, AppUtils.toDp(activity, 6));
                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                        int cardHeight = activity.cardHeight;
                        int height = AppUtils.toDp(activity, cardHeight);
                        linearLayout.setLayoutParams(new AbsListView.LayoutParams(-1, height));
                        linearLayout.setBackground(AppUtils.createSelectorBackground(activity));
                        TextView createLabel = AppUtils.createLabel(activity, "", 13);
                        // The title is kept to one line and cut with an ellipsis at the end, so a
                        // long title cannot outgrow the fixed row height.
                        createLabel.setMaxLines(1);
                        createLabel.setEllipsize(TextUtils.TruncateAt.END);
                        linearLayout.addView(createLabel);
                        TextView createLabel2 = AppUtils.createLabel(activity, "\u21bb  Ver de nuevo", 11);
                        createLabel2.setTextColor(-2967874);
                        createLabel2.setPadding(0, AppUtils.toDp(activity, 5), 0, 0);
                        linearLayout.addView(createLabel2);
                    }
                    CatalogItem episode = (CatalogItem) this.items.get(i);
                    // Seen state is looked up on every bind, from the intent's "id" extra and the
                    // episode's streamId. A rebind after watching therefore picks up the change.
                    boolean watched = AppUtils.isEpisodeSeen(activity, activity.getIntent().getStringExtra("id"), episode.streamId);
                    ((TextView) linearLayout.getChildAt(0)).setText(episode.episodeNum + " - " + TextFormatter.extractEpisodeTitle(episode.title));
                    // The "Ver de nuevo" line is shown only for seen episodes; GONE hides it without
                    // keeping its space.
                    linearLayout.getChildAt(1).setVisibility(!watched ? View.GONE : View.VISIBLE);
                    // The spoken description uses the title without the episode number shown on
                    // screen. It adds the seen phrase only for watched episodes.
                    linearLayout.setContentDescription(new StringBuilder().append(TextFormatter.extractEpisodeTitle(episode.title))
                            .append(watched ? ", visto, ver de nuevo" : empty).toString());
                    return linearLayout;
                }
        }
    }
}
