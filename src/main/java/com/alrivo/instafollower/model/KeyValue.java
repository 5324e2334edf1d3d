/*
 * Pairs a string key with an int count that defaults to zero.
 */
package com.alrivo.instafollower.model;

public class KeyValue {
    public String key;
    public int count;
}
