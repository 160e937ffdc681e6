/*
 * Shows the wallet screen for the program held in CommonUtil.SELECTEDPROGRAM: a card header, a
 * points or balance figure, and two tabs, one to start a receipt photo by camera or gallery and
 * one that lists receipt history page by page. onCreateView inflates the layout, and
 * initializeLayout binds views and clicks, fills the header, then shows the active tab. A photo
 * request passes through requestPermissionBundle or onRequestPermissionsResult, then
 * onActivityResult, to handleSelectedImage, which stores the file in CommonUtil.RECEIPT_TOUPLOAD
 * and opens WalletReceiptConfirmActivity. History paging shares PAGE_NO, mIsLoading, mIsLastPage
 * and historyList between refresh, fetchAsyncData and the scroll listener.
 */
package com.meldelix.singapore.wallettab;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ImageUtilities;
import com.meldelix.singapore.maintools.RealPathUtil;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.ReceiptHistoryArrayAdapter;
import com.meldelix.singapore.utilities.object.ReceiptHistory;
import com.meldelix.singapore.utilities.task.MemberCardPointsVisitsAsyncTask;
import com.meldelix.singapore.utilities.task.ReceiptHistoryAsyncTask;
import com.meldelix.singapore.utilities.task.StoredCardBalanceAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import timber.log.Timber;

public class WalletReceiptFragment extends Fragment {

	/**
	 * Request codes passed to startActivityForResult; onActivityResult uses them to tell a camera
	 * capture from a gallery pick.
	 */
	private static final int REQUEST_CAMERA = 5;
	private static final int SELECT_FILE = 6;
	/**
	 * Set by getOutputMediaFile when a capture file is named; being public and static, it is one
	 * value shared by every instance and outlives each of them.
	 */
	public static String timeStamp = "";
	/**
	 * Name of the last image: first set from the capture name in getOutputMediaFile, then
	 * overwritten from the path in handleSelectedImage.
	 */
	public static String filename = "";
	
	/**
	 * Image for the pending upload: the capture target set by takePhoto, or the path resolved from
	 * a gallery result in onActivityResult; handleSelectedImage reads it.
	 */
	private Uri fileUri;
	/**
	 * The only type getOutputMediaFile accepts; any other value makes it return null.
	 */
	private static final int MEDIA_TYPE_IMAGE = 1;

	/**
	 * Request code for requestPermissions; onRequestPermissionsResult ignores results that carry
	 * any other code.
	 */
	private final static int REQUEST_CODE_PERMISSION = 9999;

