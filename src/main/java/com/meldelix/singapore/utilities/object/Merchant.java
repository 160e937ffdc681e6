/*
 * Describes a merchant for display: identity, logo, category, rating, contact links, addresses,
 * gallery images and reviews. An object is filled by one of the two full constructors. After that,
 * only merchantWebsiteUrl, merchantFbUrl, merchantinstagramUrl and the address list can be
 * changed, through setters. The list getters return the stored lists themselves, so changes made
 * through them show up in the merchant.
 */
package com.meldelix.singapore.utilities.object;

import java.util.ArrayList;

public class Merchant {

    private String merchantID;
    private String merchantName;
    private String merchantInfo;
    private String merchantLogoURL;
    private String merchantSubCategory;
    private float merchantRating;
    private String merchantEmail;
    private String merchantWebsite;
    private String merchantWebsiteUrl;
    private String merchantFbUrl;
    private String merchantinstagramUrl;
    /**
     * Starts as an empty list, so a merchant built by the default or shorter constructor returns
     * an empty address list rather than null.
     */
    private ArrayList<String> merchantAddress = new ArrayList<>();

    private ArrayList<String> merchantGalleryURLs = new ArrayList<>();
    /**
     * No constructor or setter assigns this list; it starts empty and can only be filled by adding
     * to the list that getReviewList returns.
     */
    private ArrayList<Review> reviewList = new ArrayList<>();

    public Merchant() {
    }

    /**
     * Leaves merchantWebsiteUrl, merchantFbUrl and merchantinstagramUrl null and keeps the empty
     * address list. The gallery list is stored by reference, and passing null replaces the empty
     * default with null.
     */
    public Merchant(String merchantID, String merchantLogoURL, String merchantName, String merchantInfo, String merchantSubCategory, float merchantRating, String merchantEmail, String merchantWebsite, ArrayList<String> merchantGalleryURLs) {
        this.merchantID = merchantID;
        this.merchantLogoURL = merchantLogoURL;
        this.merchantName = merchantName;
        this.merchantInfo = merchantInfo;
        this.merchantSubCategory = merchantSubCategory;
        this.merchantRating = merchantRating;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        this.merchantGalleryURLs = merchantGalleryURLs;
    }

    /**
     * Same as the shorter constructor plus the three link fields and the address list. The address
     * list is also stored by reference, so a null argument makes getMerchantAddress return null.
     */
    public Merchant(String merchantID, String merchantLogoURL, String merchantName, String merchantInfo, String merchantSubCategory, float merchantRating, String merchantEmail, String merchantWebsite, ArrayList<String> merchantGalleryURLs ,String merchantWebsiteUrl, String merchantFbUrl, String merchantinstagramUrl, ArrayList<String> merchantAddress) {
        this.merchantID = merchantID;
        this.merchantLogoURL = merchantLogoURL;
        this.merchantName = merchantName;
        this.merchantInfo = merchantInfo;
        this.merchantSubCategory = merchantSubCategory;
        this.merchantRating = merchantRating;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        this.merchantGalleryURLs = merchantGalleryURLs;
        this.merchantWebsiteUrl = merchantWebsiteUrl;
        this.merchantFbUrl = merchantFbUrl;
        this.merchantinstagramUrl = merchantinstagramUrl;
        this.merchantAddress = merchantAddress;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantInfo() {
        return merchantInfo;
    }

    public String getMerchantLogoURL() {
        return merchantLogoURL;
    }

    public String getMerchantSubCategory() {
        return merchantSubCategory;
    }

    /**
     * The rating is a float taken as given; no range is enforced here.
     */
    public float getMerchantRating() {
        return merchantRating;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public String getMerchantWebsite() {
        return merchantWebsite;
    }

    public ArrayList<String> getMerchantGalleryURLs() {
        return merchantGalleryURLs;
    }

    public ArrayList<Review> getReviewList() {
        return reviewList;
    }

    public String getMerchantWebsiteUrl() {
        return merchantWebsiteUrl;
    }

    public void setMerchantWebsiteUrl(String merchantWebsiteUrl) {
        this.merchantWebsiteUrl = merchantWebsiteUrl;
    }

    public String getMerchantFbUrl() {
        return merchantFbUrl;
    }

    public void setMerchantFbUrl(String merchantFbUrl) {
        this.merchantFbUrl = merchantFbUrl;
    }

    public String getMerchantinstagramUrl() {
        return merchantinstagramUrl;
    }

    public void setMerchantinstagramUrl(String merchantinstagramUrl) {
        this.merchantinstagramUrl = merchantinstagramUrl;
    }

    public ArrayList<String> getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(ArrayList<String> merchantAddress) {
        this.merchantAddress = merchantAddress;
    }
}
