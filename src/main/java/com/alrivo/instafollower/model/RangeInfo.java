package com.alrivo.instafollower.model;

/**
 * Nothing checks that start does not exceed end; both default to zero.
 */
public class RangeInfo {
    public String label;
    public int start;
    public int end;
}
