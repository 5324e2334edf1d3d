package com.alrivo.instafollower.model;

/**
 * Boxed Integer fields start at 0 rather than null until reassigned; all strings start null.
 */
public class UserProfile {
    public String username;
    public String password;
    public String country;
    public String city;
    public String address = null;
    public String zip = null;
    public String phone;
    public String email;
    public int age;
    public Integer planId = 0;
    public Integer credits = 0;
    public boolean verified = false;
    public Integer limitA = 0;
    public Integer limitB = 0;
    public String avatarUrl;
    public boolean enabled = false;
    public Integer level = 0;
    public boolean blocked = false;
}
