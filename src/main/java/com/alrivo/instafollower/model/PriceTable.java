/*
 * Holds eight ascending price tiers, from 40 up to 10000, in a mutable array.
 */
package com.alrivo.instafollower.model;

public class PriceTable {
    public Integer[] prices = {40, 100, 200, 400, 1000, 2000, 4000, 10000};
}
