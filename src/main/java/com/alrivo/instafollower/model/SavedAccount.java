package com.alrivo.instafollower.model;

/**
 * One row of the local "userslist" table: a saved account with its photo-service cookies.
 */
public class SavedAccount {
    public String id;
    public String userId;
    public String username;
    public String profilePicture;
    /**
     * These five follow SessionManager's cookie order: cuid, cun, mid, sid, ct.
     */
    public String cuid;
    public String cun;
    public String mid;
    public String sid;
    public String ct;
}