	/**
	 * Both are asked for together, and both must be granted before takePhoto or choosePhoto runs.
	 */
	private static final String[] PERMISSIONS_BUNDLE = {
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	 * Set by the two buttons before the permission check, so the chosen action is still known when
	 * the permission callback arrives; it is also sent to the confirm screen as an extra.
	 */
	private int uploadMode; //1=takePhoto; 2=useExisting;

	private Context context;
	private SwipeRefreshLayout mSwipeContainer;

	private LinearLayout mLayoutPoints, mLayoutBalance, mLayoutScanReceipt, mLayoutReceiptHistory;
	private LinearLayout mButtonTakePhoto, mButtonChooseGallery;
	private LinearLayoutManager mLayoutManager;
	private RecyclerView mRecyclerHistoryContent;
	private ProgressBar progressBar;
	private ReceiptHistoryArrayAdapter historyAdapter;

	private TextView mTxtCardTitle,mTxtProgramCustomerName,mTxtProgramExpire,mTxtPoints,mLabelPoints,mTxtBalance,mLabelBalance;
	private TextView mLabelTabScanReceipt, mLabelTabReceiptHistory, mLabelDescScanReceipt, mLabelButtonTakePhoto, mLabelButtonChooseGallery;
	private TextView mLabelScanReceiptDesc1, mLabelScanReceiptDesc2, mLabelScanReceiptDesc2sub, mLabelScanReceiptDesc3, mLabelScanReceiptDesc3sub, mLabelDescReceiptHistory;
	private ImageView mImgSmallLogo, mImgReceipt;
	private RoundedImageView mImgProgram;
	private RelativeLayout mButtonTabScanReceipt, mButtonTabReceiptHistory, mainLayout;

	/**
	 * Read once at the end of initializeLayout and changed only by the two tab methods.
	 */
	private int activeTab = 1; //1 - ScanReceipt //2 - History

	private RelativeLayout rlWrapper;

	private boolean showPoints = true, showBalance = true;

	/**
	 * No argument bundle is set; the fragment takes all its content from static CommonUtil fields.
	 */
	public static WalletReceiptFragment newInstance() {
		WalletReceiptFragment walletReceiptFragment = new WalletReceiptFragment();
		return walletReceiptFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The view's context is kept for the Picasso loads, toasts, adapter and intents used later
		// in this class.
		View v = inflater.inflate(R.layout.fragment_wallet_receipt, container, false);
		context = v.getContext();
		initializeLayout(v);
		return v;
	}

	/**
	 * Rows shown by the history adapter; refresh replaces it with a new list given to a new
	 * adapter, and the scroll listener compares its size with the item count.
	 */
	public ArrayList<ReceiptHistory> historyList = new ArrayList<>();
	/**
	 * mIsLoading blocks a second page request while one is running; mIsLastPage is set once a page
	 * comes back empty and cleared again by refresh.
	 */
	private boolean mIsLoading = false, mIsLastPage = false;
	/**
	 * PAGE_NO is the next page to request, starting at 1 and raised after each non-empty page;
	 * lastx and lasty record the list scroll position each time a page is asked for.
	 */
	private int PAGE_SIZE = 10, PAGE_NO = 1, lastx = 0, lasty = 0;

	/**
	 * Binds every view, passes the regular font to TypefaceUtility for the tree under main_layout,
	 * and wires the tab, photo and support clicks. The title and small logo are hidden before
	 * applyContentData runs, so they become visible only if the program flags ask for it.
	 */
	private void initializeLayout(View v) {

		progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

		mImgProgram = (RoundedImageView)v.findViewById(R.id.imgProgram);
		mTxtProgramCustomerName = (TextView)v.findViewById(R.id.txtProgramCustomerName);
		mTxtProgramExpire = (TextView)v.findViewById(R.id.txtProgramExpire);

		mLayoutPoints = (LinearLayout)v.findViewById(R.id.layoutPoints);
		mTxtPoints = (TextView)v.findViewById(R.id.txtPoints);
		mLabelPoints = (TextView)v.findViewById(R.id.labelPoints);
		mLayoutBalance = (LinearLayout)v.findViewById(R.id.layoutBalance);
		mTxtBalance = (TextView)v.findViewById(R.id.txtBalance);
		mLabelBalance = (TextView)v.findViewById(R.id.labelBalance);

		mButtonTabScanReceipt = (RelativeLayout)v.findViewById(R.id.buttonTabScanReceipt);
		mLabelTabScanReceipt = (TextView)v.findViewById(R.id.labelTabScanReceipt);
		mButtonTabReceiptHistory =(RelativeLayout)v.findViewById(R.id.buttonTabReceiptHistory);
		mLabelTabReceiptHistory = (TextView)v.findViewById(R.id.labelTabReceiptHistory);

		rlWrapper = (RelativeLayout)v.findViewById(R.id.rl_wrapper);

		mLayoutScanReceipt = (LinearLayout) v.findViewById(R.id.layoutScanReceipt);
		mLabelDescScanReceipt = (TextView)v.findViewById(R.id.labelDescScanReceipt);
		mImgReceipt = (ImageView)v.findViewById(R.id.imgReceipt);
		mLabelScanReceiptDesc1 = (TextView)v.findViewById(R.id.labelScanReceiptDesc1);
		mLabelScanReceiptDesc2 = (TextView)v.findViewById(R.id.labelScanReceiptDesc2);
		mLabelScanReceiptDesc2sub = (TextView)v.findViewById(R.id.labelScanReceiptDesc2sub);
		mLabelScanReceiptDesc3 = (TextView)v.findViewById(R.id.labelScanReceiptDesc3);
		mLabelScanReceiptDesc3sub = (TextView)v.findViewById(R.id.labelScanReceiptDesc3sub);
		mButtonTakePhoto = (LinearLayout)v.findViewById(R.id.buttonTakePhoto);
		mLabelButtonTakePhoto = (TextView)v.findViewById(R.id.labelButtonTakePhoto);
		mButtonChooseGallery = (LinearLayout)v.findViewById(R.id.buttonChooseGallery);
		mLabelButtonChooseGallery = (TextView)v.findViewById(R.id.labelButtonChooseGallery);

		mLayoutReceiptHistory = (LinearLayout) v.findViewById(R.id.layoutReceiptHistory);
		mLabelDescReceiptHistory = (TextView)v.findViewById(R.id.labelDescReceiptHistory);

		mainLayout = (RelativeLayout)v.findViewById(R.id.main_layout);

		Typeface regular = Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT);
		TypefaceUtility.SetTypefaceOfView(mainLayout,regular);

		//to prepare layout
		mButtonTabScanReceipt.setOnClickListener(v1 -> showScanReceiptLayout());
		mButtonTabReceiptHistory.setOnClickListener(v1 -> showReceiptHistoryLayout());
		// Both photo buttons record the mode first; requestPermissionBundle reads it to choose
		// between takePhoto and choosePhoto.
		mButtonTakePhoto.setOnClickListener(v12 -> {
			uploadMode = 1;
			requestPermissionBundle();
		});
		mButtonChooseGallery.setOnClickListener(v13 -> {
			uploadMode = 2;
			requestPermissionBundle();
		});
		// Tapping the history description opens a mail chooser addressed to support.
		mLabelDescReceiptHistory.setOnClickListener(v14 -> emailSupport("support@mail.example"));

		mTxtCardTitle = (TextView)v.findViewById(R.id.txtCardTitle);
		mTxtCardTitle.setVisibility(View.GONE);

		mImgSmallLogo = (ImageView)v.findViewById(R.id.imgSmallLogo);
		mImgSmallLogo.setVisibility(View.GONE);

		// Must run after every view above is bound, because it sets text, colours and visibility
		// on them and sets up the history list.
		applyContentData(v);

		// activeTab keeps its value if the view is rebuilt for the same instance, so the last
		// chosen tab comes back; choosing history also calls refresh through
		// showReceiptHistoryLayout.
		if(activeTab == 1)
			showScanReceiptLayout();
		else
			showReceiptHistoryLayout();

	}

