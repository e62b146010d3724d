/*
 * Pairs a fixed rule id with a listener and two other settable holders. createStateEvent stamps
 * each new StateEvent with that id and the enabled flag it is given.
 */
package app.rules;

import app.event.StateEvent;

/**
 * Holds the rule a setting's state is checked against and who listens for its state events.
 */
public class RuleStore {
    public static RuleStore instance;
    public final int ruleId;
    public Object listener;
    public Object notificationIcon;
    public Object notificationSource;

    public RuleStore(int ruleId, Object listener) {
        this.ruleId = ruleId;
        this.listener = listener;
    }

    public StateEvent createStateEvent(boolean enabled) {
        return new StateEvent(ruleId, enabled);
    }
}
