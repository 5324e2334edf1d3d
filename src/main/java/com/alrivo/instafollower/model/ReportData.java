package com.alrivo.instafollower.model;

public class ReportData {
    public String date;
    public String pack;
    public int count;
    /**
     * type defaults to 1; count and status start at zero.
     */
    public int type = 1;
    public int status;
}
