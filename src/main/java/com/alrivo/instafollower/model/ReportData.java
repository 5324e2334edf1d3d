package com.alrivo.instafollower.model;

public class ReportData {
    public String title;
    public String body;
    public int count;
    /**
     * Pages are counted from 1; count and limit start at zero.
     */
    public int page = 1;
    public int limit;
}
