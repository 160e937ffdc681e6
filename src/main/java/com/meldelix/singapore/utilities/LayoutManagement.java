/*
 * Holds user-facing message texts for connection and permission alerts as public static fields.
 * They are not final, so any class may reassign them, and every later reader sees the new text.
 */
package com.meldelix.singapore.utilities;

public class LayoutManagement {

    public static String SERVER_ERROR ="Failed connect to Server.";
    public static String BrowseActivity_AlertEnableLocation = "Enable device Location to enjoy nearby rewards";
    public static String BrowseActivity_AlertEnableNotif = "Enable device Notification to get reward points";
    public static String BrowseActivity_AlertEnableNotifLocation = "Enable device Location & Notification to enjoy nearby rewards";
    public static String BrowseActivity_AlertNoInternet="There is no internet connection! Your data will not be updated";

}
