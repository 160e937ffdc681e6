/*
 * Signs the user in with Facebook and then with the loyalty server. onCreate creates the
 * CallbackManager, starts the Facebook login and registers the result callback. Registering after
 * starting the login still works because the result arrives later, through onActivityResult. On
 * success the token is stored in CommonUtil, the Facebook profile is fetched and cached, and
 * SignInAsyncTask logs in to the server. The server status picks the next step: "true" or "1"
 * saves the full profile with country data and opens ConsumerTabActivity; "2" saves the profile
 * without country data and opens ProfileActivity to complete the form; any other value shows the
 * server's prompt. A Facebook cancel or error, a null user, or no network closes the activity.
 */
package com.meldelix.singapore.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.account.callback.GetUserCallback;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.object.Consumer;
import com.meldelix.singapore.utilities.object.Country;
import com.meldelix.singapore.utilities.task.ServerSendPNSTask;
import com.meldelix.singapore.utilities.task.SignInAsyncTask;

import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

public class FacebookSignInActivity extends BaseActivity {

    /**
     * Facebook read-permission names that loginFacebook requests.
     */
    private static final String EMAIL = "email";
    private static final String PUBLIC_PROFILE = "public_profile";
    private static final String FRIENDS = "user_friends";
    private static final String BIRTHDAY = "user_birthday";
    /**
     * Filled from the Facebook profile just before the server login starts.
     */
    String consumerEmail = ""; 

    /**
     * Created in onCreate before the login starts; it receives every activity result that is
     * forwarded to it.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebooksignin);        

        callbackManager = CallbackManager.Factory.create();
        loginFacebook();
        initFacebook();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result must be forwarded to callbackManager, or the registered FacebookCallback is
        // never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void loginFacebook() {
        List<String> permissions = Arrays.asList(PUBLIC_PROFILE, FRIENDS, EMAIL, BIRTHDAY);

        // Opens the Facebook login flow; its outcome comes back through onActivityResult.
        LoginManager.getInstance().logInWithReadPermissions(FacebookSignInActivity.this, permissions);
    }

    private void initFacebook() {
        // Only whether a token exists is logged, never the token itself.
        Timber.d("fb token rr: %s", CommonUtil.currentUserFB_AccessToken != null);
        Timber.d("fb token rr: %s call", callbackManager);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {                
                // The token is kept in CommonUtil so it can be passed to GetUserCallback and read
                // by other code.
                CommonUtil.currentUserFB_AccessToken = loginResult.getAccessToken();
                Timber.d("fb token: %s", CommonUtil.currentUserFB_AccessToken != null);
                // When the token is null, no profile request is made and the activity stays open.
                if (CommonUtil.currentUserFB_AccessToken != null) {
                    // The lambda receives the fetched User, or null if none was returned.
                    GetUserCallback fbCallback = new GetUserCallback(CommonUtil.currentUserFB_AccessToken, user -> {
                        if(user != null) {
                            consumerEmail = user.getEmail();
                            cacheUser(user);
                            // cacheUser runs first so that currentUserFB_Email is set before
                            // navigateToConsumerTab writes it to preferences.
                            loginToServerViaFB();
                        } else {
                            FacebookSignInActivity.this.finish();
                        }

                    });
                }
            }

            @Override
            public void onCancel() {
                Timber.d("cancelled");
                FacebookSignInActivity.this.finish();
            }

            @Override
            public void onError(FacebookException error) {
                Timber.e(error.getMessage());
                FacebookSignInActivity.this.finish();
            }
        });
    }

    /**
     * Copies the five profile fields (id, name, email, date of birth, gender) into CommonUtil
     * statics, which later screens read.
     */
    private void cacheUser(User user) {        
        Timber.d("user id = %s, name = %s, email = %s, dob = %s, gender = %s", user.getId(), user.getName(), user.getEmail(), user.getDob(), user.getGender());
        CommonUtil.currentUserFB_ID = user.getId();
        CommonUtil.currentUserFB_Name = user.getName();
        CommonUtil.currentUserFB_Email = user.getEmail();
        CommonUtil.currentUserFB_DOB = user.getDob();
        CommonUtil.currentUserFB_Gender = user.getGender();
    }

    /**
     * Marks the session as a Facebook login and saves that flag with the Facebook email in the
     * same preferences file used by networkFbSync (mode 0 is MODE_PRIVATE). isRegistered is true
     * for a "true" or "1" status and false for "2".
     */
    private void navigateToConsumerTab(boolean isRegistered) {
        CommonUtil.LOGINBYFACEBOOK = true;
        SharedPreferences newPrefs = getSharedPreferences("MeldelixSharedPreferences", 0);
        SharedPreferences.Editor edit = newPrefs.edit();
        edit.putBoolean("LOGINBYFACEBOOK", CommonUtil.LOGINBYFACEBOOK);
        edit.putString("currentUserFBEmail", CommonUtil.currentUserFB_Email);
        edit.apply();

        if(isRegistered) {            
            gotoSynAfterSignup();
        } else {
            navigateToMembershipForm();
        }
    }

