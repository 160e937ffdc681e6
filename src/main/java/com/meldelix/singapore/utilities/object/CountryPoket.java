/*
 * Holds the same five country fields as Country, but in a separate SugarRecord class, so its rows
 * are stored apart from Country's. It offers only the string-parsing constructor.
 */
package com.meldelix.singapore.utilities.object;

import com.orm.SugarRecord;

public class CountryPoket extends SugarRecord {

    int countryid;
    String countryname;
    int countrycode;
    String countryshortcode;
    String countrycurencycode;

    public CountryPoket(){}

    /**
     * Integer.parseInt on the id and code texts throws NumberFormatException on non-numeric input,
     * and "065" becomes 65.
     */
    public CountryPoket(String countryIdText, String countryname, String countryCodeText, String countryshortcode, String countrycurencycode) {
        this.countryid = Integer.parseInt(countryIdText);
        this.countryname = countryname;
        this.countrycode = Integer.parseInt(countryCodeText);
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
