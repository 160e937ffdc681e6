/*
 * Builds, off the main thread, a ZXing encode intent that asks for a QR code of a code string
 * derived from one Program, then hands that intent to a Callback on the main thread.
 * doInBackground reads the program's ID, country index and category. It picks the member ID or
 * serial number, plus a type tag, by program type, and asks CRCCheckCalculation2 for the string.
 * onPostExecute then routes the intent to onSuccess or onError. Callers must pass at least one
 * Program to execute.
 */
package com.meldelix.singapore.wallettab;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.meldelix.singapore.maintools.CRCCheckCalculation2;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.utilities.object.Program;

public final class QrGenerationTask extends AsyncTask<Program, Void, Intent> {

    public interface Callback {
        void onSuccess(Intent intent);

        void onError(String message);
    }

    /**
     * May be null, in which case onPostExecute drops the result without notice.
     */
    private final Callback callback;

    public QrGenerationTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Intent doInBackground(Program... params) {
        // Only the first program is used; calling execute with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        Program program = params[0];
        int programID = ConditionalCheckUtils.ParseAsInteger(program.getProgramID());
        int countryIndex = ConditionalCheckUtils.ParseAsInteger(program.getCountryIndex());
        int merchantID = program.getProgramCategory();
        // Stays empty when the program type is not 1, 2 or 3, so the intent then carries an empty
        // string to encode.
        String newQRcodeString = "";
        int IDType = 0;

        // Program types: 1 = membership, 2 = stored card, 3 = voucher
        if (program.getProgramType() == 1) {
            IDType = ConditionalCheckUtils.ParseAsInteger(program.getMemberID());
            newQRcodeString = new CRCCheckCalculation2(programID, IDType, "ms", countryIndex).checkNewCRC(merchantID);
        } else if (program.getProgramType() == 2) {
            IDType = ConditionalCheckUtils.ParseAsInteger(program.getMemberID());
            newQRcodeString = new CRCCheckCalculation2(programID, IDType, "sc", countryIndex).checkNewCRC(merchantID);
        } else if (program.getProgramType() == 3) {
            // Vouchers pass their serial number where the other types pass the member ID.
            int serialNumberString = ConditionalCheckUtils.ParseAsInteger(program.getSerialNumber());
            newQRcodeString = new CRCCheckCalculation2(programID, serialNumberString, "rv", countryIndex).checkNewCRC(merchantID);
        }

        // ENCODE_DATA carries the text to encode and ENCODE_FORMAT the QR_CODE format name.
        final Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", newQRcodeString);
        intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString());

        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        super.onPostExecute(intent);

        // Runs on the main thread, so the callback may touch views.
        if (this.callback != null) {
            if (intent != null) {
                this.callback.onSuccess(intent);
            } else {
                this.callback.onError("error...");
            }
        }
    }
}
