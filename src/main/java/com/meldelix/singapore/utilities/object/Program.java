/*
 * Models a program as a Sugar ORM record: merchant details, program settings, flags, and nested
 * lists of reward tiers and participating outlets. The two full constructors turn parallel string
 * lists into ParticipatingOutlet and Rewards objects, parsing the category and coordinates into
 * numbers on the way. When a list is empty, as it is for a record built with the no-argument
 * constructor, its getter rebuilds it through CommonUtil. It uses the string forms stored earlier
 * by setRewardsArrayStringData or setOutletArrayStringData. loadImage is a separate helper that
 * fetches a bitmap synchronously over the network.
 */
package com.meldelix.singapore.utilities.object;

import android.graphics.Bitmap;

import com.orm.SugarRecord;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.BrowseMerchantImageAsyncTask;

import java.util.ArrayList;

import timber.log.Timber;

public class Program extends SugarRecord{

    private static final String TAG = "Program";

    private String consumerID;
    private String merchantName;
    private String merchantID;
    private String merchantEmail;
    private String merchantWebsite;
    private String merchantLogoURL;
    private String displayLogoFlag;
    private String merchantCategory;
    private String merchantSubCategory;
    private String programBackgroundImgURL;
    private String programTextColor;
    private String programID;
    private int programType;
    private String countryIndex;
    private String sroSettings;
    private String programExpiryDate;
    private String programTitle;
    private String displayTitleFlag;
    /**
     * Defaults to 0. Otherwise it is set from a string parsed with Integer.parseInt in both full
     * constructors, or directly through setProgramCategory.
     */
    private int programCategory = 0;
    private String programPoints;
    private String tnc;
    private String benefits;
    private String voucherDescription;
    private String promptMessage;
    /**
     * Starts empty and stays empty unless the rewards constructor gets usable tiers. An empty list
     * is what makes getRewardsList rebuild it from the stored strings.
     */
    private ArrayList<Rewards> rewardsList = new ArrayList<>();
    /**
     * Starts empty; getOutletList treats empty as not yet loaded and rebuilds it from the stored
     * outlet strings.
     */
    private ArrayList<ParticipatingOutlet> outletList = new ArrayList<>();
    /**
     * Has no default: it is null until a constructor or setBundleFormat assigns it, and it is
     * stored by reference.
     */
    private ArrayList<String> bundleFormat;
    /**
     * Defaults to an empty string; only the first full constructor and setSerialNumber change it.
     */
    private String serialNumber = "";
    private boolean newFlag;
    private boolean voucherStripe;
    /**
     * Both full constructors reset this to 0; afterwards only setAvailablestatus changes it.
     */
    private int availablestatus;
    private String downloadDate;
    private boolean paidflag;
    private String newsVoucherFlag;
    private String upgradeRequirement;
    private String memberID;
    /**
     * No constructor sets this, so it is 0 until setManual is called.
     */
    private int manual;
    //string forms of the reward and outlet lists, expanded lazily by the getters
    private String programTiersString,tierDescriptionString, tierIDString,outletString, outletLongLatString, outletContactString, outletAddressString, outletBuidingString, outletOpHoursString;

    public Program(){

    }

