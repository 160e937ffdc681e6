package com.meldelix.singapore.utilities;

/**
 * This is OTP Listener interface
 *
 */

public interface OtpListener {

    /**
     * Receives the code as a String, so leading zeros are kept.
     */
    void onOtpEntered(String otp);
}
