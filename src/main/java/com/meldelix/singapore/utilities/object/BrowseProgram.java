/*
 * Holds one program for display and is filled by one of five constructors, each suited to a
 * different view. Two constructors take flat list-row fields. Two take detail data as parallel
 * string lists and zip them into Rewards and ParticipatingOutlet objects plus a Merchant. One
 * fills only the merchant details. A field that a constructor does not set stays null, 0 or the
 * empty list created at declaration, so which getters return useful values depends on the
 * constructor used. loadImage fetches the banner bitmap through a background task and waits for
 * its result.
 */
package com.meldelix.singapore.utilities.object;

import android.graphics.Bitmap;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.BrowseMerchantImageAsyncTask;

import java.util.ArrayList;
import java.util.Collections;

import timber.log.Timber;

public class BrowseProgram {

    private String programID;
    private int programType;
    private String programName;
    private String bannerImageURL;
    private String programRewards;

    private String outletID;
    private String outletName;
    private String distance;
    private String originalPrice;
    private String currentPrice;
    private String likeCount;
    private String likeStatus;

    private String expiryDetails;
    private String benefits;
    /**
     * Starts empty and is replaced by a new list built in the detail constructors; the list-row
     * constructors leave it empty.
     */
    private ArrayList<Rewards> rewardsList = new ArrayList<>();
    private String tnc;
    /**
     * Like rewardsList, it stays empty unless a detail constructor builds it from the outlet
     * lists.
     */
    private ArrayList<ParticipatingOutlet> outletList = new ArrayList<>();
    /**
     * Starts as an empty list, but the detail constructors store the caller's list reference here,
     * and that reference may be null.
     */
    private ArrayList<String> programImageURLs = new ArrayList<>();

    private String programRewardsID;
    private String merchantID;
    private String merchantName;
    private String currency;
    private String programImageURL;

    /**
     * Starts as a Merchant from its no-argument constructor; the detail and merchant-only
     * constructors replace it with one built from their merchant arguments.
     */
    private Merchant merchantDetails = new Merchant();

    private ArrayList<String> programNames = new ArrayList<>();
    private ArrayList<String> programLogos = new ArrayList<>();
    private String countryIndex;
    private String programPoints;

    public BrowseProgram(){}

    /**
     * Builds a list-row program. programRewards must not be null, because equals is called on it.
     * The value "none" is stored as an empty string, so "none" becomes "" while "10% off" is kept
     * unchanged. programPoints stays null.
     */
    public BrowseProgram(String programID, int programType, String programName, String bannerImageURL, String programRewards, String outletID, String outletName, String distance, String originalPrice, String currentPrice, String likeCount, String likeStatus, String programRewardsID, String merchantID, String merchantName, String currency, String programImageURL, String countryIndex) {
        this.programID = programID;
        this.programType = programType;
        this.programName = programName;
        this.bannerImageURL = bannerImageURL;
        this.programRewards = programRewards;
        if(programRewards.equals("none")){
            this.programRewards = "";
        }

        this.outletID = outletID;
        this.outletName = outletName;
        this.distance = distance;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.likeCount = likeCount;
        this.likeStatus = likeStatus;
        this.programRewardsID = programRewardsID;
        this.merchantID = merchantID;
        this.merchantName = merchantName;
        this.currency = currency;
        this.programImageURL = programImageURL;
        this.countryIndex = countryIndex;
    }

    /**
     * Same as the constructor above plus programPoints.
     */
    public BrowseProgram(String programID, int programType, String programName, String bannerImageURL, String programRewards, String outletID, String outletName, String distance, String originalPrice, String currentPrice, String likeCount, String likeStatus, String programRewardsID, String merchantID, String merchantName, String currency, String programImageURL, String programPoints, String countryIndex) {
        this.programID = programID;
        this.programType = programType;
        this.programName = programName;
        this.bannerImageURL = bannerImageURL;
        this.programRewards = programRewards;
        if(programRewards.equals("none")){
            this.programRewards = "";
        }

        this.outletID = outletID;
        this.outletName = outletName;
        this.distance = distance;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.likeCount = likeCount;
        this.likeStatus = likeStatus;
        this.programRewardsID = programRewardsID;
        this.merchantID = merchantID;
        this.merchantName = merchantName;
        this.currency = currency;
        this.programImageURL = programImageURL;
        // programPoints comes before countryIndex in this parameter list, so a caller switching
        // from the shorter list-row constructor must insert it at that position.
        this.programPoints = programPoints;
        this.countryIndex = countryIndex;
    }

