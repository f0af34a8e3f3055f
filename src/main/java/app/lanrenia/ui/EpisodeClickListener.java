/*
 * Starts playback of the tapped row's episode by taking the item at the same position from the
 * list it was given, so that list must match the adapter's order.
 */
package app.lanrenia.ui;

import android.view.View;
import android.widget.AdapterView;

import app.lanrenia.rebuild.EpisodesActivity;

import java.util.ArrayList;

public final class EpisodeClickListener implements AdapterView.OnItemClickListener {
    public final EpisodesActivity activity;
    public final ArrayList<CatalogItem> episodes;

    public EpisodeClickListener(EpisodesActivity activity, ArrayList<CatalogItem> episodes) {
        super();
        this.activity = activity;
        this.episodes = episodes;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        EpisodesActivity episodesActivity = activity;
        int index = position;
        episodesActivity.startWatch(episodes.get(index));
    }
}
