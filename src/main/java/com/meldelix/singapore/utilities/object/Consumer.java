/*
 * Holds a consumer's account, device and profile fields, which can be read back only through
 * getters because the class has no setters. The three constructors each fill a different subset of
 * fields. Any field a constructor leaves out stays null for strings and 0 for ints, so callers
 * must know which constructor built an instance before relying on a getter.
 */
package com.meldelix.singapore.utilities.object;

public class Consumer {

    private String consumerEmail;
    private String consumerPassword;
    /**
     * Only the first full constructor sets this; objects built by the other constructors report 0.
     */
    private int loginMode;
    private String deviceToken;
    private String status;
    private String userID;
    private String fullname;
    private String deviceTokenID;
    private String promptMessage;
    /**
     * Holds whatever integer a full constructor received; it is 0 for the profile and empty
     * constructors.
     */
    private int walletProgramAvailability;
    private String pnsStringForceToLogout;
    private String gender;
    private String profileImageURL;
    private String mobileNo;
    private int verifiedFlag;
    /**
     * Only the profile constructor sets this, so it is null for the other two.
     */
    private String dateOfBirth;

    /**
     * Leaves every field null or 0, and because there are no setters, such an instance cannot be
     * filled later.
     */
    public Consumer(){}

    /**
     * Sets every field except dateOfBirth, which stays null.
     */
    public Consumer(String consumerEmail, String consumerPassword, int loginMode, String deviceToken, String status, String userID, String fullname, String deviceTokenID, String promptMessage, int walletProgramAvailability, String pnsStringForceToLogout, String gender, String profileImageURL, String mobileNo, int verifiedFlag) {
        this.consumerEmail = consumerEmail;
        this.consumerPassword = consumerPassword;
        this.loginMode = loginMode;
        this.deviceToken = deviceToken;
        this.status = status;
        this.userID = userID;
        this.fullname = fullname;
        this.deviceTokenID = deviceTokenID;
        this.promptMessage = promptMessage;
        this.walletProgramAvailability = walletProgramAvailability;
        this.pnsStringForceToLogout = pnsStringForceToLogout;
        this.gender = gender;
        this.profileImageURL = profileImageURL;
        this.mobileNo = mobileNo;
        this.verifiedFlag = verifiedFlag;
    }

    /**
     * Profile-only form: it sets status, name, gender, date of birth, email and mobile number,
     * leaving the login, device, wallet and verification fields null or 0. Its parameter order
     * differs from the other constructors, with email fifth.
     */
    public Consumer(String status, String fullname, String gender, String dateOfBirth, String consumerEmail, String mobileNo){
        this.status = status;
        this.fullname = fullname;
        this.gender = gender;
        this.dateOfBirth = dateOfBirth;
        this.consumerEmail = consumerEmail;
        this.mobileNo = mobileNo;
    }

    /**
     * Takes the same fields as the first full constructor minus loginMode, which therefore stays
     * 0; dateOfBirth also stays null.
     */
    public Consumer(String consumerEmail, String consumerPassword, String deviceToken, String status, String userID, String fullname, String deviceTokenID, String promptMessage, int walletProgramAvailability, String pnsStringForceToLogout, String gender, String profileImageURL, String mobileNo, int verifiedFlag) {
        this.consumerEmail = consumerEmail;
        this.consumerPassword = consumerPassword;
        this.deviceToken = deviceToken;
        this.status = status;
        this.userID = userID;
        this.fullname = fullname;
        this.deviceTokenID = deviceTokenID;
        this.promptMessage = promptMessage;
        this.walletProgramAvailability = walletProgramAvailability;
        this.pnsStringForceToLogout = pnsStringForceToLogout;
        this.gender = gender;
        this.profileImageURL = profileImageURL;
        this.mobileNo = mobileNo;
        this.verifiedFlag = verifiedFlag;
    }

    public String getConsumerEmail() {
        return consumerEmail;
    }

    public String getConsumerPassword() {
        return consumerPassword;
    }

    public int getLoginMode() {
        return loginMode;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getStatus() {
        return status;
    }

    public String getUserID() {
        return userID;
    }

    public String getFullname() {
        return fullname;
    }

    public String getDeviceTokenID() {
        return deviceTokenID;
    }

    public String getPromptMessage() {
        return promptMessage;
    }

    /**
     * Returns 0 when the profile or empty constructor built the object, since neither sets it.
     */
    public int getWalletProgramAvailability() {
        return walletProgramAvailability;
    }

    public String getPnsStringForceToLogout() {
        return pnsStringForceToLogout;
    }

    public String getGender() {
        return gender;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public int getVerifiedFlag() {
        return verifiedFlag;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }
}
