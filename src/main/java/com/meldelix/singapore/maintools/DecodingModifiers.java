package com.meldelix.singapore.maintools;

/**
 * The app's side of the reply format of its own backend. The backend sends the fields plain, so
 * the text is handed on as it came.
 */
public class DecodingModifiers {

    public static String DecodeResponse(String response) {
        return response;
    }
}