    /**
     * Builds a detail program from parallel lists, where index i of each reward list and each
     * outlet list describes the same reward or outlet. The loop counts come from rewardNames and
     * outletIDs, so every companion list must be at least that long or get throws
     * IndexOutOfBoundsException. bannerImageURL, the outlet and like fields, merchantName and
     * countryIndex stay null, and programNames and programLogos stay empty.
     */
    public BrowseProgram(String programID, String merchantID, int programType, String expiryDetails, String benefits, ArrayList<String> rewardNames, ArrayList<String> rewardDescriptions, ArrayList<String> rewardValues, String tnc, String merchantAddress, ArrayList<String> outletIDs, ArrayList<String> outletNames, ArrayList<String> outletAddresses, ArrayList<String> outletPhones, ArrayList<String> outletLatitudes, ArrayList<String> outletLongitudes, ArrayList<String> outletOperatingHours, ArrayList<String> outletDistances, ArrayList<String> programImageURLs, String programName, String originalPrice, String currentPrice, String currency, String merchantName, String merchantLogoURL, String merchantCategory, String merchantRating, String merchantWebsite, String merchantPhone, ArrayList<String> merchantImages) {
        this.programID = programID;
        this.merchantID = merchantID;
        this.programType = programType;
        this.expiryDetails = expiryDetails;
        this.benefits = benefits;

        this.rewardsList = new ArrayList<>();
        // Rewards are built only when all three reward lists are non-null; if any is null, the
        // list stays empty instead of failing. For names [A, B], the loop makes two Rewards from
        // index 0 and index 1 of each list.
        if(rewardNames != null && rewardDescriptions != null && rewardValues != null){
            for(int i=0; i<rewardNames.size(); i++){
                this.rewardsList.add(new Rewards(rewardNames.get(i), rewardDescriptions.get(i), rewardValues.get(i)));
            }
        }

        this.tnc = tnc;

        this.outletList = new ArrayList<>();
        // Latitude and longitude go through Double.parseDouble, so a null or non-numeric entry
        // throws and stops construction. A null or empty outletIDs skips the loop and leaves
        // outletList empty.
        if(outletIDs != null && outletIDs.size() != 0){
            for(int i=0; i<outletIDs.size(); i++){
                this.outletList.add(new ParticipatingOutlet(outletIDs.get(i), outletNames.get(i), outletAddresses.get(i), outletPhones.get(i), Double.parseDouble(outletLatitudes.get(i)), Double.parseDouble(outletLongitudes.get(i)), outletOperatingHours.get(i), outletDistances.get(i)));
            }
        }

        this.programImageURLs = programImageURLs;

        this.programName = programName;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.currency = currency;

        // merchantRating must be a numeric string: Float.parseFloat throws NullPointerException on
        // null and NumberFormatException on non-numeric text.
        this.merchantDetails = new Merchant(merchantID, merchantName, merchantLogoURL, merchantAddress, merchantCategory, Float.parseFloat(merchantRating), merchantWebsite, merchantPhone, merchantImages);
    }

    /**
     * Adds to the previous detail constructor: merchant fax, timing and notes go into the
     * thirteen-argument Merchant constructor with a final null argument, and programNames and
     * programLogos are stored by reference. outletOperatingHours must be non-null whenever
     * outletIDs is non-empty, because its size is read before the loop.
     */
    public BrowseProgram(String programID, String merchantID, int programType, String expiryDetails, String benefits, ArrayList<String> rewardNames, ArrayList<String> rewardDescriptions, ArrayList<String> rewardValues, String tnc, String merchantAddress, ArrayList<String> outletIDs, ArrayList<String> outletNames, ArrayList<String> outletAddresses, ArrayList<String> outletPhones, ArrayList<String> outletLatitudes, ArrayList<String> outletLongitudes, ArrayList<String> outletOperatingHours, ArrayList<String> outletDistances, ArrayList<String> programImageURLs, String programName, String originalPrice, String currentPrice, String currency, String merchantName, String merchantLogoURL, String merchantCategory, String merchantRating, String merchantWebsite, String merchantPhone, ArrayList<String> merchantImages, String merchantFax, String merchantTiming, String merchantNotes, ArrayList<String> programNames, ArrayList<String> programLogos) {
        this.programID = programID;
        this.merchantID = merchantID;
        this.programType = programType;
        this.expiryDetails = expiryDetails;
        this.benefits = benefits;

        this.rewardsList = new ArrayList<>();
        if(rewardNames != null && rewardDescriptions != null && rewardValues != null){
            for(int i=0; i<rewardNames.size(); i++){
                this.rewardsList.add(new Rewards(rewardNames.get(i), rewardDescriptions.get(i), rewardValues.get(i)));
            }
        }

        this.tnc = tnc;

        this.outletList = new ArrayList<>();
        if(outletIDs != null && outletIDs.size() > 0){

            // pad operating hours with "none" when its size doesn't match the outlets
            if(outletIDs.size() != outletOperatingHours.size()){
                // Appends as many "none" entries as there are outlets, writing into the caller's
                // own list, so every index below outletIDs.size() then exists. With 3 outlets and
                // 1 hours entry, the list grows to 4: outlet 0 keeps the real value and outlets 1
                // and 2 get "none".
                outletOperatingHours.addAll(new ArrayList<String>(Collections.nCopies(outletIDs.size(), "none")));
            }

            for(int i=0; i<outletIDs.size(); i++){
                Timber.d("operating hours: %s", outletOperatingHours.get(i));
                this.outletList.add(new ParticipatingOutlet(outletIDs.get(i), outletNames.get(i), outletAddresses.get(i), outletPhones.get(i), Double.parseDouble(outletLatitudes.get(i)), Double.parseDouble(outletLongitudes.get(i)), outletOperatingHours.get(i), outletDistances.get(i)));
            }
        }

        this.programImageURLs = programImageURLs;

        this.programName = programName;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.currency = currency;

        this.programNames = programNames;
        this.programLogos = programLogos;

        // merchantRating has the same numeric requirement here as in the previous constructor.
        this.merchantDetails = new Merchant(merchantID, merchantName, merchantLogoURL, merchantAddress, merchantCategory, Float.parseFloat(merchantRating), merchantWebsite, merchantPhone, merchantImages, merchantFax, merchantTiming, merchantNotes, null);
    }

