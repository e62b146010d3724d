/*
 * Every backend method builds its body with body, sends it through call, and turns the answer into
 * models with rows or row. So they all share call's error rule: an ApiException whose errorCode is
 * the server's error field, the HTTP status, or 0. Each call reads the endpoint and token from
 * preferences afresh, so a change to either applies to the next request. The singleton is rebuilt
 * when asked with a different application context. checkUrlAvailability and downloadBytes open the
 * given URL directly, without the endpoint or the token.
 */
package database;

import android.content.Context;
import android.util.Base64;

import com.sollator.family.R;
import com.sollator.service.SynchronizerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.data.Child;
import app.data.Product;
import app.data.BlockScheduleRecord;
import app.location.AppPreferences;
import app.location.PreferenceStore;

/**
 * The app's backend: JSON over HTTP to the base URL in the "apiEndpoint" preference (the
 * api_endpoint resource by default), with the stored access token.
 */
public class ApiClient {
    private static ApiClient instance;
    public final Context context;

    public ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    public static String getEndpoint(Context context) {
        // Read on every call, so setEndpoint takes effect on the next request without rebuilding
        // the client.
        return (String) PreferenceStore.getPreference(context, "apiEndpoint", "", context.getString(R.string.api_endpoint));
    }

    public static void setEndpoint(Context context, String url) {
        PreferenceStore.putPreference(context, "apiEndpoint", url);
    }

    /** Sends one request and returns the JSON answer; a refusal becomes an ApiException. */
    public JSONObject call(String method, String path, JSONObject body) throws ApiException {
        try {
            // The path is appended as it stands, so an endpoint ending in a slash would double the
            // slash before, say, members.
            HttpURLConnection connection = (HttpURLConnection) new URL(getEndpoint(context) + path).openConnection();
            connection.setRequestMethod(method);
            // Waits up to 15 s to connect and 30 s per read. A timeout is an IOException and so
            // surfaces as code 0.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            String token = AppPreferences.getAccessToken(context);
            // With an empty stored token, the request carries no Authorization header.
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                // setDoOutput must precede getOutputStream. The body goes as UTF-8 JSON, and its
                // stream is closed before the status is read. Calls with a null body send nothing.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // For statuses of 400 and above the body comes on the error stream, which may be null.
            // An absent or empty body becomes an empty JSONObject.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            JSONObject answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                // Example: status 403 with error 717 and a message gives errorCode 717 and that
                // message. Status 500 with no body gives errorCode 500 and a null message. The
                // catch below does not take this exception, since it is neither IOException nor
                // JSONException.
                throw new ApiException(answer.optInt("error", status), answer.optString("message", null));
            }
            return answer;
        } catch (IOException | JSONException e) {
            // Unreachable servers, timeouts and answers that are not JSON, error bodies included,
            // all become code 0 with no message. ApiException.getMessage(context) shows these as
            // the generic connection text.
            throw new ApiException(0, null);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(readBytes(in), StandardCharsets.UTF_8);
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1 at the end of the stream. The stream is
        // closed here for every caller.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A request body from name, value pairs; a null value is left out. */
    private static JSONObject body(Object... pairs) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            // Pairs come as name then value, so the count must be even; an odd count reads past
            // the array's end and throws. Names must be Strings for the cast.
            for (int i = 0; i < pairs.length; i += 2) {
                body.putOpt((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            // putOpt fails only on values org.json rejects, such as a non-finite number.
            throw new ApiException(0, e.getMessage());
        }
        return body;
    }

    /** Reads answer rows the way a sync reads them (SynchronizerService.read). */
    private static <T> List<T> rows(JSONArray json, Class<T> type) throws ApiException {
        try {
            // A missing array, such as an answer without members, gives an empty list rather than
            // an error. Parse failures become code 0 with their message.
            return json == null ? new ArrayList<T>() : SynchronizerService.read(json, type);
        } catch (JSONException | ReflectiveOperationException e) {
            throw new ApiException(0, e.getMessage());
        }
    }

    private static <T> T row(JSONObject json, Class<T> type) throws ApiException {
        // Wraps the single answer object in a one-element array so it passes through the same
        // reader, then takes that element.
        return rows(new JSONArray().put(json), type).get(0);
    }

    private static String encode(byte[] photo) {
        // NO_WRAP keeps the Base64 text on one line. A null photo gives null, which body leaves
        // out, so the image field is sent only with a photo.
        return photo == null ? null : Base64.encodeToString(photo, Base64.NO_WRAP);
    }

    /** The account's children. */
    public List<Child> getMembers(Context context) throws ApiException {
        return rows(call("GET", "/members", null).optJSONArray("members"), Child.class);
    }

    /** The backend's catalogue of plans. */
    public List<Product> getPurchaseProducts(Context context) throws ApiException {
        return rows(call("GET", "/products", null).optJSONArray("products"), Product.class);
    }

    /** Creates a child of the account, with an optional PNG photo. */
    public Child createMember(String name, byte[] photo) throws ApiException {
        return row(call("POST", "/members", body("name", name, "image", encode(photo))), Child.class);
    }

    /** Signs in with an e-mail and password; returns the session's access token. */
    public String signIn(String email, String password) throws ApiException {
        // optString gives an empty string when the answer has no token, so callers get "" rather
        // than null.
        return call("POST", "/sessions", body("email", email, "password", password)).optString("token");
    }

    /** Creates the family account, with an optional PNG photo; returns its access token. */
    public String createAccount(String name, String email, String password, byte[] photo) throws ApiException {
        return call("POST", "/accounts", body("name", name, "email", email, "password", password, "image", encode(photo)))
                .optString("token");
    }

    public void updateAdminPassword(Context context, String password) throws ApiException {
        // The answer is discarded; only an ApiException signals failure.
        call("PUT", "/account/password", body("password", password));
    }

    /** Whether the page at the URL answers. */
    public Boolean checkUrlAvailability(String url) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            connection.disconnect();
            // Any status below 400, redirects included, counts as available. A failure to connect
            // throws code 0 instead of returning false.
            return status < 400;
        } catch (IOException e) {
            throw new ApiException(0, null);
        }
    }

