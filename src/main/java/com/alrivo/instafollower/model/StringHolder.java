/*
 * A mutable string holder whose value starts as an empty string rather than null.
 */
package com.alrivo.instafollower.model;

public class StringHolder {
    private String value = "";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
