/*
 * Stand-in for the Valvobex backend server: the HTTP/JSON service at ValvobexConstants.SERVER_ADDRESS
 * ("https://srv1.backend.example/Server2/api") that com.valvobex.api.ValvobexProtocolWrapper talks to.
 * The real server is not part of this project; this plain one keeps its state in memory (users, follows,
 * feed posts and likes, chats, topics and comments, scores, quizzes, sticker packs, coins, uploaded
 * images), starts from seed.json beside it, and answers every command the client sends: GET
 * "...api?command=<cmd>&..." and the form-style POST body "command=<cmd>&...&image=<raw base64>".
 * Errors are {"error": "<CODE>"}, success is any object without "error".
 *
 * Start in-process with start() (free port) and pass serverAddress() to ValvobexHelper.setServerAddress(...),
 * or from the command line: java com.valvobex.server.ValvobexStandInServer [port] (default 8080).
 */
package com.valvobex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ValvobexStandInServer implements HttpHandler {

    private static final String API_PATH = "/Server2/api";
    private static final String IMAGES_PATH = "/Server2/images/";
    private static final String OWNER = "_OWNER";
    private static final int PAGE = 20;
    private static final int FEED_PAGE = 50;
    // feed message types (ValvobexFeedMessage.MessageType)
    private static final int NONE = 0, FOLLOWING = 1, JOINED = 2, COMMENTED = 3;

    private static class User {
        String id, firstName = "", lastName = "", photoUrl = "", email = "", password = "";
        String city = "", state = "", country = "", gender = "", bio = "", deviceToken = "";
        long facebookId, twitterId;
        int coins;
        double score;
        Double latitude, longitude;
        String signedInAs; // on a device (a user made by createUser): the account logged in on it
        boolean allQuizzesUnlocked;
        Set<String> following = new LinkedHashSet<String>();
        Set<String> blocked = new HashSet<String>();
        Set<String> reported = new HashSet<String>();
        Set<Integer> unlockedQuizzes = new HashSet<Integer>();
        List<Integer> stickerPackIds = new ArrayList<Integer>();
    }

    private static class Post {
        int id, originalId, messageType, topicId, replyTo;
        String sender, otherUser, resender, message = "", contentType = "text/plain";
        String descImageUrl = "", descText = "", descSubText = "", actionVerb = "", actionId = "";
        Date time = new Date();
    }

    private static class Liking {
        int changeNumber;
        Date time = new Date();
    }

    private static class LikeItem {
        int id, feedId, topicId, commentId;
        String type, object, desc;
        Map<String, Liking> likers = new LinkedHashMap<String, Liking>();
    }

    private static class Comment {
        int id;
        String user, text, contentType;
        Date time = new Date();
    }

    private static class Topic {
        int id, mod;
        String user, title = "", text = "", photoUrl = "", contentType = "text/plain", objectKey;
        boolean listed = true;
        Date time = new Date();
        List<Comment> comments = new ArrayList<Comment>();
    }

    private static class Message {
        int id, messageType, rating;
        String from, to, message, contentType;
        Date time = new Date();
    }

    private static class Score {
        int id, score;
        String user, level;
        Date time = new Date();
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final String appId;
    private final JSONObject appData;
    private final JSONArray apps;
    private final int newUserCoins, unlockAllQuizzesCoins;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final User owner = new User(); // the app's owner (_OWNER): sends system messages, gets feedback
    private final List<Post> posts = new ArrayList<Post>();
    private final Map<String, LikeItem> likeItems = new LinkedHashMap<String, LikeItem>();
    private final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
    private final List<Message> messages = new ArrayList<Message>();
    private final List<Score> scores = new ArrayList<Score>();
    private final Map<Integer, JSONObject> quizzes = new LinkedHashMap<Integer, JSONObject>();
    private final List<JSONObject> suggestedQuestions = new ArrayList<JSONObject>();
    private final List<String> adEvents = new ArrayList<String>();
    private final Map<Integer, JSONObject> stickerPacks = new LinkedHashMap<Integer, JSONObject>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private int lastId; // one increasing counter for every id and change number
    private String requestHost; // Host header of the request being answered, for the image URLs
    private HttpServer http;
    private ExecutorService executor;

    public static ValvobexStandInServer start() throws IOException {
        return start(0);
    }

    public static ValvobexStandInServer start(int port) throws IOException {
        ValvobexStandInServer server;
        try {
            server = new ValvobexStandInServer(loadSeed());
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.http.createContext("/", server);
        server.executor = Executors.newCachedThreadPool();
        server.http.setExecutor(server.executor);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        ValvobexStandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Valvobex stand-in server for app id '" + server.appId + "' at " + server.serverAddress());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The prefix for ValvobexHelper.setServerAddress(...); it ends with "?command=". */
    public String serverAddress() {
        return "http://127.0.0.1:" + port() + API_PATH + "?command=";
    }

    /** What clients sent that no command reads back: ad reports ("adImpress VENDOR0_2|1"...), oldest first. */
    public synchronized List<String> adEvents() {
        return new ArrayList<String>(adEvents);
    }

    /** Messages to the app's owner (feedback): "messageType rating message", oldest first. */
    public synchronized List<String> ownerMessages() {
        List<String> list = new ArrayList<String>();
        for (Message m : messages) {
            if (m.to.equals(OWNER)) {
                list.add(m.messageType + " " + m.rating + " " + m.message);
            }
        }
        return list;
    }

    /** Questions users suggested, oldest first. */
    public synchronized List<JSONObject> suggestedQuestions() {
        return new ArrayList<JSONObject>(suggestedQuestions);
    }

    /** Sets a value of the app data, as the app's owner would on the server, and raises its change number. */
    public synchronized void setAppData(String key, Object value) throws JSONException {
        appData.put(key, value).put("changeNumber", appData.getInt("changeNumber") + 1);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // -- seed

    private static JSONObject loadSeed() throws IOException, JSONException {
        InputStream in = ValvobexStandInServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json not found beside " + ValvobexStandInServer.class.getName());
        }
        try {
            return new JSONObject(new String(readAll(in), "UTF-8"));
        } finally {
            in.close();
        }
    }

    private ValvobexStandInServer(JSONObject seed) throws JSONException {
        appId = seed.getString("appId");
        appData = seed.getJSONObject("appData");
        owner.id = OWNER;
        owner.firstName = appData.getString("appName");
        apps = seed.getJSONArray("apps");
        newUserCoins = seed.getInt("newUserCoins");
        unlockAllQuizzesCoins = seed.getInt("unlockAllQuizzesCoins");
        JSONArray arr = seed.getJSONArray("stickerPacks");
        for (int i = 0; i < arr.length(); i++) {
            stickerPacks.put(arr.getJSONObject(i).getInt("id"), arr.getJSONObject(i));
        }
        arr = seed.getJSONArray("quizzes");
        for (int i = 0; i < arr.length(); i++) {
            quizzes.put(arr.getJSONObject(i).getInt("id"), arr.getJSONObject(i));
        }
        arr = seed.getJSONArray("users");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            User u = newUser(o.getString("userId"));
            u.firstName = o.optString("firstName");
            u.lastName = o.optString("lastName");
            u.gender = o.optString("gender");
            u.city = o.optString("city");
            u.country = o.optString("country");
            u.bio = o.optString("bio");
            u.latitude = o.getDouble("latitude");
            u.longitude = o.getDouble("longitude");
            JSONArray following = o.optJSONArray("following");
            for (int j = 0; following != null && j < following.length(); j++) {
                u.following.add(following.getString(j));
            }
        }
        arr = seed.getJSONArray("topics");
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.getJSONObject(i);
            Topic t = newTopic(o.getString("title"), o.optString("text"), o.optString("photoUrl"));
            t.user = o.getString("user");
            JSONArray comments = o.optJSONArray("comments");
            for (int j = 0; comments != null && j < comments.length(); j++) {
                addComment(t, comments.getJSONObject(j).getString("user"), comments.getJSONObject(j).getString("text"), "text/plain");
            }
        }
    }

    // -- HTTP

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String contentType = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith(IMAGES_PATH)) {
            synchronized (this) {
                body = images.get(path.substring(IMAGES_PATH.length()));
            }
            if (body == null) {
                status = 404;
                body = new byte[0];
            } else {
                contentType = body.length > 1 && body[0] == (byte) 0x89 && body[1] == 'P' ? "image/png" : "image/jpeg";
            }
        } else {
            Map<String, String> q = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), true, q);
            if ("POST".equals(exchange.getRequestMethod())) {
                // base64 values arrive raw (not form-encoded), so POST values are taken as they are
                parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), false, q);
            }
            JSONObject answer;
            try {
                synchronized (this) {
                    requestHost = exchange.getRequestHeaders().getFirst("Host");
                    answer = answer(q);
                }
            } catch (Exception e) {
                e.printStackTrace();
                answer = error("INTERNAL_ERROR");
            }
            body = answer.toString().getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parse(String s, boolean decode, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException | UnsupportedEncodingException e) {
                    // not encoded after all (raw email or password): keep it as sent
                }
            }
            into.put(eq < 0 ? pair : pair.substring(0, eq), value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // -- commands

    private JSONObject answer(Map<String, String> q) throws JSONException {
        String cmd = str(q, "command");
        if (!appId.equals(q.containsKey("senderAppId") ? q.get("senderAppId") : q.get("appId"))) {
            return error("APP_NOT_FOUND");
        }
        if (cmd.equals("getAppData")) {
            return num(q, "changeNumber") >= appData.getInt("changeNumber") ? ok() : ok().put("appData", appData);
        }
        if (cmd.equals("createUser")) {
            return ok().put("userId", newUser(null).id);
        }
        if (cmd.equals("login") || cmd.equals("signUp") || cmd.equals("signOut") || cmd.equals("forgotPassword")
                || cmd.equals("savePhoto")) {
            User device = users.get(str(q, "deviceId"));
            return device == null ? error("USER_NOT_FOUND") : deviceCommand(cmd, device, q);
        }
        User me = user(str(q, q.containsKey("senderUserId") ? "senderUserId" : "userId"));
        if (me == null && !cmd.equals("getLikes") && !cmd.equals("getChatroomData")) {
            return error("USER_NOT_FOUND");
        }
        User other = user(str(q, "otherUserId"));
        Topic topic = topics.get(num(q, "topicId"));
        switch (cmd) {
            // users and accounts
            case "getUserData":
                return userAnswer(me, me);
            case "getOtherUserData":
                return other == null ? error("USER_NOT_FOUND") : userAnswer(other, me);
            case "signUpBackComp": {
                User device = newUser(null);
                device.signedInAs = me.id;
                return ok().put("deviceId", device.id);
            }
            case "changePassword":
                me.password = str(q, "password");
                return ok();
            case "connectSocial": {
                User holder = findAccount(str(q, "method"), str(q, "value"));
                if (holder != null && holder != me) {
                    if (!"1".equals(q.get("overrideOtherUser"))) {
                        return error("USER_ALREADY_SIGNED_UP");
                    }
                    setAccountKey(holder, str(q, "method"), null);
                }
                setAccountKey(me, str(q, "method"), str(q, "value"));
                if ("1".equals(q.get("replaceUserData"))) {
                    setProfile(me, q);
                }
                return ok();
            }
            case "disconnectSocial":
                setAccountKey(me, str(q, "method"), null);
                return ok();
            case "setUserData":
                setProfile(me, q);
                return ok();
            case "setDeviceToken":
                me.deviceToken = str(q, "deviceToken");
                return ok();
            case "reportEvent":
                adEvents.add(str(q, "type") + " " + str(q, "logs"));
                return ok();
            case "update":
                return update(me, q);

            // follows and other users
            case "favoriteAdd":
                if (other == null) {
                    return error("USER_NOT_FOUND");
                }
                if (me.following.add(other.id) && "1".equals(q.get("publish"))) {
                    addPost(me, FOLLOWING, "").otherUser = other.id;
                }
                return ok();
            case "favoriteRemove":
                if (other == null) {
                    return error("USER_NOT_FOUND");
                }
                me.following.remove(other.id);
                return ok();
            case "setUserRelation": {
                if (other == null) {
                    return error("USER_NOT_FOUND");
                }
                Set<String> relation = "r".equals(q.get("type")) ? me.reported : me.blocked;
                if ("1".equals(q.get("value"))) {
                    relation.add(other.id);
                } else {
                    relation.remove(other.id);
                }
                return ok();
            }
            case "getOtherFavorites": {
                if (other == null) {
                    return error("USER_NOT_FOUND");
                }
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    if ("1".equals(q.get("direction")) ? other.following.contains(u.id) : u.following.contains(other.id)) {
                        list.add(u);
                    }
                }
                return usersAnswer(list, me);
            }
            case "getSuggestions": {
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    if (u != me && !me.following.contains(u.id) && !isAnonymous(u)) {
                        list.add(u);
                    }
                }
                Collections.sort(list, new Comparator<User>() {
                    public int compare(User a, User b) {
                        return followers(b) - followers(a);
                    }
                });
                return usersAnswer(list.subList(0, Math.min(PAGE, list.size())), me);
            }
            case "getNearbyUsers": {
                me.longitude = dbl(q, "longitude");
                me.latitude = dbl(q, "latitude");
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    if (u != me && u.latitude != null && distance(me, u) <= dbl(q, "meters")) {
                        list.add(u);
                    }
                }
                Collections.sort(list, new Comparator<User>() {
                    public int compare(User a, User b) {
                        return Double.compare(distance(me, a), distance(me, b));
                    }
                });
                return usersAnswer(list, me);
            }
            case "getSocialNetworkFriends": {
                Set<String> ids = new HashSet<String>();
                Collections.addAll(ids, str(q, "friendIds").split(","));
                boolean twitter = "twitter".equals(q.get("network"));
                List<User> list = new ArrayList<User>();
                for (User u : users.values()) {
                    long id = twitter ? u.twitterId : u.facebookId;
                    if (u != me && id != 0 && ids.contains(String.valueOf(id))) {
                        list.add(u);
                    }
                }
                return usersAnswer(list, me);
            }

            // feed and likes
            case "getFeed2":
                return feedAnswer(visiblePosts(me, 0), relevantLikes(me, 0), me);
            case "getOtherFeed2": {
                if (other == null) {
                    return error("USER_NOT_FOUND");
                }
                List<Post> list = new ArrayList<Post>();
                for (int i = posts.size() - 1; i >= 0 && list.size() < FEED_PAGE; i--) {
                    if (other.id.equals(posts.get(i).sender) || other.id.equals(posts.get(i).resender)) {
                        list.add(posts.get(i));
                    }
                }
                JSONArray likes = new JSONArray();
                for (LikeItem item : likeItemsNewestFirst()) {
                    JSONObject like = item.likers.containsKey(other.id) ? likeJson(item, me, 0) : null;
                    if (like != null) {
                        likes.put(like);
                    }
                }
                return feedAnswer(list, likes, me);
            }
            case "getOneFeed2": {
                Post p = post(num(q, "feedId"));
                return p == null ? error("FEED_NOT_FOUND") : ok().put("feed", postJson(p, me));
            }
            case "sendFeed2": {
                Post p = addPost(me, NONE, str(q, "message"));
                p.contentType = q.containsKey("contentType") ? q.get("contentType") : "text/plain";
                p.replyTo = num(q, "replyTo");
                p.descImageUrl = str(q, "descImageUrl");
                p.descText = str(q, "descText");
                p.descSubText = str(q, "descSubText");
                p.actionVerb = str(q, "actionVerb");
                p.actionId = str(q, "actionId");
                return ok();
            }
            case "sendJoinedFeed":
                addPost(me, JOINED, "");
                return ok();
            case "sendCommentFeed":
                if (topic == null) {
                    return error("TOPIC_NOT_FOUND");
                }
                addPost(me, COMMENTED, "").topicId = topic.id;
                return ok();
            case "resendFeed2": {
                Post original = post(num(q, "feedId"));
                if (original == null) {
                    return error("FEED_NOT_FOUND");
                }
                Post p = addPost(users.get(original.sender), original.messageType, original.message);
                p.originalId = original.originalId;
                p.resender = me.id;
                p.otherUser = original.otherUser;
                p.topicId = original.topicId;
                p.contentType = original.contentType;
                p.descImageUrl = original.descImageUrl;
                p.descText = original.descText;
                p.descSubText = original.descSubText;
                p.actionVerb = original.actionVerb;
                p.actionId = original.actionId;
                return ok();
            }
            case "deleteFeed2":
            case "deleteResend": {
                Post p = post(num(q, "feedId"));
                if (p == null) {
                    return error("FEED_NOT_FOUND");
                }
                boolean resend = cmd.equals("deleteResend");
                if (!me.id.equals(resend ? p.resender : p.sender)) {
                    return error("NOT_ALLOWED");
                }
                for (Iterator<Post> it = posts.iterator(); it.hasNext(); ) {
                    Post each = it.next();
                    if (resend ? each == p : each.originalId == p.originalId) {
                        it.remove();
                    }
                }
                return ok();
            }
            case "getLikes": {
                LikeItem item = likeItems.get("O:" + str(q, "object"));
                JSONObject like = item == null ? null : likeJson(item, me, 0);
                return like != null ? like : ok().put("object", str(q, "object")).put("numLikes", 0).put("isLike", false);
            }
            case "like":
            case "unlike":
                return like(me, q, topic, cmd.equals("like"));

            // topics (blog and object chatrooms)
            case "getChatroomData": {
                String key = "O:" + str(q, "object");
                Topic t = null;
                for (Topic each : topics.values()) {
                    if (key.equals(each.objectKey)) {
                        t = each;
                    }
                }
                if (t == null) {
                    t = newTopic(str(q, "title"), str(q, "text"), "IMAGE".equals(q.get("objectType")) ? str(q, "object") : "");
                    t.objectKey = key;
                    t.listed = false;
                }
                return ok().put("topicId", t.id).put("nComments", t.comments.size());
            }
            case "getTopics": {
                List<Topic> list = listedTopics(0);
                Collections.sort(list, new Comparator<Topic>() {
                    public int compare(Topic a, Topic b) {
                        return b.time.compareTo(a.time);
                    }
                });
                JSONArray arr = new JSONArray();
                for (Topic t : list) {
                    arr.put(topicJson(t, me, new ArrayList<Comment>()));
                }
                return ok().put("changeNumber", topicsChangeNumber()).put("topics", arr);
            }
            case "getTopic": {
                if (topic == null) {
                    return error("TOPIC_NOT_FOUND");
                }
                int offset = num(q, "offset");
                List<Comment> page = new ArrayList<Comment>();
                for (int i = topic.comments.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                    if (offset <= 0 || topic.comments.get(i).id < offset) {
                        page.add(topic.comments.get(i));
                    }
                }
                return ok().put("topic", topicJson(topic, me, page));
            }
            case "addComment":
            case "addImageComment": {
                if (topic == null) {
                    return error("TOPIC_NOT_FOUND");
                }
                if (cmd.equals("addComment")) {
                    addComment(topic, me.id, str(q, "text"), q.containsKey("contentType") ? q.get("contentType") : "text/plain");
                    return ok();
                }
                String url = storeImage(q);
                addComment(topic, me.id, url, "image");
                return ok().put("url", url);
            }
            case "deleteComment": {
                Comment c = topic == null ? null : comment(topic, num(q, "commentId"));
                if (c == null) {
                    return error("COMMENT_NOT_FOUND");
                }
                if (!me.id.equals(c.user)) {
                    return error("NOT_ALLOWED");
                }
                topic.comments.remove(c);
                topic.mod = ++lastId;
                return ok();
            }

            // chats
            case "getChats": {
                Map<String, List<Message>> chats = new LinkedHashMap<String, List<Message>>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    String with = m.from.equals(me.id) ? m.to : m.to.equals(me.id) ? m.from : null;
                    if (with == null || with.equals(OWNER)) {
                        continue;
                    }
                    if (!chats.containsKey(with)) {
                        chats.put(with, new ArrayList<Message>());
                    }
                    if (chats.get(with).size() < PAGE) {
                        chats.get(with).add(m);
                    }
                }
                JSONArray arr = new JSONArray();
                for (Map.Entry<String, List<Message>> chat : chats.entrySet()) {
                    arr.put(chatJson(users.get(chat.getKey()), chat.getValue(), me));
                }
                return ok().put("chats", arr);
            }
            case "getChat": {
                if (other == null) {
                    return error("USER_NOT_FOUND");
                }
                List<Message> page = new ArrayList<Message>();
                int skip = num(q, "offset");
                for (int i = messages.size() - 1; i >= 0 && page.size() < PAGE; i--) {
                    Message m = messages.get(i);
                    boolean between = m.from.equals(me.id) && m.to.equals(other.id) || m.from.equals(other.id) && m.to.equals(me.id);
                    if (between && skip-- <= 0) {
                        page.add(m);
                    }
                }
                return ok().put("chat", chatJson(other, page, me));
            }
            case "sendMessage":
            case "sendImageMessage": {
                String to = str(q, "userId");
                if (!to.equals(OWNER) && !users.containsKey(to)) {
                    return error("USER_NOT_FOUND");
                }
                Message m = new Message();
                m.id = ++lastId;
                m.from = me.id;
                m.to = to;
                m.messageType = num(q, "messageType");
                m.rating = num(q, "rating");
                messages.add(m);
                if (cmd.equals("sendMessage")) {
                    m.message = str(q, "message");
                    m.contentType = q.containsKey("contentType") ? q.get("contentType") : "text/plain";
                    return ok();
                }
                m.message = storeImage(q);
                m.contentType = "image";
                return ok().put("url", m.message);
            }
            // scores
            case "setScore": {
                Score s = null;
                for (Score each : scores) {
                    if (each.id == num(q, "scoreId") && each.user.equals(me.id)) {
                        s = each;
                    }
                }
                if (s == null) {
                    s = new Score();
                    s.id = ++lastId;
                    s.user = me.id;
                    s.level = str(q, "level");
                    scores.add(s);
                }
                s.score = num(q, "score");
                s.time = new Date();
                me.score = totalScore(me);
                return ok().put("id", s.id);
            }
            case "getScores":
                return scoresAnswer(me, str(q, "level"), num(q, "intervalType"));

            // quizzes and coins
            case "getQuizzes": {
                JSONArray arr = new JSONArray();
                for (JSONObject quiz : quizzes.values()) {
                    arr.put(ok().put("id", quiz.getInt("id")).put("name", quiz.optString("name"))
                            .put("description", quiz.optString("description")).put("level", quiz.optInt("level"))
                            .put("coins", quiz.optInt("coins")).put("locked", isLocked(quiz, me)));
                }
                return ok().put("quizzes", arr).put("unlockAllQuizzesCoins", unlockAllQuizzesCoins);
            }
            case "getQuiz": {
                JSONObject quiz = quizzes.get(num(q, "quizId"));
                if (quiz == null) {
                    return error("QUIZ_NOT_FOUND");
                }
                return isLocked(quiz, me) ? error("QUIZ_LOCKED") : ok().put("quiz", new JSONObject(quiz.toString()).put("locked", false));
            }
            case "updateQuizProduct": {
                int coins = num(q, "coins");
                if (me.coins + coins < 0) {
                    return error("NOT_ENOUGH_COINS");
                }
                me.coins += coins;
                if (q.containsKey("unlockQuizId")) {
                    me.unlockedQuizzes.add(num(q, "unlockQuizId"));
                }
                if ("1".equals(q.get("unlockAllQuizzes"))) {
                    me.allQuizzesUnlocked = true;
                }
                return ok();
            }
            case "suggestQuizQuestion":
                suggestedQuestions.add(ok().put("quizId", num(q, "quizId")).put("userId", me.id).put("question", str(q, "question"))
                        .put("correct", str(q, "correct")).put("wrong1", str(q, "wrong1")).put("wrong2", str(q, "wrong2"))
                        .put("wrong3", str(q, "wrong3")));
                return ok();
            case "reportQuiz": {
                JSONObject quiz = quizzes.get(num(q, "quizId"));
                if (quiz == null) {
                    return error("QUIZ_NOT_FOUND");
                }
                // "questionId,answerId|questionId,answerId|..." counts the answers chosen
                for (String pick : str(q, "report").split("\\|")) {
                    String[] ids = pick.split(",");
                    JSONObject answer = ids.length == 2 ? quizAnswer(quiz, ids[0], ids[1]) : null;
                    if (answer != null) {
                        answer.put("hits", answer.optInt("hits") + 1);
                    }
                }
                return ok();
            }

            // sticker packs
            case "getStickerData":
            case "getStickerStore": {
                JSONArray arr = new JSONArray();
                for (JSONObject pack : stickerPacks.values()) {
                    if (cmd.equals("getStickerStore") || me.stickerPackIds.contains(pack.getInt("id"))) {
                        arr.put(pack);
                    }
                }
                return ok().put("stickerPacks", arr);
            }
            case "getStickerPack":
            case "addStickerPack": {
                int packId = num(q, "packId");
                if (!stickerPacks.containsKey(packId)) {
                    return error("STICKER_PACK_NOT_FOUND");
                }
                if (cmd.equals("getStickerPack")) {
                    return ok().put("stickerPack", stickerPacks.get(packId));
                }
                if (!me.stickerPackIds.contains(packId)) {
                    me.stickerPackIds.add(packId);
                }
                return ok().put("id", packId);
            }
            case "getApps": {
                // the seed's apps with their price as the store shows it
                JSONArray arr = new JSONArray();
                for (int i = 0; i < apps.length(); i++) {
                    JSONObject app = new JSONObject(apps.getJSONObject(i).toString());
                    double price = app.getDouble("price");
                    arr.put(app.put("isFree", price == 0).put("price", price == 0 ? "" : String.format("$%.2f", price)));
                }
                return ok().put("apps", arr);
            }
            default:
                break;
        }
        return error("UNKNOWN_COMMAND");
    }

    // login, signUp, signOut, forgotPassword and savePhoto identify the device (deviceId), not the user
    private JSONObject deviceCommand(String cmd, User device, Map<String, String> q) throws JSONException {
        String method = str(q, "method");
        String value = str(q, "value");
        if (cmd.equals("login")) {
            User account = findAccount(method, value);
            if (account == null || method.equals("1") && !account.password.equals(str(q, "password"))) {
                return error("USER_NOT_FOUND");
            }
            if (device.signedInAs != null && !device.signedInAs.equals(account.id)) {
                return error("DEVICE_ALREADY_SIGNED_IN");
            }
            device.signedInAs = account.id;
            return ok().put("userId", account.id);
        } else if (cmd.equals("signUp")) {
            if (device.signedInAs != null) {
                return error("DEVICE_ALREADY_SIGNED_IN");
            }
            if (value.isEmpty() || findAccount(method, value) != null) {
                return error("USER_ALREADY_SIGNED_UP");
            }
            User account = newUser(null);
            setAccountKey(account, method, value);
            account.password = str(q, "password");
            setProfile(account, q);
            device.signedInAs = account.id;
            return ok().put("userId", account.id);
        } else if (cmd.equals("signOut")) {
            if (device.signedInAs == null) {
                return error("USER_NOT_FOUND");
            }
            device.signedInAs = null;
            return ok();
        } else if (cmd.equals("forgotPassword")) {
            return findAccount("1", str(q, "email")) == null ? error("USER_NOT_FOUND") : ok();
        }
        return ok().put("url", storeImage(q));
    }

    private JSONObject update(User me, Map<String, String> q) throws JSONException {
        if (q.containsKey("longitude")) {
            me.longitude = dbl(q, "longitude");
            me.latitude = dbl(q, "latitude");
        }
        JSONObject answer = ok().put("numFollowers", followers(me)).put("coins", me.coins).put("score", me.score);
        JSONArray arr = new JSONArray();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message m = messages.get(i);
            if (m.to.equals(me.id) && m.id > num(q, "changeNumber")) {
                arr.put(messageJson(m, me));
            }
        }
        putIfAny(answer, "messages", arr);
        putIfAny(answer, "feed2", postsJson(visiblePosts(me, num(q, "feedChangeNumber")), me));
        putIfAny(answer, "likes", relevantLikes(me, num(q, "likesChangeNumber")));
        if (q.containsKey("wantTopics")) {
            arr = new JSONArray();
            for (Topic t : listedTopics(num(q, "topicsChangeNumber"))) {
                arr.put(topicJson(t, me, new ArrayList<Comment>()));
            }
            JSONObject topicsAnswer = ok().put("changeNumber", topicsChangeNumber());
            putIfAny(topicsAnswer, "topics", arr);
            answer.put("topics", topicsAnswer);
        }
        Topic topic = topics.get(num(q, "topicId"));
        int since = num(q, "topicChangeNumber");
        if (q.containsKey("wantTopic") && topic != null && since >= 0) {
            List<Comment> newer = new ArrayList<Comment>();
            for (int i = topic.comments.size() - 1; i >= 0 && topic.comments.get(i).id > since; i--) {
                newer.add(topic.comments.get(i));
            }
            if (!newer.isEmpty()) {
                answer.put("topic", ok().put("topic", topicJson(topic, me, newer)));
            }
        }
        return answer;
    }

    private JSONObject like(User me, Map<String, String> q, Topic topic, boolean on) throws JSONException {
        String key;
        String type;
        if (q.containsKey("commentId")) {
            key = "C:" + num(q, "topicId") + ":" + num(q, "commentId");
            type = "COMMENT";
            if (topic == null || comment(topic, num(q, "commentId")) == null) {
                return error("COMMENT_NOT_FOUND");
            }
        } else if (q.containsKey("topicId")) {
            key = "T:" + num(q, "topicId");
            type = "TOPIC";
            if (topic == null) {
                return error("TOPIC_NOT_FOUND");
            }
        } else {
            key = "O:" + str(q, "object");
            type = q.containsKey("objectType") ? q.get("objectType") : "OTHER";
            if (type.equals("POST") && post(num(q, "feedId")) == null) {
                return error("FEED_NOT_FOUND");
            }
        }
        LikeItem item = likeItems.get(key);
        if (item == null && on) {
            item = new LikeItem();
            item.id = ++lastId;
            item.type = type;
            item.object = str(q, "object");
            item.desc = str(q, "objectDesc");
            item.feedId = num(q, "feedId");
            item.topicId = num(q, "topicId");
            item.commentId = num(q, "commentId");
            likeItems.put(key, item);
        }
        if (item != null && on && !item.likers.containsKey(me.id)) {
            Liking liking = new Liking();
            liking.changeNumber = ++lastId;
            item.likers.put(me.id, liking);
        } else if (item != null && !on) {
            item.likers.remove(me.id);
        }
        if (topic != null) {
            topic.mod = ++lastId;
        }
        return ok();
    }

    // -- state helpers

    private User user(String id) {
        return OWNER.equals(id) ? owner : users.get(id);
    }

    private User newUser(String id) {
        User u = new User();
        u.id = id != null ? id : UUID.randomUUID().toString().replace("-", "");
        u.coins = newUserCoins;
        for (JSONObject pack : stickerPacks.values()) {
            if (pack.optBoolean("defaultPack")) {
                u.stickerPackIds.add(pack.optInt("id"));
            }
        }
        users.put(u.id, u);
        return u;
    }

    // method: 1 = email, 2 = Facebook id, 3 = Twitter id
    private User findAccount(String method, String value) {
        for (User u : users.values()) {
            String key = method.equals("1") ? u.email : method.equals("2") ? String.valueOf(u.facebookId)
                    : method.equals("3") ? String.valueOf(u.twitterId) : "";
            if (!value.isEmpty() && !value.equals("0") && key.equalsIgnoreCase(value)) {
                return u;
            }
        }
        return null;
    }

    private static void setAccountKey(User u, String method, String value) {
        if (method.equals("1")) {
            u.email = value == null ? "" : value;
        } else if (method.equals("2")) {
            u.facebookId = value == null ? 0 : Long.parseLong(value);
        } else if (method.equals("3")) {
            u.twitterId = value == null ? 0 : Long.parseLong(value);
        }
    }

    private static void setProfile(User u, Map<String, String> q) {
        u.firstName = q.containsKey("firstName") ? q.get("firstName") : u.firstName;
        u.lastName = q.containsKey("lastName") ? q.get("lastName") : u.lastName;
        u.bio = q.containsKey("customString1") ? q.get("customString1") : u.bio;
        u.gender = q.containsKey("gender") ? q.get("gender") : u.gender;
        u.city = q.containsKey("city") ? q.get("city") : u.city;
        u.state = q.containsKey("state") ? q.get("state") : u.state;
        u.country = q.containsKey("country") ? q.get("country") : u.country;
        u.photoUrl = q.containsKey("photoUrl") ? q.get("photoUrl") : u.photoUrl;
        u.facebookId = q.containsKey("facebookId") ? Long.parseLong(q.get("facebookId")) : u.facebookId;
        u.twitterId = q.containsKey("twitterId") ? Long.parseLong(q.get("twitterId")) : u.twitterId;
    }

    private static boolean isAnonymous(User u) {
        return u.firstName.isEmpty() && u.lastName.isEmpty() && u.photoUrl.isEmpty();
    }

    private int followers(User u) {
        int n = 0;
        for (User each : users.values()) {
            n += each.following.contains(u.id) ? 1 : 0;
        }
        return n;
    }

    private static boolean inCircle(User viewer, String userId) {
        return userId != null && (userId.equals(viewer.id) || viewer.following.contains(userId));
    }

    private static double distance(User a, User b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLon = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private Post addPost(User sender, int messageType, String message) {
        Post p = new Post();
        p.id = ++lastId;
        p.originalId = p.id;
        p.sender = sender.id;
        p.messageType = messageType;
        p.message = message;
        posts.add(p);
        return p;
    }

    private Post post(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    // posts the viewer sees, newest first: by or resent by the viewer or the users they follow, or about the viewer
    private List<Post> visiblePosts(User viewer, int since) {
        List<Post> list = new ArrayList<Post>();
        for (int i = posts.size() - 1; i >= 0 && list.size() < FEED_PAGE && posts.get(i).id > since; i--) {
            Post p = posts.get(i);
            if (inCircle(viewer, p.sender) || inCircle(viewer, p.resender) || viewer.id.equals(p.otherUser)) {
                list.add(p);
            }
        }
        return list;
    }

    private List<LikeItem> likeItemsNewestFirst() {
        List<LikeItem> list = new ArrayList<LikeItem>(likeItems.values());
        Collections.sort(list, new Comparator<LikeItem>() {
            public int compare(LikeItem a, LikeItem b) {
                return latestChange(b) - latestChange(a);
            }
        });
        return list;
    }

    private static int latestChange(LikeItem item) {
        int max = 0;
        for (Liking liking : item.likers.values()) {
            max = Math.max(max, liking.changeNumber);
        }
        return max;
    }

    private String likeOwner(LikeItem item) {
        Topic t = topics.get(item.topicId);
        if (item.type.equals("POST")) {
            return post(item.feedId) == null ? null : post(item.feedId).sender;
        } else if (item.type.equals("COMMENT")) {
            return t == null || comment(t, item.commentId) == null ? null : comment(t, item.commentId).user;
        }
        return item.type.equals("TOPIC") && t != null ? t.user : null;
    }

    // likes the viewer sees, newest first: on their own things, or by them or the users they follow
    private JSONArray relevantLikes(User viewer, int since) throws JSONException {
        JSONArray arr = new JSONArray();
        for (LikeItem item : likeItemsNewestFirst()) {
            boolean relevant = viewer.id.equals(likeOwner(item));
            for (String liker : item.likers.keySet()) {
                relevant |= inCircle(viewer, liker);
            }
            JSONObject like = relevant ? likeJson(item, viewer, since) : null;
            if (like != null) {
                arr.put(like);
            }
        }
        return arr;
    }

    private int likeCount(String key) {
        return likeItems.containsKey(key) ? likeItems.get(key).likers.size() : 0;
    }

    private Topic newTopic(String title, String text, String photoUrl) {
        Topic t = new Topic();
        t.id = ++lastId;
        t.mod = t.id;
        t.title = title;
        t.text = text;
        t.photoUrl = photoUrl;
        topics.put(t.id, t);
        return t;
    }

    private void addComment(Topic t, String userId, String text, String contentType) {
        Comment c = new Comment();
        c.id = ++lastId;
        c.user = userId;
        c.text = text;
        c.contentType = contentType;
        t.comments.add(c);
        t.time = c.time;
        t.mod = ++lastId;
    }

    private static Comment comment(Topic t, int id) {
        for (Comment c : t.comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private List<Topic> listedTopics(int since) {
        List<Topic> list = new ArrayList<Topic>();
        for (Topic t : topics.values()) {
            if (t.listed && t.mod > since) {
                list.add(t);
            }
        }
        return list;
    }

    private int topicsChangeNumber() {
        int max = 0;
        for (Topic t : listedTopics(0)) {
            max = Math.max(max, t.mod);
        }
        return max;
    }

    private int totalScore(User u) {
        Map<String, Integer> best = new HashMap<String, Integer>();
        for (Score s : scores) {
            if (s.user.equals(u.id) && (!best.containsKey(s.level) || best.get(s.level) < s.score)) {
                best.put(s.level, s.score);
            }
        }
        int total = 0;
        for (int score : best.values()) {
            total += score;
        }
        return total;
    }

    private static boolean isLocked(JSONObject quiz, User u) throws JSONException {
        return quiz.optBoolean("locked") && !u.allQuizzesUnlocked && !u.unlockedQuizzes.contains(quiz.getInt("id"));
    }

    private static JSONObject quizAnswer(JSONObject quiz, String questionId, String answerId) throws JSONException {
        for (String list : new String[] {"questions", "reserves"}) {
            JSONArray questions = quiz.optJSONArray(list);
            for (int i = 0; questions != null && i < questions.length(); i++) {
                JSONArray answers = questions.getJSONObject(i).optJSONArray("answers");
                for (int j = 0; questions.getJSONObject(i).optString("id").equals(questionId) && answers != null && j < answers.length(); j++) {
                    if (answers.getJSONObject(j).optString("id").equals(answerId)) {
                        return answers.getJSONObject(j);
                    }
                }
            }
        }
        return null;
    }

    private String storeImage(Map<String, String> q) {
        int n = ++lastId;
        images.put(n + ".jpg", Base64.getMimeDecoder().decode(str(q, "image")));
        if (q.containsKey("smallImage")) {
            images.put(n + "_small.jpg", Base64.getMimeDecoder().decode(q.get("smallImage")));
        }
        return "http://" + (requestHost != null ? requestHost : "127.0.0.1:" + port()) + IMAGES_PATH + n + ".jpg";
    }

    // -- JSON shapes (as parsed by ValvobexProtocolWrapper)

    private JSONObject userAnswer(User u, User viewer) throws JSONException {
        return ok().put("serverTime", dateFormat.format(new Date())).put("user", userJson(u, viewer));
    }

    private JSONObject usersAnswer(List<User> list, User viewer) throws JSONException {
        JSONArray arr = new JSONArray();
        for (User u : list) {
            arr.put(userJson(u, viewer));
        }
        return ok().put("users", arr);
    }

    private JSONObject userJson(User u, User viewer) throws JSONException {
        int feeds = 0;
        for (Post p : posts) {
            feeds += u.id.equals(p.sender) && p.resender == null ? 1 : 0;
        }
        JSONObject o = ok().put("appId", appId).put("userId", u.id).put("firstName", u.firstName).put("lastName", u.lastName)
                .put("photoUrl", u.photoUrl).put("city", u.city).put("state", u.state).put("country", u.country)
                .put("gender", u.gender).put("customString1", u.bio).put("facebookId", u.facebookId).put("twitterId", u.twitterId)
                .put("followers", followers(u)).put("following", u.following.size()).put("feeds", feeds).put("score", u.score);
        if (u == viewer) {
            o.put("email", u.email).put("coins", u.coins).put("stickerPackIds", new JSONArray(u.stickerPackIds))
                    .put("deviceToken", u.deviceToken);
        }
        if (viewer != null) {
            o.put("isFavorite", viewer.following.contains(u.id)).put("isBlocked", viewer.blocked.contains(u.id))
                    .put("isReported", viewer.reported.contains(u.id));
        }
        if (u.latitude != null) {
            JSONObject location = ok().put("latitude", u.latitude).put("longitude", u.longitude);
            if (viewer != null && viewer.latitude != null) {
                location.put("distance", distance(viewer, u));
            }
            o.put("location", location);
        }
        return o;
    }

    private JSONObject feedAnswer(List<Post> list, JSONArray likes, User viewer) throws JSONException {
        return ok().put("messages", postsJson(list, viewer)).put("likes", likes);
    }

    private JSONArray postsJson(List<Post> list, User viewer) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Post p : list) {
            arr.put(postJson(p, viewer));
        }
        return arr;
    }

    private JSONObject postJson(Post p, User viewer) throws JSONException {
        int resends = 0;
        for (Post each : posts) {
            resends += each.originalId == p.originalId && each.resender != null ? 1 : 0;
        }
        JSONObject o = ok().put("id", p.id).put("originalId", p.originalId).put("sender", userJson(users.get(p.sender), viewer))
                .put("message", p.message).put("contentType", p.contentType).put("messageType", p.messageType)
                .put("descImageUrl", p.descImageUrl).put("descText", p.descText).put("descSubText", p.descSubText)
                .put("actionVerb", p.actionVerb).put("actionId", p.actionId).put("replyTo", p.replyTo)
                .put("numLikes", likeCount("O:" + p.originalId)).put("resends", resends).put("time", dateFormat.format(p.time));
        if (p.otherUser != null) {
            o.put("otherUser", userJson(users.get(p.otherUser), viewer));
        }
        if (p.resender != null) {
            o.put("resenders", new JSONArray().put(userJson(users.get(p.resender), viewer)));
        }
        Post repliedTo = p.replyTo > 0 ? post(p.replyTo) : null;
        if (repliedTo != null) {
            o.put("replyToUser", userJson(users.get(repliedTo.sender), viewer));
        }
        if (topics.containsKey(p.topicId)) {
            o.put("topicId", p.topicId).put("topicTitle", topics.get(p.topicId).title);
        }
        return o;
    }

    // a like item with the users who liked it after `since`, newest first; null when there are none
    private JSONObject likeJson(LikeItem item, User viewer, int since) throws JSONException {
        List<Map.Entry<String, Liking>> recent = new ArrayList<Map.Entry<String, Liking>>();
        for (Map.Entry<String, Liking> e : item.likers.entrySet()) {
            if (e.getValue().changeNumber > since) {
                recent.add(e);
            }
        }
        if (recent.isEmpty()) {
            return null;
        }
        Collections.reverse(recent);
        JSONObject o = ok().put("objectId", item.id).put("object", item.object).put("desc", item.desc).put("type", item.type)
                .put("changeNumber", recent.get(0).getValue().changeNumber).put("numLikes", item.likers.size())
                .put("isLike", viewer != null && item.likers.containsKey(viewer.id))
                .put("time", dateFormat.format(recent.get(0).getValue().time));
        JSONArray likers = new JSONArray();
        for (Map.Entry<String, Liking> e : recent) {
            likers.put(userJson(users.get(e.getKey()), viewer));
        }
        o.put("users", likers);
        Topic t = topics.get(item.topicId);
        if (item.type.equals("POST")) {
            if (post(item.feedId) == null) {
                return null;
            }
            o.put("feedMessage", postJson(post(item.feedId), viewer));
        } else if (item.type.equals("TOPIC") || item.type.equals("COMMENT")) {
            Comment c = t == null ? null : comment(t, item.commentId);
            if (t == null || item.type.equals("COMMENT") && c == null) {
                return null;
            }
            o.put("topic", topicJson(t, viewer, c == null ? new ArrayList<Comment>() : Collections.singletonList(c)));
        }
        return o;
    }

    private JSONObject topicJson(Topic t, User viewer, List<Comment> comments) throws JSONException {
        JSONObject o = ok().put("id", t.id).put("title", t.title).put("text", t.text).put("photoUrl", t.photoUrl)
                .put("contentType", t.contentType).put("time", dateFormat.format(t.time)).put("nComments", t.comments.size())
                .put("nLikes", likeCount("T:" + t.id))
                .put("changeNumber", t.comments.isEmpty() ? 0 : t.comments.get(t.comments.size() - 1).id);
        if (t.user != null) {
            o.put("user", userJson(users.get(t.user), viewer));
        }
        JSONArray arr = new JSONArray();
        for (Comment c : comments) {
            arr.put(ok().put("id", c.id).put("user", userJson(users.get(c.user), viewer)).put("text", c.text)
                    .put("contentType", c.contentType).put("time", dateFormat.format(c.time))
                    .put("nLikes", likeCount("C:" + t.id + ":" + c.id)));
        }
        return o.put("comments", arr);
    }

    private JSONObject chatJson(User with, List<Message> list, User viewer) throws JSONException {
        JSONArray arr = new JSONArray();
        for (Message m : list) {
            arr.put(messageJson(m, viewer));
        }
        return ok().put("user", userJson(with, viewer)).put("isSystem", with == owner).put("messages", arr);
    }

    private JSONObject messageJson(Message m, User viewer) throws JSONException {
        return ok().put("changeNumber", m.id).put("sender", userJson(user(m.from), viewer)).put("isSystem", m.from.equals(OWNER))
                .put("message", m.message)
                .put("contentType", m.contentType).put("messageType", m.messageType).put("time", dateFormat.format(m.time));
    }

    // intervalType: 1 = today, 2 = this week (last 7 days), 3 = all times
    private JSONObject scoresAnswer(User me, String level, int intervalType) throws JSONException {
        Calendar from = Calendar.getInstance();
        if (intervalType == 1) {
            from.set(Calendar.HOUR_OF_DAY, 0);
            from.set(Calendar.MINUTE, 0);
            from.set(Calendar.SECOND, 0);
            from.set(Calendar.MILLISECOND, 0);
        } else {
            from.add(Calendar.DAY_OF_MONTH, -7);
        }
        Map<String, Score> best = new LinkedHashMap<String, Score>();
        for (Score s : scores) {
            boolean inInterval = intervalType == 3 || !s.time.before(from.getTime());
            if (s.level.equals(level) && inInterval && (!best.containsKey(s.user) || best.get(s.user).score < s.score)) {
                best.put(s.user, s);
            }
        }
        List<Score> ranked = new ArrayList<Score>(best.values());
        Collections.sort(ranked, new Comparator<Score>() {
            public int compare(Score a, Score b) {
                return a.score != b.score ? b.score - a.score : a.time.compareTo(b.time);
            }
        });
        int mine = ranked.indexOf(best.get(me.id));
        JSONArray top = new JSONArray();
        JSONArray area = new JSONArray();
        for (int i = 0; i < ranked.size(); i++) {
            JSONObject o = ok().put("position", i + 1).put("score", ranked.get(i).score).put("user", userJson(users.get(ranked.get(i).user), me));
            if (i < 10) {
                top.put(o);
            } else if (mine >= 10 && Math.abs(i - mine) <= 2) {
                area.put(o);
            }
        }
        return ok().put("topScores", top).put("userArea", area);
    }

    // -- small helpers

    private static JSONObject ok() {
        return new JSONObject();
    }

    private static JSONObject error(String code) {
        try {
            return ok().put("error", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putIfAny(JSONObject o, String key, JSONArray arr) throws JSONException {
        if (arr.length() > 0) {
            o.put(key, arr);
        }
    }

    private static String str(Map<String, String> q, String key) {
        return q.containsKey(key) ? q.get(key) : "";
    }

    private static int num(Map<String, String> q, String key) {
        try {
            return Integer.parseInt(str(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double dbl(Map<String, String> q, String key) {
        try {
            return Double.parseDouble(str(q, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
