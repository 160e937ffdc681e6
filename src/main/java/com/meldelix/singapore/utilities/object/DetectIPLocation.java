/*
 * Holds a status string, a prompt message and a record id, with no setters. The empty constructor
 * leaves all three null, and nothing can fill them afterwards.
 */
package com.meldelix.singapore.utilities.object;

public class DetectIPLocation {

    private String status;
    private String promptingMessages;
    private String recordId;

    public DetectIPLocation(){}

    public DetectIPLocation(String status, String promptingMessages, String recordId) {
        this.status = status;
        this.promptingMessages = promptingMessages;
        this.recordId = recordId;
    }

    public String getStatus() {
        return status;
    }

    public String getPromptingMessages() {
        return promptingMessages;
    }

    public String getRecordId() {
        return recordId;
    }
}
