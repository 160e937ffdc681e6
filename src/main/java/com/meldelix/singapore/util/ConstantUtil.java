/*
 * Holds the string keys and fixed values used to read and write card, voucher, transaction and
 * notification fields, plus three int program types. StringUtil.getProgramType maps the
 * KeywordUtil codes "rm", "rs" and "rv" to MEMBER_CARD_TYPE, STORE_CARD_TYPE and VOUCHER_TYPE.
 * Several strings here share their values with KeywordUtil constants.
 */
package com.meldelix.singapore.util;

public final class ConstantUtil {

    public static final String KEY_FEEDBACK_POINTS = "feedback_points";
    public static final String KEY_AMOUNT_FB_POINT = "fb_points";
    public static final String KEY_AMOUNT_RENEWAL = "amount_spend_for_lifetime_rnew";

    public static final String KEY_NO_VISITS = "no_of_visits";
    public static final String KEY_EXP_SOTWAREVERSION = "exp_sw";

    public static final String KEY_NEW_WELCOME_VOUCHER = "welcomevoucher";
    public static final String KEY_NEW_BIRTHDAY_VOUCHER = "birthdayvoucher";
    public static final String KEY_NEW_BIRTHDAY_DOWNLOADCOUNTER = "counter";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_NEW_BUNDLEPROGRAM = "bundle";

    /**
     * The colon is part of the key, so StringUtil.getSplitMap, which keys each pair on the text
     * before the pair's last colon, cannot produce this key.
     */
    public static final String KEY_TYPE = "1stepcard:type";

    public static final String KEY_CARD_TYPE = "type";

    public static final String KEY_DOWNLOADRECEIPT = "download_receipt";

    public static final String KEY_CONSUMERID = "cid";
    public static final String KEY_MERCHANTID = "mi";
    /**
     * These three short codes equal KeywordUtil.KEY_STORE_CARD, KEY_CARD and KEY_VOUCHER.
     */
    public static final String STORE_CARD = "rs";
    public static final String MEMBER_CARD = "rm";
    public static final String VOUCHER = "rv";
    /**
     * These are the ints returned by StringUtil.getProgramType, where "rm" gives 1, "rs" gives 2
     * and "rv" gives 3; any other code also gives 1.
     */
    public static final int STORE_CARD_TYPE = 2;
    public static final int MEMBER_CARD_TYPE = 1;
    public static final int VOUCHER_TYPE = 3;

    /**
     * This key and KEY_COUNTRY_INDEX hold the same value, so the two name the same stored entry.
     */
    public static final String KEY_CS_COUNTRY_INDEX = "country_index";

    /**
     * This is the Play Store listing address, built from this app's package id.
     */
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.meldelix.singapore";

    public static final String KEY_PROGRAM_ID = "pi";
    public static final String KEY_OUTLET_ID = "ol";
    public static final String KEY_TRANSACTION_ID = "transaction_id";
    public static final String KEY_PNS_ID = "pns_id";
    public static final String KEY_TIME_STAMP = "timestamp";
    public static final String KEY_SERIAL_NO = "serial";


    public static final String KEY_POINTS = "points";
    public static final String KEY_PNSID2 = "pnsId";
    public static final String KEY_PUNCH = "punch";
    public static final String KEY_QUEUE = "queue";
    public static final String KEY_CREDIT = "credit";

    public static final String KEY_COUNTRY_INDEX = "country_index";


    /**
     * This has the same value as KeywordUtil.KEY_DATE_UPDATE.
     */
    public static final String KEY_PROGTAM_EXPIRY_UPDATE = "program_date_update";
    public static final String KEY_VOUCHERTYPE = "voucher_type";
    public static final String KEY_VOUCHERTYPE2 = "voucher_type2";


    public static final String KEY_CARD1_HIDE_PID = "card1_hide_pid";

    /**
     * This has the same value as KeywordUtil.KEY_WALLET_SYNC_NEW, not KeywordUtil.KEY_WALLET_SYNC.
     */
    public static final String KEY_WALLET_SYNC = "walletsyncnew";


    public static final String KEY_MESSAGE = "msg";

    public static final String DIRECTORY_NAME = "Poket";
}
