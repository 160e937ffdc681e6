/*
 * Holds the endpoint addresses the app's network calls use, as string constants built by joining a
 * common base, a path segment and a command name. Most entries use the private segment in
 * SERVER_SUB_HEADER, while others use literal "consumer/", "tabletapplication/" or other segments,
 * and the guide address stands apart from the base. Every field is a compile-time constant, so the
 * compiler folds each concatenation into one literal and copies it into the classes that read it.
 * Those callers must be recompiled after any value changes. The class keeps no state and cannot be
 * instantiated.
 */
package com.meldelix.singapore.utilities;

/**
 *
 * This is a common class for using all url.
 */

public final class ConsumerUrl {

  /**
   * Root that every endpoint below except USER_GUIDE_URL starts with; as a constant, its text is
   * copied into the other constants at compile time.
   */
  public static final String BASE_URL = "https://api.loyalty.example/rewards/";
  /**
   * Private segment placed between the base and most command names; BASE_URL_YAYOVI exposes the
   * same joined prefix to other classes.
   */
  private static final String SERVER_SUB_HEADER = "newapi/";

  /**
   * Private constructor keeps the class from being instantiated, since it only carries static
   * values.
   */
  private ConsumerUrl() {}

  /**
   * Returns the same text as BASE_URL, but a caller using this method reads the value at run time
   * rather than having it inlined.
   */
  public static String getBaseUrl(){
    return BASE_URL;
  }

  public static final String SIGN_UP_URL = BASE_URL +SERVER_SUB_HEADER + "ConsumersignupCMDV1";
  public static final String SIGN_IN_URL = BASE_URL +SERVER_SUB_HEADER + "ConsumerLoginCmd";
  public static final String FORGOTPASSWORD_URL = BASE_URL +SERVER_SUB_HEADER + "ForgotPasswordCmd";
  /**
   * These two entries write the segment as a literal and then add a command name that begins with
   * its own slash, rather than using SERVER_SUB_HEADER.
   */
  public static final String BROWSE_CATEGORYLIST_URL = BASE_URL + "newapi/" + "/MeldelixRewardCatalogVouchersCmd";
  public static final String CATEGORYLIST_URL = BASE_URL + "newapi/" + "/MeldelixRewardCatalogBannersCmd";
  /**
   * Public copy of the base joined with the sub header segment, which is otherwise private to this
   * class.
   */
  public static final String BASE_URL_YAYOVI = BASE_URL + "newapi/";
  public static final String LOGOUT_URL = BASE_URL +SERVER_SUB_HEADER + "ConsumerLogoutCmd";
  public static final String BROWSE_URL = BASE_URL +SERVER_SUB_HEADER + "BrowseProgramsCmd";
  public static final String AUTOSYNC_URL = BASE_URL +SERVER_SUB_HEADER + "CMAWalletSyncNewLayoutVersion1";
  public static final String MEMBERCARDPOINTS_URL = BASE_URL +SERVER_SUB_HEADER + "MemberCardPointsVisitsCmdVersion5";
  public static final String MEMBERCARDPOINTSEXPIRY_URL = BASE_URL +SERVER_SUB_HEADER + "MemberCardPointsExpiryCmd";
  public static final String STOREDCARDBALANCE_URL = BASE_URL +SERVER_SUB_HEADER + "StoreCardBalancePointsCmd";
  public static final String TRANSACTIONFEEDBACK_URL = BASE_URL +SERVER_SUB_HEADER + "TransactionFeedbackCmd";
  public static final String CHANGEPASSWORD_URL = BASE_URL +SERVER_SUB_HEADER + "ConsumerChangePasswordCmd";
  public static final String OTPVERIFICATION_URL = BASE_URL +SERVER_SUB_HEADER + "CMAOtpVerificationCmdStep1";
  public static final String SENDVERIFICATIONCODE_URL = BASE_URL +SERVER_SUB_HEADER + "CMAOtpVerificationCmdStep2";
  public static final String VERIFYPHONENO_URL = BASE_URL +SERVER_SUB_HEADER + "PhoneNumberVerificationCmd";
  public static final String DELETEPROGRAM_URL = BASE_URL +SERVER_SUB_HEADER + "CMAPurgeProgramCmd";

