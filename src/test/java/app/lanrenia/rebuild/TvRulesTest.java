/*
 * Pins the rules of TvActivity one at a time by reading and changing its fields directly: the
 * catalog load and its retry, the category tree, search filtering, the PIN lock on the adult
 * category, the switch from .m3u8 to .ts, and the clamped rewind window. Each test opens the
 * screen with the signed-in account and waits for loading to end before it reads filteredChannels
 * through TvJobTest.channels. A session saved partway through a test changes which account the
 * next load or stream uses.
 */
package app.lanrenia.rebuild;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.CatalogItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static app.lanrenia.rebuild.TvJobTest.channels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the live TV screen rests on: loading, filtering, number order, seek window, fallback, PIN. */
@RunWith(RobolectricTestRunner.class)
public class TvRulesTest {
    private static TvActivity open() {
        TvActivity tv = Robolectric.buildActivity(TvActivity.class).setup().get();
        // Built with no extras, so no channel resumes and each test starts with nothing selected.
        TestEnv.waitFor("channels", () -> !tv.loading);
        return tv;
    }

    private static void search(TvActivity tv, String query) {
        tv.searchField.setText(query);
        // Advances the main looper 200 ms after typing so the list reflects the query before it is
        // read.
        TestEnv.idle(200);
    }

    /**
     * Builds a bare channel for the search cases; it goes straight into allChannels and is not
     * loaded from the feed.
     */
    private static CatalogItem channel(String title, int number) {
        CatalogItem item = new CatalogItem();
        item.title = title;
        item.streamId = String.valueOf(number);
        item.number = number;
        return item;
    }

    @Test
    public void failedLoadRetriesThenCategoriesAndSearchFilterTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.signIn(app);
        // A wrong password makes the catalog load fail, so the retry path can be seen.
        AppUtils.saveSession(app, "demo", "cambiada", 1893456000L, "m3u8");
        TvActivity tv = open();
        assertEquals("El proveedor no devolvió un catálogo válido.", tv.footerText.getText().toString());
        AppUtils.saveSession(app, "demo", "demo123", 1893456000L, "m3u8");
        // Retry shows the loading text first, then loads again with the restored password.
        TestEnv.view(tv, "Reintentar").performClick();
        assertEquals("Cargando canales de tu cuenta…", tv.footerText.getText().toString());
        TestEnv.waitFor("channels", () -> !tv.loading);
        // The adult channel stays out of "all"; numbers follow the provider's order.
        assertEquals("1: ESPN HD | 2: Fox Sports | 3: CNN en Español | 4: DW Español | 5: PPV 01 | UFC 300: Pereira vs. Hill"
                + " | 6: PPV 02 | Boxeo: Canelo vs. Munguía | 7: Las Estrellas | ", channels(tv));

        // Row 1 is the events group; clicking it opens its rows beneath it and lists every event
        // channel.
        TestEnv.click(tv.categoryList, 1);
        assertEquals("[, zx:events, 3, 5, zx:sports, 4, 2]", tv.categoryIds.toString());
        // An indented event row that is recycled for a plain category gets the plain padding back.
        ListAdapter rows = tv.categoryList.getAdapter();
        // Row 2 is an event row and row 4 is the plain "zx:sports" row. Passing the event view as
        // the recycled view for row 4 checks that the padding is reset, not carried over.
        View event = rows.getView(2, null, tv.categoryList);
        int plain = rows.getView(4, null, tv.categoryList).getPaddingLeft();
        assertTrue(event.getPaddingLeft() > plain);
        assertEquals(plain, rows.getView(4, event, tv.categoryList).getPaddingLeft());
        String events = "5: PPV 01 | UFC 300: Pereira vs. Hill | 6: PPV 02 | Boxeo: Canelo vs. Munguía | ";
        assertEquals(events, channels(tv));
        // Choosing category "3" inside the group leaves the list on the same event channels.
        TestEnv.click(tv.categoryList, 2);
        assertEquals("3", tv.selectedCategory);
        assertEquals(events, channels(tv));
        TestEnv.click(tv.categoryList, 1);
        assertEquals("[, zx:events, 5, zx:sports, 4, 2]", tv.categoryIds.toString());
        TestEnv.click(tv.categoryList, tv.categoryIds.indexOf("zx:sports"));
        assertEquals("1: ESPN HD | 2: Fox Sports | ", channels(tv));

