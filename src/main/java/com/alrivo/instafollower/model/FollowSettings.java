package com.alrivo.instafollower.model;

/**
 * All fields are public and mutable; ints start at zero, booleans false.
 */
public class FollowSettings {
    /**
     * No field has a range check, so negative counts are kept as given.
     */
    public int submitCount;
    public int followAddCoin;
    public int unfollowBlockTime;
    public int unfollowErrorCountLimit;
    public boolean autoFollow;
    public boolean checkUserBlocked;
    public boolean setOrderError;
    public boolean checkFollow;
}
