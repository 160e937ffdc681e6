/*
 * RecyclerView adapter for the banner list. onBindViewHolder takes the Banner at a position.
 * BannerHolder.bind loads its picture with Picasso and shows or hides the label. A tap goes to the
 * single ClickListener if one is set. The adapter keeps no copy: it holds the caller's list, and
 * updateDate clears and refills that same list before redrawing every row.
 */
package com.meldelix.singapore.banners.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.R;
import com.meldelix.singapore.banners.BanersFragment;
import com.meldelix.singapore.banners.Banner;
import com.meldelix.singapore.util.StringUtil;

import java.util.List;

/**
 * The banner list: each row shows the banner's picture, with its "displaylabel" comment over it
 * when it has one. The list passed in is kept and changed in place by updateDate.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    /**
     * The caller's own list. Changes made to it from outside show only after a notify call.
     */
    private final List<Banner> banners;
    private ClickListener clickListener;

    public BannerAdapter(List<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banner, parent, false);
        return new BannerHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        Banner banner = banners.get(position);
        holder.bind(banner);
        // The listener is read when the tap happens, so one set after binding still works. With
        // none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClickItem(banner);
            }
        });
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onClickItem(Banner banner);
    }

    public void updateDate(List<Banner> banners) {
        // The argument must be a different list from the one held here. Passing the same list
        // would clear it before addAll and leave no rows.
        this.banners.clear();
        this.banners.addAll(banners);
        // Old and new items are not compared, so every row is rebound.
        notifyDataSetChanged();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        private RoundedImageView rivBanner;
        private TextView tvLabel;

        BannerHolder(View itemView) {
            super(itemView);

            rivBanner = itemView.findViewById(R.id.iv_banner);
            tvLabel = itemView.findViewById(R.id.tv_label);
        }

        void bind(Banner banner) {
            // If StringUtil rejects the URL, the placeholder is set directly, so a recycled row
            // does not keep an earlier banner's picture.
            if (!StringUtil.checkEmptyNullNone(banner.getUrl())) {
                Picasso.with(itemView.getContext())
                        .load(banner.getUrl())
                        .placeholder(R.drawable.img_placeholder_merchantbanner)
                        .fit()
                        .centerCrop()
                        .into(rivBanner);
            } else {
                rivBanner.setImageResource(R.drawable.img_placeholder_merchantbanner);
            }

            // A banner without a comments map has no label. GONE removes the label's space, and
            // the visibility is set on every bind because rows are reused.
            String label = banner.getComments() == null ? null : banner.getComments().get(BanersFragment.DISPLAY_LABEL);
            if (!StringUtil.checkEmptyNullNone(label)) {
                tvLabel.setText(label);
                tvLabel.setVisibility(View.VISIBLE);
            } else {
                tvLabel.setVisibility(View.GONE);
            }
        }
    }
}
