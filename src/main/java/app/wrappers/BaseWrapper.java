/*
 * Declares an empty subclass of base.BaseType that adds no members.
 */
package app.wrappers;

public class BaseWrapper extends base.BaseType {
}
