/*
 * Holds a name, a value string and an int score, zero by default.
 */
package com.alrivo.instafollower.model;

public class NamedValue {
    public String name;
    public String value;
    public int score;
}
