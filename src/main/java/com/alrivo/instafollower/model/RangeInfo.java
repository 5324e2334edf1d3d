package com.alrivo.instafollower.model;

/**
 * A row of the daily follow ranking; the numbers default to zero.
 */
public class RangeInfo {
    public String username;
    public int follows;
    public int award;
}
