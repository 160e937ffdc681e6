/*
 * Collects a friend's phone code, number and gift message, checks them, then sends the selected
 * voucher as a gift through SendGiftAsyncTask. The default country code comes from the consumer's
 * stored mobile, and later from CountryActivity through CommonUtil flags read in onResume; the
 * number can come from a picked contact. Send runs verifyNumber, which opens a bottom sheet that
 * either texts the friend first or sends directly; the SMS path calls sendGift when the SMS screen
 * returns. On success the shared wallet state is updated and the recipient is handed to
 * WalletSendReceiveGiftActivity before this screen finishes.
 */
package com.meldelix.singapore.wallettab;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.CountryActivity;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.SendGiftAsyncTask;

import java.util.List;

import timber.log.Timber;

public class WalletToFriendActivity extends BaseActivity {

    private Context context;

    /**
     * Which panel is showing: 1 is the send-to panel; any other value makes back and home return
     * to that panel instead of closing.
     */
    private int layoutContent   =1;

    private RelativeLayout mLayoutContent;
    private LinearLayout mLayoutContentSendTo;
    private LinearLayout mLayoutContentVerifyNumber;

    // Components
    private ImageView mImgback;

    private TextView mLabelAddressBook;
    private TextView mLabelVerifyDesc;
    private TextView mTxtHeader,mLabelSendTo,mLabelSendGiftDesc;



    // Edit Text
    private EditText mTxtMyPhoneCode,mTxtFriendPhoneCode;
    private EditText mTxtMyPhone,mTxtFriendPhone;

    private EditText mEditTextGiftMessage;

    // Button
    private Button mButtonVerify,mButtonSend,mButtonCancel;

    // Linear Layout
    private LinearLayout mButtonAddressBook;

    //Relative Layout
    private RelativeLayout mainLayoutContent;


