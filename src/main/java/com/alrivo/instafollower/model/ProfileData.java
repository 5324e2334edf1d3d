package com.alrivo.instafollower.model;

/**
 * Boxed Integer fields stay null until set, so unboxing an unset one throws.
 */
public class ProfileData {
    public String username;
    public Integer userId;
    public String fullName;
    public String biography;
    public String website;
    public Integer posts;
    public Integer followers;
    public Integer following;
    public Integer rank;
}
