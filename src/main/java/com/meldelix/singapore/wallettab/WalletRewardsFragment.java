/*
 * Displays a loyalty card's balance, progress, expiry, criteria and reward list for the program
 * held in the shared CommonUtil.SELECTEDPROGRAM, and lets the member redeem rewards or open them.
 * When the view is created and on every resume, applyContentData starts
 * MemberCardPointsVisitsAsyncTask. The positions in that task's result list decide which balance
 * layout is shown and what the reward adapter receives. Tapping the expiry control calls
 * showBottomDialog, which first fetches the expiry table through PointsExpiryTask, caches it in
 * pointsTable and then calls itself again to render the sheet. Redemption goes through a
 * confirmation dialog into PoketItAction, and success is reported to the hosting activity through
 * RewardListener.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.search.BrowseProgramDetailsActivity;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.PointsExpiryAdapter;
import com.meldelix.singapore.utilities.adapter.RewardAdapter;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.object.PointsExpiry;
import com.meldelix.singapore.utilities.object.Rewards;
import com.meldelix.singapore.utilities.task.MemberCardPointsVisitsAsyncTask;
import com.meldelix.singapore.utilities.task.PointsExpiryTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * Fragment whose view fields are all filled by initViews; the async callbacks write into them, so
 * nothing that reaches those callbacks may run before onCreateView.
 */
public class WalletRewardsFragment extends Fragment {

    private final static int REQUEST_CODE_VOUCHER = 2;
    /**
     * Request code used when starting BrowseProgramDetailsActivity for a tapped reward.
     */
    private final static int REQUEST_CODE_WALLET_REWARD_CARD = 11;

    /**
     * Host callback, set in onAttach only when the activity implements RewardListener and cleared
     * in onDetach, so it can be null at any time and each use checks it.
     */
    private RewardListener rewardListener;
    /**
     * Member's balance as compared against reward costs, parsed in getMemberCardPoints from the
     * first ';' part of the selected program's points string. It is 0 until then and keeps its
     * last value if that string is empty.
     */
    private double points = 0;

    private LinearLayout llWrapper;
    private RecyclerView mLayoutRewardsContent;
    private TextView mTxtLastUpdated, mTxtExpire, mTxtPoints, mLabelPoints, mYourPoints,
            mTxtCriteria, mLabelPointsExpiry;
    private TextView mButtonPointsExpiry, mTextPointsExpiry;
    private LinearLayout mLayoutCriteria;
    private LinearLayout expiryLayout;
    /**
     * Expiry rows split from the expiry service reply; null until the first successful fetch,
     * after which showBottomDialog reuses it without fetching again.
     */
    private List<String> pointsTable;

    private RewardAdapter rewardsAdapter;
    /**
     * Backing list handed to the adapter at creation; later content arrives through updateData.
     */
    private ArrayList<Rewards> rewardsList;

    private ProgressBar progressBar;

    TextView upgradedescription;

    TextView currentTierValueTv;
    ProgressBar pointsProgressBar;

