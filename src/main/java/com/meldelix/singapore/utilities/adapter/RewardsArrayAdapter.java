/*
 * Shows a browse list of rewards, where each row gives the reward's point text, description and
 * expiry, with no redeem controls. onCreateViewHolder inflates item_rewards_browse and applies the
 * regular font from assets. The holder's bind then copies one Rewards item into its text views.
 * The list passed to the constructor is read directly for every bind and count.
 */
package com.meldelix.singapore.utilities.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Rewards;

import java.util.List;

public class RewardsArrayAdapter extends RecyclerView.Adapter<RewardsArrayAdapter.RewardsArrayHolder> {

    private final List<Rewards>                  rewards;
    private Context                     context;



    public RewardsArrayAdapter (Context context, List<Rewards> rewards) {
        this.context                = context;
        this.rewards                = rewards;
    }

    @NonNull
    @Override
    public RewardsArrayAdapter.RewardsArrayHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // With attachToRoot false, RecyclerView attaches the row itself, and the parent only
        // supplies layout params.
        View view =LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rewards_browse, parent, false);

        // The font asset is read once per created holder, not on each bind.
        Typeface myCustomFontBold = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(view, myCustomFontBold);
        return new RewardsArrayAdapter.RewardsArrayHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull final RewardsArrayAdapter.RewardsArrayHolder rewardHolder, int i) {
        final Rewards data = rewards.get(i);
        // A null entry is not bound, so a recycled holder keeps the text of the row it showed
        // before.
        if (data != null) rewardHolder.bind(data);
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    static class RewardsArrayHolder extends RecyclerView.ViewHolder {
        private Context             context;
        private TextView            mTxtPoints;
        private TextView            mLabelPoints;
        private TextView            mTxtRewardsName;
        private TextView            mTxtExpiry;

        RewardsArrayHolder(View view, Context context) {
            super(view);
            this.context            = context;
            mTxtPoints              = view.findViewById(R.id.txtPoints);
            mLabelPoints            = view.findViewById(R.id.labelPoints);
            mTxtRewardsName         = view.findViewById(R.id.txtRewardsName);
            mTxtExpiry              = view.findViewById(R.id.txtExpiry);
        }

        void bind(Rewards data) {

            // Turns "<br>" into CRLF so the TextView shows plain line breaks; for example,
            // "100<br>POINTS" becomes two lines. A null point string throws NullPointerException
            // here.
            String htmlValue        = data.getRewardsPoint().replace("<br>", "\r\n");
            // The points label is hidden on every bind, though its text is still set further down
            // from the walletcontent_pointsearned string.
            mLabelPoints.setVisibility(View.GONE);
            mTxtPoints.setText(htmlValue );
            mTxtRewardsName.setText(data.getRewardsDesc());
            mTxtExpiry.setText(data.getRewardsExpiry());
            mLabelPoints.setText(context.getResources().getString(R.string.walletcontent_pointsearned));
        }
    }
}
