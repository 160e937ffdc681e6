/*
 * Binds each ParticipatingOutlet in the list to a row showing its name, address, opening hours and
 * phone number, reusing rows through a ViewHolder stored in the view's tag. getView fetches the
 * item and inflates the row only when no recycled view is given, caching its child views. It then
 * fills the text and attaches a map-button listener and a phone-text listener that capture that
 * item's values. Tapping the phone text starts a call through callPhoneNumber. Every bind also
 * adds the row layout's measured height to the static CommonUtil.PARTICIPATINGHEIGHT total.
 */
package com.meldelix.singapore.rewards;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;

import java.util.List;

public class ParticipatingOutletArrayAdapter extends ArrayAdapter<ParticipatingOutlet> {

	/**
	 * Kept from the constructor because getView and callPhoneNumber need it for the inflater
	 * service, the permission check and starting the call activity.
	 */
	Context context;

	public ParticipatingOutletArrayAdapter(Context context, int resourceId, List<ParticipatingOutlet> objects) {
		super(context, resourceId, objects);

		// Cache the context
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ParticipatingOutlet listtempObject = getItem(position);
		LayoutInflater convertViewVoucher = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder holder;
		// A null convertView means there is nothing to recycle, so the row is inflated and its
		// child lookups are done once and saved in the tag. A recycled row takes the holder back
		// from its tag, which is why the setters below must overwrite every shown field for the
		// current item.
		if (convertView == null) {
			convertView = convertViewVoucher.inflate(
					R.layout.listrow_participatingoutlet, null);
			holder = new ViewHolder();
			holder.mLayoutListrowOutlet = (LinearLayout) convertView
					.findViewById(R.id.layoutListrowOutlet);
			holder.mTxtOutletName = (TextView) convertView
					.findViewById(R.id.txtOutletName);
			holder.mButtonMaps = (ImageView) convertView
					.findViewById(R.id.buttonMaps);
			holder.mTxtOutletAddress = (TextView) convertView
					.findViewById(R.id.txtOutletAddress);
			holder.mLabelOperatingHours = (TextView) convertView
					.findViewById(R.id.labelOperatingHours);
			holder.mTxtOperatingHours = (TextView) convertView
					.findViewById(R.id.txtOperatingHours);
			holder.mTxtOutletPhone = (TextView) convertView
					.findViewById(R.id.txtOutletPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTxtOutletName.setText(listtempObject.getOutletName());
		holder.mTxtOutletAddress.setText(listtempObject.getOutletBuiding()+"\n"+listtempObject.getOutletAddress());
		// The literal "none" as building marks an outlet without one. Building B and address A
		// normally show as B, a line break, then A, but with building "none" only A is shown,
		// replacing the text set just above.
		if(listtempObject.getOutletBuiding().equals("none")) {
			holder.mTxtOutletAddress.setText(listtempObject.getOutletAddress());
		}
		holder.mTxtOperatingHours.setText(listtempObject.getOutletOpHours());
		holder.mTxtOutletPhone.setText(listtempObject.getOutletContact());

		// Coordinates are turned into strings and held in final locals, so each listener keeps
		// this position's values even after the row is recycled for another item.
		final String latitude = "" + listtempObject.getOutletLatitude();
		final String longitude = "" + listtempObject.getOutletLongitude();
		final String geolabel = listtempObject.getOutletName();
		holder.mButtonMaps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMaps(latitude, longitude, geolabel);
			}
		});

		final String phoneno = listtempObject.getOutletContact();
		holder.mTxtOutletPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhoneNumber(phoneno);
			}
		});

		// Runs on every bind, so the static total grows by one row height per call and counts a
		// position again each time it is rebound.
		CommonUtil.PARTICIPATINGHEIGHT = CommonUtil.PARTICIPATINGHEIGHT
				+ holder.mLayoutListrowOutlet.getMeasuredHeight();
		CommonUtil.debug(1, "Test", "CommonUtil.PARTICIPATINGHEIGHT " + CommonUtil.PARTICIPATINGHEIGHT);
		return convertView;
	}

	protected void gotoMaps(String latitude, String longitude, String geolabel) {

	}

	/**
	 * Builds an ACTION_CALL intent for tel: plus the number and starts it only when CALL_PHONE is
	 * granted. Without the permission it returns without placing the call and without requesting
	 * the permission.
	 */
	protected void callPhoneNumber(String phoneno) {
		final Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:"+phoneno));
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		context.startActivity(intent);
	}

	/**
	 * Holds the row's child views, found once at inflation, so later binds skip findViewById.
	 */
	private class ViewHolder {

		LinearLayout mLayoutListrowOutlet;
		TextView mTxtOutletName;
		ImageView mButtonMaps;
		TextView mTxtOutletAddress;
		TextView mLabelOperatingHours;
		TextView mTxtOperatingHours;
		TextView mTxtOutletPhone;

	}
}
