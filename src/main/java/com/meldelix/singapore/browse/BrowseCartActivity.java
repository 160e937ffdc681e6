/*
 * Shows one program picked elsewhere, lets the user set a quantity (vouchers only), totals the
 * price and hands the purchase to PaymentBrowserActivity. onCreate sets up the toolbar, then
 * initializeLayout finds the views and calls prepareAsyncTask, which reads the Intent extras and
 * passes them to applyContentData and calculatePrice. The fields quantity and totalPrice are
 * shared state: the plus/minus listeners and calculatePrice write them, and the checkout listener
 * reads them when it is clicked. The extras must be read before calculatePrice runs, because it
 * parses currentPrice and prints currency.
 */
package com.meldelix.singapore.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.PaymentBrowserActivity;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.task.BrowseMerchantImageAsyncTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BrowseCartActivity extends BaseActivity {

    private String TAG = BrowseCartActivity.class.getSimpleName();
    private int EnableThisLog = 1;
    private Context context;

    private TextView mTxtMerchantName,mTxtProgramName,mTxtItemPrice,mTxtSubtotal,mTxtTotalPrice;
    private ImageView mImgProgramPicture,mSpinnerButtonMinus,mSpinnerButtonPlus;
    private Button mButtonCheckOut;
    private LinearLayout mLayoutQuantity,mLayoutSubtotal,mLayoutTotalPrice,mLayoutPayment,mLayoutContent;

    // add quantity
    private EditText mSpinnerQuantity;
    /**
     * quantity starts at 1, and changeSpinnerValue keeps it within 1..maxQuantity.
     */
    private int quantity = 1 , maxQuantity = 10;
    private ArrayList<String> spinnerNumber = new ArrayList<>();

    private String programID, merchantID, merchantName, outletID, programName, originalPrice, currentPrice, currency, programRewardsID, programImageURL;
    private int programType;
    /**
     * Holds the last computed total; it stays 0.0 when currentPrice is empty or "free", because
     * calculatePrice then leaves it unchanged.
     */
    private double totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsecart);
        context = getApplicationContext();
        generateActionToolbar();
        initializeLayout();
    }

    private void generateActionToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Starts BrowseMerchantImageAsyncTask and blocks on get() until the bitmap arrives, so the
     * calling thread waits for the download. It returns null when there is no network, or when the
     * wait is interrupted or the task throws.
     */
    public Bitmap loadImage(String imgstr) {
        if (NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            BrowseMerchantImageAsyncTask myTask = new BrowseMerchantImageAsyncTask();
            myTask.execute(imgstr);
            Bitmap result = null;
            try {
                result = myTask.get();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
            return result;
        }
        return null;
    }

    private void initializeLayout(){
        mTxtMerchantName = (TextView)findViewById(R.id.txtMerchantName);
        mImgProgramPicture = (ImageView)findViewById(R.id.imgProgramPicture);
        mTxtProgramName = (TextView)findViewById(R.id.txtProgramName);
        mTxtItemPrice = (TextView)findViewById(R.id.txtItemPrice);
        mTxtSubtotal = (TextView)findViewById(R.id.txtSubtotal);
        mTxtTotalPrice = (TextView)findViewById(R.id.txtTotalPrice);
        mButtonCheckOut = (Button)findViewById(R.id.buttonCheckOut);
        mLayoutQuantity = (LinearLayout)findViewById(R.id.layoutQuantity);
        mLayoutSubtotal = (LinearLayout)findViewById(R.id.layoutSubtotal);
        mLayoutTotalPrice = (LinearLayout)findViewById(R.id.layoutTotalPrice);
        mLayoutPayment = (LinearLayout)findViewById(R.id.layoutPayment);

        mSpinnerQuantity = (EditText) findViewById(R.id.spinnerQuantity);
        mSpinnerButtonMinus = (ImageView) findViewById(R.id.spinnerButtonMinus);
        mSpinnerButtonPlus = (ImageView) findViewById(R.id.spinnerButtonPlus);
        // Disabled so the quantity changes only through the plus and minus buttons, which keep it
        // in range.
        mSpinnerQuantity.setEnabled(false);
        // The lambdas read quantity at click time, so each tap steps from the current value.
        mSpinnerButtonMinus.setOnClickListener((view)->changeSpinnerValue(quantity-1));
        mSpinnerButtonPlus.setOnClickListener((view)->changeSpinnerValue(quantity+1));
        // currentPrice, the unit price string, goes in as the totalPrice parameter; the dialog
        // shows the computed field instead.
        mButtonCheckOut.setOnClickListener((view)-> purchaseProgramAction(programName, merchantName, currentPrice, programID, programType, quantity));

        // Must run after every view above is found, because applyContentData writes to them.
        prepareAsyncTask();
    }

    /**
     * Values outside 1..maxQuantity are ignored but the price is still recomputed; for example,
     * tapping plus at 10 gives 11, which is rejected, so quantity stays 10.
     */
    private void changeSpinnerValue(int value){
        if(value>=1 && value<=maxQuantity){
            mSpinnerQuantity.setText(value + "");
            quantity = value;
        }
        calculatePrice();
    }

    /**
     * Loads the program's details from the extras and closes the screen when there is no Intent or
     * it has no extras; programType defaults to 1 when absent.
     */
    private void prepareAsyncTask() {
        Intent intent = getIntent();
        if (intent != null) {
            if (getIntent().getExtras() != null) {
                programID = intent.getStringExtra("programID");
                merchantID = intent.getStringExtra("merchantID");
                merchantName = intent.getStringExtra("merchantName");
                programRewardsID = intent.getStringExtra("welcome_birthday_ids");
                programType = intent.getIntExtra("programType", 1);
                programName = intent.getStringExtra("programName");
                originalPrice = intent.getStringExtra("originalPrice");
                currentPrice = intent.getStringExtra("currentPrice");
                currency = intent.getStringExtra("currency");
                outletID = intent.getStringExtra("outletID");
                programImageURL = intent.getStringExtra("programImageURL");
                applyContentData();
            } else finish();
        } else finish();
    }

    private void applyContentData(){
        mTxtMerchantName.setText(merchantName);
        mTxtProgramName.setText(programName);
        mTxtItemPrice.setText(currency+" "+currentPrice);
        calculatePrice();

        // The literal "none" (after trimming) means no image is loaded and the layout's default
        // image stays.
        if (!programImageURL.trim().equals("none")) {

            Picasso.with(this)
                    .load(programImageURL.trim())
                    .error(R.drawable.img_placeholder_programimg)
                    .placeholder(R.drawable.img_placeholder_programimg)
                    .into(mImgProgramPicture);
        }

        // quantity can only be chosen for vouchers
        if(programType == 3) mLayoutQuantity.setVisibility(View.VISIBLE);
        else mLayoutQuantity.setVisibility(View.GONE);

    }

    /**
     * Multiplies through BigDecimal to avoid binary rounding in the product; for example, "4.50"
     * with quantity 3 gives 13.50, which shows as "13.5" because it is printed as a double.
     */
    private void calculatePrice(){
        if(!currentPrice.isEmpty() && !currentPrice.equalsIgnoreCase("free")){
            double price = Double.parseDouble(currentPrice);
            totalPrice = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(quantity)).doubleValue();
        }
        mTxtSubtotal.setText(currency +" " +totalPrice);
        mTxtTotalPrice.setText(currency + " " + totalPrice);
    }

    /**
     * The totalPrice parameter shadows the field: the message uses this.totalPrice (the computed
     * total), while the payment extras receive the parameter string (the unit price).
     */
    private void purchaseProgramAction(String programName, String merchantName, String totalPrice, String programID, int program_type, int quantity) {

        String caption_message = "Are you sure you want to purchase " + programName + " from " +
                merchantName + " with " + currency + " " + this.totalPrice + " ?";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(caption_message)
                .setPositiveButton("Accept", (dialog, id) -> {
                    dialog.dismiss();
                    // program type to card type code: 3 voucher, 2 stamp, 1 membership
                    String card_type = "";
                    // Any other program type leaves card_type empty.
                    if (program_type == 3)
                        card_type = "rv";
                    else if (program_type == 2)
                        card_type = "rs";
                    else if (program_type == 1)
                        card_type = "rm";

                    openBrowser("https://shop.example/newapi/onlinePayment", getString(R.string.confirm_purchase_title), programID, card_type, quantity, totalPrice, outletID);
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Packs the purchase into extras for PaymentBrowserActivity; finish() drops the cart from the
     * back stack, so going back from payment skips it.
     */
    private void openBrowser(String uri, String pagetitle, String programid, String programtype, int quantity, String price, String outletID) {
        Intent i = new Intent(BrowseCartActivity.this, PaymentBrowserActivity.class);
        i.putExtra("uri", uri);
        i.putExtra("pagetitle", pagetitle);
        i.putExtra("programid", programid);
        i.putExtra("programtype", programtype);
        i.putExtra("quantity", quantity);
        i.putExtra("programprice", price);
        i.putExtra("outletID", outletID);
        startActivity(i);
        finish();
    }

}
