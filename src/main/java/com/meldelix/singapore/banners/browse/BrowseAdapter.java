/*
 * Feeds a RecyclerView with BrowseProgram rows, each showing a banner image, a program name, the
 * required points and a redeem button. The adapter keeps a reference to the caller's list, and
 * addAll clears and refills that same list before notifying the view. onCreateViewHolder inflates
 * a row and applies the regular font once per holder, and onBindViewHolder fills the row for each
 * position. Taps on the row or on the button go to a single ClickListener, which must be set
 * through setClickListener before the user can tap anything.
 */
package com.meldelix.singapore.banners.browse;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.ScaledImageView;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.util.ArrayList;

public class BrowseAdapter extends RecyclerView.Adapter<BrowseAdapter.ViewHolder> {

    private static final String TAG = "BrowseAdapter";
    private Context context;
    /**
     * This is the list object passed to the constructor, not a copy, so changes made by addAll are
     * also visible to the caller.
     */
    private ArrayList<BrowseProgram> merchantList;

    private ClickListener clickListener;

    public BrowseAdapter(Context context, ArrayList<BrowseProgram> merchantList) {

        this.context = context;
        this.merchantList = merchantList;
    }

    /**
     * Replaces the whole content and redraws every row; passing an empty list leaves the adapter
     * with no items.
     */
    public void addAll(ArrayList<BrowseProgram> banners) {
        this.merchantList.clear();
        this.merchantList.addAll(banners);

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return merchantList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listrow_browseprogram, parent, false);

        // The typeface is loaded from assets once for each new holder. Recycled rows keep it, so
        // the cost is per holder, not per bound position.
        Typeface boldtextfonts = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(v, boldtextfonts);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final BrowseProgram merchant = merchantList.get(position);

        // The string "none" marks a program without a banner. Any other value is trimmed and
        // loaded as a URL, with the placeholder shown until the image arrives.
        if (!merchant.getBannerImageURL().trim().equals("none")) {
            Picasso.with(context).load(merchant.getBannerImageURL().trim())
                    .placeholder(R.drawable.img_placeholder_merchantbanner)
                    .into(holder.mImgBanner);
        } else {
            // A recycled holder may still have a pending Picasso load from an earlier row;
            // cancelling it keeps that image from replacing the placeholder set next.
            Picasso.with(context).cancelRequest(holder.mImgBanner);
            holder.mImgBanner.setImageResource(R.drawable.img_placeholder_merchantbanner);
        }

        holder.mTxtName.setText(merchant.getProgramName());
        holder.mTxtPoints.setText(context.getString(R.string.require_points, merchantList.get(position).getProgramPoints()));

        // The listeners are reset on every bind so they carry the program of the current position.
        // If no ClickListener has been set, a tap here throws a NullPointerException.
        holder.mButtonPoketIt.setOnClickListener(view -> {
            clickListener.onRedeemClick(view, merchant);
        });

        holder.itemView.setOnClickListener(view -> {
            clickListener.onItemClick(view, merchant);
        });
    }


    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(View v, BrowseProgram banner);

        void onRedeemClick(View v, BrowseProgram banner);
    }

    /**
     * Caches the four child views of a row, so binding does not search the view tree each time.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ScaledImageView mImgBanner;
        private TextView mTxtName, mTxtPoints;
        private Button mButtonPoketIt;

        public ViewHolder(View view) {
            super(view);

            mImgBanner = (ScaledImageView) view.findViewById(R.id.imgBanner);
            mTxtName = (TextView) view.findViewById(R.id.txtName);
            mTxtPoints = (TextView) view.findViewById(R.id.txtPoints);
            mButtonPoketIt = (Button) view.findViewById(R.id.buttonPoketIt);
        }
    }

}
