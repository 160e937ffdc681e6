/*
 * Shows the wallet cards from the shared CommonUtil.WALLETCARDLIST in a two-column grid, and shows
 * an empty-state group when there are none. The list is pushed to WalletProgramRecycleAdapter when
 * the view is created. It is pushed again whenever CommonUtil.REFRESHWALLETCARD is set at resume
 * or when the fragment's menu becomes visible. navigateToWalletDetails stores the chosen program
 * in CommonUtil and clears its new flag both in the database and in the in-memory list. It then
 * raises the matching refresh flag and opens WalletContentDetailsActivity.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.decoration.GridSpacingItemDecoration;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Program;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class WalletCardFragment extends Fragment {

  private static final int REQUEST_CODE_WALLET = 11;
  private Group group;
  private RecyclerView mRecyclerView;
  private WalletProgramRecycleAdapter adapter;
  LinearLayout expiryLayout;
  ConstraintLayout mainLayout;
  private TextView noCardHeader;

  public static WalletCardFragment newInstance() {
    return new WalletCardFragment();
  }

  View rootView = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_wallet_card, container, false);
    Context context = rootView.getContext();
    group = rootView.findViewById(R.id.group3);
    noCardHeader = rootView.findViewById(R.id.tv_no_message);
    mRecyclerView = rootView.findViewById(R.id.recyclerView);
    mainLayout = rootView.findViewById(R.id.main_layout);
    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    int spanCount = 2;
    int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing_new);
    boolean includeEdge = true;
    // Uses two columns, matching the GridLayoutManager span, with spacing on the outer edges as
    // well.
    mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));
    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
    Typeface headerTypeface = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT);
    TypefaceUtility.SetTypefaceOfView(mainLayout, typeface);
    TypefaceUtility.SetTypefaceOfView(noCardHeader, headerTypeface);
    ArrayList<Program> programs = new ArrayList<>();
    Date date = null;
    // A date that fails to parse is only logged, so the adapter then receives a null date.
    try {
      date = MyDateUtil.getTodayDate();
    } catch (ParseException e) {
      Timber.e(e.getMessage());
    }
    // Created with an empty list; load fills it right after.
    adapter = new WalletProgramRecycleAdapter(context, programs, date, getActivity());
    mRecyclerView.setAdapter(adapter);
    load();
    return rootView;
  }

  @Override public void onResume() {
    super.onResume();
    refreshCard();
  }

  /**
   * A pager calls this when this page becomes the current one, so a pending refresh also happens
   * on a tab switch and not only on resume.
   */
  @Override public void setMenuVisibility(boolean menuVisible) {
    super.setMenuVisibility(menuVisible);
    if (menuVisible) {
      refreshCard();
    }
  }

  /**
   * Reloads only when some code has raised CommonUtil.REFRESHWALLETCARD, then clears the flag so
   * later resumes do no extra work.
   */
  public void refreshCard() {
    if (CommonUtil.REFRESHWALLETCARD) {
      load();
      CommonUtil.REFRESHWALLETCARD = false;
    }
  }

  /**
   * Does nothing before onCreateView creates the adapter. The empty-state group is shown exactly
   * when the shared list is empty.
   */
  private void load() {
    Timber.d("load called");
    if (adapter != null) {
      List<Program> prgList = getPrograms();

      if (!prgList.isEmpty()) {
        group.setVisibility(View.GONE);
      } else {
        group.setVisibility(View.VISIBLE);
      }
      adapter.addData1(prgList, 1);
    }
  }

  /**
   * Returns the shared static list field itself rather than building a new list.
   */
  private ArrayList<Program> getPrograms() {
    return CommonUtil.WALLETCARDLIST;
  }

  private void navigateToWalletDetails(Program program, int position) {
    CommonUtil.SELECTEDPROGRAM = program;
    CommonUtil.SELECTEDPROGRAMINDEX = position;
    //Mark as not new after user clicked the card
    if (program.getProgramType() != 1) {
      // For program types other than 1, the database row is matched on consumer, program and
      // serial number. Type 1 rows match on consumer and program alone. Only the first match is
      // updated.
      List<Program> list = (List<Program>) Program.findWithQuery(Program.class,
          "Select * from Program where " + "consumer_id = ? AND program_id = ? AND serial_number = ?", CommonUtil.CONSUMER_ID + "",
          program.getProgramID(), program.getSerialNumber());

      if (!list.isEmpty()) {
        list.get(0).setNewFlag(false);
        list.get(0).save();
      }
    } else {
      List<Program> list = (List<Program>) Program.findWithQuery(Program.class,
          "Select * from Program where consumer_id = ? AND program_id = ?", CommonUtil.CONSUMER_ID + "", program.getProgramID());
      if (!list.isEmpty()) {
        list.get(0).setNewFlag(false);
        list.get(0).save();
      }
    }

    // Type 3 programs index into WALLETVOUCHERLIST and all others into WALLETCARDLIST, so position
    // must belong to the list that matches the type. The raised flag makes that list's screen
    // reload on its next refresh.
    if (program.getProgramType() != 3) {
      CommonUtil.WALLETCARDLIST.get(position).setNewFlag(false);
      CommonUtil.REFRESHWALLETCARD = true;
    } else {
      CommonUtil.WALLETVOUCHERLIST.get(position).setNewFlag(false);
      CommonUtil.REFRESHWALLETVOUCHER = true;
    }
    Intent intent = new Intent(getActivity(), WalletContentDetailsActivity.class);
    startActivityForResult(intent, REQUEST_CODE_WALLET);
  }
}
