/*
 * Shows a sliding row of poster cards for one category. Four ImageViews form a window onto the
 * item list: slot 1 is the centre card, slot 0 the one before it and slots 2 and 3 the ones after,
 * and bindPosters fills them starting from position. parsePosters turns a listing into
 * CatalogItems and posts them to the UI thread through UiTask; layoutCards places the cards for a
 * slide progress from 0 to 1, while scheduleNext and advanceTask keep autoplay going until stop()
 * clears the handler and animator. updateStatus polls until the centre card has an image or 15
 * seconds pass.
 */
package app.lanrenia.ui;

import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.lanrenia.rebuild.HomeActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import app.lanrenia.tasks.UiTask;

public final class PosterCarousel extends FrameLayout {

    public final ImageView[] images = new ImageView[4];
    public final HomeActivity activity;
    /**
     * Holds CatalogItem entries; bindPosters casts each one back.
     */
    public final ArrayList items = new ArrayList();
    public final PosterCache posterLoader = new PosterCache();
    public final Handler handler = new Handler();
    public final String category;
    public final Random random = new Random();

    public final TextView statusText;

    /**
     * Index of the item bound to the centre slot, images[1].
     */
    public int position;

    public boolean paused;
    public boolean autoPlay;
    public ValueAnimator animator;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public boolean done;

    /**
     * Kept as fields so the same Runnable instances can be removed from the handler by
     * scheduleNext and stop.
     */
    public final CarouselTask retryTask = new CarouselTask(this, 0);
    public final CarouselTask advanceTask = new CarouselTask(this, 1);
    /**
     * Uptime in milliseconds at which loading began; updateStatus measures its 15 s limit from it.
     */
    public long loadStartTime;

    public PosterCarousel(HomeActivity activity, String category) {
        super(activity);

        this.activity = activity;
        this.category = category;
        setClipChildren(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        for (int index = 0; index < images.length; index++) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackground(AppUtils.createRoundedBackground(activity, -14478051));
            image.setClipToOutline(true);
            images[index] = image;
            // The 1×1 size is temporary; layoutCards sets the real card size once the carousel is
            // measured.
            addView(image, new LayoutParams(1, 1));
        }
        statusText = AppUtils.createLabel(activity, "Cargando…", 12);
        statusText.setGravity(Gravity.CENTER);
        statusText.setBackgroundColor(-15266282);
        // The status label fills the carousel and is added after the cards.
        addView(statusText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void updateStatus() {
        if (done) {
            return;
        }
        // Readiness is judged by the centre card alone.
        boolean ready = images[1].getDrawable() != null;
        statusText.setVisibility(ready ? GONE : VISIBLE);
        if (!ready) {
            // Checks every 250 ms for up to 15 s, about 60 checks, then switches to the failure
            // text.
            if (SystemClock.uptimeMillis() - loadStartTime < 15000L) {
                handler.postDelayed(retryTask, 250L);
            } else {
                statusText.setText("Portadas no disponibles");
            }
        }
    }

    public final void parsePosters(JSONObject root) {
        ArrayList loaded = new ArrayList();
        // A missing results array gives an empty list, which is still posted.
        JSONArray results = root.optJSONArray("results");
        if (results != null) {
            for (int index = 0; index < results.length(); index++) {
                JSONObject object = results.optJSONObject(index);
                if (object == null) {
                    continue;
                }
                // Adult entries, non-object entries and entries without a poster URL are all
                // skipped.
                if (object.optBoolean("adult")) {
                    continue;
                }
                CatalogItem item = new CatalogItem();
                item.coverUrl = TmdbMetadata.imageUrl(object, "poster_path", "w342");
                // Falls back to name when title is absent.
                item.title = object.optString("title", object.optString("name"));
                if (!item.coverUrl.isEmpty()) {
                    loaded.add(item);
                }
            }
        }
        // items is not changed here; the list goes to the UI thread through UiTask.
        activity.runOnUiThread(new UiTask(this, loaded, 16));
    }


    public final void bindPosters() {
        if (items.isEmpty()) {
            return;
        }
        for (int stack = 0; stack < images.length; stack++) {
            // Adding items.size() keeps the index non-negative for slot 0: with 5 items and
            // position 0 the slots get items 4, 0, 1 and 2.
            int logical = (items.size() + position + stack - 1) % items.size();
            CatalogItem item = (CatalogItem) items.get(logical);
            posterLoader.loadPoster(activity, images[stack], item.coverUrl, false);
        }
        // Rebinding puts every card back at its rest position.
        layoutCards(0f);
    }

    public final void layoutCards(float progress) {
        float width = getWidth();
        float height = getHeight();
        // Card width is the smaller of 36% of the width and 66% of the height; e.g. 1000×400 gives
        // min(360, 264) = 264.
        float cardWidth = Math.min(width * 0.36f, height * 0.66f);
        for (int index = 0; index < images.length; index++) {
            // At progress 0 slot 1 sits at offset 0; as progress reaches 1 every card moves one
            // place left, bringing slot 2 to the centre.
            float offset = index - 1 - progress;
            float distance = Math.abs(offset);
            // Scale falls linearly to 0.78 at one place from centre and stays there beyond.
            float scale = 1f - Math.min(1f, distance) * 0.22f;
            ImageView image = images[index];
            LayoutParams params = (LayoutParams) image.getLayoutParams();
            params.width = Math.max(1, (int) cardWidth);
            params.height = Math.max(1, (int) height);
            image.setLayoutParams(params);
            // Cards start centred and each offset unit shifts them by 31% of the width; e.g. width
            // 1000 and card 264 put offset 1 at 368 + 310 = 678.
            image.setX((width - cardWidth) / 2f + offset * width * 0.31f);
            image.setY(0f);
            image.setScaleX(scale);
            image.setScaleY(scale);
            boolean visible;
            // Before halfway the incoming slot 3 is hidden, from halfway the outgoing slot 0, so
            // at most three cards show.
            if (progress < 0.5f) {
                visible = index < 3;
            } else {
                visible = index > 0;
            }
            float alpha;
            if (!visible) {
                alpha = 0f;
            } else if (distance > 1f) {
                alpha = Math.max(0f, (2f - distance) * 0.42f);
            } else {
                alpha = 1f - distance * 0.58f;
            }
            image.setAlpha(alpha);
            // Only the card within half a place of centre is raised, so it draws above its
            // neighbours.
            image.setTranslationZ(distance < 0.5f ? 2f : 0f);
        }
    }

    public final void scheduleNext() {
        // Removing first leaves at most one pending advance however often this is called.
        handler.removeCallbacks(advanceTask);
        if (!autoPlay) {
            return;
        }
        // Movie carousels wait 5000 to 6399 ms and others 6700 to 8099 ms, so two carousels rarely
        // advance at the same moment.
        int base = category.equals("movie") ? 5000 : 6700;
        handler.postDelayed(advanceTask, base + random.nextInt(1400));
    }

    public final void stop() {
        autoPlay = false;
        // A null token removes every pending callback, including retryTask and advanceTask.
        handler.removeCallbacksAndMessages(null);
        if (animator != null) {
            animator.cancel();
        }
        layoutCards(0f);
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Card sizes depend on width and height, so every size change lays them out again.
        layoutCards(0f);
    }
}