    public static WalletRewardsFragment newInstance() {
        return new WalletRewardsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast is guarded, so a host that does not implement RewardListener still attaches; a
        // successful redemption is then simply not reported to it.
        if (context instanceof RewardListener) {
            rewardListener = (RewardListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_rewards, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the card data each time the fragment returns to the foreground; with the call
        // at the end of initViews, the first display starts two fetches.
        applyContentData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the redemption callback from calling into an activity the
        // fragment no longer belongs to.
        rewardListener = null;
    }

////////////////////////////////////////////////////////////////////////////////////////////////////
//            Private Methods
////////////////////////////////////////////////////////////////////////////////////////////////////

    private void initViews(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        upgradedescription = (TextView) view.findViewById(R.id.Upgradedescription);
        currentTierValueTv = (TextView) view.findViewById(R.id.currentTierValueTv);
        pointsProgressBar = (ProgressBar) view.findViewById(R.id.pointsProgressBar);

        llWrapper = (LinearLayout) view.findViewById(R.id.ll_wrapper);
        mLayoutRewardsContent = (RecyclerView) view.findViewById(R.id.layoutRewardsContent);
        mLayoutRewardsContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTxtLastUpdated = (TextView) view.findViewById(R.id.txtLastUpdated);
        mTxtExpire = (TextView) view.findViewById(R.id.txtExpire);
        mYourPoints = (TextView) view.findViewById(R.id.labelYourPoints);
        mTxtPoints = (TextView) view.findViewById(R.id.txtPoints);
        mLabelPoints = (TextView) view.findViewById(R.id.labelPoints);
        mLabelPointsExpiry = (TextView) view.findViewById(R.id.labelPointsExpiry);
        mButtonPointsExpiry = (TextView) view.findViewById(R.id.bt_points_expiry);
        mTextPointsExpiry = (TextView) view.findViewById(R.id.txt_points_expiry);
        expiryLayout = (LinearLayout) view.findViewById(R.id.expiry_layout);

        mLayoutCriteria = (LinearLayout) view.findViewById(R.id.layoutCriteria);
        mTxtCriteria = (TextView) view.findViewById(R.id.txtCriteria);

        // Apply Font
        TypefaceUtility.SetTypefaceOfView(llWrapper, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));
        // Semibold
        TypefaceUtility.SetTypefaceOfView(mTxtPoints, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtExpire, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));

        rewardsList = new ArrayList<>();
        // The adapter starts with an empty list and a balance of 0; getMemberCardPoints later
        // supplies the real list and value through updateData.
        rewardsAdapter = new RewardAdapter(getActivity(), rewardsList, points);
        mLayoutRewardsContent.setAdapter(rewardsAdapter);

        // The expiry control loads lazily: the first tap fetches the table, later taps reuse
        // pointsTable.
        mButtonPointsExpiry.setOnClickListener(view1 -> showBottomDialog());

        // Starts the first card-data fetch as soon as the views exist.
        applyContentData();

        rewardsAdapter.setItemClickListener(new RewardAdapter.ItemClickListener() {
            @Override
            public void onRedeemClick(View v, Rewards rewards) {
                // A null reward is ignored rather than opening the confirmation dialog.
                if (rewards != null) {
                    showAlert(rewards);
                }
            }

            @Override
            public void onRewardRedeemClick(View view, Rewards rewards) {

                String pageFrom;
                // Chooses the locked flag sent to the details screen. With points 150 and a reward
                // costing "100", 150 >= 100 gives "RewardsLockedfalse"; with points 80 it gives
                // "RewardLockedstrue". The reward's point value must parse as a number or
                // parseDouble throws.
                if (points >= Double.parseDouble(rewards.getRewardsPoint())) {
                    pageFrom = "RewardsLockedfalse";
                } else {
                    pageFrom = "RewardLockedstrue";
                }

                Intent intent = new Intent(getActivity(), BrowseProgramDetailsActivity.class);
                // The details screen receives the program tier and tier joined by a colon, so "12"
                // and "3" become "12:3".
                intent.putExtra("programID", rewards.getProgramTierID() + ":" + rewards.getTierID());
                intent.putExtra("merchantID", CommonUtil.SELECTEDPROGRAM.getMerchantID());
                intent.putExtra("welcome_birthday_ids", "0");
                intent.putExtra("programType", 3);
                intent.putExtra("programName", CommonUtil.SELECTEDPROGRAM.getProgramTitle());
                intent.putExtra("originalPrice", "1111");
                intent.putExtra("currentPrice", "222");
                intent.putExtra("currency", "333");
                // Reads the first participating outlet of the selected program, so its outlet list
                // must not be empty.
                intent.putExtra("outletID", ((ParticipatingOutlet) CommonUtil.SELECTEDPROGRAM.getOutletList().get(0)).getOutletID());
                intent.putExtra("merchantName", CommonUtil.SELECTEDPROGRAM.getMerchantName());
                intent.putExtra("programImageURL", "");
                intent.putExtra("countryIndex", CommonUtil.SELECTEDPROGRAM.getCountryIndex());
                intent.putExtra("pageFrom", pageFrom);
                startActivityForResult(intent, REQUEST_CODE_WALLET_REWARD_CARD);
            }
        });
    }

