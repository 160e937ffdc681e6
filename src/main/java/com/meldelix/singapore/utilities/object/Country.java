/*
 * Stores one country as a Sugar ORM record, so instances are saved to and loaded from a database
 * table through the SugarRecord base class. The getters expose the five fields under camel-case
 * names.
 */
package com.meldelix.singapore.utilities.object;

import com.orm.SugarRecord;

public class Country extends SugarRecord {

    int countryid;
    String countryname;
    int countrycode;
    String countryshortcode;
    String countrycurencycode;

    /**
     * Sugar ORM needs a no-argument constructor to create instances when it reads rows.
     */
    public Country(){}

    /**
     * Parses the id and code texts with Integer.parseInt, which throws NumberFormatException on
     * non-numeric input and drops leading zeros, so "065" is stored as 65.
     */
    public Country(String countryIdText, String countryname, String countryCodeText, String countryshortcode, String countrycurencycode) {
        this.countryid = Integer.parseInt(countryIdText);
        this.countryname = countryname;
        this.countrycode = Integer.parseInt(countryCodeText);
        this.countryshortcode = countryshortcode;
        this.countrycurencycode = countrycurencycode;
    }

    public Country(int countryid, String countryname, int countrycode, String countryshortcode, String countrycurencycode) {
        this.countryid = countryid;
        this.countryname = countryname;
        this.countrycode = countrycode;
        this.countryshortcode = countryshortcode;
        this.countrycurencycode = countrycurencycode;
    }

    public int getCountryId() {
        return countryid;
    }

    public String getCountryName() {
        return countryname;
    }

    public int getCountryCode() {
        return countrycode;
    }

    public String getCountryShortCode() {
        return countryshortcode;
    }

    public String getCountryCurrencyCode() {
        return countrycurencycode;
    }
}
