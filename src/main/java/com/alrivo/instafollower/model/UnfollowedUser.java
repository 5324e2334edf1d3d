/*
 * Describes one unfollowed user entry; position defaults to 1, while state and flags default to 0.
 */
package com.alrivo.instafollower.model;

public class UnfollowedUser {
    public String title;
    public String url;
    public int position = 1;
    public int state = 0;
    public int flags = 0;
    public String userId;
    public String addedDate;
}
