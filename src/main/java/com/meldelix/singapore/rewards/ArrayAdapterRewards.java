/*
 * Binds reward rows for a list in one of three modes chosen by the callfrom string. In the browse
 * mode a row shows a gift icon and an expiry date. In the two wallet modes a row shows a redeem
 * button only when the shared points balance covers its cost, and a lock icon otherwise. getView
 * caches each row's views in a ViewHolder, copies the tier identifiers into it, and wires the
 * redeem button to a confirmation dialog whose Confirm path calls redeem, which starts a
 * PoketItAction. It also writes row heights into CommonUtil.REWARDSHEIGHT, summing them in browse
 * mode.
 */
package com.meldelix.singapore.rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.browse.PoketItAction;
import com.meldelix.singapore.utilities.object.Rewards;

import java.util.List;

public class ArrayAdapterRewards extends ArrayAdapter<Rewards>{
	Context context;
	/**
	 * Static, so the activity set by the second constructor is shared by every instance; an
	 * adapter built with the first constructor uses whatever activity was last stored when its
	 * dialog opens.
	 */
	static Activity activity;
	String callfrom;
	/**
	 * Static balance compared against each row's cost; the first constructor leaves the previously
	 * stored value in place.
	 */
	static double points;

	public ArrayAdapterRewards(Context context, String callfrom, int resource,List<Rewards> objects) {
		super(context, resource, objects);
		this.context=context;
		this.callfrom=callfrom;
	}

