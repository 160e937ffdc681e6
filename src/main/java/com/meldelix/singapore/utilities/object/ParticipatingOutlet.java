/*
 * Stores one outlet's name, building, address, coordinates, opening hours and contact as a Sugar
 * ORM record. It is built either empty or from already parsed values, and is then read through
 * getters only.
 */
package com.meldelix.singapore.utilities.object;

import com.orm.SugarRecord;

public class ParticipatingOutlet extends SugarRecord {

    private String outletID;
    private String outletName;
    private String outletBuiding;
    private String outletAddress;
    private double outletLongitude;
    private double outletLatitude;
    private String outletOpHours;
    private String outletContact;

    /**
     * Sugar ORM needs a no-argument constructor to rebuild records. This one uses empty strings
     * and 0 coordinates, so a blank outlet reads as empty strings and 0 rather than null.
     */
    public ParticipatingOutlet(){
        outletID = "";
        outletName = "";
        outletBuiding = "";
        outletAddress = "";
        outletLongitude = 0;
        outletLatitude = 0;
        outletOpHours = "";
        outletContact = "";
    }

    /**
     * Longitude comes before latitude in the parameter list. Program passes its parsed longitude
     * and latitude strings in that order, so swapping them here would swap the coordinates.
     */
    public ParticipatingOutlet(String outletID, String outletName, String outletBuiding, String outletAddress, double outletLongitude, double outletLatitude, String outletOpHours, String outletContact) {
        this.outletID = outletID;
        this.outletName = outletName;
        this.outletBuiding = outletBuiding;
        this.outletAddress = outletAddress;
        this.outletLongitude = outletLongitude;
        this.outletLatitude = outletLatitude;
        this.outletOpHours = outletOpHours;
        this.outletContact = outletContact;
    }

    public String getOutletID() {
        return outletID;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getOutletBuiding() {
        return outletBuiding;
    }

    public String getOutletAddress() {
        return outletAddress;
    }

    public double getOutletLongitude() {
        return outletLongitude;
    }

    public double getOutletLatitude() {
        return outletLatitude;
    }

    public String getOutletOpHours() {
        return outletOpHours;
    }

    public String getOutletContact() {
        return outletContact;
    }
}
