package com.alrivo.instafollower.model;

/**
 * A follower order's statistics; the counts are kept as the strings the server sends.
 */
public class OrderStatus {
    public String requestCount;
    public String receivedCount;
    public String remainingCount;
    public String othersUnfollowCount;
    public String addedCoins;
    public String youUnfollowCount;
    public String removedCoins;
    /**
     * Unlike the string counts, status and userCoins are plain ints and start at 0.
     */
    public int status;
    public int userCoins;
}
