package com.alrivo.instafollower.model;

/**
 * All fields are public and mutable; ints start at zero, booleans false.
 */
public class ListState {
    public int count;
    public int priority;
    public int offset;
    public int limit;
    public boolean enabled;
    public boolean sorted;
    public boolean locked;
    public boolean visible;
}
