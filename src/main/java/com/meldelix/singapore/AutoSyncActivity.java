/*
 * Syncs the local wallet with the server's program list when the screen opens, then moves on to
 * the consumer tab. AutoSyncTask returns parallel columns that become one AutoSyncObject per
 * server program. isProgramExist then marks the matching entries and wallet programs,
 * deleteProgram removes the wallet programs left unmarked, and getProgramsFromServer downloads and
 * stores the unmatched entries. The shared state lives in CommonUtil's static wallet lists and
 * database, which getDataFromDB reloads after each change. The sync is skipped without a network
 * or when the server lists no programs, and a request error shows a retry button.
 */
package com.meldelix.singapore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meldelix.singapore.utilities.NetworkChecker;
import com.meldelix.singapore.utilities.object.AutoSyncObject;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.task.AutoSyncTask;
import com.meldelix.singapore.utilities.task.AutosyncAsyncTask;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Screen shown while the sync runs; tvHang is visible while an attempt is in flight, and btRetry
 * is visible only after a failed request.
 */
public class AutoSyncActivity extends BaseActivity {


    private Button btRetry;

    private TextView tvHang;
    /**
     * Filled by the AutoSyncTask callback. getProgramsFromServer depends on the walletStatus that
     * isProgramExist sets on each entry, so the two must run in that order.
     */
    private List<AutoSyncObject> autoSyncObjects;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autosync);

        // Loads the wallet from the database so that CommonUtil.WALLETLIST is filled before the
        // server result is matched against it.
        CommonUtil.getDataFromDB();
        initViews();
        // Created before startAutoSync because the success callback appends to it.
        autoSyncObjects = new ArrayList<>();

        startAutoSync();

        btRetry.setOnClickListener(view -> startAutoSync());
    }


    private void initViews() {

        tvHang = (TextView) findViewById(R.id.textView21);
        btRetry = (Button) findViewById(R.id.bt_retry);

        ((TextView) findViewById(R.id.labelWelcome)).setText
                (getString(R.string.welcome_user,CommonUtil.CONSUMER_Name));
    }



    /**
     * Starts one sync attempt and is also the retry handler; hiding the button keeps it from being
     * pressed again while this attempt runs.
     */
    private void startAutoSync() {
        btRetry.setVisibility(View.GONE);
        tvHang.setVisibility(View.VISIBLE);

        // When offline, the wallet is left exactly as the database holds it.
        if (!NetworkChecker.isNetworkConnected(CommonUtil.connectivitymanager)) {
            gotoConsumerTab();
        } else {
            new AutoSyncTask(new AutoSyncTask.SyncListener() {
                @Override
                public void onSuccess(List<List<String>> result) {

                    // The outer list holds parallel columns; index 0 is program ids, and each of
                    // columns 1 to 6 needs at least as many entries, or get(x) throws. An empty id
                    // column starts no sync.
                    if (result.get(0).isEmpty()) {
                        // no programs on the server
                        gotoConsumerTab();
                    } else {

                        List<String> program_id = result.get(0);
                        List<String> merchant_id = result.get(1);
                        List<String> voucher_no = result.get(2);
                        List<String> database_id = result.get(3);
                        List<String> country_index = result.get(4);
                        List<String> striped = result.get(5);
                        List<String> program_type = result.get(6);

                        // Row x of every column forms one entry; with three program ids, columns 1
                        // to 6 are read at indexes 0, 1 and 2. The constructor takes the stripes
                        // column before the database id column, which differs from their order in
                        // the result.
                        for (int x = 0; x < program_id.size(); x++) {

                            AutoSyncObject autoSyncObject =
                                    new AutoSyncObject(program_id.get(x),
                                            merchant_id.get(x),
                                            voucher_no.get(x),
                                            striped.get(x),
                                            database_id.get(x),
                                            country_index.get(x),
                                            program_type.get(x));

                            autoSyncObjects.add(autoSyncObject);
                        }

                        // Order matters: matching marks the wallet programs to keep, deletion
                        // removes the unmarked ones, and then only unmatched server entries are
                        // fetched, on their own thread, as that waits for each download in turn.
                        if (!autoSyncObjects.isEmpty()) {
                            isProgramExist();
                            deleteProgram();
                            new Thread(AutoSyncActivity.this::getProgramsFromServer).start();
                        }


                    }
                }

                @Override
                public void onError(String message) {

                    // The failure is shown and logged, and the hang text is swapped for the retry
                    // button so the user can start a new attempt.
                    Toast.makeText(AutoSyncActivity.this, message, Toast.LENGTH_SHORT).show();
                    Timber.e(message);
                    tvHang.setVisibility(View.GONE);
                    btRetry.setVisibility(View.VISIBLE);
                }
            }).execute("https://sync.example/app/newapi/CMAWalletSyncNewLayoutVersion1");

        }
    }


    /**
     * An entry counts as already held when a wallet program has the same serial number, program id
     * and country. Each entry is reset to status 0 first, so only a match found in this pass marks
     * it. On a match the entry gets walletStatus 1 and the wallet program gets availablestatus 1.
     */
    private void isProgramExist() {


        for (AutoSyncObject autoSyncObject : autoSyncObjects) {
            String programId = autoSyncObject.getProgram_id();
            String serialNumber = autoSyncObject.getVoucher_no();
            String country = autoSyncObject.getCountry_index();
            String programType = autoSyncObject.getProgram_type();
            Timber.d("server-> program id = %s, serial number = %s, country = %s",
                    programId, serialNumber, country);

            autoSyncObject.setWalletStatus(0);

            // A server country of "0" is compared as "191", so it matches wallet programs stored
            // under that index.
            if (country.equals("0"))
                country = "191";

            //check if the program exist on serial number, program id and country;
            int programTypeInt;
            // Only "rm" (1) and "rs" or "rv" (2) can match, with case ignored. Any other type
            // keeps status 0, so getProgramsFromServer always downloads it.
            if (programType.equalsIgnoreCase("rm")) {
                programTypeInt = 1;
            } else if (programType.equalsIgnoreCase("rs") ||
                    programType.equalsIgnoreCase("rv")) {
                programTypeInt = 2;
            } else {
                programTypeInt = 0;
            }

            // With an empty wallet no entry matches, so every entry stays at 0 and is downloaded.
            if (!CommonUtil.WALLETLIST.isEmpty()) {

                boolean isFound = false;
                for (Program program : CommonUtil.WALLETLIST) {

                    if ((programTypeInt == 1 || programTypeInt == 2)
                            && program.getSerialNumber().equals(serialNumber)
                            && program.getProgramID().equals(programId)
                            && program.getCountryIndex().equals(country)) {
                        isFound = true;
                    }

                    Timber.d("is found = %b", isFound);
                    if (isFound) {
                        //found
                        program.setAvailablestatus(1);
                        autoSyncObject.setWalletStatus(1);
                        // Stops at the first match, so each entry marks at most one wallet
                        // program.
                        break;
                    }
                }
            }
        }

    }

    /**
     * Deletes from the database every wallet program whose availablestatus is 0, keyed by type,
     * program id and serial number. Programs that isProgramExist set to 1 are kept.
     */
    private void deleteProgram() {

        if (!CommonUtil.WALLETLIST.isEmpty()) {
            for (Program thisprogram : CommonUtil.WALLETLIST) {

                if (thisprogram.getAvailablestatus() == 0) {
                    String programId = thisprogram.getProgramID();
                    String serialNumber = thisprogram.getSerialNumber();
                    CommonUtil.Database_DeleteProgram
                            (thisprogram.getProgramType(), programId, serialNumber);
                }
            }
        }

        // Rebuilds the static lists so that they no longer hold the deleted programs.
        CommonUtil.getDataFromDB();
    }

    /**
     * get all the programs available in the server
     */
    private void getProgramsFromServer() {

        // Only entries with walletStatus 0 are downloaded. A parsed program is stored only if the
        // database lacks its id and serial number. It is then added to the voucher list when the
        // type is exactly "rv", and to the card list otherwise.
        for (AutoSyncObject autoSyncObject : autoSyncObjects) {

            String program_id = autoSyncObject.getProgram_id();
            String merchant_id = autoSyncObject.getMerchant_id();
            String voucher_no = autoSyncObject.getVoucher_no();
            String database_id = autoSyncObject.getDatabase_id();
            String country_index = autoSyncObject.getCountry_index();
            String striped = autoSyncObject.getGiftvoucher_stripes();
            String program_type = autoSyncObject.getProgram_type();

            if (autoSyncObject.getWalletStatus() == 0) {
                AutosyncAsyncTask autosyncAsyncTask =
                        new AutosyncAsyncTask(program_type, program_id, merchant_id,
                                voucher_no, database_id, country_index);

                autosyncAsyncTask.execute("https://sync.example/app/newapi/CMAWalletSyncNewLayoutVersion1");

                try {

                    // This call blocks the worker thread until the task ends. If it throws, only
                    // this download is lost: the flag and stripe updates below still run for the
                    // entry.
                    String
                            result = autosyncAsyncTask.get();

                    if (result != null) {


                        Program program = autosyncAsyncTask.getAutosyncResult88(result);

                        if (program != null) {
                            if (!CommonUtil.Database_CheckProgramExist(program.getProgramID(), program.getSerialNumber())) {


                                CommonUtil.Database_AddProgram(program);
                                if (program_type.equals("rv")) {

                                    CommonUtil.WALLETVOUCHERLIST.add(program);
                                } else {

                                    CommonUtil.WALLETCARDLIST.add(program);
                                }

                            }
                        }

                    }
                } catch (Exception e) {
                    Timber.e("getProgramsFromServer: %s", e.getMessage());
                }

            }

            // Runs for every entry, whether it was matched, downloaded or failed.
            CommonUtil.Database_UpdateNewFlag(program_id, false);

            //update voucher stripes
            if (program_type.equalsIgnoreCase("rv")) {
                // Stores the server's stripes value for every voucher entry, including ones
                // already in the wallet.
                CommonUtil.Database_UpdateVoucherStripes(program_id, voucher_no, striped);
            }
        }

        // The reload picks up the added programs. Navigation is posted to the UI thread because
        // this method runs on the worker thread.
        CommonUtil.getDataFromDB();

        runOnUiThread(this::gotoConsumerTab);
    }

    /**
     * Reached when offline, when the server lists no programs, or after downloads finish.
     */
    private void gotoConsumerTab() {

        Intent intent =
                ConsumerTabActivity.start(this);
        startActivity(intent);
    }

}
