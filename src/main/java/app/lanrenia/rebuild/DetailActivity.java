/*
 * Builds the detail screen for one movie or series from Intent extras. The layers are a backdrop
 * image, a left-to-right dark gradient, and scrolling content with a poster, title, metadata,
 * overview, play and trailer buttons, a cast line, and a source credit. The screen shows the
 * "poster" and "title" extras at once and fills the other fields with placeholders. A
 * ScreenLoadTask in mode 2 then runs on the shared ZeusApp executor to load the rest of the
 * details. Its own PosterCache is shut down in onDestroy.
 */
package app.lanrenia.rebuild;

import app.lanrenia.tasks.ScreenLoadTask;

import app.lanrenia.ui.AppUtils;
import app.lanrenia.ui.BaseScreenActivity;
import app.lanrenia.ui.DetailActionRunnable;
import app.lanrenia.ui.LogoView;
import app.lanrenia.ui.PosterCache;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

public class DetailActivity extends BaseScreenActivity {
    public final PosterCache imageLoader = new PosterCache();

    public ImageView backdropView;
    public ImageView posterView;
    public TextView titleView;
    public TextView metaView;
    public TextView castView;
    public TextView sourceView;
    public TextView overviewView;
    public TextView trailerButton;
    /**
     * Defaults to empty rather than null; onCreate loads the poster from a local value taken from
     * the Intent.
     */
    public String posterUrl = "";
    /**
     * Empty until a trailer is known; the trailer button starts hidden.
     */
    public String trailerKey = "";
    public String kind;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ensureLoggedIn()) return;

        kind = getIntent().getStringExtra("kind");
        // This screen replaces the content view with its own FrameLayout, so children added later
        // are drawn above earlier ones: backdrop, then scrim, then content.
        FrameLayout root = new FrameLayout(this);
        root.setBackground(AppUtils.createScreenBackground(this));
        setContentView(root);

        backdropView = new ImageView(this);
        backdropView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(backdropView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        View scrim = new View(this);
        // The gradient fades from opaque on the left to partly transparent on the right, so text
        // on the left stays readable while the backdrop shows through on the right.
        scrim.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{0xff140910, 0xf2180b15, 0xb3100910}));
        root.addView(scrim, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ScrollView scroll = new ScrollView(this);
        root.addView(scroll, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout page = AppUtils.createVerticalLayout(this);
        page.setPadding(AppUtils.toDp(this, 34), AppUtils.toDp(this, 20),
                AppUtils.toDp(this, 34), AppUtils.toDp(this, 24));
        scroll.addView(page);

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(new LogoView(this, true), new LinearLayout.LayoutParams(
                AppUtils.toDp(this, 90), AppUtils.toDp(this, 66)));
        // A zero-width Space with weight 1 takes up the free width and pushes the back button to
        // the right edge.
        header.addView(new Space(this), new LinearLayout.LayoutParams(0, 1, 1f));

        TextView back = AppUtils.createMenuButton(this, "‹ Volver", new DetailActionRunnable(this, 0));
        header.addView(back);
        page.addView(header);

        LinearLayout content = new LinearLayout(this);
        content.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = AppUtils.toDp(this, 20);
        page.addView(content, contentParams);

        posterView = new ImageView(this);
        posterView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        posterView.setBackground(AppUtils.createRoundedBackground(this, 0xff25111c));
        // Clipping to the outline makes the poster image follow the rounded background's shape.
        posterView.setClipToOutline(true);
        content.addView(posterView, new LinearLayout.LayoutParams(
                AppUtils.toDp(this, 190), AppUtils.toDp(this, 285)));
        // A missing "poster" extra becomes an empty string before being passed to loadPoster.
        String posterUrl = getIntent().getStringExtra("poster") == null
                ? "" : getIntent().getStringExtra("poster");
        imageLoader.loadPoster(this, posterView, posterUrl, false);

        LinearLayout info = AppUtils.createVerticalLayout(this);
        info.setPadding(AppUtils.toDp(this, 30), 0, 0, 0);
        content.addView(info, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        TextView kicker = AppUtils.createLabel(this,
                "movie".equals(kind) ? "CINE · TU BIBLIOTECA" : "SERIES · TU BIBLIOTECA", 11);
        kicker.setTextColor(0xffff91a7);
        kicker.setLetterSpacing(0.14f);
        info.addView(kicker);

        titleView = AppUtils.createLabel(this,
                AppUtils.normalizeText(getIntent().getStringExtra("title")), 31);
        titleView.setTypeface(AppUtils.getBebasTypeface(this));
        // This call runs after createLabel, so 40 is the title's final text size.
        titleView.setTextSize(40f);
        titleView.setPadding(0, AppUtils.toDp(this, 12), 0, AppUtils.toDp(this, 14));
        titleView.setMaxLines(3);
        info.addView(titleView);

        metaView = AppUtils.createLabel(this, "Cargando información…", 13);
        metaView.setTextColor(0xffffb9c7);
        info.addView(metaView);

        overviewView = AppUtils.createLabel(this,
                "Puedes reproducir el contenido mientras se carga su ficha.", 14);
        overviewView.setLineSpacing(AppUtils.toDp(this, 4), 1f);
        overviewView.setPadding(0, AppUtils.toDp(this, 18), 0, AppUtils.toDp(this, 20));
        info.addView(overviewView);

        // The label depends on kind: exactly "movie" gets a play label, and anything else,
        // including null, gets the seasons label; DetailActionRunnable mode 1 handles the tap in
        // both cases.
        TextView play = AppUtils.createMenuButton(this,
                "movie".equals(kind) ? "▶ Reproducir" : "Ver temporadas y episodios",
                new DetailActionRunnable(this, 1));
        play.setBackground(AppUtils.createFocusBackground(this));
        LinearLayout actions = new LinearLayout(this);
        info.addView(actions);
        actions.addView(play, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // stays hidden until a trailer is known
        trailerButton = AppUtils.createMenuButton(this, "▶ Ver tráiler", new DetailActionRunnable(this, 2));
        LinearLayout.LayoutParams trailerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        trailerParams.leftMargin = AppUtils.toDp(this, 14);
        actions.addView(trailerButton, trailerParams);
        // Hidden with GONE rather than INVISIBLE, so the hidden button takes up no space in the
        // actions row.
        trailerButton.setVisibility(View.GONE);

        castView = AppUtils.createLabel(this, "", 13);
        castView.setTextColor(0xffc8b6c0);
        castView.setPadding(0, AppUtils.toDp(this, 24), 0, AppUtils.toDp(this, 10));
        page.addView(castView);

        sourceView = AppUtils.createLabel(this, "Información de TMDB", 10);
        sourceView.setTextColor(0xff9b8391);
        page.addView(sourceView);

        AppUtils.fadeIn(page);

        // The background task gets a fresh number from loadToken and mode 2, the one this
        // detail screen uses.
        int generation = ++loadToken;
        ZeusApp.executor.execute(new ScreenLoadTask(generation, 2, this));
    }

    @Override
    public final void onDestroy() {
        // Stops this screen's poster loading before the base class tears down the activity.
        imageLoader.shutdown();
        super.onDestroy();
    }
}
