/*
 * Shows a receipt confirmation screen where the user picks an outlet, sets a receipt date through
 * an in-layout date picker panel, and enters a receipt number and total. Submit sends these,
 * together with the selected program's ids and the uploadMode intent extra, through a
 * ReceiptSubmitAsyncTask. When the task finishes, its parsed reply is shown in a dialog, and
 * dismissing that dialog closes the screen. The isLoading flag is shared by the submit button, the
 * offline path, the task callback and the dialog dismiss listeners. The close button and the back
 * key both lead to the same cancel confirmation.
 */
package com.meldelix.singapore.wallettab;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.meldelix.singapore.BaseActivity;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.utilities.LayoutManagement;
import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.task.ReceiptSubmitAsyncTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public class WalletReceiptConfirmActivity extends BaseActivity {

    private String TAG = WalletReceiptConfirmActivity.class.getSimpleName();
    private int EnableThisLog = 1;

    private Context context;

    private ImageView mButtonClose;
    private TextView mLabelDesc, mTxtReceiptDate, mTxtReceiptNo, mTxtTotal;
    private Spinner mSpinnerOutlet;
    private Button mButtonSubmit, mButtonDatePickerOK, mButtonDatePickerCancel;
    private RelativeLayout mLayoutDatePicker,mLayoutProgressBar;
    private DatePicker mDatePickerDOB;
    private View mViewBlackBlock;

    /**
     * Formats the picked date and also parses the date field's text back into the picker. Calendar
     * and DatePicker both count months from zero, so month index 2 is printed as "03".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Shared by showDatePicker and setSelectedDate as scratch space for converting between the
     * text and the picker fields.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Parallel to outletIDList: the same index names the same outlet, and the spinner position
     * selects from both lists.
     */
    ArrayList<String> outletNameList = new ArrayList<>();
    ArrayList<String> outletIDList = new ArrayList<String>();

    private boolean isLoading = false;

    /**
     * Read from the intent in onCreate, defaulting to 0 when absent, and passed unchanged to the
     * upload task.
     */
    int uploadMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_walletreceiptconfirm);
        context = this.getApplicationContext();
        uploadMode = getIntent().getIntExtra("uploadMode", 0);
        initializeLayout();
    }

    private void initializeLayout() {
        mButtonClose = (ImageView)this.findViewById(R.id.buttonClose);
        mLabelDesc = (TextView)this.findViewById(R.id.labelDesc);
        mSpinnerOutlet = (Spinner) this.findViewById(R.id.spinnerOutlet);
        mTxtReceiptDate = (TextView)this.findViewById(R.id.txtReceiptDate);
        mTxtReceiptNo = (TextView)this.findViewById(R.id.txtReceiptNo);
        mTxtTotal = (TextView)this.findViewById(R.id.txtTotal);
        mButtonSubmit = (Button)this.findViewById(R.id.buttonSubmit);

        mLayoutDatePicker = (RelativeLayout) this.findViewById(R.id.layoutDatePicker);
        mDatePickerDOB = (DatePicker) this.findViewById(R.id.datePickerDOB);
        mButtonDatePickerOK = (Button) this.findViewById(R.id.buttonDatePickerOK);
        mButtonDatePickerCancel = (Button) this.findViewById(R.id.buttonDatePickerCancel);
        mViewBlackBlock = this.findViewById(R.id.viewBlackBlock);
        mLayoutProgressBar= (RelativeLayout) this.findViewById(R.id.progressbarLoading);
        // Hidden at start; a submit tap shows it, and a received reply or the offline path hides
        // it again.
        mLayoutProgressBar.setVisibility(View.GONE);

        // Fills the two outlet lists that submitReceiptTask later reads by spinner position.
        addOutletSpinner();

        mLayoutDatePicker.setVisibility(View.GONE);

        mButtonClose.setOnClickListener(v->cancelSubmit());

        mButtonSubmit.setOnClickListener(v->{
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            // isLoading is set while a submit is in progress, so repeated taps only re-show the
            // progress bar and never start a second upload.
            if(!isLoading) {
                submitReceiptTask();
            }
        });

        mButtonDatePickerOK.setOnClickListener(v->setSelectedDate(v));
        mButtonDatePickerCancel.setOnClickListener(v->hideDatePicker(v));
        mTxtReceiptDate.setOnClickListener(v->showDatePicker(v));
        mViewBlackBlock.setOnClickListener(v->hideDatePicker(v));

        // Initial value for the date field; showDatePicker must parse it with dateFormat to preset
        // the picker.
        mTxtReceiptDate.setText(MyDateUtil.getCurrentDateFormat());
    }

    private void showDatePicker(View v) {
        CommonUtil.hideKeyBoard(context, v);

        mLayoutDatePicker.setVisibility(View.VISIBLE);
        // When parsing fails, the exception is only printed and the picker keeps whatever date it
        // already showed.
        if(!mTxtReceiptDate.getText().equals("")) {
            try {
                Date date = dateFormat.parse(mTxtReceiptDate.getText().toString().trim());
                calendar.setTime(date);
                mDatePickerDOB.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void setSelectedDate(View v) {
        int year = mDatePickerDOB.getYear() ;
        int month = mDatePickerDOB.getMonth();
        int day = mDatePickerDOB.getDayOfMonth();

        // Only year, month and day are replaced, and only those three fields reach the formatted
        // text.
        calendar.set(year, month, day);
        mTxtReceiptDate.setText(dateFormat.format(calendar.getTime()));

        hideDatePicker(v);
    }

    private void hideDatePicker(View v) {
        CommonUtil.hideKeyBoard(context, v);
        mLayoutDatePicker.setVisibility(View.GONE);
    }

    private void addOutletSpinner() {
        // Depends on CommonUtil.SELECTEDPROGRAM having been set before this screen opens; the
        // spinner shows outlet names in the same order as this list.
        ArrayList<ParticipatingOutlet> outletList = CommonUtil.SELECTEDPROGRAM.getOutletList();
        for(int i=0; i<outletList.size(); i++){
            outletNameList.add(outletList.get(i).getOutletName());
            outletIDList.add(outletList.get(i).getOutletID());
        }

        ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, outletNameList);
        stationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerOutlet.setAdapter(stationAdapter);

    }

    private void submitReceiptTask() {

        // Set before the connectivity check; the offline path clears it again.
        isLoading = true;

        // Without a connection nothing is sent and a message is shown.
        if(NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {

            String countryIndex = CommonUtil.SELECTEDPROGRAM.getCountryIndex();
            String MerchantID = CommonUtil.SELECTEDPROGRAM.getMerchantID();
            String ProgramID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            // One position indexes both parallel lists, so the submitted name and ID always belong
            // to the same outlet.
            int spinnerIndex = mSpinnerOutlet.getSelectedItemPosition();
            String OutletName =outletNameList.get(spinnerIndex);
            String OutletID = outletIDList.get(spinnerIndex);

            String ReceiptNo = mTxtReceiptNo.getText().toString();
            String Total = mTxtTotal.getText().toString();
            String ReceiptDate = mTxtReceiptDate.getText().toString();

            // The receipt number, total and date go to the task exactly as the fields hold them;
            // nothing is validated here.
            ReceiptSubmitAsyncTask task = new ReceiptSubmitAsyncTask(uploadMode, countryIndex, MerchantID, ProgramID, OutletID, ReceiptNo, Total, ReceiptDate);
            task.execute("https://api.example/app/newapi/SROUploadScanningReceiptCmd");
            ConnectionUtil.whenDone(task, () -> {
                try {
                    // Runs once the upload task has finished, so get() does not wait
                    String codeString = task.get();
                    if(codeString!=null) {

                        // The code string is split into a list: index 0 holds the success flag,
                        // accepted as "1" or "true", and index 2 holds the message shown to the
                        // user.
                        ArrayList<String> tempList = task.getTaskResult(codeString);
                        mLayoutProgressBar.setVisibility(View.GONE);
                        // Success and failure differ only in branch; both show the server message
                        // and close the screen once the dialog is dismissed.
                        if(tempList.get(0).equals("1") || tempList.get(0).equals("true") ){
                            String desc = tempList.get(2);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(desc)
                                    .setPositiveButton("OK", (d, id) -> {
                                        d.dismiss();
                                    });

                            final AlertDialog alert = builder.create();
                            alert.show();

                            // Fires on any dismissal, including the OK button, so the activity
                            // always finishes after the message.
                            alert.setOnDismissListener(dialog -> {
                                isLoading = false;
                                finish();
                            });

                        } else {
                            String desc = tempList.get(2);
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(desc)
                                    .setPositiveButton("OK", (d, id) -> {
                                        d.dismiss();
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();

                            // A rejected receipt also finishes the screen rather than letting the
                            // user edit and resend.
                            alert.setOnDismissListener(dialog -> {
                                finish();
                                isLoading = false;
                            });
                        }


                    } else {
                        // This path clears isLoading and hides the progress bar, and the activity
                        // stays open.
                        isLoading = false;
                        mLayoutProgressBar.setVisibility(View.GONE);
                        CommonUtil.AlertDialogOneButton(this, LayoutManagement.SERVER_ERROR, "OK");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            });
        } else {
            // Clears the flag set at the top of the method so a later tap can try again once the
            // device is back online.
            isLoading = false;
            mLayoutProgressBar.setVisibility(View.GONE);
            CommonUtil.AlertDialogOneButton(this, getString(R.string.no_internet_connection), "OK");
        }
    }

    /**
     * Asks before leaving; "Yes" finishes without sending anything, while "No" only closes the
     * dialog and keeps the entered data.
     */
    private void cancelSubmit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to cancel the submission?")
                .setPositiveButton("Yes", (d, id) -> {
                    d.dismiss();
                    finish();
                })
                .setNegativeButton("No", (d, id) -> {
                    d.dismiss();
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back is routed through the same confirmation, so it never closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        cancelSubmit();
    }
}
