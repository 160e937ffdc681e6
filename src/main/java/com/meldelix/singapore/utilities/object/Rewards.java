/*
 * Holds one rewards entry as a Sugar ORM record: extending SugarRecord lets the library persist
 * these fields as table columns, and instances are filled either by one of two constructors or by
 * the no-argument constructor plus setters.
 */
package com.meldelix.singapore.utilities.object;

import com.orm.SugarRecord;

public class Rewards extends SugarRecord {

    /**
     * Point and description start as empty strings, so a record built without arguments returns ""
     * for them, while the other fields stay null until set.
     */
    private String rewardsPoint = "";
    private String rewardsDesc = "";
    private String rewardsExpiry;
    private String tierID;
    private String programTierID;
    private String tierCountryCode;

    /**
     * Sugar ORM uses a no-argument constructor to build records it loads.
     */
    public Rewards() {}

    /**
     * Leaves the three tier fields null.
     */
    public Rewards(String rewardsPoint, String rewardsDesc, String rewardsExpiry) {
        this.rewardsPoint = rewardsPoint;
        this.rewardsDesc = rewardsDesc;
        this.rewardsExpiry = rewardsExpiry;
    }

    /**
     * Leaves rewardsExpiry null, so neither constructor fills every column.
     */
    public Rewards(String rewardsPoint, String rewardsDesc, String tierID, String programTierID, String tierCountryCode) {
        this.rewardsPoint = rewardsPoint;
        this.rewardsDesc = rewardsDesc;
        this.tierID = tierID;
        this.programTierID = programTierID;
        this.tierCountryCode = tierCountryCode;
    }

    public String getRewardsPoint() {
        return rewardsPoint;
    }

    public String getRewardsDesc() {
        return rewardsDesc;
    }

    public String getProgramTierID() {
        return programTierID;
    }

    public String getTierCountryCode() {
        return tierCountryCode;
    }

    public String getTierID() {
        return tierID;
    }

    public String getRewardsExpiry() {
        return rewardsExpiry;
    }

    public void setTierID(String tierID) {
        this.tierID = tierID;
    }

    public void setProgramTierID(String programTierID) {
        this.programTierID = programTierID;
    }

    public void setTierCountryCode(String tierCountryCode) {
        this.tierCountryCode = tierCountryCode;
    }

    /**
     * Stores the value as given without parsing or null checks, so passing null replaces the
     * empty-string default.
     */
    public void setRewardsPoint(String rewardsPoint) {
        this.rewardsPoint = rewardsPoint;
    }

    public void setRewardsDesc(String rewardsDesc) {
        this.rewardsDesc = rewardsDesc;
    }

    public void setRewardsExpiry(String rewardsExpiry) {
        this.rewardsExpiry = rewardsExpiry;
    }

}
