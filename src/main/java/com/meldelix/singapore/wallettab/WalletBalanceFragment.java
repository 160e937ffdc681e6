/*
 * Shows the balance, points, expiry date and redeemable rewards of the program held in
 * CommonUtil.SELECTEDPROGRAM, and lets the user redeem a reward or view upcoming point expiries.
 * Layout setup and every resume call applyContentData, which, for any program type but 3, runs
 * StoredCardBalanceAsyncTask and fills the views from the positional string list it returns.
 * Tapping redeem on a reward opens a confirm dialog and then sends a PoketItAction; its success is
 * passed to the host through BalanceListener. The expiry button shows a bottom sheet from the
 * cached pointsTable, and fetches and splits that table with PointsExpiryTask when nothing is
 * cached yet.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.PointsExpiryAdapter;
import com.meldelix.singapore.utilities.adapter.RewardAdapter;
import com.meldelix.singapore.utilities.object.PointsExpiry;
import com.meldelix.singapore.utilities.object.Rewards;
import com.meldelix.singapore.utilities.task.PointsExpiryTask;
import com.meldelix.singapore.utilities.task.StoredCardBalanceAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public class WalletBalanceFragment extends Fragment {

  /**
   * Host callback, set in onAttach only when the host implements BalanceListener and cleared in
   * onDetach, so it must be null-checked before every use.
   */
  private BalanceListener balanceListener;

  /**
   * Implemented by the host activity; onRedeemSuccess is called from the PoketItAction success
   * callback in redeem.
   */
  public interface BalanceListener {

    void onRedeemSuccess();
  }

  public static WalletBalanceFragment newInstance() {
    return new WalletBalanceFragment();
  }

  /**
   * A host that does not implement BalanceListener is still allowed; it just gets no redeem
   * notifications.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof BalanceListener) {
      balanceListener = (BalanceListener) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_wallet_balance, container, false);

    initializeLayout(view);
    return view;
  }

  /**
   * Fetches the balance again each time the fragment resumes, on top of the fetch already started
   * from initializeLayout, so the view follows the current CommonUtil.SELECTEDPROGRAM.
   */
  @Override public void onResume() {
    super.onResume();
    applyContentData();
  }

  /**
   * Drops the host reference so that callbacks from tasks still running cannot reach a detached
   * activity.
   */
  @Override public void onDetach() {
    super.onDetach();
    balanceListener = null;
  }

  /**
   * Binds the views, creates the rewards adapter, applies the regular font to the whole wrapper
   * and starts the first balance fetch. The adapter must exist before applyContentData runs,
   * because the balance callback calls updateData on it.
   */
  private void initializeLayout(View view) {
    this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
    this.llWrapper = (LinearLayout) view.findViewById(R.id.ll_wrapper);

    this.mLayoutBalanceRewardsContent = view.findViewById(R.id.layoutBalanceRewardsContent);
    this.mLayoutBalanceRewardsContent.setLayoutManager(new LinearLayoutManager(getActivity()));

    this.mTxtLastUpdated = (TextView) view.findViewById(R.id.txtLastUpdated);
    this.mTxtExpire = (TextView) view.findViewById(R.id.txtExpire);
    this.mTxtBalance = (TextView) view.findViewById(R.id.txtBalance);
    this.mTxtPoints = (TextView) view.findViewById(R.id.txtPoints);
    this.mTxtSpending = (TextView) view.findViewById(R.id.txtSpending);
    this.mTxtAccumulatedSpending = (TextView) view.findViewById(R.id.txtAccumulatedSpending);
    this.mLayoutCriteria = (LinearLayout) view.findViewById(R.id.layoutCriteria);
    this.mTxtCriteria = (TextView) view.findViewById(R.id.txtCriteria);
    this.mButtonPointsExpiry = view.findViewById(R.id.bt_points_expiry);
    this.mTextPointsExpiry = view.findViewById(R.id.txt_points_expiry);
    pointLayout = view.findViewById(R.id.point_layout);

    // Starts empty; the adapter only receives real rewards later, from updateData in the balance
    // callback.
    rewardsList = new ArrayList<>();
    rewardsAdapter = new RewardAdapter(getActivity(), rewardsList, points);
    mLayoutBalanceRewardsContent.setAdapter(rewardsAdapter);

    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
    TypefaceUtility.SetTypefaceOfView(llWrapper, typeface);

    // Opens the expiry sheet, which may first have to run a network fetch.
    mButtonPointsExpiry.setOnClickListener(v -> showBottomDialog());

    applyContentData();

    rewardsAdapter.setItemClickListener(new RewardAdapter.ItemClickListener() {

      @Override public void onRewardRedeemClick(View view, Rewards obj) {

      }

      // Null rewards are ignored, and every redemption goes through a confirmation first.
      @Override public void onRedeemClick(View view, Rewards obj) {
        if (obj != null) {
          showAlert(obj);
        }
      }
    });
  }

  /**
   * Program type 3 gets no balance fetch, so its views keep whatever the layout defines.
   */
  private void applyContentData() {
    if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
      getStoreCardBalance();
    }
  }

  /**
   * Builds a confirm dialog that quotes the reward's point cost. Confirming needs both
   * tierCountryCode and rewardsPoint to pass StringUtil.checkEmptyAndNone, because they are parsed
   * as an int and a double for redeem; if either fails, a generic error toast is shown instead.
   */
  private void showAlert(Rewards obj) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.sure_redeem, obj.getRewardsPoint()))
        .setPositiveButton(R.string.confirm, (dialog, which) -> {
              dialog.dismiss();
              if (!(StringUtil.checkEmptyAndNone(obj.getTierCountryCode()) || StringUtil.checkEmptyAndNone(
                  obj.getRewardsPoint()))) {
                redeem(Integer.parseInt(obj.getTierCountryCode()), obj.getProgramTierID(), obj.getTierID(),
                    CommonUtil.SELECTEDPROGRAM.getMemberID(), Double.parseDouble(obj.getRewardsPoint()));
              } else {
                showShortToast(getString(R.string.something_wrong));
              }
            }
        )
        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
    builder.create().show();
  }

  private void showShortToast(String msg) {
    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
  }

  /**
   * Sends the redemption as a PoketItAction built from fixed argument values plus the country
   * index and the program tier, tier and member ids. Toasts from its callbacks are skipped when
   * the fragment no longer has an activity.
   */
  private void redeem(int countryIndex, String programID, String tierID, String memberID, double points) {
    new PoketItAction(3,
        countryIndex,
        1,
        programID,
        3,
        "",
        13,
        tierID, memberID,
        "0",
        "0",
        "0",
        false,
        new PoketItAction.Callback() {

          @Override
          public void onSuccess() {
            // Success is only forwarded to the host; this callback does not reload the balance
            // shown here.
            if (balanceListener != null) {
              balanceListener.onRedeemSuccess();
            }
          }

          @Override
          public void onShowMessage(String message) {

            if (getActivity() != null) {
              Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onError(String message) {

            if (getActivity() != null) {
              Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  /**
   * With no connection, hides the progress bar and returns without any message. Otherwise it
   * requests the balance for the selected program's country, program, merchant and member ids. The
   * reply is read by position: 0 is the success flag, 1 and 2 are joined by a space as the balance
   * text, 3 holds the points and 6 the last-update value.
   */
  private void getStoreCardBalance() {
    if (!ConnectionUtil.isInternetConnected(getActivity())) {
      progressBar.setVisibility(View.GONE);
      return;
    }
    StoredCardBalanceAsyncTask balance = new StoredCardBalanceAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
        CommonUtil.SELECTEDPROGRAM.getProgramID(),
        CommonUtil.SELECTEDPROGRAM.getMerchantID(),
        CommonUtil.SELECTEDPROGRAM.getMemberID(), new StoredCardBalanceAsyncTask.Callback() {
      @Override public void onSuccess(List<String> list) {
        progressBar.setVisibility(View.GONE);
        llWrapper.setVisibility(View.VISIBLE);
        // An empty reply still reveals the wrapper but leaves every field as it was.
        if (list.size() <= 0) {
          return;
        }

        // Any flag other than "true", compared without case, leaves the views untouched. The
        // activity check protects the later getResources and getString calls once the fragment is
        // detached.
        if (list.get(0).equalsIgnoreCase("true")) {
          if (getActivity() == null) {
            return;
          }

          mTxtBalance.setText(list.get(1) + " " + list.get(2));
          mTxtSpending.setText("");
          mTxtAccumulatedSpending.setText("");
          // An expiry date ending in 2099 counts as no expiry: "31/12/2099" has "2099" as its last
          // four characters and shows the lifetime text. Any other date, including an empty one,
          // is shown as it is.
          if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() > 0) {
            if (CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()
                .substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length() - 4)
                .equalsIgnoreCase("2099")) {
              mTxtExpire.setText(getResources().getString(R.string.lifetime));
            } else {
              mTxtExpire.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
            }
          } else {
            mTxtExpire.setText(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate());
          }
          mTxtLastUpdated.setText(getString(R.string.last_update, list.get(6)));

          // The criteria box shows the program's upgrade requirement unless that text, trimmed and
          // compared without case, is "none".
          if (!CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement().trim().equalsIgnoreCase("none")) {
            mLayoutCriteria.setVisibility(View.VISIBLE);
            mTxtCriteria.setText(CommonUtil.SELECTEDPROGRAM.getUpgradeRequirement());
          } else {
            mLayoutCriteria.setVisibility(View.GONE);
          }
          // points keeps its previous value, 0.00 at first, when field 3 is empty or "none";
          // whatever value it holds is handed to the adapter along with the rewards.
          if (!StringUtil.checkEmptyAndNone(list.get(3))) {
            points = Double.parseDouble(list.get(3));
          }
          Timber.d("Rewards adapter: %s", CommonUtil.SELECTEDPROGRAM.getRewardsList().toString());
          if (!CommonUtil.SELECTEDPROGRAM.getRewardsList().isEmpty()) {
            rewardsAdapter.updateData(CommonUtil.SELECTEDPROGRAM.getRewardsList(),
                points);
            // The points row appears only when the program has rewards and field 3 also passes
            // checkEmptyNullNone; otherwise its visibility stays as the layout set it.
            if (!StringUtil.checkEmptyNullNone(list.get(3))) {
              pointLayout.setVisibility(View.VISIBLE);
              mTxtPoints.setText(list.get(3));
            }
          }
          // Hides the rewards list when the program has no rewards at all.
          if (CommonUtil.SELECTEDPROGRAM.getRewardsList().size() == 0) {
            mLayoutBalanceRewardsContent.setVisibility(View.GONE);
          }
        }
      }

      // A failure hides the spinner and shows an alert only while the fragment is attached.
      @Override public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null) {
          CommonUtil.showAlertOkay(getActivity(), "Error", message);
        }
      }
    });
    balance.execute("https://wallet-api.example/app/newapi/StoreCardBalancePointsCmd");
  }

  /**
   * Uses the cached pointsTable when it has entries, wrapping each string as a PointsExpiry with
   * an empty second value. Otherwise it fetches the table, and the fetch calls back here once the
   * table is stored. This cannot loop, because extractData always returns at least one entry.
   */
  void showBottomDialog() {
    if (pointsTable != null && pointsTable.size() > 0) {
      List<PointsExpiry> pointsExpiryList = new ArrayList<>();
      for (int i = 0; i < pointsTable.size(); i++) {
        String data = pointsTable.get(i);
        pointsExpiryList.add(new PointsExpiry(pointsTable.get(i), ""));
      }
      final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
      View view = getActivity().getLayoutInflater().inflate(R.layout.layout_bottom_expiry_points, null);
      dialog.setContentView(view);
      dialog.show();

      TextView headerTxt = view.findViewById(R.id.header_txt);
      RecyclerView rvPoints = view.findViewById(R.id.rv_points);
      rvPoints.setLayoutManager(new LinearLayoutManager(getActivity()));
      rvPoints.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
      rvPoints.setAdapter(new PointsExpiryAdapter(pointsExpiryList));

      // The header text is chosen from the first entry alone: the cashback title if that entry
      // contains "Cashback", the points title otherwise.
      if (pointsTable.get(0).contains("Cashback")) {
        headerTxt.setText(getResources().getString(R.string.cashback_expiring_on_upcoming_months));
      } else {
        headerTxt.setText(getResources().getString(R.string.points_expiring_on_upcoming_months));
      }

      view.findViewById(R.id.iv_close).setOnClickListener(v -> {
        dialog.dismiss();
      });
    } else {
      loadPointExpiryData();
    }
  }

  /**
   * Shows the spinner, then fetches the member's expiry data. On a "true" flag, field 1 is split
   * on commas, cached in pointsTable and shown through showBottomDialog. After one successful
   * reply, later taps reuse the cache instead of fetching again.
   */
  private void loadPointExpiryData() {
    progressBar.setVisibility(View.VISIBLE);
    if (!ConnectionUtil.isInternetConnected(getActivity())) {
      progressBar.setVisibility(View.GONE);

      return;
    }
    PointsExpiryTask balance = new PointsExpiryTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(),
        CommonUtil.SELECTEDPROGRAM.getProgramID(),
        CommonUtil.SELECTEDPROGRAM.getMerchantID(),
        CommonUtil.SELECTEDPROGRAM.getMemberID(), new PointsExpiryTask.Callback() {
      @Override public void onSuccess(List<String> list) {
        progressBar.setVisibility(View.GONE);
        llWrapper.setVisibility(View.VISIBLE);
        if (list.size() <= 0) {
          return;
        }

        if (list.get(0).equalsIgnoreCase("true")) {
          String pointsTable = list.get(1);
          WalletBalanceFragment.this.pointsTable = extractData(pointsTable);
          if (getActivity() != null) {
            showBottomDialog();
          }
        }
      }

      @Override public void onError(String message) {
        progressBar.setVisibility(View.GONE);
        if (getActivity() != null) {
          CommonUtil.showAlertOkay(getActivity(), getString(R.string.error), message);
        }
      }
    });
    balance.execute("https://wallet-api.example/app/newapi/MemberCardPointsExpiryCmd");
  }

  /**
   * Splits on every comma and keeps empty pieces. A comma is appended first so the last piece also
   * ends at a match. For example, "A,,B" becomes "A,,B," and yields ["A", "", "B"], and an empty
   * string yields [""].
   */
  private ArrayList<String> extractData(String formatString) {
    formatString = formatString + ",";
    ArrayList<String> resultString = new ArrayList<>();
    Pattern MY_PATTERN = Pattern.compile("[,]");
    Matcher mat = MY_PATTERN.matcher(formatString);
    int start = 0;
    while (mat.find()) {
      String word = formatString.substring(start, mat.start());
      start = mat.end();
      resultString.add(word);
    }
    return resultString;
  }

  public ArrayList<Rewards> rewardsList;
  private RecyclerView mLayoutBalanceRewardsContent;
  private RewardAdapter rewardsAdapter;
  private TextView mTxtLastUpdated;
  private TextView mTxtCriteria;
  private TextView mTxtAccumulatedSpending;
  private TextView mTxtSpending;
  private TextView mTxtPoints;
  private TextView mTxtBalance;
  private TextView mTxtExpire;
  private LinearLayout mLayoutCriteria;
  private TextView mButtonPointsExpiry;
  private TextView mTextPointsExpiry;
  private List<String> pointsTable;
  private ProgressBar progressBar;
  private LinearLayout llWrapper;
  LinearLayout pointLayout;
  /**
   * Latest parsed points value passed to the rewards adapter; it stays 0.00 until a reply carries
   * points.
   */
  private double points = 0.00;
}