        // A search looks at every category; accents, case and "f1"/"formula 1" do not matter.
        tv.allChannels.add(0, channel("Fórmula 1 HD", 20));
        tv.allChannels.add(1, channel("F1 TV", 21));
        tv.allChannels.add(2, channel("Canal 5 Noticias", 22));
        search(tv, "ESPAÑOL");
        assertEquals("3: CNN en Español | 4: DW Español | ", channels(tv));
        search(tv, "f1");
        assertEquals("20: Fórmula 1 HD | 21: F1 TV | ", channels(tv));
        search(tv, "formula 1");
        assertEquals("20: Fórmula 1 HD | 21: F1 TV | ", channels(tv));
        // The only title containing "noche" is 8: Canal Noche in the adult category, and while it
        // is locked it stays out of the results.
        search(tv, "noche");
        assertEquals("", channels(tv));
        // A number: the channel with that number first, then the titles that contain it.
        search(tv, "5");
        // Channel 5 comes first by its number, then 22 because its title contains "5"; channel 7's
        // title has no 5.
        assertEquals("5: PPV 01 | UFC 300: Pereira vs. Hill | 22: Canal 5 Noticias | ", channels(tv));
    }

    @Test
    public void adultCategoryAndChannelsOpenOnlyWithThePin() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        TvActivity tv = open();
        int adultRow = tv.categoryIds.indexOf("5");
        TestEnv.click(tv.categoryList, adultRow);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = (EditText) pin.getCurrentFocus();
        field.setText("1234");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong PIN keeps the dialog open with an error on the field and leaves the selection on
        // "", all channels.
        assertEquals("PIN incorrecto", field.getError().toString());
        assertTrue(pin.isShowing());
        assertEquals("", tv.selectedCategory);
        field.setText("0000");
        pin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The accepted PIN closes the dialog and lists only the adult channel.
        assertFalse(pin.isShowing());
        assertEquals("8: Canal Noche | ", channels(tv));
        TestEnv.click(tv.channelList, 0);
        assertEquals("8: Canal Noche", tv.statusText.getText().toString());

        // Another category locks again and drops the adult channel; playing it then asks for the PIN.
        TestEnv.click(tv.categoryList, 0);
        assertFalse(tv.parental.unlocked);
        assertNull(tv.currentChannel);
        assertEquals("Selecciona un canal", tv.statusText.getText().toString());
        // Index 7 is the eighth loaded channel, 8: Canal Noche, because this test adds no
        // channels.
        CatalogItem adult = tv.allChannels.get(7);
        // Playing it directly while locked opens a new PIN dialog and plays nothing yet.
        tv.playChannel(adult);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != pin && again.isShowing());
        assertNull(tv.currentChannel);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel clears prompting once the looper has run.
        TestEnv.idle(100);
        assertFalse(tv.parental.prompting);
    }

    @Test
    public void hlsFallsBackToTsOncePerStream() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.signIn(app);
        TestEnv.addVideoDecoder();
        TvActivity tv = open();
        // 102's .m3u8 is 404: the error swaps to the .ts form, which plays.
        TestEnv.click(tv.channelList, 1);
        // State 3 is Player.STATE_READY, and once it is reached the footer shows the live label.
        TestEnv.waitFor("ts form", () -> TestEnv.uri(tv.player).endsWith("/102.ts") && tv.player.engine.getPlaybackState() == 3);
        assertEquals("EN DIRECTO", tv.footerText.getText().toString());
        // 101's .m3u8 plays, but no frame is shown (no display): after 15 s the .ts form.
        TestEnv.click(tv.channelList, 0);
        // 14 s is under the 15 s timer, so the m3u8 form is still loaded.
        TestEnv.idle(14000);
        assertTrue(TestEnv.uri(tv.player).endsWith("/101.m3u8"));
        TestEnv.waitFor("timer", () -> TestEnv.uri(tv.player).endsWith("/101.ts"));
        // A first frame cancels the timer and stores the channel.
        TestEnv.click(tv.channelList, 2);
        TestEnv.display(tv.player);
        TvJobTest.waitInRealTime("first frame", () -> "103".equals(tv.getSharedPreferences("last-tv", 0).getString("demo", "")));
        // 16 s goes past the 15 s timer, so the URL still ending in .m3u8 shows that the first
        // frame cancelled it.
        TestEnv.idle(16000);
        assertTrue(TestEnv.uri(tv.player).endsWith("/103.m3u8"));

        // An expired account gets 403 for both forms: one fallback, then the message, and no more tries.
        AppUtils.saveSession(app, "caducado", "caducado123", 1704067200L, "m3u8");
        // The saved session changes the user and password in the stream URL for row 3, channel
        // 104.
        TestEnv.click(tv.channelList, 3);
        TestEnv.waitFor("message", () -> "Canal no disponible en estos momentos.".contentEquals(tv.footerText.getText()));
        assertTrue(TestEnv.uri(tv.player).endsWith("/live/caducado/caducado123/104.ts"));
        // After the message, 16 s more brings no further try: the URL stays .ts and the player
        // stays idle.
        TestEnv.idle(16000);
        assertTrue(TestEnv.uri(tv.player).endsWith("/104.ts"));
        assertEquals(androidx.media3.common.Player.STATE_IDLE, tv.player.engine.getPlaybackState());
        assertEquals("Canal no disponible en estos momentos.", tv.footerText.getText().toString());
    }

    @Test
    public void seekStaysInsideTheLast180Seconds() throws Exception {
        TestEnv.signIn(RuntimeEnvironment.getApplication());
        TvActivity tv = open();
        TestEnv.click(tv.channelList, 0);
        // A 200 s playlist of the stand-in's segment: the rewind window is 20 s .. 200 s.
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n");
        // The channel's own URL, with .ts in place of .m3u8, is the segment that every playlist
        // line points at.
        String segment = AppUtils.buildStreamUrl(tv, tv.currentChannel).replaceFirst("\\.m3u8$", ".ts");
        for (int i = 0; i < 100; i++) playlist.append("#EXTINF:2.0,\n").append(segment).append('\n');
        File file = File.createTempFile("window", ".m3u8");
        Files.writeString(file.toPath(), playlist.append("#EXT-X-ENDLIST\n").toString());
        // The test's stream replaces the channel's, so the channel's fallback timer goes.
        tv.uiHandler.removeCallbacks(tv.fallbackRunnable);
        tv.player.load(Uri.fromFile(file).toString(), true);
        TestEnv.waitFor("duration", () -> tv.player.engine.getDuration() == 200000L);
        TestEnv.view(tv, "Pantalla completa").performClick();
        assertEquals("Retroceso disponible: 180 s", tv.rewindLabel.getText().toString());

        // Subtracting 5 s from any position under 25 s lands below the window, so the result is
        // clamped to 20000 ms.
        TestEnv.view(tv, "−5 s").performClick();
        assertEquals(20000L, tv.player.engine.getCurrentPosition());
        TestEnv.view(tv, "+15 s").performClick();
        assertEquals(35000L, tv.player.engine.getCurrentPosition());
        // Permille maps onto the window: 20000 + 500 × 180000 / 1000 = 110000 ms.
        tv.seekToPermille(500);
        assertEquals(110000L, tv.player.engine.getCurrentPosition());
        tv.updateSeekControls();
        // The last seek bar reads back (110000 − 20000) × 1000 / 180000 = 500.
        assertEquals(500, tv.seekBars.get(tv.seekBars.size() - 1).getProgress());
        // 110000 − 200000 is negative, so the seek clamps to the start of the window, 20000 ms,
        // which is progress 0.
        tv.seekBy(-200000L);
        assertEquals(20000L, tv.player.engine.getCurrentPosition());
        assertEquals(0, tv.seekBars.get(tv.seekBars.size() - 1).getProgress());
    }
}
