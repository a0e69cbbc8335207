// Stand-in for the app's server, the PHP scripts under the base_url setting, which cannot be had.
// It listens on this machine's loopback at the address base_url names, loads stubs/server/seed.json
// into memory at start, and every script reads or changes that data, so a later call sees the
// change. Ages (years, month, days, hours, minutes, sec) are the parts of the span from a row's date
// to the request's "date", or to now when none is sent. An empty list answers [{"error":true}], an
// unknown id or a bad request error true; rows carry "error":false. Compiled for the tests and the
// start only, not into the app.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppServer {

    public static final String SEED = "stubs/server/seed.json";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> OBJECT_SCRIPTS = Arrays.asList("addfriend.php", "post_like.php",
            "post_comment.php", "post_feed_like.php", "post_feed_comment.php", "sendmessage.php");
    private static final String[] SIGNS = {"Capricorn", "Aquarius", "Pisces", "Aries", "Taurus", "Gemini",
            "Cancer", "Leo", "Virgo", "Libra", "Scorpio", "Sagittarius", "Capricorn"};
    /** The last day of the sign that each month starts in. */
    private static final int[] SIGN_ENDS = {19, 18, 20, 19, 20, 20, 22, 22, 22, 22, 21, 21};
    /** The app asks for the next page from the last visible friend's index + 1, which is 10 here. */
    private static final int FRIENDS_PAGE = 10;

    private final JSONObject data;
    private final HttpServer http;

    private AppServer(JSONObject data, HttpServer http) {
        this.data = data;
        this.http = http;
    }

    /** Loads the seed and listens at baseUrl, e.g. http://localhost:8080/. */
    public static AppServer start(String baseUrl) throws IOException, JSONException {
        URI uri = URI.create(baseUrl);
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        final AppServer server = new AppServer(data, http);
        http.createContext(uri.getPath(), exchange -> server.handle(exchange));
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post) {
            parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        }
        Object answer;
        try {
            for (String caller : new String[]{"my_id", "user_id", "sender_id", "from_id"}) {
                JSONObject user = params.containsKey(caller) ? user(params.get(caller)) : null;
                if (user != null) {
                    user.put("last_seen", LocalDateTime.now().format(DATE));
                }
            }
            answer = answer(script, post, new Request(params));
        } catch (Exception e) {
            answer = OBJECT_SCRIPTS.contains(script) ? error() : new JSONArray().put(error());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String script, boolean post, Request request) throws Exception {
        switch (script) {
            case "getInfo.php":
                return getInfo(request.get("id"), request.get("my_id"));
            case "addfriend.php":
                return addFriend(request);
            case "getabout.php":
                return getAbout(request.get("id"), request.date());
            case "getactivities.php":
                return getActivities(request.get("id"), request.date());
            case "getfriends.php":
                return request.has("user_id") ? getRequests(request.get("user_id"))
                        : getFriends(request.get("id"), Integer.parseInt(request.get("from")));
            case "getphotoview.php":
                return getPhotos(request.get("id"), request.get("my_id"));
            case "post_like.php":
                return postLike(request.get("photo_id"), request.get("user_id"));
            case "deletelike.php":
                return new JSONArray().put(result(remove("likes", "photo_id", request.get("photo_id"), "user_id", request.get("user_id"))));
            case "getcomments.php":
                return getComments(request.get("id"), request.date());
            case "post_comment.php":
                return postComment(request);
            case "deletecomment.php":
                return new JSONArray().put(result(remove("comments", "id", request.get("id"), null, null)));
            case "getfeedscomments.php":
                return list(feedComments(request.get("id"), request.date()));
            case "post_feed_like.php":
                return postFeedLike(request.get("feed_id"), request.get("user_id"), post);
            case "post_feed_comment.php":
                return postFeedComment(request);
            case "getconversations.php":
                return getConversations(request.get("user_id"));
            case "getmessages.php":
                return getMessages(request.get("conv_id"));
            case "update.php":
                return new JSONArray().put(markRead(request.get("message_id"), request.get("conv_id")));
            case "sendmessage.php":
                return sendMessage(request);
            default:
                throw new IllegalArgumentException(script);
        }
    }

    private JSONArray getInfo(String id, String myId) throws JSONException {
        JSONObject user = known(user(id));
        JSONObject row = row(user, "photo", "name", "country", "city");
        Object friend = JSONObject.NULL;
        if (friends(id, myId)) {
            friend = "1";
        } else if (request(id, myId) != null || request(myId, id) != null) {
            friend = "0";
        }
        return new JSONArray().put(row.put("friend", friend));
    }

    private JSONObject addFriend(Request request) throws JSONException {
        if (request.has("requestId") || request.has("deleteRequestId")) {
            boolean accept = request.has("requestId");
            JSONObject pending = known(find("requests", "id", request.get(accept ? "requestId" : "deleteRequestId")));
            remove("requests", "id", pending.getString("id"), null, null);
            if (accept) {
                data.getJSONArray("friends").put(new JSONArray().put(pending.getString("from")).put(pending.getString("to")));
            }
            return result(true);
        }
        String from = request.get("from_id"), to = request.get("to_id");
        known(user(from));
        known(user(to));
        if (from.equals(to) || friends(from, to) || request(from, to) != null || request(to, from) != null) {
            return error();
        }
        data.getJSONArray("requests").put(new JSONObject().put("id", nextId("requests", "id"))
                .put("from", from).put("to", to).put("date", request.date()));
        return result(true);
    }

    private JSONArray getAbout(String id, String date) throws JSONException {
        JSONObject user = known(user(id));
        LocalDate birthday = LocalDate.parse(user.getString("birthday"));
        JSONObject row = row(user, "about", "country", "city", "gender", "interested_in")
                .put("birthday", String.valueOf(Period.between(birthday, LocalDateTime.parse(date, DATE).toLocalDate()).getYears()))
                .put("birth_sign", SIGNS[birthday.getDayOfMonth() <= SIGN_ENDS[birthday.getMonthValue() - 1]
                        ? birthday.getMonthValue() - 1 : birthday.getMonthValue()]);
        return new JSONArray().put(ages(row, user.getString("last_seen"), date));
    }

    private JSONArray getActivities(String id, String date) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject activity : rows("activities", "user_id", id)) {
            rows.add(ages(row(activity, "from", "action_text"), activity.getString("date"), date));
        }
        return list(rows);
    }

    private JSONArray getFriends(String id, int from) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray pairs = data.getJSONArray("friends");
        for (int i = 0; i < pairs.length(); i++) {
            String friend = other(pairs.getJSONArray(i), id);
            if (friend != null) {
                rows.add(row(known(user(friend)), "id", "name", "photo", "country", "city"));
            }
        }
        return list(rows.subList(Math.min(from, rows.size()), Math.min(from + FRIENDS_PAGE, rows.size())));
    }

    private JSONArray getRequests(String userId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject pending : rows("requests", "to", userId)) {
            rows.add(row(known(user(pending.getString("from"))), "name", "photo", "country", "city")
                    .put("requestId", pending.getString("id")));
        }
        return list(rows);
    }

    private JSONArray getPhotos(String id, String myId) throws JSONException {
        known(user(id));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject photo : rows("photos", "user_id", id)) {
            String photoId = photo.getString("id");
            rows.add(row(photo, "id", "photo")
                    .put("t_comments", String.valueOf(rows("comments", "photo_id", photoId).size()))
                    .put("t_likes", String.valueOf(rows("likes", "photo_id", photoId).size()))
                    .put("like", find("likes", "photo_id", photoId, "user_id", myId) != null));
        }
        return list(rows);
    }

    private JSONObject postLike(String photoId, String userId) throws JSONException {
        known(find("photos", "id", photoId));
        known(user(userId));
        if (find("likes", "photo_id", photoId, "user_id", userId) != null) {
            return error();
        }
        data.getJSONArray("likes").put(new JSONObject().put("photo_id", photoId).put("user_id", userId));
        return result(true);
    }

    private JSONArray getComments(String photoId, String date) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : rows("comments", "photo_id", photoId)) {
            JSONObject author = known(user(comment.getString("user_id")));
            rows.add(ages(row(comment, "id", "user_id", "comment").put("name", author.getString("name"))
                    .put("photo", author.getString("photo")), comment.getString("date"), date));
        }
        return list(rows);
    }

    private JSONObject postComment(Request request) throws JSONException {
        known(find("photos", "id", request.get("photo_id")));
        known(user(request.get("user_id")));
        String id = nextId("comments", "id");
        data.getJSONArray("comments").put(new JSONObject().put("id", id).put("photo_id", request.get("photo_id"))
                .put("user_id", request.get("user_id")).put("comment", request.text("content")).put("date", request.date()));
        return result(true).put("id", id);
    }

    private List<JSONObject> feedComments(String feedId, String date) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject comment : rows("feed_comments", "feed_id", feedId)) {
            rows.add(feedComment(comment, date));
        }
        return rows;
    }

    private JSONObject feedComment(JSONObject comment, String date) throws JSONException {
        JSONObject author = known(user(comment.getString("user_id")));
        return ages(row(comment, "comment").put("name", author.getString("name")).put("photo", author.getString("photo")),
                comment.getString("date"), date);
    }

    private JSONObject postFeedLike(String feedId, String userId, boolean like) throws JSONException {
        known(find("feeds", "f_id", feedId));
        known(user(userId));
        boolean liked = find("feed_likes", "feed_id", feedId, "user_id", userId) != null;
        if (like == liked) {
            return error();
        }
        if (like) {
            data.getJSONArray("feed_likes").put(new JSONObject().put("feed_id", feedId).put("user_id", userId));
        } else {
            remove("feed_likes", "feed_id", feedId, "user_id", userId);
        }
        return result(true).put("t_likes", String.valueOf(rows("feed_likes", "feed_id", feedId).size())).put("like", like);
    }

    private JSONObject postFeedComment(Request request) throws JSONException {
        known(find("feeds", "f_id", request.get("feed_id")));
        known(user(request.get("user_id")));
        JSONObject comment = new JSONObject().put("id", nextId("feed_comments", "id")).put("feed_id", request.get("feed_id"))
                .put("user_id", request.get("user_id")).put("comment", request.text("content")).put("date", request.date());
        data.getJSONArray("feed_comments").put(comment);
        return feedComment(comment, request.date());
    }

    /** The seed's feed posts as the app's FeedModel reads them, seen by userId. */
    public synchronized JSONArray feed(String userId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject feed : rows("feeds", null, null)) {
            String feedId = feed.getString("f_id");
            JSONObject author = known(user(feed.getString("user_id")));
            rows.add(ages(row(feed, "f_id", "user_id", "post", "p_image", "p_id")
                    .put("t_comments", String.valueOf(rows("feed_comments", "feed_id", feedId).size()))
                    .put("t_likes", String.valueOf(rows("feed_likes", "feed_id", feedId).size()))
                    .put("like", find("feed_likes", "feed_id", feedId, "user_id", userId) != null)
                    .put("u_name", author.getString("name")).put("u_image", author.getString("photo")),
                    feed.getString("date"), LocalDateTime.now().format(DATE)));
        }
        return list(rows);
    }

    private JSONArray getConversations(String userId) throws JSONException {
        known(user(userId));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject conversation : rows("conversations", null, null)) {
            String otherId = other(conversation.getJSONArray("users"), userId);
            List<JSONObject> messages = rows("messages", "conv_id", conversation.getString("conv_id"));
            if (otherId == null || messages.isEmpty()) {
                continue;
            }
            JSONObject other = known(user(otherId));
            JSONObject last = messages.get(messages.size() - 1);
            long idle = Duration.between(LocalDateTime.parse(other.getString("last_seen"), DATE), LocalDateTime.now()).toMinutes();
            rows.add(ages(row(conversation, "conv_id").put("user_id", other.getString("id"))
                    .put("name", other.getString("name")).put("image", other.getString("photo"))
                    .put("last_active", String.valueOf(Math.max(idle, 0))).put("last_message", last.getString("content"))
                    .put("last_date", last.getString("date")), last.getString("date"), LocalDateTime.now().format(DATE)));
        }
        rows.sort((a, b) -> b.optString("last_date").compareTo(a.optString("last_date")));
        rows.forEach(row -> row.remove("last_date"));
        return list(rows);
    }

    private JSONArray getMessages(String convId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject message : rows("messages", "conv_id", convId)) {
            rows.add(row(message, "id", "user_id", "date", "content", "read"));
        }
        return list(rows);
    }

    private JSONObject markRead(String messageId, String convId) throws JSONException {
        known(find("messages", "id", messageId, "conv_id", convId)).put("read", "1");
        return result(true);
    }

    private JSONObject sendMessage(Request request) throws JSONException {
        String sender = request.get("sender_id"), receiver = request.get("receiver_id");
        known(user(sender));
        known(user(receiver));
        if (sender.equals(receiver)) {
            return error();
        }
        String convId = null;
        for (JSONObject conversation : rows("conversations", null, null)) {
            if (receiver.equals(other(conversation.getJSONArray("users"), sender))) {
                convId = conversation.getString("conv_id");
            }
        }
        if (convId == null) {
            convId = nextId("conversations", "conv_id");
            data.getJSONArray("conversations").put(new JSONObject().put("conv_id", convId)
                    .put("users", new JSONArray().put(sender).put(receiver)));
        }
        data.getJSONArray("messages").put(new JSONObject().put("id", nextId("messages", "id")).put("conv_id", convId)
                .put("user_id", sender).put("content", request.text("content")).put("date", request.date()).put("read", "0"));
        return result(true).put("conv_id", convId);
    }

    // The data.

    public synchronized JSONObject user(String id) throws JSONException {
        return find("users", "id", id);
    }

    /** Adds a row to a table, as the parts of the server that this app does not call would. */
    public synchronized void add(String table, Object row) throws JSONException {
        data.getJSONArray(table).put(row);
    }

    /** The rows of a table, or those whose key holds value; all when key is null. */
    public synchronized List<JSONObject> rows(String table, String key, String value) {
        List<JSONObject> rows = new ArrayList<>();
        try {
            JSONArray array = data.getJSONArray(table);
            for (int i = 0; i < array.length(); i++) {
                JSONObject row = array.getJSONObject(i);
                if (key == null || row.getString(key).equals(value)) {
                    rows.add(row);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return rows;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        return find(table, key, value, null, null);
    }

    private JSONObject find(String table, String key, String value, String key2, String value2) throws JSONException {
        for (JSONObject row : rows(table, key, value)) {
            if (key2 == null || row.getString(key2).equals(value2)) {
                return row;
            }
        }
        return null;
    }

    private boolean remove(String table, String key, String value, String key2, String value2) throws JSONException {
        JSONArray array = data.getJSONArray(table);
        JSONObject row = find(table, key, value, key2, value2);
        for (int i = 0; i < array.length(); i++) {
            if (array.get(i) == row) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private String nextId(String table, String key) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table, null, null)) {
            max = Math.max(max, Integer.parseInt(row.getString(key)));
        }
        return String.valueOf(max + 1);
    }

    public synchronized boolean friends(String a, String b) throws JSONException {
        JSONArray pairs = data.getJSONArray("friends");
        for (int i = 0; i < pairs.length(); i++) {
            if (b.equals(other(pairs.getJSONArray(i), a))) {
                return true;
            }
        }
        return false;
    }

    /** The other id of a pair of users, or null when id is not one of them. */
    private static String other(JSONArray pair, String id) throws JSONException {
        return pair.getString(0).equals(id) ? pair.getString(1) : pair.getString(1).equals(id) ? pair.getString(0) : null;
    }

    private JSONObject request(String from, String to) throws JSONException {
        return find("requests", "from", from, "to", to);
    }

    private static JSONObject known(JSONObject row) {
        if (row == null) {
            throw new IllegalArgumentException("unknown id");
        }
        return row;
    }

    // The answers.

    /** A copy of row's keys, marked as a row. */
    private static JSONObject row(JSONObject source, String... keys) throws JSONException {
        JSONObject row = result(true);
        for (String key : keys) {
            row.put(key, source.get(key));
        }
        return row;
    }

    private static JSONObject result(boolean done) throws JSONException {
        return new JSONObject().put("error", !done);
    }

    private static JSONObject error() {
        try {
            return result(false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray list(List<JSONObject> rows) {
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            array.put(row);
        }
        return rows.isEmpty() ? array.put(error()) : array;
    }

    /** Puts the parts of the span from `from` to `to` into row, the largest unit first. */
    private static JSONObject ages(JSONObject row, String from, String to) throws JSONException {
        LocalDateTime start = LocalDateTime.parse(from, DATE), end = LocalDateTime.parse(to, DATE);
        if (end.isBefore(start)) {
            end = start;
        }
        ChronoUnit[] units = {ChronoUnit.YEARS, ChronoUnit.MONTHS, ChronoUnit.DAYS, ChronoUnit.HOURS, ChronoUnit.MINUTES, ChronoUnit.SECONDS};
        String[] keys = {"years", "month", "days", "hours", "minutes", "sec"};
        for (int i = 0; i < units.length; i++) {
            long amount = start.until(end, units[i]);
            row.put(keys[i], String.valueOf(amount));
            start = start.plus(amount, units[i]);
        }
        return row;
    }

    private static void parse(String query, Map<String, String> params) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int at = pair.indexOf('=');
            String key = at < 0 ? pair : pair.substring(0, at), value = at < 0 ? "" : pair.substring(at + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** A request's parameters; a missing one makes it a bad request. */
    private static class Request {
        final Map<String, String> params;

        Request(Map<String, String> params) {
            this.params = params;
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        String get(String key) {
            String value = params.get(key);
            if (value == null) {
                throw new IllegalArgumentException("missing " + key);
            }
            return value;
        }

        /** A text the user wrote: an empty one is a bad request. */
        String text(String key) {
            String value = get(key);
            if (value.trim().isEmpty()) {
                throw new IllegalArgumentException("empty " + key);
            }
            return value;
        }

        /** The request's date, or now when none is sent. */
        String date() {
            return has("date") ? LocalDateTime.parse(get("date"), DATE).format(DATE) : LocalDateTime.now().format(DATE);
        }
    }
}
