/*
 * Holds two values fixed at construction: the rule's numeric id and whether its setting is now
 * switched on.
 */
package app.event;

/**
 * A setting's new state under a rule.
 */
public class StateEvent {
    public final int ruleId;
    public final boolean enabled;

    public StateEvent(int ruleId, boolean enabled) {
        this.ruleId = ruleId;
        this.enabled = enabled;
    }
}
