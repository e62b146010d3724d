/*
 * Holds one survey as public fields, with its options kept as JSON.
 */
package survey;

import org.json.JSONObject;

/**
 * A survey offered to the parent.
 */
public class SurveyRecord {
    public long id;
    public String title;
    public String alias;
    public String type;
    public String deletionTime;
    public JSONObject options;
}
