package com.alrivo.instafollower.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.common.AppUtils;
import com.alrivo.instafollower.common.Prefs;
import com.alrivo.instafollower.common.SessionManager;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.google.android.gms.iid.InstanceID;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GCMRegistrationIntentService extends IntentService {


    public GCMRegistrationIntentService() {
        // The empty string only names the worker thread.
        super("");
    }

    /**
     * Success is a substring check for "result" and ":1" in the raw response. A null response from
     * post throws here and returns false.
     */
    private Boolean registerToken(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "register");
        params.put("tokenid", token);
        params.put("userid", SessionManager.getUserId());
        try {
            String response = post(AppUtils.getString(R.string.WS_URL) + "/gcm/view", params);
            if (response.contains("result") && response.contains(":1")) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Always broadcasts "RegistrationSuccess" once a token is obtained, even if the server rejects
     * it. "RegistrationError" is sent only when getting the token throws.
     */
    private void registerGcm() {
        Intent registrationComplete;
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);


            registrationComplete = new Intent("RegistrationSuccess");
            registrationComplete.putExtra("token", token);
            String tokenOld = Prefs.getString(ApplicationLoader.applicationContext, "GCMTOKEN", "");
            // The token is stored only after the server confirms it. A failed registration is
            // therefore retried on the next run, and an unchanged token is not resent.
            if (!"".equals(token) && !tokenOld.equals(token)) {
                if(registerToken(token))
                    Prefs.putString(ApplicationLoader.applicationContext, "GCMTOKEN", token);
            }
        } catch (Exception e) {
            registrationComplete = new Intent("RegistrationError");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Throws IllegalArgumentException for a malformed URL. Any other failure, including a non-200
     * status, is logged and returns null.
     */
    public String post(String urlStr, Map<String, String> values) {
        String ret = null;
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("URL invalid:" + urlStr);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = values.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
            if (iterator.hasNext())
                bodyBuilder.append('&');
        }
        String body = bodyBuilder.toString();
        // The fixed-length streaming mode below needs this exact byte count before the connection
        // opens.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            if (status != 200) {
                throw new IOException("Post fail with error code:" + status);
            } else {
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder inputLine = new StringBuilder();
                String tmp;
                while ((tmp = in.readLine()) != null) {
                    // Each line gets "\n" back, so the result always ends with a newline when
                    // non-empty.
                    inputLine.append(tmp + "\n");
                }
                ret = inputLine.toString();
                in.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return ret;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGcm();
    }
}
