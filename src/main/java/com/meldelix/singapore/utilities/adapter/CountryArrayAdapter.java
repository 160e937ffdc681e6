/*
 * Lists countries as rows showing a name and dialing code, and turns a tap on a row into a
 * selection stored in static CommonUtil fields before closing the hosting activity. getView builds
 * or reuses a row, applies the regular font and attaches a click listener bound to the row
 * position. selectCountry then uses listType and forType to choose which group of fields to write.
 * It raises REFRESH flags that mark a new choice for whatever reads them.
 */
package com.meldelix.singapore.utilities.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.object.Country;

import java.util.List;

public class CountryArrayAdapter extends ArrayAdapter<Country> {
    private Context context;
    private Activity activity;
    private List<Country> myList;
    private int totalHeight = 0;
    /**
     * A listType of 1 with a forType of "phone" or "referral" picks a dialing code for that field.
     * Any other combination changes the app-wide country.
     */
    private int listType = 0;
    String forType;

    /**
     * The activity is finished after a selection, and the context supplies the inflater, assets
     * and preferences. mlist is both the adapter's data and the list selectCountry indexes, so
     * both see the same items.
     */
    public CountryArrayAdapter(Activity activity1, Context context1, int layoutResourceId, List<Country> mlist, int listTypeParam, String forTypeParam) {
        super(context1, layoutResourceId, mlist);
        activity = activity1;
        context = context1;
        listType = listTypeParam;
        myList = mlist;
        forType = forTypeParam;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        Country rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Rows are inflated once and then recycled. The ViewHolder kept in the tag avoids
        // repeating findViewById when a row is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listrow_country, null);
            holder = new ViewHolder();

            holder.mTxtCountry = convertView.findViewById(R.id.txtCountry);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Typeface regular = Typeface.createFromAsset(context.getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(convertView, regular);

        // The listener is replaced on every bind, so a recycled row always selects its current
        // position.
        convertView.setOnClickListener(view -> selectCountry(position));

        // For a country named Singapore with code 65, the row reads "Singapore +65".
        holder.mTxtCountry.setText(rowItem.getCountryName() + " +" + rowItem.getCountryCode());

        return convertView;
    }

    private void selectCountry(int position) {
        // The phone and referral branches store the code twice: once with a leading "+" for
        // display and once as the bare number. Each branch sets only its own refresh flag.
        if (listType == 1 && forType.equals("phone")) {
            CommonUtil.SELECTEDCOUNTRYCODE = "+" + myList.get(position).getCountryCode();
            CommonUtil.SELECTEDCOUNTRYNAME = myList.get(position).getCountryName();
            CommonUtil.SELECTEDCOUNTRYCODENumber = myList.get(position).getCountryCode();
            CommonUtil.REFRESHPHONECODE = true;
        } else if (listType == 1 && forType.equals("referral")) {
            CommonUtil.SELECTEDCOUNTRYREFERRALCODE = "+" + myList.get(position).getCountryCode();
            CommonUtil.SELECTEDCOUNTRYREFERRALNAME = myList.get(position).getCountryName();
            CommonUtil.SELECTEDCOUNTRYCODEREFERRALNumber = myList.get(position).getCountryCode();
            CommonUtil.REFRESHREFERRALPHONECODE = true;
        } else {
            CommonUtil.COUNTRY_INDEX = myList.get(position).getCountryId();
            CommonUtil.COUNTRY_NAME = myList.get(position).getCountryName();
            CommonUtil.COUNTRY_CODE = myList.get(position).getCountryCode();
            CommonUtil.COUNTRY_SHORT_CODE = myList.get(position).getCountryShortCode();
            CommonUtil.COUNTRY_CURRENCY = myList.get(position).getCountryCurrencyCode();

            // The country is written both to the static CommonUtil values and to
            // MeldelixSharedPreferences under keys of the same names.
            SharedPreferences preferences = context.getSharedPreferences("MeldelixSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("COUNTRY_INDEX", CommonUtil.COUNTRY_INDEX);
            editor.putString("COUNTRY_NAME", CommonUtil.COUNTRY_NAME);
            editor.putInt("COUNTRY_CODE", CommonUtil.COUNTRY_CODE);
            editor.putString("COUNTRY_SHORT_CODE", CommonUtil.COUNTRY_SHORT_CODE);
            editor.putString("COUNTRY_CURRENCY", CommonUtil.COUNTRY_CURRENCY);
            // apply writes to disk asynchronously. The CommonUtil values are already set, so
            // readers in this process see the new country at once.
            editor.apply();

            CommonUtil.REFRESHCOUNTRY = true;
            CommonUtil.REFRESHBROWSECARDPAGE = true;
            CommonUtil.REFRESHBROWSEVOUCHERPAGE = true;
        }

        // Every branch ends here, so the list closes after a single tap.
        activity.finish();
    }

    private class ViewHolder {
        TextView mTxtCountry;
    }

}
