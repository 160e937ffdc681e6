/*
 * Shows the "add" screen, with entry points to search by text, browse programs, scan a QR code and
 * show the user's own QR code. Each entry launches an activity for a result under its own request
 * code. onActivityResult routes what comes back: a scanned URL opens the merchant screen, and
 * successful search, browse or merchant results notify the host through AddFragmentListener.
 * Scanning first goes through the camera permission flow, and the scanner opens only once
 * permission is held. The listener is taken from the host context on attach and cleared on detach,
 * so every notification checks it for null first.
 */
package com.meldelix.singapore.add;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.add.merchant.MerchantActivity;
import com.meldelix.singapore.add.search.SearchActivity;
import com.meldelix.singapore.browse.BrowseProgramNameActivity;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.wallettab.VoucherRedeemScannerActivity;

import timber.log.Timber;

public class AddFragment extends Fragment{
    /**
     * Request codes; each is distinct, so at most one branch of onActivityResult matches a given
     * result.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 888;
    private static final int REQUEST_QR_CODE = 999;
    private static final int REQUEST_CODE_SEARCH = 900;
    private static final int REQUEST_CODE_MY_ID = 456;

    /**
     * Intent extra key under which the scanned QR URL is passed to the merchant screen.
     */
    public static final String URL_MERCHANT = "url_merchant";

    /**
     * Set only when the host context implements the interface; otherwise results are still handled
     * but nobody is notified.
     */
    private AddFragmentListener addFragmentListener;

    private static final int REQUEST_CODE_MERCHANT = 901;

    private FrameLayout flScan;
    private TextView mTxtAddcard;
    private ConstraintLayout mainLayout;
    private ProgressDialog progressDialog;

    public static AddFragment newInstance(){
        return new AddFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof AddFragmentListener){
            addFragmentListener = (AddFragmentListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add,container,false);

        FrameLayout flSearch = (FrameLayout) view.findViewById(R.id.fl_search);
        flScan = (FrameLayout) view.findViewById(R.id.fl_scan);
        // Fonts are applied to whole containers: semibold for the main layout and regular for the
        // add-card label.
        mainLayout=view.findViewById(R.id.linearLayout2);
        mTxtAddcard=view.findViewById(R.id.addcardlabel);
        FrameLayout flMyQrCode = (FrameLayout) view.findViewById(R.id.fl_my_qr_code);
        SearchView searchView = view.findViewById(R.id.search_view);
        TextView textView12 =view.findViewById(R.id.textView12);
        // Keeps the search field from taking focus as soon as the screen appears.
        searchView.setFocusable(false);
         // Removes the default underline plate of the support SearchView and enlarges its text,
         // reaching into its inner views through the appcompat ids.
         View plate =  searchView.findViewById(android.support.v7.appcompat.R.id.search_plate);
         plate.setBackground(null);
        TextView searchText = (TextView)searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textsize_m));
        searchText.setHintTextColor(getResources().getColor(R.color.colorPrimary));

        //set fonts
        TypefaceUtility.SetTypefaceOfView(mainLayout, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));
        TypefaceUtility.SetTypefaceOfView(mTxtAddcard, Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));

        flSearch.setOnClickListener(v -> gotobrowseProgram());

        flScan.setOnClickListener(v -> checkCameraPermission());

        flMyQrCode.setOnClickListener(v -> gotoMyQrCode());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Timber.d("query text: %s", query);
                gotoSearch(query);
                searchView.setQuery("", false);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            gotoScan();
        } else if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)){
            // Indefinite snackbar stays until the user taps OK, which asks for the permission
            // again.
            Snackbar.make(flScan, R.string.add_camera_permission, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.text_ok,
                            view -> requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION))
                    .show();
        } else {
            Snackbar.make(flScan, getString(R.string.add_camera_needed), Snackbar.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_QR_CODE){
            if(resultCode == Activity.RESULT_OK){
                if(data != null && data.hasExtra("extract_data")){
                    String qrUrl = data.getStringExtra("extract_data");
                    Timber.d("Qr Url: %s", qrUrl);
                    gotoMerchant(qrUrl);
                }
            }
        }
        if (requestCode == REQUEST_CODE_SEARCH){
            if (resultCode == Activity.RESULT_OK){
                if(addFragmentListener!=null){
                    addFragmentListener.onSuccessPoketIt();
                }
            }
        }

        if (requestCode == REQUEST_CODE_MERCHANT){
            if (resultCode == Activity.RESULT_OK){
                if(addFragmentListener!=null){
                    addFragmentListener.onSuccessPoketIt();
                }
            }
        }

        if (requestCode == REQUEST_CODE_MY_ID){
            if (resultCode == Activity.RESULT_OK){
                if(addFragmentListener!=null){
                    addFragmentListener.onSuccessPns();
                }
            }
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached host from being called back.
        addFragmentListener = null;
    }

    /**
     * Already granted leads straight to the scanner. Otherwise a rationale snackbar is shown when
     * the system advises one, or the permission is requested directly, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkCameraPermission(){
        if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            if(ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)){
                Snackbar.make(flScan, R.string.add_camera_permission, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.text_ok,
                                view -> requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION))
                        .show();
            } else {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
        } else {
            gotoScan();
        }
    }

    private void gotoSearch(String keyword){
        Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
        searchIntent.putExtra("extra_key_word",keyword);
        startActivityForResult(searchIntent, REQUEST_CODE_SEARCH);
    }
    /**
     * Shares REQUEST_CODE_SEARCH with text search, so a successful browse is reported through the
     * same onSuccessPoketIt path.
     */
    private void gotobrowseProgram(){
        Intent browseProgramIntent = new Intent(getActivity(), BrowseProgramNameActivity.class);
        startActivityForResult(browseProgramIntent, REQUEST_CODE_SEARCH);
    }

    private void gotoScan(){
        Intent scanIntent = new Intent(getActivity(), VoucherRedeemScannerActivity.class);
        startActivityForResult(scanIntent, REQUEST_QR_CODE);
    }

    private void gotoMyQrCode(){
        Intent myQrIntent = new Intent(getActivity(), MyQrCodeActivity.class);
        startActivityForResult(myQrIntent, REQUEST_CODE_MY_ID);
    }

    /**
     * Opens the merchant screen for the scanned URL; its OK result is reported as
     * onSuccessPoketIt, like search.
     */
    private void gotoMerchant(String qrUrl) {
        Intent i = new Intent(getActivity(), MerchantActivity.class);
        i.putExtra(URL_MERCHANT, qrUrl);
        startActivityForResult(i, REQUEST_CODE_MERCHANT);
    }

    private void showAlertWithOk(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Implemented by the host: onSuccessPoketIt follows successful search, browse or merchant
     * flows, and onSuccessPns follows the user's own QR screen returning OK.
     */
    public interface AddFragmentListener{
        void onSuccessPoketIt();
        void onSuccessPns();
    }


}