    private void applyContentData() {

        // Programs whose type is 3 skip the header text and the fetch entirely, leaving the views
        // as inflated.
        if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
            currentTierValueTv.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());
            // Shows the stored upgrade requirement at once; entry 11 of a successful fetch
            // overwrites it later.
            upgradedescription.setText(CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement());
            getMemberCardPoints();
        }
    }

    private void showAlert(Rewards rewards) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The reward's cost is formatted into the confirmation prompt.
        builder.setMessage(getString(R.string.sure_redeem, rewards.getRewardsPoint()))
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {

                    dialogInterface.dismiss();
                    // Both values are parsed below, so they are first checked with
                    // StringUtil.checkEmptyAndNone, and a toast replaces the redemption when
                    // either fails. The country code must still be an integer string for
                    // Integer.parseInt.
                    if (StringUtil.checkEmptyAndNone(rewards.getTierCountryCode()) ||
                            StringUtil.checkEmptyAndNone(rewards.getRewardsPoint())) {
                        showShortToast(getString(R.string.something_wrong));
                    } else {
                        redeem(Integer.parseInt(rewards.getTierCountryCode()),
                                rewards.getProgramTierID(),
                                rewards.getTierID(),
                                CommonUtil.SELECTEDPROGRAM.getMemberID(), Double.parseDouble(rewards.getRewardsPoint()));
                    }
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();

        // The message and button views are looked up only after show(), because AlertDialog builds
        // its content when first shown and findViewById finds nothing before that.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        Button ok = (Button) dialog.findViewById(android.R.id.button1);
        Button cancel = (Button) dialog.findViewById(android.R.id.button2);

        message.setTypeface(CommonUtil.FONTREGULAR);
        ok.setTypeface(CommonUtil.FONTREGULAR);
        cancel.setTypeface(CommonUtil.FONTREGULAR);
    }

    private void showShortToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the redemption through PoketItAction with the program tier, tier and member IDs plus
     * fixed arguments. Its callback notifies the host on success and shows messages or errors as
     * toasts.
     */
    private void redeem(int countryIndex, String programTierID, String tierID, String memberID, double rewardsPoint) {

        new PoketItAction(3,
                countryIndex,
                1,
                programTierID,
                3,
                "",
                13,
                tierID,
                memberID,
                "0",
                "0",
                "0",
                false,
                new PoketItAction.Callback() {
                    @Override
                    public void onSuccess() {
                        // The listener may already be cleared by onDetach when the reply arrives.
                        if (rewardListener != null) {
                            rewardListener.onRedeemSuccess();
                        }
                    }

                    @Override
                    public void onShowMessage(String message) {
                        // The reply can arrive after the fragment is detached, when getActivity()
                        // is null and no toast can be shown.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
//            Get MemberCards Data
////////////////////////////////////////////////////////////////////////////////////////////////////
    private void getMemberCardPoints() {
        // Offline, the spinner is hidden and no request is made; the views keep whatever they
        // showed before.
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        MemberCardPointsVisitsAsyncTask memberCardPointsVisitsAsyncTask =
                new MemberCardPointsVisitsAsyncTask(
                        CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                        CommonUtil.SELECTEDPROGRAM.getProgramID(),
                        CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                        CommonUtil.SELECTEDPROGRAM.getMemberID(), new MemberCardPointsVisitsAsyncTask.Callback() {
                    @Override
                    public void onSuccess(List<String> results) {

                        // Everything below touches views and resources, so nothing is applied once
                        // the fragment has lost its activity.
                        if (getActivity() != null) {
                            progressBar.setVisibility(View.GONE);
                            llWrapper.setVisibility(View.VISIBLE);

                            // Index 0 is the success flag. The branch then reads fixed positions
                            // up to index 11, so a successful reply must carry at least twelve
                            // entries.
                            if ((results.size() > 0) && (results.get(0).equalsIgnoreCase("true"))) {

                                upgradedescription.setText(results.get(11));
                                int mxPoints=Integer.parseInt(results.get(10));
                                // Entry 2 has the form balance;type, and the progress value is the
                                // balance rounded to an int. For example, "120.6;2" gives 121 out
                                // of the maximum taken from entry 10. Float.parseFloat requires
                                // the first part to be numeric.
                                int prgPoints= Math.round(Float.parseFloat(results.get(2).split(";")[0]));

                                pointsProgressBar.setMax(mxPoints);

                                pointsProgressBar.setProgress(prgPoints);


                                // cardType[0] holds the display value and cardType[1] the type
                                // code that picks one of the layouts below. Any code other than
                                // 16, 15 or 1 falls to the plain balance layout, and the value
                                // must contain a ';' since index 1 is read.
                                String[] cardType = results.get(2).split(";");

                                Timber.d("points: 0 -> %s, 1 -> %s", cardType[0], cardType[1]);

                                if (cardType[1].equalsIgnoreCase("16")) { // PACKAGE
                                    mYourPoints.setText(getString(R.string.package_bal));

                                    // The value is expected as label:amount, and only the part
                                    // after the first colon is shown; "Balance:5" shows "5".
                                    String[] pkgSplit = cardType[0].split(":");
                                    mTxtPoints.setText(pkgSplit[1]);
                                    mLabelPoints.setVisibility(View.GONE);

                                } else if (cardType[1].equalsIgnoreCase("15")) { // PUNCH CARD
                                    mYourPoints.setText(getString(R.string.no_of_punch));

                                    // Only the count before the slash is shown. For example,
                                    // "Punched 3/10" splits into "Punched 3" and "10", then
                                    // "Punched 3" splits into "Punched" and "3", and "3" is
                                    // displayed.
                                    String[] punchSplitA = cardType[0].split("/");
                                    String[] punchSplitB = punchSplitA[0].split(" ");
                                    String punchSplitC = punchSplitA[1].split(" ")[0];
                                    mTxtPoints.setText(punchSplitB[1]);
                                    mLabelPoints.setVisibility(View.GONE);
                                } else if (cardType[1].equalsIgnoreCase("1")) { // CASHBACK
                                    mYourPoints.setText(getString(R.string.cashback));
                                    // Entry 1 and the balance fill the two placeholders of the
                                    // cashback_bal_sym string.
                                    mTxtPoints.setText(getString(R.string.cashback_bal_sym, results.get(1), cardType[0]));
                                    mLabelPoints.setVisibility(View.GONE);
                                } else {
                                    if (getActivity() != null) {
                                        mYourPoints.setText(getString(R.string.wallettab_bottomicontitle_balance));
                                        mTxtPoints.setText(cardType[0]);
                                        mLabelPoints.setVisibility(View.VISIBLE);
                                    }
                                }

                                // set expiry date
                                if (!StringUtil.checkEmptyAndNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())) {
                                    // Takes the last four characters of the stored expiry value,
                                    // which must therefore be at least four characters long. A
                                    // value ending in 2099 shows the lifetime text instead of the
                                    // raw value.
                                    String sub = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4);
                                    if (sub.equalsIgnoreCase("2099")) {
                                        mTxtExpire.setText(getString(R.string.lifetime));
                                    } else {
                                        mTxtExpire.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
                                    }
                                }else{
                                    // Without an expiry value the whole expiry row is hidden.
                                    expiryLayout.setVisibility(View.GONE);
                                }


                                // Entry 6 is inserted into the last_update string.
                                mTxtLastUpdated.setText(getString(R.string.last_update, results.get(6)));

                                Timber.d("upgrade text: %s", CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement());


                                // Set Criteria
                                if (!StringUtil.checkEmptyNullNone(results.get(9))) {
                                    mLayoutCriteria.setVisibility(View.VISIBLE);
                                    mTxtCriteria.setText(results.get(9));
                                } else {
                                    mLayoutCriteria.setVisibility(View.GONE);
                                }

                                // Only an entry 7 of exactly "1" shows the expiry label; equals is
                                // case-sensitive, and any other value hides it.
                                if (results.get(7).equals("1")) {
                                    mLabelPointsExpiry.setVisibility(View.VISIBLE);
                                } else {
                                    mLabelPointsExpiry.setVisibility(View.GONE);
                                }


                                // Set Rewards
                                if (cardType[1].equalsIgnoreCase("15")) { // Punch Card
                                    if (CommonUtil.SELECTEDPROGRAM.getRewardsList().size() > 0) {
                                        rewardsAdapter.updateData(CommonUtil.SELECTEDPROGRAM.getRewardsList(),-11);
                                    }

                                    // An empty reward list hides the recycler instead of leaving a
                                    // blank area.
                                    if (CommonUtil.SELECTEDPROGRAM.getRewardsList().size() == 0) {
                                        mLayoutRewardsContent.setVisibility(View.GONE);
                                    }

                                } else if (cardType[1].equalsIgnoreCase("16")) { // Package Card
                                    Timber.d("Its a package card");

                                } else {

                                    Timber.d("program points: %s", CommonUtil.SELECTEDPROGRAM.getProgramPoints());

                                    // The balance compared with reward costs comes from the
                                    // selected program's points string, not from the fetched
                                    // reply; "150;2" makes points 150, and an empty string leaves
                                    // points unchanged.
                                    if (!StringUtil.checkEmptyAndNone(CommonUtil.SELECTEDPROGRAM.getProgramPoints())) {
                                        String[] programPoints = CommonUtil.SELECTEDPROGRAM.getProgramPoints().split(";");
                                        points = Double.parseDouble(programPoints[0]);
                                    }
                             // Points Card

                                    rewardsAdapter.updateData(CommonUtil.SELECTEDPROGRAM.getRewardsList(), points);

                                    if (CommonUtil.SELECTEDPROGRAM.getRewardsList().size() == 0) {
                                        mLayoutRewardsContent.setVisibility(View.GONE);
                                    }

                                }

                                System.out.println("Show bttn " + results.get(8));

                                // Entry 8 selects the expiry control. "showButton:View expiry"
                                // shows the tappable text reading "View expiry", a "showText:"
                                // prefix shows plain text, and any other prefix or an empty entry
                                // hides both.
                                if (!StringUtil.checkEmptyAndNone(results.get(8))) {
                                    // Format: showButton:<label> or showText:<text>
                                    String splStr[] = results.get(8).split(":");
                                    if (splStr[0].equalsIgnoreCase("showButton")) {
                                        mButtonPointsExpiry.setVisibility(View.VISIBLE);
                                        mTextPointsExpiry.setVisibility(View.GONE);
                                        mButtonPointsExpiry.setText(splStr[1]);
                                    } else if (splStr[0].equalsIgnoreCase("showText")) {
                                        mButtonPointsExpiry.setVisibility(View.GONE);
                                        mTextPointsExpiry.setVisibility(View.VISIBLE);
                                        mTextPointsExpiry.setText(splStr[1]);
                                    } else {
                                        mButtonPointsExpiry.setVisibility(View.GONE);
                                        mTextPointsExpiry.setVisibility(View.GONE);
                                    }
                                } else {
                                    mButtonPointsExpiry.setVisibility(View.GONE);
                                    mTextPointsExpiry.setVisibility(View.GONE);
                                }

                            }

                        }

                    }

                    @Override
                    public void onError(String errorMessage) {
                        Timber.e("AlexWalletRewards:" + errorMessage);
                        // The spinner is hidden on every error, before the activity check.
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            CommonUtil.showAlertOkay(getActivity(), getString(R.string.error), errorMessage);
                        }
                    }
                });

        // Starts the request; the callback above handles the reply.
        memberCardPointsVisitsAsyncTask.execute(new String[]{"https://loyalty.example/newapi/MemberCardPointsVisitsCmdVersion5"});
    }

    /**
     * Fetches the points expiry table for the selected program. On a successful reply it stores
     * the table in pointsTable and calls showBottomDialog again, which now finds data.
     */
    private void loadPointExpiryData() {
        // The spinner shows while the fetch runs, and each exit path below hides it again.
        progressBar.setVisibility(View.VISIBLE);

        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        PointsExpiryTask pointsExpiryTask =
                new PointsExpiryTask(
                        CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
                        CommonUtil.SELECTEDPROGRAM.getProgramID(),
                        CommonUtil.SELECTEDPROGRAM.getMerchantID(),
                        CommonUtil.SELECTEDPROGRAM.getMemberID(), new PointsExpiryTask.Callback() {
                    @Override
                    public void onSuccess(List<String> results) {
                        progressBar.setVisibility(View.GONE);
                        llWrapper.setVisibility(View.VISIBLE);
                        // If the flag is not "true", pointsTable stays null and no sheet appears,
                        // so the next tap retries the fetch.
                        if ((results.size() > 0) && (results.get(0).equalsIgnoreCase("true"))) {
                            String temp = results.get(1);
                            // extractData always returns at least one entry, so the repeated
                            // showBottomDialog call never comes back into this method and the two
                            // cannot loop.
                            pointsTable = extractData(temp);
                            if (getActivity() != null) {
                                showBottomDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        progressBar.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            CommonUtil.showAlertOkay(getActivity(), getString(R.string.error), errorMessage);
                        }
                    }
                });

        pointsExpiryTask.execute(new String[]{"https://loyalty.example/newapi/MemberCardPointsExpiryCmd"});
    }

    /**
     * Either starts the expiry fetch or, once pointsTable is filled, shows it in a bottom sheet.
     * The cached table is not refetched while this fragment instance lives.
     */
    void showBottomDialog() {
        // No data
        if (pointsTable == null || pointsTable.size() == 0) {
            loadPointExpiryData();
            return;
        }

        // With data
        List<PointsExpiry> pointsExpiryList = new ArrayList<>();
        // Each raw expiry entry becomes one PointsExpiry row with an empty second value.
        for (int i = 0; i < pointsTable.size(); i++) {
            String expiryEntry = pointsTable.get(i);
            PointsExpiry pe = new PointsExpiry(pointsTable.get(i), "");
            pointsExpiryList.add(pe);
        }

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        // Inflated with a null parent because the BottomSheetDialog supplies its own container
        // through setContentView.
        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.layout_bottom_expiry_points, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        TextView totalRemaining = (TextView) sheetView.findViewById(R.id.header_txt);

        RecyclerView rvPoints = (RecyclerView) sheetView.findViewById(R.id.rv_points);
        rvPoints.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPoints.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        PointsExpiryAdapter pointsExpiryAdapter = new PointsExpiryAdapter(pointsExpiryList);
        rvPoints.setAdapter(pointsExpiryAdapter);

        // The heading is chosen from the first entry only: if it contains "Cashback"
        // (case-sensitive), the cashback heading is used, otherwise the points heading.
        if(pointsTable.get(0).contains("Cashback")) {
            totalRemaining.setText(getResources().getString(R.string.cashback_expiring_on_upcoming_months));
        }else{
            totalRemaining.setText(getResources().getString(R.string.points_expiring_on_upcoming_months));
        }

        ImageView close = (ImageView) sheetView.findViewById(R.id.iv_close);
        close.setOnClickListener(view -> {
            mBottomSheetDialog.dismiss();
        });

    }

    /**
     * Splits the text on commas, keeping empty pieces. A comma is appended first so the last piece
     * is also ended by a match: "a,b" becomes "a,b," and yields "a" and "b", "a,,b" yields "a", ""
     * and "b", and an empty string yields one empty entry.
     */
    private ArrayList<String> extractData(String txtstring) {

        ArrayList<String> output = new ArrayList<>();
        //extract expiry data
        int m, k = 0;
        txtstring = txtstring + ",";
        Matcher matcher = Pattern.compile("[,]").matcher(txtstring);
        while (matcher.find()) {
            m = matcher.start();
            String temp = txtstring.substring(k, m);
            // k moves past each comma so the next piece starts right after it.
            k = matcher.end();
            output.add(temp);
        }
        return output;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
//            Listener (Interface)
////////////////////////////////////////////////////////////////////////////////////////////////////
    public interface RewardListener {
        /**
         * Invoked from redeem's success callback while a listener is attached.
         */
        void onRedeemSuccess();
    }
}
