package com.alrivo.instafollower.model;

public class SettingsFlags {
    public boolean autoLogin  = false;
    public boolean notifications = false;
    public String language = null;
    public String theme = null;
    public String region = null;
    /**
     * rating is the only string here with a non-null default, the text "0".
     */
    public String rating = "0";
    public String token = null;
    public String email = null;
    public String skuPack = null;
    public String storeType = null;
}
