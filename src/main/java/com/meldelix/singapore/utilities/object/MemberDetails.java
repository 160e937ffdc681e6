/*
 * Holds one member's card and points details as read-only strings: the full constructor fills
 * every field and the getters hand them back unchanged, with no setters, parsing or checks in
 * between.
 */
package com.meldelix.singapore.utilities.object;

public class MemberDetails {

    /**
     * Every points value, including progress, card, accumulated and plain points, is kept as a
     * String, so any arithmetic or formatting is left to the caller.
     */
    private String progressPoints;
    private String cardTitle;
    private String cardPoints;
    private String accumulatedPoints;
    private String info1;
    private String info2;
    private String info3;
    private String info4;
    private String activeTab;
    private String tips;
    private String points;

    /**
     * Leaves every field null, and with no setters an object built this way stays all-null.
     */
    public MemberDetails(){}

    public MemberDetails(String progressPoints, String cardTitle, String cardPoints, String accumulatedPoints, String info1, String info2, String info3, String info4, String activeTab, String tips, String points) {
        this.progressPoints = progressPoints;
        this.cardTitle = cardTitle;
        this.cardPoints = cardPoints;
        this.accumulatedPoints = accumulatedPoints;
        this.info1 = info1;
        this.info2 = info2;
        this.info3 = info3;
        this.info4 = info4;
        this.activeTab = activeTab;
        this.tips = tips;
        this.points = points;
    }

    public String getProgressPoints() {
        return progressPoints;
    }

    public String getCardTitle() {
        return cardTitle;
    }

    public String getCardPoints() {
        return cardPoints;
    }

    public String getAccumulatedPoints() {
        return accumulatedPoints;
    }

    public String getInfo1() {
        return info1;
    }

    public String getInfo2() {
        return info2;
    }

    public String getInfo3() {
        return info3;
    }

    public String getInfo4() {
        return info4;
    }

    public String getActiveTab() {
        return activeTab;
    }

    public String getTips() {
        return tips;
    }

    public String getPoints() {
        return points;
    }
}
