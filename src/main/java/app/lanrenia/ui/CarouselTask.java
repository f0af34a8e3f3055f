/*
 * Runs one of four carousel jobs chosen by mode: 0 refreshes the loading status, 1 starts the next
 * slide, 2 loads the poster listing from stored preferences or TmdbMetadata, and any other value
 * shows the unavailable message. Mode 2 hands parsed results to the carousel, which posts them to
 * the UI thread, and on failure posts mode 3 to the UI thread.
 */
package app.lanrenia.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;

import app.lanrenia.animation.CarouselAnimListener;
import app.lanrenia.animation.CarouselUpdateListener;
import app.lanrenia.rebuild.HomeActivity;

import org.json.JSONObject;

public final class CarouselTask implements Runnable {
    public final PosterCarousel carousel;
    public final int mode;

    public CarouselTask(PosterCarousel carousel, int mode) {
        this.mode = mode;
        this.carousel = carousel;
    }

    @Override
    public final void run() {
        PosterCarousel pc = carousel;
        switch (mode) {
            case 0:
                pc.updateStatus();
                break;
            case 1:
                // With autoplay off nothing is animated or rescheduled, which ends the advance
                // chain.
                if (!pc.autoPlay) {
                    break;
                }
                // Fewer than two posters leaves nothing to slide to, so the task only reschedules
                // itself.
                if (pc.items.size() < 2) {
                    pc.scheduleNext();
                } else {
                    // The animator is stored on the carousel so stop() can cancel a slide in
                    // progress; it runs from 0 to 1 over 700 ms.
                    pc.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    pc.animator.setDuration(700L);
                    pc.animator.addUpdateListener(new CarouselUpdateListener(pc, 1));
                    pc.animator.addListener(new CarouselAnimListener(6, pc));
                    pc.animator.start();
                }
                break;
            case 2:
                HomeActivity activity = pc.activity;
                SharedPreferences prefs = activity.getSharedPreferences("home-tmdb", Context.MODE_PRIVATE);
                String category = pc.category;
                // Each category keeps its listing under a key equal to its name and the fetch time
                // under the name plus "-at".
                String cached = prefs.getString(category, "");
                try {
                    if (!cached.isEmpty()) {
                        // A cached listing is parsed first so posters can show at once even when a
                        // refresh follows.
                        pc.parsePosters(new JSONObject(cached));
                    }
                    // The cached listing is refetched when missing or older than a day.
                    if (cached.isEmpty()
                            || System.currentTimeMillis() - prefs.getLong(category + "-at", 0L) >= 86400000L) {
                        // Only "movie" maps to now-playing movies; every other category uses the
                        // TV on-the-air list.
                        String endpoint = category.equals("movie") ? "movie/now_playing" : "tv/on_the_air";
                        JSONObject json = TmdbMetadata.requestJson(endpoint.concat("?language=es-ES&page=1"));
                        // The raw JSON and its time are stored before parsing, so a run within the
                        // next 86400000 ms (24 h) skips the request.
                        prefs.edit()
                                .putString(category, json.toString())
                                .putLong(category.concat("-at"), System.currentTimeMillis())
                                .apply();
                        pc.parsePosters(json);
                    }
                } catch (Exception e) {
                    // Any failure, from parsing the cached text or from the request, posts mode 3
                    // to the UI thread.
                    activity.runOnUiThread(new CarouselTask(pc, 3));
                }
                break;
            default:
                // The message appears only when loading is not done and no posters exist, so
                // posters already bound stay visible after a failed refresh.
                if (!pc.done && pc.items.isEmpty()) {
                    pc.statusText.setText("Portadas no disponibles");
                }
                break;
        }
    }
}
