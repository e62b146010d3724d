/*
 * Carries no data; serves only as the contact adapter's element type.
 */
package app.list;

public class ContactItem {
}
