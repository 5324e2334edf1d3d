/*
 * Holds an account's credentials, location, biography, pictures and counts. Every string starts
 * null, the boxed counters start at 0 and the boolean flags start false, so a counter that was
 * never loaded reads 0 rather than null.
 */
package com.alrivo.instafollower.model;

public class UserProfile {
    public String username;
    public String password;
    public String country;
    public String city;
    public String biography = null;
    public String pictureUrl = null;
    public String phone;
    public String userId;
    public int age;
    public Integer followers = 0;
    public Integer following = 0;
    public boolean isPrivate = false;
    public Integer coins = 0;
    public Integer checkState = 0;
    public String avatarUrl;
    public boolean enabled = false;
    public Integer mediaCount = 0;
    public boolean blocked = false;
}
