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
import app.data.SyncFlags;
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
        return (String) PreferenceStore.getPreference(context, "apiEndpoint", "", context.getString(R.string.api_endpoint));
    }

    public static void setEndpoint(Context context, String url) {
        PreferenceStore.putPreference(context, "apiEndpoint", url);
    }

    /** Sends one request and returns the JSON answer; a refusal becomes an ApiException. */
    public JSONObject call(String method, String path, JSONObject body) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getEndpoint(context) + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            String token = AppPreferences.getAccessToken(context);
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : read(in);
            JSONObject answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            if (status >= 400) {
                throw new ApiException(answer.optInt("error", status), answer.optString("message", null));
            }
            return answer;
        } catch (IOException | JSONException e) {
            throw new ApiException(0, null);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** The account's children. */
    public List<Child> getMembers(Context context) throws ApiException {
        JSONArray members = call("GET", "/members", null).optJSONArray("members");
        List<Child> children = new ArrayList<>();
        for (int i = 0; members != null && i < members.length(); i++) {
            children.add(readChild(members.optJSONObject(i)));
        }
        return children;
    }

    /** The backend's catalogue of plans. */
    public List<Product> getPurchaseProducts(Context context) throws ApiException {
        JSONArray rows = call("GET", "/products", null).optJSONArray("products");
        List<Product> products = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            Product product = new Product();
            product.id = row.optString("id");
            product.title = row.optString("title", null);
            product.flags = row.optInt("flags");
            product.preselected = row.optBoolean("preselected");
            product.preselectDisabled = row.optBoolean("preselectDisabled");
            products.add(product);
        }
        return products;
    }

    public static Child readChild(JSONObject json) {
        Child child = new Child();
        child.id = json.optLong("id");
        child.accountId = json.optLong("accountId");
        child.name = json.optString("name", null);
        child.username = json.optString("username", null);
        child.email = json.optString("email", null);
        child.creationTime = json.optString("creationTime", null);
        child.deletionTime = json.isNull("deletionTime") ? null : json.optString("deletionTime", null);
        String image = json.optString("image", "");
        child.image = image.isEmpty() ? null : Base64.decode(image, Base64.NO_WRAP);
        return child;
    }

    /** Creates a child of the account, with an optional PNG photo. */
    public Child createMember(String name, byte[] photo) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            if (photo != null) {
                body.put("image", Base64.encodeToString(photo, Base64.NO_WRAP));
            }
        } catch (JSONException e) {
            throw new ApiException(0, e.getMessage());
        }
        return readChild(call("POST", "/members", body));
    }

    /** Signs in with an e-mail and password; returns the session's access token. */
    public String signIn(String email, String password) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            throw new ApiException(0, e.getMessage());
        }
        return call("POST", "/sessions", body).optString("token");
    }

    /** Creates the family account, with an optional PNG photo; returns its access token. */
    public String createAccount(String name, String email, String password, byte[] photo) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            body.put("name", name);
            body.put("email", email);
            body.put("password", password);
            if (photo != null) {
                body.put("image", Base64.encodeToString(photo, Base64.NO_WRAP));
            }
        } catch (JSONException e) {
            throw new ApiException(0, e.getMessage());
        }
        return call("POST", "/accounts", body).optString("token");
    }

    public void updateAdminPassword(Context context, String password) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            body.put("password", password);
        } catch (JSONException e) {
            throw new ApiException(0, e.getMessage());
        }
        call("PUT", "/account/password", body);
    }

    /** Whether the page at the URL answers. */
    public Boolean checkUrlAvailability(String url) throws ApiException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int status = connection.getResponseCode();
            connection.disconnect();
            return status < 400;
        } catch (IOException e) {
            throw new ApiException(0, null);
        }
    }

    /** Whether the password is the family account's. */
    public boolean checkPassword(String password) throws ApiException {
        JSONObject body = new JSONObject();
        try {
            body.put("password", password);
        } catch (JSONException e) {
            throw new ApiException(0, e.getMessage());
        }
        return call("POST", "/account/password/check", body).optBoolean("valid");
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
            if (connection.getResponseCode() >= 400) {
                throw new ApiException(connection.getResponseCode(), null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new ApiException(0, null);
        }
    }

    private static JSONObject schedule(String name, long fromTime, long toTime, boolean monday, boolean tuesday, boolean wednesday,
                                       boolean thursday, boolean friday, boolean saturday, boolean sunday) throws ApiException {
        try {
            return new JSONObject().put("name", name).put("fromTime", fromTime).put("toTime", toTime)
                    .put("monday", monday).put("tuesday", tuesday).put("wednesday", wednesday).put("thursday", thursday)
                    .put("friday", friday).put("saturday", saturday).put("sunday", sunday);
        } catch (JSONException e) {
            throw new ApiException(0, e.getMessage());
        }
    }

    private static SyncFlags readSchedule(JSONObject json) throws ApiException {
        try {
            return SynchronizerService.read(new JSONArray().put(json), SyncFlags.class).get(0);
        } catch (JSONException | ReflectiveOperationException e) {
            throw new ApiException(0, e.getMessage());
        }
    }

    public SyncFlags createBlockSchedule(Context context, String name, long fromTime, long toTime, boolean monday, boolean tuesday,
                                         boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) throws ApiException {
        return readSchedule(call("POST", "/blockSchedules",
                schedule(name, fromTime, toTime, monday, tuesday, wednesday, thursday, friday, saturday, sunday)));
    }

    public SyncFlags updateBlockSchedule(Context context, long id, String name, long fromTime, long toTime, boolean monday, boolean tuesday,
                                         boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) throws ApiException {
        return readSchedule(call("PUT", "/blockSchedules/" + id,
                schedule(name, fromTime, toTime, monday, tuesday, wednesday, thursday, friday, saturday, sunday)));
    }

    public SyncFlags getBlockSchedule(Context context, long id) throws ApiException {
        return readSchedule(call("GET", "/blockSchedules/" + id, null));
    }
}
