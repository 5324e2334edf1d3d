/*
 * Holds a service's name, link, text, image, price and quantity limits, where quantity defaults to
 * 1 and the other numbers to 0, plus login summary fields.
 */
package com.alrivo.instafollower.model;

public class ServiceItem {
    public String name;
    public String link;
    public String description;
    public String imageUrl;
    public Integer price = 0;
    public Integer quantity = 1;
    public Integer maxQuantity = 0;
    public Integer minQuantity = 0;
    // The login summary (ApiClient.parseLoginInfo).
    public String userId;
    public String nickname;
    public int coins;
    public int specialOffer;
    public int banned;
    public String notice;
    public String notificationInfo;
}
