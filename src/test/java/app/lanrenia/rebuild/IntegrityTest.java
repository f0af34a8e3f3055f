/*
 * Builds the integrity screen directly, checks that it is declared in the manifest, and compares
 * its full text and the fullscreen system UI flag.
 */
package app.lanrenia.rebuild;

import android.content.ComponentName;
import android.view.View;

import app.lanrenia.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Integrity: declared in the manifest; opened, it shows its four texts full screen. */
@RunWith(RobolectricTestRunner.class)
public class IntegrityTest {

    @Test
    public void showsAccessDeniedFullScreen() throws Exception {
        IntegrityActivity screen = Robolectric.buildActivity(IntegrityActivity.class).setup().get();
        // getActivityInfo throws NameNotFoundException when the activity is not declared, which
        // fails the test.
        screen.getPackageManager().getActivityInfo(new ComponentName(screen, IntegrityActivity.class), 0);
        assertEquals("LANRENIA · INTEGRIDAD DE LA APLICACIÓN\nACCESO DENEGADO\n"
                + "La aplicación está dañada o ha sido modificada.\nNo se puede verificar su integridad.\n", TestEnv.screen(screen));
        int flags = screen.getWindow().getDecorView().getSystemUiVisibility();
        // Masking keeps only the fullscreen bit, so other flags set on the decor view do not
        // affect the comparison.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
