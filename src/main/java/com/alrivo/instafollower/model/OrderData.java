/*
 * One order's id, picture URL, count, status and received; boxed, so null until set.
 */
package com.alrivo.instafollower.model;

public class OrderData {
    public Integer id;
    public String pictureUrl;
    public Integer count;
    public Integer status;
    public Integer received;
}
