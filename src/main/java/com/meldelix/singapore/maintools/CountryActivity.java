/*
 * Lists countries from one of two shared lists in CommonUtil and filters them as the user types.
 * The CountryListType extra picks the list and, with the "for" extra, is passed on to
 * CountryArrayAdapter, which handles what a tap does. Each text change builds a new list of
 * matches and a new adapter, so the full list in countryList is never changed.
 */
package com.meldelix.singapore.maintools;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.adapter.CountryArrayAdapter;
import com.meldelix.singapore.utilities.object.Country;

import java.util.ArrayList;

public class CountryActivity extends BaseActivity {


    private ImageView mImgback;
    private TextView mTxtHeader;
    private EditText mTxtSearchCountry;
    private ListView mListViewCountry;
    public ArrayList<Country> countryList=new ArrayList<>();
    private CountryArrayAdapter countryAdapter;
    CoordinatorLayout mainLayout;
    /**
     * 1 selects CommonUtil.COUNTRYLIST and any other value selects COUNTRYPOKETLIST.
     */
    private int listtype=1;
    private String for_type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        Intent intent = getIntent();
        // Without extras the defaults stay: list type 1 and an empty "for" value.
        if(intent != null && intent.getExtras() != null) {
            listtype = intent.getIntExtra("CountryListType", 1);
            for_type = intent.getStringExtra("for");
        }

        setupToolbar();

        initViews();
    }

    private void setupToolbar() {
        mTxtHeader = findViewById(R.id.headerTxt);
        mImgback = findViewById(R.id.backImg);
        mImgback.setOnClickListener(v -> finish());
    }

    private void initViews() {


        mTxtSearchCountry=findViewById(R.id.txtSearchCountry);
        mListViewCountry=findViewById(R.id.listViewCountry);
        mainLayout = findViewById(R.id.main_content);

        Typeface fontFamily = Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT);
        TypefaceUtility.SetTypefaceOfView(mainLayout, fontFamily);

        if (listtype==1) {
            // Assigns the shared list itself, not a copy, so the adapter shows that list's current
            // contents.
            countryList=CommonUtil.COUNTRYLIST;
        } else {
            countryList=CommonUtil.COUNTRYPOKETLIST;
        }

        //Country Adapter
        countryAdapter = new CountryArrayAdapter(this, this, R.id.listViewCountry, countryList,listtype,for_type);
        mListViewCountry.setAdapter(countryAdapter);

        mTxtSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s){

                // Matching is a case-insensitive substring test: typing "AP" keeps "Singapore" and
                // "Japan", and an empty box matches every country, which restores the full list.
                ArrayList<Country> sortCntry = new ArrayList<>();
                for (int i=0;i<countryList.size(); i=i+1) {
                    if(countryList.get(i).getCountryName().toLowerCase().contains(mTxtSearchCountry.getText().toString().toLowerCase())){
                        sortCntry.add(countryList.get(i));
                    }
                }
                // A fresh adapter over the filtered list replaces the old one on each change,
                // while listtype and for_type are passed unchanged.
                countryAdapter = new CountryArrayAdapter(CountryActivity.this, CountryActivity.this, R.id.listViewCountry, sortCntry,listtype,for_type);
                mListViewCountry.setAdapter(countryAdapter);
            }
        });
    }
}
