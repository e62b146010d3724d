/*
 * Buffers a whole input stream in memory and parses it as one JSON array decoded as UTF-8.
 */
package app.location;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads JSON documents from streams.
 */
public class JsonPayloads {

    public static JSONArray readJsonArray(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The stream is closed only after a full read; a read error throws before this line and
        // leaves it open.
        in.close();
        return new JSONArray(out.toString("UTF-8"));
    }
}
