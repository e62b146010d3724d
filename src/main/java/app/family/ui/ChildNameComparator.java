/*
 * Orders ChildItem objects by name ignoring letter case; the constructor argument is not kept.
 */
package app.family.ui;

import java.util.Comparator;

import app.list.ChildItem;

public class ChildNameComparator implements Comparator {

    public ChildNameComparator(SelectChildFragment.ChildLoadTask lt) {
    }

    @Override
    public int compare(Object o1, Object o2) {
        return ((ChildItem)o1).name.compareToIgnoreCase(((ChildItem)o2).name);
    }
}
