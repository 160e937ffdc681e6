/*
 * Collects a star rating and an optional text review, then closes with them as the result. Nothing
 * is sent to a server from here. Submit is refused while the bar shows zero stars. The back arrow
 * closes the screen without calling setResult, so the caller gets RESULT_CANCELED and no extras.
 */
package com.meldelix.singapore;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.meldelix.singapore.utilities.TypefaceUtility;

/**
 * Lets the consumer give stars and write a review. The backend has no review command, so the
 * review is handed back as this screen's result ("rating", "review") for the caller to use.
 */
public class RateReviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_review);

        TextView mTxtHeader = findViewById(R.id.headerTxt);
        ImageView mImgback = findViewById(R.id.backImg);
        RatingBar mRatingBarReview = findViewById(R.id.ratingBarReview);
        EditText mTxtReview = findViewById(R.id.txtReview);
        Button mButtonSubmit = findViewById(R.id.buttonSubmit);
        LinearLayout mainLayout = findViewById(R.id.layoutContent);

        mImgback.setOnClickListener(v -> finish());
        // The header and button use the semibold face, and the content layout uses the regular
        // one.
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonSubmit, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));

        mButtonSubmit.setOnClickListener(v -> {
            CommonUtil.hideKeyBoard(this, v);
            // Zero stars counts as no rating given, so the user must pick at least one star. The
            // review text may stay empty.
            if (mRatingBarReview.getRating() == 0) {
                CommonUtil.showAlertOkay(this, getString(R.string.text_alert), getString(R.string.rate_review_enter_rating));
                return;
            }
            Intent result = new Intent();
            // getRating returns a float, so the caller reads "rating" with getFloatExtra. "review"
            // is trimmed and can be an empty string.
            result.putExtra("rating", mRatingBarReview.getRating());
            result.putExtra("review", mTxtReview.getText().toString().trim());
            setResult(RESULT_OK, result);
            finish();
        });
    }
}
