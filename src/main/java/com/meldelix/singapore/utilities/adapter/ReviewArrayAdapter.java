/*
 * Supplies list rows from a List of Review items, built from the listrow_reviews layout. getView
 * inflates a row only when no recycled view is offered, and looks up its views once into a
 * ViewHolder stored as the view's tag. Recycled rows reuse that holder. On every call it loads the
 * regular font from assets and applies it across the row's views.
 */
package com.meldelix.singapore.utilities.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Review;

import java.util.List;

public class ReviewArrayAdapter extends ArrayAdapter<Review> {
    Context context;

    /**
     * The resourceId goes to ArrayAdapter, but the overriding getView inflates listrow_reviews
     * directly, so this id does not choose the row layout.
     */
    public ReviewArrayAdapter(Context context, int resourceId, List<Review> items) {
        super(context, resourceId, items);
        this.context = context;

    }
    /**
     * Holds a row's looked-up views; one instance lives in the tag of each inflated row.
     */
    private class ViewHolder {
        TextView    mTxtCustomerName;
        RelativeLayout mLayoutConsumerReview;
        RatingBar   mRatingBarMerchantInfo;
        TextView    mTxtReviews;
        RelativeLayout mLayoutMerchantReplyMain;
        TextView    mLabelMerchantReply;
        RelativeLayout mLayoutMerchantReply;
        TextView    mTxtMerchantReply;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Review rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater)
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            // With a null parent, the layout params declared on the row's root in XML are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.listrow_reviews, null);
            holder = new ViewHolder();
            holder.mTxtCustomerName         = (TextView) convertView.findViewById(R.id.txtCustomerName);
            holder.mRatingBarMerchantInfo   = (RatingBar)convertView.findViewById(R.id.ratingBarMerchantInfo);
            holder.mLayoutConsumerReview    = (RelativeLayout)convertView.findViewById(R.id.layoutConsumerReview);
            holder.mTxtReviews              = (TextView) convertView.findViewById(R.id.txtReviews);
            holder.mLayoutMerchantReplyMain = (RelativeLayout)convertView.findViewById(R.id.layoutMerchantReplyMain);
            holder.mLabelMerchantReply      = (TextView) convertView.findViewById(R.id.labelMerchantReply);
            holder.mLayoutMerchantReply     = (RelativeLayout)convertView.findViewById(R.id.layoutMerchantReply);
            holder.mTxtMerchantReply        = (TextView) convertView.findViewById(R.id.txtMerchantReply);

            // Storing the holder as the tag is what lets the else branch get it back for a
            // recycled row without calling findViewById again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Typeface.createFromAsset reads the font asset each time, so this runs for every row
        // handed out, recycled ones included.
        Typeface myCustomFontBold = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(convertView, myCustomFontBold);


        return convertView;
    }
}
