/*
 * Fills a RecyclerView with one row per Program from a list of expired wallet programs, using the
 * listrow_wallletexpired layout. The holder finds each row view once and starts with the serial
 * number hidden. Binding then labels the row "Deleted" and makes the serial number visible. The
 * list given to the constructor is used directly, so its size is the row count.
 */
package com.meldelix.singapore.utilities.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.object.Program;

import java.util.ArrayList;

public class WalletExpiredRecycleAdapter extends RecyclerView.Adapter<WalletExpiredRecycleAdapter.ViewHolder> {


    private String TAG = WalletExpiredRecycleAdapter.class.getSimpleName(); private int EnableThisLog = 1;
    /**
     * This empty default is replaced by the constructor's argument, and a null argument would make
     * getItemCount throw NullPointerException.
     */
    private ArrayList<Program> programList = new ArrayList<>();

    private Context context;


    public WalletExpiredRecycleAdapter(Context context,ArrayList<Program> programList) {
        this.context = context;
        this.programList = programList;
    }


    @Override
    public int getItemCount() {
        return programList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, RecyclerView attaches the row itself, and the parent only
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listrow_wallletexpired, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Program myProgram = programList.get(position);
        // Every bound row gets the same fixed text, whatever its Program holds.
        holder.mTxtExpiredDesc.setText("Deleted");
        // Visibility is set again on each bind, so a new holder and a recycled one end up in the
        // same state.
        holder.mTxtSerialNo.setVisibility(View.VISIBLE);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private String TAG = ViewHolder.class.getSimpleName(); private int EnableThisLog = 1;
        protected LinearLayout mLayoutExpiredMain ;
        protected ImageView mImgMerchantLogo ;
        protected RelativeLayout mLayoutExpire ;
        protected TextView mTxtExpiredDesc ;
        protected TextView mTxtDate ;
        protected TextView mTxtProgramName ;
        protected TextView mTxtSerialNo;

        public ViewHolder(View convertView) {
            super(convertView);

            mLayoutExpiredMain          = (LinearLayout) convertView.findViewById(R.id.layoutExpiredMain);
            mImgMerchantLogo            = (ImageView) convertView.findViewById(R.id.imgMerchantLogo);
            mLayoutExpire               = (RelativeLayout) convertView.findViewById(R.id.layoutExpire);
            mTxtExpiredDesc             = (TextView) convertView.findViewById(R.id.txtExpiredDesc);
            mTxtDate                    = (TextView) convertView.findViewById(R.id.txtDate);
            mTxtProgramName             = (TextView) convertView.findViewById(R.id.txtProgramName);
            mTxtSerialNo                = (TextView) convertView.findViewById(R.id.txtSerialNo);
            // Hidden when the holder is created; onBindViewHolder makes it visible, so it stays
            // hidden only until the first bind.
            mTxtSerialNo.setVisibility(View.GONE);
        }



    }

}
