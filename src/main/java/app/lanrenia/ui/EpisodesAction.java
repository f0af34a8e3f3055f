/*
 * Performs one of several EpisodesActivity actions, chosen by an integer code: closing the screen,
 * starting the labelled or next episode when it exists, or releasing the player. Code 4 fetches
 * series details and posts them to the UI thread with ScreenResultTask code 14. Any other code
 * shows a load-failure message in the footer.
 */
package app.lanrenia.ui;

import app.lanrenia.rebuild.EpisodesActivity;

import app.lanrenia.tasks.ScreenResultTask;

import org.json.JSONObject;

public final class EpisodesAction implements Runnable {
    public final EpisodesActivity activity;
    public final int type;

    public EpisodesAction(EpisodesActivity activity, int type) {
        super();
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        EpisodesActivity episodesActivity = activity;
        switch (type) {
            case 0:
                episodesActivity.finish();
                return;
            case 1:
                if (episodesActivity.labelEpisode != null) {
                    episodesActivity.startWatch(episodesActivity.labelEpisode);
                }
                return;
            case 2:
                if (episodesActivity.nextEpisode != null) {
                    episodesActivity.startWatch(episodesActivity.nextEpisode);
                }
                return;
            case 3:
                episodesActivity.releasePlayer();
                return;
            case 4:
                try {
                    // Details are looked up using the title and tmdb extras from the intent.
                    JSONObject rawSeriesData = TmdbMetadata.fetchDetails("series",
                            episodesActivity.getIntent().getStringExtra("title"),
                            episodesActivity.getIntent().getStringExtra("tmdb"));
                    episodesActivity.runOnUiThread(new ScreenResultTask(episodesActivity, rawSeriesData, 14));
                } catch (Exception e) {
                    // ignore
                }
                return;
            default:
                episodesActivity.footerText.setText("No se pudieron cargar los episodios. Vuelve a entrar en la serie para intentarlo otra vez.");
                return;
        }
    }
}