    /**
     * Fills only merchantDetails, so every program field stays null or 0. The first Merchant
     * argument is this object's merchantID field, which this constructor never assigns, so null is
     * passed. The rating is fixed at 0.
     */
    public BrowseProgram(String merchantName, String merchantAddress, String merchantCategory, String merchantPhone, ArrayList<String> merchantImages, String merchantWebsite, String merchantEmail, String merchantFax, ArrayList<String> merchantLogos) {
        this.merchantDetails = new Merchant(merchantID, merchantPhone, merchantName, merchantCategory, merchantAddress, Float.parseFloat("0"), "", merchantWebsite, merchantImages, merchantWebsite, merchantEmail, merchantFax, merchantLogos);
    }

    public String getProgramID() {
        return programID;
    }

    public int getProgramType() {
        return programType;
    }

    public String getProgramName() {
        return programName;
    }

    public String getBannerImageURL() {
        return bannerImageURL;
    }

    /**
     * Returns "" instead of "none" for list-row programs because of the constructor mapping;
     * detail programs return null.
     */
    public String getProgramRewards() {
        return programRewards;
    }

    public String getOutletID() {
        return outletID;
    }

    public String getOutletName() {
        return outletName;
    }

    public String getDistance() {
        return distance;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getLikeStatus() {
        return likeStatus;
    }

    public String getProgramRewardsID() {
        return programRewardsID;
    }

    public String getMerchantID() {
        return merchantID;
    }

    /**
     * Downloads the banner through BrowseMerchantImageAsyncTask and blocks the calling thread on
     * get() until the task finishes. Returns null when the connectivity check on CommonUtil's
     * connectivity manager reports no network. Also returns null, after logging the exception
     * message, when get() throws because the task failed or was interrupted.
     */
    public Bitmap loadImage(){
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)){
            BrowseMerchantImageAsyncTask browseMerchantImageAsyncTask = new BrowseMerchantImageAsyncTask();
            browseMerchantImageAsyncTask.execute(bannerImageURL);

            try {
                return browseMerchantImageAsyncTask.get();
            } catch (Exception e){
                Timber.e(e.getMessage());
                return null;
            }
        }

        return null;
    }

    public String getExpiryDetails() {
        return expiryDetails;
    }

    public String getBenefits() {
        return benefits;
    }

    /**
     * Returns the live list, so changes the caller makes to it show up in this object.
     */
    public ArrayList<Rewards> getRewardsList() {
        return rewardsList;
    }

    public String getTnc() {
        return tnc;
    }

    public ArrayList<ParticipatingOutlet> getOutletList() {
        return outletList;
    }

    public ArrayList<String> getProgramImageURLs() {
        return programImageURLs;
    }

    public void setBannerImageURL(String bannerImageURL) {
        this.bannerImageURL = bannerImageURL;
    }

    public ArrayList<String> getProgramNames() {
        return programNames;
    }

    public void setProgramNames(ArrayList<String> programNames) {
        this.programNames = programNames;
    }

    public ArrayList<String> getProgramLogos() {
        return programLogos;
    }

    public void setProgramLogos(ArrayList<String> programLogos) {
        this.programLogos = programLogos;
    }

    public Merchant getMerchantDetails() {
        return merchantDetails;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getCurrency() {
        return currency;
    }

    public String getProgramImageURL() {
        return programImageURL;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getCountryIndex() {
        return countryIndex;
    }

    public void setCountryIndex(String countryIndex) {
        this.countryIndex = countryIndex;
    }

    public String getProgramPoints() {
        return programPoints;
    }

    public void setProgramPoints(String programPoints) {
        this.programPoints = programPoints;
    }
}
