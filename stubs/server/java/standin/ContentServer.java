package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Pann content (MashUp) server (not the real one). It answers from what it holds
 * in content.json and what the app has sent: the service info with its menus, apps and notices,
 * the signed-in user's profile and bookmarks, the write forms with their categories, rules and
 * channels, the talks written and changed, and the pictures uploaded (upload.pann.example); it
 * records statistics calls. Requests are signed with OAuth; the user is the one whose sign-in token
 * the request carries.
 */
public final class ContentServer {

    private final SignInServer signIn;
    private final JsonObject data;
    /** st_param of every statistics call, oldest first. */
    public final List<String> statistics = new ArrayList<>();
    /** The push registration of each device: its options by its token. */
    public final Map<String, String> pushOptions = new LinkedHashMap<>();
    /** When set, the push registration server answers that it failed. */
    public volatile boolean pushFails;
    /** Each uploaded picture by its file id, and the file ids a modify asked to remove. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    public final List<String> removedImages = new ArrayList<>();
    /** When set, the picture upload server answers that it is busy. */
    public volatile boolean uploadsFail;
    private int nextPannId = 900;
    /** When set, every call answers this maintenance code (900 or 990) with the message. */
    public volatile Integer maintenanceCode;
    public volatile String maintenanceMessage = "";

    ContentServer(SignInServer signIn) throws IOException {
        this.signIn = signIn;
        this.data = JsonParser.parseString(StandIn.utf8(StandIn.readResource("/standin/content.json"))).getAsJsonObject();
    }

