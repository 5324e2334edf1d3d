package com.alrivo.instafollower.model;

public class SpecialOffer {
    /**
     * A new instance is inactive and not shown on start; the text fields stay null until set.
     */
    public boolean active  = false;
    public boolean showOnStart = false;
    public String language = null;
    public String theme = null;
    public String message = null;
    /**
     * targetUserId is the only string here with a non-null default, the text "0".
     */
    public String targetUserId = "0";
    public String targetUsername = null;
    public String targetPicture = null;
    public String skuPack = null;
    public String storeType = null;
}
