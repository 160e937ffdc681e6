// Stand-in for com.google.android.gms:play-services-vision (not served here); not that library.
// Own code written from its callers (wallettab.VoucherRedeemScannerActivity).
package com.google.android.gms.vision.barcode;

/** One barcode found in a frame. */
public class Barcode {

    /** Format flag for BarcodeDetector.Builder.setBarcodeFormats. */
    public static final int QR_CODE = 256;

    /** The text the barcode holds. */
    public String rawValue;
}
