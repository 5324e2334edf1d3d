package com.alrivo.instafollower.model;

public class TaskSettings {
    public String label;
    public String hint;
    /**
     * Five ascending default prices; each instance gets its own array.
     */
    public Integer[] prices = {40, 200, 1000, 2000, 10000};
    public int minCount = 0;
    public int maxCount = 0;
    public int delay = 0;
    public int step = 0;
    public int limit = 0;
    public boolean active = false;
    public int retries = 2;
}