	/**
	 * Fills the card header from CommonUtil.SELECTEDPROGRAM and starts the points or balance
	 * request that fits the program; the history list is set up first, so its views exist before
	 * anything else.
	 */
	private void applyContentData(View v)
	{
		prepareHistoryReceiptLayout(v);
		showPoints = false;
		showBalance = false;

		mTxtProgramCustomerName.setText(CommonUtil.CONSUMER_Name);
		// An expiry date whose last four characters are 2099 is shown with the lifetime text, and
		// any other date is shown as it is. The value is expected to hold at least four characters
		// for the substring.
		if(!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate())){
			if(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().substring(CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate().length()-4).equalsIgnoreCase("2099"))
				mTxtProgramExpire.setText(getString(R.string.expiry_message, getString(R.string.lifetime)));
			else
				mTxtProgramExpire.setText(getString(R.string.expiry_message, CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate()));
		}

		// ImageUtilities splits the colour string into red, green and blue, read at indexes 0 to
		// 2, and the one colour is applied to the name, expiry and title views.
		String txtColor = CommonUtil.SELECTEDPROGRAM.getProgramTextColor();
		if(!StringUtil.checkEmptyNullNone(txtColor))
		{
			ArrayList<Integer> txtRgb = ImageUtilities.getRGBValues(txtColor);
			int txtR = txtRgb.get(0);
			int txtG = txtRgb.get(1);
			int txtB = txtRgb.get(2);
			mTxtProgramCustomerName.setTextColor(Color.rgb(txtR, txtG, txtB));
			mTxtProgramExpire.setTextColor(Color.rgb(txtR, txtG, txtB));
			mTxtCardTitle.setTextColor(Color.rgb(txtR, txtG, txtB));
		}