	public ArrayAdapterRewards(Activity activity,Context context, String callfrom, int resource,
			List<Rewards> objects,double points) {
		super(context, resource, objects);
		ArrayAdapterRewards.activity = activity;
		this.context=context;
		this.callfrom=callfrom;
		ArrayAdapterRewards.points=points;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Rewards rewards=getItem(position);
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder finalHolder;
		ViewHolder holder;
		// The layout is chosen only when a row is inflated; since callfrom is fixed for an
		// adapter, a recycled view always comes from the same layout.
		if(convertView==null){
			if(callfrom.equals("BrowseDetailActivity"))
				convertView=inflater.inflate(R.layout.listrow_rewardsbrowse, null);
			else
				convertView=inflater.inflate(R.layout.listrow_rewards, null);
			holder=new ViewHolder();
			holder.mLayoutListrowRewards=(LinearLayout)convertView.findViewById(R.id.layoutListrowRewards);
			holder.mImgGift=(ImageView)convertView.findViewById(R.id.imgGift);
			holder.mImgRedeemLock=(ImageView)convertView.findViewById(R.id.imgRedeemLock);
			holder.mButtonRedeem=(Button)convertView.findViewById(R.id.buttonRedeem);
			holder.mTxtPoints=(TextView)convertView.findViewById(R.id.txtPoints);
			holder.mLabelPoints=(TextView)convertView.findViewById(R.id.labelPoints);
			holder.mTxtRewardsName=(TextView)convertView.findViewById(R.id.txtRewardsName);
			holder.mLayoutExpiry=(LinearLayout)convertView.findViewById(R.id.layoutExpiry);
			holder.mLabelExpiry=(TextView)convertView.findViewById(R.id.labelExpiry);
			holder.mTxtExpiry=(TextView)convertView.findViewById(R.id.txtExpiry);
			// Expiry starts hidden for every new row, and only the browse mode turns it visible.
			holder.mLayoutExpiry.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		// For a callfrom value matching none of the three branches, icon and button visibility
		// stay as inflated or as last bound.
		if(callfrom.equals("BrowseDetailActivity")){
			holder.mImgGift.setVisibility(View.VISIBLE);
			holder.mImgRedeemLock.setVisibility(View.GONE);
			holder.mButtonRedeem.setVisibility(View.GONE);
			holder.mLayoutExpiry.setVisibility(View.VISIBLE);
			holder.mTxtExpiry.setText(rewards.getRewardsExpiry());
		}else if(callfrom.equals("WalletRewardsFragment")){
			holder.mImgGift.setVisibility(View.GONE);
			holder.mImgRedeemLock.setVisibility(View.VISIBLE);
			holder.mButtonRedeem.setVisibility(View.GONE);
			// The row is redeemable when the balance reaches the cost: with points 100, a cost of
			// "100" shows the button and "100.5" keeps the lock. getRewardsPoint must be numeric
			// or parseDouble throws.
			if (points >= Double.parseDouble(rewards.getRewardsPoint())) {
				holder.mImgRedeemLock.setVisibility(View.GONE);
				holder.mButtonRedeem.setVisibility(View.VISIBLE);
			}
		}else if(callfrom.equals("WalletBalanceFragment")){
			holder.mImgGift.setVisibility(View.GONE);
			holder.mImgRedeemLock.setVisibility(View.VISIBLE);
			holder.mButtonRedeem.setVisibility(View.GONE);
			if (points >= Double.parseDouble(rewards.getRewardsPoint())) {
				holder.mImgRedeemLock.setVisibility(View.GONE);
				holder.mButtonRedeem.setVisibility(View.VISIBLE);
			}
		}
		holder.mTxtPoints.setText(rewards.getRewardsPoint());
		holder.mTxtRewardsName.setText(rewards.getRewardsDesc());
		// Identifiers are copied only in the wallet modes, where the button can be shown;
		// getTierCountryCode must parse as an int.
		if(!callfrom.equals("BrowseDetailActivity")){
			holder.tierID=rewards.getTierID();
			holder.programTierID=rewards.getProgramTierID();
			holder.tierCountryCode=Integer.parseInt(rewards.getTierCountryCode());
			holder.rewardsPointNeeded=Double.parseDouble(rewards.getRewardsPoint());
			
		}
		finalHolder=holder;
		// The listener is reattached on every bind, so it reads the holder values of the item
		// currently bound to this recycled row.
		holder.mButtonRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Button and lock are swapped before the dialog opens; Cancel swaps them back,
				// while Confirm leaves the lock showing.
				finalHolder.mImgRedeemLock.setVisibility(View.VISIBLE);
				finalHolder.mButtonRedeem.setVisibility(View.GONE);
				String msg="Are you sure to redeem "+finalHolder.rewardsPointNeeded+" points ?";
				AlertDialog.Builder builder=new AlertDialog.Builder(activity);
				builder.setMessage(msg)
					.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// programTierID goes in as programID and tierID as programSerialID;
							// the member ID is read from CommonUtil.SELECTEDPROGRAM at confirm
							// time.
							redeem(context,finalHolder.tierCountryCode,finalHolder.programTierID,finalHolder.tierID,
									CommonUtil.SELECTEDPROGRAM.getMemberID(),finalHolder.rewardsPointNeeded);
						}
					})
					.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							finalHolder.mImgRedeemLock.setVisibility(View.GONE);
							finalHolder.mButtonRedeem.setVisibility(View.VISIBLE);
						}
					});
				builder.create().show();
			}
		});
		
		// Outside browse mode the height is overwritten with one row's height, and only while
		// CommonUtil.REWARDSHEIGHTCALC is set; in browse mode every bound row adds its height to
		// the running total.
		if(!callfrom.equals("BrowseDetailActivity")){
			if(CommonUtil.REWARDSHEIGHTCALC){
				CommonUtil.REWARDSHEIGHT=holder.mLayoutListrowRewards.getMeasuredHeight();
			}
		}else{
			CommonUtil.REWARDSHEIGHT=CommonUtil.REWARDSHEIGHT+holder.mLayoutListrowRewards.getMeasuredHeight();
		}
		return convertView;
	}
	protected static void redeem(Context ctx,int countryIndex,String programID,String programSerialID,
			String memberID, double rewardsPointNeeded) {
		new PoketItAction(ctx,3,countryIndex,1,
					programID,
					3,"",13,
					programSerialID,
					memberID,
					"0","0","0",false);
	}
	private class ViewHolder{
		LinearLayout mLayoutExpiry,mLayoutListrowRewards;
		TextView mTxtExpiry,mLabelExpiry,mLabelPoints,mTxtPoints,mTxtRewardsName;
		ImageView mImgGift,mImgRedeemLock;
		Button mButtonRedeem;
		public double rewardsPointNeeded;
		protected String programTierID;
		protected String tierID;
		protected int tierCountryCode;
	}
}