    /**
     * Builds a program from a serial number, a voucher description and outlet data. It takes no
     * reward lists, so rewardsList keeps its empty default and getRewardsList will later try to
     * rebuild it from the stored strings. upgradeRequirement and memberID stay null.
     */
    public Program(String consumerID, String merchantName, String merchantID, String merchantEmail, String merchantWebsite, String merchantLogoURL, String displayLogoFlag, String merchantCategory, String merchantSubCategory, String programBackgroundImgURL, String programTextColor, String programID, int programType, String countryIndex, String sroSettings, String programExpiryDate, String programTitle, String displayTitleFlag, String programCategoryString, String programPoints, String tnc, String benefits, String voucherDescription, String promptMessage, ArrayList<String> outletIDs, ArrayList<String> outletNames, ArrayList<String> outletLatitudes, ArrayList<String> outletLongitudes, ArrayList<String> outletContacts, ArrayList<String> outletAddresses, ArrayList<String> outletBuildings, ArrayList<String> outletOpHours, String serialNumber, ArrayList<String> bundleFormat, boolean newFlag, boolean voucherStripe, String downloadDate, boolean paidflag, String newsVoucherFlag) {
        this.consumerID = consumerID;
        this.merchantName = merchantName;
        this.merchantID = merchantID;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        this.merchantLogoURL = merchantLogoURL;
        this.displayLogoFlag = displayLogoFlag;
        this.merchantCategory = merchantCategory;
        this.merchantSubCategory = merchantSubCategory;
        this.programBackgroundImgURL = programBackgroundImgURL;
        this.programTextColor = programTextColor;
        this.programID = programID;
        this.programType = programType;
        this.countryIndex = countryIndex;
        this.sroSettings = sroSettings;
        this.programExpiryDate = programExpiryDate;
        this.programTitle = programTitle;
        this.displayTitleFlag = displayTitleFlag;
        // Integer.parseInt throws NumberFormatException when programCategoryString is null or not
        // a whole number, and the object is then not created. For example, "3" gives 3 but "3.0"
        // fails.
        this.programCategory = Integer.parseInt(programCategoryString);
        this.programPoints = programPoints;
        this.tnc = tnc;
        this.benefits = benefits;
        this.voucherDescription = voucherDescription;
        this.promptMessage = promptMessage;
        // Always starts a fresh outlet list, so a null outletIDs leaves it empty rather than null.
        this.outletList = new ArrayList<>();
        if(outletIDs != null){
            // outletIDs drives the loop. Every other outlet list must have at least as many
            // entries, or get(p) throws IndexOutOfBoundsException; extra entries in the other
            // lists are ignored.
            for(int p = 0; p < outletIDs.size(); p++){
                // Coordinates arrive as strings and are parsed here, longitude first to match the
                // ParticipatingOutlet parameter order. A value such as "103.85" parses to 103.85,
                // while an empty or non-numeric string throws NumberFormatException.
                outletList.add(new ParticipatingOutlet(outletIDs.get(p), outletNames.get(p), outletBuildings.get(p), outletAddresses.get(p), Double.parseDouble(outletLongitudes.get(p)), Double.parseDouble(outletLatitudes.get(p)), outletOpHours.get(p), outletContacts.get(p)));
            }
        }
        this.serialNumber = serialNumber;
        this.bundleFormat = bundleFormat;
        this.newFlag = newFlag;
        this.voucherStripe = voucherStripe;
        this.availablestatus = 0;
        this.downloadDate = downloadDate;
        this.paidflag = paidflag;
        this.newsVoucherFlag = newsVoucherFlag;
    }

    /**
     * Builds a program with reward tiers, an upgrade requirement and a member ID. Unlike the other
     * constructor it sets no serial number or voucher description, so those keep their defaults of
     * empty string and null.
     */
    public Program(String consumerID, String merchantName, String merchantID, String merchantEmail, String merchantWebsite, String merchantLogoURL, String displayLogoFlag, String merchantCategory, String merchantSubCategory, String programBackgroundImgURL, String programTextColor, String programID, int programType, String countryIndex, String sroSettings, String programExpiryDate, String programTitle, String displayTitleFlag, String programCategoryString, String programPoints, String upgradeRequriement, String tnc, String benefits, ArrayList<String> rewardTiers, ArrayList<String> rewardDescriptions, ArrayList<String> rewardIds, ArrayList<String> rewardPoints, ArrayList<String> rewardExpiryDates, String promptMessage, ArrayList<String> outletIDs, ArrayList<String> outletNames, ArrayList<String> outletLatitudes, ArrayList<String> outletLongitudes, ArrayList<String> outletContacts, ArrayList<String> outletAddresses, ArrayList<String> outletBuildings, ArrayList<String> outletOpHours, String memberID, ArrayList<String> bundleFormat, boolean newFlag, boolean voucherStripe, String downloadDate, boolean paidflag, String newsVoucherFlag) {
        this.consumerID = consumerID;
        this.merchantName = merchantName;
        this.merchantID = merchantID;
        this.merchantEmail = merchantEmail;
        this.merchantWebsite = merchantWebsite;
        this.merchantLogoURL = merchantLogoURL;
        this.displayLogoFlag = displayLogoFlag;
        this.merchantCategory = merchantCategory;
        this.merchantSubCategory = merchantSubCategory;
        this.programBackgroundImgURL = programBackgroundImgURL;
        this.programTextColor = programTextColor;
        this.programID = programID;
        this.programType = programType;
        this.countryIndex = countryIndex;
        this.sroSettings = sroSettings;
        this.programExpiryDate = programExpiryDate;
        this.programTitle = programTitle;
        this.displayTitleFlag = displayTitleFlag;
        // Same parse as in the other constructor: a non-numeric category string throws before the
        // outlet and reward lists are built.
        this.programCategory = Integer.parseInt(programCategoryString);
        this.programPoints = programPoints;
        this.upgradeRequirement = upgradeRequriement;
        this.tnc = tnc;
        this.benefits = benefits;
        this.promptMessage = promptMessage;

        // When outletIDs is null the field keeps its initialiser's empty list, so the result
        // matches the other constructor.
        if(outletIDs != null) {
            this.outletList = new ArrayList<>();
            for (int p = 0; p < outletIDs.size(); p++) {
                outletList.add(new ParticipatingOutlet(outletIDs.get(p), outletNames.get(p), outletBuildings.get(p), outletAddresses.get(p), Double.parseDouble(outletLongitudes.get(p)), Double.parseDouble(outletLatitudes.get(p)), outletOpHours.get(p), outletContacts.get(p)));
            }
        }

        // A list whose first entry is "none" means no rewards, so rewardsList stays empty.
        // rewardTiers itself must not be null, since isEmpty is called on it directly.
        if( !rewardTiers.isEmpty() && !(rewardTiers.get(0).equals("none"))){
            this.rewardsList = new ArrayList<>();
            // The reward lists are parallel and indexed by rewardTiers. For tiers ["Silver",
            // "Gold"], each of the other four lists needs at least two entries. That gives two
            // Rewards, built from index 0 and index 1 in the order tier, description, ID, points,
            // expiry date.
            for(int p = 0; p < rewardTiers.size(); p++){
                rewardsList.add(new Rewards(rewardTiers.get(p), rewardDescriptions.get(p), rewardIds.get(p), rewardPoints.get(p), rewardExpiryDates.get(p)));
            }
        }
        this.memberID = memberID;
        this.bundleFormat = bundleFormat;
        this.newFlag = newFlag;
        this.voucherStripe = voucherStripe;
        this.availablestatus = 0;
        this.downloadDate = downloadDate;
        this.paidflag = paidflag;
        this.newsVoucherFlag = newsVoucherFlag;
    }

