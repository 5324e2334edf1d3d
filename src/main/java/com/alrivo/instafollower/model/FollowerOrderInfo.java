package com.alrivo.instafollower.model;

public class FollowerOrderInfo {
    public String blockReason;
    public String notice;
    /**
     * Five ascending default prices; each instance gets its own array.
     */
    public Integer[] prices = {40, 200, 1000, 2000, 10000};
    /**
     * Counts and status start at 0. unfollowCheckDays is the only int default that is not zero.
     */
    public int requestCount = 0;
    public int maxCount = 0;
    public int orderStatus = 0;
    public int coins = 0;
    public int userStatus = 0;
    public boolean askRating = false;
    public int unfollowCheckDays = 2;
}
