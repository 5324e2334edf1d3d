/*
 * Holds one API reply: a JSON object or array, a message and a success flag.
 */
package com.alrivo.instafollower.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ApiResponse Model class.
 */
public class ApiResponse {
    public JSONObject json;
    public JSONArray array;
    public String message;
    public boolean success;
}
