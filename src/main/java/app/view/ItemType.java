/*
 * Each constant carries a fixed int equal to its ordinal: SIMPLE 0, IMAGE 1, SECTION 2.
 */
package app.view;

/**
 * The kinds of rows in the notification lists, with their view type values.
 */
public enum ItemType {
    SIMPLE(0),
    IMAGE(1),
    SECTION(2);

    public final int value;

    ItemType(int value) {
        this.value = value;
    }
}