    public String getConsumerID() {
        return consumerID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getMerchantEmail() {
        return merchantEmail;
    }

    public String getMerchantWebsite() {
        return merchantWebsite;
    }

    public String getMerchantLogoURL() {
        return merchantLogoURL;
    }

    public String getDisplayLogoFlag() {
        return displayLogoFlag;
    }

    public String getMerchantCategory() {
        return merchantCategory;
    }

    public String getMerchantSubCategory() {
        return merchantSubCategory;
    }

    public String getProgramBackgroundImgURL() {
        return programBackgroundImgURL;
    }

    public String getProgramTextColor() {
        return programTextColor;
    }

    public String getProgramID() {
        return programID;
    }

    public boolean getNewFlag() {
        return newFlag;
    }

    public boolean getPaidFlag() {
        return paidflag;
    }

    public boolean getVoucherStripe() {
        return voucherStripe;
    }

    public int getProgramType() {
        return programType;
    }

    public String getCountryIndex() {
        return countryIndex;
    }

    public String getSroSettings() {
        return sroSettings;
    }

    public String getProgramExpiryDate() {
        return programExpiryDate;
    }

    public String getProgramTitle() {
        return programTitle;
    }

    public String getDisplayTitleFlag() {
        return displayTitleFlag;
    }

    public int getProgramCategory() {
        return programCategory;
    }

    public String getProgramPoints() {
        return programPoints;
    }

    public String getUpgradeRequirement() {
        return upgradeRequirement;
    }

    public String getTnc() {
        return tnc;
    }

    public String getBenefits() {
        return benefits;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    public String getMemberID() {
        return memberID;
    }

    public ArrayList<String> getBundleFormat() {
        return bundleFormat;
    }

    public String getVoucherDescription() {
        return voucherDescription;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Uses no field of this program. When NetworkChecker reports a connection through
     * CommonUtil.connectivitymanager, it runs BrowseMerchantImageAsyncTask for imgUrl and returns
     * the bitmap; otherwise it returns null without starting a task.
     */
    public Bitmap loadImage(String imgUrl) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            BrowseMerchantImageAsyncTask GiftHampersTask = new BrowseMerchantImageAsyncTask();
            GiftHampersTask.execute(imgUrl);
            Bitmap result = null;
            try {
                // get blocks the calling thread until the task finishes and hands back its result,
                // which turns the asynchronous task into a synchronous call.
                result = GiftHampersTask.get();
            } catch (Exception e) {
                // Interruption, execution or cancellation failures are only logged, and the method
                // then returns null. Callers therefore cannot tell a failed wait from a missing
                // network or a task that yielded null.
                Timber.e(e.getMessage());
            }
            return result;
        }
        return null;
    }

    public void setBenefits(String benefits) {
        this.benefits = benefits;
    }

    public void setBundleFormat(ArrayList<String> bundleFormat) {
        this.bundleFormat = bundleFormat;
    }

    public void setConsumerID(String consumerID) {
        this.consumerID = consumerID;
    }

    public void setCountryIndex(String countryIndex) {
        this.countryIndex = countryIndex;
    }

    public void setDisplayLogoFlag(String displayLogoFlag) {
        this.displayLogoFlag = displayLogoFlag;
    }

    public void setDisplayTitleFlag(String displayTitleFlag) {
        this.displayTitleFlag = displayTitleFlag;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public void setMerchantEmail(String merchantEmail) {
        this.merchantEmail = merchantEmail;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setMerchantLogoURL(String merchantLogoURL) {
        this.merchantLogoURL = merchantLogoURL;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setMerchantSubCategory(String merchantSubCategory) {
        this.merchantSubCategory = merchantSubCategory;
    }

    public void setMerchantWebsite(String merchantWebsite) {
        this.merchantWebsite = merchantWebsite;
    }

    public void setNewFlag(boolean newFlag) {
        this.newFlag = newFlag;
    }

    public void setPaidflag(boolean paidflag) {
        this.paidflag = paidflag;
    }

    /**
     * Replaces the list reference as given. An empty list makes getOutletList rebuild from the
     * stored strings on its next call, and null makes it return null.
     */
    public void setOutletList(ArrayList<ParticipatingOutlet> outletList) {
        this.outletList = outletList;
    }

    public void setProgramBackgroundImgURL(String programBackgroundImgURL) {
        this.programBackgroundImgURL = programBackgroundImgURL;
    }

    public void setProgramCategory(int programCategory) {
        this.programCategory = programCategory;
    }

    public void setProgramExpiryDate(String programExpiryDate) {
        this.programExpiryDate = programExpiryDate;
    }

    public void setProgramID(String programID) {
        this.programID = programID;
    }

    public void setProgramPoints(String programPoints) {
        this.programPoints = programPoints;
    }

    public void setProgramTextColor(String programTextColor) {
        this.programTextColor = programTextColor;
    }

    public void setProgramTitle(String programTitle) {
        this.programTitle = programTitle;
    }

    public void setProgramType(int programType) {
        this.programType = programType;
    }

    public void setPromptMessage(String promptMessage) {
        this.promptMessage = promptMessage;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSroSettings(String sroSettings) {
        this.sroSettings = sroSettings;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public void setUpgradeRequirement(String upgradeRequirement) {
        this.upgradeRequirement = upgradeRequirement;
    }

    public void setVoucherDescription(String voucherDescription) {
        this.voucherDescription = voucherDescription;
    }

    public void setVoucherStripe(boolean voucherStripe) {
        this.voucherStripe = voucherStripe;
    }

    public void setAvailablestatus(int availablestatus) {
        this.availablestatus = availablestatus;
    }

    public int getAvailablestatus() {
        return availablestatus;
    }

    /**
     * Returns the stored list when it has entries. Otherwise it asks CommonUtil to build one from
     * the three strings passed to setRewardsArrayStringData and keeps that result. The strings are
     * read again only while the list is still empty.
     */
    public ArrayList<Rewards> getRewardsList() {
        // Because of the null check, a list set to null is returned as null without rebuilding. If
        // setRewardsArrayStringData was never called, the three strings passed on are null.
        if(rewardsList != null && rewardsList.isEmpty()){
            rewardsList = CommonUtil.getRewardsArrayStringData(programTiersString,tierDescriptionString,tierIDString);
        }
        return rewardsList;
    }

    /**
     * Works like getRewardsList, using the six outlet strings. A non-empty list, such as one built
     * by either full constructor from outlet data, is returned as is and the strings are ignored.
     */
    public ArrayList<ParticipatingOutlet> getOutletList() {
        if(outletList != null && outletList.isEmpty()){
            outletList = CommonUtil.getOutletArrayStringData(outletString,outletLongLatString,outletContactString,outletAddressString,outletBuidingString,outletOpHoursString);
        }
        return outletList;
    }

    /**
     * Only stores the strings; nothing is parsed until getRewardsList finds the list empty.
     * Calling this after the list has entries has no effect on what the getter returns.
     */
    public void setRewardsArrayStringData(String rewardsArrayStringData,String descriptionArrayStringData,String idArrayStringData){
        programTiersString = rewardsArrayStringData;
        tierDescriptionString = descriptionArrayStringData;
        tierIDString = idArrayStringData;
    }

    /**
     * Follows the same deferred pattern for outlets: the six strings become ParticipatingOutlet
     * objects only when getOutletList next sees an empty list.
     */
    public void setOutletArrayStringData(String outletString,String outletLongLatString,String outletContactString,String outletAddressString,String outletBuidingString, String outletOpHoursString){
        this.outletString = outletString;
        this.outletLongLatString = outletLongLatString;
        this.outletContactString = outletContactString;
        this.outletAddressString = outletAddressString;
        this.outletBuidingString = outletBuidingString;
        this.outletOpHoursString = outletOpHoursString;
    }

    public String getNewsVoucherFlag() {
        return newsVoucherFlag;
    }

    public void setNewsVoucherFlag(String newsVoucherFlag) {
        this.newsVoucherFlag = newsVoucherFlag;
    }

    public int getManual() {
        return manual;
    }

    public void setManual(int manual) {
        this.manual = manual;
    }
}
