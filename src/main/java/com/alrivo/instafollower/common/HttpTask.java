package com.alrivo.instafollower.common;

import android.content.Context;

import com.alrivo.instafollower.callback.LoginCallback;

import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.NameValuePair;

/**
 * ServerRequestTask as a GET: params (NameValuePair items) go into the query string, headers
 * (NameValuePair items) are sent as request headers. Same callbacks: the body goes to onError.
 */
public class HttpTask extends ServerRequestTask {

    public HttpTask(Context context, LoginCallback callback, ArrayList params, ArrayList headers) {
        super(context, callback, toMap(params));
        this.headers.putAll(toMap(headers));
        this.method = "GET";
    }

    private static HashMap<String, String> toMap(ArrayList pairs) {
        HashMap<String, String> map = new HashMap<>();
        if (pairs != null)
            for (Object pair : pairs)
                map.put(((NameValuePair) pair).getName(), ((NameValuePair) pair).getValue());
        return map;
    }
}
