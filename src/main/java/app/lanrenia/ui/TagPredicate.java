/*
 * Tests whether a view's tag is Boolean.TRUE, so a null or non-Boolean tag gives false. Kinds 0
 * and 1 cast to TextView and any other kind to SeekBar.
 */
package app.lanrenia.ui;

import android.widget.SeekBar;
import android.widget.TextView;

import java.util.function.Predicate;

public final class TagPredicate implements Predicate
{
    public final int kind;

    public TagPredicate(int kind)
    {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object object)
    {
        switch (kind)
        {
            default:
                return Boolean.TRUE.equals(((SeekBar) object).getTag());

            case 1:
                return Boolean.TRUE.equals(((TextView) object).getTag());

            case 0:
                return Boolean.TRUE.equals(((TextView) object).getTag());
        }
    }
}
