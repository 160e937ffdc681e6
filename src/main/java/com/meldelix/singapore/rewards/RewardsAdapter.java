/*
 * Renders reward categories as image rows in a RecyclerView, loading each category image with
 * Picasso and reporting row taps through a ClickListener. The adapter stores the list it was
 * constructed with, not a copy. addAll swaps that list's contents and calls notifyDataSetChanged,
 * so the caller's list changes too.
 */
package com.meldelix.singapore.rewards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RewardsAdapter extends RecyclerView.Adapter<RewardsAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Category> categoryList;
    private ClickListener clickListener;

    public RewardsAdapter(Context context, ArrayList<Category> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent and attachToRoot false, so layout parameters come from the
        // RecyclerView while the RecyclerView itself adds the view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_category_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Clears before adding, so each call replaces the rows; passing an empty list leaves the
     * adapter empty.
     */
    public void addAll(List<Category> listCategory) {
        categoryList.clear();
        categoryList.addAll(listCategory);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Category category = categoryList.get(position);

        // A recycled row whose category is null or whose image fails the check has any pending
        // load cancelled and shows the placeholder again.
        if (category != null &&
                !StringUtil.checkEmptyNullNone(category.getCategoryImage())) { //shop category image
            Picasso.with(context)
                    .load(category.getCategoryImage())
                    .placeholder(R.drawable.img_pic_placeholder)
                    .into(holder.mImgCategory);
        } else {
            Picasso.with(context).cancelRequest(holder.mImgCategory);
            holder.mImgCategory.setImageResource(R.drawable.img_pic_placeholder);
        }

        // The listener field is read when the row is clicked, not when it is bound, so it must be
        // set by then. The captured category is the one at this position at bind time.
        holder.itemView.setOnClickListener(view -> clickListener.onClick(category));
    }

    /**
     * Caches the image view once per inflated row so binding does not search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImgCategory;

        public ViewHolder(View itemView) {
            super(itemView);

            mImgCategory = (ImageView) itemView.findViewById(R.id.imgCategory);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {

        void onClick(Category category);
    }
}
