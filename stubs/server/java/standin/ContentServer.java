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
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

/**
 * Stand-in for the Pann content (MashUp) server (not the real one). It answers from what it holds
 * in content.json and what the app has sent: the service info with its menus, apps and notices,
 * the signed-in user's profile and bookmarks, and it records statistics calls. Requests are signed
 * with OAuth; the user is the one whose sign-in token the request carries.
 */
public final class ContentServer {

    private final SignInServer signIn;
    private final JsonObject data;
    /** st_param of every statistics call, oldest first. */
    public final List<String> statistics = new ArrayList<>();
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
        String prefix = request.path.startsWith("/OApi/RestApiSSL/PANN/") ? "/OApi/RestApiSSL/PANN/" : "/OApi/RestApi/PANN/";
        if (!request.path.startsWith(prefix)) {
            return new MockResponse().setResponseCode(404).setBody("no route for " + request.path);
        }
        String call = request.path.substring(prefix.length());
        Map<String, String> form = request.form;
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
