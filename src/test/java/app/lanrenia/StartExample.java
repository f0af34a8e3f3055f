package app.lanrenia;

import android.app.Activity;
import android.content.Intent;

import app.lanrenia.rebuild.IntroActivity;
import app.lanrenia.rebuild.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (README): launches the launcher activity under Robolectric with the feed setting pointed at
 * -Dfeed, follows the screens it opens and prints what each shows. With -Duser and -Dpassword it signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // The feed is written before the first activity is built, so the intro reads it. Without
        // -Dfeed it points at a local server.
        RuntimeEnvironment.getApplication().getSharedPreferences("release-config", 0).edit()
                .putString("feed", System.getProperty("feed", "http://127.0.0.1:8088/feed.json")).commit();
        // The user allows installs from this source when the intro offers the feed's newer version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        Intent next = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        // At most five screens are followed, so a loop of redirects cannot run forever.
        for (int step = 0; step < 5; step++) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (screen instanceof LoginActivity login && System.getProperty("user") != null) {
                login.userField.setText(System.getProperty("user"));
                login.passwordField.setText(System.getProperty("password", ""));
                TestEnv.view(login, "Entrar").performClick();
            }
            // waitFor fails with an AssertionError on timeout; catching it lets the run print the
            // screen that stayed.
            try {
                TestEnv.waitFor("the screen to move on", () -> screen.isFinishing() || shadowOf(screen).peekNextStartedActivity() != null);
            } catch (AssertionError stays) {
                // The screen stays: it is the one to show.
            }
            System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + TestEnv.screen(screen));
            next = null;
            // Every started intent is drained. The last one naming a component becomes the next
            // screen, while implicit ones (browser, installer) are only printed.
            for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null) next = started;
                else System.out.println("== opens " + started.getAction() + " " + started.getDataString() + " ==");
            }
            // No explicit activity was started, so this screen is the last one.
            if (next == null) return;
        }
    }
}
