/*
 * Declares an empty subclass of v4.LegacyBase that adds no members.
 */
package app.wrappers;

public class LegacyWrapper extends v4.LegacyBase {
}
