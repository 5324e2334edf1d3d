package com.alrivo.instafollower.common;

import cz.msebera.android.httpclient.Header;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.callback.AccountCallback;
import com.alrivo.instafollower.callback.BalanceCallback;
import com.alrivo.instafollower.callback.CountCallback;
import com.alrivo.instafollower.callback.FollowerCallback;
import com.alrivo.instafollower.callback.FollowingCallback;
import com.alrivo.instafollower.callback.GiftCallback;
import com.alrivo.instafollower.callback.HistoryCallback;
import com.alrivo.instafollower.callback.LikeCallback;
import com.alrivo.instafollower.callback.LoginCallback;
import com.alrivo.instafollower.callback.MediaCallback;
import com.alrivo.instafollower.callback.OrderCallback;
import com.alrivo.instafollower.callback.PermissionCallback;
import com.alrivo.instafollower.callback.PhotoListCallback;
import com.alrivo.instafollower.callback.ProfileCallback;
import com.alrivo.instafollower.callback.ProgressCallback;
import com.alrivo.instafollower.callback.SettingsCallback;
import com.alrivo.instafollower.callback.StatsCallback;
import com.alrivo.instafollower.callback.TagListCallback;
import com.alrivo.instafollower.callback.TaskCallback;
import com.alrivo.instafollower.callback.UserInfoCallback;
import com.alrivo.instafollower.callback.UserListCallback;
import com.alrivo.instafollower.core.ApplicationLoader;
import com.alrivo.instafollower.model.ApiResponse;
import com.alrivo.instafollower.model.KeyValue;
import com.alrivo.instafollower.model.FollowSettings;
import com.alrivo.instafollower.model.UnfollowedUser;
import com.alrivo.instafollower.model.OrderData;
import com.alrivo.instafollower.model.OrderStatus;
import com.alrivo.instafollower.model.PriceTable;
import com.alrivo.instafollower.model.TicketMessage;
import com.alrivo.instafollower.model.RangeInfo;
import com.alrivo.instafollower.model.ReportData;
import com.alrivo.instafollower.model.ServiceItem;
import com.alrivo.instafollower.model.SpecialOffer;
import com.alrivo.instafollower.model.FollowerOrderInfo;
import com.alrivo.instafollower.model.NamedValue;
import com.alrivo.instafollower.model.UserProfile;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the app's web service: each public method posts form parameters to one endpoint and
 * reports the parsed reply through the given callback. Every reply is read as an envelope with
 * "result", "error", "dataObject", "dataArray" and an optional "tn" token.
 */
public class ApiClient {
    /**
     * Shared instance created lazily by getInstance.
     */
    private static ApiClient instance;
    private AsyncHttpClient httpClient;

    public ApiClient(){
        initClient();
    }

