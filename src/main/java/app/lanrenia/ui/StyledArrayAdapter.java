/*
 * ArrayAdapter that lets the base class create or reuse each item view and then applies
 * CatalogUtils.styleBodyText to it.
 */
package app.lanrenia.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// Array adapter whose item views get the app's body text style.
public final class StyledArrayAdapter extends ArrayAdapter {

    public StyledArrayAdapter(Context context, int layoutResource, List values) {
        super(context, layoutResource, values);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout resource's root view to be a TextView.
        TextView label = (TextView) super.getView(position, convertView, parent);
        CatalogUtils.styleBodyText(label);
        return label;
    }
}
