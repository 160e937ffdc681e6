/*
 * Builds the app's share text from string resources, using the given activity only to reach its
 * resources.
 */
package com.meldelix.singapore.util;

import android.app.Activity;

import com.meldelix.singapore.R;

public final class MessageUtil {


    private MessageUtil() {

    }

    /**
     * Appending the empty string adds nothing, so the result equals the share_content resource.
     */
    public static String getShareMessage(Activity activity) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("");
        String resource =  activity.getResources().getString(R.string.share_content);

        stringBuilder.append(resource);
        return stringBuilder.toString();
    }

    /**
     * Builds the greeting, then a blank line, then the share content, as in "Hey there\n\n<share
     * text>".
     */
    public static String getShareEmailMessage(Activity activity) {
        StringBuilder stringBuilder = new StringBuilder();


        stringBuilder.append(activity.getResources().getString(R.string.hey_there));
        stringBuilder.append("\n\n");


        String resource =  activity.getResources().getString(R.string.share_content);

        stringBuilder.append(resource);
        return stringBuilder.toString();
    }

}
