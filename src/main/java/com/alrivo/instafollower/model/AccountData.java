package com.alrivo.instafollower.model;

public class AccountData {
    public String login;
    public String password;
    /**
     * New instances count as logged in; the other boxed numbers stay null until set.
     */
    public Boolean loggedIn = true;
    public Boolean premium = false;
    public Integer userId;
    public Integer followers;
    public Integer following;
    public Integer state;
    public String session;
    public String avatar;
    public String token;
}