    /** Whether the password is the family account's. */
    public boolean checkPassword(String password) throws ApiException {
        // optBoolean gives false when the answer lacks valid, so a missing field reads as a wrong
        // password.
        return call("POST", "/account/password/check", body("password", password)).optBoolean("valid");
    }

    /** The family account: name, e-mail and the parent's telephone number. */
    public JSONObject getAccount() throws ApiException {
        return call("GET", "/account", null);
    }

    /** The bytes at a URL (a favicon). */
    public byte[] downloadBytes(Context context, String url) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // The error status becomes the code. Being an ApiException, it passes the IOException
            // catch untouched.
            if (connection.getResponseCode() >= 400) {
                throw new ApiException(connection.getResponseCode(), null);
            }
            // The whole body is held in memory before it is returned.
            return readBytes(connection.getInputStream());
        } catch (IOException e) {
            throw new ApiException(0, null);
        }
    }

    private static JSONObject schedule(String name, long fromTime, long toTime, boolean monday, boolean tuesday, boolean wednesday,
                                       boolean thursday, boolean friday, boolean saturday, boolean sunday) throws ApiException {
        // One body shape serves both create and update, with each of the seven day flags sent as
        // its own boolean.
        return body("name", name, "fromTime", fromTime, "toTime", toTime, "monday", monday, "tuesday", tuesday,
                "wednesday", wednesday, "thursday", thursday, "friday", friday, "saturday", saturday, "sunday", sunday);
    }

    public BlockScheduleRecord createBlockSchedule(Context context, String name, long fromTime, long toTime, boolean monday, boolean tuesday,
                                         boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) throws ApiException {
        return row(call("POST", "/blockSchedules",
                schedule(name, fromTime, toTime, monday, tuesday, wednesday, thursday, friday, saturday, sunday)), BlockScheduleRecord.class);
    }

    public BlockScheduleRecord updateBlockSchedule(Context context, long id, String name, long fromTime, long toTime, boolean monday, boolean tuesday,
                                         boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) throws ApiException {
        // Same fields as createBlockSchedule, sent with PUT to the schedule's id path. Both return
        // the record parsed from the answer.
        return row(call("PUT", "/blockSchedules/" + id,
                schedule(name, fromTime, toTime, monday, tuesday, wednesday, thursday, friday, saturday, sunday)), BlockScheduleRecord.class);
    }

    public BlockScheduleRecord getBlockSchedule(Context context, long id) throws ApiException {
        return row(call("GET", "/blockSchedules/" + id, null), BlockScheduleRecord.class);
    }
}
