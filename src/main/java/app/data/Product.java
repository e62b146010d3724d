/*
 * Holds one catalogue entry: its id, the per-language title JSON, flags and two preselection
 * switches.
 */
package app.data;

/**
 * A plan of the backend's catalogue.
 */
public class Product {
    public String id;
    /** JSON by language, such as {"en":"Monthly"}. */
    public String title;
    /** 1: a yearly plan. */
    public int flags;
    public boolean preselected;
    public boolean preselectDisabled;
}
