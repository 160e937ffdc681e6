/*
 * Shows the result screen after a member transaction: the points or cashback earned at a merchant,
 * an optional Facebook photo share of the selected program's image, and a route on to the
 * transaction feedback screen. A caller builds the launch intent with start(); onCreate reads
 * those extras, creates a CallbackManager and calls initializeLayout, which fills the labels and
 * wires the buttons. A share result reaches the callback registered in sharePhotoToFbWall only
 * because onActivityResult forwards results to that CallbackManager; on success the callback runs
 * fbPostStatusToServer and swaps the share button for its inactive twin. The screen reads the
 * static CommonUtil.SELECTEDPROGRAM for the share image and sets static CommonUtil flags. Got it
 * and the system back button both go through closePage, which picks between the feedback screen
 * and a plain close.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.TransactionFBPostStatusAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Holds the transaction values as fields for the life of the screen, so that the share, server
 * report and feedback steps can all reuse them after onCreate has read them once.
 */
public class MemberTransactionActivity extends BaseActivity {
    /**
     * These key names are written by start() and read back in onCreate. navigateToFeedback reuses
     * several of them when it launches the feedback screen, so renaming a key changes what that
     * screen receives too.
     */
    private static final String EXTRA_PROGRAM_ID = "programID";
    private static final String EXTRA_PROGRAM_NAME = "programName";
    private static final String EXTRA_REWARD_POINTS = "rewardPoints";
    private static final String EXTRA_FB_POINTS = "fbExtraPoints";
    private static final String EXTRA_MERCHANT_ID = "merchantID";
    private static final String EXTRA_MERCHANT_NAME = "merchantName";
    private static final String EXTRA_MEMBER_ID = "memberID";
    private static final String EXTRA_TRANS_ID = "transactionID";
    private static final String EXTRA_FEEDBACK_POINTS = "feedbackPoints";
    private static final String EXTRA_COUNTRY_INDEX = "countryIndex";
    private static final String EXTRA_OUTLET_ID = "outletID";
    private static final String EXTRA_QUEUE = "queue";
    private static final String EXTRA_TYPE = "type";

    private Context context;
    private TextView mLabelThankyou, mLabelDesc, mTxtPoints, mLabelPointsEarned, mLabelExtraPoints;
    private ImageView mImgback, mImgPoint;
    private LinearLayout mainLayout;
    private Button mButtonGotIt;
    private LinearLayout mButtonFacebook, mButtonFacebookFalse, mLayoutShareFacebook;
    private TextView mTxtActivityTitle, mLabelExtraPointsRate;
    private LinearLayout mButtonFeedback;
    private LinearLayout mLayoutContent, mButtonFeedbackFalse;
    private TextView mLabelFeedback;
    private ImageView mImgFeedback;

    /**
     * Receives the results of Facebook login and share dialogs. Each dialog callback is registered
     * on this instance, and onActivityResult passes results into it.
     */
    public CallbackManager callbackManager;
    /**
     * Never changed in this class, so the share block in initializeLayout always takes its visible
     * branch.
     */
    private boolean showFBButton = true;
    /**
     * Starts false and is changed only inside the branch in initializeLayout that it guards. It
     * decides whether onResume shows either feedback button at all.
     */
    private boolean showFeedbackButton = false;
    /**
     * Decides whether Got it and back lead to the feedback screen (true) or simply close this one
     * (false). It also makes navigateToFeedback finish this screen, so that back from feedback
     * does not return here.
     */
    private boolean showRatingAfterGotit = true;
    private String programID, programName, rewardPoints, merchantID, merchantName,
            memberID, transactionID, countryIndex, outletID, type;
    /**
     * Boxed so the values can be compared against zero in onCreate and initializeLayout.
     * fbExtraPoints is also concatenated into the server report.
     */
    private Double fbExtraPoints, feedbackPoints;
    private int queue;

