// Stand-in for the coaching institute's server (which cannot be had), written for tests and runs.
// It listens on 127.0.0.1 only, keeps in memory what the app sends and what a test or run seeds, and computes
// every reply from that: no fixed answers. Sign-in codes (OTP) are issued here and read only by tests and runs
// through lastOtp(). Envelope, paths, relations, sessions and seeding: stubs/server/README.md.
package co.valmera.stubs.server;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final Pattern NAME = Pattern.compile("[a-z][a-z0-9]*([_-][a-z0-9]+)*");
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String ANY = "\u0000";   // joins the values of a repeated query parameter

    private final SecureRandom random = new SecureRandom();
    private final Map<String, LinkedHashMap<String, JsonObject>> data = new HashMap<>(); // collection -> id -> record
    private final Map<String, Long> nextIds = new HashMap<>();
    private final Map<String, String> pendingOtps = new HashMap<>(), issuedOtps = new HashMap<>(); // login -> code
    private final Map<String, String> verifiedTokens = new HashMap<>();                           // token -> login
    private final Map<String, Session> sessions = new HashMap<>();                                 // token -> session
    private final Set<String> endedTokens = new HashSet<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();                                      // uploaded file id -> bytes
    private long otpSessions;
    private HttpServer http;
    private ExecutorService pool;

    private final class Session {
        final String userId, refreshToken = newToken();
        String token = newToken();
        long expiry = System.currentTimeMillis() + DAY;
        Session(String userId) { this.userId = userId; sessions.put(token, this); loggedIn(userId); }
    }

    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L; final int status; final boolean tokenExpired;
        Fail(int status, String message, boolean tokenExpired) { super(message); this.status = status; this.tokenExpired = tokenExpired; }
        Fail(int status, String message) { this(status, message, false); }
    }

    private StandInServer() { }

    public static StandInServer start(int port) {
        StandInServer s = new StandInServer();
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            System.err.println("StandInServer: cannot listen on 127.0.0.1:" + port + ": " + e);
            throw new UncheckedIOException(e);
        }
        s.http.setExecutor(s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; }));
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Drops all records, sessions, codes and the request log. */
    public synchronized void clear() {
        data.clear(); nextIds.clear(); pendingOtps.clear(); issuedOtps.clear(); verifiedTokens.clear();
        sessions.clear(); endedTokens.clear(); requests.clear(); files.clear();
    }

    /** {@code StandInServer [port (default 8089)] [seed file]}: prints the base URL and serves until killed. */
    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 1) s.seedFile(Paths.get(args[1]));
        System.out.println(s.baseUrl());
    }

    // ---- Java API for tests and runs (records handed out are copies) ----

    public synchronized JsonObject seed(String collection, JsonObject record) {
        if (!NAME.matcher(collection).matches()) throw new IllegalArgumentException("Bad collection name: " + collection);
        return put(collection, record.deepCopy()).deepCopy();
    }

    /** Seeds from a JSON file {"collection": [records...], ...}. */
    public synchronized void seedFile(Path json) {
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(Files.readString(json)).getAsJsonObject().entrySet())
                for (JsonElement r : e.getValue().getAsJsonArray()) seed(e.getKey(), r.getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (IllegalStateException | JsonParseException e) {
            throw new IllegalArgumentException(json + ": expected {\"collection\": [records...], ...}", e);
        }
    }

    public synchronized List<JsonObject> records(String collection) {
        return all(collection).stream().map(JsonObject::deepCopy).collect(Collectors.toList());
    }

    public synchronized JsonObject record(String collection, Object id) {
        JsonObject r = find(collection, key(id));
        return r == null ? null : r.deepCopy();
    }

    /** The last code issued for that mobile number or email (null if none). */
    public synchronized String lastOtp(String mobileOrEmail) { return issuedOtps.get(norm(mobileOrEmail)); }
    /** "METHOD /path?query" (decoded) of every request received since start or clear(), in order. */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    /** Opens a session for a user of "users" and returns its token. */
    public synchronized String tokenOf(Object userId) {
        if (find("users", key(userId)) == null) throw new IllegalArgumentException("No such user: " + userId);
        return new Session(key(userId)).token;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        JsonObject reply; String out; byte[] file = null; String html = null;
        synchronized (this) {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            requests.add(method + " " + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getQuery()));
            try {
                Map<String, String> query = new LinkedHashMap<>();
                pairs(uri.getRawQuery(), (k, v) -> query.merge(k, v, (a, b) -> a + ANY + b));
                String token = ex.getRequestHeaders().getFirst("Authorization");
                if (token != null) token = token.replaceFirst("(?i)^\\s*bearer\\s+", "").trim();
                if (token == null || token.isEmpty()) token = query.get("token");
                List<String> seg = new ArrayList<>();
                for (String s : uri.getRawPath().split("/")) if (!s.isEmpty()) seg.add(dec(s.replace("+", "%2B")));
                if (seg.size() == 2 && seg.get(0).equals("quiz-school") && method.equals("GET")) { html = testPage(seg.get(1), query); reply = ok(null); }
                else if (seg.size() == 3 && seg.get(0).equals("leads") && seg.get(2).equals("page") && method.equals("GET")) { html = leadPage(found(find("leads", seg.get(1)))); reply = ok(null); }
                else if (seg.size() == 1 && seg.get(0).equals("files") && method.equals("POST")) reply = ok(upload(query.get("name"), raw));
                else if (seg.size() == 3 && seg.get(0).equals("files") && method.equals("GET")) reply = ok(found(find("files", seg.get(1))));
                else if (seg.size() == 3 && seg.get(0).equals("fee_transactions") && seg.get(2).startsWith("receipt") && method.equals("GET")) {
                    file = receipt(found(find("fee_transactions", seg.get(1))));   // a paid instalment's receipt, made from the record
                    reply = ok(null);
                }
                else reply = route(method, seg, query, Set.of("POST", "PUT", "PATCH").contains(method)
                        ? body(raw, ex.getRequestHeaders().getFirst("Content-Type")) : new JsonObject(), token);
                if (seg.size() == 3 && seg.get(0).equals("files")) file = files.get(seg.get(1));
                if (!seg.isEmpty() && seg.size() <= 2 && seg.get(0).equals("fee_transactions") && method.equals("GET")) withReceiptUrls(reply.get("data"));
                if (!seg.isEmpty() && seg.size() <= 2 && seg.get(0).equals("courses") && method.equals("GET")) withPayableAmounts(reply.get("data"));
                if (!seg.isEmpty() && seg.size() <= 2 && seg.get(0).equals("course_purchases") && method.equals("GET")) withCourseNames(reply.get("data"));
                if (seg.size() == 1 && seg.get(0).equals("batches") && method.equals("GET") && reply.get("status").getAsInt() == 200) withLiveCards(reply.get("data"), token);
                if (!seg.isEmpty() && seg.get(0).equals("homeworks") && reply.get("status").getAsInt() == 200
                        && (method.equals("POST") && seg.size() == 1 || method.equals("PUT") && seg.size() == 2)) homeworkRecipients(reply.get("data").getAsJsonObject());
                if (method.equals("GET") && reply.get("status").getAsInt() == 200 && (seg.size() <= 2 && !seg.isEmpty() && seg.get(0).equals("homework_submissions")
                        || seg.size() == 3 && seg.get(2).equals("homework_submissions"))) reply.add("data", withHomework(reply.get("data")));
                if (method.equals("GET") && reply.get("status").getAsInt() == 200 && (seg.size() == 3 && seg.get(2).equals("students") || !seg.isEmpty() && seg.size() <= 2 && Set.of("students", "parents").contains(seg.get(0)))) withSignedUp(reply.get("data"), seg.size() == 3);
                if (!seg.isEmpty() && seg.get(0).equals("tests") && reply.get("status").getAsInt() == 200
                        && (method.equals("POST") && seg.size() == 1 || method.equals("PUT") && seg.size() == 2)) testMarks(reply.get("data").getAsJsonObject());
                if (method.equals("GET") && reply.get("status").getAsInt() == 200 && !seg.isEmpty() && seg.size() <= 2 && seg.get(0).equals("batches"))
                    reply.add("data", withOverview(reply.get("data")));
                if (method.equals("GET") && reply.get("status").getAsInt() == 200 && !seg.isEmpty() && seg.size() <= 2 && seg.get(0).equals("course_contents"))
                    reply.add("data", withAllowances(reply.get("data"), token));
                if (seg.size() == 1 && seg.get(0).equals("broadcasts") && method.equals("POST") && reply.get("status").getAsInt() == 200) broadcast(reply.get("data").getAsJsonObject());
            } catch (Fail f) {
                reply = envelope(f.status, f.getMessage(), null);
                if (f.tokenExpired) reply.addProperty("tokenExpired", true);
            } catch (RuntimeException e) {
                reply = envelope(500, "Server error: " + e, null);
            }
            out = GSON.toJson(reply);
        }
        byte[] bytes = file != null ? file : (html != null ? html : out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? "application/octet-stream" : html != null ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.get("status").getAsInt(), bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    /**
     * A web test's pages (the quiz provider's paths): test.php?test=ID shows the "tests" record's name, instructions and
     * "questions" ({question, options, answer (the right option's index), marks}) in a form sent to quizreport.php with the
     * page's own query; the report page shows the test submitted and, for a store course's test (courseId, contentId and
     * studentId given), keeps the attempt.
     */
    private String testPage(String page, Map<String, String> query) {
        JsonObject test = found(find("tests", query.get("test")));
        String name = test.has("testName") ? str(test, "testName") : str(test, "name");
        JsonArray questions = test.has("questions") ? test.getAsJsonArray("questions") : new JsonArray();
        if (page.equals("test.php")) {
            StringBuilder form = new StringBuilder();
            query.forEach((k, v) -> form.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(v).append("\">"));
            for (int i = 0; i < questions.size(); i++) {
                JsonObject q = questions.get(i).getAsJsonObject();
                form.append("<p>").append(str(q, "question")).append("</p>");
                for (int o = 0; o < q.getAsJsonArray("options").size(); o++)
                    form.append("<label><input type=\"radio\" name=\"q").append(i).append("\" value=\"").append(o).append("\">")
                            .append(q.getAsJsonArray("options").get(o).getAsString()).append("</label>");
            }
            return "<html><body><h1>" + name + "</h1><p>" + (test.has("instructions") ? str(test, "instructions") : "")
                    + "</p><form id=\"submit\" action=\"/quiz-school/quizreport.php\">" + form + "<input type=\"submit\" value=\"Submit\"></form></body></html>";
        }
        if (!page.equals("quizreport.php")) throw new Fail(404, "Not found");
        if (query.containsKey("studentId") && query.containsKey("contentId")) storeTestAttempt(test, questions, query);
        return "<html><body><h1>" + name + "</h1><p>Test submitted</p></body></html>";
    }

    /**
     * A store course test's attempt, scored from the answers sent (q0, q1, ...: the option picked) against the questions'
     * answers and marks (1 each when not given): the student's "store_test_stats" record for the content keeps the first
     * attempt, the latest one after it ({scoredMarks, maxMarks}) and the number of attempts made.
     */
    private void storeTestAttempt(JsonObject test, JsonArray questions, Map<String, String> sent) {
        double scored = 0, max = 0;
        for (int i = 0; i < questions.size(); i++) {
            JsonObject q = questions.get(i).getAsJsonObject();
            double marks = q.has("marks") ? q.get("marks").getAsDouble() : 1;
            max += marks;
            if (has(q.get("answer"), String.valueOf(sent.get("q" + i)))) scored += marks;
        }
        JsonObject stats = all("store_test_stats").stream().filter(r -> has(r.get("contentId"), sent.get("contentId")) && has(r.get("studentId"), sent.get("studentId")))
                .findFirst().orElseGet(() -> create("store_test_stats", obj("courseId", num(sent.get("courseId"), -1), "contentId", num(sent.get("contentId"), -1),
                        "batchTestId", key(test.get("id")), "studentId", num(sent.get("studentId"), -1), "attempts", 0)));
        stats.add(stats.has("firstAttempt") ? "lastAttempt" : "firstAttempt", obj("scoredMarks", scored, "maxMarks", max));
        stats.addProperty("attempts", (stats.has("attempts") ? stats.get("attempts").getAsInt() : 0) + 1);
    }

    /** EzCred's page for a lead (the lender cannot be had): the instalment it is for, to be paid in EMIs; nothing is paid here. */
    private String leadPage(JsonObject lead) {
        JsonObject due = found(find("fee_transactions", str(lead, "instalmentId")));
        return "<html><body><h1>EzCred EMI</h1><p>" + str(due, "studentName") + ": " + str(due, "transactionName") + ", instalment "
                + str(due, "instalmentNumber") + ", " + str(due, "discountedAmount") + "</p></body></html>";
    }

    /**
     * A course video as the offline downloads and player read it: the user's views and watching time left and last position
     * (remainingViews, remainingDuration, lastSeekPosition: the user's allowance), and the limits in force
     * (viewCountLimited, durationLimited: 1 while videoMaxCount, videoMaxDuration are set and not -1); each may be kept offline.
     */
    private static JsonObject offlineView(JsonObject r, JsonObject left) {
        return obj("id", key(r.get("id")), "name", r.get("name"), "url", r.get("url"), "downloadable", 1, "remainingViews", left.get("remainingViews"),
                "remainingDuration", left.get("remainingDuration"), "lastSeekPosition", left.get("lastSeek"),
                "viewCountLimited", limited(r.get("videoMaxCount")), "durationLimited", limited(r.get("videoMaxDuration")));
    }

    private static int limited(JsonElement limit) {
        return limit == null || limit.isJsonNull() || limit.getAsLong() == -1 ? 0 : 1;
    }

    /**
     * The session user's allowance of a course video: their "video_allowances" record {userId, contentId, remainingViews,
     * remainingDuration, lastSeek}; without one (or a session), the video's own: its videoMaxCount, videoDurationAvailable, lastSeek.
     */
    private JsonObject allowance(String token, JsonObject content) {
        Session s = token == null ? null : sessions.get(token);
        for (JsonObject a : all("video_allowances")) if (s != null && has(a.get("userId"), s.userId) && has(a.get("contentId"), key(content.get("id")))) return a;
        return obj("userId", s == null ? null : s.userId, "contentId", content.get("id"), "remainingViews", content.get("videoMaxCount"),
                "remainingDuration", content.get("videoDurationAvailable"), "lastSeek", content.get("lastSeek"));
    }

    /**
     * A player's report of a course video (POST /subscriber_events) kept in the session user's allowance of it: the offline
     * player's ("type") say what is left (remainingViews, remainingDuration, lastSeek); the online player's ("activity") are a
     * view (1: one view less) or the time watched (2: duration ms less, and lastSeek). Views and time are kept only while the
     * video limits them (videoMaxCount, videoMaxDuration set and not -1).
     */
    private void videoReport(JsonObject event, String token) {
        JsonObject content = find("course_contents", String.valueOf(str(event, "contentId")));
        if (content == null || token == null || !sessions.containsKey(token)) return;
        JsonObject left = allowance(token, content);
        if (!left.has("id")) left = create("video_allowances", left);
        boolean online = event.has("activity"), view = has(event.get("activity"), "1");
        JsonElement views = online ? new JsonPrimitive((long) num(left, "remainingViews") - 1) : event.get("remainingViews");
        JsonElement time = online ? new JsonPrimitive(Math.max(0, (long) (num(left, "remainingDuration") - num(event, "duration")))) : event.get("remainingDuration");
        if (limited(content.get("videoMaxCount")) == 1 && views != null && (view || !online)) left.add("remainingViews", views);
        if (limited(content.get("videoMaxDuration")) == 1 && time != null && !view) left.add("remainingDuration", time);
        if (event.has("lastSeek") && !view) left.add("lastSeek", event.get("lastSeek"));
    }

    /** Course contents as the session user reads them: their watching time left (videoDurationAvailable) and last position (lastSeek). */
    private JsonElement withAllowances(JsonElement data, String token) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            JsonObject r = e.getAsJsonObject().deepCopy(), left = allowance(token, r);
            r.add("videoDurationAvailable", left.get("remainingDuration"));
            r.add("lastSeek", left.get("lastSeek"));
            out.add(r);
        }
        return data.isJsonArray() ? out : out.get(0);
    }

    /** Now as the server writes times: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" in UTC. */
    private static String serverNow() {
        return java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
    }

    /**
     * A broadcast becomes a message from its sender (createdBy) in each recipient's one-to-one conversation with them (made as
     * the chat window makes one when there is none): its text (message), messageType, attachmentUrl and format; the
     * conversation's last message, and one more unread for the recipient. Recipients: selectedUserIds, or with isAllSelected
     * the users the recipient picker's filters select (types 1 to 3, tutors only for a sender who is not one; of userTypeIds,
     * students of batchIds and of courseIds, where given) less unselectedUserIds.
     */
    private void broadcast(JsonObject b) {
        JsonObject sender = find("users", String.valueOf(str(b, "createdBy")));
        if (sender == null) return;
        String from = key(sender.get("id")), type = str(b, "messageType"), text = str(b, "message"), now = serverNow();
        boolean tutor = "3".equals(str(sender, "type"));
        List<String> to = strings(b.get("selectedUserIds")), types = strings(b.get("userTypeIds")), batches = strings(b.get("batchIds")),
                courses = strings(b.get("courseIds")), unselected = strings(b.get("unselectedUserIds"));
        if (has(b.get("isAllSelected"), "true") || has(b.get("isAllSelected"), "1")) {
            to.clear();
            for (JsonObject u : all("users")) {
                String id = key(u.get("id")), kind = String.valueOf(str(u, "type"));
                if (kind.matches("[123]") && (tutor || kind.equals("3")) && (types.isEmpty() || types.contains(kind)) && !unselected.contains(id)
                        && (batches.isEmpty() || studentOf(id, "batch", batches)) && (courses.isEmpty() || studentOf(id, "course", courses))) to.add(id);
            }
        }
        for (String id : to) {
            JsonObject user = find("users", id);
            if (user == null || id.equals(from)) continue;
            JsonObject chat = all("conversations").stream().filter(c -> has(c.get("conversationType"), "1") && has(c.get("participantIds"), from)
                    && has(c.get("participantIds"), id)).findFirst().orElse(null);
            if (chat == null) {
                JsonObject images = new JsonObject();
                for (JsonObject p : List.of(sender, user)) if (str(p, "imageUrl") != null) images.add(key(p.get("id")), p.get("imageUrl"));
                chat = create("conversations", obj("conversationType", 1, "conversationSource", 1, "participantIds", List.of(sender.get("id"), user.get("id")),
                        "adminIds", tutor ? List.of(sender.get("id")) : List.of(), "participantNames", obj(from, sender.get("name"), id, user.get("name")),
                        "participantImages", images));
            }
            JsonObject m = create("messages", obj("conversationId", chat.get("id"), "userId", sender.get("id"), "userName", sender.get("name"),
                    "userImageUrl", sender.get("imageUrl"), "messageText", text, "messageType", type == null ? 1 : Integer.parseInt(type),
                    "messageAttachmentUrl", b.get("attachmentUrl"), "messageAttachmentType", b.get("format"), "messageTime", now, "messageStatus", 1, "isDeleted", 0));
            chat.add("lastMessageDetails", obj("lastMessageId", m.get("id"), "lastMessageText", "2".equals(type) && (text == null || text.isEmpty()) ? "Attachment" : text,
                    "lastMessageCreatedBy", sender.get("id"), "lastMessageTime", now));
            chat.addProperty("lastMessageAt", System.currentTimeMillis());
            JsonObject unread = chat.get("unreadCounts") instanceof JsonObject ? chat.getAsJsonObject("unreadCounts") : new JsonObject();
            unread.addProperty(id, (int) num(unread, id) + 1);
            chat.add("unreadCounts", unread);
        }
    }

    /** Whether the user's students record is in one of the batches (link "batch") or courses ("course"). */
    private boolean studentOf(String userId, String link, List<String> ids) {
        return all("students").stream().anyMatch(s -> has(s.get("userId"), userId) && ids.stream().anyMatch(i -> has(s.get(link + "Id"), i) || has(s.get(link + "Ids"), i)));
    }

    /**
     * The tutors' notifications whose time has come (scheduledAt empty or past) reach their users, once: each gets a received
     * "notifications" record {userId, notificationId, title (notificationType), message (notificationText), imageUrl, deeplink
     * (the landing screen of deeplinkForEdit: screen, paramOne, paramTwo), isRead 0, notificationDate}, and the notification
     * keeps deliveredAt. Its users: the students of batchIdArr (allBatches 1: of all its tutor's batches) and the buyers
     * ("course_purchases") of courseIdArr (allCourses 1: of all courses), less those of unselectedBatchIdArr and
     * unselectCourseIdArr; with appDownloads, every user of the app (types 1 to 3); its tutor aside.
     */
    private void deliverNotifications() {
        long now = System.currentTimeMillis();
        for (JsonObject n : all("tutor_notifications")) {
            String at = str(n, "scheduledAt"), tutorId = String.valueOf(str(n, "tutorId"));
            if (n.has("deliveredAt") || at != null && !at.isEmpty() && java.time.Instant.parse(at).toEpochMilli() > now) continue;
            n.addProperty("deliveredAt", now);
            List<String> batches = strings(n.get("batchIdArr")), courses = strings(n.get("courseIdArr"));
            if (has(n.get("allBatches"), "1")) for (JsonObject b : all("batches")) if (has(b.get("tutorId"), tutorId)) batches.add(key(b.get("id")));
            if (has(n.get("allCourses"), "1")) for (JsonObject c : all("courses")) courses.add(key(c.get("id")));
            batches.removeAll(strings(n.get("unselectedBatchIdArr")));
            courses.removeAll(strings(n.get("unselectCourseIdArr")));
            Set<String> users = new LinkedHashSet<>();
            for (JsonObject s : all("students")) if (s.has("userId") && studentOf(key(s.get("userId")), "batch", batches)) users.add(key(s.get("userId")));
            for (JsonObject p : all("course_purchases")) if (p.has("userId") && courses.contains(String.valueOf(str(p, "courseId")))) users.add(key(p.get("userId")));
            if (n.has("appDownloads") && !n.get("appDownloads").isJsonNull())
                for (JsonObject u : all("users")) if (String.valueOf(str(u, "type")).matches("[123]")) users.add(key(u.get("id")));
            JsonObject tutor = find("tutors", tutorId);
            if (tutor != null) users.remove(String.valueOf(str(tutor, "userId")));
            JsonElement landing = str(n, "deeplinkForEdit") == null ? JsonNull.INSTANCE : JsonParser.parseString(str(n, "deeplinkForEdit"));
            for (String u : users) {
                JsonObject received = obj("userId", u.matches("\\d{1,18}") ? (Object) Long.parseLong(u) : u, "notificationId", n.get("id"), "title", n.get("notificationType"),
                        "message", n.get("notificationText"), "imageUrl", n.get("imageUrl"), "isRead", 0, "notificationDate", n.get("notificationDate"));
                if (landing.isJsonObject()) received.add("deeplink", obj("screen", landing.getAsJsonObject().get("value")));
                for (String p : List.of("paramOne", "paramTwo"))
                    if (landing.isJsonObject() && landing.getAsJsonObject().get(p) instanceof JsonObject) received.getAsJsonObject("deeplink").add(p, landing.getAsJsonObject().getAsJsonObject(p).get("id"));
                create("notifications", received);
            }
        }
    }

    /** A students record as lists of students give it: id the user's (none without a user), studentId the record's. */
    private static JsonObject studentView(JsonObject r) {
        JsonObject v = r.deepCopy();
        v.add("studentId", v.remove("id"));
        if (r.has("userId")) v.add("id", r.get("userId"));
        return v;
    }

    /** A students record as the students views give it: named as its user (its userId's "users" record) when it has one. */
    private JsonObject named(JsonObject r) {
        JsonObject user = str(r, "userId") == null ? null : find("users", str(r, "userId"));
        if (user == null || !user.has("name")) return r;
        JsonObject v = r.deepCopy();
        v.add("name", user.get("name"));
        return v;
    }

    private JsonObject route(String method, List<String> seg, Map<String, String> query, JsonObject body, String token) {
        int n = seg.size();
        String c = n > 0 ? seg.get(0) : "";
        if (c.equals("me") && n == 1) { need(method, "GET"); return ok(found(find("users", session(token).userId))); }
        if (c.equals("auth") && n == 2) {
            need(method, "POST");
            switch (seg.get(1)) {
                case "otp": return otp(body);
                case "verify": return verify(body);
                case "signup": return signup(body);
                case "guest": return ok(loginData(create("users", obj("type", 4, "name", "Guest"))));
                case "refresh": return refresh(str(body, "refreshToken"));
                case "logout": endedTokens.add(sessions.remove(session(token).token).token); return envelope(200, "Logged out", null);
                default: throw new Fail(404, "Not found");
            }
        }
        if (method.equals("GET") && n == 2 && c.equals("org")) {   // views of the org's stored records
            List<JsonObject> orgs = all("organizations");
            if (seg.get(1).equals("details")) return ok(obj("organizationDetails", orgs.isEmpty() ? null : orgs.get(0)));
            if (seg.get(1).equals("blocked_packages")) {
                JsonArray packages = new JsonArray();
                for (JsonObject r : all("blocked_packages")) packages.add(r.get("package"));
                return ok(obj("blockedPackages", packages));
            }
        }
        if (method.equals("GET") && n == 2 && c.equals("fee") && seg.get(1).equals("settings")) {   // a tutor's fee settings (tax)
            String tutorId = query.containsKey("tutorId") ? query.get("tutorId") : ownRecordId("tutors", token);
            return ok(found(all("fee_settings").stream().filter(r -> has(r.get("tutorId"), tutorId)).findFirst().orElse(null)));
        }
        if (c.equals("user_fees") && (n == 1 && method.equals("POST") || n == 2 && Set.of("GET", "PUT", "DELETE").contains(method)))
            return userFees(method, n == 2 ? seg.get(1) : null, body);   // a fee record and its instalments
        if (c.equals("leads") && n == 1 && method.equals("POST")) {   // EzCred's lead for an instalment: its student, and the lender's page
            JsonObject due = found(find("fee_transactions", str(body, "instalmentId")));
            body.add("studentId", due.get("studentId"));
            JsonObject lead = create("leads", body);
            lead.addProperty("lead_link", baseUrl() + "leads/" + key(lead.get("id")) + "/page");
            return ok(lead);
        }
        if (c.equals("live_sessions") && n <= 2 && (method.equals("POST") && n == 1 || method.equals("PUT") && n == 2)) {
            JsonObject refusal = liveRefusal(n == 2 ? found(find(c, seg.get(1))) : new JsonObject(), body);
            if (refusal != null) return refusal;
        }
        if (c.equals("tests") && n <= 2 && method.startsWith("P")) serverTimes(body);
        if (n == 1 && c.equals("subscriber_events") && method.equals("POST")) videoReport(body, token);   // a player's report: the user's allowance of the video
        if (n == 1 && c.equals("contents") && method.equals("GET"))   // the course videos (course_contents with a url) as the offline downloads read them, those with views left
            return list(all("course_contents").stream().filter(r -> r.has("url") && !r.get("url").isJsonNull()).map(r -> offlineView(r, allowance(token, r)))
                    .filter(v -> has(v.get("viewCountLimited"), "0") || num(v, "remainingViews") > 0).collect(Collectors.toList()), query);
        if (c.equals("notifications") && method.equals("GET")) deliverNotifications();   // the tutors' notifications whose time has come
        if (n == 1 && c.equals("attendance_sheets")) return attendanceSheet(method, method.equals("GET") ? GSON.toJsonTree(query).getAsJsonObject() : body);
        if (n == 1 && c.equals("student_attendance") && method.equals("GET")) return studentAttendance(query);
        if (n == 1 && c.equals("sms_count") && method.equals("GET")) return smsCount(query);
        if (n == 1 && c.equals("registered_users") && method.equals("GET"))   // the users, a 10-digit mobile with its country code
            return list(all("users").stream().map(u -> {
                JsonObject v = u.deepCopy();
                if (String.valueOf(str(u, "mobile")).matches("\\d{10}")) v.addProperty("mobile", "91" + str(u, "mobile"));
                return v;
            }).collect(Collectors.toList()), query);
        if (n == 2 && c.equals("batch_test_stats") && method.equals("GET")) return batchTestStats(seg.get(1), query);
        if (c.equals("coupons") && (n == 1 || n == 2)) {   // a coupon's status and usage; a code is taken once
            JsonObject reply = coupons(method, n == 2 ? seg.get(1) : null, query, body, token);
            if (reply != null) return reply;
        }
        if (c.equals("tests") && method.equals("GET") && (n == 1 || n == 2)) return n == 1 ? list(testsFor(token), query) : ok(dated(found(find(c, seg.get(1)))));
        if (n == 1 && c.equals("test_results") && method.equals("GET")) return list(testResults(), query);
        if (n == 0 || n > 3 || c.equals("me") || c.equals("auth") || !NAME.matcher(c).matches()
                || n == 3 && !NAME.matcher(seg.get(2)).matches()) throw new Fail(404, "Not found");
        if (n == 1 && method.equals("GET") && c.equals("batches") && query.containsKey("tutorId")) return tutorBatches(query);
        if (n == 1 && method.equals("GET")) return list(c.equals("students") ? all(c).stream().map(r -> studentView(named(r))).collect(Collectors.toList()) : all(c), query);
        if (n == 1 && method.equals("POST")) withUser(c, body);   // a person the app adds: the user of that mobile
        if (n == 1) { need(method, "POST"); return ok(create(c, body)); }
        String id = seg.get(1), link = camel(singular(c)) + "Id";
        if (n == 3 && method.equals("GET") && seg.get(2).equals("students")) return students(id, link, query);
        if (n == 3 && method.equals("GET"))   // relation: records of seg[2] linked to c/id
            return list(all(seg.get(2)).stream().filter(r -> has(r.get(link), id) || has(r.get(link + "s"), id)).collect(Collectors.toList()), query);
        if (n == 3) {
            need(method, "POST");
            changed(c, id, seg.get(2), body);
            body.add(link, id.matches("-?\\d{1,18}") ? new JsonPrimitive(Long.parseLong(id)) : new JsonPrimitive(id));
            return ok(create(seg.get(2), body));
        }
        if (!Set.of("GET", "PUT", "PATCH", "DELETE").contains(method)) throw new Fail(405, "Method not allowed");
        JsonObject r = found(find(c, id));
        if (method.startsWith("P")) changed(c, id, null, body);
        if (method.equals("DELETE")) data.get(c).remove(id);
        if (method.startsWith("P")) for (Map.Entry<String, JsonElement> e : body.entrySet()) if (!e.getKey().equals("id")) r.add(e.getKey(), e.getValue());
        if (method.startsWith("P") && !body.has("updatedAt")) r.addProperty("updatedAt", System.currentTimeMillis());
        return ok(r);
    }

    /**
     * Coupons: a code already taken by another coupon (ignoring case) is refused; a read adds each coupon's usageCount
     * (the paid "course_orders" with its couponCode) and status: EXPIRED (endDateTime, epoch millis, past; -1 never),
     * EXHAUSTED (totalLimit, -1 unlimited, used up), INACTIVE (isActive false), COMING SOON (startDateTime ahead), else
     * ACTIVE. A list by code matches it ignoring case. A list for a course (courseIds=ID) holds the coupons of all courses too, if the course's price reaches
     * their minimumCartValueAllowed, each with its discount on that course (FLAT: amount; PERCENTAGE: that share of the
     * price less the course's own discount, at most maxAmount when one is set); a PRIVATE one only for a session whose user
     * its userIds name. Other requests: null (the generic paths).
     */
    private JsonObject coupons(String method, String id, Map<String, String> query, JsonObject body, String token) {
        if (method.equals("POST") || method.startsWith("P") && id != null) {
            for (JsonObject other : all("coupons"))
                if (body.has("code") && !body.get("code").isJsonNull() && !str(other, "id").equals(id) && other.has("code")
                        && str(other, "code").equalsIgnoreCase(str(body, "code"))) throw new Fail(400, "Coupon code already exists");
            return null;
        }
        if (!method.equals("GET")) return null;
        if (id != null) return ok(couponView(found(find("coupons", id))));
        Map<String, String> rest = new LinkedHashMap<>(query);
        String courseId = rest.remove("courseIds"), code = rest.remove("code");
        JsonObject course = courseId == null ? null : find("courses", courseId);
        double price = course == null ? 0 : num(course, "price") - num(course, "discount");
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject r : all("coupons")) {
            JsonObject v = couponView(r);
            if (code != null && !code.equalsIgnoreCase(str(v, "code"))) continue;
            if (courseId != null) {
                boolean all = v.has("applicableToAllCourses") && v.get("applicableToAllCourses").getAsBoolean();
                if (!has(v.get("courseIds"), courseId) && !(all && course != null && num(course, "price") >= num(v, "minimumCartValueAllowed"))) continue;
                if (!offeredTo(v, token)) continue;
                if (course != null && v.has("discountType")) {
                    double off = str(v, "discountType").equals("PERCENTAGE") ? price * num(v, "amount") / 100 : num(v, "amount");
                    if (num(v, "maxAmount") > 0) off = Math.min(off, num(v, "maxAmount"));
                    v.addProperty("discount", Math.round(off));
                }
            }
            views.add(v);
        }
        return list(views, rest);
    }

    private JsonObject couponView(JsonObject r) {
        JsonObject v = r.deepCopy();
        long used = all("course_orders").stream().filter(o -> "paid".equals(str(o, "status")) && has(o.get("couponCode"), str(r, "code"))).count();
        long now = System.currentTimeMillis(), start = (long) num(r, "startDateTime"), end = r.has("endDateTime") ? (long) num(r, "endDateTime") : -1;
        long limit = r.has("totalLimit") ? (long) num(r, "totalLimit") : -1;
        v.addProperty("usageCount", used);
        v.addProperty("status", end != -1 && end < now ? "EXPIRED" : limit != -1 && used >= limit ? "EXHAUSTED"
                : r.has("isActive") && !r.get("isActive").getAsBoolean() ? "INACTIVE" : start > now ? "COMING SOON" : "ACTIVE");
        return v;
    }

    /** A number field (a number or numeric text); 0 when missing. */
    private static double num(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? 0 : Double.parseDouble(v.getAsString());
    }

    /**
     * Live classes: going live now (isSchedule not 1, not ended) needs the tutor's live minutes, the "live_credits" record with
     * its tutorId, to cover the session (its durationLeft, in hours, at least expectedDuration). Otherwise a refusal (isLiveClassEliglible
     * 0; showRechargeButton 1 when a recharge would help, 0 without any live plan) and nothing is stored.
     */
    private JsonObject liveRefusal(JsonObject stored, JsonObject body) {
        JsonObject session = stored.deepCopy();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) session.add(e.getKey(), e.getValue());
        if ("1".equals(str(session, "isSchedule")) || "ended".equals(str(session, "status"))) return null;
        JsonObject credits = all("live_credits").stream().filter(r -> has(r.get("tutorId"), str(session, "tutorId"))).findFirst().orElse(null);
        long left = credits == null ? 0 : (long) (num(credits, "durationLeft") * 3600);
        long wanted = session.has("expectedDuration") ? session.get("expectedDuration").getAsLong() : 0;
        if (credits != null && left >= wanted) return null;
        return envelope(200, credits == null ? "Live classes are not part of your plan." : "You have " + left / 60 + " live minutes left. Recharge to go live.",
                obj("isLiveClassEliglible", 0, "showRechargeButton", credits == null ? 0 : 1));
    }

    /**
     * A batch's live card (its overview's), while its tutor has live minutes (the "live_credits" record of its tutorId): the
     * batch's latest "live_sessions" record (entityId the batch, type 1) not ended is gone live in (AGORA_SCHEDULED: paramOne
     * its scheduleTime, paramTwo its id; a tutor may also edit, cancel it or start another); without one a tutor is offered
     * the form to schedule or go live (SCREEN_LIVE_CLASSES: paramOne the type, paramTwo the batch). Eligible while minutes are left.
     */
    private void withLiveCards(JsonElement batches, String token) {
        JsonObject user = sessions.containsKey(token) ? find("users", sessions.get(token).userId) : null;
        boolean tutor = user != null && "3".equals(str(user, "type"));
        for (JsonElement e : batches.getAsJsonArray()) {
            JsonObject batch = e.getAsJsonObject();
            String id = key(batch.get("id"));
            JsonObject credits = all("live_credits").stream().filter(r -> has(r.get("tutorId"), String.valueOf(str(batch, "tutorId")))).findFirst().orElse(null);
            JsonObject session = all("live_sessions").stream().filter(r -> has(r.get("entityId"), id) && has(r.get("type"), "1")
                    && !"ended".equals(str(r, "status"))).reduce((a, b) -> b).orElse(null);
            if (credits == null || session == null && !tutor) continue;
            int own = tutor && session != null ? 1 : 0;
            long left = (long) (num(credits, "durationLeft") * 3600);
            JsonObject link = session == null ? obj("screen", "SCREEN_LIVE_CLASSES", "paramOne", "1", "paramTwo", id)
                    : obj("screen", "AGORA_SCHEDULED", "paramOne", str(session, "scheduleTime"), "paramTwo", key(session.get("id")));
            batch.add("liveCard", obj("liveSessionId", session == null ? 0 : session.get("id"), "text", session == null ? "Go live or schedule a live class"
                    : str(session, "title"), "isLiveClassEligible", left > 0 ? 1 : 0, "showRechargeButton", tutor ? 1 : 0, "eligibilityText",
                    "You have " + left / 60 + " live minutes left.", "canEdit", own, "canDelete", own, "canStartnew", own,
                    "cta", obj("text", tutor ? "GO LIVE" : "JOIN NOW", "deeplink", link, "isExistingSession", session == null ? 0 : 1)));
        }
    }

    /**
     * A batch's attendance sheet for a date and class (classId -1: none), from its students and their "attendances"
     * records {batchId, studentId, classId, attendanceDate, isPresent, topicName, rating, feedback, remark, subjectName,
     * facultyName, startTime, endTime (the class's "timings" record), sendSms}. POST marks it (presentIds present, the
     * others absent), PUT flips the students of changedIds; either sets topicName and sendSms when given.
     */
    private JsonObject attendanceSheet(String method, JsonObject req) {
        String batchId = str(req, "batchId"), date = str(req, "date"), classId = str(req, "classId");
        if (batchId == null || date == null || classId == null) throw new Fail(400, "Bad request");
        List<JsonObject> students = all("students").stream().filter(r -> has(r.get("batchId"), batchId) || has(r.get("batchIds"), batchId)).collect(Collectors.toList());
        Map<String, JsonObject> marks = new HashMap<>();
        for (JsonObject r : all("attendances"))
            if (batchId.equals(str(r, "batchId")) && date.equals(str(r, "attendanceDate")) && classId.equals(str(r, "classId"))) marks.put(str(r, "studentId"), r);
        if (!method.equals("GET")) {
            if (!method.equals("POST") && !method.equals("PUT")) throw new Fail(405, "Method not allowed");
            JsonObject timing = all("timings").stream().filter(t -> classId.equals(str(t, "classId"))).findFirst().orElse(new JsonObject());
            for (JsonObject student : students) {
                String id = key(student.get("id"));
                JsonObject mark = marks.get(id);
                if (method.equals("POST")) {
                    if (mark == null) mark = create("attendances", obj("batchId", Long.parseLong(batchId), "studentId", student.get("id"), "classId", Long.parseLong(classId),
                            "attendanceDate", date, "rating", 0, "subjectName", timing.get("subjectName"), "facultyName", timing.get("facultyName"),
                            "startTime", timing.get("start"), "endTime", timing.get("end")));
                    mark.addProperty("isPresent", has(req.get("presentIds"), id) ? 1 : 0);
                } else if (mark != null && has(req.get("changedIds"), id)) mark.addProperty("isPresent", 1 - mark.get("isPresent").getAsInt());
                if (mark == null) continue;
                for (String field : new String[]{"topicName", "sendSms"}) if (req.has(field)) mark.add(field, req.get(field));
                marks.put(id, mark);
            }
        }
        JsonArray items = new JsonArray();
        int present = 0, rated = 0;
        double ratings = 0;
        String topic = null;
        for (JsonObject student : students) {
            JsonObject mark = marks.get(key(student.get("id")));
            int rating = mark == null || !mark.has("rating") ? 0 : mark.get("rating").getAsInt();
            items.add(obj("studentId", student.get("id"), "name", student.get("name"), "imageUrl", student.get("imageUrl"), "isMarked", mark == null ? 0 : 1,
                    "isPresent", mark == null ? 0 : mark.get("isPresent"), "rating", rating > 0 ? rating : null, "feedback", mark == null ? null : mark.get("feedback")));
            if (mark == null) continue;
            present += mark.get("isPresent").getAsInt();
            if (rating > 0) { ratings += rating; rated++; }
            if (topic == null) topic = str(mark, "topicName");
        }
        JsonObject batch = find("batches", batchId);
        return ok(obj("batchName", batch == null ? null : batch.get("name"), "totalStudents", students.size(), "presentCount", present,
                "topicName", topic, "averageRating", rated == 0 ? null : ratings / rated, "attendanceItems", items));
    }

    /**
     * A student's attendance in a batch: all classes and those present, and of the month (yyyy-MM) a page (_page, _limit)
     * of its "attendances" records, the latest date first, with the month's counts.
     */
    private JsonObject studentAttendance(Map<String, String> query) {
        String batchId = query.get("batchId"), studentId = query.get("studentId"), month = query.getOrDefault("month", "");
        List<JsonObject> all = all("attendances").stream().filter(r -> has(r.get("batchId"), batchId) && has(r.get("studentId"), studentId)).collect(Collectors.toList());
        List<JsonObject> inMonth = all.stream().filter(r -> String.valueOf(str(r, "attendanceDate")).startsWith(month))
                .sorted((a, b) -> compare(b.get("attendanceDate"), a.get("attendanceDate"))).collect(Collectors.toList());
        int limit = num(query.get("_limit"), Math.max(1, inMonth.size())), from = Math.min(inMonth.size(), (num(query.get("_page"), 1) - 1) * limit);
        return ok(obj("totalAttendance", all.size(), "totalPresentCount", all.stream().filter(r -> has(r.get("isPresent"), "1")).count(),
                "monthTotalCount", inMonth.size(), "monthPresentCount", inMonth.stream().filter(r -> has(r.get("isPresent"), "1")).count(),
                "studentAttendances", inMonth.subList(from, Math.min(inMonth.size(), from + limit))));
    }

    /**
     * How many SMS a text takes (160 characters each) and how full the last is (percent); the "sms_info" record of the
     * message type (or one without a type) gives the information text.
     */
    private JsonObject smsCount(Map<String, String> query) {
        int length = query.getOrDefault("text", "").trim().length(), parts = (length + 159) / 160;
        JsonObject info = all("sms_info").stream().filter(r -> !r.has("messageType") || has(r.get("messageType"), query.get("messageType"))).findFirst().orElse(null);
        return ok(obj("smsLength", parts, "smsPercentage", parts == 0 ? 0 : (length - (parts - 1) * 160) * 100 / 160,
                "showInfoMessage", info == null ? 0 : 1, "infoMessage", info == null ? null : info.get("message")));
    }

    /**
     * A batch test's results from its "test_marks" records {batchTestId, studentId, name, imageUrl, marks (null: absent),
     * grade, rank, duration "HH:mm:ss", solutionUrl, sectionsList} and its "tests" record (maxMarks, testId,
     * isSectionsEnabled, tutorId): counts, average marks and time of those who appeared, each student's grade (its own,
     * else the band of its percentage in the tutor's "grading_settings" {grades: {A: {min, max}, ...}}), the average's
     * grade, the grade counts, and a page (_page, _limit) of the students by name.
     */
    private JsonObject batchTestStats(String batchTestId, Map<String, String> query) {
        JsonObject test = found(find("tests", batchTestId));
        double max = test.has("maxMarks") ? test.get("maxMarks").getAsDouble() : 0;
        JsonObject bands = all("grading_settings").stream().filter(r -> has(r.get("tutorId"), String.valueOf(str(test, "userId"))))
                .map(r -> r.getAsJsonObject("grades")).findFirst().orElse(null);
        List<JsonObject> marks = all("test_marks").stream().filter(r -> has(r.get("batchTestId"), batchTestId)).map(JsonObject::deepCopy)
                .sorted((a, b) -> compare(a.get("name"), b.get("name"))).collect(Collectors.toList());
        JsonObject grades = obj("A", 0, "B", 0, "C", 0, "D", 0, "E", 0, "F", 0);
        double sum = 0, seconds = 0;
        int appeared = 0;
        for (JsonObject r : marks) {
            if (r.get("marks") == null || r.get("marks").isJsonNull()) continue;
            appeared++;
            sum += r.get("marks").getAsDouble();
            String[] hms = String.valueOf(str(r, "duration")).split(":");
            if (hms.length == 3) seconds += Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
            if (str(r, "grade") == null) r.addProperty("grade", band(bands, max, r.get("marks").getAsDouble()));
            if (str(r, "grade") != null && grades.has(str(r, "grade"))) grades.addProperty(str(r, "grade"), grades.get(str(r, "grade")).getAsInt() + 1);
        }
        double avg = appeared == 0 ? 0 : sum / appeared;
        long avgSeconds = appeared == 0 ? 0 : Math.round(seconds / appeared);
        int limit = num(query.get("_limit"), Math.max(1, marks.size())), from = Math.min(marks.size(), (num(query.get("_page"), 1) - 1) * limit);
        return ok(obj("totalStudents", marks.size(), "appearedStudents", appeared, "avgMarks", avg, "maxMarks", max,
                "avgTimeTaken", String.format(Locale.ROOT, "%02d:%02d:%02d", avgSeconds / 3600, avgSeconds / 60 % 60, avgSeconds % 60),
                "avgGrade", appeared == 0 ? null : band(bands, max, avg), "grades", grades, "isSectionsEnabled", test.get("isSectionsEnabled"),
                "testDetails", obj("testId", test.get("testId")), "students", marks.subList(from, Math.min(marks.size(), from + limit))));
    }

    /** The grade whose band holds the marks as a percentage of max: the one with the highest min not above it; null without bands. */
    private static String band(JsonObject bands, double max, double marks) {
        if (bands == null || max <= 0) return null;
        String grade = null;
        double percent = marks * 100 / max, best = -1;
        for (Map.Entry<String, JsonElement> e : bands.entrySet()) {
            double min = e.getValue().getAsJsonObject().get("min").getAsDouble();
            if (min <= percent && min > best) { best = min; grade = e.getKey(); }
        }
        return grade;
    }

    /**
     * A batch's (or course's) students: each with isStudentActive, 0 when its inactive<Link>s (inactiveBatchIds) names the
     * parent, else 1, so that it filters like a field; the reply also counts all of them by it (activeStudentsCount,
     * inactiveStudentsCount).
     */
    private JsonObject students(String id, String link, Map<String, String> query) {
        String inactive = "inactive" + Character.toUpperCase(link.charAt(0)) + link.substring(1) + "s";
        List<JsonObject> linked = new ArrayList<>();
        int active = 0;
        for (JsonObject r : all("students")) {
            if (!has(r.get(link), id) && !has(r.get(link + "s"), id)) continue;
            JsonObject student = named(r).deepCopy();
            student.addProperty("isStudentActive", has(r.get(inactive), id) ? 0 : 1);
            active += student.get("isStudentActive").getAsInt();
            linked.add(student);
        }
        JsonObject reply = list(linked, query);
        reply.addProperty("activeStudentsCount", active);
        reply.addProperty("inactiveStudentsCount", linked.size() - active);
        return reply;
    }

    /**
     * A tutor's batches (GET /batches?tutorId=): those the tutor owns and those the tutor is an active faculty of (a
     * "faculties" record {batchId, tutorId} not isActive 0), through any tutors record of the same user (a person added
     * as a faculty again, or an institute's tutor added as one, gets another tutors record); the other filters apply.
     */
    private JsonObject tutorBatches(Map<String, String> query) {
        Map<String, String> rest = new LinkedHashMap<>(query);
        String tutorId = rest.remove("tutorId"), userId = find("tutors", tutorId) == null ? null : str(find("tutors", tutorId), "userId");
        Set<String> tutors = all("tutors").stream().filter(t -> userId != null && has(t.get("userId"), userId)).map(t -> key(t.get("id"))).collect(Collectors.toSet());
        tutors.add(tutorId);
        Set<String> taught = all("faculties").stream().filter(f -> tutors.contains(str(f, "tutorId")) && !"0".equals(str(f, "isActive")))
                .map(f -> str(f, "batchId")).collect(Collectors.toSet());
        return list(all("batches").stream().filter(b -> tutors.contains(str(b, "tutorId")) || taught.contains(key(b.get("id")))).collect(Collectors.toList()), rest);
    }

    // ---- fees ----

    /**
     * A students, parents or tutors record that the app creates with a mobile and no userId gets the user of that mobile
     * and type (1, 2, 3; a faculty's tutors record too): the one that exists, else a new one {name, type, mobile}.
     */
    private void withUser(String c, JsonObject body) {
        String type = Map.of("students", "1", "parents", "2", "tutors", "3").get(c), mobile = str(body, "mobile");
        if (type == null || str(body, "userId") != null || mobile == null || norm(mobile).length() != 10) return;
        JsonObject user = usersWith(norm(mobile)).stream().filter(u -> type.equals(str(u, "type"))).findFirst()
                .orElseGet(() -> create("users", obj("name", body.get("name"), "type", Integer.parseInt(type), "mobile", norm(mobile))));
        body.add("userId", user.get("id"));
    }

    /** The id of the session user's own record in the role's collection ("tutors", ...), or null. */
    private String ownRecordId(String collection, String token) {
        String userId = session(token).userId;
        return all(collection).stream().filter(r -> has(r.get("userId"), userId)).map(r -> key(r.get("id"))).findFirst().orElse(null);
    }

    /**
     * Fee records ("user_fees") keep their instalments as fee_transactions with their id as userFeeId. POST makes a record
     * for each student picked: "studentIds", or with "isAllSelected" 1 the students of "batchIds" (none given: of the
     * tutor's batches) but "deselectedStudentIds"; a list of the records is the reply. GET gives a record its "instalments"
     * (by number); PUT updates it and makes its unpaid instalments those given (by id; new ones added, the others
     * dropped); DELETE drops its instalments with it.
     */
    private JsonObject userFees(String method, String id, JsonObject body) {
        if (method.equals("POST")) {
            List<String> picked = strings(body.get("studentIds")), left = strings(body.get("deselectedStudentIds")), batches = strings(body.get("batchIds"));
            boolean everyone = "1".equals(str(body, "isAllSelected"));
            if (everyone && batches.isEmpty())
                for (JsonObject b : all("batches")) if (has(b.get("tutorId"), String.valueOf(str(body, "tutorId")))) batches.add(key(b.get("id")));
            JsonArray made = new JsonArray();
            for (JsonObject student : all("students")) {
                String sid = key(student.get("id"));
                if (everyone ? left.contains(sid) || batches.stream().noneMatch(b -> has(student.get("batchIds"), b) || has(student.get("batchId"), b)) : !picked.contains(sid)) continue;
                JsonObject record = body.deepCopy();
                for (String f : List.of("id", "instalments", "studentIds", "deselectedStudentIds", "batchIds", "isAllSelected")) record.remove(f);
                record.add("studentId", student.get("id"));
                record.add("studentName", student.get("name"));
                record = create("user_fees", record);
                instalments(record, body.getAsJsonArray("instalments"));
                made.add(record);
            }
            return ok(made);
        }
        JsonObject record = found(find("user_fees", id));
        List<JsonObject> kept = all("fee_transactions").stream().filter(t -> has(t.get("userFeeId"), id)).collect(Collectors.toList());
        if (method.equals("GET")) {
            JsonArray list = new JsonArray();
            kept.stream().sorted(Comparator.comparing(t -> t.get("instalmentNumber").getAsInt())).forEach(t -> list.add(t.deepCopy()));
            withReceiptUrls(list);
            JsonObject reply = record.deepCopy();
            reply.add("instalments", list);
            return ok(reply);
        }
        if (method.equals("DELETE")) {
            for (JsonObject t : kept) data.get("fee_transactions").remove(key(t.get("id")));
            return ok(data.get("user_fees").remove(id));
        }
        changed("user_fees", id, null, body);
        for (Map.Entry<String, JsonElement> e : body.entrySet()) if (!Set.of("id", "instalments").contains(e.getKey())) record.add(e.getKey(), e.getValue());
        if (body.has("instalments")) {
            List<String> given = new ArrayList<>();
            for (JsonElement i : body.getAsJsonArray("instalments")) if (i.getAsJsonObject().has("id")) given.add(key(i.getAsJsonObject().get("id")));
            for (JsonObject t : kept) if (!"1".equals(str(t, "isPaid")) && !given.contains(key(t.get("id")))) data.get("fee_transactions").remove(key(t.get("id")));
            instalments(record, body.getAsJsonArray("instalments"));
        }
        return ok(record);
    }

    /** A record's instalments as its fee_transactions, numbered in order: each with the record's name, tax and student. */
    private void instalments(JsonObject record, JsonArray given) {
        int number = 0;
        for (JsonElement e : given == null ? new JsonArray() : given) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            JsonObject stored = t.has("id") && !t.get("id").isJsonNull() && t.get("id").getAsInt() > 0 ? find("fee_transactions", key(t.get("id"))) : null;
            if (stored == null) t.remove("id");
            String due = str(t, "dueDate");
            if (due != null && due.length() == 10) t.addProperty("dueDate", due + "T00:00:00.000Z");   // server dates
            t.add("userFeeId", record.get("id"));
            for (String f : List.of("tutorId", "studentId", "studentName", "taxType", "taxValue")) t.add(f, record.get(f));
            t.add("student", obj("id", record.get("studentId"), "name", record.get("studentName")));
            t.add("transactionName", record.get("name"));
            t.addProperty("instalmentNumber", ++number);
            if (stored != null) { for (Map.Entry<String, JsonElement> f : t.entrySet()) stored.add(f.getKey(), f.getValue()); continue; }
            if (!t.has("isActive")) t.addProperty("isActive", 1);
            if (!t.has("isPaid")) t.addProperty("isPaid", 0);
            create("fee_transactions", t);
        }
    }

    private static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        if (array != null && array.isJsonArray()) for (JsonElement e : array.getAsJsonArray()) out.add(key(e));
        return out;
    }

    /** Paid instalments (isPaid 1) carry the link of their receipt: <base>fee_transactions/{id}/receipt-{id}.txt. */
    private void withReceiptUrls(JsonElement data) {
        for (JsonElement e : data == null || !data.isJsonArray() && !data.isJsonObject() ? new JsonArray() : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            JsonObject r = e.getAsJsonObject();
            if ("1".equals(str(r, "isPaid")) && !r.has("receiptUrl"))
                r.addProperty("receiptUrl", baseUrl() + "fee_transactions/" + key(r.get("id")) + "/receipt-" + key(r.get("id")) + ".txt");
        }
    }

    /** A course with a price is paid for at its price less its discount (totalPayableAmount, rupees). */
    private void withPayableAmounts(JsonElement data) {
        for (JsonElement e : data == null || !data.isJsonArray() && !data.isJsonObject() ? new JsonArray() : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            JsonObject r = e.getAsJsonObject();
            JsonElement price = r.get("price"), discount = r.get("discount");
            if (price != null && !price.isJsonNull())
                r.addProperty("totalPayableAmount", Math.round(price.getAsDouble() - (discount == null || discount.isJsonNull() ? 0 : discount.getAsDouble())));
        }
    }

    /** Course purchases as read: each with its course's name (courseName), as the profile's courses tab titles them. */
    private void withCourseNames(JsonElement data) {
        for (JsonElement e : data == null || !data.isJsonArray() && !data.isJsonObject() ? new JsonArray() : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            String courseId = str(e.getAsJsonObject(), "courseId");
            JsonObject course = courseId == null ? null : find("courses", courseId);
            if (course != null) e.getAsJsonObject().add("courseName", course.get("name"));
        }
    }

    // ---- homework ----

    /**
     * A homework's recipients (the students of its batch: all but "unselectedStudents" when "allSelected" is 1, else those
     * of "selectedStudents") each get a pending "homework_submissions" record {homeworkId, batchId, studentId, name,
     * imageUrl, status}; an edit adds those of new recipients and drops the pending ones of students no longer picked. The
     * homework keeps their number as "totalStudents" and its batch's as "totalStudentsInBatch".
     */
    private void homeworkRecipients(JsonObject homework) {
        String id = key(homework.get("id")), batch = key(homework.get("batchId"));
        boolean all = "1".equals(str(homework, "allSelected"));
        List<String> picked = strings(homework.get(all ? "unselectedStudents" : "selectedStudents"));
        Map<String, JsonObject> submissions = new HashMap<>();
        for (JsonObject s : all("homework_submissions")) if (key(s.get("homeworkId")).equals(id)) submissions.put(key(s.get("studentId")), s);
        int recipients = 0, inBatch = 0;
        for (JsonObject student : all("students")) {
            if (!has(student.get("batchId"), batch) && !has(student.get("batchIds"), batch)) continue;
            inBatch++;
            String studentId = key(student.get("id"));
            JsonObject submission = submissions.get(studentId);
            if (all != picked.contains(studentId)) {
                recipients++;
                if (submission == null) create("homework_submissions", obj("homeworkId", homework.get("id"), "batchId", homework.get("batchId"),
                        "studentId", student.get("id"), "name", student.get("name"), "imageUrl", student.get("imageUrl"), "status", "pending"));
            } else if (submission != null && "pending".equals(str(submission, "status"))) {
                data.get("homework_submissions").remove(key(submission.get("id")));
            }
        }
        for (JsonObject r : List.of(homework, find("homeworks", id))) {   // the reply and the stored record
            r.addProperty("totalStudents", recipients);
            r.addProperty("totalStudentsInBatch", inBatch);
        }
    }

    /**
     * Submissions as read: each with its homework's topic, notes, tutor, "submissionDate" (the deadline), "lateSubmission"
     * and question "attachments"; "canSubmit" while it is pending or submitted and the deadline has not passed (or late
     * submissions are allowed); a pending one past such a deadline reads "not submitted"; "late" 1 when "submittedOn"
     * is after the deadline. The stored records stay as they are.
     */
    private JsonElement withHomework(JsonElement data) {
        if (data == null || !data.isJsonArray() && !data.isJsonObject()) return data;
        JsonArray out = new JsonArray();
        for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            JsonObject s = e.getAsJsonObject().deepCopy(), homework = find("homeworks", key(s.get("homeworkId")));
            out.add(s);
            if (homework == null) continue;
            for (String f : List.of("topic", "notes", "tutorName", "tutorUserId", "tutorImageUrl", "submissionDate", "lateSubmission", "attachments"))
                if (homework.has(f)) s.add(f, homework.get(f));
            long due = homework.has("submissionDate") ? homework.get("submissionDate").getAsLong() : Long.MAX_VALUE;
            boolean open = due >= System.currentTimeMillis() || "1".equals(str(homework, "lateSubmission"));
            String status = str(s, "status");
            s.addProperty("canSubmit", open && ("pending".equals(status) || "submitted".equals(status)));
            if ("pending".equals(status) && !open) s.addProperty("status", "not submitted");
            if (s.has("submittedOn")) s.addProperty("late", s.get("submittedOn").getAsLong() > due ? 1 : 0);
        }
        return data.isJsonArray() ? out : out.get(0);
    }

    /** A test's times as the server keeps them: "yyyy-MM-dd HH:mm:ss" (the app's wizard, this machine's zone) as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'". */
    private static void serverTimes(JsonObject test) {
        for (String f : List.of("startTime", "endTime", "resultTime"))
            if (String.valueOf(str(test, f)).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"))
                test.addProperty(f, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC)
                        .format(java.time.LocalDateTime.parse(str(test, f).replace(' ', 'T')).atZone(java.time.ZoneId.systemDefault())));
    }

    // ---- people, tests and results ----

    /** A user who logs in (a verified login, a sign-up, or a session opened for it) keeps the time of it as "lastLoginAt". */
    private void loggedIn(String userId) {
        JsonObject user = find("users", userId);
        if (user != null) user.addProperty("lastLoginAt", System.currentTimeMillis());
    }

    /**
     * Students and parents as read: "signedUp" 1 once their user has logged in to the app (its "lastLoginAt"), else 0 (no
     * user, or one made for a mobile that has not logged in); a batch's or course's students also carry their "studentId".
     */
    private void withSignedUp(JsonElement data, boolean linked) {
        for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            JsonObject r = e.getAsJsonObject();
            JsonObject user = r.has("userId") && r.get("userId").isJsonPrimitive() ? find("users", key(r.get("userId"))) : null;
            r.addProperty("signedUp", user != null && user.has("lastLoginAt") ? 1 : 0);
            if (linked) r.add("studentId", r.get("id"));
        }
    }

    /** The "students" records of a user: its own (userId), or a parent's children (parentId or parentIds its parents record). */
    private Set<String> studentsOf(String userId) {
        Set<String> ids = new HashSet<>();
        for (JsonObject p : all("parents")) if (has(p.get("userId"), userId)) for (JsonObject c : all("students"))
            if (has(c.get("parentId"), key(p.get("id"))) || has(c.get("parentIds"), key(p.get("id")))) ids.add(key(c.get("id")));
        for (JsonObject r : all("students")) if (has(r.get("userId"), userId)) ids.add(key(r.get("id")));
        return ids;
    }

    /** Whether a test is for the student: one of its "selectedIds" when it names any, else not one of its "unselectedIds". */
    private static boolean forStudent(JsonObject test, String studentId) {
        List<String> picked = strings(test.get("selectedIds"));
        return picked.isEmpty() ? !strings(test.get("unselectedIds")).contains(studentId) : picked.contains(studentId);
    }

    /** The tests as read (dated): a student's or parent's session gets only those for its students, any other all of them. */
    private List<JsonObject> testsFor(String token) {
        Session s = token == null ? null : sessions.get(token);
        JsonObject user = s == null ? null : find("users", s.userId);
        Set<String> mine = user != null && Set.of("1", "2").contains(String.valueOf(str(user, "type"))) ? studentsOf(s.userId) : null;
        return all("tests").stream().filter(t -> mine == null || mine.stream().anyMatch(id -> forStudent(t, id)))
                .map(StandInServer::dated).collect(Collectors.toList());
    }

    /** A test with its "testDateType": 2 once over (its endTime passed; a test without one, its startTime), 0 before its start, else 1. */
    private static JsonObject dated(JsonObject test) {
        JsonObject t = test.deepCopy();
        String now = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now());
        String start = str(t, "startTime"), end = str(t, "endTime") == null ? start : str(t, "endTime");
        t.addProperty("testDateType", end != null && end.compareTo(now) <= 0 ? 2 : start != null && start.compareTo(now) > 0 ? 0 : 1);
        return t;
    }

    /**
     * A test's students (of its batch, those it is for) each get a "test_marks" row {batchTestId, testId, studentId, name,
     * imageUrl, marks null} for the tutor to fill in; an edit adds the rows of students now picked and drops the rows not filled
     * in (no "isPresent") of those no longer picked.
     */
    private void testMarks(JsonObject test) {
        String id = key(test.get("id")), batch = String.valueOf(str(test, "batchId"));
        Map<String, JsonObject> rows = new HashMap<>();
        for (JsonObject r : all("test_marks")) if (has(r.get("batchTestId"), id)) rows.put(key(r.get("studentId")), r);
        for (JsonObject student : all("students")) {
            String studentId = key(student.get("id"));
            JsonObject row = rows.get(studentId);
            if ((has(student.get("batchId"), batch) || has(student.get("batchIds"), batch)) && forStudent(test, studentId)) {
                if (row == null) create("test_marks", obj("batchTestId", test.get("id"), "testId", test.get("testId"), "studentId", student.get("id"),
                        "name", student.get("name"), "imageUrl", student.get("imageUrl"), "marks", JsonNull.INSTANCE));
            } else if (row != null && !row.has("isPresent")) data.get("test_marks").remove(key(row.get("id")));
        }
    }

    /**
     * The results as read: the stored "test_results" and, for each "test_marks" row the tutor filled in (its "isPresent" set)
     * without a stored result, one made from it and its test: batchTestId, batchCode, studentId, the test's testName, tutorName,
     * testType, onlineTestType, startTime and endTime, scoredMarks (none: absent), maxMarks, and firstAttempt {scoredMarks,
     * maxMarks, maxScoredMarks (the test's highest), studentObtainedGrade and avgGrade (as the test's stats give them), rank}.
     */
    private List<JsonObject> testResults() {
        List<JsonObject> out = all("test_results");
        for (JsonObject row : all("test_marks")) {
            String testId = String.valueOf(str(row, "batchTestId")), studentId = String.valueOf(str(row, "studentId"));
            JsonObject test = find("tests", testId);
            if (test == null || !row.has("isPresent") || out.stream().anyMatch(r -> has(r.get("batchTestId"), testId) && has(r.get("studentId"), studentId))) continue;
            JsonObject stats = batchTestStats(testId, new HashMap<>()).getAsJsonObject("data"), mine = row;
            double top = 0;
            for (JsonElement e : stats.getAsJsonArray("students")) {
                JsonObject s = e.getAsJsonObject();
                if (has(s.get("id"), key(row.get("id")))) mine = s;
                if (s.get("marks") != null && !s.get("marks").isJsonNull()) top = Math.max(top, s.get("marks").getAsDouble());
            }
            JsonElement marks = row.get("marks") == null ? JsonNull.INSTANCE : row.get("marks");
            JsonObject result = obj("batchTestId", test.get("id"), "batchCode", test.get("batchCode"), "studentId", row.get("studentId"), "scoredMarks", marks,
                    "maxMarks", stats.get("maxMarks"), "firstAttempt", obj("scoredMarks", marks, "maxMarks", stats.get("maxMarks"), "maxScoredMarks", top,
                            "studentObtainedGrade", mine.get("grade"), "avgGrade", stats.get("avgGrade"), "rank", row.has("rank") ? row.get("rank") : 0));
            for (String f : List.of("testName", "tutorName", "testType", "onlineTestType", "startTime", "endTime")) result.add(f, test.get(f));
            out.add(result);
        }
        return out;
    }

    /** A coupon is offered to the session's user unless it is PRIVATE and its "userIds" do not name that user. */
    private boolean offeredTo(JsonObject coupon, String token) {
        return !"PRIVATE".equals(str(coupon, "couponType")) || sessions.containsKey(token) && has(coupon.get("userIds"), sessions.get(token).userId);
    }

    /**
     * Batches as read: each with its "announcements" (its "notices" by batchCode, newest first) and the "presentStudents"
     * and "absentStudents" of today's last marked class (its "attendances" of today, the class of the latest one).
     */
    private JsonElement withOverview(JsonElement data) {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date());
        JsonArray out = new JsonArray();
        for (JsonElement e : data.isJsonArray() ? data.getAsJsonArray() : List.of(data)) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            List<JsonObject> marks = all("attendances").stream().filter(r -> has(r.get("batchId"), key(b.get("id"))) && today.equals(str(r, "attendanceDate")))
                    .collect(Collectors.toList());
            String classId = marks.isEmpty() ? null : str(marks.get(marks.size() - 1), "classId");
            marks.removeIf(r -> !Objects.equals(classId, str(r, "classId")));
            long present = marks.stream().filter(r -> has(r.get("isPresent"), "1")).count();
            b.addProperty("presentStudents", present);
            b.addProperty("absentStudents", marks.size() - present);
            String code = str(b, "batchCode");
            b.add("announcements", code == null ? new JsonArray() : list(all("notices"), Map.of("batchCode", code, "_sort", "id", "_order", "desc")).get("data"));
            out.add(b);
        }
        return data.isJsonArray() ? out : out.get(0);
    }

    /** A paid instalment's receipt as text: student, fee, instalment, amount, tax, mode and date; 404 while unpaid. */
    private byte[] receipt(JsonObject r) {
        if (!"1".equals(str(r, "isPaid"))) throw new Fail(404, "Not found");
        JsonElement student = r.get("student");
        String name = student != null && student.isJsonObject() ? str(student.getAsJsonObject(), "name") : str(r, "studentName");
        return String.format(Locale.ENGLISH, "Receipt %s%nStudent: %s%nFee: %s, instalment %s%nAmount: %s (tax type %s, tax %s%%)%nPaid by %s on %s%n",
                key(r.get("id")), name, str(r, "transactionName"), str(r, "instalmentNumber"), str(r, "discountedAmount"),
                str(r, "taxType"), str(r, "taxValue"), str(r, "paymentMode"), str(r, "receiptDate")).getBytes(StandardCharsets.UTF_8);
    }

    /** Keeps an uploaded file's bytes; its "files" record {id, fileName, format, size, url} is the reply. */
    private JsonObject upload(String name, byte[] bytes) {
        if (name == null || name.isBlank()) throw new Fail(400, "Bad request");
        JsonObject r = create("files", obj("fileName", name, "format", name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT), "size", bytes.length));
        files.put(key(r.get("id")), bytes);
        r.addProperty("url", baseUrl() + "files/" + key(r.get("id")) + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20"));
        return r;
    }

    // ---- sign-in stand-in ----

    private JsonObject otp(JsonObject body) {
        String login = login(body), code = String.format("%04d", random.nextInt(10000));
        pendingOtps.put(login, code);
        issuedOtps.put(login, code);
        JsonArray types = new JsonArray();
        for (JsonObject u : usersWith(login)) if (u.has("type") && !types.contains(u.get("type"))) types.add(u.get("type"));
        return envelope(200, "OTP sent", obj("otpSent", true, "isNewUser", usersWith(login).isEmpty(), "userTypes", types,
                "sessionId", ++otpSessions));
    }

    private JsonObject verify(JsonObject body) {
        String login = login(body), otp = str(body, "otp"), type = str(body, "userType");
        if (otp == null || !otp.trim().equals(pendingOtps.get(login))) throw new Fail(400, "Invalid OTP");
        pendingOtps.remove(login);
        for (JsonObject u : usersWith(login)) if (type == null || type.isEmpty() || type.equals(str(u, "type"))) return ok(loginData(u));
        String verified = newToken();
        verifiedTokens.put(verified, login);
        return ok(obj("isNewUser", true, "verifiedToken", verified));
    }

    private JsonObject signup(JsonObject body) {
        String vt = str(body, "verifiedToken"), login = vt == null ? null : verifiedTokens.remove(vt);
        if (login == null) throw new Fail(400, "Invalid verified token");
        body.remove("verifiedToken");
        String loginField = login.contains("@") ? "email" : "mobile", type = str(body, "type");
        if (str(body, loginField) == null) body.addProperty(loginField, login);
        if (type != null && type.matches("\\d{1,9}")) body.addProperty("type", Integer.parseInt(type));
        JsonObject user = create("users", body);
        // the role's own record, linked to the new user, as a seeded user of that type has it
        String role = Map.of("1", "students", "2", "parents", "3", "tutors").get(str(user, "type"));
        if (role != null) create(role, obj("userId", user.get("id"), "name", user.get("name"), loginField, user.get(loginField)));
        return ok(loginData(user));
    }

    private JsonObject refresh(String refreshToken) {
        for (Session s : sessions.values()) {
            if (!s.refreshToken.equals(refreshToken)) continue;
            endedTokens.add(s.token);
            sessions.remove(s.token);
            s.token = newToken();
            s.expiry = System.currentTimeMillis() + DAY;
            sessions.put(s.token, s);
            return ok(obj("token", s.token, "tokenExpiryTime", s.expiry));
        }
        throw new Fail(401, "Session expired");
    }

    private JsonObject loginData(JsonObject user) {
        Session s = new Session(key(user.get("id")));
        JsonObject settings = null;
        for (JsonObject r : all("user_settings")) if (settings == null && has(r.get("userId"), s.userId)) settings = r;
        List<JsonObject> orgs = all("organizations");
        JsonObject login = obj("token", s.token, "refreshToken", s.refreshToken, "tokenExpiryTime", s.expiry, "isNewUser", false,
                "user", user, "organizationDetails", orgs.isEmpty() ? null : orgs.get(0), "userSettings", settings);
        // the role's own record: students, tutors or parents with this userId (a parent with its children)
        String role = Map.of("1", "student", "2", "parent", "3", "tutor").get(str(user, "type"));
        if ("4".equals(str(user, "type"))) login.add("guest", obj("guestId", user.get("id")));
        for (JsonObject r : role == null ? List.<JsonObject>of() : all(role + "s")) {
            if (!has(r.get("userId"), s.userId)) continue;
            JsonObject details = r.deepCopy();
            details.add(role + "Id", r.get("id"));
            if (role.equals("parent")) {
                JsonArray children = new JsonArray();
                for (JsonObject c : all("students")) if (has(c.get("parentId"), key(r.get("id"))) || has(c.get("parentIds"), key(r.get("id")))) {
                    JsonObject child = c.deepCopy();
                    child.add("studentId", c.get("id"));
                    children.add(child);
                }
                details.add("children", children);
            }
            login.add(role, details);
            break;
        }
        return login;
    }

    private Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        boolean expired = s != null && s.expiry < System.currentTimeMillis();
        if (s == null || expired) throw new Fail(401, "Session expired", expired || endedTokens.contains(token));
        return s;
    }

    /** The login of an OTP request: its 10 mobile digits, or its email in lower case. */
    private static String login(JsonObject body) {
        String mobile = str(body, "mobile"), email = str(body, "email");
        boolean byMobile = mobile != null && !mobile.isBlank() || email == null;
        if (byMobile && (mobile == null || mobile.replaceAll("\\D", "").length() != 10)) throw new Fail(400, "Invalid mobile number");
        if (!byMobile && !email.contains("@")) throw new Fail(400, "Invalid email");
        return norm(byMobile ? mobile : email);
    }

    /** An email in lower case, or the last 10 digits of a mobile number. */
    private static String norm(String login) {
        if (login == null || login.contains("@")) return login == null ? null : login.trim().toLowerCase(Locale.ROOT);
        String digits = login.replaceAll("\\D", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private List<JsonObject> usersWith(String login) {
        String field = login.contains("@") ? "email" : "mobile";
        return all("users").stream().filter(u -> login.equals(norm(str(u, field)))).collect(Collectors.toList());
    }

    private String newToken() { return String.format("%032x", new BigInteger(128, random)); }

    // ---- store ----

    private List<JsonObject> all(String c) { return new ArrayList<>(data.getOrDefault(c, new LinkedHashMap<>()).values()); }
    private JsonObject find(String c, String id) { return data.getOrDefault(c, new LinkedHashMap<>()).get(id); }

    private JsonObject create(String c, JsonObject r) {
        if (!r.has("createdAt")) r.addProperty("createdAt", System.currentTimeMillis());
        if (!r.has("updatedAt")) r.addProperty("updatedAt", System.currentTimeMillis());
        return put(c, r);
    }

    private JsonObject put(String c, JsonObject r) {
        Map<String, JsonObject> m = data.computeIfAbsent(c, k -> new LinkedHashMap<>());
        long next = nextIds.getOrDefault(c, 1L);
        if (r.get("id") == null || r.get("id").isJsonNull()) {   // a new id goes first
            while (m.containsKey(String.valueOf(next))) next++;
            JsonObject withId = obj("id", next);
            for (Map.Entry<String, JsonElement> e : r.entrySet()) if (!e.getKey().equals("id")) withId.add(e.getKey(), e.getValue());
            r = withId;
        }
        String id = key(r.get("id"));
        if (c.equals("timings")) r.add("classId", r.get("id"));   // each class timing is its own class: its sheet's and its marks' classId
        if (id.matches("-?\\d{1,18}") && Long.parseLong(id) >= next) next = Long.parseLong(id) + 1;
        nextIds.put(c, next);
        m.put(id, r);
        return r;
    }

    private static JsonObject list(List<JsonObject> records, Map<String, String> query) {
        String q = query.getOrDefault("_q", "").toLowerCase(Locale.ROOT), sort = query.get("_sort");
        List<JsonObject> out = new ArrayList<>();
        next:
        for (JsonObject r : records) {
            for (Map.Entry<String, String> f : query.entrySet()) {
                String k = f.getKey(), field = k.replaceFirst("_[gl]te$", "");
                if (k.startsWith("_") || k.equals("token")) continue;
                if (!field.equals(k)) {   // a range: field_gte / field_lte
                    JsonElement v = r.get(field);
                    if (v == null || v.isJsonNull()) continue next;
                    int cmp = compare(v, f.getValue().matches("-?\\d{1,18}") ? new JsonPrimitive(Long.parseLong(f.getValue())) : new JsonPrimitive(f.getValue()));
                    if (k.endsWith("_gte") ? cmp < 0 : cmp > 0) continue next;
                } else if (Arrays.stream(f.getValue().split(ANY)).noneMatch(w -> has(r.get(k), w))) continue next;
            }
            if (q.isEmpty() || r.entrySet().stream().anyMatch(e -> e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()
                    && e.getValue().getAsString().toLowerCase(Locale.ROOT).contains(q))) out.add(r);
        }
        if (sort != null) {
            Comparator<JsonObject> by = (a, b) -> compare(a.get(sort), b.get(sort));
            out.sort("desc".equalsIgnoreCase(query.get("_order")) ? by.reversed() : by);
        }
        // a page: _offset (from 0; _start is the same) or _page (from 1) of _limit records; count stays the total
        int total = out.size(), limit = num(query.get("_limit"), total);
        String start = query.containsKey("_offset") ? query.get("_offset") : query.get("_start");
        int offset = start != null ? num(start, 0) : (num(query.get("_page"), 1) - 1) * limit;
        offset = Math.max(0, Math.min(total, offset));
        out = out.subList(offset, Math.min(total, offset + limit));
        JsonObject reply = ok(GSON.toJsonTree(out));
        reply.addProperty("count", total);
        return reply;
    }

    // ---- helpers ----

    /**
     * Keeps what a write changed in "record_changes": {collection, recordId, added (the sub-collection of a POST), changes
     * (the body; of an update, only the fields whose value differs from the stored one, nothing kept when none does)}.
     */
    private void changed(String c, String id, String added, JsonObject body) {
        JsonObject change = obj("collection", c, "recordId", id.matches("-?\\d{1,18}") ? Long.parseLong(id) : id, "added", added);
        JsonObject changes = body.deepCopy(), stored = added == null ? find(c, id) : null;
        if (stored != null) for (String k : body.keySet())
            if (Objects.equals(stored.get(k), body.get(k)) || body.get(k).isJsonNull() && stored.get(k) == null) changes.remove(k);
        if (stored != null && changes.size() == 0) return;
        change.add("changes", changes);
        create("record_changes", change);
    }

    /** Missing and null first; numbers by value; the rest as text, ignoring case. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull(), nb = b == null || b.isJsonNull();
        if (na || nb) return Boolean.compare(nb, na);
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber())
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        return (a.isJsonPrimitive() ? a.getAsString() : a.toString()).compareToIgnoreCase(b.isJsonPrimitive() ? b.getAsString() : b.toString());
    }

    /** A field equals the value (compared as strings), or is an array that holds it. */
    private static boolean has(JsonElement v, String want) {
        if (v == null || v.isJsonNull()) return v != null && want.equals("null");
        if (v.isJsonPrimitive()) return v.getAsString().equals(want);
        if (v.isJsonArray()) for (JsonElement e : v.getAsJsonArray()) if (e.isJsonPrimitive() && e.getAsString().equals(want)) return true;
        return false;
    }

    /** batches -> batch, classes -> class, enquiries -> enquiry, students -> student. */
    static String singular(String c) {
        if (c.endsWith("ies")) return c.substring(0, c.length() - 3) + "y";
        if (c.endsWith("ches") || c.endsWith("sses")) return c.substring(0, c.length() - 2);
        return c.endsWith("s") ? c.substring(0, c.length() - 1) : c;
    }

    /** fee_structure -> feeStructure (one-word names stay as they are). */
    static String camel(String name) {
        StringBuilder sb = new StringBuilder();
        for (String part : name.split("[_-]")) sb.append(sb.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
        return sb.toString();
    }

    private static String key(Object id) {
        if (id instanceof JsonElement && !((JsonElement) id).isJsonPrimitive()) throw new Fail(400, "Bad id");
        if (id instanceof JsonElement) return ((JsonElement) id).getAsString();
        if (id instanceof Number && ((Number) id).doubleValue() == ((Number) id).longValue()) return String.valueOf(((Number) id).longValue());
        return String.valueOf(id);
    }

    private static int num(String value, int otherwise) {
        if (value == null || !value.matches("\\d{1,9}")) return otherwise;
        return Integer.parseInt(value);
    }

    private static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v != null && v.isJsonPrimitive() ? v.getAsString() : null;
    }

    private static JsonObject found(JsonObject r) { if (r == null) throw new Fail(404, "Not found"); return r; }
    private static void need(String method, String allowed) { if (!method.equals(allowed)) throw new Fail(405, "Method not allowed"); }
    private static JsonObject ok(JsonElement data) { return envelope(200, "Success", data); }
    private static JsonObject envelope(int status, String message, JsonElement data) { return obj("status", status, "message", message, "data", data); }

    /** An object from key, value, key, value, ...; a null value is written as JSON null. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    /** A JSON object, or a form-encoded body (Retrofit @FormUrlEncoded) as a flat object of strings; a repeated key gives an array. */
    private static JsonObject body(byte[] raw, String contentType) {
        String text = new String(raw, StandardCharsets.UTF_8).trim(), ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return new JsonObject();
        if (!ct.contains("json") && !text.startsWith("{") && !text.startsWith("[")) {
            JsonObject form = new JsonObject();
            pairs(text, (k, v) -> {
                JsonElement old = form.get(k);
                if (old == null) { form.addProperty(k, v); return; }
                JsonArray arr = old.isJsonArray() ? old.getAsJsonArray() : GSON.toJsonTree(List.of(old)).getAsJsonArray();
                arr.add(v);
                form.add(k, arr);
            });
            return form;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonParseException ignored) { }
        throw new Fail(400, "Bad request");
    }

    private static void pairs(String raw, BiConsumer<String, String> to) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (!pair.isEmpty()) to.accept(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); }
        catch (IllegalArgumentException | UnsupportedEncodingException e) { throw new Fail(400, "Bad request"); }
    }
}
