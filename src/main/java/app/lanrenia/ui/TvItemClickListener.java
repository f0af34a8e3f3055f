/*
 * Click listener with two modes: mode 0 handles the channel list and any other mode the category
 * list, each indexing the activity's lists by the tapped position. A tap on the channel already
 * playing, compared by reference, goes to fullscreen instead of restarting it.
 */
package app.lanrenia.ui;

import android.view.View;
import android.widget.AdapterView;

import app.lanrenia.rebuild.TvActivity;

import app.lanrenia.download.DownloadTask;

import java.util.ArrayList;

// Handles taps in the TV lists and opens the selected group or channel.
public final class TvItemClickListener implements AdapterView.OnItemClickListener {
    public final int mode;
    public final TvActivity activity;

    public TvItemClickListener(TvActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.mode) {
            case 0 -> {
                CatalogItem item = activity.filteredChannels.get(position);
                if (activity.currentChannel == item) {
                    activity.setFullscreen(true);
                } else {
                    activity.playChannel(item);
                }
            }
            default -> {
                ArrayList<String> categoryIds = activity.categoryIds;
                String category = categoryIds.get(position);
                // Choosing a different category resets playback first, both for the events entry
                // and before the parental check.
                if (!category.equals(activity.selectedCategory)) {
                    activity.resetPlayback();
                }
                // The events entry opens inline. Each tap flips eventsExpanded, clears the search
                // text, filters again, rebuilds the categories, then puts focus on the category
                // list with the events entry's index selected.
                if (category.equals("zx:events")) {
                    activity.selectedCategory = category;
                    activity.eventsExpanded ^= true;
                    activity.searchField.setText("");
                    activity.filterChannels();
                    activity.buildCategories();
                    activity.categoryList.requestFocus();
                    activity.categoryList.setSelection(categoryIds.indexOf(category));
                } else {
                    boolean adult = activity.hiddenCategories.contains(category);
                    DownloadTask action = new DownloadTask(activity, category, position, 6);
                    // Other groups open through the parental gate, which receives whether the group
                    // is adult and the action to run.
                    activity.parental.requestAccess(adult, action);
                }
            }
        }
    }
}
