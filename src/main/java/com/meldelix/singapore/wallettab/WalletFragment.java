/*
 * Shows the wallet as two swipeable pages, cards then vouchers, under a tab bar with a sort label,
 * and syncs the stored wallet against a server the first time the page becomes visible.
 * setUserVisibleHint reads the shared CommonUtil.WALLET_SYNC_FLAG: "1" does nothing, "3" only
 * refreshes, and any other value runs startAutoSync. The sync parses the server list into
 * AutoSyncObjects, and isProgramExist marks which ones already exist in CommonUtil.WALLETLIST.
 * deleteProgram then removes unmarked local programs, and getProgramsFromServer downloads the
 * missing ones on a worker thread. Finally refreshWallet runs on the main thread. All state is
 * shared through static CommonUtil fields, and onResume refreshes unless the flag is "0".
 */
package com.meldelix.singapore.wallettab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MyPagerAdapter;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.AddFragment;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.AutoSyncObject;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.task.AutoSyncTask;
import com.meldelix.singapore.utilities.task.AutosyncAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class WalletFragment extends Fragment {

    /**
     * Only compared in onActivityResult; a matching OK result is forwarded to the attached
     * AddFragmentListener.
     */
    private static final int REQUEST_CODE_WALLET = 11;

    public static WalletFragment newInstance() {

        return new WalletFragment();
    }

    /**
     * Kept as a field because navigateToBrowseFilter reads the selected tab position when the sort
     * screen opens.
     */
    TabLayout tabLayout;

    private LinearLayout mButtonSort;
    private ViewPager mViewPager;

    private MyPagerAdapter myPagerAdapter;
    /**
     * Set once in initializeLayout from the tab selected just after the pager is attached, and
     * used to find that tab's text view.
     */
    int currentTabPosition;

    private TextView mTxtSort;

    private CoordinatorLayout walletMainLayout;

    private AddFragment.AddFragmentListener addFragmentListener;

    ProgressDialog progressDialog;

    /**
     * Created anew in setUserVisibleHint just before startAutoSync, so entries from an earlier
     * sync are not appended twice. It is read later from the worker thread in
     * getProgramsFromServer.
     */
    private List<AutoSyncObject> autoSyncObjects;

    View rootView = null;
    /**
     * Tracks the last visibility hint; startAutoSync only shows the progress dialog while this is
     * true.
     */
    Boolean isVisble = false;

    /**
     * The listener is kept only when the host implements AddFragment.AddFragmentListener;
     * otherwise it stays null and onActivityResult skips the callback.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AddFragment.AddFragmentListener) {
            addFragmentListener = (AddFragment.AddFragmentListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_wallet, container, false);

        Timber.d("on create view called");

        // Builds the adapter as well; refreshWallet returns early until this has run.
        initializeLayout(rootView);

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: flag "3" becomes "1" and the pages just refresh. Flag "0" or any value other
        // than "1" and "3" reloads the local data, resets the sync list and starts a server sync.
        // Flag "1" falls through with no work.
        if (isVisibleToUser) {
            isVisble = true;

            if (!CommonUtil.WALLET_SYNC_FLAG.equalsIgnoreCase("1")) {
                if (CommonUtil.WALLET_SYNC_FLAG.equalsIgnoreCase("3")) {
                    CommonUtil.WALLET_SYNC_FLAG = "1";
                    refreshWallet();
                } else { //not synced yet
                    // Reloads CommonUtil.WALLETLIST first, so isProgramExist compares server
                    // entries against the current stored programs.
                    CommonUtil.getDataFromDB();

                    autoSyncObjects = new ArrayList<>();

                    startAutoSync();
                }
            }
        } else {
            isVisble = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("on resume called walet " + CommonUtil.SHOWWALLETTABMAIN);

        // While the flag is "0", refreshing is left to the sync started from setUserVisibleHint.
        if (!CommonUtil.WALLET_SYNC_FLAG.equalsIgnoreCase("0")) refreshWallet();
    }

    /**
     * Reloads stored data, then refreshes each child page whose CommonUtil flag asks for it. While
     * online, it selects a page, and it relabels the sort button. It is called from onResume,
     * setUserVisibleHint and both ends of the sync, so it must tolerate running before the layout
     * exists.
     */
    public void refreshWallet() {

        CommonUtil.getDataFromDB();

        // Nothing to refresh until the layout has been created.
        if (myPagerAdapter == null) return;

        if (CommonUtil.REFRESHWALLETCARD) {

            // Index 0 is the card page and index 1 the voucher page only because setupViewPager
            // adds them in that order; changing that order breaks these casts.
            WalletCardFragment walletCardFragment =
                (WalletCardFragment) myPagerAdapter.getItem(0);

            if (walletCardFragment != null) {
                walletCardFragment.refreshCard();
            }
        }

        if (CommonUtil.REFRESHWALLETVOUCHER) {

            WalletVoucherFragment walletVoucherFragment =
                (WalletVoucherFragment) myPagerAdapter.getItem(1);

            if (walletVoucherFragment != null) {
                walletVoucherFragment.refreshVoucher();
            }
        }

        // Page choice only happens online. SHOWWALLETTABMAIN 0 jumps to the index in
        // SHOWWALLETTAB, 1 to cards and 2 to vouchers, and any other value leaves the current
        // page. A successful sync sets it to 0.
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            if (CommonUtil.SHOWWALLETTABMAIN == 0) {
                mViewPager.setCurrentItem(CommonUtil.SHOWWALLETTAB);
            } else if (CommonUtil.SHOWWALLETTABMAIN == 1) {
                mViewPager.setCurrentItem(0);
            } else if (CommonUtil.SHOWWALLETTABMAIN == 2) {
                mViewPager.setCurrentItem(1);
            }
        }

        // getString needs an attached fragment, so the label is skipped when the fragment is
        // detached.
        if (getActivity() != null) {
            // Maps the stored sort value, English or Japanese, to a localized label; for example
            // "最新順" shows filter_sortbynewest. Unknown values are shown as stored. The same
            // mapping is repeated in initializeLayout, so both must change together.
            if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Nearest")
                    || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("近い順")) {
                mTxtSort.setText(getString(R.string.filter_sortbynearest));

            } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Newest")
                    || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("最新順")) {
                mTxtSort.setText(getString(R.string.filter_sortbynewest));

            } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Expiring")
                    || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("失効順")) {
                mTxtSort.setText(getString(R.string.filter_sortbyexpiring));

            } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z")
                    || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("店舗名順→")) {
                mTxtSort.setText(getString(R.string.filter_sortbybrandaz));

            } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A")
                    || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("店舗名順←")) {
                mTxtSort.setText(getString(R.string.filter_sortbybrandza));

            } else {
                mTxtSort.setText(CommonUtil.SelectedWallet_SortBy);
            }
        }
    }

    private void initializeLayout(View v) {
        mViewPager = (ViewPager) v.findViewById(R.id.container_wallet);
        // The pager must have its adapter before setupWithViewPager, since the tabs take their
        // titles from it.
        setupViewPager(mViewPager);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs_wallet);
        tabLayout.setupWithViewPager(mViewPager);

        currentTabPosition = tabLayout.getSelectedTabPosition();
        // The tab bar's first child holds one view per tab; inside the selected tab's view, the
        // first TextView child is searched for to style it.
        View tabView = ((ViewGroup) tabLayout.getChildAt(0)).getChildAt(currentTabPosition);
        if (tabView instanceof ViewGroup) {
            ViewGroup tabGroup = (ViewGroup) tabView;
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                if (tabGroup.getChildAt(i) instanceof TextView) {
                    tabView = tabGroup.getChildAt(i);
                    break;
                }
            }
        }

        // When no TextView is found, the tab font and colours stay as the layout defines them.
        // Otherwise the tab's current colour becomes the normal colour and purple marks the
        // selected tab.
        boolean isTextView = tabView instanceof TextView;
        if (isTextView) {
            if (isTextView) {
                ((TextView) tabView).setTypeface(CommonUtil.FONTREGULAR);
            }
            tabLayout.setTabTextColors(((TextView) tabView).getTextColors().getDefaultColor(), getResources().getColor(R.color.purple));
        }

        walletMainLayout = (CoordinatorLayout) v.findViewById(R.id.wallet_content_lay);

        mButtonSort = (LinearLayout) v.findViewById(R.id.buttonSort);

        mTxtSort = (TextView) v.findViewById(R.id.txtSort);

        // Creates the semibold typeface from assets and applies it to the views in the content
        // layout.
        TypefaceUtility.SetTypefaceOfView(walletMainLayout,
            Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));

        if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Nearest")
                || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("近い順")) {
            mTxtSort.setText(getString(R.string.filter_sortbynearest));

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Newest")
                || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("最新順")) {
            mTxtSort.setText(getString(R.string.filter_sortbynewest));

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Expiring")
                || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("失効順")) {
            mTxtSort.setText(getString(R.string.filter_sortbyexpiring));

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z")
                || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("店舗名順→")) {
            mTxtSort.setText(getString(R.string.filter_sortbybrandaz));

        } else if (CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A")
                || CommonUtil.SelectedWallet_SortBy.equalsIgnoreCase("店舗名順←")) {
            mTxtSort.setText(getString(R.string.filter_sortbybrandza));

        } else {
            mTxtSort.setText(CommonUtil.SelectedWallet_SortBy);
        }

        // Opens the filter screen in sort mode; the choice comes back through
        // CommonUtil.SelectedWallet_SortBy, which refreshWallet re-reads on resume.
        mButtonSort.setOnClickListener(view -> navigateToBrowseFilter("Sort"));
    }

    private void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager, so both pages belong to this fragment's lifecycle.
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        myPagerAdapter.add(WalletCardFragment.newInstance(), getString(R.string.cards_caps));
        myPagerAdapter.add(WalletVoucherFragment.newInstance(), getString(R.string.vouchers_caps));
        viewPager.setAdapter(myPagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Passes "filtercomefrom" as "WalletFragment" plus the mode, for example "WalletFragmentSort".
     * It also passes "pageFrom" as the selected tab index in text, "1" on the voucher tab.
     */
    private void navigateToBrowseFilter(String forWhat) {
        Intent intent = new Intent(getActivity(), WalletFilterActivity.class);
        intent.putExtra("filtercomefrom", "WalletFragment" + forWhat);
        intent.putExtra("pageFrom", tabLayout.getSelectedTabPosition()+"");

        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WALLET && resultCode == Activity.RESULT_OK) {
            if (addFragmentListener != null)
                addFragmentListener.onSuccessPoketIt();
        }
    }

    /**
     * Not cancelable, so the user cannot dismiss it while a sync is running. Each call builds a
     * new dialog and replaces the field.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            progressDialog = new ProgressDialog(getActivity());

            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);

            progressDialog.show();
        }
    }

    /**
     * Dismisses only the dialog most recently stored in progressDialog, and does nothing once the
     * fragment is detached.
     */
    private void cancelProgressDialog() {
        if (getActivity() != null) {
            if (progressDialog != null) progressDialog.dismiss();
        }
    }

    private void startAutoSync() {

        if (isVisble) {
            showProgressDialog();
        }

        // Offline, the sync ends at once and the wallet shows stored data. The flag is left
        // unchanged, so the next time the page becomes visible the sync is tried again.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            cancelProgressDialog();

            refreshWallet();

            return;
        }

        String autosyncUrl = "https://sync.example/newapi/CMAWalletSyncNewLayoutVersion1";

        new AutoSyncTask(new AutoSyncTask.SyncListener() {
            @Override
            public void onSuccess(List<List<String>> parsedList) {

                // Marks the wallet as synced and asks both pages to refresh, with page choice
                // taken from SHOWWALLETTAB.
                CommonUtil.WALLET_SYNC_FLAG = "1";

                CommonUtil.REFRESHWALLETCARD = true;
                CommonUtil.REFRESHWALLETVOUCHER = true;
                CommonUtil.SHOWWALLETTABMAIN = 0;

                int index;

                // parsedList holds seven parallel lists in the order read below. The loop length
                // comes from list 0, so the other six must be at least that long. The
                // AutoSyncObject constructor takes stripes before the old serial number, unlike
                // the list order.
                if (!parsedList.get(0).isEmpty()) {

                    List<String> progIDList = parsedList.get(0);
                    List<String> merIDList = parsedList.get(1);
                    List<String> serialNumberList = parsedList.get(2);
                    List<String> oldSerialNumberList = parsedList.get(3);
                    List<String> countryIndexList = parsedList.get(4);
                    List<String> stripesList = parsedList.get(5);
                    List<String> typeList = parsedList.get(6);

                    for (index = 0; index < progIDList.size(); ++index) {

                        AutoSyncObject object = new AutoSyncObject(progIDList.get(index),
                            merIDList.get(index),
                            serialNumberList.get(index),
                            stripesList.get(index),
                            oldSerialNumberList.get(index),
                            countryIndexList.get(index),
                            typeList.get(index));

                        autoSyncObjects.add(object);
                    }

                    // Order matters: isProgramExist must mark matches before deleteProgram removes
                    // unmarked local programs. Only then are the missing ones downloaded. The
                    // dialog is dismissed here only when nothing is to be downloaded; otherwise
                    // getProgramsFromServer dismisses it.
                    if (!autoSyncObjects.isEmpty()) {

                        isProgramExist();
                        deleteProgram();
                        // On its own thread, as it waits for each download in turn.
                        new Thread(WalletFragment.this::getProgramsFromServer).start();

                    } else {

                        cancelProgressDialog();
                    }

                } else {

                    cancelProgressDialog();
                }
            }

            @Override
            public void onError(String id) {
                cancelProgressDialog();
                Timber.e(id);
            }
        }).execute(autosyncUrl);
    }

    /**
     * Resets each server entry's status to 0 and looks for a stored program with the same serial
     * number, program id and country. On a match, both the stored program's availablestatus and
     * the entry's status become 1. Only types "rm", "rs" and "rv" (any case) can match; other
     * types stay at 0 and are downloaded.
     */
    private void isProgramExist() {

        for (AutoSyncObject object : autoSyncObjects) {

            String progID = object.getProgram_id();
            String serialNumber = object.getVoucher_no();
            String countryIndex = object.getCountry_index();
            String type = object.getProgram_type();

            Timber.d("server-> program id = %s, serial number = %s, country = %s", progID, serialNumber, countryIndex);

            object.setWalletStatus(0);

            int _STAMPCARD = 0;

            // A server country of "0" is compared as "191"; for example an "rv" entry with country
            // "0" matches a stored program whose country index is "191".
            if (countryIndex.equals("0")) countryIndex = "191";

            if (type.equalsIgnoreCase("rm")) {

                _STAMPCARD = 1;

            } else if (type.equalsIgnoreCase("rs") || type.equalsIgnoreCase("rv")) {
                _STAMPCARD = 2;
            }

            if (!CommonUtil.WALLETLIST.isEmpty()) {

                boolean found = false;

                for (Program programLocal : CommonUtil.WALLETLIST) {

                    if(_STAMPCARD == 1 || _STAMPCARD == 2) {

                        if (programLocal.getSerialNumber().equals(serialNumber)
                                && programLocal.getProgramID().equals(progID)
                                && programLocal.getCountryIndex().equals(countryIndex)) {
                            found = true;
                        }
                    }

                    Timber.d("is found = %b", found);

                    if (found) {
                        programLocal.setAvailablestatus(1);
                        object.setWalletStatus(1);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Deletes from the database each stored program whose availablestatus is still 0 after
     * isProgramExist. It then reloads the lists so later steps see the database without them.
     */
    private void deleteProgram() {

        if (!CommonUtil.WALLETLIST.isEmpty()) {

            for (Program program : CommonUtil.WALLETLIST) {

                if (program.getAvailablestatus() == 0) {

                    String progID = program.getProgramID();
                    String serialNumber = program.getSerialNumber();
                    int type = program.getProgramType();

                    CommonUtil.Database_DeleteProgram(type, progID, serialNumber);
                }
            }
        }

        CommonUtil.getDataFromDB();
    }

    /**
     * Runs on the worker thread. For each entry with status 0 it starts an AutosyncAsyncTask and
     * blocks on get() for its result. It parses the result into a Program and stores it unless
     * that id and serial number already exist. A failure is only logged, and the loop goes on with
     * the next entry.
     */
    private void getProgramsFromServer() {

        for (AutoSyncObject object : autoSyncObjects) {

            String progID = object.getProgram_id();
            String merID = object.getMerchant_id();
            String serialNumber = object.getVoucher_no();
            String oldSerialNumber = object.getDatabase_id();
            String countryIndex = object.getCountry_index();
            String stripes = object.getGiftvoucher_stripes();
            String type = object.getProgram_type();

            if (object.getWalletStatus() == 0) {

                AutosyncAsyncTask task = new AutosyncAsyncTask(type, progID, merID, serialNumber, oldSerialNumber, countryIndex);
                task.execute("https://sync.example/newapi/CMAWalletSyncNewLayoutVersion1");

                try {

                    String result = task.get();

                    if (result != null) {

                        Program program = task.getAutosyncResult88(result);

                        if (program != null) {

                            if (!CommonUtil.Database_CheckProgramExist(program.getProgramID(), program.getSerialNumber())) {

                                CommonUtil.Database_AddProgram(program);

                                // New "rv" programs go to the voucher list and all other types to
                                // the card list.
                                if (type.equals("rv")) {

                                    CommonUtil.WALLETVOUCHERLIST.add(program);

                                } else {

                                    CommonUtil.WALLETCARDLIST.add(program);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Timber.e("getProgramsFromServer: %s", e.getMessage());
                }
            }

            // Runs for every entry, matched or downloaded: the new flag is cleared, and voucher
            // entries also get their stripes updated from the server value.
            CommonUtil.Database_UpdateNewFlag(progID, false);

            if (type.equalsIgnoreCase("rv")) {

                CommonUtil.Database_UpdateVoucherStripes(progID, serialNumber, stripes);
            }
        }

        CommonUtil.getDataFromDB();

        // Dialog and views may only be touched on the main thread, so the final dismiss and
        // refresh are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            cancelProgressDialog();

            refreshWallet();
        });
    }

}
