package com.meldelix.singapore.utilities.object;

/**
 * One row of a program's points-expiry table: the month text and the points expiring then.
 */
public class PointsExpiry {
    private String month;
    private String value;

    public PointsExpiry(String month, String value) {
        this.month = month;
        this.value = value;
    }

    public String getMonth() {
        return month;
    }
}
