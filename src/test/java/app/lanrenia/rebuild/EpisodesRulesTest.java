package app.lanrenia.rebuild;

import android.content.Context;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;
import app.lanrenia.ui.ItemSorter;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** The rules the episodes screen rests on: episode order and renumbering, seen marks and the next episode. */
@RunWith(RobolectricTestRunner.class)
public class EpisodesRulesTest {

    /**
     * Parses through a reader as the app does, encoding and decoding as UTF-8.
     */
    private static ArrayList<CatalogItem> parse(String json) throws Exception {
        return CatalogItem.parseEpisodes(new InputStreamReader(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    /**
     * One "seasonxepisode" per item, space separated, for example "2x1 2x9".
     */
    private static String order(ArrayList<CatalogItem> episodes) {
        StringBuilder out = new StringBuilder();
        for (CatalogItem e : episodes) out.append(e.seasonNum).append('x').append(e.episodeNum).append(' ');
        return out.toString().trim();
    }

    @Test
    public void episodeSortAndRenumbering() throws Exception {
        // Season keys win over "season" fields, numbers sort as numbers, entries without an id are dropped.
        assertEquals("2x1 2x9 2x10 10x1", order(parse("{\"info\":{},\"episodes\":{"
                + "\"10\":[{\"id\":7,\"episode_num\":\"1\",\"season\":2}],"
                + "\"2\":[{\"id\":3,\"episode_num\":10},{\"episode_num\":5},{\"id\":2,\"episode_num\":\"9\"},{\"id\":1,\"episode_num\":1}]}}")));

        // One Piece with more than 100 episodes: numbered from SxxEyy, all in season 1, in number order.
        assertEquals("1x1000 1x1001 1x1100", onePiece(101, ""));
        // All or nothing: one title without the mark, or 100 episodes or fewer, leave the list as it was.
        assertEquals("2x1 2x2 2x101", onePiece(101, "One Piece - Especial"));
        assertEquals("2x1 2x2 2x100", onePiece(100, ""));
    }

    /** count episodes of season 2, marked from the highest down, the last titled odd if given: first, second, last after numbering. */
    private static String onePiece(int count, String odd) {
        ArrayList<CatalogItem> list = new ArrayList<>();
        // Counts i down, so episodeNum runs 1..count while titles run from S02E(999+count) down to
        // S02E1000. Numbering must reorder by the title. For count 101, the first item is titled
        // S02E1100 and becomes 1x1100, placed last.
        for (int i = count - 1; i >= 0; i--) {
            CatalogItem e = new CatalogItem();
            e.seasonNum = "2";
            e.episodeNum = String.valueOf(count - i);
            // The odd title replaces that of the final item, the one that would be S02E1000.
            e.title = i == 0 && !odd.isEmpty() ? odd : "One Piece - S02E" + (1000 + i) + " - Ep";
            list.add(e);
        }
        ItemSorter.numberEpisodes(list);
        // Only the first, second and last items are kept, to keep the expected string short.
        return order(new ArrayList<>(java.util.List.of(list.get(0), list.get(1), list.get(count - 1))));
    }

    @Test
    public void seenMarksAndNextEpisode() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestEnv.signIn(ctx);
        // All three episodes of season 1 are marked seen at position 0.
        for (String id : new String[]{"3001", "3002", "3003"}) AppUtils.saveProgress(ctx, "301", id, 0, true);
        ActivityController<EpisodesActivity> c = EpisodesJourneyTest.open(ctx, "301");
        EpisodesActivity eps = c.get();
        // The season's last episode is seen and so is the whole season: the first button moves to the next season.
        String shown = TestEnv.screen(eps);
        assertTrue(shown, shown.contains("Temporada 2 · Episodio 1\n▶ Ver próxima temporada\nTemporadas\nTemporada 1  ✓\n"));
        assertTrue(shown, shown.contains("1 - Efectuar lo acordado\n↻  Ver de nuevo\n"));

        // Halfway through an unseen episode: continue it, or go on to the next one.
        AppUtils.saveProgress(ctx, "301", "3004", 500, false);
        // The screen picks up the new progress on resume.
        c.pause().resume();
        TestEnv.idle(100);
        assertTrue(TestEnv.screen(eps).contains("Temporada 2 · Episodio 1\n▶ Continuar episodio\nVer próximo episodio\n"));
        // The episode after 3004 is 3005, the second of season 2.
        assertEquals("3005", eps.nextEpisode.streamId);

        // The last episode of the series, seen: nothing comes next.
        AppUtils.saveProgress(ctx, "301", "3005", 0, true);
        c.pause().resume();
        TestEnv.idle(100);
        assertTrue(TestEnv.screen(eps).contains("Temporada 2 · Episodio 2\n↻ Ver de nuevo\nTemporadas"));
        assertEquals(null, eps.nextEpisode);
    }
}
