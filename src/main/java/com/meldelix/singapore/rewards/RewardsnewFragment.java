/*
 * Lists vouchers for a fixed category as a paged, pull-to-refreshable RecyclerView, fetching each
 * page with BrowseMerchantAsyncTask and loading the next page when the list is scrolled to its
 * end. The scroll listener, the refresh paths and the fetch callback share PAGE_NOVoucher,
 * mVoucherIsLoading and mVoucherIsLastPage. A fetch sets the loading flag, a non-empty page
 * advances the page number, and an empty page marks the last page so scrolling stops fetching.
 * Tapping a voucher opens BrowseDetailActivity. Tapping redeem runs PoketItAction, whose outcome
 * goes to the host's goToWallet or to an error dialog.
 */
package com.meldelix.singapore.rewards;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.banners.browse.BrowseAdapter;
import com.meldelix.singapore.banners.browse.BrowseDetailActivity;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.decoration.LinearVerticalSpacing;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

@SuppressLint("NewApi")
public class RewardsnewFragment extends Fragment {
	
	private String TAG = RewardsnewFragment.class.getSimpleName();
	
	/**
	 * Result-extra keys that RewardFragment reads in onActivityResult; the boolean type picks
	 * between the success and error messages.
	 */
	public static final String EXTRA_MESSAGE_TYPE = "extra_message_type";
	public static final String EXTRA_SUCCESS_MESSAGE = "extra_success_message";
	public static final String EXTRA_ERROR_MESSAGE = "extra_error_message";
	
	private RewardListener listener;
	
	private int EnableThisLog = 1;
	
	/**
	 * PAGE_NOVoucher is the next page to request. It starts at 1, grows by one per non-empty page
	 * and is reset to 1 by each refresh.
	 */
	private int PAGE_SIZEVoucher = 10, PAGE_NOVoucher = 1;
	
	
	private LinearLayout mLayoutComingSoonVoucher;
	private TextView mTxtHeader;
	
	private ArrayList<BrowseProgram> browseProgramsListVoucher;
	private RecyclerView mRecyclerViewVoucher;
	private SwipeRefreshLayout mSwipeContainerBrowseVoucher;
	private BrowseAdapter adapterVoucher;
	/**
	 * Kept in a field so the offline branch of fetchAsyncDataVoucher can attach the same listener
	 * to the replacement adapter.
	 */
	private BrowseAdapter.ClickListener voucherClickListener;
	private LinearLayoutManager mLayoutManagerVoucher;
	
	private int visibleItemCountVoucher, totalItemCountVoucher, firstVisibleItemPositionVoucher;
	/**
	 * mVoucherIsLoading blocks new scroll fetches while a request is out. mVoucherIsLastPage, set
	 * by an empty page, blocks them until a refresh clears it.
	 */
	private boolean mVoucherIsLoading = false, mVoucherIsLastPage = false;
	
	private int lastxVoucher = 0,lastyVoucher = 0;
	
	private String categoryIdString = "", categoryNameString = "";
	private ImageView mImgback;
	private Context context;

