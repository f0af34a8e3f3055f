/*
 * Pins two rules of watching without any playback: how episode progress is keyed and read, and
 * which text PlayerEventListener shows for a PlaybackException code. Progress is stored per user,
 * series and episode, and the older "resume" entry is read until a newer one exists.
 */
package app.lanrenia.rebuild;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.media3.common.PlaybackException;

import app.lanrenia.TestEnv;
import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.PlayerEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The rules watching rests on: where positions are stored, and the error texts by code. */
@RunWith(RobolectricTestRunner.class)
public class WatchRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void resumeKeys() throws Exception {
        TestEnv.signIn(ctx);
        // Episode progress is per user, series and episode; before any, the "resume" entry ("series" + episode id).
        assertEquals("demo:301:3002", AppUtils.progressKey(ctx, "301", "3002"));
        ctx.getSharedPreferences("resume", 0).edit().putLong("series3002", 900).commit();
        assertEquals(900, AppUtils.getResumePosition(ctx, "301", "3002"));
        // Saved progress takes the place of the "resume" entry and also records 3002 as the
        // series' last episode.
        AppUtils.saveProgress(ctx, "301", "3002", 1500, false);
        assertEquals(1500, AppUtils.getResumePosition(ctx, "301", "3002"));
        assertEquals("3002", ctx.getSharedPreferences("episode-progress-v1", 0).getString("demo:301::last", ""));
    }

    @Test
    public void errorTextsByCode() throws Exception {
        TestEnv.signIn(ctx);
        WatchActivity w = Robolectric.buildActivity(WatchActivity.class,
                new Intent(ctx, WatchActivity.class).putExtra("kind", "movie").putExtra("id", "201")).setup().get();
        PlayerEventListener listener = new PlayerEventListener(w, 3);
        // A known code maps to its own message; 2001 shows its library name, and a code with no
        // name shows PlaybackException's "invalid error code".
        String[][] cases = {
                {"4005", "Este dispositivo no admite el formato de vídeo del canal."},
                {"2001", "No se pudo reproducir. Código ERROR_CODE_IO_NETWORK_CONNECTION_FAILED. Puedes reintentar."},
                {"1005", "No se pudo reproducir. Código invalid error code. Puedes reintentar."}};
        for (String[] c : cases) {
            // Hidden first, so the VISIBLE check proves that the listener itself showed it.
            w.statusBox.setVisibility(View.GONE);
            listener.onPlayerError(new PlaybackException("x", null, Integer.parseInt(c[0])));
            assertEquals(c[1], w.statusView.getText().toString());
            assertEquals(View.VISIBLE, w.statusBox.getVisibility());
            assertEquals(View.VISIBLE, w.retryButton.getVisibility());
        }
    }
}