		// The logo is loaded whenever a URL exists, but it is made visible only when the trimmed
		// display flag equals 1; with any other flag it stays hidden.
		if(!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()))
		{
			Picasso.with(context).load(CommonUtil.SELECTEDPROGRAM.getMerchantLogoURL()).into(mImgSmallLogo);
			if(CommonUtil.SELECTEDPROGRAM.getDisplayLogoFlag().trim().equalsIgnoreCase("1"))
				mImgSmallLogo.setVisibility(View.VISIBLE);
		}

		// The title text is set only when its trimmed flag equals 1; otherwise the title stays
		// hidden from initializeLayout.
		if(CommonUtil.SELECTEDPROGRAM.getDisplayTitleFlag().trim().equalsIgnoreCase("1"))
		{
			mTxtCardTitle.setVisibility(View.VISIBLE);
			mTxtCardTitle.setText(CommonUtil.SELECTEDPROGRAM.getProgramTitle());
		}

		// Programs of type 3 get the voucher corner radius and all others the normal one; fit()
		// makes Picasso resize the image to the bounds of the view.
		if(!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())){
			if(CommonUtil.SELECTEDPROGRAM.getProgramType() == 3)
				mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius_voucher);
			else
				mImgProgram.setCornerRadiusDimen(R.dimen.banner_corner_radius);

			Picasso.with(context).load(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL()).fit().into(mImgProgram);
		}

		// Points are held as text with fields split by semicolons, and only the first field is
		// shown here; for example, 120;6 shows 120. getPoints may replace the value later.
		mTxtPoints.setText(CommonUtil.SELECTEDPROGRAM.getProgramPoints().split(";")[0]);

		//check program type
		if(CommonUtil.SELECTEDPROGRAM.getProgramType() != 3)
		{
			// The category picks the request: 6, 7, 10, 11, 12, 15 and 16 fetch points, 5 fetches
			// the balance, and 4 or any other value fetches nothing.
			int programCategory = CommonUtil.SELECTEDPROGRAM.getProgramCategory();
			Timber.d("program type: %d", programCategory);
			// Views are hidden first, so only the callback of getPoints() or getBalance() shows
			// its layout. Those cases leave the progress bar running until the callback, or hide
			// it at once when offline; every other case hides it here.
			switch (programCategory) {
				case 6:
				case 7:
				case 10:
				case 15:
				case 16:
				case 11:
				case 12:
					hideViews();
					getPoints();
					break;
				case 4:
					hideViews();
					progressBar.setVisibility(View.GONE);
					break;
				case 5: // stored card
					hideViews();
					getBalance();
					break;
				default:
					hideViews();
					progressBar.setVisibility(View.GONE);
					break;
			}
		}
		else
		{
			// Type 3 programs show neither points nor balance and request neither.
			progressBar.setVisibility(View.GONE);
			hideViews();
		}

	}

	/**
	 * Hides both figure layouts; the success callback of getPoints or getBalance later reveals
	 * only its own layout.
	 */
	private void hideViews()
	{
		mLayoutBalance.setVisibility(View.GONE);
		mLayoutPoints.setVisibility(View.GONE);
	}

	/**
	 * Shows the scan panel and gives its tab the light background; no data is loaded here.
	 */
	private void showScanReceiptLayout()
	{
		activeTab = 1;
		mLayoutScanReceipt.setVisibility(View.VISIBLE);
		mLayoutReceiptHistory.setVisibility(View.GONE);

		mButtonTabScanReceipt.setBackgroundColor(getResources().getColor(R.color.background_light));
		mButtonTabReceiptHistory.setBackgroundColor(getResources().getColor(R.color.lightgray));
	}

	/**
	 * Switching to history always resets paging, clears the current rows and reloads from page 1
	 * through refresh.
	 */
	private void showReceiptHistoryLayout()
	{
		activeTab = 2;
		mLayoutScanReceipt.setVisibility(View.GONE);
		mLayoutReceiptHistory.setVisibility(View.VISIBLE);

		mButtonTabScanReceipt.setBackgroundColor(getResources().getColor(R.color.lightgray));
		mButtonTabReceiptHistory.setBackgroundColor(getResources().getColor(R.color.background_light));
		PAGE_NO = 1;
		historyList.clear();
		lastx = 0;
		lasty = 0;
		refresh();
	}

	/**
	 * Opens the confirm screen and passes the upload mode under the key uploadMode; the file
	 * itself goes through CommonUtil.RECEIPT_TOUPLOAD, which handleSelectedImage sets just before
	 * this call.
	 */
	private void navigateToReceiptConfirm()
	{
		Intent intent = new Intent(context, WalletReceiptConfirmActivity.class);
		intent.putExtra("uploadMode", uploadMode);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Builds a send intent for the given recipient and shows a chooser; if no app can handle it,
	 * the ActivityNotFoundException becomes a short toast.
	 */
	private void emailSupport(String email)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
		try {
			startActivity(Intent.createChooser(i, "Send mail..."));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "There is no email client installed.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sets up the history list with swipe colours, a vertical layout manager, a pull-to-refresh
	 * that resets paging, a first load after 500 ms, and the scroll listener that asks for further
	 * pages.
	 */
	private void prepareHistoryReceiptLayout(View v)
	{
		mSwipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainerHistory);
		mSwipeContainer.setColorSchemeColors(getResources().getColor(R.color.poketred), getResources().getColor(R.color.poketblue), getResources().getColor(R.color.poketpurple));

		mRecyclerHistoryContent = (RecyclerView)v.findViewById(R.id.recyclerLayoutHistory);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerHistoryContent.setLayoutManager(mLayoutManager);

		mSwipeContainer.setOnRefreshListener(() -> {
			PAGE_NO = 1;
			historyList.clear();
			lastx = 0;
			lasty = 0;
			refresh();
		});

		// This delayed first load runs whichever tab is showing.
		mRecyclerHistoryContent.postDelayed(() -> refresh(), 500);
		mRecyclerHistoryContent.addOnScrollListener(mRecyclerViewOnScrollListener);
	}

	/**
	 * Asks for the next page when the list is scrolled to its end, unless a load is running or the
	 * last page has been reached.
	 */
	private RecyclerView.OnScrollListener mRecyclerViewOnScrollListener = new RecyclerView.OnScrollListener()
	{
		private Integer visibleThreshold = 1;

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			visibleItemCount = mLayoutManager.getChildCount();
			totalItemCount = mLayoutManager.getItemCount();
			firstVisibleItemPosition= mLayoutManager.findFirstVisibleItemPosition();

			if(!mIsLoading && !mIsLastPage) {
				// The end counts as reached when the visible count plus the first visible position
				// covers every item; for example, 4 visible rows from position 6 with 10 items
				// gives 10 >= 10. A position of -1 means no row is laid out yet.
				if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition > -1 && totalItemCount >= historyList.size() ) {
					fetchAsyncData(PAGE_NO);
					lastx = mRecyclerHistoryContent.getScrollX();
					lasty = mRecyclerHistoryContent.getScrollY();
				}
			}
		}
	};
	/**
	 * Scratch values that the scroll listener overwrites on each scroll event.
	 */
	int visibleItemCount, totalItemCount, firstVisibleItemPosition;

	/**
	 * Resets paging to page 1, clears the last-page flag, gives a new empty list to a new adapter
	 * and requests the first page, so rows from earlier pages are dropped.
	 */
	private void refresh() {
		PAGE_NO = 1;
		mIsLastPage = false;
		historyList = new ArrayList<>();

		historyAdapter = new ReceiptHistoryArrayAdapter(context, historyList);
		mRecyclerHistoryContent.setAdapter(historyAdapter);

		fetchAsyncData(PAGE_NO);

	}

	/**
	 * Requests one history page only when the program's SRO setting equals 1; with any other
	 * setting it returns without touching the list.
	 */
	private void fetchAsyncData(Integer pageNo)
	{
		if (CommonUtil.SELECTEDPROGRAM.getSroSettings().equals("1")) {
			if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
				// When offline, the adapter redraws the rows already held and the spinner is
				// stopped. mIsLoading stays false, so a later scroll can retry.
				historyAdapter.notifyDataSetChanged();
				mSwipeContainer.setRefreshing(false);
			} else {
				mIsLoading = true;

				String merchantIDNumeric = CommonUtil.SELECTEDPROGRAM.getMerchantID();
				String programIDNumeric = CommonUtil.SELECTEDPROGRAM.getProgramID();
				String memberID = CommonUtil.SELECTEDPROGRAM.getMemberID();
				String countryID = CommonUtil.SELECTEDPROGRAM.getCountryIndex();
				String retImageUrl = "https://api.loyalty.example/app/newapi/SROReceiptHistoryCmd";
				ReceiptHistoryAsyncTask receiptHistoryAsyncTask = new ReceiptHistoryAsyncTask(countryID, 1, merchantIDNumeric, programIDNumeric, memberID, pageNo);
				receiptHistoryAsyncTask.execute(retImageUrl);
				ConnectionUtil.whenDone(receiptHistoryAsyncTask, () -> {
					String retReceiptVal = null;
					try {
						// Runs once the task has finished, so get() does not wait. mIsLoading stays
						// set until then, so the scroll listener asks for no second page meanwhile.
						retReceiptVal = receiptHistoryAsyncTask.get();

						if(retReceiptVal!=null)
						{
							// A non-empty page is appended and PAGE_NO moves on, for example from
							// 1 to 2 after the first page; an empty page marks the end, so the
							// scroll listener stops asking.
							ArrayList<ReceiptHistory> newlist = receiptHistoryAsyncTask.getReceiptHistoryList(retReceiptVal);
							if (newlist.size() > 0) { //not last page
								historyAdapter.addAll(newlist);
								mSwipeContainer.setRefreshing(false);
								PAGE_NO++;
							}
							else{
								mSwipeContainer.setRefreshing(false);
								mIsLastPage = true;
							}
						}
						else {
							// A null result stops the spinner but leaves PAGE_NO and mIsLastPage
							// as they were, so the next scroll asks for the same page again.
							mSwipeContainer.setRefreshing(false);
						}

						mIsLoading = false;

					} catch (InterruptedException e) {
						// Both failure branches clear mIsLoading too, so paging does not stay
						// blocked after a failed request.
						e.printStackTrace();
						mSwipeContainer.setRefreshing(false);
						mIsLoading = false;
					} catch (ExecutionException e) {
						e.printStackTrace();
						mSwipeContainer.setRefreshing(false);
						mIsLoading = false;
					}
				});
			}
		}
	}

	/**
	 * Handles both photo results; -1 and 0 are the platform values for a successful and a
	 * cancelled activity result. Only a success goes on to handleSelectedImage, and any other
	 * camera result shows a toast that points to the gallery.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == REQUEST_CAMERA) 
		{
			if (resultCode == -1)
			{
				// The camera wrote to the fileUri chosen in takePhoto, so nothing is read from the
				// result intent.
				handleSelectedImage();
			}
			else if (resultCode == 0)
			{
				Toast.makeText(context, "Capture cancelled", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(context, "Our 'Scan Receipt' function is not working properly at the moment, please capture the receipt using your phone camera and upload it by selecting the 'Upload from Gallery' function.", Toast.LENGTH_SHORT).show();
			}
        }
        else if (requestCode == SELECT_FILE)
        {
            if (resultCode == -1)
            {
                fileUri = intent.getData();

                // The picked content URI is turned into a file path by the RealPathUtil helper for
                // the running API level, below 19 or from 19 on, then parsed back into a Uri for
                // handleSelectedImage.
                if (Build.VERSION.SDK_INT < 19)
				{
					fileUri = Uri.parse(RealPathUtil.getRealPathFromURI_API11to18(getContext(), intent.getData()));
				}
				else
				{
					fileUri = Uri.parse(RealPathUtil.getRealPathFromURI_API19(getContext(), intent.getData()));
				}

                handleSelectedImage();
            }
            else if (resultCode == 0)
            {
                Toast.makeText(context, "Choose cancelled", Toast.LENGTH_SHORT).show();
            }
            
        }
	}
	  
	/**
	 * Returns a file Uri for a new capture file, or null when getOutputMediaFile cannot create
	 * one.
	 */
	private Uri getOutputMediaFileUri(int type)
	{
	      File mediaFile = getOutputMediaFile(type);
	      return mediaFile == null ? null : Uri.fromFile(mediaFile);
	}
	 
	/** Create a File for saving an image */
	@SuppressLint("SimpleDateFormat")
	private File getOutputMediaFile(int type)
	{
		// To be safe, you should check that the SDCard is mounted
	    // using Environment.getExternalStorageState() before doing this.
	 
	    File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
	              Environment.DIRECTORY_PICTURES), "ReceiptApp");
	    // This location works best if you want the created images to be shared
	    // between applications and persist after your app has been uninstalled.
	 
	    // Create the storage directory if it does not exist
	    if (! mediaStorageDir.exists())
	    {
	        // A directory that cannot be created gives null, and so does any type other than
	        // MEDIA_TYPE_IMAGE.
	        if (! mediaStorageDir.mkdirs())
	        {
	            return null;
	        }
	    }
	 
	    // Create a media file name
	    timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
	    File mediaFile;
	    if (type == MEDIA_TYPE_IMAGE)
	    {
	        // The name is IMG_ plus the capture time in the pattern yyyyMMdd_HHmmss, then .jpg, so
	        // two captures in the same second get the same name.
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	        filename = "IMG_"+ timeStamp + ".jpg";
	    }
	    else
	    {
	        return null;
	    }
	 
	    return mediaFile;
	}
	
	/**
	 * The name is the part of the path after the last slash, for example IMG_1.jpg from
	 * /a/IMG_1.jpg, and a File for that path is stored globally before the confirm screen opens. A
	 * null fileUri shows an error toast instead.
	 */
	public void handleSelectedImage()
	{
		if (fileUri != null)
        {
        	filename = fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/") + 1);
			CommonUtil.RECEIPT_TOUPLOAD = new File(fileUri.getPath());
			navigateToReceiptConfirm();
        }
        else
        {
        	Toast.makeText(context, "Oops, there is an error in the image file. Please submit invoice using \"Choose from Gallery\" instead.", Toast.LENGTH_LONG).show();
        }
		
	}

	/**
	 * Requests the points figure when online and shows it in the success callback; when offline it
	 * only stops the progress bar, and the points layout stays hidden.
	 */
	private void getPoints()
	{
		if (ConnectionUtil.isInternetConnected(getActivity())) {
			new MemberCardPointsVisitsAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(), CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getMemberID(),
					new MemberCardPointsVisitsAsyncTask.Callback() {
				@Override
				public void onSuccess(List<String> result) {
					mLayoutPoints.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);

					// The result is used only when its first entry reads true; entry 2 holds the
					// value and the category split by a semicolon, so 250;6 shows 250. The layout
					// is shown even when the result is empty or false.
					if(result.size() > 0) {
						if (result.get(0).equalsIgnoreCase("true")) {
							String[] tempArr = result.get(2).split(";");
							Timber.d("points: 0 -> %s, 1 -> %s", tempArr[0], tempArr[1]);

							// categories 15 and 16 hide the points label
							if (tempArr[1].equalsIgnoreCase("15") || tempArr[1].equalsIgnoreCase("16")) {
								mTxtPoints.setText(tempArr[0]);
								mLabelPoints.setVisibility(View.GONE);
							} else {
								mTxtPoints.setText(tempArr[0]);
								mLabelPoints.setVisibility(View.VISIBLE);
							}
						}
					}
				}

				@Override
				public void onError(String error) {
					// On error the points layout stays hidden and only the progress bar stops.
					Timber.e(error);
					progressBar.setVisibility(View.GONE);
				}
			}).execute("https://api.loyalty.example/app/newapi/MemberCardPointsVisitsCmdVersion5");
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same flow as getPoints for the stored balance, using NetworkChecker for the
	 * online check; entry 2 of a true result is shown as it is.
	 */
	private void getBalance()
	{
		if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
			new StoredCardBalanceAsyncTask(CommonUtil.SELECTEDPROGRAM.getCountryIndex(), CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getMerchantID(), CommonUtil.SELECTEDPROGRAM.getMemberID(),
					new StoredCardBalanceAsyncTask.Callback() {
				@Override
				public void onSuccess(List<String> result) {
					mLayoutBalance.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);

					if(result.size() > 0) {
						if (result.get(0).equalsIgnoreCase("true")) {
							mTxtBalance.setText(result.get(2));
						}
					}
				}

				@Override
				public void onError(String error) {
					Timber.e(error);
					progressBar.setVisibility(View.GONE);
				}
			}).execute("https://api.loyalty.example/app/newapi/StoreCardBalancePointsCmd");
		} else {
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * With both permissions held, it acts on uploadMode at once. Otherwise it requests both, first
	 * showing an indefinite snackbar whose OK action makes the request when the platform says a
	 * rationale for the camera should be shown.
	 */
	private void requestPermissionBundle()
	{
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
						== PackageManager.PERMISSION_GRANTED) {
			if(uploadMode==1) {
				takePhoto();
			} else if(uploadMode==2) {
				choosePhoto();
			}
		} else {
			// Permission is missing and must be requested.

			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
				Snackbar.make(rlWrapper, "Enable all permissions to Capture and Upload photo",
						Snackbar.LENGTH_INDEFINITE).setAction("OK", v -> requestPermissions(PERMISSIONS_BUNDLE,
						REQUEST_CODE_PERMISSION)).show();
			}
			else {
				requestPermissions(PERMISSIONS_BUNDLE,
						REQUEST_CODE_PERMISSION);
			}
		}
	}

	/**
	 * The target file is created before the camera starts, so the camera app writes the full image
	 * there; fileUri keeps that target for onActivityResult.
	 */
	private void takePhoto(){
		Intent captureintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		fileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
		captureintent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(captureintent, REQUEST_CAMERA);

	}

	/**
	 * Opens a chooser over image pickers; the result arrives under SELECT_FILE with the content
	 * URI in the intent data.
	 */
	private void choosePhoto(){
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(pickIntent, "Select File");

		startActivityForResult(chooserIntent, SELECT_FILE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQUEST_CODE_PERMISSION) {
			boolean allPermissionGranted = false;

			// The flag ends true only when every result is granted: a grant followed by a deny
			// breaks on the deny with false, and an empty array leaves it false.
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					allPermissionGranted = true;
				}
				else {
					allPermissionGranted = false;
					break;
				}
			}

			if (allPermissionGranted) {
				if (uploadMode == 1) {
					takePhoto();
				} else if (uploadMode == 2) {
					choosePhoto();
				}
			} else {
				// If a rationale may be shown for either permission, the snackbar offers another
				// request; otherwise only a toast asks the user to enable them.
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA) ||
						ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					Snackbar.make(rlWrapper, "Enable all permissions to Capture and Upload photo",
							Snackbar.LENGTH_INDEFINITE).setAction(R.string.text_ok, v -> requestPermissions(PERMISSIONS_BUNDLE,
							REQUEST_CODE_PERMISSION)).show();
				} else {
					Toast.makeText(getActivity(), "Please enable permissions to Capture or Choose photo", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