  /**
   * Uses the "consumer/" segment instead of SERVER_SUB_HEADER; HISTORY_LOG_URL further down holds
   * the same string.
   */
  public static final String HISTORYLOG_URL = BASE_URL +"consumer/" + "CMAHistoryLogCmd";
  public static final String PROFILE_URL = BASE_URL +SERVER_SUB_HEADER + "ConsumerProfileCmd";
  public static final String TERMS_AND_CONDITION_URL = BASE_URL +SERVER_SUB_HEADER + "/MeldelixTermsCoditionsCmd";
  public static final String PRIVACY_URL = BASE_URL +SERVER_SUB_HEADER + "/MeldelixPrivacyCmd";
  /**
   * The Japanese-named entries hold exactly the same strings as PRIVACY_URL and
   * TERMS_AND_CONDITION_URL, so the address alone makes no language choice.
   */
  public static final String PRIVACY_URL_Japanese = BASE_URL +SERVER_SUB_HEADER + "/MeldelixPrivacyCmd";
  public static final String TERMS_AND_CONDITION_URL_Japanese = BASE_URL +SERVER_SUB_HEADER + "/MeldelixTermsCoditionsCmd";
  public static final String ERRORREPORTCMD_URL = BASE_URL +"consumer/" + "ErrorReportCmd";
  public static final String TRANSACTIONFBPOSTSTATUS_URL = BASE_URL +SERVER_SUB_HEADER + "TransactionFBPostStatusCmd";
  public static final String REWARD_BROWSEDETAILS_URL = BASE_URL +SERVER_SUB_HEADER + "/MeldelixViewProgramDetailsCmd";
  public static final String ABOUT_US_URL = BASE_URL +SERVER_SUB_HEADER + "/AboutUsCmd";
  public static final String REWARD_POKETIT_URL = BASE_URL + "newapi/"+ "/PoketItCmdNewVersion4";
  public static final String REFER_EARN_IMAGE_URL = BASE_URL + "newapi/"+ "/ReferAndEarnImage";

  /**
   * The three redemption endpoints sit under the "tabletapplication/" segment rather than
   * SERVER_SUB_HEADER.
   */
  public static final String REDEEMVOUCHER_URL = BASE_URL + "tabletapplication/" + "RedeemVoucherThroughCMACmd";
  public static final String REDEEM_HANNSLEY_VOUCHER_URL = BASE_URL + "tabletapplication/" + "RedeemVoucherThroughCMACmdHennsley";
  public static final String REDEEMVOUCHER_THROUGHSCANNER_URL = BASE_URL + "tabletapplication/" + "RedeemVoucherEncQRCmd";

  public static final String UPDATEPROGRAM_URL = BASE_URL +SERVER_SUB_HEADER + "CardUpdateCmd";
  /**
   * Same string as SIGN_UP_URL, so both name the same server command.
   */
  public static final String SPINWIN_CHECKURL = BASE_URL +SERVER_SUB_HEADER + "ConsumersignupCMDV1";
  /**
   * Ends in a segment and a trailing slash with no command name, unlike the command endpoints
   * around it.
   */
  public static final String SPINWIN_URL = BASE_URL + "MtaNewversion4/spin/";
  public static final String PPNSCOMMAND_URL = BASE_URL +SERVER_SUB_HEADER + "PPNCmdVersion3";
  public static final String SRORECEIPTUPLOAD_URL = BASE_URL +SERVER_SUB_HEADER + "SROUploadScanningReceiptCmd";
  public static final String SRORECEIPTHISTORY_URL = BASE_URL +SERVER_SUB_HEADER + "SROReceiptHistoryCmd";

  //Merchant
  public static final String MERCHANT_URL = BASE_URL +SERVER_SUB_HEADER + "CMAlistOutletProgramsCmd";
  public static final String MERCHANT_BRAND_DETAILS_URL = BASE_URL +SERVER_SUB_HEADER + "MerchantBrandDetailCmdNewVersion1";
  public static final String INBOXLIST_URL = BASE_URL +SERVER_SUB_HEADER + "InboxListCmdVersion3";
  public static final String INBOXLISTDETAILS_URL = BASE_URL +SERVER_SUB_HEADER + "InboxListDetailsCmdNewVersion4";
  public static final String VOUCHER_DETAILS_URL = BASE_URL +SERVER_SUB_HEADER + "GetVoucherDetailsCMD";
  public static final String GIFTPROGRAM_URL = BASE_URL +SERVER_SUB_HEADER + "GiftProgramCmd";

  public static final String POKETIT_URL= BASE_URL +SERVER_SUB_HEADER + "PoketItCmdNewVersion4";
  public static final String UPLOADPROFILEPHOTO_URL = BASE_URL +SERVER_SUB_HEADER + "ConsumerPhotoCmd";
  public static final String BROWSEDETAILS_URL = BASE_URL +SERVER_SUB_HEADER + "ViewProgramDetailsCmdNewVersion5";
  public static final String HISTORY_LOG_URL = BASE_URL +"consumer/" + "CMAHistoryLogCmd";
  /**
   * Only entry not built on BASE_URL; it uses a different host and plain http.
   */
  public static final String USER_GUIDE_URL = "http://loyalty.example/user-guide/";
  public static final String SERVER_SEND_PNS_URL = BASE_URL +SERVER_SUB_HEADER+"serverSendPNSCmd";
  public static final String PURCHASEPROGRAM_URL = BASE_URL +SERVER_SUB_HEADER + "onlinePayment";
  public static final String GETADDPAGEBANNERIMAGE_URL = BASE_URL +SERVER_SUB_HEADER + "MerchantBrandDetailCmd";



}
