package com.alrivo.instafollower.model;

/**
 * Boxed fields default to null, so unboxing an unset one throws NullPointerException.
 */
public class OrderData {
    public Integer id;
    public String status;
    public Integer amount;
    public Integer price;
    public Integer quantity;
}
