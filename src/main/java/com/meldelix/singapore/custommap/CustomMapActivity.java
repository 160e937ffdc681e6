/*
 * Shows an outlet's name and coordinates, passed in the Intent that newActivity builds. The button
 * opens them in whatever app handles geo: links. Coordinates stay strings and are used as given,
 * with no parsing or range check. If no app takes the link, a toast is shown instead of the screen
 * failing.
 */
package com.meldelix.singapore.custommap;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;

/**
 * Shows where an outlet is: its name and coordinates, with a button that hands the place to a
 * maps app.
 */
public class CustomMapActivity extends BaseActivity {

    private static final String EXTRA_LATITUDE = "latitude";
    private static final String EXTRA_LONGITUDE = "longitude";
    private static final String EXTRA_NAME = "name";

    /**
     * Build the Intent here, because the extra keys are private. All three values are strings.
     */
    public static Intent newActivity(Context context, String latitude, String longitude, String name) {
        Intent intent = new Intent(context, CustomMapActivity.class);
        intent.putExtra(EXTRA_LATITUDE, latitude);
        intent.putExtra(EXTRA_LONGITUDE, longitude);
        intent.putExtra(EXTRA_NAME, name);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_map);

        // A missing latitude or longitude reads as null and shows as the text "null" in the
        // coordinates line and the link. A missing name leaves the name view blank.
        String latitude = getIntent().getStringExtra(EXTRA_LATITUDE);
        String longitude = getIntent().getStringExtra(EXTRA_LONGITUDE);
        String name = getIntent().getStringExtra(EXTRA_NAME);

        TextView mTxtHeader = findViewById(R.id.headerTxt);
        ImageView mImgback = findViewById(R.id.backImg);
        TextView mTxtOutletName = findViewById(R.id.txtOutletName);
        TextView mTxtCoordinates = findViewById(R.id.txtCoordinates);
        Button mButtonOpenMaps = findViewById(R.id.buttonOpenMaps);
        LinearLayout mainLayout = findViewById(R.id.layoutContent);

        mImgback.setOnClickListener(v -> finish());
        mTxtOutletName.setText(name);
        mTxtCoordinates.setText(latitude + ", " + longitude);

        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));

        // Example: latitude 1.3, longitude 103.8 and name Shop give
        // geo:1.3,103.8?q=1.3%2C103.8(Shop). Uri.encode escapes the comma and spaces but leaves
        // the brackets as they are.
        mButtonOpenMaps.setOnClickListener(v -> {
            // The label in brackets names the pin in the maps app.
            Uri place = Uri.parse("geo:" + latitude + "," + longitude + "?q="
                    + Uri.encode(latitude + "," + longitude + "(" + name + ")"));
            // startActivity throws ActivityNotFoundException when no installed app handles geo:
            // links. It is caught here and reported with a short toast.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, place));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, R.string.no_maps_app, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
