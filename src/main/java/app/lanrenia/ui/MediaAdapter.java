/*
 * BaseAdapter serving two screens chosen by mode: mode 0 shows one page of
 * CatalogActivity.filteredItems as poster cards, and every other mode lists
 * TvActivity.filteredChannels as rows. Catalog positions are offsets into the current page, so
 * each lookup adds pageIndex * PAGE_SIZE. When the activity reports another page, an extra tile is
 * counted, and position PAGE_SIZE is treated as that tile. The adapter keeps no copy of the data
 * and reads the activity's lists on every call, so list changes appear only after the adapter is
 * told to refresh.
 */
package app.lanrenia.ui;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.lanrenia.rebuild.CatalogActivity;
import app.lanrenia.rebuild.TvActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Adapts catalog cards for CatalogActivity and channel rows for TvActivity.
public final class MediaAdapter extends BaseAdapter {
    /**
     * Selects the screen: 0 for catalog cards and any other value for TV channel rows. owner is
     * cast to the matching activity in every method.
     */
    public final int mode;
    public final BaseScreenActivity owner;

    public MediaAdapter(BaseScreenActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
            default: {
                TvActivity activity = (TvActivity) this.owner;
                return activity.filteredChannels.size();
            }
            case 0: {
                CatalogActivity activity = (CatalogActivity) this.owner;
                // Counts the items left from the page start, capped at PAGE_SIZE and floored at 0.
                // With 7 items past pageIndex * PAGE_SIZE the page shows 7, and a page start
                // beyond the list gives 0 rather than a negative count.
                int pageItemCount = Math.max(0, Math.min(CatalogActivity.PAGE_SIZE, activity.filteredItems.size() - (activity.pageIndex * CatalogActivity.PAGE_SIZE)));
                // Adds one slot for the next-page tile when hasNextPage() is true; getItem and
                // getView treat position PAGE_SIZE as that tile.
                return (activity.hasNextPage() ? 1 : 0) + pageItemCount;
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.mode) {
            default: {
                TvActivity activity = (TvActivity) this.owner;
                return activity.filteredChannels.get(position);
            }
            case 0: {
                // The next-page tile has no backing item, so callers receive null for it.
                if (position == CatalogActivity.PAGE_SIZE) {
                    return null;
                }
                CatalogActivity activity = (CatalogActivity) this.owner;
                // Converts a page-relative position to a list index: on pageIndex 2, position 3
                // reads entry 2 * PAGE_SIZE + 3.
                return activity.filteredItems.get((activity.pageIndex * CatalogActivity.PAGE_SIZE) + position);
            }
        }
    }

