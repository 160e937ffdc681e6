/*
 * Scans a QR code with the camera, redeems the selected voucher with the scanned text, then purges
 * the program. Each onResume runs init, which builds a BarcodeDetector and CameraSource, starts
 * the camera from the surface callback and installs a processor that passes the first barcode seen
 * to redeemVoucher. A positive redeem reply shows the server message, and dismissing it calls
 * deleteProgram. A "true" reply from deleteProgram removes the program from the local database and
 * finishes with RESULT_OK and the code in EXTRACT_DATA. All request fields come from the shared
 * CommonUtil.SELECTEDPROGRAM, and isFound keeps at most one redemption in flight.
 */
package com.meldelix.singapore.wallettab;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.TypefaceUtility;
import com.meldelix.singapore.utilities.task.DeleteProgramAsyncTask;
import com.meldelix.singapore.utilities.task.RedeemVoucherAsyncTask;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class VoucherRedeemScannerActivity extends AppCompatActivity {

    /**
     * Result extra key under which the scanned code is returned to the caller.
     */
    public static final String EXTRACT_DATA = "extract_data";

    private TextView mTxtHeader;
    private ImageView mImgback;

    private SurfaceView surfaceView;
    private CameraSource cameraSource;
    private BarcodeDetector barcodeDetector;
    private LinearLayout mainLayout;

    /**
     * Set when a barcode is taken and cleared only by OK in showAlert, so detections are ignored
     * while a request or its dialog is pending; after a successful redemption it stays set.
     */
    private boolean isFound = false;

    /** Set while the preview surface exists; a pause that keeps it brings no new surfaceCreated. */
    private boolean surfaceExists = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_redeem_scanner);
        surfaceView = findViewById(R.id.surfaceView);

        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new detector and camera source are built on every resume, because onPause releases the
        // camera source; init starts it at once when the surface outlived the pause.
        init();
    }

    @Override
    protected void onPause() {
        // Frees the camera on every pause; onResume's init builds a fresh source.
        if (cameraSource != null) cameraSource.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the detector that the most recent init created.
        if (barcodeDetector != null) barcodeDetector.release();
        super.onDestroy();
    }

    private void setupToolbar() {
        mTxtHeader = (TextView) findViewById(R.id.headerTxt);

        mImgback = (ImageView) findViewById(R.id.backImg);
        mImgback.setOnClickListener(view -> finish());

        // Set font of the text
        TypefaceUtility.SetTypefaceOfView(mTxtHeader, Typeface.createFromAsset(getAssets(), CommonUtil.SEMIBOLD_FONT));
    }

    private void init() {
        barcodeDetector = new BarcodeDetector.Builder(this)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        // If the detector is not operational, init returns here with no surface callback and no
        // processor, so nothing is scanned.
        if (!barcodeDetector.isOperational()) {
            Timber.d("Barcode could not setup");
            return;
        }

        // Asks for a 1920x1080 preview with autofocus, feeding frames to barcodeDetector.
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setRequestedPreviewSize(1920, 1080)
                .setAutoFocusEnabled(true)
                .build();

        SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceExists = true;
                try {
                    // Without camera permission the preview is simply not started; nothing here
                    // requests the permission.
                    if (ActivityCompat.checkSelfPermission(VoucherRedeemScannerActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // A start failure throws IOException, which is only logged.
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                // nothing
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                surfaceExists = false;
                if (cameraSource != null) cameraSource.stop();
            }
        };
        surfaceView.getHolder().addCallback(surfaceCallback);

        barcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() {
                // Nothing to release for now
            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Only the first barcode of a batch is used, and only while isFound is clear;
                // isFound is set before the request so later frames are ignored.
                if (barcodes.size() > 0 && !isFound) {
                    Barcode barcode = barcodes.valueAt(0);

                    if (barcode != null) {
                        isFound = true;
                        redeemVoucher(barcode.rawValue);
                    }
                }
            }
        });
        if (surfaceExists) surfaceCallback.surfaceCreated(surfaceView.getHolder());
    }

    private void redeemVoucher(String redemptionCode) {
        if (ConnectionUtil.isInternetConnected(this)) {
            // Program, serial, merchant and country come from the shared selected program; an
            // empty string fills the fifth task argument.
            final String programID = CommonUtil.SELECTEDPROGRAM.getProgramID();
            final String serialNumber = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            final String merchantID = CommonUtil.SELECTEDPROGRAM.getMerchantID();
            final String countryIndex = CommonUtil.SELECTEDPROGRAM.getCountryIndex();

            final RedeemVoucherAsyncTask task = new RedeemVoucherAsyncTask(countryIndex, programID, serialNumber, redemptionCode, "", merchantID,
                    new RedeemVoucherAsyncTask.Callback() {
                        @Override
                        public void onSuccess(List<String> data) {
                            // The success rule is item 0 equal to "true" or "1" in any letter
                            // case, with item 1 as the message.
                            if (data.get(0).equalsIgnoreCase("true") || data.get(0).equalsIgnoreCase("1")) {
                                final String msg = data.get(1);
                                final AlertDialog.Builder builder = new AlertDialog.Builder(VoucherRedeemScannerActivity.this);

                                builder.setMessage(msg)
                                        .setPositiveButton(R.string.ok,
                                                (dialog, which) -> dialog.dismiss());

                                AlertDialog alert = builder.create();
                                alert.show();

                                TextView message = alert.findViewById(android.R.id.message);
                                Button button = alert.findViewById(android.R.id.button1);
                                message.setTypeface(CommonUtil.FONTREGULAR);
                                button.setTypeface(CommonUtil.FONTREGULAR);
                                // The purge starts only when this confirmation is dismissed, and
                                // isFound stays set so scanning stays paused meanwhile.
                                alert.setOnDismissListener(dialog -> deleteProgram(redemptionCode));
                            } else {
                                // A refused redemption shows item 1 through showAlert, whose OK
                                // button re-arms scanning.
                                showAlert(data.get(1));
                            }
                        }

                        @Override
                        public void onError(String error) {
                            showAlert(error);
                        }
                    });

            task.execute("https://loyalty-api.example/app/tabletapplication/RedeemVoucherEncQRCmd");
        } else {
            // Without internet the alert is shown (on the main thread: detections arrive on the
            // detector's thread), and pressing OK re-arms scanning.
            runOnUiThread(() -> showAlert(getString(R.string.no_internet_connection)));
        }
    }

    /**
     * Uses the text_thankyou title for every message, errors included. Only the OK button clears
     * isFound, so closing the dialog another way leaves scanning paused.
     */
    private void showAlert(String msg) {
        final AlertDialog alertDialog = new AlertDialog.Builder(VoucherRedeemScannerActivity.this)
                .setTitle(R.string.text_thankyou)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    isFound = false;
                    dialog.dismiss();
                })
                .create();
        alertDialog.show();

        // These views exist only after show(), so the font is set afterwards.
        TextView message = alertDialog.findViewById(android.R.id.message);
        Button button = alertDialog.findViewById(android.R.id.button1);
        message.setTypeface(CommonUtil.FONTREGULAR);
        button.setTypeface(CommonUtil.FONTREGULAR);
    }

    /**
     * Offline, nothing happens and the screen stays open with scanning still paused.
     */
    private void deleteProgram(String extractedCode) {
        if (ConnectionUtil.isInternetConnected(this)) {
            // The country index must be numeric text; Integer.parseInt throws
            // NumberFormatException otherwise.
            final int countryId = Integer.parseInt(CommonUtil.SELECTEDPROGRAM.getCountryIndex());
            final String programId = CommonUtil.SELECTEDPROGRAM.getProgramID();
            final String memberOrSerial;
            // Program type 3 is a voucher, identified by its serial number
            if (CommonUtil.SELECTEDPROGRAM.getProgramType() != 3) {
                memberOrSerial = CommonUtil.SELECTEDPROGRAM.getMemberID();
            } else {
                memberOrSerial = CommonUtil.SELECTEDPROGRAM.getSerialNumber();
            }
            final String expiringDate = CommonUtil.SELECTEDPROGRAM.getProgramExpiryDate();

            final DeleteProgramAsyncTask task = new DeleteProgramAsyncTask(countryId, programId, memberOrSerial, expiringDate, 3, new DeleteProgramAsyncTask.Callback() {
                @Override
                public void onSuccess(String data) {
                    // Only a reply of "true" in any letter case deletes locally and closes the
                    // screen; any other reply leaves it open with no message.
                    if (data.equalsIgnoreCase("true")) {
                        // Removes the local record keyed by type, program ID and serial number.
                        CommonUtil.Database_DeleteProgram(CommonUtil.SELECTEDPROGRAM.getProgramType(), CommonUtil.SELECTEDPROGRAM.getProgramID(), CommonUtil.SELECTEDPROGRAM.getSerialNumber());
                        // Reuses the launching intent to return the scanned code to the caller.
                        final Intent intent = getIntent();
                        intent.putExtra(EXTRACT_DATA, extractedCode);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }

                @Override
                public void onError(String error) {
                    // Failures are only logged; the screen stays open.
                    Timber.e(error);
                }
            });

            task.execute("https://loyalty-api.example/app/newapi/CMAPurgeProgramCmd");
        }
    }
}
