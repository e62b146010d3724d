/*
 * Callback interface that receives a batch of rows as a JSON array.
 */
package app.callback;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonCallback {

    void onData(JSONArray rows) throws JSONException;

}