    /**
     * Request codes that onActivityResult uses to tell a contact pick from a returning SMS screen.
     */
    private final int PICK_CONTACT      = 1;
    private final int SEND_SMS_REQUEST  = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallettofriend);
        context = getApplicationContext();
        initializeLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (CommonUtil.DOSENDGIFTACTION){
            boolean isVerified;
            if(CommonUtil.CONSUMER_MobileVerifiedFlag == 0){
                isVerified = false;
            }
            else{
                isVerified = true;
            }
        }

        // When REFRESHPHONECODE is set, the code field takes SELECTEDCOUNTRYCODE and the flag is
        // cleared, so later resumes do not overwrite the field again.
        if(CommonUtil.REFRESHPHONECODE){
            mTxtFriendPhoneCode.setText(CommonUtil.SELECTEDCOUNTRYCODE);
            CommonUtil.REFRESHPHONECODE = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home behaves like back: it closes on the send-to panel and otherwise returns to
                // it.
                if(layoutContent == 1){
                    finish();
                }
                else{
                    layoutContent = 1;
                    mLayoutContentSendTo.setVisibility(View.VISIBLE);
                    mLayoutContentVerifyNumber.setVisibility(View.GONE);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if(layoutContent == 1){
            finish();
        }
        else{
            layoutContent = 1;
            mLayoutContentSendTo.setVisibility(View.VISIBLE);
            mLayoutContentVerifyNumber.setVisibility(View.GONE);
        }
    }

    private void initializeLayout(){

        mLayoutContentSendTo            = (LinearLayout)     findViewById(R.id.layoutContentSendTo);
        mainLayoutContent               = (RelativeLayout)   findViewById(R.id.layoutContent);

        mLabelSendGiftDesc              = (TextView)         findViewById(R.id.labelSendGiftDesc);
        mLabelSendTo                    = (TextView)         findViewById(R.id.labelSendTo);
        mTxtFriendPhoneCode             = (EditText)         findViewById(R.id.txtFriendPhoneCode);

        mTxtHeader                      = (TextView)         findViewById(R.id.headerTxt);
        mImgback                        = (ImageView)        findViewById(R.id.backImg);

        mImgback.setOnClickListener(view->finish());

        // Tapping the code field opens CountryActivity; the chosen code comes back through
        // CommonUtil in onResume, not as an activity result.
        mTxtFriendPhoneCode.setOnClickListener(view->{
            Intent intent = new Intent(WalletToFriendActivity.this, CountryActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("CountryListType", 1);
            intent.putExtra("for", "phone");
            startActivity(intent);
        });

        TypefaceUtility.SetTypefaceOfView(mTxtHeader,
                Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));

        // Regular Font
        TypefaceUtility.SetTypefaceOfView(mainLayoutContent,
                Typeface.createFromAsset(getAssets(), CommonUtil.REGULAR_FONT));


        mTxtFriendPhone                 = (EditText)                findViewById(R.id.txtFriendPhone);

        mButtonAddressBook              = (LinearLayout)            findViewById(R.id.buttonAddressBook);

        mButtonAddressBook.setOnClickListener(view->openAddressBook());

        mLabelAddressBook               = (TextView)                findViewById(R.id.labelAddressBook);
        mEditTextGiftMessage            = (EditText)                findViewById(R.id.editTextGiftMessage);
        mButtonCancel                   = (Button)                  findViewById(R.id.buttonCancel);
        mButtonSend                     = (Button)                  findViewById(R.id.buttonSend);

        mButtonCancel.setOnClickListener(view->{finish();});
        // Send only validates here; the gift itself goes out from one of the bottom sheet choices.
        mButtonSend.setOnClickListener(view->verifyNumber(view));

        //xml Layout for Verify Number
        mLayoutContentVerifyNumber      = (LinearLayout)            findViewById(R.id.layoutContentVerifyNumber);
        mLabelVerifyDesc                = (TextView)                findViewById(R.id.labelVerifyDesc);
        mTxtMyPhoneCode                 = (EditText)                findViewById(R.id.txtMyPhoneCode);
        mTxtMyPhone                     = (EditText)                findViewById(R.id.txtMyPhone);
        mButtonVerify                   = (Button)                  findViewById(R.id.buttonVerify);


        mLayoutContentVerifyNumber.setVisibility(View.GONE);

        // The stored mobile is read as "code,number" or "code number", and the part before the
        // first separator becomes the default code, e.g. "65,91234567" gives "+65". A value with
        // neither separator leaves the field as laid out.
        if (!CommonUtil.CONSUMER_MobileNo.equals("none")){
            String mobile = CommonUtil.CONSUMER_MobileNo ;
            if(mobile.contains(",")){
                String[] phoneArr=  mobile.split(",");
                String countryCode = phoneArr[0];
                mTxtFriendPhoneCode.setText("+"+countryCode);
            }
            else if(mobile.contains(" ")){
                String[] phoneArr=  mobile.split(" ");
                String countryCode = phoneArr[0];
                mTxtFriendPhoneCode.setText("+"+countryCode);
            }
        }

    }

    /**
     * Checks code, number and message in that order, stopping with an alert at the first empty
     * one, then refuses the consumer's own number. Only when every check passes is
     * DOSENDGIFTACTION set and the choice sheet shown.
     */
    private void verifyNumber(View view){

        CommonUtil.hideKeyBoard(this, view);
        String phoneCode = mTxtFriendPhoneCode.getText().toString().trim();

        // Because the text was trimmed, input made only of spaces counts as empty.
        if (!phoneCode.isEmpty() && phoneCode.length() > 0) {
        } else {
            // eto ang message pag empty
            showAlert("Phone Code must not be empty");
            return;
        }



        String phoneNumber = mTxtFriendPhone.getText().toString().trim();

        if (!phoneNumber.isEmpty() && phoneNumber.length() > 0) {
        } else {
            // eto ang message pag empty
            showAlert("Mobile number must not be empty");
            return;
        }

        String messageGift = mEditTextGiftMessage.getText().toString().trim();

        if (!messageGift.isEmpty() && messageGift.length() > 0) {
        } else {
            // eto ang message pag empty
            showAlert("Message must not be empty");
            return;
        }

        // Compared in the stored "code,number" form. Code "+65" or "65" and number "91234567"
        // build "65,91234567", which equals a stored "65,91234567" or "65 91234567" once the
        // space is read as a comma.
        String ConsumerPhoneNumberCompare =phoneCode.replaceFirst("^\\+", "")+","+phoneNumber;
        String consumerNumber = CommonUtil.CONSUMER_MobileNo.replace(" ", ",");

        if(ConsumerPhoneNumberCompare.equals(consumerNumber)){
            showAlert("Please do not enter your own number");

            return;
        }

        // Marks a gift in progress; it is cleared only after a successful send response.
        CommonUtil.DOSENDGIFTACTION = true;
        showShareBottomDialog();
    }

    /**
     * The pick is limited to phone entries, so the returned URI points at a row that has a NUMBER
     * column.
     */
    private void openAddressBook() {
        final Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        startActivityForResult(intent, PICK_CONTACT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("requestCode " + requestCode);
        switch (requestCode) {
            case PICK_CONTACT:
                // Only a confirmed pick is read; a cancelled pick leaves the fields untouched.
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    String[] PROJECTION = new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.DISPLAY_NAME};
                    Cursor c = getContentResolver()
                            .query(contactData, PROJECTION, null, null,
                                    null);
                    // The picked URI yields one row, and its NUMBER is read before the cursor is
                    // closed.
                    c.moveToFirst();
                    int phoneIndex = c
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int NameIndex = c
                            .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String phoneNumber = c.getString(phoneIndex);
                    c.close();
                    // Spaces are removed and the country code in the code field is stripped; any
                    // exception in this step is caught and leaves the number field unchanged.
                    try {
                        if (phoneNumber.contains(" ")){
                            phoneNumber = phoneNumber.replaceAll(" ","");
                        }
                        phoneNumber = checkAndReturnMobileNumber(phoneNumber);
                        mTxtFriendPhone.setText(phoneNumber);
                    } catch (Exception e) {
                    }
                }
                break;
            // Whatever the SMS app returns, sendGift runs here, so on the SMS path the gift is
            // sent once the message screen closes.
            case SEND_SMS_REQUEST:
                sendGift();
                break;
        }
    }

    /**
     * Removes separators and plus signs from the code field and the number, then drops a leading
     * copy of the code. Example: code "+65" and contact "+65 9123-4567" become "65" and
     * "6591234567"; the first two digits match, giving "91234567". A number that does not start
     * with the code is only cleaned, e.g. "9123 4567" gives "91234567".
     */
    private String checkAndReturnMobileNumber(String number){
        String phonecode = mTxtFriendPhoneCode.getText().toString().trim();
        String phoneNumber = number;

        if(phoneNumber.contains(" ")){
            phoneNumber= phoneNumber.replaceAll(" ", "");
        }

        mTxtFriendPhoneCode.setText(mTxtFriendPhoneCode.getText().toString().trim());
        phonecode = phonecode.replaceAll("[\\s\\-()*.#/+;,]", "");
        phoneNumber = phoneNumber.replaceAll("[\\s\\-()*.#/+;,]", "");

        // An empty code gives an empty prefix, which always matches, so the number is returned
        // unchanged.
        if(phoneNumber.substring(0, phonecode.length()).equals(phonecode)){
            phoneNumber = phoneNumber.substring(phonecode.length());
        }
        return phoneNumber;
    }

    /**
     * Each choice dismisses the sheet first. The SMS choice texts the friend and sends the gift
     * when the SMS screen returns; the other choice sends at once.
     */
    private void showShareBottomDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_dialog_gift_to_friend, null);
        dialog.setContentView(view);
        dialog.show();

        TextView smsTxt = view.findViewById(R.id.tv_sms);
        TextView withoutSMSTxt = view.findViewById(R.id.tv_with_out_sms);


        smsTxt.setOnClickListener(v -> {
            dialog.dismiss();
            shareSMSFunction();

        });

        withoutSMSTxt.setOnClickListener(v -> {
            dialog.dismiss();
            sendGift();

        });


    }

    private void shareSMSFunction() {

        try {
            // The number field is used as the SMS recipient as typed, without the country code.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mTxtFriendPhone.getText().toString().trim()));
            smsIntent.putExtra("sms_body", getString(R.string.sms_gift_voucher,getString(R.string.app_name)));
            // Asks the SMS app to return once the message is sent, so onActivityResult runs and
            // the gift is sent.
            smsIntent.putExtra("exit_on_sent", true);
            startActivityForResult(smsIntent, SEND_SMS_REQUEST);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There are no SMS clients installed!", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendGift(){
        // With no connection nothing is sent and no message is shown.
        if(ConnectionUtil.isInternetConnected(this)){

            // Every gift detail comes from CommonUtil.SELECTEDPROGRAM and the consumer fields;
            // getCountryIndex must hold an integer or parseInt throws.
            int countryID = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            int pgmTypeID = 66;
            String pgmID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            String consumerMobile = CommonUtil.CONSUMER_MobileNo;
            String consumerName = CommonUtil.CONSUMER_Name;
            String voucherSerialNo = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            int pgmType = CommonUtil.SELECTEDPROGRAM.getProgramType();
            String expirtyDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();
            String message = mEditTextGiftMessage.getText().toString();

            String phoneCode = mTxtFriendPhoneCode.getText().toString().trim();

            // Drops one leading "+" so the recipient reads "code,number", e.g. "+65" and
            // "91234567" give "65,91234567", the same form as the stored consumer mobile.
            // substring needs a non-empty code, which verifyNumber checked earlier.
            if(phoneCode.substring(0,1).equals("+")){
                phoneCode = phoneCode.substring(1);
            }

            String recipientNumber = phoneCode + ","+mTxtFriendPhone.getText().toString().trim();

            SendGiftAsyncTask task = new SendGiftAsyncTask(countryID, pgmTypeID, consumerMobile, pgmID,voucherSerialNo, recipientNumber, pgmType, expirtyDate,message,consumerName, new SendGiftAsyncTask.Callback() {
                @Override
                public void onSuccess(List<String> messageList) {

                    // Index 0 holds the status, and "true" or "1" in any case means success; on
                    // failure the text at index 1 is shown.
                    if(messageList.get(0).equalsIgnoreCase("true") ||  messageList.get(0).equalsIgnoreCase("1")){

                        // The voucher is marked in the local database and in the cached list at
                        // SELECTEDPROGRAMINDEX: programs of type 3 live in WALLETVOUCHERLIST and
                        // every other type lives in WALLETCARDLIST.
                        CommonUtil.Database_UpdateVoucherStripes(CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getSerialNumber());

                        if(CommonUtil.SELECTEDPROGRAM.getProgramType() != 3 ){
                            CommonUtil.WALLETCARDLIST.get(CommonUtil.SELECTEDPROGRAMINDEX).setVoucherStripe(true);
                        }
                        else{
                            CommonUtil.WALLETVOUCHERLIST.get(CommonUtil.SELECTEDPROGRAMINDEX).setVoucherStripe(true);
                        }
                        // CLOSEWALLETDETAILS is set in CommonUtil and DOSENDGIFTACTION is cleared
                        // before moving on to the confirmation screen.
                        CommonUtil.CLOSEWALLETDETAILS = true;
                        CommonUtil.DOSENDGIFTACTION = false;
                        sendGiftActionTriggerAnimation();
                    }
                    else{
                        AlertDialog.Builder dialog = new AlertDialog.Builder(WalletToFriendActivity.this);
                        dialog.setMessage( messageList.get(1)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                return;
                            }
                        });
                        dialog.create().show();
                    }
                }

                @Override
                public void onError(String error) {
                    // Server and network errors are logged and the user is told the gift was not sent.
                    Timber.e(error);
                    showAlert("Unable to send the gift. Please try again.");
                }
            });
            // The endpoint is the task's only argument; all gift data was already passed through
            // the constructor.
            task.execute("https://api.example/app/newapi/GiftProgramCmd");
        }
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                .create()
                .show();
    }

    /**
     * Builds the display recipient "+code number", e.g. "+65 91234567", for the confirmation
     * screen, then finishes so that back from there does not return to this form.
     */
    private void sendGiftActionTriggerAnimation(){

        String phoneCode = mTxtFriendPhoneCode.getText().toString().trim();

        if(phoneCode.substring(0,1).equals("+")){
            phoneCode = phoneCode.substring(1);
        }

        String sendTo = "+"+phoneCode +" "+ mTxtFriendPhone.getText().toString().trim();

        Intent intent = new Intent(WalletToFriendActivity.this, WalletSendReceiveGiftActivity.class);
        intent.putExtra("sendto",sendTo);
        // With this flag, a result the new screen sets goes to this activity's caller instead of
        // back to this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
