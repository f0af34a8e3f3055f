package app.lanrenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import app.lanrenia.rebuild.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of every screen: the session check that sends to the login screen, the {@code active}
 * flag (true from onCreate to onDestroy) and the header clock, refreshed every minute while the
 * screen is resumed.
 */
public class BaseActivity extends Activity {
    /** True from onCreate until onDestroy. */
    public boolean active;
    /** Clock labels of HomeActivity; updateClock fills them when set. */
    public TextView clockDateText;
    public TextView clockTimeText;
    /** Clock labels of EpisodesActivity and of the BaseScreenActivity header. */
    public TextView dateText;
    public TextView timeText;

    private final Handler clockHandler = new Handler(Looper.getMainLooper());
    private final Runnable clockTick = this::updateClock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
    }

    /**
     * True when a session is stored. Otherwise opens the login screen and closes this one (the
     * login screen itself is left alone), and the caller stops building its screen.
     */
    public boolean ensureLoggedIn() {
        if (AppUtils.hasActiveSession(this)) return true;
        if (!(this instanceof LoginActivity)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return false;
    }

    /**
     * Writes the date ("mar, 5 nov 2024") and the time ("21:07") into whichever clock labels
     * exist, then re-arms itself for the start of the next minute while the screen is alive.
     */
    public void updateClock() {
        // Clears any pending tick first, so calls from onResume and setupHeader never leave two
        // ticks queued.
        clockHandler.removeCallbacks(clockTick);
        Date now = new Date();
        // Day and month names come out in Spanish whatever the device language is.
        Locale spanish = new Locale("es");
        String date = new SimpleDateFormat("EEE, d MMM yyyy", spanish).format(now);
        String time = new SimpleDateFormat("HH:mm", spanish).format(now);
        if (clockDateText != null) clockDateText.setText(date);
        if (clockTimeText != null) clockTimeText.setText(time);
        if (dateText != null) dateText.setText(date);
        if (timeText != null) timeText.setText(time);
        // Re-arms only when a time label exists. A screen with only date labels is filled once per
        // updateClock call.
        boolean hasClock = clockTimeText != null || timeText != null;
        if (hasClock && active && !isFinishing()) {
            // Waits until the next whole minute. Example: at 21:07:42.300, now % 60000 is 42300,
            // so the delay is 17700 ms.
            clockHandler.postDelayed(clockTick, 60000L - now.getTime() % 60000L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateClock();
    }

    @Override
    public void onPause() {
        // The clock stops while the screen is not in front; onResume refreshes and re-arms it.
        clockHandler.removeCallbacks(clockTick);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared before the tick is removed, so an updateClock that still runs afterwards does
        // not re-arm.
        active = false;
        clockHandler.removeCallbacks(clockTick);
        super.onDestroy();
    }
}
