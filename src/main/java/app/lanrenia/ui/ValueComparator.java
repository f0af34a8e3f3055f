/*
 * Comparator that puts CatalogItems whose number equals value first.
 */
package app.lanrenia.ui;

import java.util.Comparator;

// Sorts channels whose number equals the given value first.
public final class ValueComparator implements Comparator {
    public final int value;


    public ValueComparator(int value) {
        this.value = value;
    }

    @Override
    public final int compare(Object left, Object right) {
        CatalogItem leftItem = (CatalogItem) left;
        CatalogItem rightItem = (CatalogItem) right;
        int rightNumber = rightItem.number;
        int target = this.value;
        // Arguments are swapped so that matches come first: left matching and right not gives -1,
        // and every other pair compares equal.
        return Boolean.compare(rightNumber == target, leftItem.number == target);
    }
}
