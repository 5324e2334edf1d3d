package com.alrivo.instafollower.model;

public class MediaItem {
    public String picId;
    public String picUrl;
    /**
     * New instances count as images; the other boxed numbers stay null until set.
     */
    public Boolean isImage = true;
    public Boolean premium = false;
    /**
     * Unboxing likes, views, following or state before they are set throws NullPointerException.
     */
    public Integer likes;
    public Integer views;
    public Integer following;
    public Integer state;
    public String session;
    public String picLink;
    public String token;
}
