/*
 * Shows a timed gift-sent animation, then a confirmation panel naming the recipient and showing
 * the selected program's image. onCreate reads the "sendto" extra before initializeLayout runs,
 * because the recipient label is built from it. The layout starts with the animation visible and
 * the panel hidden, and a delayed task swaps them. The OK button only closes the screen.
 */
package com.meldelix.singapore.wallettab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.StringUtil;

public class WalletSendReceiveGiftActivity extends BaseActivity{

    // Context
    private Context context;

    // UI
    private TextView mTxtSendTo;
    private ImageView mImgProgram;
    private Button mButtonOK;
    private LinearLayout mLayoutSendGift;
    private ImageView mImageViewAnimation;

    //Intent Data

    private String sendTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walletsendreceivegift);
        context = getApplicationContext();

        generateActionToolbar();

        Intent intent = getIntent();
        // If the intent or its extras are missing, sendTo stays null and is still passed to the
        // label format.
        if( intent != null){
            if(getIntent().getExtras() != null){
                sendTo  = intent.getStringExtra("sendto");
            }
        }

        initializeLayout();

    }

    private void generateActionToolbar(){

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

    }



    private void initializeLayout(){

        mImageViewAnimation = (ImageView) findViewById(R.id.imageViewAnimation);

        mLayoutSendGift     = (LinearLayout) findViewById(R.id.layoutSendGift);

        mImageViewAnimation.setVisibility(View.VISIBLE);
        mLayoutSendGift.setVisibility(View.GONE);

        // The same animated drawable serves as the image and as its placeholder; the error
        // drawable is used only if loading fails.
        Glide.with(context).load(R.drawable.animation_giftsend).placeholder(R.drawable.animation_giftsend).error(R.drawable.animation_giftsendplaceholder).fitCenter().into(mImageViewAnimation);

        // After 3500 ms the animation is hidden and the confirmation panel shown; until then the
        // panel stays GONE.
        mImageViewAnimation.postDelayed(() -> {
            mImageViewAnimation.setVisibility(View.GONE);
            mLayoutSendGift.setVisibility(View.VISIBLE);
        }, 3500);

        mTxtSendTo                      = (TextView)    findViewById(R.id.txtSendTo);
        mImgProgram                     = (ImageView)   findViewById(R.id.imgProgram);
        mButtonOK                       = (Button)      findViewById(R.id.buttonOK);

        mTxtSendTo.setText(getString(R.string.send_voucher_to,sendTo));

        // The program image is fetched only when StringUtil.checkEmptyNullNone rejects the URL;
        // otherwise imgProgram keeps what the layout gives it.
        if(!StringUtil.checkEmptyNullNone(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL())){
            Picasso.with(this).load(CommonUtil.SELECTEDPROGRAM.getProgramBackgroundImgURL()).into(mImgProgram);
        }

        mButtonOK.setOnClickListener(view-> finish());

    }



}
