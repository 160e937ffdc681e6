/*
 * Activity that sets its content to the activity_demo layout when created. It extends
 * AppCompatActivity directly, so unlike screens built on BaseActivity it gets no locale change
 * from attachBaseContext.
 */
package com.meldelix.singapore;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

public class DemoActivity extends AppCompatActivity {

    protected LocationManager locationManager;
    protected LocationListener locationListener;
    protected Context context;
    TextView txtLat;
    RoundedImageView profileImg;
    String lat;
    Button checkBtn;
    Button showBtn;
    Button closeBtn;
    protected String latitude, longitude;
    protected boolean gps_enabled, network_enabled;
    String provider;
    private ProgressDialog progressDialog;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);

    }

}
