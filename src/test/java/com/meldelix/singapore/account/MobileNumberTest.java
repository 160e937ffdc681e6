/*
 * Covers verifying the mobile number from the More tab. passcodeSent signs Ann in, opens the
 * number screen and asks for a passcode. The next two tests type the store's passcode or a wrong
 * one, then check the verified state in the store, in CommonUtil and in the shared preferences.
 * The last test goes through the country picker and back.
 */
package com.meldelix.singapore.account;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.CountryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MobileNumberTest extends AccountTest {

    private Store.Consumer ann;

    /** More → the number screen, which asks the stand-in to send a passcode to the number shown. */
    private VerifyMobileNoActivity passcodeSent() {
        ann = store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        // CommonUtil's static fields are not reset between tests here, so a country left by an
        // earlier test is cleared first.
        CommonUtil.SELECTEDCOUNTRYNAME = "";
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        VerifyMobileNoActivity verify = launch(VerifyMobileNoActivity.class, openFromMore(tabs, R.id.buttonSendReceiveGift));
        // The stored form "65,91234567" shows as the bare number; the dial code has a field of its
        // own.
        assertEquals("91234567", text(verify, R.id.txtPhoneByMobile));
        click(verify, R.id.buttonSubmitByMobile);
        assertTrue(waitForAlert().startsWith("A passcode has been sent to +65 91234567"));
        pressOk();
        return verify;
    }

    @Test
    public void typedPasscodeVerifiesTheNumber() {
        VerifyMobileNoActivity verify = passcodeSent();
        // The store keeps the passcode it sent under the stored phone form, "65,91234567".
        type(verify, R.id.txtVerifyCode, store.passcodes.get("65,91234567"));
        click(verify, R.id.buttonVerify);

        assertEquals("Your mobile number has been verified.", waitForAlert());
        assertTrue(ann.phoneVerified);
        // The verified state must reach both the static flag and the saved preference.
        assertEquals(1, CommonUtil.CONSUMER_MobileVerifiedFlag);
        assertEquals(1, verify.getSharedPreferences(CommonUtil.SHARED_PREFERENCES, Context.MODE_PRIVATE)
                .getInt("CONSUMER_MobileVerifiedFlag", 0));
    }

    @Test
    public void wrongPasscodeLeavesTheNumberUnverified() {
        VerifyMobileNoActivity verify = passcodeSent();
        type(verify, R.id.txtVerifyCode, "12345");
        click(verify, R.id.buttonVerify);

        assertEquals("Wrong Pass code", waitForAlert());
        assertFalse(ann.phoneVerified);
        assertEquals(0, CommonUtil.CONSUMER_MobileVerifiedFlag);
    }

    @Test
    public void countryListFiltersAndSetsTheDialCode() {
        store.addConsumer("ann@mail.example", "secret1", "Ann Lee", "female", "01-02-1990", "65,91234567");
        ConsumerTabActivity tabs = signInToMore("ann@mail.example", "secret1");
        // Built with a controller rather than launched, so the screen can be paused while the
        // country list covers it and resumed afterwards.
        ActivityController<VerifyMobileNoActivity> verify =
                Robolectric.buildActivity(VerifyMobileNoActivity.class, openFromMore(tabs, R.id.buttonSendReceiveGift)).setup();
        click(verify.get(), R.id.txtPhoneCodeByMobile);
        Intent pick = waitForStarted(verify.get());
        verify.pause();
        CountryActivity countries = launch(CountryActivity.class, pick);
        ListView list = countries.findViewById(R.id.listViewCountry);
        assertEquals(CommonUtil.COUNTRYLIST.size(), list.getAdapter().getCount());
        type(countries, R.id.txtSearchCountry, "malay");
        // The lowercase query still leaves exactly one row, Malaysia.
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(countries.isFinishing());

        // The code and country are checked only after resuming, as on returning from the picker;
        // +60 is the dial code of the chosen row.
        verify.resume();
        assertEquals("+60", text(verify.get(), R.id.txtPhoneCodeByMobile));
        assertEquals("Malaysia", text(verify.get(), R.id.txtCountry));
    }
}
