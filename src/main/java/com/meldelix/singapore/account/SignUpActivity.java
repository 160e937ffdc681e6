/*
 * Collects a name, email and password for a new account and hands them to ProfileActivity,
 * checking only the email here; info icons show tooltips for each field. While the screen is alive
 * it also listens for GPS fixes. It reverse-geocodes a fix to a country and saves that country as
 * the user's language setting in MyPrefs, then stops listening.
 */
package com.meldelix.singapore.account;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tooltip.Tooltip;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;

import java.util.List;
import java.util.Locale;

public class SignUpActivity extends BaseActivity implements LocationListener {

    private ImageView mIconNameInfo;

    private EditText mTxtName;

    private ImageView mIconEmailInfo;

    private EditText mTxtEmail;

    private ImageView mIconPasswordInfo;

    private EditText mTxtPassword;

    private Button mButtonSubmitByEmail;

    private LinearLayout mButtonFacebookLoginByEmail;

    protected Context context;

    /// GPS Location
    protected String latitude, longitude;
    protected LocationManager locationManager;
    protected LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        SharedPreferences sp_USER_LANG = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        CommonUtil.IS_USER_LANGUAGE = sp_USER_LANG.getString(CommonUtil.IS_USER_LANGUAGE_KEY, "");
        CommonUtil.USER_LANGUAGE = sp_USER_LANG.getString(CommonUtil.USER_LANGUAGE_KEY, "");
        // Updates come from the GPS provider with no minimum time or distance, but only if fine or
        // coarse location is already granted. Nothing here asks for the permission, so without it
        // the language is never set from location.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(SignUpActivity.this, Manifest
                .permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(SignUpActivity.this, Manifest.permission
                .ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
        setupToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Stops location callbacks when the screen is destroyed, in case no fix arrived to stop
        // them earlier.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow behaves like the system Back button.
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void initViews() {

        mIconNameInfo = (ImageView) findViewById(R.id.iconNameInfo);

        mTxtName = (EditText) findViewById(R.id.txtName);

        mIconEmailInfo = (ImageView) findViewById(R.id.iconEmailInfo);

        mTxtEmail = (EditText) findViewById(R.id.txtEmail);

        mIconPasswordInfo = (ImageView) findViewById(R.id.iconPasswordInfo);

        mTxtPassword = (EditText) findViewById(R.id.txtPassword);

        mButtonSubmitByEmail = (Button) findViewById(R.id.buttonSubmitByEmail);

        mButtonFacebookLoginByEmail = (LinearLayout) findViewById(R.id.buttonFacebookLoginByEmail);

        mIconNameInfo.setOnClickListener(view -> showToolTip(view,
                getString(R.string.tip_name)));

        mIconEmailInfo.setOnClickListener(view -> showToolTip(view,
                getString(R.string.tip_email)));

        mIconPasswordInfo.setOnClickListener(view -> showToolTip(view,
                getString(R.string.tip_password)));

        // Only the email is validated: an empty or malformed email stops with an alert under the
        // sign-up title. Name and password go on trimmed, even if they are empty.
        mButtonSubmitByEmail.setOnClickListener((View view) -> {
            CommonUtil.hideKeyBoard(SignUpActivity.this, view);
            String email = mTxtEmail.getText().toString().trim();
            if (!email.isEmpty()) {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    CommonUtil.showAlertOkay(SignUpActivity.this, getString(
                            R.string.sign_up_title), getString(R.string.login_valid_email));
                    return;
                }
            } else {
                CommonUtil.showAlertOkay(SignUpActivity.this, getString(
                        R.string.sign_up_title), getString(R.string.login_enter_email));
                return;
            }
            gotoProfile();
        });

        mButtonFacebookLoginByEmail.setOnClickListener((View view) ->
                startActivity(new Intent(SignUpActivity.this, FacebookSignInActivity.class)));
    }

    /**
     * Resets the wallet sync flag and passes the trimmed form values as extras with the source tag
     * "SignUpActivity". Finishing means Back from the profile screen does not return here.
     */
    private void gotoProfile() {
        CommonUtil.WALLET_SYNC_FLAG = "0";
        Intent i_profile = new Intent(SignUpActivity.this, ProfileActivity.class);
        i_profile.putExtra("profilecomefrom", "SignUpActivity");
        i_profile.putExtra("name", mTxtName.getText().toString().trim());
        i_profile.putExtra("email", mTxtEmail.getText().toString().trim());
        i_profile.putExtra("password", mTxtPassword.getText().toString().trim());
        startActivity(i_profile);
        finish();
    }

    /**
     * Dimension resource IDs go straight to the builder for text size and corner radius. The tip
     * is cancelable.
     */
    private void showToolTip(View view, String msg) {
        Tooltip.Builder tooltip = new Tooltip.Builder(view)
                .setText(msg)
                .setTextColor(Color.WHITE)
                .setTextSize(R.dimen.tip_text_size)
                .setBackgroundColor(ContextCompat.getColor(this, R.color.cornFlowerBlue))
                .setCancelable(true)
                .setCornerRadius(R.dimen.tip_corner);
        tooltip.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            Geocoder gcd = new Geocoder(SignUpActivity.this, Locale.getDefault());
            // Asks for at most one address. An empty list, a null country name or a geocoder
            // exception throws and is swallowed by the catch, which leaves updates registered so a
            // later fix tries again.
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String timezonecountry = addresses.get(0).getCountryName();
            String timezonecountrycode = addresses.get(0).getCountryCode();
            // The in-memory language becomes the country name only when that name starts with the
            // English or Japanese name for Japan; any other country sets it to "India". The
            // preferences below store the geocoded country name in both cases.
            if (timezonecountry.startsWith("Japan") || timezonecountry.startsWith("日本")) {
                CommonUtil.USER_LANGUAGE = timezonecountry;
            } else {
                CommonUtil.USER_LANGUAGE = "India";
            }
            SharedPreferences sp_PUSH = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor_PUSH = sp_PUSH.edit();
            editor_PUSH.putString(CommonUtil.IS_USER_LANGUAGE_KEY, "True");
            editor_PUSH.putString(CommonUtil.USER_LANGUAGE_KEY, timezonecountry);
            editor_PUSH.putString(CommonUtil.USER_COUNTY_CODE_KEY, timezonecountrycode);
            // commit writes synchronously, so the re-read just below sees "True".
            editor_PUSH.commit();
            SharedPreferences sp_USER_LANG = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            CommonUtil.IS_USER_LANGUAGE = sp_USER_LANG.getString(CommonUtil.IS_USER_LANGUAGE_KEY, "");

            // The value read back is the "True" just written, so the first fix that reaches this
            // point stops further updates.
            if (!CommonUtil.IS_USER_LANGUAGE.equalsIgnoreCase("")) {
                locationManager.removeUpdates(this);
            }
            CommonUtil.IS_USER_LANGUAGE = "True";
        } catch (Exception e) {
        }
    }

    /**
     * The provider and status callbacks only log; they do not change the location request.
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.d("Latitude", "disable");
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.d("Latitude", "enable");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.d("Latitude", "status");
    }
}