    synchronized MockResponse handle(StandIn.Request request) {
        if (request.host.equals("m.pann.example") && request.path.startsWith("/static/")) {
            return image(request.path);
        }
        if (request.host.equals("m.pann.example") && request.path.startsWith("/files/")) {
            byte[] file = uploads.get(request.path.substring("/files/".length()).replaceFirst("\\.\\w+$", ""));
            return file == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "image/" + extension(file)).setBody(new okio.Buffer().write(file));
        }
        if (request.path.matches("/OApi/RestApi(SSL)?/MO/400[12]")) {
            return push(request);
        }
        String prefix = request.path.startsWith("/OApi/RestApiSSL/PANN/") ? "/OApi/RestApiSSL/PANN/" : "/OApi/RestApi/PANN/";
        if (!request.path.startsWith(prefix)) {
            return new MockResponse().setResponseCode(404).setBody("no route for " + request.path);
        }
        String call = request.path.substring(prefix.length());
        Map<String, String> form = request.form;
        // The user comes only from the oauth_token value in the Authorization header; the
        // request's OAuth signature is never checked here, though an OAuth 1.0 server verifies it
        // before trusting the token.
        String userId = signIn.accountOf(StandIn.oauthParam(request.header("Authorization"), "oauth_token"));
        JsonObject user = userId == null ? null : users().getAsJsonObject(userId);
        if (maintenanceCode != null) {
            JsonObject resultSet = new JsonObject();
            resultSet.addProperty("userMessage", maintenanceMessage);
            return answer(maintenanceCode, resultSet, null);
        }
        JsonObject resultSet = new JsonObject();
        switch (call) {
            case "app/startpann":
                resultSet.add("serviceInfo", serviceInfo());
                resultSet.add("menuInfo", data.get("menus"));
                JsonObject myInfo = new JsonObject();
                myInfo.add("notice", data.get("myNotice"));
                resultSet.add("myInfo", myInfo);
                break;
            case "user/info":
                if (user == null) {
                    return answer(401, resultSet, null);
                }
                resultSet = userInfo(userId, user);
                break;
            case "bookmark/list": {
                if (user == null) {
                    return answer(401, resultSet, null);
                }
                resultSet.add("bookmark", bookmarks(user.getAsJsonArray("bookmarks"), form));
                break;
            }
            case "talk/writeForm":
            case "talk/category":
                if (user == null) {
                    return answer(401, resultSet, null);
                }
                resultSet.add("category", categories(user));
                if (call.equals("talk/writeForm")) {
                    resultSet.add("validation", data.get("validation"));
                }
                break;
            case "channel/popular":
            case "channel/search":
                resultSet.add(call.equals("channel/popular") ? "popularChannel" : "searchChannel",
                        channels(form.get("cateCd"), form.get("q")));
                break;
            case "talk/modifyForm":
            case "talk/modify":
            case "talk/write": {
                String pannId = call.equals("talk/write") ? String.valueOf(nextPannId++) : form.get("pannId");
                JsonObject post = posts().getAsJsonObject(pannId);
                if (user == null || (!call.equals("talk/write") && (post == null || !userId.equals(post.get("author").getAsString())))) {
                    resultSet.addProperty("userMessage", "This talk cannot be changed.");
                    return answer(user == null ? 401 : 404, resultSet, null);
                }
                if (call.equals("talk/modifyForm")) {
                    resultSet.add("category", categories(user));
                    resultSet.add("validation", data.get("validation"));
                    JsonObject talk = post.deepCopy();
                    talk.remove("author");
                    talk.addProperty("pannId", pannId);
                    resultSet.add("talkInfo", talk);
                    break;
                }
                for (JsonElement removed : JsonParser.parseString(form.getOrDefault("esRemovedImage", "[]")).getAsJsonArray()) {
                    String fileId = removed.getAsString().replaceFirst(".*file_nm:([^.,]*).*", "$1");
                    uploads.remove(fileId);
                    removedImages.add(fileId);
                }
                posts().add(pannId, post(form, userId));
                resultSet.addProperty("pannId", pannId);
                resultSet.addProperty("pannUrl", "https://m.pann.example/talk/" + pannId);
                resultSet.addProperty("userMessage", call.equals("talk/write") ? "Your talk is up." : "Your talk is changed.");
                break;
            }
            case "talk/my":
            case "talk/series": {
                if (user == null) {
                    return answer(401, resultSet, null);
                }
                resultSet.add("seriesTalk", page(call.equals("talk/my") ? myTalks(userId, form.get("svcGb"))
                        : seriesTalks(form.get("pannId")), form));
                break;
            }
            case "reply/validation":
            case "reply/write": {
                String pannId = form.getOrDefault("pannId", "");
                if (user == null || user.get("gender").getAsString().isEmpty()) {
                    resultSet.addProperty("userMessage", "Tell us who you are before you reply.");
                    resultSet.addProperty("resultUrl", "https://m.pann.example/gender/info");
                    return answer(32601, resultSet, null);
                }
                if (call.equals("reply/validation")) {
                    resultSet.add("validation", data.get("replyValidation"));
                    break;
                }
                if (!posts().has(pannId)) {
                    resultSet.addProperty("userMessage", "This talk takes no more replies.");
                    return answer(32607, resultSet, null);
                }
                JsonObject reply = new JsonObject();
                JsonArray replies = data.getAsJsonArray("replies");
                reply.addProperty("replyId", String.valueOf(7001 + replies.size()));
                reply.addProperty("pannId", pannId);
                reply.addProperty("redirectUrl", "https://m.pann.example/talk/reply/view?pann_id=" + pannId
                        + "&reply_id=" + reply.get("replyId").getAsString());
                for (String key : new String[] {"nickname", "content", "fid", "prtsReplyId"}) {
                    reply.addProperty(key, form.getOrDefault(key, ""));
                }
                reply.addProperty("author", userId);
                replies.add(reply);
                resultSet.add("reply", reply);
                resultSet.addProperty("userMessage", "Your reply is up.");
                break;
            }
            case "notice/list":
                resultSet = page(data.getAsJsonArray("noticeList"), form);
                break;
            case "stat/click":
                statistics.add(form.get("st_param"));
                break;
            default:
                return new MockResponse().setResponseCode(404).setBody("no MashUp call " + call);
        }
        return answer(0, resultSet, user == null ? null : userInfo(userId, user));
    }

    private JsonObject serviceInfo() {
        JsonObject info = new JsonObject();
        info.add("app", data.get("app"));
        info.add("notice", data.get("notices"));
        info.add("totalApps", data.get("apps"));
        info.add("refUrls", data.get("refUrls"));
        info.add("crashReport", data.get("crashReport"));
        return info;
    }

    /**
     * The push registration server: 4001 registers a device (its JSON body names its token and
     * option bits), 4002 drops the token it is given.
     */
    private MockResponse push(StandIn.Request request) {
        if (pushFails) {
            return new MockResponse().setResponseCode(500).setBody("{}");
        }
        if (request.path.endsWith("4001")) {
            JsonObject body = JsonParser.parseString(request.raw.getBody().readUtf8()).getAsJsonObject();
            pushOptions.put(body.get("token").getAsString(), body.get("appOptions").getAsString());
        } else {
            pushOptions.remove(request.query.get("token"));
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody("{}");
    }

    /** The app's release info in the service info (recentVer is the newest version). */
    public JsonObject app() {
        return data.getAsJsonObject("app");
    }

    /** The stored replies, oldest first. */
    public JsonArray replies() {
        return data.getAsJsonArray("replies");
    }

    /** The stored talks by pann id (content.json's, then those the app writes). */
    public JsonObject posts() {
        return data.getAsJsonObject("posts");
    }

    /** A talk as the write and modify forms send it. */
    private static JsonObject post(Map<String, String> form, String userId) {
        JsonObject post = new JsonObject();
        post.addProperty("author", userId);
        for (String key : new String[] {"cateCd", "channelNm", "nickNm", "title", "dispReply", "promoId", "pfFid",
                "pfRemoveFid", "pfImage", "isNotice"}) {
            post.addProperty(key, form.getOrDefault(key, ""));
        }
        post.addProperty("pfImg", form.getOrDefault("pfImage", ""));
        post.addProperty("seriesId", "");
        post.add("content", JsonParser.parseString(form.getOrDefault("content", "[]")));
        post.add("series", JsonParser.parseString(form.getOrDefault("series", "[]")));
        return post;
    }

    /** The user's own talks, newest first: svcGb "T" the talks, "F" the fan and issue talks. */
    private JsonArray myTalks(String userId, String svcGb) {
        List<String> ids = new ArrayList<>(posts().keySet());
        java.util.Collections.reverse(ids);
        JsonArray list = new JsonArray();
        for (String pannId : ids) {
            JsonObject post = posts().getAsJsonObject(pannId);
            boolean fan = post.get("cateCd").getAsString().startsWith("301");
            if (post.get("author").getAsString().equals(userId) && fan == "F".equals(svcGb)) {
                list.add(talk(pannId, post));
            }
        }
        return list;
    }

    /** The talks a post was written with as its series. */
    private JsonArray seriesTalks(String pannId) {
        JsonArray list = new JsonArray();
        JsonObject post = posts().getAsJsonObject(pannId);
        for (JsonElement e : post == null ? new JsonArray() : post.getAsJsonArray("series")) {
            String id = e.getAsJsonObject().get("pannId").getAsString();
            if (posts().has(id)) {
                list.add(talk(id, posts().getAsJsonObject(id)));
            }
        }
        return list;
    }

    private static JsonObject talk(String pannId, JsonObject post) {
        JsonObject talk = new JsonObject();
        talk.addProperty("pannId", pannId);
        talk.addProperty("seriesId", post.get("seriesId").getAsString());
        talk.addProperty("title", post.get("title").getAsString());
        return talk;
    }

    /** The categories as this user may use them: one kept for the other gender comes without a name. */
    private JsonArray categories(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            JsonElement gender = category.remove("gender");
            if (gender != null && !gender.getAsString().equals(user.get("gender").getAsString())) {
                category.addProperty("cateNm", "");
            }
            list.add(category);
        }
        return list;
    }

    /** The channels of a category, those whose name holds the search word when there is one. */
    private JsonArray channels(String cateCd, String word) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("channels")) {
            JsonObject channel = e.getAsJsonObject();
            if (channel.get("cateCd").getAsString().equals(cateCd)
                    && (word == null || channel.get("channelNm").getAsString().contains(word))) {
                list.add(channel);
            }
        }
        return list;
    }

    /**
     * The picture upload server: a multipart form whose "file" part it stores under a new file id,
     * answering the file's details and the link the write form sends back.
     */
    synchronized MockResponse upload(StandIn.Request request) {
        if (uploadsFail) {
            return new MockResponse().setResponseCode(503).setBody("busy");
        }
        String boundary = request.header("Content-Type").replaceFirst(".*boundary=", "");
        String body = new String(request.raw.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || !part.substring(0, start).contains("name=\"file\"")) {
                continue;
            }
            byte[] file = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            String fileId = "up" + (uploads.size() + removedImages.size() + 1);
            uploads.put(fileId, file);
            String name = fileId + "." + extension(file);
            String link = "https://m.pann.example/files/" + name;
            JsonObject info = new JsonObject();
            info.addProperty("filetype", extension(file));
            info.addProperty("filename", name);
            info.addProperty("tempurl", link);
            info.addProperty("size", file.length);
            info.addProperty("fileid", fileId);
            JsonObject result = new JsonObject();
            result.add("fileinfo1", info);
            result.addProperty("es_image", "file_link:" + link + ",file_nm:" + name + ",");
            result.addProperty("image_type", extension(file));
            result.addProperty("ret_code", "0");
            result.addProperty("err_code", "");
            return new MockResponse().setHeader("Content-Type", "application/json").setBody(result.toString());
        }
        return new MockResponse().setResponseCode(400).setBody("no file part");
    }

    private static String extension(byte[] file) {
        if (file.length > 3 && file[0] == 'G' && file[1] == 'I' && file[2] == 'F') return "gif";
        return file.length > 1 && file[0] == (byte) 0x89 && file[1] == 'P' ? "png" : "jpg";
    }

    private JsonObject users() {
        return data.getAsJsonObject("users");
    }

    private static JsonObject userInfo(String userId, JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", userId);
        for (String key : new String[] {"cmn", "nickNm", "useAgreeYn", "pfFid", "pfImg", "gender"}) {
            info.add(key, user.get(key));
        }
        return info;
    }

    /** svcGb "A" pages each kind (T talks, F fan talks) by itself, so both drawer sections fill. */
    private static JsonObject bookmarks(JsonArray all, Map<String, String> form) {
        String svcGb = form.getOrDefault("svcGb", "A");
        if (!svcGb.equals("A")) {
            return page(filter(all, svcGb), form);
        }
        JsonObject result = page(filter(all, "T"), form);
        result.getAsJsonArray("list").addAll(page(filter(all, "F"), form).getAsJsonArray("list"));
        result.addProperty("totalResults", all.size());
        return result;
    }

    private static JsonArray filter(JsonArray all, String svcGb) {
        JsonArray kind = new JsonArray();
        for (JsonElement e : all) {
            if (svcGb.equals(e.getAsJsonObject().get("svcGb").getAsString())) kind.add(e);
        }
        return kind;
    }

    /** One page (1-based "page", "itemsPerPage") of the list, with the paging fields. */
    static JsonObject page(JsonArray all, Map<String, String> form) {
        int page = Integer.parseInt(form.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(form.getOrDefault("itemsPerPage", "20"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
            list.add(all.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("page", page);
        result.addProperty("itemsPerPage", perPage);
        result.addProperty("totalResults", all.size());
        result.add("list", list);
        return result;
    }

    private static MockResponse answer(int code, JsonElement resultSet, JsonObject userInfo) {
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", code);
        result.addProperty("resultMessage", code == 0 ? "OK" : "ERROR");
        result.add("resultSet", resultSet);
        if (userInfo != null) {
            result.add("userInfo", userInfo);
        }
        JsonObject body = new JsonObject();
        body.add("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new Gson().toJson(body));
    }

    /** A plain picture for the images the content points at: one solid colour from the name. */
    private static MockResponse image(String path) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(path.hashCode() & 0xffffff));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(out.toByteArray()));
    }
}
