/*
 * Holds one stored rule as public fields, with its action and notificationInfo kept as JSON;
 * RuleKey pairs each enum constant with the string value kept for it.
 */
package rules;

import org.json.JSONObject;

/**
 * A security rule of the account: its key, severity and the action it takes.
 */
public class RuleRecord {
    public long id;
    public String key;
    public String info;
    public String severity;
    public String deletionTime;
    public String creationTime;
    public JSONObject action;
    public JSONObject notificationInfo;

    /** Keys of a rule's action. */
    public enum RuleKey {
        BLOCK_DATA("BlockData");

        public final String value;

        RuleKey(String value) {
            this.value = value;
        }
    }
}