    /**
     * Ids are the positions themselves in both modes, so an id names a slot rather than a
     * particular item.
     */
    @Override
    public final long getItemId(int position) {
        switch (this.mode) {
            case 0:
                return position;
            default:
                return position;
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.mode) {
            default: {
                LinearLayout row;
                TvActivity activity = (TvActivity) this.owner;
                // Only a LinearLayout is reused, and it is taken to be a row built below, because
                // binding reads its children by index.
                if (convertView instanceof LinearLayout) {
                    row = (LinearLayout) convertView;
                } else {
                    row = new LinearLayout(activity);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    int leftPadding = CatalogUtils.toDp(activity, 10);
                    int topPadding = CatalogUtils.toDp(activity, 8);
                    int rightPadding = CatalogUtils.toDp(activity, 10);
                    row.setPadding(leftPadding, topPadding, rightPadding, CatalogUtils.toDp(activity, 8));
                    row.setMinimumHeight(CatalogUtils.toDp(activity, 52));
                    row.setBackground(CatalogUtils.createSelectorBackground(activity));
                    // Children are added in a fixed order, badge at 0, logo at 1 and title at 2,
                    // which the binding step relies on through getChildAt.
                    TextView badgeView = CatalogUtils.createLabel(activity, "", 12);
                    badgeView.setGravity(Gravity.CENTER);
                    badgeView.setTypeface(CatalogUtils.getBodyTypeface(badgeView.getContext(), true));
                    badgeView.setBackground(CatalogUtils.createRoundedBackground(activity, -10282200));
                    int badgeWidth = CatalogUtils.toDp(activity, 46);
                    int badgeHeight = CatalogUtils.toDp(activity, 30);
                    LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(badgeWidth, badgeHeight);
                    badgeParams.rightMargin = CatalogUtils.toDp(activity, 8);
                    row.addView(badgeView, badgeParams);
                    ImageView logoView = new ImageView(activity);
                    logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The title already names the channel.
                    logoView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                    int logoWidth = CatalogUtils.toDp(activity, 42);
                    int logoHeight = CatalogUtils.toDp(activity, 34);
                    LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoWidth, logoHeight);
                    logoParams.rightMargin = CatalogUtils.toDp(activity, 10);
                    row.addView(logoView, logoParams);
                    TextView titleView = CatalogUtils.createLabel(activity, "", 13);
                    titleView.setMaxLines(2);
                    // Zero width with weight 1 lets the title take whatever space the fixed-size
                    // badge and logo leave.
                    row.addView(titleView, new LinearLayout.LayoutParams(0, -2, 1.0F));
                }
                // Binding runs for both new and reused rows, so the previous channel's number and
                // title are overwritten and a logo load is requested for this item's cover.
                CatalogItem item = activity.filteredChannels.get(position);
                ((TextView) row.getChildAt(0)).setText(String.valueOf(item.number));
                ((TextView) row.getChildAt(2)).setText(CatalogUtils.channelLabel(item));
                activity.loader.load(activity, (ImageView) row.getChildAt(1), item.coverUrl);
                return row;
            }
            case 0: {
                LinearLayout card;
                CatalogActivity activity = (CatalogActivity) this.owner;
                // Position PAGE_SIZE is the next-page tile and any other position is a catalog
                // item; both branches build a new card on each call instead of using convertView.
                if (position == CatalogActivity.PAGE_SIZE) {
                    card = CatalogUtils.createVerticalLayout(activity);
                    card.setPadding(
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 8)
                    );
                    card.setBackground(CatalogUtils.createButtonBackground(activity));
                    card.setClipToOutline(true);
                    TextView showMore = CatalogUtils.createLabel(activity, "Ver más  ›", 22);
                    showMore.setTypeface(CatalogUtils.getBebasTypeface(activity));
                    showMore.setGravity(Gravity.CENTER);
                    showMore.setBackground(CatalogUtils.createGradientBackground(activity, new int[]{-584052193, -585889005}, 12));
                    int bannerHeight = CatalogUtils.toDp(activity, 170);
                    // -1 is MATCH_PARENT, so the banner spans the card at 170 dp, the same height
                    // as the poster area of item cards.
                    card.addView(showMore, new LinearLayout.LayoutParams(-1, bannerHeight));
                    TextView nextPage = CatalogUtils.createLabel(activity, "Siguiente página", 16);
                    nextPage.setTypeface(CatalogUtils.getBebasTypeface(activity));
                    nextPage.setPadding(
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 8),
                            CatalogUtils.toDp(activity, 5),
                            0
                    );
                    nextPage.setMinHeight(CatalogUtils.toDp(activity, 64));
                    card.addView(nextPage);
                    // The content description gives accessibility services one label for the whole
                    // tile.
                    card.setContentDescription("Ver más, siguiente página");
                } else {
                    // Uses the same page-relative index as getItem.
                    CatalogItem item = activity.filteredItems.get((activity.pageIndex * CatalogActivity.PAGE_SIZE) + position);
                    card = CatalogUtils.createVerticalLayout(activity);
                    card.setPadding(CatalogUtils.toDp(activity, 5), CatalogUtils.toDp(activity, 5), CatalogUtils.toDp(activity, 5), CatalogUtils.toDp(activity, 8));
                    card.setBackground(CatalogUtils.createButtonBackground(activity));
                    card.setClipToOutline(true);
                    TintedImageView poster = new TintedImageView(activity);
                    // The poster and its frame take on the card's pressed and focused states, so
                    // state changes on the card reach the image.
                    poster.setDuplicateParentStateEnabled(true);
                    poster.setColorFilter(-3684409, PorterDuff.Mode.MULTIPLY);
                    poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    poster.setBackgroundColor(-14079703);
                    FrameLayout posterFrame = new FrameLayout(activity);
                    posterFrame.setDuplicateParentStateEnabled(true);
                    posterFrame.addView(poster, new FrameLayout.LayoutParams(-1, -1));
                    TextView ratingLabel = CatalogUtils.createLabel(activity, "", 11);
                    ratingLabel.setTypeface(CatalogUtils.getBodyTypeface(activity, true));
                    ratingLabel.setTextColor(-11443);
                    int ratingPadStart = CatalogUtils.toDp(activity, 6);
                    int ratingPadTop = CatalogUtils.toDp(activity, 3);
                    int ratingPadEnd = CatalogUtils.toDp(activity, 6);
                    int ratingPadBottom = CatalogUtils.toDp(activity, 3);
                    ratingLabel.setPadding(ratingPadStart, ratingPadTop, ratingPadEnd, ratingPadBottom);
                    ratingLabel.setBackground(CatalogUtils.createRoundedBackground(activity, -585820901));
                    // Puts the rating in the poster's top-right corner.
                    FrameLayout.LayoutParams ratingParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT);
                    int ratingMarginStart = CatalogUtils.toDp(activity, 5);
                    int ratingMarginTop = CatalogUtils.toDp(activity, 5);
                    int ratingMarginEnd = CatalogUtils.toDp(activity, 5);
                    ratingParams.setMargins(ratingMarginStart, ratingMarginTop, ratingMarginEnd, 0);
                    posterFrame.addView(ratingLabel, ratingParams);
                    PosterCache.setRating(ratingLabel, item.rating);
                    int posterHeight = CatalogUtils.toDp(activity, 170);
                    card.addView(posterFrame, new LinearLayout.LayoutParams(-1, posterHeight));
                    PosterCache posterCache = activity.imageLoader;
                    String kind = activity.kind;
                    String coverUrl = item.coverUrl;
                    // Starts the poster image load directly, then hands a DetailLoadTask to the
                    // cache's downloadPool with the kind, item, rating label and poster for the
                    // remaining detail work.
                    posterCache.loadPoster(activity, poster, coverUrl, false);
                    posterCache.downloadPool.execute(new DetailLoadTask(posterCache, kind, item, ratingLabel, activity, coverUrl, poster));
                    String normalTitle = CatalogUtils.normalizeText(item.title);
                    Pattern yearPattern = ContentLabels.yearBracketPattern;
                    // Strips every match of the shared year pattern from the normalized title. If
                    // nothing is left, as for a title made only of such a match, the normalized
                    // title is shown unchanged.
                    String cleanTitle = yearPattern.matcher(normalTitle).replaceAll("").trim();
                    if (cleanTitle.isEmpty()) {
                        cleanTitle = normalTitle;
                    }
                    TextView titleView = CatalogUtils.createLabel(activity, cleanTitle, 14);
                    titleView.setTypeface(CatalogUtils.getBebasTypeface(activity));
                    titleView.setPadding(
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 8),
                            CatalogUtils.toDp(activity, 5),
                            0
                    );
                    titleView.setMaxLines(2);
                    titleView.setMinHeight(CatalogUtils.toDp(activity, 40));
                    titleView.setEllipsize(TextUtils.TruncateAt.END);
                    card.addView(titleView);
                    LinearLayout metadataRow = new LinearLayout(activity);
                    metadataRow.setPadding(
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 5),
                            CatalogUtils.toDp(activity, 5),
                            0
                    );
                    // The year comes from the raw title, keeping group 1 of the last match. With
                    // no match it falls back to item.year, and no year badge is added when both
                    // are empty.
                    Matcher yearMatcher = yearPattern.matcher(item.title);
                    String parsedYear = "";
                    while (yearMatcher.find()) parsedYear = yearMatcher.group(1);
                    String fallbackYear = parsedYear.isEmpty() ? item.year : parsedYear;
                    if (!fallbackYear.isEmpty()) activity.addBadge(metadataRow, fallbackYear);
                    // The category id is looked up in titleIndex and turned into a label for the
                    // kind; the category badge is added whatever that lookup returns.
                    String categoryName = activity.titleIndex.get(item.categoryId);
                    activity.addBadge(metadataRow, ContentLabels.label(activity.kind, categoryName));
                    int metadataHeight = CatalogUtils.toDp(activity, 24);
                    // The metadata row gets a fixed 24 dp height however many badges it holds.
                    card.addView(metadataRow, new LinearLayout.LayoutParams(-1, metadataHeight));
                }
                return card;
            }
        }
    }
}