    /**
     * Only builds the intent; the caller still has to start it. Each argument goes under its
     * matching key, for example ctryIdx under EXTRA_COUNTRY_INDEX. A negative feedbackPoints tells
     * onCreate that no rating step follows, while 0 or more keeps it.
     */
    public static Intent start(Context context, String programId, String programName, String points, double fbPoints,
                               String merchantId, String merchantName, String memberId, int queue, String transactionId,
                               double feedbackPoints, String ctryIdx, String outletId, String type) {
        Intent intent = new Intent(context, MemberTransactionActivity.class);
        intent.putExtra(EXTRA_PROGRAM_ID, programId);
        intent.putExtra(EXTRA_PROGRAM_NAME, programName);
        intent.putExtra(EXTRA_REWARD_POINTS, points);
        intent.putExtra(EXTRA_FB_POINTS, fbPoints);
        intent.putExtra(EXTRA_MERCHANT_ID, merchantId);
        intent.putExtra(EXTRA_MERCHANT_NAME, merchantName);
        intent.putExtra(EXTRA_MEMBER_ID, memberId);
        intent.putExtra(EXTRA_QUEUE, queue);
        intent.putExtra(EXTRA_TRANS_ID, transactionId);
        intent.putExtra(EXTRA_FEEDBACK_POINTS, feedbackPoints);
        intent.putExtra(EXTRA_COUNTRY_INDEX, ctryIdx);
        intent.putExtra(EXTRA_OUTLET_ID, outletId);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any button can be tapped, because every share dialog registers its
        // callback on this manager.
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_membertransaction);
        context = getApplicationContext();
        Intent extraIntent = getIntent();
        // Without extras every field keeps its default and showRatingAfterGotit stays true.
        if (extraIntent != null && getIntent().getExtras() != null) {
            programID = extraIntent.getStringExtra(EXTRA_PROGRAM_ID);
            programName = extraIntent.getStringExtra(EXTRA_PROGRAM_NAME);
            rewardPoints = extraIntent.getStringExtra(EXTRA_REWARD_POINTS);
            // A missing extra reads as 0, which later hides the extra-points label under the share
            // button.
            fbExtraPoints = extraIntent.getDoubleExtra(EXTRA_FB_POINTS, 0);
            merchantID = extraIntent.getStringExtra(EXTRA_MERCHANT_ID);
            merchantName = extraIntent.getStringExtra(EXTRA_MERCHANT_NAME);
            memberID = extraIntent.getStringExtra(EXTRA_MEMBER_ID);
            queue = extraIntent.getIntExtra(EXTRA_QUEUE, 0);
            transactionID = extraIntent.getStringExtra(EXTRA_TRANS_ID);
            // A missing extra reads as -1, the same value that turns the rating step off below.
            feedbackPoints = extraIntent.getDoubleExtra(EXTRA_FEEDBACK_POINTS, -1);
            countryIndex = extraIntent.getStringExtra(EXTRA_COUNTRY_INDEX);
            outletID = extraIntent.getStringExtra(EXTRA_OUTLET_ID);

            // Set only when the key is present. start() always writes it, even when the value is
            // null.
            if (extraIntent.hasExtra(EXTRA_TYPE)) {
                type = extraIntent.getStringExtra(EXTRA_TYPE);
            }

            // Maps feedbackPoints onto the close behaviour. For example, -1 sets
            // showRatingAfterGotit to false, while 0 or 2.5 leave it true, so Got it opens the
            // feedback screen.
            if (showRatingAfterGotit) {
                if (feedbackPoints < 0) {
                    showRatingAfterGotit = false;
                } else if (feedbackPoints == 0) {
                    showRatingAfterGotit = true;
                } else if (feedbackPoints > 0) {
                    showRatingAfterGotit = true;
                }
            }
        }

        // The flag is static and onResume reads it. It is reset to true each time this screen is
        // created.
        CommonUtil.TransactionFeedbackButtonEnable = true;