    /**
     * Creates the shared instance on first use. The constructor is public, so callers that use new
     * get separate clients.
     */
    public static ApiClient getInstance(){
        if(instance == null){
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Builds the login summary from dataObject. A null json throws inside the try, so the method
     * returns null and callers report the generic error. Missing keys leave the ServiceItem
     * defaults in place.
     */
    private ServiceItem parseLoginInfo(JSONObject json) {
        ServiceItem result = null;
        try{
            result = new ServiceItem();
            if(json.has("in")){
                result.userId = json.getString("in");
            }
            if(json.has("nn")){
                result.nickname = json.getString("nn");
            }
            if(json.has("cn")){
                result.coins = json.getInt("cn");
            }
            if(json.has("sp")){
                result.specialOffer = json.getInt("sp");
            }

            if(json.has("bn")){
                result.banned = json.getInt("bn");
            }
            if(json.has("mn")){
                result.notice = json.getString("mn");
            }
            if(json.has("ntpi")){
                result.notificationInfo = json.getString("ntpi");
            }
            // These three keys also set process-wide values on ApplicationLoader as a side effect.
            // They are only overwritten when the key is present, so an earlier value survives a
            // reply that omits it.
            if(json.has("bfo")){
                ApplicationLoader.bfoEnabled = json.getBoolean("bfo");
            }
            if(json.has("tca")){
                ApplicationLoader.tcaEnabled = json.getBoolean("tca");
            }
            if(json.has("nsk")){
                ApplicationLoader.nskKey = json.getString("nsk");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            // Any bad field type discards the whole summary rather than returning a partly filled
            // one.
            result = null;
        }
        return result;
    }

    /**
     * Only sendContactMessage posts through this client. Every other call goes through
     * ServerRequestTask.
     */
    private void initClient() {
        httpClient = new AsyncHttpClient();
        // Both the header name and its value come from string resources, so changing either needs
        // no code change.
        httpClient.addHeader(AppUtils.getString(R.string.UserAgent), AppUtils.getString(R.string.Negahetazeh_Agent));
    }

    // Reads the common response envelope and stores a new token when the server sends one.
    private ApiResponse parseResponse(JSONObject json) {
        ApiResponse result = null;
        try{
            // A null or empty object yields null, and every caller treats null as the generic
            // error.
            if(json != null && json.length() > 0){
                result = new ApiResponse();
                if(json.has("result")){
                    result.success = json.getBoolean("result");
                }
                if(json.has("error")){
                    result.message = json.getString("error");
                }
                if(json.has("dataObject")){
                    result.json = json.getJSONObject("dataObject");
                }
                if(json.has("dataArray")){
                    result.array = json.getJSONArray("dataArray");
                }
                // The token is stored whenever "tn" is present, even on a reply whose result is
                // false.
                if(json.has("tn")){
                    SessionManager.setUserToken(json.getString("tn"));
                }
            }
        } catch (Exception ex){
            // A parse failure returns null rather than a partly filled envelope.
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Logs in with the user id and username and delivers the login summary. The "aks" field binds the
     * request to this device; see below.
     */
    public void login(final StatsCallback callback, String userId, String username, int version) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("un", username);
            params.put("vr", "" + version);
            // "aks" is the string "androidId,username" encrypted with a key that is the hash of
            // the decrypted apks resource. For example, Android ID "a1b2" and user "42" encrypt
            // the text "a1b2,42". The key is rebuilt on every request.
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            // In this task the server reply arrives through onError, and onSuccess is only reached
            // when there is no usable reply. Every request method below follows the same
            // convention.
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    // Reaching onSuccess means no parsable body, so the caller gets the generic
                    // error text.
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    // A success envelope without dataObject makes parseLoginInfo
                                    // return null, which is reported as the generic error.
                                    ServiceItem info = parseLoginInfo(response.json);
                                    if(info != null){
                                        callback.onStatsLoaded(info);
                                    } else{
                                        callback.onError(AppUtils.getString(R.string.errGetingData));
                                    }
                                } else{
                                    // This only acts when the message is exactly "UserNotFound";
                                    // other messages pass through unchanged.
                                    handleUserNotFound(response.message);
                                    // "UserNotFound" is replaced by the generic text so the raw
                                    // code is never shown. If the server sent no "error" field,
                                    // message is null, equals throws, and the catch below reports
                                    // the generic text.
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_login_login));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Same request and reply handling as login, sent to the index endpoint instead.
     */
    public void loginIndex(final StatsCallback callback, String userId, String username, int version) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("un", username);
            params.put("vr", "" + version);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ServiceItem info = parseLoginInfo(response.json);
                                    if(info != null){
                                        callback.onStatsLoaded(info);
                                    } else{
                                        callback.onError(AppUtils.getString(R.string.errGetingData));
                                    }
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_login_index));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches the coin transfer history. This call sends no "aks" field.
     */
    public void getTransferCoinHistory(final LikeCallback callback, String userId, String filterType) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("tp", filterType);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    // records is null, not an empty list, when the server returns
                                    // no entries or no dataArray.
                                    ArrayList<NamedValue> records = parseTransferHistory(response.array);
                                    callback.onLikesLoaded(records);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_transfer_coin_history));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Maps each array entry to a NamedValue. An empty or missing array returns null. A single
     * bad entry also discards the whole list.
     */
    private ArrayList<NamedValue> parseTransferHistory(JSONArray array) {
        ArrayList<NamedValue> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    NamedValue record = new NamedValue();
                    if(json.has("un")){
                        record.name = json.getString("un");
                    }
                    if(json.has("dt")){
                        record.value = json.getString("dt");
                    }
                    if(json.has("ct")){
                        record.score = json.getInt("ct");
                    }
                    result.add(record);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Returns the "id" of dataObject, or 0 when the object is null, the key is missing, or the
     * value is not an int.
     */
    private int getId(JSONObject json) {
        int result = 0;
        try{
            if(json != null && json.has("id")){
                result = json.getInt("id");
            }
        }catch (Exception ex){}
        return result;
    }

    /**
     * Fetches the view order list. The reply is parsed by parseViewOrders.
     */
    public void getViewOrderList(final GiftCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<OrderData> orders = parseViewOrders(response.array);
                                    // orders may be null for an empty list, and the callback
                                    // receives it as is.
                                    callback.onGiftsLoaded(orders);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_view_order_list));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Returns "gcn" from dataObject, or 0 when it is absent or cannot be read.
     */
    private int getGiftCoinCount(JSONObject json) {
        int result = 0;
        try{
            if(json != null && json.has("gcn")){
                result = json.getInt("gcn");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Lists users for the given order type "st". The reply is parsed by parseUserList, so an empty
     * result arrives as null.
     */
    public void getUserOrderList(final OrderCallback callback, String userId, int type) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("st", "" + type);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<UserProfile> users = parseUserList(response.array);
                                    callback.onOrdersLoaded(users);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_user_order_list));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Parses like orders. It uses the same keys as parseViewOrders: id, img, ct, rv, st. An empty
     * or missing array gives null, and one bad entry discards the whole list.
     */
    private ArrayList<OrderData> parseLikeOrders(JSONArray array) {
        ArrayList<OrderData> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    OrderData order = new OrderData();
                    if(json.has("id")){
                        order.id = json.getInt("id");
                    }
                    if(json.has("img")){
                        order.pictureUrl = json.getString("img");
                    }
                    if(json.has("ct")){
                        order.count = json.getInt("ct");
                    }
                    if(json.has("rv")){
                        order.received = json.getInt("rv");
                    }
                    if(json.has("st")){
                        order.status = json.getInt("st");
                    }
                    result.add(order);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Parses view orders with the same key set as parseLikeOrders. Empty or missing input gives
     * null.
     */
    private ArrayList<OrderData> parseViewOrders(JSONArray array) {
        ArrayList<OrderData> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    OrderData order = new OrderData();
                    if(json.has("id")){
                        order.id = json.getInt("id");
                    }
                    if(json.has("img")){
                        order.pictureUrl = json.getString("img");
                    }
                    if(json.has("ct")){
                        order.count = json.getInt("ct");
                    }
                    if(json.has("rv")){
                        order.received = json.getInt("rv");
                    }
                    if(json.has("st")){
                        order.status = json.getInt("st");
                    }
                    result.add(order);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Searches users by username. The results are parsed with the full user fields, including
     * picture and coins.
     */
    public void searchUser(final OrderCallback callback, String userId, String username) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("un", username);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<UserProfile> users = parseUserList(response.array);
                                    callback.onOrdersLoaded(users);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_search_user));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Same request shape as searchUser on a different endpoint. The results carry only id,
     * username and short biography.
     */
    public void searchUsername(final OrderCallback callback, String userId, String username) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("un", username);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<UserProfile> users = parseRatedUsers(response.array);
                                    callback.onOrdersLoaded(users);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_search_username));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Reads id, username and "bo" into country. Unlike parseUserList, it checks for a null
     * array itself.
     */
    private ArrayList<UserProfile> parseRatedUsers(JSONArray array) {
        ArrayList<UserProfile> result = null;
        try{
            if(array != null && array.length() > 0){
                result = new ArrayList<>();
                for(int i = 0; i < array.length(); i++){
                    UserProfile profile = new UserProfile();
                    JSONObject json = array.getJSONObject(i);
                    if(json.has("ui")){
                        profile.userId = json.getString("ui");
                    }
                    if(json.has("un")){
                        profile.phone = json.getString("un");
                    }
                    if(json.has("bo")){
                        profile.country = json.getString("bo");
                    }
                    result.add(profile);
                }
            }

        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Fetches the shop purchase history as ReportData entries.
     */
    public void getShopHistory(final FollowingCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<ReportData> history = parseUserHistory(response.array);
                                    callback.onFollowingLoaded(history);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_shop_history));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Reads date, pack, coins, type and status for each history row. An empty or missing array
     * gives null.
     */
    private ArrayList<ReportData> parseUserHistory(JSONArray array) {
        ArrayList<ReportData> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    ReportData report = new ReportData();
                    JSONObject json = array.getJSONObject(i);
                    if(json.has("dt")){
                        report.date = json.getString("dt");
                    }
                    if(json.has("pk")){
                        report.pack = json.getString("pk");
                    }
                    if(json.has("cn")){
                        report.count = json.getInt("cn");
                    }
                    if(json.has("tp")){
                        report.type = json.getInt("tp");
                    }
                    if(json.has("st")){
                        report.status = json.getInt("st");
                    }
                    result.add(report);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Fetches unfollow counts per date together with a discount count from dataObject.
     */
    public void getUnfollowDate(final HistoryCallback callback, String userId) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    // getDiscountCount returns 0 when dataObject is missing, so a
                                    // list can arrive with a zero count.
                                    callback.onHistoryLoaded(parseUnfollowDates(response.array), getDiscountCount(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_unfollow_date));
        } catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Returns "dc" or 0. A null json throws inside the try and also yields 0.
     */
    private int getDiscountCount(JSONObject json) {
        int result = 0;
        try{
            if(json.has("dc")){
                result = json.getInt("dc");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps each entry to a date and count pair. Empty or missing input gives null.
     */
    private ArrayList<KeyValue> parseUnfollowDates(JSONArray array) {
        ArrayList<KeyValue> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    KeyValue item = new KeyValue();
                    if(json.has("dt")){
                        item.key = json.getString("dt");
                    }
                    if(json.has("ct")){
                        item.count = json.getInt("ct");
                    }
                    result.add(item);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Fetches a contact list page. ticketId is sent as "pr".
     */
    public void getUserContactList(final UserListCallback callback, String userId, int ticketId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("pr", "" + ticketId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<TicketMessage> messages = parseTicketMessages(response.array);
                                    callback.onUsersLoaded(messages);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_user_contact_list));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Maps the server keys to TicketMessage fields as written below. A null or empty array gives null.
     */
    private ArrayList<TicketMessage> parseTicketMessages(JSONArray array) {
        ArrayList<TicketMessage> result = null;
        try{
            if(array != null && array.length() > 0){
                result = new ArrayList<>();
                for(int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    TicketMessage message = new TicketMessage();
                    if(json.has("id")){
                        message.id = json.getInt("id");
                    }
                    if(json.has("in")){
                        message.userId = json.getString("in");
                    }
                    if(json.has("dp")){
                        message.department = json.getInt("dp");
                    }
                    if(json.has("pr")){
                        message.ticketId = json.getInt("pr");
                    }
                    if(json.has("sj")){
                        message.subject = json.getString("sj");
                    }
                    if(json.has("mg")){
                        message.message = json.getString("mg");
                    }
                    if(json.has("dt")){
                        message.date = json.getString("dt");
                    }
                    if(json.has("st")){
                        message.status = json.getInt("st");
                    }
                    if(json.has("adr")){
                        message.fromAdmin = json.getInt("adr");
                    }
                    result.add(message);
                }
                if(result.size() <= 0){
                    result = null;
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Loads the account details for a user id. The reply body goes to the debug log.
     */
    public void switchUserInfo(final AccountCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    // The raw body is logged before the generic error is reported.
                    DebugLog.debugPrint(result);
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            DebugLog.debugPrint(result);
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    // profile may be null when the reply has no dataObject, and it
                                    // is passed on unchecked.
                                    callback.onAccountLoaded(profile);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_switch_user_info));
        } catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Builds a UserProfile from dataObject and, like parseLoginInfo, updates the shared
     * ApplicationLoader flags. A null json returns null.
     */
    private static UserProfile parseUserDetail(JSONObject json) {
        UserProfile result = null;
        try{
            if(json != null){
                result = new UserProfile();
                if(json.has("in")){
                    result.userId = json.getString("in");
                }
                if(json.has("cn")){
                    result.coins = json.getInt("cn");
                }
                if(json.has("bn")){
                    // Only the value 1 counts as banned; any other int reads as not banned.
                    result.blocked = json.getInt("bn") == 1;
                }
                if(json.has("bnr")){
                    result.password = json.getString("bnr");
                }
                if(json.has("mn")){
                    result.avatarUrl = json.getString("mn");
                }
                if(json.has("bfo")){
                    ApplicationLoader.bfoEnabled = json.getBoolean("bfo");
                }
                if(json.has("tca")){
                    ApplicationLoader.tcaEnabled = json.getBoolean("tca");
                }
                if(json.has("nsk")){
                    ApplicationLoader.nskKey = json.getString("nsk");
                }
            }
        }catch (Exception ex){
            result = null;
        }
        return result;
    }

    /**
     * Fetches a list of int values, one per entry, as parsed by parseValueList.
     */
    public void getShopOff(PhotoListCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<Integer> values = parseValueList(response.array);
                                    callback.onPhotosLoaded(values);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_shop_off));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Reads "vl" from each entry. An entry without it becomes 0, so positions stay aligned with
     * the server array. For example, [{"vl":5},{}] gives [5, 0].
     */
    private ArrayList<Integer> parseValueList(JSONArray array) {
        ArrayList<Integer> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for(int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    result.add(json.has("vl") ? json.getInt("vl") : 0);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Fetches order statistics. viewerId is sent as "pt", and the request carries
     * "aks".
     */
    public void getUserStatistics(final UserInfoCallback callback, String ui, String viewerId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("pt", viewerId);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    OrderStatus info = parseStats(response.json);
                                    callback.onUserInfoLoaded(info);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_user_statistics));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * The count fields are kept as strings exactly as sent. Only status and coins are parsed as
     * ints.
     */
    private static OrderStatus parseStats(JSONObject json) {
        OrderStatus result = null;
        try{
            if(json != null){
                result = new OrderStatus();
                // A single unreadable field discards the whole object, and the result is null.
                try{
                    if(json.has("frq")){
                        result.requestCount = json.getString("frq");
                    }
                    if(json.has("frv")){
                        result.receivedCount = json.getString("frv");
                    }
                    if(json.has("frm")){
                        result.remainingCount = json.getString("frm");
                    }
                    if(json.has("fof")){
                        result.othersUnfollowCount = json.getString("fof");
                    }
                    if(json.has("fac")){
                        result.addedCoins = json.getString("fac");
                    }
                    if(json.has("fyu")){
                        result.youUnfollowCount = json.getString("fyu");
                    }
                    if(json.has("frc")){
                        result.removedCoins = json.getString("frc");
                    }
                    if(json.has("st")){
                        result.status = json.getInt("st");
                    }
                    if(json.has("cn")){
                        result.userCoins = json.getInt("cn");
                    }
                }catch (Exception ex){
                    if(ApplicationLoader.debug){
                        ex.printStackTrace();
                    }
                    result = null;
                }
            }
        }catch (Exception ex){}
        return result;
    }

    /**
     * Fetches today's ranking. Both extra numbers come from dataObject and default to 0 when it is
     * missing.
     */
    public void getTodayTopFollower(final MediaCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<RangeInfo> awards = parseAwards(response.array);
                                    // getFollowCount and getPageSize catch a null dataObject
                                    // themselves, so this call does not throw on that case.
                                    callback.onMediaLoaded(awards, getFollowCount(response.json), getPageSize(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_today_top_follower));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Returns "fl" or 0. A null json is caught and also gives 0.
     */
    private int getFollowCount(JSONObject json) {
        int result = 0;
        try{
            if(json.has("fl")){
                result = json.getInt("fl");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns "ps" or 0, with the same null handling as getFollowCount.
     */
    private int getPageSize(JSONObject json) {
        int result = 0;
        try{
            if(json.has("ps")){
                result = json.getInt("ps");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads username, follower count and award for each row. An empty or missing array gives null.
     */
    private ArrayList<RangeInfo> parseAwards(JSONArray array) {
        ArrayList<RangeInfo> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    RangeInfo range = new RangeInfo();
                    if(json.has("un")){
                        range.username = json.getString("un");
                    }
                    if(json.has("fl")){
                        range.follows = json.getInt("fl");
                    }
                    if(json.has("aw")){
                        range.award = json.getInt("aw");
                    }
                    result.add(range);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Fetches yesterday's ranking along with a date string and an award count from dataObject.
     */
    public void getYesterdayTopFollower(final TagListCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<RangeInfo> awards = parseAwardItems(response.array);
                                    callback.onTagsLoaded(awards, getDate(response.json), getAwardCount(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_yesterday_top_follower));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Returns "dt", or an empty string when it is absent or unreadable.
     */
    private String getDate(JSONObject json) {
        String result = "";
        try{
            if(json.has("dt")){
                result = json.getString("dt");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns "aw" or 0.
     */
    private int getAwardCount(JSONObject json) {
        int result = 0;
        try{
            if(json.has("aw")){
                result = json.getInt("aw");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the same keys as parseAwards. Empty or missing input gives null.
     */
    private ArrayList<RangeInfo> parseAwardItems(JSONArray array) {
        ArrayList<RangeInfo> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    RangeInfo range = new RangeInfo();
                    if(json.has("un")){
                        range.username = json.getString("un");
                    }
                    if(json.has("fl")){
                        range.follows = json.getInt("fl");
                    }
                    if(json.has("aw")){
                        range.award = json.getInt("aw");
                    }
                    result.add(range);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Redeems a gift code "cd" and reports the coin balance together with the gifted amount.
     */
    public void getGiftCoin(final ProgressCallback callback, String ui, String giftCode) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("cd", giftCode);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    DebugLog.debugPrint(result);
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            DebugLog.debugPrint(result);
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    // A reply without dataObject reports a balance of 0 instead of
                                    // an error.
                                    int coins = profile != null ? profile.coins : 0;
                                    callback.onProgress(coins, getGiftCoinCount(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_gift_coin));
        } catch (Exception ex){
            ex.printStackTrace();
            // Only this failure path uses the getDataError text; every other path uses
            // errGetingData.
            callback.onError(AppUtils.getString(R.string.getDataError));
        }
    }

    /**
     * Sends a contact message through the shared AsyncHttpClient rather than ServerRequestTask.
     * The callback roles are swapped: onError("OK") means sent, and onSuccess carries the error
     * text.
     */
    public void sendContactMessage(final LoginCallback callback, String email, String subject, String message, String deviceInfo) {
        try{
            RequestParams params = new RequestParams();
            params.put("email", email);
            params.put("subject", subject);
            params.put("message", message);
            params.put("appPack", deviceInfo);
            // This handler is passed to httpClient.post, so its callbacks follow the library's
            // success and failure split, unlike the inverted ServerRequestTask convention.
            JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    DebugLog.debugPrint(responseString);
                    // A non-JSON failure body is logged, and the caller gets the generic text.
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try{
                        DebugLog.debugPrint(errorResponse.toString());
                        // "UserNotFound" is masked here too, but unlike the other calls this path
                        // does not trigger logout. A null errorResponse throws and lands in the
                        // catch below.
                        callback.onSuccess(errorResponse.getString("message").equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : errorResponse.getString("message"));
                    }catch (Exception ex){
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try{
                        if(response != null){
                            DebugLog.debugPrint(response.toString());
                            // Any JSON reply counts as sent; its contents are not checked.
                            callback.onError("OK");
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            };
            // The callbacks run on the library's worker thread, so the caller must move to the
            // main thread before touching views.
            handler.setUsePoolThread(true);
            httpClient.post(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_contact_not_login), params, handler);
        }catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches the like price table.
     */
    public void getLikeCost(final SettingsCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    PriceTable prices = parseCostList(response.array);
                                    callback.onSettingsLoaded(prices);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_like_cost));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Stores entry i's "ct" in prices[i]. A missing or empty array still returns a PriceTable with
     * default prices. An array longer than prices throws and returns null.
     */
    private PriceTable parseCostList(JSONArray array) {
        PriceTable result = null;
        try{
            result = new PriceTable();
            if(array != null && array.length() > 0){
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    if(json.has("ct")){
                       result.prices[i] = json.getInt("ct");
                    }
                }
            }
        }catch (Exception ex){
            result = null;
        }
        return result;
    }

    /**
     * Reads the special offer flags and texts. A null json throws inside the try and returns null.
     */
    private SpecialOffer parseSpecialOffer(JSONObject json) {
        SpecialOffer result = null;
        try{
            result = new SpecialOffer();
            if(json.has("st")){
                result.active = json.getBoolean("st");
            }
            if(json.has("shd")){
                result.showOnStart = json.getBoolean("shd");
            }
            if(json.has("pk")){
                result.skuPack = json.getString("pk");
            }
            if(json.has("py")){
                result.storeType = json.getString("py");
            }
            if(json.has("mg")){
                result.message = json.getString("mg");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Records a purchase and reports the new coin balance. sku is sent as "su", shopId as
     * "shi", and status as "st".
     */
    public void saveUserBuy(final CountCallback callback, String ui, String un, String tn, String sku, String store, int shopId, int status) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("un", un);
            params.put("tn", tn);
            params.put("su", sku);
            params.put("mt", store);
            params.put("shi", "" + shopId);
            params.put("st", "" + status);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    // parseUserDetail returns null without dataObject.
                                    // Dereferencing it throws, and the catch below reports the
                                    // generic error.
                                    callback.onCount(profile.coins);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_save_user_buy));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Sends a new contact message. The callback roles are swapped: onError("Saved") means stored,
     * and onSuccess carries the error text.
     */
    public void sendNewContact(final LoginCallback callback, String ui, String sj, String mg, int ticketId, int st, int dp) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("sj", sj);
            params.put("mg", mg);
            // ticketId is sent under the key "pr".
            params.put("pr", "" + ticketId);
            params.put("st", "" + st);
            params.put("dp", "" + dp);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String response) {
                    try{
                        if(!AppUtils.isEmpty(response)){
                            JSONObject json = new JSONObject(response);
                            ApiResponse result = parseResponse(json);
                            if(result != null){
                                if(result.success){
                                    callback.onError("Saved");
                                } else{
                                    handleUserNotFound(result.message);
                                    callback.onSuccess(result.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : result.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_send_new_contact));
        }catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Submits a like order and reports the remaining coins.
     */
    public void submitLikeOrder(final CountCallback callback, String ui, String un, String pid, String pl, String pu, int ct, int stct) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("un", un);
            params.put("pid", pid);
            params.put("pl", pl);
            params.put("pu", pu);
            params.put("ct", "" + ct);
            params.put("stct", "" + stct);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    // A success reply without dataObject is reported as an error
                                    // rather than as a balance of 0.
                                    if(profile != null){
                                        callback.onCount(profile.coins);
                                    } else {
                                        callback.onError(AppUtils.getString(R.string.errGetingData));
                                    }
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_submit_like_order));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Submits a view order. It carries the token "tn" in addition to the like order fields, except
     * pid.
     */
    public void submitViewOrder(final CountCallback callback, String ui, String un, String pl, String pu, int ct, int stct, String tn) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("un", un);
            params.put("pl", pl);
            params.put("pu", pu);
            params.put("ct", "" + ct);
            params.put("tn", tn);
            params.put("stct", "" + stct);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    if(profile != null){
                                        callback.onCount(profile.coins);
                                    } else {
                                        callback.onError(AppUtils.getString(R.string.errGetingData));
                                    }
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_submit_view_order));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Submits a follower order and reports the remaining coins. A null profile ends in the catch
     * and the generic error.
     */
    public void submitOrder(final CountCallback callback, String ui, String un, String bo, String pic, String buyerId, int ct, int stct) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("un", un);
            params.put("bo", bo);
            params.put("pic", pic);
            params.put("pt", buyerId);
            params.put("ct", "" + ct);
            params.put("stct", "" + stct);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    callback.onCount(profile.coins);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_submit_order));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Starts or pauses an order, with the state sent as "st". Success is signalled as
     * onError("true"), and failure text goes to onSuccess.
     */
    public void startPauseOrder(final LoginCallback callback, String userId, int status) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("st", "" + status);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("true");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_start_pause_order));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Saves a shop pack and reports the new record id from dataObject, which is 0 when absent.
     */
    public void saveShopPack(final CountCallback callback, String ui, String su, String store) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("su", su);
            params.put("mt", store);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onCount(getId(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_save_shop_pack));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches the follower price slots and the rated flag "isr".
     */
    public void getBuyFollowerCost(final PermissionCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    String[] list = parseStringList(response.array);
                                    callback.onPermissionResult(list, isRated(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_buy_follower_cost));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Always returns five slots. Entry i's "ct" goes to slot i, and the other slots stay null. For
     * example, two entries fill slots 0 and 1. More than five entries throw, and the result is
     * null.
     */
    private String[] parseStringList(JSONArray array) {
        String[] result = null;
        try{
            result = new String[5];
            if(array != null && array.length() > 0){
                for (int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    if(json.has("ct")){
                        result[i] = json.getString("ct");
                    }
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Submits a paid follower order. purchaseToken is sent as "tn" and shopId as "shi".
     */
    public void submitBuyFollowerOrder(final CountCallback callback, String ui, String un, String pic, String bo, int ct, int stct, String purchaseToken, int shopId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("un", un);
            params.put("pic", pic);
            params.put("bo", bo);
            params.put("ct", "" + ct);
            params.put("tn", purchaseToken);
            params.put("stct", "" + stct);
            params.put("shi", "" + shopId);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    if(profile != null){
                                        callback.onCount(profile.coins);
                                    } else {
                                        callback.onError(AppUtils.getString(R.string.errGetingData));
                                    }
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_submit_buy_follower_order));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Returns "isr", or false when it is absent, unreadable, or the object is null.
     */
    private boolean isRated(JSONObject json) {
        boolean result = false;
        try{
            if(json.has("isr")){
                result = json.getBoolean("isr");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Checks the user's condition and reports the coin count from dataObject. A missing dataObject
     * ends in the catch and the generic error.
     */
    public void checkUserCondition(final CountCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    callback.onCount(profile.coins);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_user_check_condition));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches view prices for a post. It shares the five-slot parsing and rated flag with
     * getBuyFollowerCost.
     */
    public void getViewCost(final PermissionCallback callback, String ui, String pl, String pu) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("pl", pl);
            params.put("pu", pu);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    String[] list = parseStringList(response.array);
                                    callback.onPermissionResult(list, isRated(response.json));
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_view_cost));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches follower prices and order settings in one reply. dataArray fills the prices and
     * dataObject the rest.
     */
    public void getFollowerCostAndOrderInfo(final BalanceCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    FollowerOrderInfo settings = parseUserInfo(response.json, response.array);
                                    callback.onBalanceLoaded(settings);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_follower_cost_and_user_order_info));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Returns null unless dataObject is non-empty, even when the price array has entries.
     */
    private FollowerOrderInfo parseUserInfo(JSONObject json, JSONArray array) {
        FollowerOrderInfo result = null;
        try{
            if(json != null && json.length() > 0){
                try{
                    result = new FollowerOrderInfo();
                    if(array != null && array.length() > 0){
                        for (int i = 0; i < array.length(); i++){
                            JSONObject obj = array.getJSONObject(i);
                            if(obj.has("ct")){
                                // Entry i's "ct" goes to prices[i]. An array longer than prices
                                // throws, and the whole result becomes null.
                                result.prices[i] = obj.getInt("ct");
                            }
                        }
                    }
                    if(json.has("unf")){
                        result.unfollowCheckDays = json.getInt("unf");
                    }
                    if(json.has("cm")){
                        result.askRating = json.getBoolean("cm");
                    }
                    if(json.has("ct")){
                        result.requestCount = json.getInt("ct");
                    }
                    if(json.has("os")){
                        result.orderStatus = json.getInt("os");
                    }
                    if(json.has("in")){
                        result.notice = json.getString("in");
                    }
                    if(json.has("cn")){
                        result.coins = json.getInt("cn");
                    }
                    if(json.has("us")){
                        result.userStatus = json.getInt("us");
                    }
                    if(json.has("usr")){
                        result.blockReason = json.getString("usr");
                    }
                }catch (Exception ex){
                    if(ApplicationLoader.debug){
                        ex.printStackTrace();
                    }
                    result = null;
                }
            }
        }catch (Exception ex){}
        return result;
    }

    /**
     * Fetches the like order list. The reply is parsed by parseLikeOrders, so an empty list
     * arrives as null.
     */
    public void getLikeOrderList(final GiftCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<OrderData> orders = parseLikeOrders(response.array);
                                    callback.onGiftsLoaded(orders);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_like_order_list));
        }catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Marks the user as rated. Success is signalled as onError("Saved"), and failure text goes to
     * onSuccess.
     */
    public void setUserRated(final LoginCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("Saved");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_set_user_rated));
        }catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Buys the special offer and reports the new balance. "aks" is built from userId, the value sent
     * as "ui".
     */
    public void saveUserSpecialOff(final CountCallback callback, String buyerId, String userId, String username, String pictureUrl, String purchaseToken, String sku, String store, int shopId, int status) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("pt", buyerId);
            params.put("ui", userId);
            params.put("un", username);
            params.put("pic", pictureUrl);
            params.put("tn", purchaseToken);
            params.put("su", sku);
            params.put("mt", store);
            params.put("shi", "" + shopId);
            params.put("st", "" + status);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    callback.onCount(profile.coins);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_save_user_special_off));
        }catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Asks the server to recheck a like order by id. Success is onError("OK"), and failure text
     * goes to onSuccess.
     */
    public void recheckLikeOrder(final LoginCallback callback, String userId, int orderId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("id", "" + orderId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("OK");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_recheck_like_order));
        }catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Removes a user id "uid" from the list, with the same swapped callback roles.
     */
    public void removeUserFromList(final LoginCallback callback, String userId, String listedUserId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("uid", listedUserId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("OK");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_remove_user_from_list));
        }catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Asks the server to recheck a view order by id, with the same swapped callback roles.
     */
    public void recheckViewOrder(final LoginCallback callback, String userId, int orderId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("id", "" + orderId);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("OK");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_recheck_view_order));
        }catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches the special offer flags. The offer may be null when dataObject is missing.
     */
    public void getUserSpecialOff(final ProfileCallback callback, String ui) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    SpecialOffer offer = parseSpecialOffer(response.json);
                                    callback.onProfileLoaded(offer);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_special_off));
        } catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Saves an order with the "fi" value. Success is signalled as onError("Saved").
     */
    public void saveDaOrder(final LoginCallback callback, String userId, String orderUserId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("fi", orderUserId);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("Saved");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_da_order));
        } catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Reports an order error for the user. Success is signalled as onError("Saved").
     */
    public void setOrderError(final LoginCallback callback, String userId) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("Saved");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_set_order_error));
        } catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Fetches the next list of users to follow, plus the list settings, for the list type "lt".
     */
    public void getListForFollow(final TaskCallback callback, String userId, String listMode) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("lt", listMode);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<UserProfile> users = parseUserList(response.array);
                                    // The settings may be null when dataObject is missing. Only
                                    // the user list is required.
                                    FollowSettings state = parseSettings(response.json);
                                    // An empty user list parses to null and is reported as an
                                    // error, not as an empty task list.
                                    if(users != null){
                                        callback.onTasksLoaded(users, state);
                                    } else {
                                        callback.onError(AppUtils.getString(R.string.errGetingData));
                                    }
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_get_list_for_follow));
        } catch (Exception ex){
            ex.printStackTrace();
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Maps the server setting names onto FollowSettings fields. A null json returns null.
     */
    private FollowSettings parseSettings(JSONObject json) {
        FollowSettings result = null;
        try{
            result = new FollowSettings();
            if(json.has("submitCount")){
                result.submitCount = json.getInt("submitCount");
            }
            if(json.has("autoFollow")){
                result.autoFollow = json.getBoolean("autoFollow");
            }
            if(json.has("checkFollow")){
                result.checkFollow = json.getBoolean("checkFollow");
            }
            if(json.has("unfollowBlockTime")){
                result.unfollowBlockTime = json.getInt("unfollowBlockTime");
            }
            if(json.has("unfollowErrorCountLimit")){
                result.unfollowErrorCountLimit = json.getInt("unfollowErrorCountLimit");
            }
            if(json.has("checkUserInstagramBlocked")){
                result.checkUserBlocked = json.getBoolean("checkUserInstagramBlocked");
            }
            if(json.has("setOrderError")){
                result.setOrderError = json.getBoolean("setOrderError");
            }
            if(json.has("followAddCoin")){
                result.followAddCoin = json.getInt("followAddCoin");
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Reads id, username, biography, picture URL and coins for each user. An empty or missing
     * array gives null.
     */
    private ArrayList<UserProfile> parseUserList(JSONArray array) {
        ArrayList<UserProfile> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for(int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    UserProfile user = new UserProfile();
                    if(json.has("ui")){
                        user.userId = json.getString("ui");
                    }
                    if(json.has("un")){
                        user.phone = json.getString("un");
                    }
                    if(json.has("bo")){
                        user.biography = json.getString("bo");
                    }
                    if(json.has("upc")){
                        user.pictureUrl = json.getString("upc");
                    }
                    if(json.has("cn")){
                        user.coins = json.getInt("cn");
                    }
                    result.add(user);
                }
            }
        }catch (Exception ex){
            if(ApplicationLoader.debug){
                ex.printStackTrace();
            }
            result = null;
        }
        return result;
    }

    /**
     * Saves the unfollow list for type "lt" and returns the followers the server sends back.
     */
    public void saveUnfollow(final FollowerCallback callback, String userId, String unfollowedIds) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("lt", unfollowedIds);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    ArrayList<UnfollowedUser> unfollowed = parseUnfollowed(response.array);
                                    callback.onFollowersLoaded(unfollowed);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }

                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_save_unfollow));
        } catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Reads the user id and added date for each entry. An empty or missing array gives null.
     */
    private static ArrayList<UnfollowedUser> parseUnfollowed(JSONArray array) {
        ArrayList<UnfollowedUser> result = null;
        try{
            if(array.length() > 0){
                result = new ArrayList<>();
                for(int i = 0; i < array.length(); i++){
                    JSONObject json = array.getJSONObject(i);
                    UnfollowedUser user = new UnfollowedUser();
                    if(json.has("ui")){
                        user.userId = json.getString("ui");
                    }
                    if(json.has("ad")){
                        user.addedDate = json.getString("ad");
                    }
                    result.add(user);
                }
            }
        }catch (Exception ex){
            result = null;
        }
        return result;
    }

    /**
     * Marks an order as followed for username "un" and list type "lt". Success is
     * onError("Saved").
     */
    public void setFollowedOrder(final LoginCallback callback, String ui, String un, String lt) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", ui);
            params.put("un", un);
            params.put("lt", lt);
            AesDecryptor decryptor = new AesDecryptor();
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + ui,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    callback.onError("Saved");
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onSuccess(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onSuccess(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_set_followed_order));
        } catch (Exception ex){
            callback.onSuccess(AppUtils.getString(R.string.errGetingData));
        }
    }

    /**
     * Transfers coins from userId to receiverId: coins is sent as "cn" and count as "ct". Reports the updated
     * profile.
     */
    public void transferCoin(final AccountCallback callback, String userId, String receiverId, String coins, int count) {
        try{
            HashMap<String, String> params = new HashMap<>();
            params.put("ui", userId);
            params.put("sui", receiverId);
            params.put("cn", coins);
            params.put("ct", "" + count);
            AesDecryptor decryptor = new AesDecryptor();
            // The device binding uses userId, the value sent as "ui", not the "sui" value.
            params.put("aks", "" + AesEncryptor.encryptAes(ApplicationLoader.getAndroidId() + "," + userId,
                    AppUtils.hashString(new String(decryptor.decrypt(AppUtils.getString(R.string.apks))))));
            new ServerRequestTask(ApplicationLoader.applicationContext, new LoginCallback() {
                @Override
                public void onSuccess(String result) {
                    callback.onError(AppUtils.getString(R.string.errGetingData));
                }

                @Override
                public void onError(String result) {
                    try{
                        if(!AppUtils.isEmpty(result)){
                            JSONObject json = new JSONObject(result);
                            ApiResponse response = parseResponse(json);
                            if(response != null){
                                if(response.success){
                                    UserProfile profile = parseUserDetail(response.json);
                                    callback.onAccountLoaded(profile);
                                } else{
                                    handleUserNotFound(response.message);
                                    callback.onError(response.message.equals("UserNotFound") ? AppUtils.getString(R.string.errGetingData) : response.message);
                                }
                            } else{
                                callback.onError(AppUtils.getString(R.string.errGetingData));
                            }
                        } else{
                            callback.onError(AppUtils.getString(R.string.errGetingData));
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        callback.onError(AppUtils.getString(R.string.errGetingData));
                    }
                }
            }, params).execute(AppUtils.getString(R.string.WS_URL) + AppUtils.getString(R.string.WS_transfer_coin));
        } catch (Exception ex){
            callback.onError(AppUtils.getString(R.string.errGetingData));
        }
    }

    // Asks the user to log in again and logs out when the server no longer knows the user.
    private void handleUserNotFound(final String response) {
        // Posted to the main thread because the toast and logout touch the UI. Every failure
        // branch calls it with whatever message arrived.
        ApplicationLoader.applicationHandler.post(new Runnable() {
            @Override
            public void run() {
                // The equals runs on the constant, so a null message does nothing.
                if("UserNotFound".equals(response)){
                    ToastHelper.showToastResource(R.string.login_again, 2, false);
                    SessionManager.logout(ApplicationLoader.currentActivity);
                }
            }
        });
    }
}
