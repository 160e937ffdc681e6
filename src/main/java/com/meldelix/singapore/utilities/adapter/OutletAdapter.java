/*
 * Lists participating outlets with name, address, opening hours and phone, and offers call and map
 * actions on each row. onCreateViewHolder applies the regular font and passes the adapter's
 * context and activity into each OutletHolder. bind fills the row and hides any section whose
 * value a StringUtil check rejects. Tapping the phone opens the dialer. Tapping the map button
 * opens CustomMapActivity at the outlet's coordinates, or, when location is off, asks Play
 * services to show the location-settings dialog on the activity.
 */
package com.meldelix.singapore.utilities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.custommap.CustomMapActivity;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class OutletAdapter extends RecyclerView.Adapter<OutletAdapter.OutletHolder> {
    private final List<ParticipatingOutlet> outlets;
    private ArrayList<String> merchantAddress = new ArrayList<>();
    private Context context;
    private Activity activity;
    /**
     * This request code is passed to startResolutionForResult, so the activity's result handler
     * receives the settings dialog's outcome under 199.
     */
    static final int REQUEST_CHECK_SETTINGS = 199;
    private static final String TAG = "Location";

    public OutletAdapter(Context context, List<ParticipatingOutlet> outlets, Activity activity,
                         ArrayList<String> merchantAddress) {
        this.context = context;
        this.activity = activity;
        this.outlets = outlets;
        this.merchantAddress = merchantAddress;
    }

    @Override
    public OutletHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_outlet, parent, false);

        Typeface regular = Typeface.createFromAsset(context.getAssets(),
                CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, regular);

        return new OutletHolder(view, context, activity);
    }

    @Override
    public void onBindViewHolder(OutletHolder holder, int position) {
        final ParticipatingOutlet outlet = outlets.get(position);
        // A null outlet leaves a recycled row showing its previous content.
        if (outlet != null) {
            holder.bind(outlet, "");
        }
    }

    @Override
    public int getItemCount() {
        return outlets.size();
    }

    /**
     * As a static nested class it cannot reach the adapter's fields, so it keeps its own context
     * and activity.
     */
    static class OutletHolder extends RecyclerView.ViewHolder {
        private TextView mTxtOutletName;
        private TextView mTxtOutletAddress;
        private TextView mTxtOperatingHours;
        private TextView mTxtOutletPhone;
        private ImageView mButtonMaps;
        private LinearLayout mLayoutOperatingHrs;
        private LinearLayout mLayoutContactNum;
        private LinearLayout mLayoutAddress;

        private Context mContext;
        private Activity mActivity;

        OutletHolder(View itemView, Context mContext, Activity mActivity){
            super(itemView);
            this.mContext = mContext;
            this.mActivity = mActivity;

            mTxtOutletName = itemView.findViewById(R.id.txtOutletName);
            mTxtOutletAddress = itemView.findViewById(R.id.txtOutletAddress);
            mTxtOperatingHours = itemView.findViewById(R.id.txtOperatingHours);
            mTxtOutletPhone = itemView.findViewById(R.id.txtOutletPhone);
            mButtonMaps = itemView.findViewById(R.id.buttonMaps);

            mLayoutOperatingHrs = itemView.findViewById(R.id.operating_hrs_lay);
            mLayoutContactNum = itemView.findViewById(R.id.contact_num_lay);
        }

        /**
         * An outletAddress that passes the StringUtil check is rendered as HTML and replaces the
         * building and street fields.
         */
        void bind(final ParticipatingOutlet outlet, String outletAddress) {
            mTxtOutletName.setText(outlet.getOutletName());

            // The text is cleared first because the street line is appended to the current text.
            // Without this, a recycled row would keep the previous outlet's address.
            mTxtOutletAddress.setText("");
            if (!StringUtil.checkEmptyNullNone(outletAddress)) {
                mTxtOutletAddress.setText(Html.fromHtml(outletAddress));
            } else {
                if (!StringUtil.checkEmptyNullNoneNil(outlet.getOutletBuiding())) {
                    // With building "Tower A" and address "1 Main St", the text becomes two lines,
                    // "Tower A" then "1 Main St". With only an address, it is a single line.
                    mTxtOutletAddress.setText(outlet.getOutletBuiding() + "\n");
                }
                if (!StringUtil.checkEmptyNullNoneNil(outlet.getOutletAddress())) {
                    mTxtOutletAddress.setText(mTxtOutletAddress.getText().toString() +
                            outlet.getOutletAddress());
                }
            }

            if (!StringUtil.checkEmptyNullNoneNil(outlet.getOutletOpHours())) {
                mTxtOperatingHours.setText(Html.fromHtml(outlet.getOutletOpHours()));
                mLayoutOperatingHrs.setVisibility(View.VISIBLE);
            } else {
                mLayoutOperatingHrs.setVisibility(View.GONE);
            }

            Timber.d("op hours: %s", outlet.getOutletOpHours() + " hr " +
                    outlet.getOutletAddress() + " Build " + outlet.getOutletBuiding());

            // Hyphens are removed for display only: "6123-4567" shows as "61234567". The click
            // listener still dials the unmodified getOutletContact value.
            if (!StringUtil.checkEmptyNullNoneNil(outlet.getOutletContact())) {
                String specialRevamp = outlet.getOutletContact();
                if (specialRevamp.contains("-")) {
                    specialRevamp = outlet.getOutletContact().replace("-", "");
                }
                mTxtOutletPhone.setText(specialRevamp);
                mLayoutContactNum.setVisibility(View.VISIBLE);
            } else {
                mLayoutContactNum.setVisibility(View.GONE);
            }

            // The map button shows only when both coordinates are non-zero and their string forms
            // pass the StringUtil check. A latitude of exactly 0.0, for example, hides it.
            if (!(outlet.getOutletLatitude() != 0 && outlet.getOutletLongitude() != 0 &&
                    !StringUtil.checkEmptyNullNone(outlet.getOutletLatitude() + "") &&
                    !StringUtil.checkEmptyNullNone(outlet.getOutletLongitude() + ""))) {
                mButtonMaps.setVisibility(View.GONE);
            } else {
                mButtonMaps.setVisibility(View.VISIBLE);
            }

            mTxtOutletPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(outlet.getOutletContact());
                }
            });

            mButtonMaps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // When location is off, no map opens, and the user must tap again after
                    // enabling location.
                    if (!ConsumerTabActivity.isLocationEnabled(mContext)) {
                        displayLocationSettingsReq(mActivity);
                    } else {
                        // The coordinates reach the map screen as strings built by concatenation.
                        mContext.startActivity(CustomMapActivity.newActivity(mContext,
                                outlet.getOutletLatitude() + "",
                                outlet.getOutletLongitude() + "",
                                outlet.getOutletName()));
                    }
                }
            });
        }

        private void call(String dialNumber) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", dialNumber, null));
            mContext.startActivity(intent);
        }
    }

    /**
     * Builds a high-accuracy request (10 s interval, 5 s fastest) only to check whether the
     * current settings satisfy it. No location updates are requested.
     */
    private static void displayLocationSettingsReq(Activity manageActivity) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(manageActivity)
                .addApi(LocationServices.API).build();
        // connect is asynchronous. The settings check is issued right away, and the client is
        // disconnected once its result arrives.
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                googleApiClient.disconnect();
                final Status status = result.getStatus();
                // Only RESOLUTION_REQUIRED shows UI. Success and settings that cannot be changed
                // are just logged, and any other status code is ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user " +
                                "a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(manageActivity, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, " +
                                "and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
}
