/*
 * Stand-in for the photo-sharing service that api.InstagramApi calls (under /photo/ of
 * StandInServer). Its accounts and media come from stubs/server/photo-seed.json (test data, read
 * from the directory Maven runs in); log-ins and follows change that state in memory.
 * Calls other than log-in need the session cookie that the log-in set. Refusals come only from the
 * state: "login_required" without a session, "checkpoint_required" for an account the seed flags,
 * "Please wait a few minutes" past the follow limit of the seed's time window, the following limit,
 * an HTML page for following a deactivated account, "User not found" for an unknown one, and the
 * message that a test set with refuse() for any call about an account.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoService implements HttpHandler {

    private static final String SEED = "stubs/server/photo-seed.json";

    private static class Account {
        JSONObject seed;
        String pk;
        String username;
        Set<String> followers = new HashSet<>();
        Set<String> following = new HashSet<>();
        Set<String> requested = new HashSet<>();
        List<Long> followTimes = new ArrayList<>();
        List<Media> media = new ArrayList<>();
    }

    private static class Media {
        String id;
        int type;
        int likes;
        int views;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> refusals = new HashMap<>();
    private JSONObject seed;
    private int followLimit;
    private long followWindow;

    public PhotoService() {
        reset();
    }

    /** Reloads the seed: every follow and session is forgotten. */
    public synchronized void reset() {
        try {
            seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
            accounts.clear();
            sessions.clear();
            refusals.clear();
            setFollowLimit(seed.getJSONObject("followLimit").getInt("count"), seed.getJSONObject("followLimit").getInt("minutes"));
            JSONArray list = seed.getJSONArray("accounts");
            for (int i = 0; i < list.length(); i++) {
                Account account = new Account();
                account.seed = list.getJSONObject(i);
                account.pk = account.seed.getString("pk");
                account.username = account.seed.getString("username");
                JSONArray media = account.seed.getJSONArray("media");
                for (int m = 0; m < media.length(); m++) {
                    Media item = new Media();
                    // The id is the owner's pk, an underscore and the item's number from 1 in seed
                    // order; the service's own media ids put the media's pk before the owner's.
                    item.id = account.pk + "_" + (m + 1);
                    item.type = media.getJSONArray(m).getInt(0);
                    item.likes = media.getJSONArray(m).getInt(1);
                    item.views = media.getJSONArray(m).getInt(2);
                    account.media.add(item);
                }
                accounts.put(account.pk, account);
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read " + SEED, e);
        }
    }

    /** Each account may follow count accounts in any window of the given minutes. */
    public synchronized void setFollowLimit(int count, int minutes) {
        followLimit = count;
        followWindow = minutes * 60000L;
    }

    /** For tests: every call about the account (follow, info) fails with the message, until reset(). */
    public synchronized void refuse(String pk, String message) {
        refusals.put(pk, message);
    }

    public synchronized int followerCount(String pk) {
        Account account = accounts.get(pk);
        return account.seed.optInt("follower_count") + account.followers.size();
    }

    public synchronized boolean isFollowing(String pk, String targetPk) {
        return accounts.get(pk).following.contains(targetPk);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            serve(ex);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void serve(HttpExchange ex) throws Exception {
        String[] path = ex.getRequestURI().getPath().substring("/photo/".length()).split("/");
        Map<String, String> params = StandInServer.params(ex);
        // Picture URLs are built from the request's Host header, so they lead back to this server;
        // the photo-sharing service serves its pictures from other hosts.
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/photo";
        if (path[0].equals("img")) {
            sendPicture(ex, path[1]);
            return;
        }
        synchronized (this) {
            if (path[0].equals("accounts") && path.length > 1 && path[1].equals("login")) {
                login(ex, params, base);
                return;
            }
            Account viewer = accounts.get(sessions.get(cookie(ex, "sessionid")));
            if (viewer == null) {
                fail(ex, 403, "login_required", null);
                return;
            }
            if (viewer.seed.optBoolean("checkpoint")) {
                fail(ex, 400, "checkpoint_required", "checkpoint_challenge_required");
                return;
            }
            boolean info = path[0].equals("users") && path.length > 2 && path[2].equals("info");
            String route = info ? "users/info" : path[0] + "/" + (path.length > 1 ? path[1] : "");
            Account found = accounts.get(info ? path[1] : path.length > 2 ? path[2] : "");
            Account target = found != null && !found.seed.optBoolean("deactivated") ? found : null;
            if (found != null && refusals.containsKey(found.pk)) {
                fail(ex, 400, refusals.get(found.pk), null);
                return;
            }
            if (route.equals("users/search")) {
                search(ex, params.get("q"), base);
            } else if (route.equals("friendships/create") && found != null) {
                follow(ex, viewer, target);
            } else if (route.equals("friendships/show") && found != null) {
                ok(ex, new JSONObject().put("following", viewer.following.contains(found.pk))
                        .put("outgoing_request", viewer.requested.contains(found.pk))
                        .put("followed_by", found.following.contains(viewer.pk))
                        .put("is_private", found.seed.optBoolean("is_private")));
            } else if (target == null) {
                fail(ex, 404, "User not found", null);
            } else if (route.equals("users/info")) {
                ok(ex, new JSONObject().put("user", user(target, base)));
            } else if (route.equals("feed/user")) {
                feed(ex, viewer, target, params.get("max_id"), base);
            } else {
                fail(ex, 404, "Page not found", null);
            }
        }
    }

    private void login(HttpExchange ex, Map<String, String> params, String base) throws Exception {
        Account account = null;
        for (Account each : accounts.values()) {
            if (each.username.equals(params.get("username")) && !each.seed.optBoolean("deactivated")) {
                account = each;
            }
        }
        if (account == null) {
            fail(ex, 400, "The username you entered doesn't appear to belong to an account. Please check your username and try again.", "invalid_user");
        } else if (!account.seed.getString("password").equals(params.get("password"))) {
            fail(ex, 400, "The password you entered is incorrect. Please try again.", "bad_password");
        } else {
            String sessionId = account.pk + "%3A" + UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, account.pk);
            List<String> cookies = ex.getResponseHeaders().computeIfAbsent("Set-Cookie", k -> new ArrayList<>());
            cookies.add("ds_user_id=" + account.pk + "; Path=/");
            cookies.add("ds_user=" + account.username + "; Path=/");
            cookies.add("mid=" + UUID.randomUUID().toString().substring(0, 18) + "; Path=/");
            cookies.add("sessionid=" + sessionId + "; Path=/");
            cookies.add("csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
            JSONObject user = user(account, base);
            ok(ex, new JSONObject().put("logged_in_user", user));
        }
    }

    private void search(HttpExchange ex, String query, String base) throws Exception {
        String q = query == null ? "" : query.toLowerCase();
        JSONArray users = new JSONArray();
        for (Account account : accounts.values()) {
            if (q.length() > 0 && !account.seed.optBoolean("deactivated")
                    && (account.username.contains(q) || account.seed.getString("full_name").toLowerCase().contains(q))) {
                users.put(user(account, base));
            }
        }
        ok(ex, new JSONObject().put("users", users).put("num_results", users.length()));
    }

    /** A page of media, newest first, after the item max_id names. */
    private void feed(HttpExchange ex, Account viewer, Account target, String maxId, String base) throws Exception {
        if (target.seed.optBoolean("is_private") && viewer != target && !viewer.following.contains(target.pk)) {
            fail(ex, 403, "Not authorized to view user", null);
            return;
        }
        int pageSize = seed.getInt("pageSize");
        int start = target.media.size() - 1;
        if (maxId != null) {
            for (int i = 0; i < target.media.size(); i++) {
                if (target.media.get(i).id.equals(maxId)) {
                    start = i - 1;
                }
            }
        }
        JSONArray items = new JSONArray();
        int i = start;
        for (; i >= 0 && items.length() < pageSize; i--) {
            Media item = target.media.get(i);
            items.put(new JSONObject().put("id", item.id).put("code", "C" + item.id).put("media_type", item.type)
                    .put("thumbnail_url", base + "/img/" + item.id + ".png")
                    .put("like_count", item.likes).put("view_count", item.views));
        }
        JSONObject reply = new JSONObject().put("items", items).put("more_available", i >= 0);
        if (i >= 0) {
            reply.put("next_max_id", target.media.get(i + 1).id);
        }
        ok(ex, reply);
    }

    private void follow(HttpExchange ex, Account viewer, Account target) throws Exception {
        long now = System.currentTimeMillis();
        viewer.followTimes.removeIf(time -> time < now - followWindow);
        if (target == null) {
            // a deactivated account's page
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            byte[] page = "<!DOCTYPE html>\n<html><head><title>Page Not Found</title></head><body>Sorry, this page isn't available.</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, page.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(page);
            }
        } else if (viewer.followTimes.size() >= followLimit) {
            fail(ex, 400, "Please wait a few minutes before you try again.", null);
        } else if (viewer.seed.getInt("following_count") + viewer.following.size() >= seed.getInt("maxFollowing")) {
            fail(ex, 400, "You can't follow more accounts: you are following the max limit of accounts.", null);
        } else if (target == viewer) {
            fail(ex, 400, "You can't follow yourself.", null);
        } else {
            if (target.seed.optBoolean("is_private")) {
                viewer.requested.add(target.pk);
            } else if (viewer.following.add(target.pk)) {
                target.followers.add(viewer.pk);
            }
            viewer.followTimes.add(now);
            ok(ex, new JSONObject().put("friendship_status", new JSONObject()
                    .put("following", viewer.following.contains(target.pk))
                    .put("outgoing_request", viewer.requested.contains(target.pk))));
        }
    }

    private JSONObject user(Account account, String base) throws Exception {
        JSONObject s = account.seed;
        return new JSONObject().put("pk", account.pk).put("username", account.username)
                .put("full_name", s.getString("full_name")).put("biography", s.getString("biography"))
                .put("external_url", s.optString("external_url"))
                .put("profile_pic_url", base + "/img/" + account.pk + ".png")
                .put("is_private", s.optBoolean("is_private"))
                .put("follower_count", s.getInt("follower_count") + account.followers.size())
                .put("following_count", s.getInt("following_count") + account.following.size())
                .put("media_count", account.media.size());
    }

    /** A small square of one colour, made from the picture's name. */
    private void sendPicture(HttpExchange ex, String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Unlike the service's photos, each picture is a flat colour whose hue comes from the low
        // byte of the name's hash, so one name always gets one colour.
        Color color = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    private static void ok(HttpExchange ex, JSONObject reply) throws Exception {
        StandInServer.reply(ex, 200, reply.put("status", "ok").toString());
    }

    private static void fail(HttpExchange ex, int code, String message, String errorType) throws Exception {
        JSONObject reply = new JSONObject().put("message", message).put("status", "fail");
        if (errorType != null) {
            reply.put("error_type", errorType);
        }
        StandInServer.reply(ex, code, reply.toString());
    }
}
