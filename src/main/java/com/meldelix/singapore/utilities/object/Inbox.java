/*
 * Represents an inbox message in one of two shapes. The list constructor takes merchant and header
 * fields as strings and converts the read flag and the type, subtype and country fields. The
 * detail constructor takes the body, images, status texts and brand fields. Fields outside the
 * chosen shape stay null, false or 0. The voucher title, voucher URL, mail voucher list, read flag
 * and brand fields can also be set afterwards through setters.
 */
package com.meldelix.singapore.utilities.object;

import java.util.ArrayList;
import java.util.List;

public class Inbox {

    private String merchantID;
    private String merchantName;
    private String merchantLogoURL;
    private String messageTitle;
    private String messageId;
    private String messageSendDate;
    /**
     * True only when the list constructor received the string "1"; setReadStatus can change it
     * later.
     */
    private boolean readStatus;
    private int messageType;
    private String validUntil;
    private int countryIndex;
    private int messageSubType;

    private String htmlURL;
    private ArrayList<String> messageImages;
    private String messageDescription;
    private String eventStatus;
    private String voucherStatusMessage;
    private String buttonStatus;

    /**
     * Neither constructor sets this, so it stays null until setMailVouchers is called.
     */
    private List<String> mailVouchers;
    private String voucherTitle, voucherUrl;

    private String brandName;
    private String brandLogo;

    public Inbox(){}

    /**
     * readStatus must be non-null, because equals is called on it. messageType, countryIndex and
     * messageSubType must be integer strings, otherwise Integer.parseInt throws
     * NumberFormatException and no object is produced.
     */
    public Inbox(String merchantID, String merchantName, String merchantLogoURL, String messageTitle, String messageId, String messageSendDate, String readStatus, String messageType, String validUntil, String countryIndex, String messageSubType) {
        this.merchantID = merchantID;
        this.merchantName = merchantName;
        this.merchantLogoURL = merchantLogoURL;
        this.messageTitle = messageTitle;
        this.messageId = messageId;
        this.messageSendDate = messageSendDate;
        // Any value other than "1", such as "0" or "true", leaves the message unread.
        if(readStatus.equals("1")){
            this.readStatus = true;
        } else {
            this.readStatus = false;
        }

        this.messageType = Integer.parseInt(messageType);
        this.validUntil = validUntil;
        this.countryIndex = Integer.parseInt(countryIndex);
        this.messageSubType = Integer.parseInt(messageSubType);
    }

    /**
     * Stores messageImages by reference. The merchant fields and validUntil stay null, type and
     * country stay 0, and readStatus stays false.
     */
    public Inbox(String htmlURL, ArrayList<String> messageImages, String messageId, String messageTitle, String messageDescription, String eventStatus, String voucherStatusMessage, String buttonStatus, String messageSendDate, String brandName, String brandLogo) {
        this.htmlURL = htmlURL;
        this.messageImages = messageImages;
        this.messageId = messageId;
        this.messageTitle = messageTitle;
        this.messageDescription = messageDescription;
        this.eventStatus = eventStatus;
        this.voucherStatusMessage = voucherStatusMessage;
        this.buttonStatus = buttonStatus;
        this.messageSendDate = messageSendDate;
        this.brandName = brandName;
        this.brandLogo = brandLogo;
    }

    public String getMerchantID() {
        return merchantID;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getMerchantLogoURL() {
        return merchantLogoURL;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageSendDate() {
        return messageSendDate;
    }

    /**
     * Reports false for messages built by the detail constructor unless setReadStatus was called.
     */
    public boolean getReadStatus() {
        return readStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    public String getValidUntil() {
        return validUntil;
    }

    /**
     * Returns 0 for detail-shape messages, since only the list constructor parses a country index.
     */
    public int getCountryIndex() {
        return countryIndex;
    }

    public int getMessageSubType() {
        return messageSubType;
    }

    public String getHtmlURL() {
        return htmlURL;
    }

    public ArrayList<String> getMessageImages() {
        return messageImages;
    }

    public String getMessageDescription() {
        return messageDescription;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public String getVoucherStatusMessage() {
        return voucherStatusMessage;
    }

    public String getButtonStatus() {
        return buttonStatus;
    }

    public List<String> getMailVouchers() {
        return mailVouchers;
    }

    public void setMailVouchers(List<String> mailVouchers) {
        this.mailVouchers = mailVouchers;
    }

    public void setReadStatus(boolean readStatus) {
        this.readStatus = readStatus;
    }

    public String getVoucherTitle() {
        return voucherTitle;
    }

    public void setVoucherTitle(String voucherTitle) {
        this.voucherTitle = voucherTitle;
    }

    public String getVoucherUrl() {
        return voucherUrl;
    }

    public void setVoucherUrl(String voucherUrl) {
        this.voucherUrl = voucherUrl;
    }

    /**
     * Set by the detail constructor or by setBrandName; list-shape messages return null unless it
     * is set later.
     */
    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getBrandLogo() {
        return brandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        this.brandLogo = brandLogo;
    }
}
