/*
 * Shows reward categories in a vertical RecyclerView with pull-to-refresh, loading them through
 * CategoryAsyncTask into a RewardsAdapter that works on the fragment's own categoryList. Tapping a
 * category opens BrowseActivity for a result, passing the category id and name. onActivityResult
 * then either passes a success message to the host's goToWallet or shows the error text in a
 * dialog. The host activity is expected to implement RewardListener, since onAttach is the only
 * place listener is set.
 */
package com.meldelix.singapore.rewards;

import android.app.Activity;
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
import android.widget.Toast;

import com.meldelix.singapore.R;
import com.meldelix.singapore.banners.BrowseActivity;
import com.meldelix.singapore.util.ConnectionUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardFragment extends Fragment {

    /**
     * Request code shared by startActivityForResult and onActivityResult, so results from other
     * requests are ignored.
     */
    public static final int REQUEST_CODE_REWARD = 666;
    private String TAG = RewardFragment.class.getSimpleName();
    private RewardListener listener;
    private RewardsAdapter adapterCategory;
    private RecyclerView mRecyclerLayoutCategory;
    private ArrayList<Category> categoryList;
    private Context context;
    private SwipeRefreshLayout mSwipeCategory;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // listener stays null when the host does not implement RewardListener, and
        // onActivityResult calls it without a check.
        if (context instanceof RewardListener) {
            listener = (RewardListener) context;
        }
    }

    public static RewardFragment newInstance() {
        return new RewardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, container, false);

        context = view.getContext();

        mSwipeCategory = (SwipeRefreshLayout) view.findViewById(R.id.swipeCategory);
        mRecyclerLayoutCategory = (RecyclerView) view.findViewById(R.id.recyclerLayoutCategory);
        mSwipeCategory.setColorSchemeColors(
                getResources().getColor(R.color.poketred),
                getResources().getColor(R.color.poketblue),
                getResources().getColor(R.color.poketpurple));

        mRecyclerLayoutCategory.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives this list object itself, so its addAll empties and refills the same
        // list.
        categoryList = new ArrayList<>();
        adapterCategory = new RewardsAdapter(context, categoryList);
        mRecyclerLayoutCategory.setAdapter(adapterCategory);
		System.out.println("Rewards test 1");
        // The catalogue is fetched at once and again 500 ms later with the spinner shown. Each
        // success replaces the adapter's contents, so two successful loads do not duplicate rows.
        getRewardCatalogue();

        mSwipeCategory.setRefreshing(true);
        mRecyclerLayoutCategory.postDelayed(() ->
                getRewardCatalogue(), 500);

        mSwipeCategory.setOnRefreshListener(() ->
                getRewardCatalogue());

        // Set after the adapter is attached; RewardsAdapter calls it from each row's click, so it
        // must be set before any row can be tapped.
        adapterCategory.setClickListener(category -> {
            navigateToSubCategory(category.getCategoryId(), category.getCategoryName());
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All three checks must pass; a cancelled result, another request code or missing data
        // does nothing. A true EXTRA_MESSAGE_TYPE routes the success text to the wallet, while
        // false or a missing flag shows the error text.
        if (requestCode == REQUEST_CODE_REWARD &&
                resultCode == Activity.RESULT_OK &&
                data != null) {
            if (data.getBooleanExtra(RewardsnewFragment.EXTRA_MESSAGE_TYPE, false)) {
                listener.goToWallet(data.getStringExtra(RewardsnewFragment.EXTRA_SUCCESS_MESSAGE));
            } else {
                showSnackBar(data.getStringExtra(RewardsnewFragment.EXTRA_ERROR_MESSAGE));
            }
        }
    }

    private void showSnackBar(String message) {
        AlertDialog alert = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.redemption_error)
                .setMessage(message)
                .setPositiveButton(R.string.text_ok, (dialog, which) ->
                        dialog.dismiss())
                .create();

        alert.show();
    }

    private void navigateToSubCategory(String categoryId, String categoryName) {
        Intent intent = new Intent(context, BrowseActivity.class);
        intent.putExtra("categoryId", categoryId);
        intent.putExtra("categoryName", categoryName);
        startActivityForResult(intent, REQUEST_CODE_REWARD);
    }

    private void getRewardCatalogue() {
        // Offline, the spinner is stopped and a toast shown with no request made, leaving any rows
        // already shown in place.
        if (!ConnectionUtil.isInternetConnected(getActivity())) {
            mSwipeCategory.setRefreshing(false);
            Toast.makeText(context, "No Internet connection", Toast.LENGTH_SHORT).show();
        } else {
			System.out.println("Rewards test 2");
            new CategoryAsyncTask(new CategoryAsyncTask.Callback() {
                @Override
                public void onSuccess(List<Category> categories) {
					System.out.println("Rewards test 3");
                    mSwipeCategory.setRefreshing(false);
                    // An empty category list leaves the current rows untouched instead of clearing
                    // them. The spinner stops on success and on error alike.
                    if (categories.size() > 0) {
                        adapterCategory.addAll(categories);
                    }
                }

                @Override
                public void onError(String error) {
                    mSwipeCategory.setRefreshing(false);
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }).execute("https://rewards.example/newapi//RewardCatalogBannersCmd");
        }
    }

    /**
     * Implemented by the hosting activity to switch to the wallet with the redemption message.
     */
    public interface RewardListener {

        void goToWallet(String message);
    }
}
