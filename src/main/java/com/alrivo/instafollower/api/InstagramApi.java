package com.alrivo.instafollower.api;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.ActionCallback;
import com.alrivo.instafollower.callback.CommentCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.callback.SearchCallback;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.MediaItem;
import com.alrivo.instafollower.model.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the photo-sharing service's web API (base URL R.string.IG_URL). Requests carry the
 * active account's session cookies; they run on a worker thread and every callback is posted to
 * the main thread.
 */
public class InstagramApi {
    private static InstagramApi instance;
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Map<String, String> cookies = new HashMap<>();

    public static synchronized InstagramApi getInstance() {
        if (instance == null) {
            instance = new InstagramApi();
            instance.resetCookieStore();
        }
        return instance;
    }

    /**
     * Rebuilds the cookies sent with each request from the account SessionManager holds.
     */
    public void resetCookieStore() {
        synchronized (cookies) {
            String[] names = {"ds_user_id", "ds_user", "mid", "sessionid", "csrftoken"};
            String[] values = SessionManager.getCookies();
            cookies.clear();
            for (int i = 0; i < names.length; i++) {
                cookies.put(names[i], values[i]);
            }
        }
    }

    /**
     * Logs in. onAccountLoaded gets the account (username and phone = username,
     * country = full name) and the session cookies the service set: city = mid,
     * password = sessionid, avatarUrl = csrftoken. onError gets the service's message.
     */
    public void login(final String username, final String password, final AccountCallback cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<>();
                form.put("username", username);
                form.put("password", password);
                Reply reply = request("/accounts/login/", form);
                if (!reply.ok()) {
                    deliverError(cb, reply.message());
                    return;
                }
                try {
                    JSONObject user = reply.json.getJSONObject("logged_in_user");
                    final UserProfile profile = new UserProfile();
                    profile.userId = user.getString("pk");
                    profile.username = user.getString("username");
                    profile.phone = profile.username;
                    profile.country = user.optString("full_name");
                    profile.pictureUrl = user.optString("profile_pic_url");
                    profile.city = reply.cookies.get("mid");
                    profile.password = reply.cookies.get("sessionid");
                    profile.avatarUrl = reply.cookies.get("csrftoken");
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onAccountLoaded(profile);
                        }
                    });
                } catch (Exception e) {
                    deliverError(cb, reply.message());
                }
            }
        });
    }

    /**
     * A missing account gives "UserNotFound"; a refused one "APINotAllowedError".
     */
    public void getUserInfo(final String userId, final AccountCallback cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Reply reply = request("/users/" + userId + "/info/", null);
                if (!reply.ok()) {
                    deliverError(cb, reply.code == 404 ? "UserNotFound" : reply.apiError());
                    return;
                }
                try {
                    final UserProfile profile = readUser(reply.json.getJSONObject("user"));
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onAccountLoaded(profile);
                        }
                    });
                } catch (Exception e) {
                    deliverError(cb, reply.message());
                }
            }
        });
    }

    /**
     * One page of the user's media (cursor null for the first); the next page's cursor is null
     * after the last page. With videosOnly, only videos are kept. An ended session gives
     * "UserLoginAgain", a private account "APINotAllowedError", a missing one "APINotFoundError".
     */
    public void getMediaList(final String userId, final String cursor, final CommentCallback cb, final boolean videosOnly) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String path = "/feed/user/" + userId + "/";
                if (cursor != null) {
                    path = path + "?max_id=" + encode(cursor);
                }
                Reply reply = request(path, null);
                if (!reply.ok()) {
                    deliverError(cb, reply.loginRequired() ? "UserLoginAgain" : reply.apiError());
                    return;
                }
                try {
                    final ArrayList items = new ArrayList();
                    JSONArray array = reply.json.getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        MediaItem media = new MediaItem();
                        media.picId = item.getString("id");
                        media.picUrl = item.getString("thumbnail_url");
                        media.picLink = baseUrl() + "/p/" + item.getString("code") + "/";
                        media.likes = item.optInt("like_count");
                        media.views = item.optInt("view_count");
                        media.isImage = item.getInt("media_type") != 2;
                        if (!videosOnly || !media.isImage) {
                            items.add(media);
                        }
                    }
                    final String next = reply.json.optBoolean("more_available") ? reply.json.getString("next_max_id") : null;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onCommentsLoaded(items, next);
                        }
                    });
                } catch (Exception e) {
                    deliverError(cb, reply.message());
                }
            }
        });
    }

    public void searchUsers(final String query, final SearchCallback cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Reply reply = request("/users/search/?q=" + encode(query), null);
                if (!reply.ok()) {
                    deliverError(cb, reply.message());
                    return;
                }
                try {
                    final ArrayList users = new ArrayList();
                    JSONArray array = reply.json.getJSONArray("users");
                    for (int i = 0; i < array.length(); i++) {
                        users.add(readUser(array.getJSONObject(i)));
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            cb.onSearchResult(users, query);
                        }
                    });
                } catch (Exception e) {
                    deliverError(cb, reply.message());
                }
            }
        });
    }

    /**
     * onCancel: not following; onError(userId): following or requested; onSuccess(text): the
     * service refused.
     */
    public void getFriendshipStatus(final String userId, final ActionCallback cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Reply reply = request("/friendships/show/" + userId + "/", null);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!reply.ok()) {
                            cb.onSuccess(reply.message());
                        } else if (reply.json.optBoolean("following") || reply.json.optBoolean("outgoing_request")) {
                            cb.onError(userId);
                        } else {
                            cb.onCancel();
                        }
                    }
                });
            }
        });
    }

    /**
     * Followed (or requested): onError(userId). Refused: onSuccess with the service's message, or
     * its whole body when it is no JSON.
     */
    public void followUser(final String userId, final LoginCallback cb) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> form = new HashMap<>();
                synchronized (cookies) {
                    form.put("_csrftoken", String.valueOf(cookies.get("csrftoken")));
                    form.put("_uid", String.valueOf(cookies.get("ds_user_id")));
                }
                form.put("user_id", userId);
                final Reply reply = request("/friendships/create/" + userId + "/", form);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (reply.ok()) {
                            cb.onError(userId);
                        } else {
                            cb.onSuccess(reply.message());
                        }
                    }
                });
            }
        });
    }

    private UserProfile readUser(JSONObject user) throws Exception {
        UserProfile profile = new UserProfile();
        profile.userId = user.getString("pk");
        profile.username = user.getString("username");
        profile.phone = profile.username;
        profile.country = user.optString("full_name");
        profile.biography = user.optString("biography");
        profile.pictureUrl = user.optString("profile_pic_url");
        profile.followers = user.optInt("follower_count");
        profile.following = user.optInt("following_count");
        profile.mediaCount = user.optInt("media_count");
        String website = user.optString("external_url");
        profile.city = website.length() > 0 ? website : null;
        profile.isPrivate = user.optBoolean("is_private");
        return profile;
    }

    private String baseUrl() {
        return ApplicationLoader.applicationContext.getString(R.string.IG_URL);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * GET when form is null, else a form POST; a failed exchange is a reply with code 0.
     */
    private Reply request(String path, Map<String, String> form) {
        Reply reply = new Reply();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            StringBuilder cookieHeader = new StringBuilder();
            synchronized (cookies) {
                for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                    if (cookie.getValue() != null) {
                        cookieHeader.append(cookie.getKey()).append('=').append(cookie.getValue()).append("; ");
                    }
                }
            }
            connection.setRequestProperty("Cookie", cookieHeader.toString());
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> field : form.entrySet()) {
                    body.append(encode(field.getKey())).append('=').append(encode(field.getValue())).append('&');
                }
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            reply.code = connection.getResponseCode();
            InputStream in = reply.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            reply.body = bytes.toString("UTF-8");
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    continue;
                }
                for (String setCookie : header.getValue()) {
                    String pair = setCookie.split(";")[0];
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        reply.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
            reply.json = new JSONObject(reply.body);
        } catch (Exception ignore) {
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return reply;
    }

    private static void post(Runnable runnable) {
        ApplicationLoader.applicationHandler.post(runnable);
    }

    private static void deliverError(final Object cb, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cb instanceof AccountCallback) {
                    ((AccountCallback) cb).onError(message);
                } else if (cb instanceof CommentCallback) {
                    ((CommentCallback) cb).onError(message);
                } else if (cb instanceof SearchCallback) {
                    ((SearchCallback) cb).onError(message);
                }
            }
        });
    }

    private static class Reply {
        int code;
        String body = "";
        JSONObject json;
        Map<String, String> cookies = new HashMap<>();

        boolean ok() {
            return code == 200 && json != null && "ok".equals(json.optString("status"));
        }

        boolean loginRequired() {
            return message().contains("login_required");
        }

        /** The service's message; its whole body when that is no JSON. */
        String message() {
            if (json != null && json.has("message")) {
                return json.optString("message");
            }
            return body;
        }

        /** A private or refused resource is "APINotAllowedError", a missing one "APINotFoundError". */
        String apiError() {
            if (loginRequired()) {
                return message();
            } else if (code == 403) {
                return "APINotAllowedError";
            } else if (code == 404) {
                return "APINotFoundError";
            }
            return message();
        }
    }
}