	public static RewardsnewFragment newInstance() {
		return new RewardsnewFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof RewardListener) {
			listener = (RewardListener) context;
		}
	}
	
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_rewardsnew, container, false);

		context = rootView.getContext();

		// The category id sent with every page request is fixed here rather than taken from
		// arguments.
		categoryIdString = "2";
		categoryNameString = "Lifestyle";
		generateActionToolbar();

		mSwipeContainerBrowseVoucher = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainerBrowseVoucher);
		mRecyclerViewVoucher = (RecyclerView) rootView.findViewById(R.id.recyclerLayoutBrowseVoucher);
		mLayoutComingSoonVoucher = (LinearLayout)rootView.findViewById(R.id.layoutComingSoonVoucher);
		mSwipeContainerBrowseVoucher.setColorSchemeColors(getResources().getColor(R.color.poketred),
				getResources().getColor(R.color.poketblue),getResources().getColor(R.color.poketpurple));
		
		mLayoutManagerVoucher = new LinearLayoutManager(getActivity());
		mRecyclerViewVoucher.setLayoutManager(mLayoutManagerVoucher);
		mRecyclerViewVoucher.addItemDecoration(new LinearVerticalSpacing(getActivity(), R.dimen.browse_card_spacing));
		mRecyclerViewVoucher.addOnScrollListener(mRecyclerViewVoucherOnScrollListener);
		
		browseProgramsListVoucher = new ArrayList<BrowseProgram>();
		adapterVoucher = new BrowseAdapter(getActivity(), browseProgramsListVoucher);
		mRecyclerViewVoucher.setAdapter(adapterVoucher);
		
		// The first page is requested 500 ms after creation, posted through the RecyclerView's
		// message queue.
		mRecyclerViewVoucher.postDelayed(() ->
				refreshVoucher(), 500);
		
		// A pull clears the rows and resets the page, last-page and offset state before
		// refreshing, so page 1 arrives into an empty list.
		mSwipeContainerBrowseVoucher.setOnRefreshListener(() -> {
			PAGE_NOVoucher = 1;
			browseProgramsListVoucher.clear();
			adapterVoucher.notifyDataSetChanged();
			mVoucherIsLastPage = false;
			lastxVoucher = 0;
			lastyVoucher = 0;
			refreshVoucher();
		});
		
		adapterVoucher.setClickListener(voucherClickListener = new BrowseAdapter.ClickListener() {
			@Override
			public void onRedeemClick(View view, BrowseProgram program) {
				if(program != null){
					// The redeem view stays disabled until PoketItAction reports a message or an
					// error, so repeated taps cannot start a second redemption meanwhile.
					view.setEnabled(false);
					poketIt(view, context, CommonUtil.COUNTRY_INDEX, program.getProgramID(),
							program.getProgramType(), program.getOutletID());
				}
			}
			
			@Override
			public void onItemClick(View view, BrowseProgram program) {
				if(program != null){
					navigateToMerchantDetails(program.getProgramID(), program.getMerchantID(),
							program.getProgramRewardsID(), program.getProgramType(),
							program.getProgramName(), program.getOriginalPrice(),
							program.getCurrentPrice(), program.getOutletID(), program.getCurrency(),
							program.getProgramImageURL(), program.getMerchantName(), program.getProgramPoints());
				}
			}
		});
		
		return rootView;
	}
	
	/**
	 * Resets paging but does not clear the rows; refreshvoucherPage and the swipe listener clear
	 * them first.
	 */
	private void refreshVoucher() {
		PAGE_NOVoucher = 1;
		mVoucherIsLastPage = false;
		fetchAsyncDataVoucher(PAGE_NOVoucher);
	}
	
	private void navigateToMerchantDetails(String programID, String merchantID, String welcomeBirthdayIds,
								   int programTYpe, String programName, String originalPrice, String currentPrice,
								   String outletId, String currency, String programImageUrl, String merchantName,
							       String pointsDescriptions) {
		Intent browseMerchantDetailsIntent = new Intent(getActivity(), BrowseDetailActivity.class);
		browseMerchantDetailsIntent.putExtra("programID", programID);
		browseMerchantDetailsIntent.putExtra("merchantID", merchantID);
		browseMerchantDetailsIntent.putExtra("welcome_birthday_ids", welcomeBirthdayIds);
		browseMerchantDetailsIntent.putExtra("programType", programTYpe);
		browseMerchantDetailsIntent.putExtra("programName", programName);
		browseMerchantDetailsIntent.putExtra("originalPrice", originalPrice);
		browseMerchantDetailsIntent.putExtra("currentPrice", currentPrice);
		browseMerchantDetailsIntent.putExtra("currency", currency);
		browseMerchantDetailsIntent.putExtra("outletID", outletId);
		browseMerchantDetailsIntent.putExtra("merchantName", merchantName);
		browseMerchantDetailsIntent.putExtra("programImageURL", programImageUrl);
		browseMerchantDetailsIntent.putExtra("pointsDescriptions", pointsDescriptions);
		// FORWARD_RESULT passes this activity's result target on to the detail activity. A result
		// the detail activity sets then goes to whoever started the current activity rather than
		// back here.
		browseMerchantDetailsIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(browseMerchantDetailsIntent);
	}

	private void poketIt(View view, Context context, int countryIndex, String programId, int programType, String outletId) {
		new PoketItAction(context, 1, countryIndex, 1, programId, programType, outletId, 16, "0", false)
			.setCallbackListener(new PoketItAction.Callback() {
					@Override
					public void onSuccess() {

					}

					@Override
					public void onShowMessage(String message) {
						// Both non-success callbacks re-enable the view disabled in onRedeemClick.
						// A message goes to the host's wallet screen, which requires the host to
						// implement RewardListener.
						view.setEnabled(true);
						listener.goToWallet(message);
					}

					@Override
					public void onError(String message) {
						view.setEnabled(true);
						showSnackBar(message);
					}
				});
	}

	private void showSnackBar(String message) {
		AlertDialog alert = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.redemption_error)
				.setMessage(message)
				.setPositiveButton(R.string.text_ok, (dialog, which) ->
						dialog.dismiss())
				.create();

		alert.show();

		// Dialog views exist only after show(), so the message and button are looked up afterwards
		// to apply the regular font.
		TextView alertMessage = (TextView) alert.findViewById(android.R.id.message);
		Button button = (Button) alert.findViewById(android.R.id.button1);
		alertMessage.setTypeface(CommonUtil.FONTREGULAR);
		button.setTypeface(CommonUtil.FONTREGULAR);
	}

	private RecyclerView.OnScrollListener mRecyclerViewVoucherOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
		
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			
			// Example: 10 items with 4 children visible starting at position 6 gives 4 + 6 = 10,
			// which is at least 10, so the next page is fetched. Starting at position 5 gives 9
			// and nothing happens.
			visibleItemCountVoucher = mLayoutManagerVoucher.getChildCount();
			totalItemCountVoucher = mLayoutManagerVoucher.getItemCount();
			firstVisibleItemPositionVoucher = mLayoutManagerVoucher.findFirstVisibleItemPosition();
			if(!mVoucherIsLoading && !mVoucherIsLastPage) {
				// Runs when the last item is visible, with no load in progress and not on the last
				// page. It records the scroll offsets and fetches the next page. firstVisible >= 0 excludes the -1 returned
				// while the list has no visible item.
				if (visibleItemCountVoucher + firstVisibleItemPositionVoucher >= totalItemCountVoucher
						&& firstVisibleItemPositionVoucher >= 0 &&
						(totalItemCountVoucher >= browseProgramsListVoucher.size()))
				{
					lastxVoucher = mRecyclerViewVoucher.getScrollX();
					lastyVoucher = mRecyclerViewVoucher.getScrollY();
					fetchAsyncDataVoucher(PAGE_NOVoucher);
				}
			}
		}
	};
	
	/**
	 * Public form of the pull-to-refresh reset for callers outside this fragment. It empties the
	 * rows, clears the last-page flag and offsets, and reloads page 1.
	 */
	public void refreshvoucherPage() {
		PAGE_NOVoucher = 1;
		browseProgramsListVoucher.clear();
		adapterVoucher.notifyDataSetChanged();
		mVoucherIsLastPage = false;
		lastxVoucher = 0;
		lastyVoucher = 0;
		refreshVoucher();
	}
	
	private void fetchAsyncDataVoucher(int pageNo) {
		// The coming-soon panel is hidden at the start of every fetch and shown again only when
		// page 1 returns no rows or no result.
		mLayoutComingSoonVoucher.setVisibility(View.GONE);
		if (!ConnectionUtil.isInternetConnected(getActivity())) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					getActivity());
			alertDialogBuilder
					.setMessage("No internet connection. Please turn on internet connection")
					.setPositiveButton("OK", (dialog, which) ->
							dialog.dismiss());
			AlertDialog alert = alertDialogBuilder.create();
			alert.show();
			
			// Offline, a new adapter over the same list is attached with the saved click listener.
			// mVoucherIsLoading is never set here, so a later scroll can try again.
			adapterVoucher = new BrowseAdapter(context,
					browseProgramsListVoucher);
			adapterVoucher.setClickListener(voucherClickListener);
			mRecyclerViewVoucher.setAdapter(adapterVoucher);
			mSwipeContainerBrowseVoucher.setRefreshing(false);

		}else{
			double locallatitude = CommonUtil.locallatitude;
			double locallongitude = CommonUtil.locallongitude;
			// Set before the task starts and cleared in each branch of the completion callback,
			// including both exception handlers.
			mVoucherIsLoading = true;
			// The request carries the country index, the location cached in CommonUtil, the page
			// number and the fixed category id.
			BrowseMerchantAsyncTask task = new BrowseMerchantAsyncTask( CommonUtil.COUNTRY_INDEX,
					locallatitude, locallongitude, 2, 0, 0, 1,
					pageNo, "",	categoryIdString);
			task.execute("https://rewards.example/newapi//RewardCatalogVouchersCmd");
			ConnectionUtil.whenDone(task, () -> {
				String result;
				try {
					// Runs once the task has finished, so get() does not wait and everything below
					// runs after the response has arrived.
					result = task.get();
					if(result != null) {
						ArrayList<BrowseProgram> browseProgramList = task
								.getBrowseProgramList(result);
						if (browseProgramList.size() > 0) {
							// For later pages the rows already held are put in front of the new
							// ones, so the adapter receives the whole list. For example, 10 held
							// rows plus a 10-row page 2 hand over 20 rows in order.
							if (pageNo > 1) {
								browseProgramList.addAll(0, browseProgramsListVoucher);
							}
							adapterVoucher.addAll(browseProgramList);
							mSwipeContainerBrowseVoucher.setRefreshing(false);
							// Advances only on a non-empty page, so after a null result the next
							// scroll requests the same page again.
							PAGE_NOVoucher = PAGE_NOVoucher + 1;
						} else {
							mSwipeContainerBrowseVoucher.setRefreshing(false);
							// An empty page ends scroll paging until a refresh. On page 1 it also
							// means there are no vouchers, so the coming-soon panel is shown.
							mVoucherIsLastPage = true;
							if(pageNo == 1) {
								mLayoutComingSoonVoucher.setVisibility(View.VISIBLE);
							}
						}
					
					}else {
						// A null result stops the spinner but leaves the last-page flag unset, so
						// further scrolling can retry.
						mSwipeContainerBrowseVoucher.setRefreshing(false);
						if(pageNo == 1) {
							mLayoutComingSoonVoucher.setVisibility(View.VISIBLE);
						}
					}
					mVoucherIsLoading = false;
				} catch (InterruptedException e) {
					mVoucherIsLoading = false;
					mSwipeContainerBrowseVoucher.setRefreshing(false);
					e.printStackTrace();
				} catch (ExecutionException e) {
					mVoucherIsLoading = false;
					mSwipeContainerBrowseVoucher.setRefreshing(false);
					e.printStackTrace();
				}
			});
		}
	}

	private void showAlert(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.text_ok, (dialog, which) ->
				dialog.dismiss());
		builder.create().show();
	}
	
	private void generateActionToolbar() {
	}
	
	/**
	 * Implemented by the host activity to switch to the wallet with the message from a redemption.
	 */
	public interface RewardListener {

		void goToWallet(String message);
	}
}
