/*
 * Shows the wallet's voucher programs in a two-column grid. The list comes from the shared
 * CommonUtil.WALLETVOUCHERLIST. Each load pushes that list to WalletProgramRecycleAdapter at once,
 * then posts a Volley request for image, description, terms and title details. When the reply's
 * status is "true", it pushes the list again with those details. load runs when the view is
 * created, on every resume, and whenever the menu becomes visible; the request queue is created on
 * first use and stopped on destroy.
 */
package com.meldelix.singapore.wallettab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ProgramImageDetailsAll;
import com.meldelix.singapore.R;
import com.meldelix.singapore.decoration.GridSpacingItemDecoration;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Program;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WalletVoucherFragment extends Fragment {

    /**
     * Request code checked in onActivityResult, where a match only logs.
     */
    private static final int RC_VOUCHER = 350;

    // view
    private RecyclerView mRecyclerView;
    private WalletProgramRecycleAdapter adapter;
    private TextView noVoucherdHeader;
    private ConstraintLayout mainLayout;
    private Group group;

    /**
     * Taken from the inflated view; the adapter uses it, and the request queue uses its
     * application context.
     */
    Context context;
    private RequestQueue requestQueue;

    public static WalletVoucherFragment newInstance() {
        return new WalletVoucherFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wallet_voucher, container, false);
        context = view.getContext();

        group = view.findViewById(R.id.group3);

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mainLayout = view.findViewById(R.id.main_layout);

        mainLayout = view.findViewById(R.id.main_layout);

        noVoucherdHeader = view.findViewById(R.id.tv_no_message);
        TypefaceUtility.SetTypefaceOfView(mainLayout,
                Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.REGULAR_FONT));

        TypefaceUtility.SetTypefaceOfView(noVoucherdHeader,
                Typeface.createFromAsset(getActivity().getAssets(), CommonUtil.SEMIBOLD_FONT));
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // spanCount must match the grid's two columns for the decoration's spacing to line up.
        int spanCount = 2;
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_spacing);
        boolean includeEdge = true;
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge, 0));
        ArrayList<Program> programList = new ArrayList<>();
        // If today's date cannot be parsed, the adapter is given a null date.
        Date date = null;
        try {
            date = MyDateUtil.getTodayDate();
        } catch (ParseException e) {
            Timber.e(e.getMessage());
        }
        // The adapter starts with an empty list that load fills straight away.
        adapter = new WalletProgramRecycleAdapter(context, programList,date, getActivity());
        mRecyclerView.setAdapter(adapter);
        load();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshVoucher();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_VOUCHER && resultCode == Activity.RESULT_OK) {
            Timber.d("onActivityResult called");
        }
    }

    /**
     * Besides onResume, the list is reloaded each time the menu is made visible.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            refreshVoucher();
        }
    }

    private void load() {
        if (adapter != null) {
            List<Program> list = getPrograms();
            // The empty-state group is shown only when the shared list has no programs.
            if (list.isEmpty()) {
                group.setVisibility(View.VISIBLE);
            } else {
                group.setVisibility(View.GONE);
            }


            // The first push carries no details, so the grid fills at once; a successful reply
            // pushes the same list again with details.
            adapter.addData(list,new ArrayList<>(), 2);

            // String Request initialized
            StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://api.example/app/newapi/GetVoucherDetailsCMD", new Response.Listener<String>() {

                @Override
                public void onResponse(String s) {

                    Log.e("Volley Response", s);

                    try {
                        JSONObject obj = new JSONObject(s);

                        String arr = obj.getString("status");

                        Log.e("Volley Result", arr);

                        // Any status other than "true" leaves the first push in place.
                        if (arr.equals("true")) {
                            JSONArray jj = obj.getJSONArray("data");

                            ArrayList<ProgramImageDetailsAll> imgList = new ArrayList<>();

                            for (int a = 0; a < jj.length(); a++) {
                                JSONObject b = jj.getJSONObject(a);
                                ProgramImageDetailsAll all = new ProgramImageDetailsAll();
                                all.program_id = b.getString("program_id");
                                all.img_url = b.getString("img_url");
                                all.description = b.getString("description");
                                all.terms = b.getString("terms");
                                // program_title arrives Base64-encoded and is decoded before it is
                                // stored.
                                String data = StringUtil.Base64Decoder(b.getString("program_title"));
                                all.programTittle = data;

                                imgList.add(all);
                            }

                            // Same program list as before, now with one details entry for each
                            // element of the reply's data array.
                            adapter.addData(list, imgList, 2);
                        }
                    } catch (JSONException ex) {
                        // A malformed reply is only logged, and the grid keeps the first push.
                        Log.e("JSException", ex.getMessage().toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e("VolleyError", String.valueOf(volleyError.getMessage()));
                }
            }) {
                // POST form parameters: the consumer id and a device_type of 2.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("consumer_id", String.valueOf(CommonUtil.CONSUMER_ID));
                    params.put("device_type", String.valueOf(2));
                    return params;
                }
            };

            // Adding string request to request queue
            if (requestQueue == null) {
                // One queue is reused across loads; building it on the application context keeps
                // it independent of this view.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(mStringRequest);
        }
    }

    private ArrayList<Program> getPrograms() {
        return CommonUtil.WALLETVOUCHERLIST;
    }

    /**
     * load runs either way; when REFRESHWALLETVOUCHER is set, the flag is also cleared.
     */
    public void refreshVoucher(){
        if(CommonUtil.REFRESHWALLETVOUCHER){
            load();
            CommonUtil.REFRESHWALLETVOUCHER = false;
        }
        else{
            load();
        }
    }
}
