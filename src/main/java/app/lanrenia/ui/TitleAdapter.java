package app.lanrenia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.lanrenia.rebuild.TvActivity;

import java.util.ArrayList;

/**
 * List adapter over titles that makes event rows smaller and indented.
 */
public final class TitleAdapter extends ArrayAdapter<String>
{
    public final TvActivity activity;

    public TitleAdapter(TvActivity activity, TvActivity context, ArrayList<String> items)
    {
        super(context, android.R.layout.simple_list_item_activated_1, items);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convert, ViewGroup parent)
    {
        View view = super.getView(position, convert, parent);
        // A new row keeps the layout's padding in its tag, so a recycled event row can get it back.
        if (convert == null) view.setTag(new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()});
        TextView item = (TextView) view;
        AppUtils.styleBodyText(item);
        item.setMaxLines(2);
        // position indexes categoryIds, which maps to categories; the bounds check avoids
        // errors when the lists differ in size.
        if (position < activity.categoryIds.size() && AppUtils.isEventTitle(activity.categories.get(activity.categoryIds.get(position))))
        {
            // Larger left padding indents event rows; the text size is reset by styleBodyText above.
            item.setPadding(AppUtils.toDp(activity, 28), AppUtils.toDp(activity, 12), AppUtils.toDp(activity, 12), AppUtils.toDp(activity, 12));
            item.setTextSize(12F);
        }
        else
        {
            int[] padding = (int[]) item.getTag();
            item.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
        return item;
    }
}
