/*
 * Shows a scrollable list of receipt history rows, one per ReceiptHistory entry, and opens
 * WalletReceiptHistoryActivity when a row is tapped. RecyclerView calls onCreateViewHolder to
 * inflate listrow_receipthistory and look up its views once. It then calls onBindViewHolder to
 * fill the row text and pick one of three status panels from the entry's numeric status. Each
 * holder records the status label and receipt ID it was last bound with, and its click listener
 * reads those at tap time to build the launch Intent. clear and addAll change the backing list and
 * then ask the RecyclerView to redraw every row.
 */
package com.meldelix.singapore.utilities.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.object.ReceiptHistory;
import com.meldelix.singapore.wallettab.WalletReceiptHistoryActivity;

import java.util.ArrayList;

public class ReceiptHistoryArrayAdapter extends RecyclerView.Adapter<ReceiptHistoryArrayAdapter.ViewHolder>{
    /**
     * Backing list for the rows. The constructor replaces this default with the caller's own list
     * object, so clear and addAll also change the list the caller holds.
     */
    private ArrayList<ReceiptHistory> receiptList = new ArrayList<ReceiptHistory>();
    private Context context;

    public ReceiptHistoryArrayAdapter(Context context,ArrayList<ReceiptHistory> receiptList) {
        this.context                = context;
        this.receiptList            = receiptList;
    }
    
    @Override
    public int getItemCount() {
        return receiptList.size();
    }

    @Override
    public ReceiptHistoryArrayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, while leaving the attaching to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_receipthistory, parent, false);

        ReceiptHistoryArrayAdapter.ViewHolder viewHolder = new ReceiptHistoryArrayAdapter.ViewHolder(view);
        return viewHolder;
    }

    public void clear(){
        receiptList.clear();
        // After clearing, getItemCount returns 0, so the redraw shows an empty list.
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<ReceiptHistory> receiptListLst){
        // Appends after any existing rows rather than replacing them, so a refresh needs clear
        // first. The items of the passed list are added, not the list object itself.
        receiptList.addAll(receiptListLst);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ReceiptHistoryArrayAdapter.ViewHolder holder, int position) {
        ReceiptHistory  myReceiptHistory  = receiptList.get(position);

        // The merchant name comes from the shared CommonUtil.SELECTEDPROGRAM, not from the entry,
        // so every row shows the same merchant and that field must be non-null before binding.
        holder.mTxtMerchantName.setText(CommonUtil.SELECTEDPROGRAM.getMerchantName());
        holder.mTxtOutletName.setText(myReceiptHistory.getOutletName());
        holder.mTxtReceiptDate.setText(myReceiptHistory.getReceiptDate());
        holder.mTxtReceiptNo.setText(myReceiptHistory.getReceiptNo());

        // Status 1, 2 and 3 each show one panel and hide the other two. For example, status 2 with
        // point 50 shows the successful panel and "+ 50 POINTS". Any other value matches no case,
        // so the panels, points line and receiptStatus stay as this recycled holder was last
        // bound.
        switch (myReceiptHistory.getStatus()){
            case 1:
                holder.mLayoutProcessing.setVisibility(View.VISIBLE);
                holder.mLayoutSuccessful.setVisibility(View.GONE);
                holder.mLayoutDeclined.setVisibility(View.GONE);
                // The label is kept on the holder so that a later tap can pass the matching status
                // text to the details screen.
                holder.receiptStatus = "Processing";
                holder.mTxtPoints.setVisibility(View.GONE);
                break;
            case 2:
                holder.mLayoutProcessing.setVisibility(View.GONE);
                holder.mLayoutSuccessful.setVisibility(View.VISIBLE);
                holder.mLayoutDeclined.setVisibility(View.GONE);
                holder.receiptStatus = "Successful";
                holder.mTxtPoints.setVisibility(View.VISIBLE);
                holder.mTxtPoints.setText( "+ " + myReceiptHistory.getPoint() + " POINTS");
                break;
            case 3:
                holder.mLayoutProcessing.setVisibility(View.GONE);
                holder.mLayoutSuccessful.setVisibility(View.GONE);
                holder.mLayoutDeclined.setVisibility(View.VISIBLE);
                holder.receiptStatus = "Declined";
                holder.mTxtPoints.setVisibility(View.GONE);
                break;
        }

        // set data into hidden variable
        holder.receiptID = myReceiptHistory.getReceiptID();

        // set click event for history field
        holder.mLayoutHistoryField.setOnClickListener(view -> {
            // The lambda reads the holder's fields when tapped, not at bind time. If the holder
            // has since been rebound to another position, the tap sends that newer row's status
            // and ID.
            navigateToHistoryDetails(holder.receiptStatus, holder.receiptID);
        });
    }

    private void navigateToHistoryDetails(String receiptStatus, String receiptID) {
        Intent intent = new Intent(context, WalletReceiptHistoryActivity.class);
        // The extras use the keys "receiptstatus" and "receiptID", and the receiving activity has
        // to read the same keys.
        intent.putExtra("receiptstatus", receiptStatus);
        intent.putExtra("receiptID", receiptID);
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK; with the flag, the call works whatever kind of Context was
        // passed to the constructor.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Looks up every row view once per inflated layout, so binding does not repeat findViewById.
     * It also carries the status label and receipt ID of the entry it was last bound to.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout     mLayoutHistoryField;
        private TextView         mTxtMerchantName;
        private TextView         mTxtOutletName;
        private LinearLayout     mLayoutProcessing;
        private TextView         mLabelProcessing;
        private LinearLayout     mLayoutSuccessful;
        private TextView         mLabelSuccessful;
        private LinearLayout     mLayoutDeclined;
        private TextView         mLabelDeclined;
        private TextView         mLabelReceiptDate;
        private TextView         mTxtReceiptDate;
        private TextView         mLabelReceiptNo;
        private TextView         mTxtReceiptNo;
        private TextView         mTxtPoints;

        /**
         * Stays "Processing" until a bind sets it, so a holder bound only to entries with an
         * unmatched status keeps this value.
         */
        private String receiptStatus = "Processing";
        private String receiptID;


        ViewHolder(View itemView){
            super(itemView);

            mLayoutHistoryField = (LinearLayout) itemView.findViewById(R.id.layoutHistoryField);
            mTxtMerchantName    = (TextView) itemView.findViewById(R.id.txtMerchantName);
            mTxtOutletName      = (TextView) itemView.findViewById(R.id.txtOutletName);
            mLayoutProcessing   = (LinearLayout) itemView.findViewById(R.id.layoutProcessing);
            mLabelProcessing    = (TextView) itemView.findViewById(R.id.labelProcessing);
            mLayoutSuccessful   = (LinearLayout) itemView.findViewById(R.id.layoutSuccessful);
            mLabelSuccessful    = (TextView) itemView.findViewById(R.id.labelSuccessful);
            mLayoutDeclined     = (LinearLayout) itemView.findViewById(R.id.layoutDeclined);
            mLabelDeclined      = (TextView) itemView.findViewById(R.id.labelDeclined);
            mLabelReceiptDate   = (TextView) itemView.findViewById(R.id.labelReceiptDate);
            mTxtReceiptDate     = (TextView) itemView.findViewById(R.id.txtReceiptDate);
            mLabelReceiptNo     = (TextView) itemView.findViewById(R.id.labelReceiptNo);
            mTxtReceiptNo       = (TextView) itemView.findViewById(R.id.txtReceiptNo);
            mTxtPoints          = (TextView) itemView.findViewById(R.id.txtPoints);
        }
    }


}
