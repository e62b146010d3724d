// Stand-in for the app's backend server (not available here): a small in-process HTTP server on
// 127.0.0.1 that keeps accounts, their children (members) and devices in memory and answers the
// calls database.ApiClient makes, with the same JSON and error codes.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {

    /** A refused call: the HTTP status, the app's error code and the message shown to the user. */
    public static class Refusal extends Exception {
        final int status;
        final int code;

        Refusal(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static class Account {
        public long id;
        public String name;
        public String email;
        public String password;
        public String image;
        public String telephoneNumber;
        public String username;
        public boolean disabled;
        public boolean premium;
        /** The account's rows by kind, as the sync sends them. */
        public final Map<String, List<JSONObject>> data = new LinkedHashMap<>();
        public final List<JSONObject> members = rows("members");
        public final List<JSONObject> devices = rows("devices");

        public List<JSONObject> rows(String kind) {
            List<JSONObject> rows = data.get(kind);
            if (rows == null) {
                rows = new ArrayList<>();
                data.put(kind, rows);
            }
            return rows;
        }
    }

    interface Route {
        Object answer(Account account, JSONObject body, String path) throws Refusal, JSONException;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, Route> openRoutes = new LinkedHashMap<>();
    public final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    public final Map<String, Account> accountsByToken = new LinkedHashMap<>();
    /** Files the server holds by path (such as favicons under /files/). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    /** How many times each file was fetched. */
    public final Map<String, Integer> fetches = new LinkedHashMap<>();
    private long nextId = 1;
    /** Stamps each stored change, so a sync gets what changed since its last one. */
    private long clock = 0;

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        openRoutes.put("POST /accounts", (a, body, path) -> createAccount(body));
        openRoutes.put("POST /sessions", (a, body, path) -> signIn(body));
        openRoutes.put("GET /configure", (a, body, query) -> "<html><body><h1>Device adjustments</h1><p>"
                + query.replace("&", " ") + "</p></body></html>");
        routes.put("PUT /account/password", (a, body, path) -> {
            a.password = body.getString("password");
            return new JSONObject();
        });
        routes.put("POST /account/password/check", (a, body, path) -> new JSONObject().put("valid", a.password.equals(body.optString("password"))));
        routes.put("GET /account", (a, body, path) -> new JSONObject().put("id", a.id).put("name", a.name)
                .put("username", a.username == null ? "" : a.username).put("email", a.email)
                .put("telephoneNumber", a.telephoneNumber == null ? "" : a.telephoneNumber));
        routes.put("PUT /account", (a, body, path) -> updateAccount(a, body));
        routes.put("POST /account/delete", (a, body, path) -> deleteAccount(a, body));
        routes.put("GET /members", (a, body, path) -> new JSONObject().put("members", new JSONArray(a.members)));
        routes.put("POST /members", (a, body, path) -> addMember(a, body));
        routes.put("POST /devices/link", (a, body, path) -> addDevice(a, body, body.getLong("memberId")));
        routes.put("POST /devices/admin", (a, body, path) -> addDevice(a, body, 0));
        routes.put("POST /devices/unlink", (a, body, path) -> unlink(a, body.optString("identifier")));
        routes.put("POST /data", (a, body, path) -> receive(a, body));
        routes.put("POST /devices/*/wipe", (a, body, path) -> stamp(findRow(a, "devices", pathId(path)).put("wipeTime", now())));
        routes.put("POST /waypoints", (a, body, path) -> saveWaypoint(a, body.put("id", newId())));
        routes.put("PUT /waypoints/*", (a, body, path) -> saveWaypoint(a, body.put("id", pathId(path))));
        routes.put("POST /blockSchedules", (a, body, path) -> saveSchedule(a, body.put("id", newId())));
        routes.put("PUT /blockSchedules/*", (a, body, path) -> saveSchedule(a, body.put("id", pathId(path))));
        routes.put("GET /blockSchedules/*", (a, body, path) -> findRow(a, "blockSchedules", pathId(path)));
        routes.put("PUT /applications/*/block", (a, body, path) -> merge(findRow(a, "applications", pathId(path)), body));
        routes.put("PUT /devices/*/block", (a, body, path) -> merge(findRow(a, "devices", pathId(path)), body));
        routes.put("POST /devices/*/scan", (a, body, path) -> stamp(findRow(a, "devices", pathId(path)).put("scanTime", now())));
        routes.put("PUT /devices/*/configurations", (a, body, path) -> upsertConfiguration(a, pathId(path), body));
        routes.put("GET /products", (a, body, path) -> new JSONObject().put("products", new JSONArray()
                .put(new JSONObject().put("id", "premium_monthly").put("title", "{\"en\":\"Monthly\"}").put("flags", 0))
                .put(new JSONObject().put("id", "premium_yearly").put("title", "{\"en\":\"Yearly\"}").put("flags", 1).put("preselected", true))));
        routes.put("POST /purchases", (a, body, path) -> {
            a.rows("purchases").add(stamp(body));
            a.premium = true;
            return new JSONObject();
        });
        routes.put("GET /sync", (a, body, since) -> changes(a, since.isEmpty() ? 0 : Long.parseLong(since.replace("since=", ""))));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String email) {
        return accountsByEmail.get(email);
    }

    private synchronized long newId() {
        return nextId++;
    }

    /** The id in a path such as /devices/12/scan. */
    private static long pathId(String path) {
        return Long.parseLong(path.split("/")[2]);
    }

    private static String now() {
        return Instant.now().toString();
    }

    private synchronized JSONObject createAccount(JSONObject body) throws Refusal, JSONException {
        String email = body.optString("email").trim().toLowerCase();
        if (email.isEmpty() || body.optString("password").isEmpty()) {
            throw new Refusal(400, 702, "E-mail and password are required.");
        }
        if (accountsByEmail.containsKey(email)) {
            throw new Refusal(409, 703, "An account with this e-mail already exists.");
        }
        Account account = new Account();
        account.id = newId();
        account.email = email;
        account.name = body.optString("name");
        account.password = body.getString("password");
        account.image = body.optString("image", null);
        accountsByEmail.put(email, account);
        return session(account);
    }

    private synchronized JSONObject signIn(JSONObject body) throws Refusal, JSONException {
        Account account = accountsByEmail.get(body.optString("email").trim().toLowerCase());
        if (account == null || !account.password.equals(body.optString("password"))) {
            throw new Refusal(401, 701, "Wrong e-mail or password.");
        }
        return session(account);
    }

    private JSONObject session(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        accountsByToken.put(token, account);
        return new JSONObject().put("token", token).put("accountId", account.id).put("name", account.name);
    }

    private JSONObject addMember(Account account, JSONObject body) throws Refusal, JSONException {
        String name = body.optString("name").trim();
        if (name.isEmpty()) {
            throw new Refusal(400, 704, "The child's name is required.");
        }
        JSONObject member = new JSONObject()
                .put("id", newId())
                .put("accountId", account.id)
                .put("name", name)
                .put("username", name.toLowerCase().replace(" ", "."))
                .put("creationTime", now());
        if (body.has("image")) {
            member.put("image", body.getString("image"));
        }
        synchronized (this) {
            account.members.add(stamp(member));
        }
        return member;
    }

    private synchronized JSONObject addDevice(Account account, JSONObject body, long memberId) throws JSONException {
        JSONObject device = new JSONObject()
                .put("id", newId())
                .put("deviceIdentifier", body.optString("identifier"))
                .put("name", body.optString("model"))
                .put("userAgentPlatform", "android")
                .put("userAgentProduct", body.optString("model"))
                .put("userAgentVersion", body.optString("version"))
                .put("os", "Android")
                .put("creationTime", now())
                .put("lastModificationTime", now());
        if (memberId != 0) {
            device.put("memberId", memberId);
        } else {
            device.put("adminId", account.id);
        }
        account.devices.add(stamp(device));
        return device;
    }

    private synchronized JSONObject updateAccount(Account account, JSONObject body) throws JSONException {
        account.name = body.optString("name", account.name);
        account.username = body.optString("username", account.username);
        if (body.has("password")) {
            account.password = body.getString("password");
        }
        if (body.has("image")) {
            account.image = body.getString("image");
        }
        String email = body.optString("email", account.email).trim().toLowerCase();
        if (!email.isEmpty() && !email.equals(account.email)) {
            accountsByEmail.remove(account.email);
            account.email = email;
            accountsByEmail.put(email, account);
        }
        return new JSONObject();
    }

    /** Deletes the account when its e-mail (if given) and password are confirmed. */
    private synchronized JSONObject deleteAccount(Account account, JSONObject body) throws Refusal {
        boolean emailMatches = body.optString("email").isEmpty() || body.optString("email").trim().equalsIgnoreCase(account.email);
        if (!emailMatches || !account.password.equals(body.optString("password"))) {
            throw new Refusal(401, 701, "Wrong e-mail or password.");
        }
        accountsByEmail.remove(account.email);
        accountsByToken.values().removeIf(candidate -> candidate == account);
        return new JSONObject();
    }

    private synchronized JSONObject unlink(Account account, String identifier) throws JSONException {
        for (JSONObject device : account.devices) {
            if (device.optString("deviceIdentifier").equals(identifier) && !device.has("deletionTime")) {
                stamp(device.put("deletionTime", now()));
            }
        }
        return new JSONObject();
    }

    /** Creates or replaces one of the account's block schedules. */
    private synchronized JSONObject saveSchedule(Account account, JSONObject schedule) throws JSONException, Refusal {
        if (schedule.optString("name").isEmpty()) {
            throw new Refusal(400, 707, "The schedule needs a name.");
        }
        String created = takeRow(account.rows("blockSchedules"), schedule.getLong("id"));
        account.rows("blockSchedules").add(stamp(schedule.put("accountId", account.id).put("creationTime", created)));
        return schedule;
    }

    /** Creates or replaces one of the account's places. */
    private synchronized JSONObject saveWaypoint(Account account, JSONObject place) throws JSONException, Refusal {
        if (place.optString("name").isEmpty()) {
            throw new Refusal(400, 709, "The place needs a name.");
        }
        String created = takeRow(account.rows("waypoints"), place.getLong("id"));
        account.rows("waypoints").add(stamp(place.put("accountId", account.id).put("creationTime", created).put("lastModificationTime", now())));
        return place;
    }

    /** Removes the row with this id, which a replacement takes over; returns when it was created (now for a new row). */
    private static String takeRow(List<JSONObject> rows, long id) throws JSONException {
        String created = now();
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (rows.get(i).getLong("id") == id) {
                created = rows.remove(i).optString("creationTime", created);
            }
        }
        return created;
    }

    private synchronized JSONObject findRow(Account account, String kind, long id) throws JSONException, Refusal {
        for (JSONObject row : account.rows(kind)) {
            if (row.getLong("id") == id) {
                return row;
            }
        }
        throw new Refusal(404, 708, "Not found.");
    }

    private synchronized JSONObject merge(JSONObject row, JSONObject changes) throws JSONException {
        for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, changes.get(key));
        }
        return stamp(row);
    }

    private synchronized JSONObject stamp(JSONObject row) throws JSONException {
        return row.put("modified", ++clock);
    }

    /** Rows a child device sends: {kind, identifier of the sending device, items}. */
    private synchronized JSONObject receive(Account account, JSONObject body) throws Refusal, JSONException {
        JSONObject device = null;
        for (JSONObject candidate : account.devices) {
            if (candidate.optString("deviceIdentifier").equals(body.optString("identifier"))) {
                device = candidate;
            }
        }
        if (device == null) {
            throw new Refusal(404, 706, "This device is not linked.");
        }
        String kind = body.getString("kind");
        JSONArray items = body.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (kind.equals("deviceConfigurations")) {
                upsertConfiguration(account, device.getLong("id"), item);
                continue;
            }
            if (!item.has("id")) {
                item.put("id", newId());
            }
            if (!item.has("creationTime")) {
                item.put("creationTime", now());
            }
            item.put("lastModificationTime", now());
            item.put("deviceId", device.getLong("id"));
            account.rows(kind).add(stamp(item));
            if (kind.equals("locations") && item.optInt("type") == 5) {
                account.rows("notifications").add(stamp(new JSONObject().put("id", newId())
                        .put("deviceId", device.getLong("id")).put("resourceId", item.getLong("id"))
                        .put("type", "emergency").put("eventTime", System.currentTimeMillis())));
            }
        }
        return new JSONObject();
    }

    private synchronized JSONObject upsertConfiguration(Account account, long deviceId, JSONObject setting) throws JSONException {
        JSONObject row = null;
        for (JSONObject candidate : account.rows("deviceConfigurations")) {
            if (candidate.getLong("deviceId") == deviceId && candidate.getString("key").equals(setting.getString("key"))) {
                row = candidate;
            }
        }
        if (row == null) {
            row = new JSONObject().put("id", newId()).put("deviceId", deviceId).put("key", setting.getString("key"));
            account.rows("deviceConfigurations").add(row);
        }
        row.put("value", setting.getString("value"))
                .put("showNotification", setting.optBoolean("showNotification"))
                .put("lastModificationTime", now());
        return stamp(row);
    }

    /** What the account's plan allows: the free plan, or premium with 30 days of history. */
    private static JSONObject plan(Account account) throws JSONException {
        int days = account.premium ? 30 : 0;
        return new JSONObject().put("premium", !account.premium).put("premiumRequired", !account.premium)
                .put("canUpgrade", !account.premium).put("upgradeAvailable", !account.premium)
                .put("canLoadEarlierHistory", account.premium).put("showLimitPopup", !account.premium)
                .put("planLevel", days).put("historyDays", days).put("count", days)
                .put("appUseLimit", days).put("webHistoryLimit", days).put("callLogLimit", days)
                .put("limit", days).put("maxWaypoints", account.premium ? 10 : 1)
                .put("appUseDays", days).put("callLogDays", days).put("webDays", days);
    }

    /** What changed in the account since the given stamp, by kind, with the stamp to ask from next. */
    private synchronized JSONObject changes(Account account, long since) throws JSONException {
        JSONObject answer = new JSONObject().put("time", String.valueOf(clock)).put("plan", plan(account));
        for (Map.Entry<String, List<JSONObject>> kind : account.data.entrySet()) {
            JSONArray rows = new JSONArray();
            for (JSONObject row : kind.getValue()) {
                if (row.getLong("modified") > since) {
                    rows.put(row);
                }
            }
            answer.put(kind.getKey(), rows);
        }
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            String path = exchange.getRequestURI().getPath();
            String key = exchange.getRequestMethod() + " " + path;
            JSONObject body = readBody(exchange.getRequestBody());
            String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
            if (key.startsWith("GET /files/")) {
                synchronized (this) {
                    fetches.merge(path, 1, Integer::sum);
                    if (!files.containsKey(path)) {
                        throw new Refusal(404, 404, "No file " + path);
                    }
                    answer = files.get(path);
                }
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
                return;
            }
            Route open = openRoutes.get(key);
            Route route = routes.get(key.replaceAll("/[0-9]+", "/*"));
            if (open != null) {
                answer = open.answer(null, body, query);
            } else if (route != null) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                Account account;
                synchronized (this) {
                    account = auth == null ? null : accountsByToken.get(auth.replace("Bearer ", ""));
                }
                if (account == null) {
                    throw new Refusal(401, 705, "Please sign in again.");
                }
                if (account.disabled) {
                    throw new Refusal(403, 717, "This account has been disabled.");
                }
                answer = route.answer(account, body, key.startsWith("GET ") ? query : path);
            } else {
                throw new Refusal(404, 404, "Unknown call " + key);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = error(refusal.code, refusal.getMessage());
        } catch (JSONException e) {
            status = 400;
            answer = error(400, e.getMessage());
        }
        send(exchange, status, answer instanceof String ? "text/html" : "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", code).put("message", message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }
}
