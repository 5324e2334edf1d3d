/*
 * Boxed Integer counters per activity kind; each stays null until it is assigned.
 */
package com.alrivo.instafollower.model;

public class CounterData {
    public Integer comments;
    public Integer likes;
    public Integer follows;
    public Integer unfollows;
    public Integer views;
    public Integer coins;
}
