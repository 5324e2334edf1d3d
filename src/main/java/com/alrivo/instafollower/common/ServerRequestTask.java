package com.alrivo.instafollower.common;

import android.content.Context;
import android.os.AsyncTask;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.LoginCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the web service off the main thread: the params go as a UTF-8 form POST.
 * The reply body is handed to callback.onError(body); callback.onSuccess is called only when
 * there is no usable reply (no connection, a status other than 200, or an empty body).
 */
public class ServerRequestTask extends AsyncTask<String, Void, String> {
    private final Context context;
    private final LoginCallback callback;
    private final HashMap<String, String> params;
    protected final HashMap<String, String> headers = new HashMap<>();
    protected String method = "POST";

    public ServerRequestTask(Context context, LoginCallback callback, HashMap<String, String> params) {
        this.context = context;
        this.callback = callback;
        this.params = params != null ? params : new HashMap<String, String>();
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            boolean post = method.equals("POST");
            String url = urls[0];
            if (!post && form.length() > 0)
                url += (url.contains("?") ? "&" : "?") + form;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            conn.setRequestProperty(context.getString(R.string.UserAgent), context.getString(R.string.Negahetazeh_Agent));
            for (Map.Entry<String, String> header : headers.entrySet())
                conn.setRequestProperty(header.getKey(), header.getValue());
            if (post) {
                byte[] bytes = form.toString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(bytes.length);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            if (conn.getResponseCode() != 200)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                body.write(buf, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String body) {
        if (body == null || body.trim().length() == 0)
            callback.onSuccess("");
        else
            callback.onError(body);
    }
}
