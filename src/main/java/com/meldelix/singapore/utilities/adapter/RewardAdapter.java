/*
 * Lists rewards in a RecyclerView and shows, for each one, whether the current point total is
 * enough to redeem it. The adapter holds one shared points value, and each RewardHolder compares
 * it with the reward's point cost when bound, showing either a lock icon or a redeem button. Taps
 * on the redeem button or the info icon go to the ItemClickListener set through
 * setItemClickListener, together with the row's Rewards item. updateData swaps in a new points
 * value and a new reward list, then redraws every row.
 */
package com.meldelix.singapore.utilities.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Rewards;

import java.util.List;

import timber.log.Timber;

public class RewardAdapter extends RecyclerView.Adapter<RewardAdapter.RewardHolder> {

    // Interface
    public interface ItemClickListener {
        void onRedeemClick(View view, Rewards rewards);
        void onRewardRedeemClick(View view, Rewards rewards);
    }

    /**
     * Kept as the caller's list object, and updateData clears and refills it in place, so it has
     * to be mutable and the caller sees each change.
     */
    private final List<Rewards> rewards;
    private ItemClickListener itemClickListener;
    /**
     * The total compared against each reward's cost; the exact value -11 instead switches rows to
     * the "punch" display in bind.
     */
    private double points;
    private Context context;

    static class RewardHolder extends RecyclerView.ViewHolder {
        private Context mcontext;
        private RelativeLayout  mLayoutRedeemStatus;
        private ImageView ivGift;
        private ImageView mImgRedeemLock;
        private Button mButtonRedeem;
        private TextView mTxtPoints;
        private TextView mTxtRewardsName;
        private TextView mLabelPoints;
        private ImageView mImgInfoReward;

        RewardHolder(View view, Context context) {
            super(view);
            mcontext = context;
            mLayoutRedeemStatus = view.findViewById(R.id.redeem_Lay);
            ivGift = view.findViewById(R.id.imgGift);
            mImgRedeemLock = view.findViewById(R.id.imgRedeemLock);
            mButtonRedeem = view.findViewById(R.id.buttonRedeem);
            mTxtPoints = view.findViewById(R.id.txtPoints);
            mTxtRewardsName = view.findViewById(R.id.txtRewardsName);
            mLabelPoints = view.findViewById(R.id.labelPoints);
            mImgInfoReward = view.findViewById(R.id.reward_info_img);
        }

        /**
         * getRewardsPoint must parse as a double: parseDouble throws NumberFormatException for
         * non-numeric text and NullPointerException for null. With inputPoints 150, a reward of
         * "100" shows the redeem button and hides the lock, while "200" shows the lock.
         */
        void bind(Rewards data, double inputPoints) {
            ivGift.setVisibility(View.GONE);
            Timber.d("reward points: %s",data.getRewardsPoint());
            if (inputPoints >= Double.parseDouble(data.getRewardsPoint())) {
                mImgRedeemLock.setVisibility(View.GONE);
                mButtonRedeem.setVisibility(View.VISIBLE);
            } else {
                mImgRedeemLock.setVisibility(View.VISIBLE);
                mButtonRedeem.setVisibility(View.GONE);
            }

            // Exactly -11 hides the redeem status area and labels the number "punch" instead of
            // using the text_point string resource.
            if (inputPoints == -11) {
                mLayoutRedeemStatus.setVisibility(View.GONE);
                mLabelPoints.setText("punch");
            } else {
                mLayoutRedeemStatus.setVisibility(View.VISIBLE);
                mLabelPoints.setText(mcontext.getString(R.string.text_point));
            }

            mTxtPoints.setText(data.getRewardsPoint());
            mTxtRewardsName.setText(data.getRewardsDesc());
        }
    }

    public RewardAdapter (Context context,List<Rewards> rewards, double inputPoints) {
        this.context = context;
        this.rewards = rewards;
        this.points = inputPoints;
    }

    @NonNull
    @Override
    public RewardHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view =LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_rewards, parent, false);

        // The font is loaded once per created holder, not per bind, because RecyclerView reuses
        // holders across positions.
        Typeface myCustomFontBold = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, myCustomFontBold);
        return new RewardHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull final RewardHolder rewardHolder, int i) {
        final Rewards data = rewards.get(i);
        // A null entry skips bind, so a recycled holder keeps what it showed before. The listeners
        // below are still set and would pass null as the reward.
        if (data != null) rewardHolder.bind(data, points);

        // itemClickListener is read at tap time, so setItemClickListener must have been given a
        // non-null listener before any tap, or the tap throws NullPointerException.
        rewardHolder.mButtonRedeem.setOnClickListener(view -> itemClickListener.onRedeemClick(view, data));

        rewardHolder.mImgInfoReward.setOnClickListener(view -> itemClickListener.onRewardRedeemClick(view, data));
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateData(List<Rewards> incomingRewards, double inputPoints) {
        // points is set before notifyDataSetChanged, so the redraw binds every row against the new
        // total.
        points = inputPoints;
        rewards.clear();
        rewards.addAll(incomingRewards);
        notifyDataSetChanged();
    }
}