        initializeLayout();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after every return to this screen. The static flag chooses between the active
        // feedback button and its inactive twin, but only while showFeedbackButton is true;
        // otherwise both stay hidden.
        if (showFeedbackButton) {
            if (CommonUtil.TransactionFeedbackButtonEnable) {
                mButtonFeedback.setVisibility(View.VISIBLE);
                mButtonFeedbackFalse.setVisibility(View.GONE);
            } else {
                mButtonFeedback.setVisibility(View.GONE);
                mButtonFeedbackFalse.setVisibility(View.VISIBLE);
            }
        } else {
            mButtonFeedback.setVisibility(View.GONE);
            mButtonFeedbackFalse.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK delivers login and share results through this call. Without it the
        // callbacks never fire, so a successful share would not be reported to the server or
        // disable the button.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void initializeLayout() {
        mLabelThankyou = findViewById(R.id.labelThankyou);
        mLabelDesc = findViewById(R.id.labelDesc);
        mTxtPoints = findViewById(R.id.txtPoints);
        mLabelPointsEarned = findViewById(R.id.labelPointsEarned);
        mLabelExtraPoints = findViewById(R.id.labelExtraPoints);
        mButtonFacebook = findViewById(R.id.buttonFacebook);
        mButtonFacebookFalse = findViewById(R.id.buttonFacebookFalse);
        mButtonGotIt = findViewById(R.id.buttonGotIt);

        mLayoutShareFacebook = findViewById(R.id.layoutShareFacebook);

        mLabelExtraPointsRate = findViewById(R.id.labelExtraPointsRate);
        mButtonFeedback = findViewById(R.id.buttonFeedback);
        mButtonFeedbackFalse = findViewById(R.id.buttonFeedbackFalse);
        mLabelFeedback = findViewById(R.id.labelFeedback);
        mImgFeedback = findViewById(R.id.imgFeedback);

        mTxtActivityTitle = findViewById(R.id.txtActivityTitle);
        mainLayout = findViewById(R.id.layoutContent);
        mImgback = findViewById(R.id.backImg);
        mImgPoint = findViewById(R.id.img_point);
        // The back arrow only finishes the screen, so unlike Got it and the system back button it
        // never opens the feedback screen.
        mImgback.setOnClickListener(view -> finish());

        // On screens whose size value is above 6, the points image takes the larger dimension
        // resource for both sides. getDimension returns pixels as a float, and the cast drops the
        // fraction.
        if (CommonUtil.SCREEN_SIZE > 6) {
            mImgPoint.getLayoutParams().height =
                    (int) getResources().getDimension(R.dimen.membertransaction_border_big);
            mImgPoint.getLayoutParams().width =
                    (int) getResources().getDimension(R.dimen.membertransaction_border_big);
        }

        // Title and buttons get the semibold font; the content container gets the regular font.
        TypefaceUtility.SetTypefaceOfView(mTxtActivityTitle, Typeface.createFromAsset(getAssets(),
                CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonGotIt, Typeface.createFromAsset(getAssets(),
                CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mButtonFacebook, Typeface.createFromAsset(getAssets(),
                CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getAssets(),
                CommonUtil.REGULAR_FONT));

        // Both feedback buttons start hidden, and the active share button starts shown. The lines
        // below change these visibilities based on the program image and the feedback points.
        mButtonFeedback.setVisibility(View.GONE);
        mButtonFeedbackFalse.setVisibility(View.GONE);

        mButtonFacebook.setVisibility(View.VISIBLE);
        mButtonFacebookFalse.setVisibility(View.GONE);

        // Without a program image there is nothing to share
        if (CommonUtil.SELECTEDPROGRAM != null) {
            if (StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
                mButtonFacebook.setVisibility(View.GONE);
                mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }
        }

        // Routes through closePage so that Got it behaves the same as the system back button.
        mButtonGotIt.setOnClickListener(view -> closePage());

        // The dialog opens only when the selected program has an image URL and loadImage returns a
        // Bitmap for it. If either check fails, the tap does nothing and shows no message.
        mButtonFacebook.setOnClickListener(view -> {
            if (CommonUtil.SELECTEDPROGRAM != null) {
                if (!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())) {
                    Bitmap imageurl = CommonUtil.SELECTEDPROGRAM.loadImage(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL());
                    if (imageurl != null) sharePhotoToFbWall(imageurl);
                }
            }
        });

        mButtonFeedback.setOnClickListener(view -> navigateToFeedback());

        mTxtActivityTitle.setText(programName);

        // A non-empty type selects the cashback wording; an empty type selects the points wording.
        if (!type.isEmpty()) {
            String maskedRewardPoints = rewardPoints;
            // A tilde splits the reward into two parts. For example, "abc~10" shows as "abc 10" in
            // the description, "10" as the large value, and "abc" in front of the earned label. A
            // value without a tilde is shown whole.
            if (rewardPoints.contains("~"))
                maskedRewardPoints = rewardPoints.replace("~", " ");
            mLabelDesc.setText(getString(R.string.cashback_bal_received, maskedRewardPoints, merchantName));

            if (rewardPoints.contains("~")) {
                String[] rewards = rewardPoints.split("~");
                mTxtPoints.setText(rewards[1]);
                mLabelPointsEarned.setText(rewards[0] + " " + getString(R.string.cashback_earned));
            } else {
                mTxtPoints.setText(rewardPoints);
                mLabelPointsEarned.setText(getString(R.string.cashback_earned));
            }

            mTxtPoints.getText().toString();
        } else {
            // In points mode the raw rewardPoints string goes both into the description format and
            // the large value.
            mLabelDesc.setText(getString(R.string.points_received, String.valueOf(rewardPoints), merchantName));
            mTxtPoints.setText(rewardPoints);
        }

        // Sets static flags in CommonUtil each time the layout is built; this class never reads
        // them back.
        CommonUtil.CALLPNS = true;
        CommonUtil.REFRESHWALLETCONTENT = true;

        if (showFBButton) {
            mLayoutShareFacebook.setVisibility(View.VISIBLE);

            // The extra-points label appears only for a positive bonus; otherwise it is emptied
            // and removed from the layout.
            if (fbExtraPoints > 0) {
                mLabelExtraPoints.setVisibility(View.VISIBLE);
                if (!type.isEmpty()) {
                    // In cashback mode the bonus is rounded to a whole number, so 2.6 becomes "+3"
                    // followed by the cashback text.
                    mLabelExtraPoints.setText("+" + Math.round(fbExtraPoints) + " " + getString(R.string.cashbacktext_new));
                } else {
                    // In points mode the double is formatted as is, so a bonus of 5 reaches the
                    // string resource as "5.0".
                    mLabelExtraPoints.setText(String.format(getString(R.string.earn_point), String.valueOf(fbExtraPoints)));
                }
            } else {
                mLabelExtraPoints.setText("");
                mLabelExtraPoints.setVisibility(View.GONE);
            }
        } else {
            mLayoutShareFacebook.setVisibility(View.GONE);
        }

        // Same sign rules as in onCreate: a negative value hides the rating label and the button,
        // 0 shows the button without a bonus label, and a positive value also shows the label with
        // the value, for example "2.5". showFeedbackButton is updated to match, for onResume.
        if (showFeedbackButton) {
            if (feedbackPoints < 0) {
                mLabelExtraPointsRate.setVisibility(View.GONE);
                mButtonFeedback.setVisibility(View.GONE);
                showFeedbackButton = false;
            } else if (feedbackPoints == 0) {
                mLabelExtraPointsRate.setVisibility(View.GONE);
                mButtonFeedback.setVisibility(View.VISIBLE);
                showFeedbackButton = true;
            } else if (feedbackPoints > 0) {
                mLabelExtraPointsRate.setVisibility(View.VISIBLE);
                mLabelExtraPointsRate.setText(
                        String.format(getString(R.string.earn_point_by_rating), String.valueOf(feedbackPoints)));
                mButtonFeedback.setVisibility(View.VISIBLE);
                showFeedbackButton = true;
            }
        } else {
            mButtonFeedback.setVisibility(View.GONE);
            mButtonFeedbackFalse.setVisibility(View.GONE);
        }
    }

    private boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    private boolean isSubsetOf(List<String> permissionsToFilterBy, Set<String> possibleSubsetOfPermissions) {
        return Arrays.asList(new Set[]{possibleSubsetOfPermissions}).contains(permissionsToFilterBy);
    }

    private void publishPermission() {
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
    }

    private void publishPermissionResponses() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Bundle feeds = new Bundle();

                feeds.putString("link", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite().trim()).toString());
                feeds.putString("picture", Uri.parse(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL().trim()).toString());
                feeds.putString("name", CommonUtil.SELECTEDPROGRAM.getMerchantName());
                feeds.putString("description", CommonUtil.SELECTEDPROGRAM.getProgramTitle());
                feeds.putString("caption", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite()).toString());
                feeds.putString("message", "Hey there,\nI am recommending you to use the below mobile card/voucher to enjoy rewards.I have just received " + rewardPoints + " points from " + merchantName + ".\nDownload from Google Play Store : https://goo.gl/sy6r1j\nDownload from Apple App Store : http://apple.co/1VNtG1k");
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", feeds, HttpMethod.POST, null);
                new GraphRequestAsyncTask(request).execute();
                fbPostStatusToServer();
                mButtonFacebook.setVisibility(View.GONE);
                mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    private void shareToFbWall(String url) {
        ShareDialog shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                fbPostStatusToServer();
                mButtonFacebook.setVisibility(View.GONE);
                mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                showToast("cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                showToast(getString(R.string.something_wrong));
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content);
        }
    }

    /**
     * Shares the program image as a photo through the Facebook share dialog. Only onSuccess
     * reports the share to the server and disables the button; cancel and error just show a toast.
     */
    private void sharePhotoToFbWall(Bitmap imageUrl) {

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(imageUrl)
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        // The callback is registered on the activity's callbackManager, so it runs only after
        // onActivityResult forwards the dialog's result.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result sharerResult) {
                sharerResult.getPostId();
                fbPostStatusToServer();
                // Replacing the active button with the inactive one keeps the same share from
                // being started again on this screen.
                mButtonFacebook.setVisibility(View.GONE);
                mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
                showToast(getResources().getString(R.string.cancelled));
            }

            @Override
            public void onError(FacebookException e) {
                showToast(getString(R.string.something_wrong));
            }
        });
        // If the dialog cannot show photo content on this device, nothing is shown and the
        // registered callback never fires.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            shareDialog.show(content);
        }
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void shareToFacebook() {
        if (!isLoggedIn()) {
            publishPermission();
            publishPermissionResponses();
        } else {
            Set<String> declined = AccessToken.getCurrentAccessToken().getPermissions();
            if (!isSubsetOf(Arrays.asList("publish_actions"), declined)) {
                publishPermission();
                publishPermissionResponses();
            } else {
                Bundle feeds = new Bundle();

                feeds.putString("link", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite().trim()).toString());
                feeds.putString("picture", Uri.parse(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL().trim()).toString());
                feeds.putString("name", CommonUtil.SELECTEDPROGRAM.getMerchantName());
                feeds.putString("description", CommonUtil.SELECTEDPROGRAM.getProgramTitle());
                feeds.putString("caption", Uri.parse(CommonUtil.SELECTEDPROGRAM.getMerchantWebsite()).toString());
                feeds.putString("message", "Hey there,\nI am recommending you to use the below mobile card/voucher to enjoy rewards.I have just received " + rewardPoints + " points from " + merchantName + "\nDownload from Google Play Store : https://goo.gl/sy6r1j\nDownload from Apple App Store : http://apple.co/1VNtG1k");
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/feed", feeds, HttpMethod.POST, null);
                new GraphRequestAsyncTask(request).execute();

                fbPostStatusToServer();
                mButtonFacebook.setVisibility(View.GONE);
                mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }
        }

    }

    private void shareToFacebookOLD() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://rewards.example/"))
                .setContentTitle("Sweet Rewards from " + merchantName)
                .setContentDescription("Awesome, I have just received " + rewardPoints + " points from " + merchantName)
                .setImageUrl(Uri.parse("http://www.rewards-sg.example/images/rewards_facebook.png"))
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Report the Facebook share to the server.
                fbPostStatusToServer();

                mButtonFacebook.setVisibility(View.GONE);
                mButtonFacebookFalse.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    /**
     * Opens the feedback screen using the same extra keys this screen was started with. Unlike
     * start(), it sends no reward, merchant ID or bonus values.
     */
    private void navigateToFeedback() {
        Intent intent = new Intent(context, TransactionFeedbackActivity.class);
        intent.putExtra(EXTRA_COUNTRY_INDEX, countryIndex);
        intent.putExtra(EXTRA_PROGRAM_ID, programID);
        intent.putExtra(EXTRA_PROGRAM_NAME, programName);
        intent.putExtra(EXTRA_MERCHANT_NAME, merchantName);
        intent.putExtra(EXTRA_MEMBER_ID, memberID);
        intent.putExtra(EXTRA_TRANS_ID, transactionID);
        intent.putExtra(EXTRA_FEEDBACK_POINTS, feedbackPoints);
        intent.putExtra(EXTRA_OUTLET_ID, outletID);

        if (!type.isEmpty()) intent.putExtra(EXTRA_TYPE, type);

        // Passes this screen's result target on to the feedback screen, so any result set there
        // goes back to whoever started this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);

        // Finishes only when the rating step is on, so back from the feedback screen skips this
        // one.
        if (showRatingAfterGotit) {
            finish();
        }
    }


    /**
     * Reports a successful share to the server in the background, sending the country, program,
     * merchant, member and outlet IDs plus the bonus as text (5.0 becomes "5.0").
     */
    private void fbPostStatusToServer() {
        // With no network the report is skipped entirely, and the user sees no message.
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            TransactionFBPostStatusAsyncTask task = new TransactionFBPostStatusAsyncTask(
                    countryIndex, programID, merchantID, memberID, fbExtraPoints + "", outletID);

            task.execute("https://shop.rewards.example/shop/newapi/TransactionFBPostStatusCmd");

            // The completion handler shows the server's message in a one-button dialog.
            ConnectionUtil.whenDone(task, () -> {
                try {
                    // Runs on the UI thread once the background request has finished, so get() does
                    // not wait and the share callbacks return at once.
                    String result = task.get();
                    if (result != null) {
                        // The parsed list holds a status at index 0, matched against "1" or,
                        // ignoring case, "true", and a message at index 1. Both outcomes show that
                        // message.
                        ArrayList<String> responseArr = task.getTaskResult(result);

                        if (responseArr.get(0).equals("1") || responseArr.get(0).equalsIgnoreCase("true")) {
                            CommonUtil.AlertDialogOneButton(this, responseArr.get(1),
                                    getString(R.string.text_ok));
                        } else {
                            CommonUtil.AlertDialogOneButton(this, responseArr.get(1),
                                    getString(R.string.text_ok));
                        }
                    } else {
                        // A null response shows the generic server error text instead.
                        CommonUtil.AlertDialogOneButton(this,
                                LayoutManagement.SERVER_ERROR, "OK");
                    }
                } catch (Exception e) {
                    // Any exception here is only logged and shows nothing, for example a parsed
                    // list with fewer than two entries or an interrupted get.
                    Timber.e("fbPostStatusToServer: %s", e.getMessage());
                }
            });
        }
    }

    /**
     * The system back button takes the same route as Got it.
     */
    @Override
    public void onBackPressed() {
        closePage();
    }

    /**
     * With the rating step on, it opens feedback, and navigateToFeedback finishes this screen.
     * Otherwise it falls back to the default back behaviour, which closes the screen.
     */
    private void closePage() {
        if (showRatingAfterGotit) {
            navigateToFeedback();
        } else {
            super.onBackPressed();
        }
    }

}