    /**
     * The "IncompleteForm" extra tells ProfileActivity why it was opened; finishing here keeps
     * back from returning to this screen.
     */
    private void navigateToMembershipForm() {
        Intent intent=new Intent(FacebookSignInActivity.this, ProfileActivity.class);
        intent.putExtra("profilecomefrom", "IncompleteForm");
        startActivity(intent);
        this.finish();
    }


    /**
     * Without a network, a toast is shown and the activity closes instead of starting the server
     * login.
     */
    private void loginToServerViaFB() {
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)){
            networkFbSync();
        } else {
            Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
            FacebookSignInActivity.this.finish();
        }

    }

    private void networkFbSync() {

        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)){

            // The request sends the device token from CommonUtil, and its callback decides between
            // the three status outcomes.
            new SignInAsyncTask(2, CommonUtil.DEVICE_TOKEN,new SignInAsyncTask.Callback() {
                @Override
                public void onSuccess(Consumer mConsumer) {
                    // The status is compared ignoring case, so "TRUE" and "1" both mean a
                    // registered account.
                    if (mConsumer.getStatus().equalsIgnoreCase("true") || mConsumer.getStatus().equalsIgnoreCase("1")) {

                        // parseInt throws NumberFormatException if the server sends a non-numeric
                        // user ID; the same applies to the device token ID below.
                        CommonUtil.CONSUMER_ID = Integer.parseInt(mConsumer.getUserID());
                        CommonUtil.CONSUMER_Email = mConsumer.getConsumerEmail();
                        CommonUtil.CONSUMER_Password = mConsumer.getConsumerPassword();
                        CommonUtil.CONSUMER_Name = mConsumer.getFullname();
                        CommonUtil.CONSUMER_Gender = mConsumer.getGender();
                        // Spaces become commas so that the first part can be split off, e.g. "65
                        // 91234567" becomes "65,91234567" and mobilenumber[0] is "65".
                        CommonUtil.CONSUMER_MobileNo = mConsumer.getMobileNo().replace(" ",",");
                        CommonUtil.CONSUMER_MobileVerifiedFlag = mConsumer.getVerifiedFlag();
                        CommonUtil.CONSUMER_ProfPicURL = mConsumer.getProfileImageURL();
                        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(mConsumer.getDeviceTokenID());
                        CommonUtil.WALLETPROGRAMAVAILABILITY = mConsumer.getWalletProgramAvailability();

                        String[] mobilenumber = CommonUtil.CONSUMER_MobileNo.split(",");
                        if (mobilenumber.length > 0) {
                            // The first part of the number is looked up as a country; when no
                            // match is found, the country fields in CommonUtil keep their earlier
                            // values.
                            Country mCountry = CommonUtil.Database_CheckCountry(mobilenumber[0]);

                            if (mCountry != null) {
                                CommonUtil.COUNTRY_INDEX = mCountry.getCountryId();
                                CommonUtil.COUNTRY_NAME = mCountry.getCountryName();
                                CommonUtil.COUNTRY_CODE = mCountry.getCountryCode();
                                CommonUtil.COUNTRY_SHORT_CODE = mCountry.getCountryShortCode();
                                CommonUtil.COUNTRY_CURRENCY = mCountry.getCountryCurrencyCode();
                            }
                        }

                        // Every value is written with its own edit and apply. The password is
                        // removed rather than stored, and the country keys are written even when
                        // the lookup found nothing, so earlier values get persisted.
                        SharedPreferences mSharedPreferences = getSharedPreferences("MeldelixSharedPreferences",Context.MODE_PRIVATE);
                        mSharedPreferences.edit().putBoolean("LoginStatus",true).apply();
                        mSharedPreferences.edit().putInt("CONSUMER_ID",CommonUtil.CONSUMER_ID).apply();
                        mSharedPreferences.edit().putString("CONSUMER_Email",CommonUtil.CONSUMER_Email).apply();
                        mSharedPreferences.edit().remove("CONSUMER_Password").apply();
                        mSharedPreferences.edit().putString("CONSUMER_Name",CommonUtil.CONSUMER_Name).apply();
                        mSharedPreferences.edit().putString("CONSUMER_Gender",CommonUtil.CONSUMER_Gender).apply();
                        mSharedPreferences.edit().putString("CONSUMER_MobileNo",CommonUtil.CONSUMER_MobileNo).apply();
                        mSharedPreferences.edit().putInt("CONSUMER_MobileVerifiedFlag",CommonUtil.CONSUMER_MobileVerifiedFlag).apply();
                        mSharedPreferences.edit().putInt("DEVICE_TOKEN_ID",CommonUtil.DEVICE_TOKEN_ID).apply();
                        mSharedPreferences.edit().putString("CONSUMER_ProfPicURL",CommonUtil.CONSUMER_ProfPicURL).apply();
                        mSharedPreferences.edit().putInt("COUNTRY_INDEX",CommonUtil.COUNTRY_INDEX).apply();
                        mSharedPreferences.edit().putString("COUNTRY_NAME",CommonUtil.COUNTRY_NAME).apply();
                        mSharedPreferences.edit().putInt("COUNTRY_CODE",CommonUtil.COUNTRY_CODE).apply();
                        mSharedPreferences.edit().putString("COUNTRY_SHORT_CODE",CommonUtil.COUNTRY_SHORT_CODE).apply();
                        mSharedPreferences.edit().putString("COUNTRY_CURRENCY",CommonUtil.COUNTRY_CURRENCY).apply();

                        // Sends the server-provided string to the push-notification endpoint
                        // before local data is reloaded and the next screen opens.
                        forceLogout(mConsumer.getPnsStringForceToLogout());
                        CommonUtil.getDataFromDB();
                        navigateToConsumerTab(true);

                    }else if (mConsumer.getStatus().equalsIgnoreCase("2")) {

                        CommonUtil.CONSUMER_ID = Integer.parseInt(mConsumer.getUserID());
                        CommonUtil.CONSUMER_Email = mConsumer.getConsumerEmail();
                        CommonUtil.CONSUMER_Password = mConsumer.getConsumerPassword();
                        CommonUtil.CONSUMER_Name = mConsumer.getFullname();
                        CommonUtil.CONSUMER_Gender = mConsumer.getGender();
                        CommonUtil.CONSUMER_MobileNo = mConsumer.getMobileNo();
                        CommonUtil.CONSUMER_MobileVerifiedFlag = mConsumer.getVerifiedFlag();
                        CommonUtil.CONSUMER_ProfPicURL = mConsumer.getProfileImageURL();

                        CommonUtil.DEVICE_TOKEN_ID = Integer.parseInt(mConsumer.getDeviceTokenID());
                        CommonUtil.WALLETPROGRAMAVAILABILITY = mConsumer.getWalletProgramAvailability();

                        SharedPreferences mSharedPreferences = getSharedPreferences("MeldelixSharedPreferences",Context.MODE_PRIVATE);
                        mSharedPreferences.edit().putBoolean("LoginStatus",true).apply();
                        mSharedPreferences.edit().putInt("CONSUMER_ID",CommonUtil.CONSUMER_ID).apply();
                        mSharedPreferences.edit().putString("CONSUMER_Email",CommonUtil.CONSUMER_Email).apply();
                        mSharedPreferences.edit().remove("CONSUMER_Password").apply();
                        mSharedPreferences.edit().putString("CONSUMER_Name",CommonUtil.CONSUMER_Name).apply();
                        mSharedPreferences.edit().putString("CONSUMER_Gender",CommonUtil.CONSUMER_Gender).apply();
                        mSharedPreferences.edit().putString("CONSUMER_MobileNo",CommonUtil.CONSUMER_MobileNo).apply();
                        mSharedPreferences.edit().putInt("CONSUMER_MobileVerifiedFlag",CommonUtil.CONSUMER_MobileVerifiedFlag).apply();
                        mSharedPreferences.edit().putInt("DEVICE_TOKEN_ID",CommonUtil.DEVICE_TOKEN_ID).apply();
                        mSharedPreferences.edit().putString("CONSUMER_ProfPicURL",CommonUtil.CONSUMER_ProfPicURL).apply();
                        forceLogout(mConsumer.getPnsStringForceToLogout());
                        CommonUtil.getDataFromDB();
                        navigateToConsumerTab(false);

                    }else {
                        // For any other status the server's prompt is shown and the activity stays
                        // open.
                        String message  = mConsumer.getPromptMessage();
                        CommonUtil.AlertDialogOneButton(FacebookSignInActivity.this,message,getString(R.string.text_ok));
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // On a task error the message is shown and the activity also stays open.
                    CommonUtil.AlertDialogOneButton(FacebookSignInActivity.this,errorMsg,getString(R.string.text_ok));
                }
            }).execute("https://loyalty.example/app/newapi/ConsumerLoginCmd");
        }


    }

    /**
     * Fire-and-forget: no callback is attached, so its result is not checked here.
     */
    private void forceLogout(String mString){
        new ServerSendPNSTask(mString).execute("https://loyalty.example/app/newapi/serverSendPNSCmd");
    }

    /**
     * Sets the wallet sync flag to "0" before opening the tabs. NEW_TASK together with CLEAR_TASK
     * makes ConsumerTabActivity the root of a fresh task, so back cannot lead to the sign-in
     * screens.
     */
    private void gotoSynAfterSignup(){
        CommonUtil.WALLET_SYNC_FLAG = "0";
        Intent mIntent = new Intent(FacebookSignInActivity.this,ConsumerTabActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        FacebookSignInActivity.this.finish();
    }
}
