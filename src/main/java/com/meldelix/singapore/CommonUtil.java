/*
 * Application class, built on the Sugar ORM app base, that sets up shared services and keeps the
 * app's global state in public static fields that other screens read and write. Multidex is
 * installed in attachBaseContext. onCreate then registers the reminder job creator, loads fonts,
 * records device details and builds the Retrofit client that getRestService hands out. Static
 * helpers query and rewrite Program and Country rows through Sugar ORM, scoped by CONSUMER_ID, and
 * rebuild the wallet lists in the order named by SelectedWallet_SortBy. Other helpers cut server
 * strings at the "*%8%*" marker, decode them with DecodingModifiers and split the result on '*'
 * and ':' into rewards and outlets.
 */
package com.meldelix.singapore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.facebook.AccessToken;
import com.orm.SugarApp;
import com.meldelix.singapore.job.ReminderJobCreator;
import com.meldelix.singapore.maintools.DecodingModifiers;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.utilities.object.Country;
import com.meldelix.singapore.utilities.object.CountryPoket;
import com.meldelix.singapore.utilities.object.ParticipatingOutlet;
import com.meldelix.singapore.utilities.object.Program;
import com.meldelix.singapore.utilities.object.Rewards;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

import timber.log.Timber;

/**
 * Every field below is static, so the values live for the whole process and are shared by every
 * activity; a write from one screen is seen by all others until the process ends.
 */
public class CommonUtil extends SugarApp {
    /**
     * Holds the application context once onCreate has run; it is null before that.
     */
    static Context context;
    public static AccessToken currentUserFB_AccessToken;
    public static Resources res;
    /****************************************************************************
     *** *********************** Global Variables ***********************
     *****************************************************************************/

    public static final String TIME_ZONE = getTimeZone();

    //GENERAL
    public static final String Poket_WebsiteURL = "http://loyalty-app.example/";
    public static final String Poket_FBPoketIconURL = "http://www.loyalty-app.example/images/app_facebook.png";
    public static final String SHARED_PREFERENCES = "MeldelixSharedPreferences";
    public static final String SHARED_PREFERENCES_Lang = "PoketLanguageSharedPreferences";
    public static final String SEPARATOR_TILDE_NEW = "~";
    public static final String SEPARATOR_SEMI_COLON = ";";
    public static final String KEY_ITEM = "info";
    public static final String SEPARATOR_HASH = "##";
    public static final String SEPARATOR_COLON = ":";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    //WEB SERVICES
    private static int some_reasonable_timeout = 20000;
    /**
     * Copies some_reasonable_timeout when the class is initialised, so this constant stays 20000
     * even if the private field were changed later.
     */
    public static final int HTTPCONNWAIT_TIMEOUT = some_reasonable_timeout;
    public static final int HTTPCONNREGISTRATION_TIMEOUT = 3000;
    public static final String HTTPCONNTYPE = "UTF-8";
    public static final String HTTPREQUESTTYPE = "POST";
    public static final int APPLICATIONID = 1;
    public static final int APPLICATION_LANGUAGEID = 1;
    public static final int APPLICATION_TYPEID = 28;
    public static final int SELECTEDLANGUAGEPACKAGEID = 1;
    public static final int APPLICATION_TYPE_ID = 1;
    public static final int QRVERSION = 1;
    public static int APPLICATION_LANGUAGE_ID = 1;
    public static int CONSUMER_MobileVerifiedFlag ;
    public static final int DEVICE_TYPE = 2;
    public static final int ProgramRoundedPixel = 25;

    //DEVICE INFO
    public static double SCREEN_SIZE = 0;
    /**
     * All five start as placeholders; onCreate's initSetup overwrites ANDROID_VERSION,
     * DEVICE_MODEL and APP_VERSION, and getIMEI fills DEVICE_IMEI only when it is called.
     */
    public static String DEVICE_TOKEN = "", DEVICE_IMEI = "", DEVICE_MODEL = "0", ANDROID_VERSION = "0", APP_VERSION = "0";
    public static int DEVICE_TOKEN_ID = 0;

    //KEY
    public static final String KEY_P1 = "p1";
    /**
     * p1 to p37 are plain string keys kept as shared constants so that every caller uses the same
     * spelling.
     */
    public static final String KEY_P2 = "p2";
    public static final String KEY_P3 = "p3";
    public static final String KEY_P4 = "p4";
    public static final String KEY_P5 = "p5";
    public static final String KEY_P6 = "p6";
    public static final String KEY_P7 = "p7";
    public static final String KEY_P8 = "p8";
    public static final String KEY_P9 = "p9";
    public static final String KEY_P10 = "p10";
    public static final String KEY_P11 = "p11";
    public static final String KEY_P12 = "p12";
    public static final String KEY_P13 = "p13";
    public static final String KEY_P14 = "p14";
    public static final String KEY_P15 = "p15";
    public static final String KEY_P16 = "p16";
    public static final String KEY_P17 = "p17";
    public static final String KEY_P18 = "p18";
    public static final String KEY_P19 = "p19";
    public static final String KEY_P20 = "p20";
    public static final String KEY_P21 = "p21";
    public static final String KEY_P22 = "p22";
    public static final String KEY_P23 = "p23";
    public static final String KEY_P24 = "p24";
    public static final String KEY_P25 = "p25";
    public static final String KEY_P26 = "p26";
    public static final String KEY_P27 = "p27";
    public static final String KEY_P28 = "p28";
    public static final String KEY_P29 = "p29";
    public static final String KEY_P30 = "p30";
    public static final String KEY_P31 = "p31";
    public static final String KEY_P32 = "p32";
    public static final String KEY_P33 = "p33";
    public static final String KEY_P34 = "p34";
    public static final String KEY_P35 = "p35";
    public static final String KEY_P36 = "p36";
    public static final String KEY_P37 = "p37";

    //COUNTRY
    public static String SELECTEDCOUNTRYCODE, COUNTRY_NAME = "Singapore", COUNTRY_SHORT_CODE = "SG", COUNTRY_CURRENCY = "SGD";
    /**
     * The defaults line up with the seeded country data: 65 is Singapore's dial code and 191 is
     * the id given to the Singapore row in Database_AddCountry.
     */
    public static int COUNTRY_CODE = 65, COUNTRY_INDEX = 191, SELECTEDCOUNTRYCODENumber, SELECTEDCOUNTRYCODEREFERRALNumber;
    public static String SELECTEDCOUNTRYREFERRALCODE;
    /**
     * Both lists are replaced, not cleared, by the country loaders, so code holding an old
     * reference keeps seeing the old contents.
     */
    public static ArrayList<Country> COUNTRYLIST = new ArrayList<>();
    public static ArrayList<Country> COUNTRYPOKETLIST = new ArrayList<>();

    //PROGRAM / WALLET
    public static ArrayList<Program> WALLETLIST = new ArrayList<>();
    /**
     * Rebuilt by getDataFromDB on each call: cards are programs whose type is not 3, vouchers are
     * programs of type 3, both ordered by SelectedWallet_SortBy.
     */
    public static ArrayList<Program> WALLETCARDLIST = new ArrayList<>();
    public static ArrayList<Program> WALLETVOUCHERLIST = new ArrayList<>();
    public static String SelectedBrowse_SortBy = "Nearest", SelectedBrowse_FilterBy = "";
    /**
     * getDataFromDB recognises Nearest, Newest, Expiring, Brand A-Z and Brand Z-A, or their
     * Japanese labels, ignoring case; any other value leaves both the card and voucher lists
     * empty.
     */
    public static String SelectedWallet_SortBy = "Newest";
    public static int SHOWWALLETTABMAIN = 0;
    public static int SHOWWALLETTAB = 0;
    public static int SHOWWALLETTABFROMFILTER = 0;
    public static int CONSUMERWALLETDETAILSCURRENTTAB = 0;

    public static int CONSUMER_ID = 0;             //Id of the logged-in consumer
    public static String CONSUMER_Email = "";
    public static String CONSUMER_Password = "";
    public static String CONSUMER_Name = "";
    public static String CONSUMER_Gender = "";
    public static String CONSUMER_MobileNo = "";
    public static String CONSUMER_ProfPicURL = "";
    public static int WALLETPROGRAMAVAILABILITY;
    public static String WALLETVOUCHER_NAME;
    public static String WALLETVOUCHER_DESC;
    public static String WALLETVOUCHER_TERMS;
    public static String WALLETVOUCHER_IMG;
    public static int WALLETVOUCHER_FROM;
    public static File PROFILEPICFILE_TOUPLOAD, RECEIPT_TOUPLOAD;

    //FLAG
    public static boolean NEWONPOKET = false;
    public static boolean REFRESHWALLETCARD = false;
    public static boolean REFRESHWALLETVOUCHER = false;
    public static boolean REFRESH_MYID = false;
    public static boolean CALLPNS = false;
    public static boolean TO_ADD = false, TO_WALLET = false, TO_HOME = false, TO_INBOX = false, TO_MORE = false;
    public static boolean REFRESHBROWSECARDPAGE = false;
    public static boolean REFRESHBROWSEVOUCHERPAGE = false;
    public static boolean REFRESHCOUNTRY = false;
    public static boolean REFRESHPHONECODE = false;
    public static boolean REFRESHREFERRALPHONECODE = false;
    public static boolean LOGINBYFACEBOOK = false;
    public static String currentUserFB_ID = "", currentUserFB_Name = "", currentUserFB_Email = "", currentUserFB_Gender = "", currentUserFB_DOB = "";
    public static boolean isChangePasswordPrev = false;

    public static boolean REFRESHWALLETCONTENT = false;

    //PART OF MOBILE CONNECTIVITY
    public static ConnectivityManager connectivitymanager;
    /**
     * Origin used by the Nearest wallet sort; with the default 0,0 the distances are measured from
     * that point until a location is stored here.
     */
    public static double locallatitude = 0.0;
    public static double locallongitude = 0.0;
    public static int inboxCount = 0;
    public static boolean TransactionFeedbackButtonEnable = true;
    public static int GIFTVOUCHERSTATUS = 2;

    public static boolean DOSENDGIFTACTION = false;

    public static boolean CLOSEWALLETDETAILS = false;

    public static boolean PROGRAMUPDATED = true;

    public static Program SELECTEDPROGRAM;
    public static int SELECTEDPROGRAMINDEX;
    public static String SELECTEDCOUNTRYNAME = "", SELECTEDCOUNTRYREFERRALNAME = "";

    public static boolean REFRESHPROGRAMLIST = false;

    public static boolean SELECTEDLANGUAGE_ENGLISH = true;


    public static String VOUCHERTYPE2_VALUE = "";

    //User language and country keys
    public static String USER_LANGUAGE = "India",USER_COUNTRY_CODE ="IN",USER_DIAL_COUNTRY_CODE ="";
    public static String IS_USER_LANGUAGE = "",IS_USER_LANGUAGE_KEY = "is_user_language_key",USER_LANGUAGE_KEY = "user_language_key",USER_COUNTY_CODE_KEY = "user_county_code_key",USER_DIAL_COUNTRY_CODE_KEY = "user_dial_country_code_key",SELECTEDLANGUAGE_ENGLISH_KEY = "selected_eng_language_key";

    //Custom Font
    public static Typeface FONTREGULAR, FONTLIGHT, FONTSEMIBOLD;
    public static String REGULAR_FONT, LIGHT_FONT, SEMIBOLD_FONT;

    public static String WALLET_SYNC_FLAG = "0";
    public static boolean SHOW_WALLET_TAB = false;
    public static boolean DELAY_PNS_TIMER = false;
    /**
     * Created in onCreate; getRestService returns null if it is called before the application has
     * been created.
     */
    private static RestService restService;

    //Server URL Details For Links
    public static String HTTP_NAME = "https:";
    public static String SUBDOMAIN_NAME = "dev.loyalty-app.example";
    public static String SERVER_HEADER = "betime";
    public static String SERVER_SUBHEADER = "newapi";

    public static int ENABLELOG = 0;


    public static int PARTICIPATINGHEIGHT = 0;
    public static int REWARDSHEIGHT = 0;
    public static boolean REWARDSHEIGHTCALC = true;

    /**
     * Runs once per process before any activity, so everything it assigns is ready for the screens
     * that read these statics.
     */
    @Override
    public void onCreate() {
        // Called first so the Sugar ORM base class is initialised before any database helper here
        // runs.
        super.onCreate();

        // Installs a VM policy built with no detections set, so no VM-level StrictMode checks are
        // active for the process.
        StrictMode
                .setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The application context is stored instead of the Application itself; it outlives every
        // activity, so it can be kept in a static field without pinning any screen.
        context = this.getApplicationContext();

        // JobManager.create must run before any job is scheduled; the creator added here is what
        // turns job tags into job instances.
        JobManager.create(this).addJobCreator(new ReminderJobCreator());

        //FONT
        FONTREGULAR = Typeface.createFromAsset(getAssets(), "fonts/JosefinSans-Regular.ttf");
        // The Typeface objects are loaded from assets once here and reused by the dialog helpers,
        // which expect FONTREGULAR to be set before they run.
        FONTLIGHT = Typeface.createFromAsset(getAssets(), "fonts/JosefinSans-Light.ttf");
        FONTSEMIBOLD = Typeface.createFromAsset(getAssets(), "fonts/JosefinSans-SemiBold.ttf");

        // The same asset paths are also kept as strings for code that needs a path rather than a
        // loaded Typeface.
        REGULAR_FONT="fonts/JosefinSans-Regular.ttf";
        LIGHT_FONT="fonts/JosefinSans-Light.ttf";
        SEMIBOLD_FONT="fonts/JosefinSans-SemiBold.ttf";


        //Get Resource
        res = getResources();

        //Device Info
        initSetup();

        // Get connectivity manager and status
        connectivitymanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // A default OkHttp client with no timeouts or interceptors set; the HTTP timeout constants
        // above are not applied to it.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // Responses are parsed as XML by the SimpleXML converter, and the RxJava2 adapter lets
        // RestService methods return Rx types; the base URL ends in a slash as Retrofit requires.
        restService = new Retrofit.Builder()
                .baseUrl( "https://api.loyalty-app.example/app/newapi/")
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(RestService.class);
    }

    /**
     * Shows the keyboard only when the view actually takes focus; if requestFocus fails nothing
     * happens.
     */
    public static void showSoftKeyboard(Context mContext, View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the keyboard as a soft request, so the system may decline,
            // for example when a hardware keyboard is attached.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * attachBaseContext runs before onCreate, which is the earliest point the multidex loader can
     * be installed.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Must happen before any class from a secondary dex file is loaded, otherwise those
        // classes fail to resolve on devices without native multidex.
        MultiDex.install(this);
    }


    /**
     * Initialize Setup
     */
    private void initSetup() {
        // SDK_INT is stored as text, e.g. 29 becomes "29", because the device fields are kept as
        // strings.
        ANDROID_VERSION = String.valueOf(android.os.Build.VERSION.SDK_INT);
        DEVICE_MODEL = getDeviceName();
        APP_VERSION = getAppVersion(this);
    }


    /**
     * Runs during static initialisation to fill TIME_ZONE, so the zone ID is captured when the
     * class first loads and later changes to the device zone are not reflected.
     */
    static private String getTimeZone() {
        final Calendar calendar = Calendar.getInstance();
        final TimeZone timeZone = calendar.getTimeZone();

        // Returns the zone ID form such as "Asia/Singapore", not an offset.
        return timeZone.getID();
    }

    /**
     * Builds a readable model name without repeating the maker: maker "maker" and model "Z5" give
     * "Maker Z5", while model "maker Z5" already starts with the maker and gives "Maker Z5" from
     * the model alone.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case sensitive, so a model that repeats the maker in different case still
        // gets the maker prefixed.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Falls back to "0" when the package cannot be found, matching the default of APP_VERSION.
     */
    public static String getAppVersion(Context context)
    {
        String result="0";
        try {
            // Flag 0 asks for no extra package details; only versionName is read.
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Returns an identifier and also stores it in DEVICE_IMEI as a side effect.
     */
    @SuppressLint("HardwareIds")
    public static String getIMEI(Context context) {
        // From Android Q onward the settings ANDROID_ID is used and the telephony path is not
        // touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DEVICE_IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // On older versions getDeviceId needs the phone-state permission; when it returns
            // null, for instance on a device without telephony, ANDROID_ID is used instead.
            if (telephonyMgr.getDeviceId() != null) {
                DEVICE_IMEI = telephonyMgr.getDeviceId();
            } else {
                DEVICE_IMEI = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return DEVICE_IMEI;
    }

    /**
     * Only the first character is changed; "maker" becomes "Maker", an already upper-case start is
     * returned unchanged, and null or empty input gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // A non-letter first character is neither upper case nor changed by toUpperCase, so "1abc"
        // comes back as "1abc".
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }



    /**
     * Hide soft keyboard
     */
    public static void hideKeyBoard(Context mContext, View view) {
        // The view only supplies a window token, so any view attached to the current window will
        // do.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with a forced show.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Show alert dialog - one button
     */
    public static void AlertDialogOneButton(Activity act, String message, String button) {
        // The dismiss-only button closes the dialog without any callback to the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setMessage(message)
                .setPositiveButton(button, (dialog, id) -> dialog.dismiss());
        AlertDialog alertD = builder.create();
        // show() must come before findViewById, since the dialog's views are only built when it is
        // shown; looked up earlier they would be null.
        alertD.show();
        // android.R.id.message and button1 are the framework ids for the message text and the
        // positive button.
        TextView msgTxt = (TextView) alertD.findViewById(android.R.id.message);
        Button btn = (Button) alertD.findViewById(android.R.id.button1);
        msgTxt.setTypeface(FONTREGULAR);
        btn.setTypeface(FONTREGULAR);
    }

    /**
     * Same pattern as AlertDialogOneButton but with a title and a fixed "OK" label; fonts are
     * applied after show() for the same reason.
     */
    public static void showAlertOkay(Activity act, String title, final String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setTitle(title).setMessage(message)
                .setPositiveButton("OK",(dialog, id) -> dialog.dismiss());

        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

        // The title view is not restyled, only the message and the button.
        TextView msgTxt = (TextView) alertDialog.findViewById(android.R.id.message);
        Button btn = (Button) alertDialog.findViewById(android.R.id.button1);
        msgTxt.setTypeface(FONTREGULAR);
        btn.setTypeface(FONTREGULAR);
    }

    /**
     * Cuts a server response at its marker before decoding; for "abc*%8%*xyz" only "abc" is
     * decoded.
     */
    public static String splittingPattern(String str) {
        Pattern p;
        Matcher m;
        // using matcher() method to find
        // matches of pattern in string
        p = Pattern.compile("[*][%][8][%][*]");
        // The character-class pattern matches the literal five characters "*%8%*", so '*' needs no
        // escaping.
        m = p.matcher(str);

        // Only the text before the first "*%8%*" marker is passed on to DecodeResponse. With no
        // marker, the whole string is passed on.
        if (m.find()) {
            // Only the first marker matters; any later marker stays in the part that is kept.
            str = str.substring(0, m.start());
        }

        // Decoding happens after the cut, so the marker and the text after it never reach
        // DecodeResponse.
        str = DecodingModifiers.DecodeResponse(str);
        return str;
    }

    /**
     * Mirror of splittingPattern that keeps the text after the first marker; for "abc*%8%*xyz" it
     * decodes "xyz", and with no marker the whole string is decoded.
     */
    public static String getServerTime(String str) {
        Pattern p;
        Matcher m;
        // using matcher() method to find
        // matches of pattern in string
        p = Pattern.compile("[*][%][8][%][*]");
        m = p.matcher(str);

        if (m.find()) {
            // m.end() points just past the marker, so none of its characters are kept.
            str = str.substring(m.end());
        }
        str = DecodingModifiers.DecodeResponse(str);
        return str;
    }

    /**
     * Returns a random upper-case letter from 'H' to 'Y'.
     */
    public static char getRandomNumberBetweenAndToCharacter() {
        char rand = 0;
        Random rn = new Random();
        // nextInt(19) gives 0 to 18, so randomNum falls in 71 to 89, the codes for 'G' to 'Y'.
        int range = 90 - 71;
        int randomNum = rn.nextInt(range) + 71;
        // The lowest value, 71 ('G'), is mapped to 'H', so 'G' never appears and 'H' is twice as
        // likely as any other letter.
        if (randomNum == 71)
            rand = 'H';
        else
            rand = (char) randomNum;
        return rand;
    }

    /**
     * Returns whole days from fromDate to toDate; the result is negative when toDate is earlier.
     */
    public static long getDateDifference(Date fromDate, Date toDate) {
        // Raw millisecond difference; both dates must be non-null.
        long diff = toDate.getTime() - fromDate.getTime();
        // TimeUnit.convert truncates toward zero, so 36 hours gives 1 day and minus 36 hours gives
        // -1 day.
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    /**
     * Get ProgramList from DB
     */
    public static void getDataFromDB()
    {
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"SELECT * FROM Program WHERE consumer_id = ?",String.valueOf(CONSUMER_ID));
        // WALLETLIST holds every program of the current consumer in query order, whatever sort is
        // selected.
        WALLETLIST = new ArrayList<>();
        WALLETLIST.addAll(programList);

        // Start as empty lists so an unrecognised sort value ends with empty card and voucher
        // lists rather than stale ones.
        List<Program> cardList  =  new ArrayList<>();
        List<Program> voucherList  =  new ArrayList<>();

        // Nearest sort: each program is ranked by its closest participating outlet, measured from
        // locallatitude and locallongitude.
        if(SelectedWallet_SortBy.equalsIgnoreCase("Nearest") || SelectedWallet_SortBy.equalsIgnoreCase("近い順")){
            //GET DATA FROM SUGAR DATABASE
            cardList  =  Program.findWithQuery(Program.class,"SELECT * FROM Program WHERE consumer_id = ? AND program_type <> ?",""+CONSUMER_ID,"3");
            // Nothing to rank for an empty list; the lookups below assume at least one program.
            if(!cardList.isEmpty()){
                // distanceList is kept index for index with cardList; every swap in the sort moves
                // both together so the pairing holds.
                ArrayList<Double> distanceList = new ArrayList<>();
                for (int prgmPos = 0; prgmPos< cardList.size(); prgmPos++)
                {
                    // Distance is measured per outlet, and the program keeps the smallest value
                    // among its outlets.
                    List<ParticipatingOutlet> prgmOutletList = cardList.get(prgmPos).getOutletList();
                    // A program with no outlets keeps 0, so it sorts as if it were the nearest.
                    double finalDistance = 0;

                    // For outlets at 3.0 km, 1.2 km and 2.5 km, the first sets 3.0, the second
                    // lowers it to 1.2 and the third leaves it at 1.2.
                    for(int outletPos =0; outletPos < prgmOutletList.size(); outletPos++)
                    {
                        // The first outlet seeds the minimum, so the starting value 0 is not
                        // compared against real distances.
                        if(outletPos==0)
                        {
                            // "K" returns kilometres; the same unit is used for every outlet, so
                            // distances compare correctly.
                            finalDistance = getLocationDistance(locallatitude, locallongitude,
                                    prgmOutletList.get(outletPos).getOutletLatitude(),
                                    prgmOutletList.get(outletPos).getOutletLongitude(),"K");
                        }
                        else
                        {
                            // A strictly smaller distance is needed to replace the current
                            // minimum; the distance is computed once for the test and again for
                            // the assignment.
                            if(finalDistance > getLocationDistance(locallatitude, locallongitude,
                                    prgmOutletList.get(outletPos).getOutletLatitude(),
                                    prgmOutletList.get(outletPos).getOutletLongitude(),"K"))
                            {
                                finalDistance = getLocationDistance(locallatitude, locallongitude,
                                        prgmOutletList.get(outletPos).getOutletLatitude(),
                                        prgmOutletList.get(outletPos).getOutletLongitude(),"K");
                            }
                        }
                    }
                    // Debug trace of each program's nearest distance; it has no effect on the
                    // ordering.
                    Timber.d("distance: %s", String.valueOf(finalDistance));

                    //we need to add the amount of distance of each program to the array to prepare for sorting
                    distanceList.add(finalDistance);
                }

                //BUBBLE SORT by nearest outlet distance
                for (int x = 0; x < cardList.size(); x++) {
                    // Each full pass moves the largest remaining distance to the end; size passes
                    // are enough to order the whole list.
                    for (int y = 1; y < cardList.size(); y++) {
                        // Strict greater-than leaves equal distances in place, so programs with
                        // the same distance keep their query order.
                        if (distanceList.get(y - 1) > distanceList.get(y)) {
                            Program temp = cardList.get(y - 1);
                            double tempdistance = distanceList.get(y - 1);
                            cardList.set(y - 1, cardList.get(y));
                            distanceList.set(y - 1, distanceList.get(y));
                            cardList.set(y, temp);
                            distanceList.set(y, tempdistance);
                        }
                    }
                }
            }
            //GET DATA FROM SUGAR DATABASE
            voucherList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type = ?",String.valueOf(CONSUMER_ID),"3");
            // Vouchers are ranked the same way as cards, with their own distance list.
            if(!voucherList.isEmpty()){
                ArrayList<Double> distanceList = new ArrayList<>();
                // A new distance list for vouchers, paired by index with voucherList.
                for (int prgmPos = 0; prgmPos< voucherList.size(); prgmPos++)
                {
                    List<ParticipatingOutlet> prgmOutletList = voucherList.get(prgmPos).getOutletList();
                    double finalDistance = 0;

                    // Same minimum search as for cards: the first outlet seeds the value, later
                    // outlets only lower it.
                    for(int outletPos =0; outletPos < prgmOutletList.size(); outletPos++)
                    {
                        if(outletPos==0)
                        {
                            finalDistance = getLocationDistance(locallatitude, locallongitude,
                                    prgmOutletList.get(outletPos).getOutletLatitude(),
                                    prgmOutletList.get(outletPos).getOutletLongitude(),"K");
                        }
                        else
                        {
                            if(finalDistance > getLocationDistance(locallatitude, locallongitude,
                                    prgmOutletList.get(outletPos).getOutletLatitude(),
                                    prgmOutletList.get(outletPos).getOutletLongitude(),"K"))
                            {
                                finalDistance = getLocationDistance(locallatitude, locallongitude,
                                        prgmOutletList.get(outletPos).getOutletLatitude(),
                                        prgmOutletList.get(outletPos).getOutletLongitude(),"K");
                            }
                        }
                    }
                    //we need to add the amount of distance of each program to the array to prepare for sorting
                    distanceList.add(finalDistance);
                }

                //BUBBLE SORT by nearest outlet distance
                for (int x = 0; x < voucherList.size(); x++) {
                    // Same bubble sort as for cards, swapping voucherList and distanceList
                    // together.
                    for (int y = 1; y < voucherList.size(); y++) {
                        // Equal distances are not swapped, so the query order is kept for ties.
                        if (distanceList.get(y - 1) > distanceList.get(y)) {
                            Program temp = voucherList.get(y - 1);
                            double tempdistance = distanceList.get(y - 1);
                            voucherList.set(y - 1, voucherList.get(y));
                            distanceList.set(y - 1, distanceList.get(y));
                            voucherList.set(y, temp);
                            distanceList.set(y, tempdistance);
                        }
                    }
                }
            }
        }else{
            // Newest relies on the Sugar row id growing with each insert, so id DESC puts the most
            // recently saved programs first.
            if(SelectedWallet_SortBy.equalsIgnoreCase("Newest") || SelectedWallet_SortBy.equalsIgnoreCase("最新順"))
            {
                //GET DATA FROM SUGAR DATABASE
                cardList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY id DESC",String.valueOf(CONSUMER_ID),"3");
                // Vouchers use the same descending id order as cards.
                voucherList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type = ? ORDER BY id DESC",String.valueOf(CONSUMER_ID),"3");
            }
        }

        // This is a separate if from the Nearest/Newest branch; when the sort is Nearest or Newest
        // it fails and falls to the brand checks, which also fail, so the lists built above are
        // kept.
        if(SelectedWallet_SortBy.equalsIgnoreCase("Expiring") || SelectedWallet_SortBy.equalsIgnoreCase("失効順"))
        {
            //GET DATA FROM SUGAR DATABASE
            cardList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type <> ?",""+CONSUMER_ID,"3");
            // Expiring sort: programs are ranked by whole days between today and their expiry
            // date, soonest first.
            if(!cardList.isEmpty()){
                // Overwritten for each program inside the loop; the starting value is never used
                // in a comparison.
                Date examDate = new Date();
                // Stays null if today's date cannot be parsed; the error is only logged.
                Date todayDate = null;
                // Today's date comes from MyDateUtil so that it matches how expiry dates are
                // parsed below.
                try {
                    todayDate = MyDateUtil.getTodayDate();
                } catch (ParseException e) {
                    Timber.e( e.getMessage() );
                }
                // Paired by index with cardList, like distanceList in the Nearest sort.
                ArrayList<Long> differenceList = new ArrayList<>();
                // For-each order matches list order, so the difference added for each program
                // lines up with its index.
                for (Program r : cardList) {

                    // Expiry strings are parsed with MyDateUtil's shared format; an unparseable
                    // date is logged and treated as missing.
                    try {
                        examDate = MyDateUtil.getFormat().parse(r.getProgramExpiryDate());
                    } catch (ParseException e) {
                        Timber.e( e.getMessage() );
                        examDate = null;
                    }
                    // A missing expiry becomes Long.MAX_VALUE so it sorts after every real date;
                    // with expiries 10, 3 and missing days away the order is 3, 10, then missing.
                    long difference = examDate == null ? Long.MAX_VALUE : CommonUtil.getDateDifference(todayDate, examDate);

                    // Past expiries give negative differences and so sort ahead of future ones.
                    differenceList.add(difference);
                }
                //BUBBLE SORT
                for (int x = 0; x < cardList.size(); x++)
                {
                    // Same pass structure as the distance sort, working on longs.
                    for (int y = 1; y < cardList.size(); y++)
                    {
                        // Strict comparison leaves programs with the same day count in query
                        // order.
                        if (differenceList.get(y - 1) > differenceList.get(y)) {
                            Program temp = cardList.get(y - 1);
                            long tempdistance = differenceList.get(y - 1);
                            cardList.set(y - 1, cardList.get(y));
                            differenceList.set(y - 1, differenceList.get(y));
                            cardList.set(y, temp);
                            differenceList.set(y, tempdistance);
                        }
                    }
                }
            }
            //GET DATA FROM SUGAR DATABASE
            voucherList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type = ?",String.valueOf(CONSUMER_ID),"3");
            // Vouchers are ranked by expiry the same way, with their own difference list.
            if(!voucherList.isEmpty()){
                Date examDate = new Date();
                Date todayDate = null;
                // Here a parse failure prints a stack trace instead of going through Timber; the
                // result is otherwise the same.
                try {
                    todayDate = MyDateUtil.getTodayDate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ArrayList<Long> differenceList  = new ArrayList<>();
                // Each voucher's expiry is parsed and turned into a day count, lined up with its
                // index.
                for (Program r : voucherList) {

                    try {
                        examDate = MyDateUtil.getFormat().parse(r.getProgramExpiryDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                        examDate = null;
                    }
                    // Missing or unparseable expiry again becomes Long.MAX_VALUE and sorts last.
                    long difference = examDate == null ? Long.MAX_VALUE : CommonUtil.getDateDifference(todayDate, examDate);

                    differenceList.add(difference);
                }
                //BUBBLE SORT
                for (int x = 0; x < voucherList.size(); x++)
                {
                    // Bubble sort on the voucher day counts, moving each voucher with its value.
                    for (int y = 1; y < voucherList.size(); y++)
                    {
                        if (differenceList.get(y - 1) > differenceList.get(y)) {
                            Program temp = voucherList.get(y - 1);
                            long tempdistance = differenceList.get(y - 1);
                            voucherList.set(y - 1, voucherList.get(y));
                            differenceList.set(y - 1, differenceList.get(y));
                            voucherList.set(y, temp);
                            differenceList.set(y, tempdistance);
                        }
                    }
                }
            }
        }else{
            // Brand sorts let SQLite order by merchant_name, so no sorting is done in Java.
            if(SelectedWallet_SortBy.equalsIgnoreCase("Brand A-Z") || SelectedWallet_SortBy.equalsIgnoreCase("店舗名順→"))
            {
                //GET DATA FROM SUGAR DATABASE
                cardList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name ASC",""+CONSUMER_ID,"3");
                voucherList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name ASC",""+CONSUMER_ID,"3");
            }
            else
            {
                // Z-A reverses the same column; if none of the labels matched, both lists stay
                // empty.
                if(SelectedWallet_SortBy.equalsIgnoreCase("Brand Z-A") || SelectedWallet_SortBy.equalsIgnoreCase("店舗名順←"))
                {
                    //GET DATA FROM SUGAR DATABASE
                    cardList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type <> ? ORDER BY merchant_name DESC",""+CONSUMER_ID,"3");
                    voucherList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_type = ? ORDER BY merchant_name DESC",""+CONSUMER_ID,"3");
                }
            }
        }

        //UPDATE THE SORTED WALLET LISTS FOR CARDS AND VOUCHERS
        WALLETCARDLIST = new ArrayList<>();
        // The shared lists are replaced with new instances rather than cleared, so adapters
        // holding the old lists do not change until they take the new ones.
        WALLETCARDLIST.addAll(cardList);
        // The voucher list gets the same treatment as the card list.
        WALLETVOUCHERLIST = new ArrayList<>();
        WALLETVOUCHERLIST.addAll(voucherList);
    }

    /**
     * Get CountryList from DB
     */
    public static void Database_GetCountry(){

        // When NEWONPOKET is set, both country tables are wiped and seeded again, and the seeders
        // reload the shared lists.
        if(NEWONPOKET){
            // deleteAll runs before seeding so the inserts do not duplicate existing rows.
            Country.deleteAll(Country.class);
            CountryPoket.deleteAll(CountryPoket.class);
            // The full table is seeded first, then the shorter list; each seeder reloads its own
            // list.
            Database_AddCountry();
            Database_AddPoketCountry();
        }else{
            //GET DATA FROM SUGAR DATABASE
            List<Country> programList  =  Country.findWithQuery(Country.class,"Select * from Country");
            // An empty table means it has not been seeded yet, so it is seeded now, which also
            // fills COUNTRYLIST.
            if(programList.isEmpty()){
                Database_AddCountry();
            }else{
                // A new list instance is assigned, so earlier references to COUNTRYLIST keep their
                // old contents.
                COUNTRYLIST = new ArrayList<>();
                COUNTRYLIST.addAll(programList);
            }

            //GET DATA FROM SUGAR DATABASE
            List<CountryPoket> countryList  =  CountryPoket.findWithQuery(CountryPoket.class,"Select * from Country_Poket");
            // The shorter country table is checked the same way: seeded if empty, otherwise copied
            // into memory.
            if(countryList.isEmpty()){
                Database_AddPoketCountry();
            }else if(!countryList.isEmpty()){
                // CountryPoket rows are copied into plain Country objects, so COUNTRYPOKETLIST
                // holds the same type as COUNTRYLIST.
                COUNTRYPOKETLIST = new ArrayList<>();
                // Each row is converted field by field in query order.
                for (int i = 0; i < countryList.size(); i++) {
                    // Fields are passed in the order id, name, dial code, short code, currency.
                    COUNTRYPOKETLIST.add(new Country(countryList.get(i).getCountryId(),
                            countryList.get(i).getCountryName(),countryList.get(i).getCountryCode(),
                            countryList.get(i).getCountryShortCode(),countryList.get(i).getCountryCurrencyCode()));
                }
            }
        }
    }

    /**
     * Looks a country name up by its dial code and stores it in SELECTEDCOUNTRYNAME.
     */
    public static String getMobileCountry(String selectedPhoneNumber){

        // Several rows share a dial code (for example 1 and 61), so more than one may match.
        List<Country> programList  =  Country.findWithQuery(Country.class,"Select * from Country where countrycode = ?",selectedPhoneNumber);
        // Only the first match is used; with no match SELECTEDCOUNTRYNAME is left as it was, so
        // the previous name, initially "", is returned.
        if(!programList.isEmpty()){
            SELECTEDCOUNTRYNAME = programList.get(0).getCountryName();
        }

        // The shared field is returned, so the caller and other screens see the same value.
        return SELECTEDCOUNTRYNAME;
    }

    /**
     * Inserts 240 country rows without checking for existing ones, so calling it on a filled table
     * duplicates every row; Database_GetCountry deletes or checks the table before calling it.
     */
    public static void Database_AddCountry(){
        // Arguments are id, name, dial code, short code and currency, all as strings.
        Country country = new Country("1","Afghanistan","93","AF","AFN");
        country.save();
        country = new Country("2","Albania","355","AL","ALL");
        country.save();
        country = new Country("3","Algeria","213","DZ","DZD");
        country.save();
        country = new Country("4","American Samoa","1684","AS","USD");
        country.save();
        country = new Country("5","Andorra","376","AD","EUR");
        country.save();
        country = new Country("6","Angola","244","AO","AOA");
        country.save();
        country = new Country("7","Anguilla","1264","AI","XCD");
        country.save();
        country = new Country("8","Antarctica","672","AQ","");
        country.save();
        country = new Country("9","Antigua and Barbuda","1268","AG","XCD");
        country.save();
        country = new Country("10","Argentina","54","AR","ARS");
        country.save();
        country = new Country("11","Armenia","374","AM","AMD");
        country.save();
        country = new Country("12","Aruba","297","AW","AWG");
        country.save();
        country = new Country("13","Australia","61","AU","AUD");
        country.save();
        country = new Country("14","Austria","43","AT","EUR");
        country.save();
        country = new Country("15","Azerbaijan","994","AZ","AZN");
        country.save();
        country = new Country("16","Bahamas","1242","BS","BSD");
        country.save();
        country = new Country("17","Bahrain","973","BH","BHD");
        country.save();
        country = new Country("18","Bangladesh","880","BD","BDT");
        country.save();
        country = new Country("19","Barbados","1246","BB","BBD");
        country.save();
        country = new Country("20","Belarus","375","BY","BYR");
        country.save();
        country = new Country("21","Belgium","32","BE","EUR");
        country.save();
        country = new Country("22","Belize","501","BZ","BZD");
        country.save();
        country = new Country("23","Benin","229","BJ","XOF");
        country.save();
        country = new Country("24","Bermuda","1441","BM","BMD");
        country.save();
        country = new Country("25","Bhutan","975","BT","BTN");
        country.save();
        country = new Country("26","Bolivia","591","BO","BOB");
        country.save();
        country = new Country("27","Bosnia and Herzegovina","387","BA","BAM");
        country.save();
        country = new Country("28","Botswana","267","BW","BWP");
        country.save();
        country = new Country("29","Brazil","55","BR","BRL");
        country.save();
        country = new Country("30","British Indian Ocean Territory","246","IO","USD");
        country.save();
        country = new Country("31","Brunei","673","BN","BND");
        country.save();
        country = new Country("32","Bulgaria","359","BG","BGN");
        country.save();
        country = new Country("33","Burkina Faso","226","BF","XOF");
        country.save();
        country = new Country("34","Burundi","257","BI","BIF");
        country.save();
        country = new Country("35","Cambodia","855","KH","KHR");
        country.save();
        country = new Country("36","Cameroon","237","CM","XAF");
        country.save();
        country = new Country("37","Canada","1","CA","CAD");
        country.save();
        country = new Country("38","Cape Verde","238","CV","CVE");
        country.save();
        country = new Country("39","Cayman Islands","1345","KY","KYD");
        country.save();
        country = new Country("40","Central African Republic","236","CF","XAF");
        country.save();
        country = new Country("41","Chad","235","TD","XAF");
        country.save();
        country = new Country("42","Chile","56","CL","CLP");
        country.save();
        country = new Country("43","China","86","CN","CNY");
        country.save();
        country = new Country("44","Christmas Island","61","CX","AUD");
        country.save();
        country = new Country("45","Cocos (Keeling) Islands","61","CC","AUD");
        country.save();
        country = new Country("46","Colombia","57","CO","COP");
        country.save();
        country = new Country("47","Comoros","269","KM","KMF");
        country.save();
        country = new Country("48","Congo","242","CG","XAF");
        country.save();
        country = new Country("49","Cook Islands","682","CK","NZD");
        country.save();
        country = new Country("50","Costa Rica","506","CR","CRC");
        country.save();
        country = new Country("51","Cotedivoire","225","CI","XOF");
        country.save();
        country = new Country("52","Croatia","385","HR","HRK");
        country.save();
        country = new Country("53","Cuba","53","CU","CUP");
        country.save();
        country = new Country("54","Cyprus","357","CY","CYP");
        country.save();
        country = new Country("55","Czech Republic","420","CZ","CZK");
        country.save();
        country = new Country("56","Democratic Republic of the Congo","243","CD","CDF");
        country.save();
        country = new Country("57","Denmark","45","DK","DKK");
        country.save();
        country = new Country("58","Djibouti","253","DJ","DJF");
        country.save();
        country = new Country("59","Dominica","1767","DM","XCD");
        country.save();
        country = new Country("60","Dominican Republic","1809","DO","DOP");
        country.save();
        country = new Country("61","Ecuador","593","EC","USD");
        country.save();
        country = new Country("62","Egypt","20","EG","EGP");
        country.save();
        country = new Country("63","El Salvador","503","SV","SVC");
        country.save();
        country = new Country("64","Equatorial Guinea","240","GQ","XAF");
        country.save();
        country = new Country("65","Eritrea","291","ER","ERN");
        country.save();
        country = new Country("66","Estonia","372","EE","EUR");
        country.save();
        country = new Country("67","Ethiopia","251","ET","ETB");
        country.save();
        country = new Country("68","Falkland Islands (Malvinas)","500","FK","FKP");
        country.save();
        country = new Country("69","Faroe Islands","298","FO","DKK");
        country.save();
        country = new Country("70","Fiji","679","FJ","FJD");
        country.save();
        country = new Country("71","Finland","358","FI","EUR");
        country.save();
        country = new Country("72","France","33","FR","EUR");
        country.save();
        country = new Country("73","French Guiana","594","GF","EUR");
        country.save();
        country = new Country("74","French Polynesia","689","PF","XPF");
        country.save();
        country = new Country("75","Gabon","241","GA","XAF");
        country.save();
        country = new Country("76","Gambia","220","GM","GMD");
        country.save();
        country = new Country("77","Georgia","995","GE","GEL");
        country.save();
        country = new Country("78","Germany","49","DE","EUR");
        country.save();
        country = new Country("79","Ghana","233","GH","GHS");
        country.save();
        country = new Country("80","Gibraltar","350","GI","GIP");
        country.save();
        country = new Country("81","Greece","30","GR","EUR");
        country.save();
        country = new Country("82","Greenland","299","GL","DKK");
        country.save();
        country = new Country("83","Grenada","1473","GD","XCD");
        country.save();
        country = new Country("84","Guadaloupe","590","GP","EUR");
        country.save();
        country = new Country("85","Guam","1671","GU","USD");
        country.save();
        country = new Country("86","Guatemala","502","GT","GTQ");
        country.save();
        country = new Country("87","Guinea","224","GN","GNF");
        country.save();
        country = new Country("88","Guinea-Bissau","245","GW","GWP");
        country.save();
        country = new Country("89","Guyana","592","GY","GYD");
        country.save();
        country = new Country("90","Haiti","509","HT","HTG");
        country.save();
        country = new Country("91","Honduras","504","HN","HNL");
        country.save();
        country = new Country("92","Hong Kong","852","HK","HKD");
        country.save();
        country = new Country("93","Hungary","36","HU","HUF");
        country.save();
        country = new Country("94","Iceland","354","IS","ISK");
        country.save();
        country = new Country("95","India","91","IN","INR");
        country.save();
        country = new Country("96","Indonesia","62","ID","IDR");
        country.save();
        country = new Country("97","Iran","98","IR","IRR");
        country.save();
        country = new Country("98","Iraq","964","IQ","IQD");
        country.save();
        country = new Country("99","Ireland","353","IE","EUR");
        country.save();
        country = new Country("100","Isle of Man","44","IM","GBP");
        country.save();
        country = new Country("101","Israel","972","IL","ILS");
        country.save();
        country = new Country("102","Italy","39","IT","EUR");
        country.save();
        country = new Country("103","Jamaica","1876","JM","JMD");
        country.save();
        country = new Country("104","Japan","81","JP","JPY");
        country.save();
        country = new Country("105","Jordan","962","JO","JOD");
        country.save();
        country = new Country("106","Kazakhstan","7","KZ","KZT ");
        country.save();
        country = new Country("107","Kenya","254","KE","KES");
        country.save();
        country = new Country("108","Kiribati","686","KI","AUD");
        country.save();
        country = new Country("109","Kuwait","965","KW","KWD");
        country.save();
        country = new Country("110","Kyrgyzstan","996","KG","KGS");
        country.save();
        country = new Country("111","Laos","856","LA","LAK");
        country.save();
        country = new Country("112","Latvia","371","LV","LVL");
        country.save();
        country = new Country("113","Lebanon","961","LB","LBP");
        country.save();
        country = new Country("114","Lesotho","266","LS","LSL");
        country.save();
        country = new Country("115","Liberia","231","LR","LRD");
        country.save();
        country = new Country("116","Libya","218","LY","LYD");
        country.save();
        country = new Country("117","Liechtenstein","423","LI","CHF");
        country.save();
        country = new Country("118","Lithuania","370","LT","LTL");
        country.save();
        country = new Country("119","Luxembourg","352","LU","EUR");
        country.save();
        country = new Country("120","Macao","853","MO","MOP");
        country.save();
        country = new Country("121","Macedonia","389","MK","MKD");
        country.save();
        country = new Country("122","Madagascar","261","MG","MGA");
        country.save();
        country = new Country("123","Malawi","265","MW","MWK");
        country.save();
        country = new Country("124","Malaysia","60","MY","MYR");
        country.save();
        country = new Country("125","Maldives","960","MV","MVR");
        country.save();
        country = new Country("126","Mali","223","ML","XOF");
        country.save();
        country = new Country("127","Malta","356","MT","EUR");
        country.save();
        country = new Country("128","Marshall Islands","692","MH","USD");
        country.save();
        country = new Country("129","Martinique","596","MQ","EUR");
        country.save();
        country = new Country("130","Mauritania","222","MR","MRO");
        country.save();
        country = new Country("131","Mauritius","230","MU","MUR");
        country.save();
        country = new Country("132","Mayotte","262","YT","EUR");
        country.save();
        country = new Country("133","Mexico","52","MX","MXN");
        country.save();
        country = new Country("134","Micronesia","691","FM","USD");
        country.save();
        country = new Country("135","Moldava","373","MD","MDL");
        country.save();
        country = new Country("136","Monaco","377","MC","EUR");
        country.save();
        country = new Country("137","Mongolia","976","MN","MNT");
        country.save();
        country = new Country("138","Montenegro","382","ME","EUR");
        country.save();
        country = new Country("139","Montserrat","1664","MS","XCD");
        country.save();
        country = new Country("140","Morocco","212","MA","MAD");
        country.save();
        country = new Country("141","Mozambique","258","MZ","MZN");
        country.save();
        country = new Country("142","Myanmar","95","MM","MMK");
        country.save();
        country = new Country("143","Namibia","264","NA","NAD");
        country.save();
        country = new Country("144","Nauru","674","NR","AUD");
        country.save();
        country = new Country("145","Nepal","977","NP","NPR");
        country.save();
        // Ids 147 and 146 are saved in that order, and so are 227 and 226 further down; the ids
        // are data, not row positions.
        country = new Country("147","Netherlands Antilles","599","","ANG");
        country.save();
        country = new Country("146","Netherlands","31","NL","EUR");
        country.save();

        country = new Country("148","New Caledonia","687","NC","XPF");
        country.save();
        country = new Country("149","New Zealand","64","NZ","NZD");
        country.save();
        country = new Country("150","Nicaragua","505","NI","NIO");
        country.save();
        country = new Country("151","Niger","227","NE","XOF");
        country.save();
        country = new Country("152","Nigeria","234","NG","NGN");
        country.save();
        country = new Country("153","Niue","683","NU","NZD");
        country.save();
        country = new Country("154","Norfolk Island","672","NF","AUD");
        country.save();
        country = new Country("155","North Korea","850","","KPW");
        country.save();
        country = new Country("156","Northern Mariana Islands","1670","MP","USD");
        country.save();
        country = new Country("157","Norway","47","NO","NOK");
        country.save();
        country = new Country("158","Oman","968","OM","OMR");
        country.save();
        country = new Country("159","Pakistan","92","PK","PKR");
        country.save();
        country = new Country("160","Palau","680","PW","USD");
        country.save();
        country = new Country("161","Palestinian Territory","970","PS","");
        country.save();
        country = new Country("162","Panama","507","PA","PAB");
        country.save();
        country = new Country("163","Papua New Guinea","675","PG","PGK");
        country.save();
        country = new Country("164","Paraguay","595","PY","PYG");
        country.save();
        country = new Country("165","Peru","51","PE","PEN");
        country.save();
        country = new Country("166","Philippine","63","PH","PHP");
        country.save();
        country = new Country("167","Pitcairn","870","PN","NZD");
        country.save();
        country = new Country("168","Poland","48","PL","PLN");
        country.save();
        country = new Country("169","Portugal","351","PT","EUR");
        country.save();
        country = new Country("170","Puerto Rico","1","PR","USD");
        country.save();
        country = new Country("171","Qatar","974","QA","QAR");
        country.save();
        country = new Country("172","Reunion","262","RE","EUR");
        country.save();
        country = new Country("173","Romania","40","RO","RON");
        country.save();
        country = new Country("174","Russia","7","RU","RUB");
        country.save();
        country = new Country("175","Rwanda","250","RW","RWF");
        country.save();
        country = new Country("176","Saint Barthelemy","590","BL","EUR");
        country.save();
        country = new Country("177","Saint Helena","290","SH","SHP");
        country.save();
        country = new Country("178","Saint Kitts and Nevis","1869","KN","XCD");
        country.save();
        country = new Country("179","Saint Lucia","1758","LC","XCD");
        country.save();
        country = new Country("180","Saint Martin","1599","MF","EUR");
        country.save();
        country = new Country("181","Saint Pierre and Miquelon","508","PM","EUR");
        country.save();
        country = new Country("182","Saint Vincent and the Grenadines","1784","VC","XCD");
        country.save();
        country = new Country("183","Samoa","685","WS","WST");
        country.save();
        country = new Country("184","San Marino","378","SM","EUR");
        country.save();
        country = new Country("185","Sao Tome and Principe","239","ST","STD");
        country.save();
        country = new Country("186","Saudi Arabia","966","SA","SAR");
        country.save();
        country = new Country("187","Senegal","221","SN","XOF");
        country.save();
        country = new Country("188","Serbia","381","RS","RSD");
        country.save();
        country = new Country("189","Seychelles","248","SC","SCR");
        country.save();
        country = new Country("190","Sierra Leone","232","SL","SLL");
        country.save();
        country = new Country("191","Singapore","65","SG","SGD");
        country.save();
        country = new Country("192","Slovakia","421","SK","EUR");
        country.save();
        country = new Country("193","Slovenia","386","SI","EUR");
        country.save();
        country = new Country("194","Solomon Islands","677","SB","SBD");
        country.save();
        country = new Country("195","Somalia","252","SO","SOS");
        country.save();
        country = new Country("196","South Africa","27","ZA","ZAR");
        country.save();
        country = new Country("197","South Georgia and the South Sandwich Islands","500","GS","");
        country.save();
        country = new Country("198","South Korea","82","","");
        country.save();
        country = new Country("199","Spain","34","ES","EUR");
        country.save();
        country = new Country("200","Sri Lanka","94","LK","LKR");
        country.save();
        country = new Country("201","Sudan","249","SD","SDG");
        country.save();
        country = new Country("202","Suriname","597","SR","SRD");
        country.save();
        country = new Country("203","Svalbard and Jan Mayen","47","SJ","NOK");
        country.save();
        country = new Country("204","Swaziland","268","SZ","SZL");
        country.save();
        country = new Country("205","Sweden","46","SE","SEK");
        country.save();
        country = new Country("206","Switzerland","41","CH","CHF");
        country.save();
        country = new Country("207","Syria","963","SY","SYP");
        country.save();
        country = new Country("208","Taiwan","886","TW","TWD");
        country.save();
        country = new Country("209","Tajikistan","992","TJ","TJS");
        country.save();
        country = new Country("210","Tanzania","255","TZ","TZS");
        country.save();
        country = new Country("211","Thailand","66","TH","THB");
        country.save();
        country = new Country("212","Timor-Leste","670","TL","USD");
        country.save();
        country = new Country("213","Togo","228","TG","XOF");
        country.save();
        country = new Country("214","Tokelau","690","TK","NZD");
        country.save();
        country = new Country("215","Tonga","676","TO","TOP");
        country.save();
        country = new Country("216","Trinidad and Tobago","1868","TT","TTD");
        country.save();
        country = new Country("217","Tunisia","216","TN","TND");
        country.save();
        country = new Country("218","Turkey","90","TR","TRY");
        country.save();
        country = new Country("219","Turkmenistan","993","TM","TMM");
        country.save();
        country = new Country("220","Turks and Caicos Islands","1649","TC","USD");
        country.save();
        country = new Country("221","Tuvalu","688","TV","AUD");
        country.save();
        country = new Country("222","Uganda","256","UG","UGX");
        country.save();
        country = new Country("223","Ukraine","380","UA","UAH");
        country.save();
        country = new Country("224","United Arab Emirates","971","AE","AED");
        country.save();
        country = new Country("225","United Kingdom","44","GB","GBP");
        country.save();
        country = new Country("227","United States Minor Outlying Islands","808","UM","USD");
        country.save();
        country = new Country("226","United States","1","US","USD");
        country.save();
        country = new Country("228","Uruguay","598","UY","UYU");
        country.save();
        country = new Country("229","Uzbekistan","998","UZ","UZS");
        country.save();
        country = new Country("230","Vanuatu","678","VU","VUV");
        country.save();
        country = new Country("231","Vatican City","39","","");
        country.save();
        country = new Country("232","Venezuela","58","VE","VEF");
        country.save();
        country = new Country("233","Vietnam","84","VN","VND");
        country.save();
        country = new Country("234","Virgin Islands, British","1284","VG","USD");
        country.save();
        country = new Country("235","Virgin Islands, US","1340","VI","USD");
        country.save();
        country = new Country("236","Wallis and Futuna","681","WF","XPF");
        country.save();
        country = new Country("237","Western Sahara","212","EH","MAD");
        country.save();
        country = new Country("238","Yemen","967","YE","YER");
        country.save();
        country = new Country("239","Zambia","260","ZM","ZMK");
        country.save();
        country = new Country("240","Zimbabwe","263","ZW","ZWD");
        country.save();

        //GET DATA FROM SUGAR DATABASE
        List<Country> programList  =  Country.findWithQuery(Country.class,"Select * from Country");
        // The list is rebuilt from a fresh query after all inserts, so it holds what is stored
        // rather than the objects built above.
        COUNTRYLIST = new ArrayList<>();
        COUNTRYLIST.addAll(programList);
    }

    /**
     * Seeds the shorter country table with 11 rows and then refreshes COUNTRYPOKETLIST; like the
     * full seeder it does not clear the table first.
     */
    public static void Database_AddPoketCountry(){
        // Ids and codes are the same as the matching rows in the full country table, e.g.
        // Australia is id 13 with dial code 61 in both.
        CountryPoket country = new CountryPoket("13","Australia","61","AU","AUD");
        country.save();
        country = new CountryPoket("37","Canada","1","CA","CAD");
        country.save();
        country = new CountryPoket("96","Indonesia","62","ID","IDR");
        country.save();
        country = new CountryPoket("98","Iraq","964","IQ","IQD");
        country.save();
        country = new CountryPoket("124","Malaysia","60","MY","MYR");
        country.save();
        country = new CountryPoket("149","New Zealand","64","NZ","NZD");
        country.save();
        country = new CountryPoket("152","Nigeria","234","NG","NGN");
        country.save();
        country = new CountryPoket("191","Singapore","65","SG","SGD");
        country.save();
        country = new CountryPoket("211","Thailand","66","TH","THB");
        country.save();
        country = new CountryPoket("226","United States","1","US","USD");
        country.save();
        country = new CountryPoket("233","Vietnam","84","VN","VND");
        country.save();

        // The table is read back so that the list reflects what was actually stored.
        List<CountryPoket> programList  =  CountryPoket.findWithQuery(CountryPoket.class,"Select * from Country_Poket");
        // An empty result leaves COUNTRYPOKETLIST as it was.
        if(!programList.isEmpty()){
            COUNTRYPOKETLIST = new ArrayList<>();
            for (int i = 0; i < programList.size(); i++) {
                // Rows are converted into Country objects, as Database_GetCountry does.
                COUNTRYPOKETLIST.add(new Country(programList.get(i).getCountryId(),
                        programList.get(i).getCountryName(),programList.get(i).getCountryCode(),
                        programList.get(i).getCountryShortCode(),programList.get(i).getCountryCurrencyCode()));
            }
        }
    }

    /**
     * Returns the first row of the shorter country table whose dial code matches, as a Country, or
     * null when the code is not in that table.
     */
    public static Country Database_CheckCountry(String mobileCtryCode){
        //GET COUNTRY DATA FROM SUGAR DATABASE
        List<CountryPoket> countryList  =  CountryPoket.findWithQuery(CountryPoket.class,"Select * from Country_Poket where countrycode = ?",mobileCtryCode);
        // Only the first match is used; dial codes shared by several countries return whichever
        // row the query yields first.
        if(!countryList.isEmpty()){
            return new Country(countryList.get(0).getCountryId(),
                    countryList.get(0).getCountryName(),countryList.get(0).getCountryCode(),
                    countryList.get(0).getCountryShortCode(),countryList.get(0).getCountryCurrencyCode());
        }else{
            // Callers must handle null, since only the 11 seeded countries can match.
            return null;
        }
    }

    /**
     * Turns a two-letter short code into a dial code using the shorter country table.
     */
    public static int Database_GetCountryCodeByShortCode(String ctryshorcdeCode){
        // Default used when no row matches, e.g. "XX" gives 65.
        int ctrycode = 65; //DEFAULT IS WILL GET SINGAPORE COUNTRY CODE

        // Only countries in the shorter table can match; a code such as "FR" that is only in the
        // full table also falls back to 65.
        List<CountryPoket> countryList  =  CountryPoket.findWithQuery(CountryPoket.class,"Select * from Country_Poket where countryshortcode = ?",ctryshorcdeCode);
        if(!countryList.isEmpty()){
            // The getter gives an int here, while the seeders stored the code as a string.
            ctrycode = countryList.get(0).getCountryCode();
        }
        return ctrycode;
    }

    /**
     * Get Program from DB
     */
    public static List<Program> Database_GetProgram(String programId){
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ?",""+CommonUtil.CONSUMER_ID,programId);

        // The list may hold zero, one or several rows; callers decide which row to use.
        return programList;
    }

    /**
     * True when at least one program with this id exists for the current consumer.
     */
    public static boolean Database_CheckProgramExist(String programId){
        boolean res = false;
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ?",""+CommonUtil.CONSUMER_ID,programId);

        // Any number of matching rows counts as existing.
        if(!programList.isEmpty()){
            res = true;
        }
        return res;
    }

    /**
     * Serial-number variant, for programs such as vouchers where one program id can have several
     * entries.
     */
    public static boolean Database_CheckProgramExist(String programId, String serialNo){
        boolean res = false;
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?",String.valueOf(CommonUtil.CONSUMER_ID),programId,serialNo);

        // True when at least one row matches all three keys.
        if(!programList.isEmpty()){
            res = true;
        }
        return res;
    }

    /**
     * Adding Program to DB
     */
    public static void Database_AddProgram(Program program){

        // Sugar's save() returns the row id, which is logged; no duplicate check is made, so
        // callers use the exist checks first.
        Timber.d("program saved: %d", program.save());
    }

    /**
     * Re-Update Program to DB
     */
    public static void Database_ReUpdateProgram(Program program){

        // The id of the incoming program picks the stored row it replaces.
        String progId = program.getProgramID();

        List<Program> programList = null;
        // Type 3 entries are matched on serial number as well, so replacing one voucher leaves
        // other vouchers with the same program id alone.
        if(program.getProgramType()==3){
            String validSNo = program.getSerialNumber();
            //GET DATA FROM SUGAR DATABASE
            programList  = Program.findWithQuery(Program.class,"SELECT * FROM Program WHERE consumer_id = ? AND program_id = ? AND serial_number = ?",String.valueOf(CommonUtil.CONSUMER_ID),progId,validSNo);

            // Only the first matching row is deleted; any further duplicates stay.
            if(!programList.isEmpty()){
                programList.get(0).delete();
            }
        }else{
            //GET DATA FROM SUGAR DATABASE
            programList  = Program.findWithQuery(Program.class,"SELECT * FROM Program WHERE consumer_id = ? AND program_id = ?",String.valueOf(CommonUtil.CONSUMER_ID),progId);

            // Other types are matched on program id only, so the first stored row for that program
            // is replaced.
            if(!programList.isEmpty()){
                programList.get(0).delete();
            }
        }

        // The replacement is saved with its new flag cleared; save() happens after the delete so
        // the table does not hold both versions at once.
        program.setNewFlag(false);
        program.save();
    }

    /**
     * Update Program to DB
     */
    public static void Database_UpdateVoucherStripes(String progId, String sNo){
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?",""+CommonUtil.CONSUMER_ID,progId,sNo);
        // Marks the first matching voucher's stripe as set; with no match nothing is written.
        if(!programList.isEmpty()){
            programList.get(0).setVoucherStripe(true);
            programList.get(0).save();
        }
    }

    /**
     * Variant that takes the stripe state as a string and also clears the new flag.
     */
    public static void Database_UpdateVoucherStripes(String progId, String sNo, String stripeVal){
        // Only exactly "1" means true; "0", "true" or any other text gives false.
        boolean isStripeVal = (stripeVal.equals("1") ? true : false);
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?",""+CommonUtil.CONSUMER_ID,progId,sNo);
        if(!programList.isEmpty()){
            programList.get(0).setVoucherStripe(isStripeVal);
            programList.get(0).setNewFlag(false);
            programList.get(0).save();
        }
    }


    /**
     * Update Program for new flag status
     */
    public static void Database_UpdateNewFlag(String progId, boolean flag){
        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ?",""+CommonUtil.CONSUMER_ID,progId);
        // Only the first row for this program id is updated; for vouchers sharing an id, the
        // others keep their flag.
        if(!programList.isEmpty()){
            programList.get(0).setNewFlag(flag);
            programList.get(0).save();
        }
    }

    /**
     * Delete Program from DB
     */
    public static void Database_DeleteProgram(int pType, String progId, String sNo){

        List<Program> programList = null;

        // Type 1 is matched by program id alone; every other type also needs the serial number.
        if(pType != 1){
            //GET DATA FROM SUGAR DATABASE
            programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ? AND serial_number = ?",String.valueOf(CommonUtil.CONSUMER_ID),progId,sNo);
        }else{
            //GET DATA FROM SUGAR DATABASE
            programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ?",String.valueOf(CommonUtil.CONSUMER_ID),progId);

        }

        // Only the first match is deleted, then the wallet lists are rebuilt.
        if(!programList.isEmpty()){
            programList.get(0).delete();
        }
        // Called even when nothing was deleted, so the shared wallet lists are reloaded from the
        // database on every call.
        getDataFromDB();
    }

    /**
     * Update Program
     */
    public static void Database_UpdateDateProgram(String progId, String countryCode, String expiryDate){

        //GET DATA FROM SUGAR DATABASE
        List<Program> programList  =  Program.findWithQuery(Program.class,"Select * from Program where consumer_id = ? AND program_id = ? AND country_index = ?",""+CommonUtil.CONSUMER_ID,progId,countryCode);
        // The countryCode argument is compared with the country_index column; only the first
        // matching row is updated.
        if(!programList.isEmpty()){
            programList.get(0).setProgramExpiryDate(expiryDate);
            programList.get(0).save();
        }
        // Wallet lists are rebuilt so that an Expiring sort reflects the new date.
        getDataFromDB();
    }

    /**
     * Get ArrayList data
     */
    public static ArrayList<Rewards> getRewardsArrayStringData(String rewardId, String rewardPromocode, String rewardTypeMsgDetails){
        // Builds one Rewards object per reward id, taking the promo code and the type, value and
        // details from the same position in the other inputs.
        ArrayList<Rewards> rewardList = new ArrayList<>();

        // Each input is cut at its marker, decoded and split on '*'; the lists are then read in
        // parallel by index.
        ArrayList<String> rewardIdarray = getListOfItem(rewardId);
        ArrayList<String> rewardPromocodearray  = getListOfItem(rewardPromocode);
        ArrayList<String> rewardTypeList = new ArrayList<>();
        ArrayList<String> rewardTypeValueList = new ArrayList<>();
        ArrayList<String> rewardTypeDetailsList = new ArrayList<>();
        // Each item of this list has the form "type:value:details", split on ':' below.
        ArrayList<String> rewardTypeMsgDetails_safe = getListOfItem(rewardTypeMsgDetails);

        // A first item of "none" means there are no typed reward details.
        if(!rewardTypeMsgDetails_safe.get(0).equalsIgnoreCase("none")) {
            // Each item is split into three parts; for "A:10:off" the type is "A", the value "10"
            // and the details "off".
            for(int i = 0; i < getListOfItem(rewardTypeMsgDetails).size(); i++){
                // The whole string is decoded and split again for each part read; the results are
                // the same each time.
                rewardTypeList.add(getListOfSubItem(getListOfItem(rewardTypeMsgDetails).get(i)).get(0));
                rewardTypeValueList.add(getListOfSubItem(getListOfItem(rewardTypeMsgDetails).get(i)).get(1));
                rewardTypeDetailsList.add(getListOfSubItem(getListOfItem(rewardTypeMsgDetails).get(i)).get(2));
            }
        }

        // No reward ids, or a first id of "none", gives an empty list.
        if(rewardIdarray.isEmpty()){
            //no rewards
        }else if(rewardIdarray.get(0).equals("none")){

        }else{
            // The loop length comes from the id list; the promo code and detail lists are expected
            // to have at least as many items.
            for(int i=0; i < rewardIdarray.size(); i++){
                // Each Rewards gets the values at the same index from the five parallel lists.
                rewardList.add(new Rewards(
                        rewardIdarray.get(i),
                        rewardPromocodearray.get(i),
                        rewardTypeList.get(i),
                        rewardTypeValueList.get(i),
                        rewardTypeDetailsList.get(i)
                ));
            }
        }
        return rewardList;
    }

    /**
     * Builds ParticipatingOutlet objects from six encoded strings whose items line up by index:
     * names with types, coordinates, addresses, mobile and landline numbers, and ratings.
     */
    public static ArrayList<ParticipatingOutlet> getOutletArrayStringData(String outletName, String latlong, String address, String mobile, String landline, String rating){
        //COMPLETE DATA
        ArrayList<String> outletNamearray = getListOfItem(outletName);

        ArrayList<String> storeNamesList = new ArrayList<>();
        ArrayList<String> typeOfStoreList = new ArrayList<>();

        // Decoded a second time only to check for the "none" marker; it holds the same items as
        // outletNamearray.
        ArrayList<String> storeNamearray = getListOfItem(outletName);
        // "none" as the first item means there are no outlets, so both name lists stay empty.
        if(storeNamearray.get(0).equals("none")){
            //return panel OK
        }else{
            // Name items are "name:type"; an item without a type adds only the name.
            for(int i = 0; i < outletNamearray.size(); i++){

                // Splits on every ':', so a name that contains a colon is cut into more parts and
                // only the first two are used.
                ArrayList<String> categList = getListOfSubItem(outletNamearray.get(i));

                // Two or more parts give both a name and a store type; for "Main St:Cafe" the name
                // is "Main St" and the type "Cafe".
                if(categList.size()>=2){
                    storeNamesList.add(categList.get(0));
                    typeOfStoreList.add(categList.get(1));
                }else{
                    // A name with no type is still added to storeNamesList but adds nothing to
                    // typeOfStoreList.
                    storeNamesList.add(categList.get(0));
                }
            }
        }

        //COORDINATES
        ArrayList<String> coordinatearray = getListOfItem(latlong);
        // Coordinate items are "first:second"; the first part goes into long_val and the second
        // into lat_val.
        ArrayList<String> long_val = new ArrayList<>();
        ArrayList<String> lat_val = new ArrayList<>();

        // A first coordinate item of "none" leaves both coordinate lists empty.
        if(getListOfItem(latlong).get(0).equals("none")){
            //return panel OK
        }else{
            for(int i = 0; i < coordinatearray.size(); i++){
                // For "103.85:1.29", long_val gets "103.85" and lat_val gets "1.29".
                ArrayList<String> valList = getListOfSubItem(coordinatearray.get(i));
                // Kept as strings here and parsed to doubles only when the outlets are built.
                long_val.add(valList.get(0));
                lat_val.add(valList.get(1));
            }
        }

        //ADDRESS
        ArrayList<String> storeAddarray = getListOfItem(address);
        //MOBILE
        ArrayList<String> storeMobilearray = getListOfItem(mobile);
        //LANDLINE
        ArrayList<String> storeLandlinearray = getListOfItem(landline);
        //RATING
        ArrayList<String> storeRatingarray = getListOfItem(rating);

        //POPULATE LIST
        ArrayList<ParticipatingOutlet> outletNameList = new ArrayList<>();
        // The number of outlets built equals the number of name items that carried a type; the
        // other lists are read at the same indexes.
        for (int i = 0; i < typeOfStoreList.size(); i++) {
            // Coordinates are parsed with Double.parseDouble, and lat_val is passed before
            // long_val.
            outletNameList.add(new ParticipatingOutlet( typeOfStoreList.get(i), storeNamesList.get(i),
                    storeLandlinearray.get(i), storeMobilearray.get(i),
                    Double.parseDouble(lat_val.get(i)), Double.parseDouble(long_val.get(i)),
                    storeRatingarray.get(i), storeAddarray.get(i)));
        }

        return outletNameList;
    }

    /**
     * Turns an encoded string into items: the text before the marker is decoded, then split into
     * the pieces that each end in '*'.
     */
    private static ArrayList<String> getListOfItem(String s){

        //splitting question
        String uPrgmData = CommonUtil.splittingPattern(s);
        // Only text followed by a '*' becomes an item, so after decoding "a*b*c" gives "a" and "b"
        // and the trailing "c" is dropped.
        ArrayList<String> slashstr = new ArrayList<>();

        //separate the string on the basis of pattern
        Pattern pt = Pattern.compile("[*]");
        // his marks where the next item starts; each '*' closes the item that began there.
        Matcher mt = pt.matcher(uPrgmData);
        //track the position
        int his = 0;
        // Two '*' in a row produce an empty item, and input without any '*' gives an empty list.
        while (mt.find()){
            //get the string between two stars
            String substr = uPrgmData.substring(his, mt.start());
            //add to the list
            slashstr.add(substr);
            //update position
            his = mt.end();
        }
        // The list keeps the order of the items in the decoded text.
        return slashstr;
    }

    /**
     * Splits a single item on ':' into its parts, keeping their order.
     */
    private static ArrayList<String> getListOfSubItem(String s){

        ArrayList<String> colonstr = new ArrayList<>();

        // String.split drops trailing empty parts, so "a:b:" gives two parts, while "a::b" keeps
        // an empty middle part.
        String[] colonTokens = s.split("[:]");
        for (int i = 0; i < colonTokens.length; i++) {
            colonstr.add(colonTokens[i]);
        }
        return colonstr;
    }

    /**
     * Great-circle distance by the spherical law of cosines; all inputs are in decimal degrees.
     */
    private static double getLocationDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Only the longitude difference enters the cosine term; for the same longitude theta is 0.
        double theta = lon1 - lon2;
        // Math.min clamps rounding above 1.0, which happens for identical points, so acos returns
        // 0 instead of NaN.
        double dist = Math.acos(Math.min(1.0, Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta))));
        // The central angle is turned back into degrees so it can be scaled by the per-degree
        // factors below.
        dist = rad2deg(dist);
        // One degree is 60 nautical miles and one nautical mile is 1.1515 statute miles, so 1
        // degree gives about 69.09 miles.
        dist = dist * 60 * 1.1515;
        // "K" converts miles to kilometres (1 degree is about 111.19 km), "N" to nautical miles,
        // and any other unit leaves statute miles.
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    /*:: This function converts decimal degrees to radians            :*/
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*::  This function converts radians to decimal degrees             :*/
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }


    /**
     * Sets DELAY_PNS_TIMER for about 61 seconds, then clears it.
     */
    public static String calculateTimer(){
        // A one-element array is used because the anonymous timer can only change a final local
        // through its contents.
        final String[] tmrVal = {""};
        // The flag is set before the timer starts, so code checking it sees true as soon as this
        // method returns.
        DELAY_PNS_TIMER = true;

        // 61000 ms with a 1000 ms interval gives ticks about once a second; CountDownTimer posts
        // these through a Handler, so it needs a thread with a Looper.
        new CountDownTimer(61000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the milliseconds; 61000 becomes 61 seconds.
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                // Only the seconds within the minute are kept; 61 seconds gives minutes 1 and "1".
                tmrVal[0] = ""+seconds;
            }

            public void onFinish() {
                // Clearing the flag here ends the delay window after about 61 seconds.
                DELAY_PNS_TIMER = false;
            }
        }.start();

        // The timer's ticks arrive later on the Looper thread, after this method has returned.
        return tmrVal[0];
    }

    /**
     * Calculate the size of the Screen
     *
     * @param a : The activity type
     * @return The exact value of the screen inches
     */
    public static double getScreenSizeInches(Activity a) {
        // Compute screen size
        Display display = a.getWindowManager().getDefaultDisplay();
        // Starts from the display metrics size, which leaves out the system bars; the blocks below
        // try to replace it with the full panel size.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // These values stay in place if the reflection calls below fail.
        int widthPixels = outMetrics.widthPixels;
        int heightPixels = outMetrics.heightPixels;

        // API 14 to 16 expose the raw size only through the hidden getRawWidth and getRawHeight,
        // hence the reflection.
        if(Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17)
        {//includes window decorations (statusbar bar/menu bar)
            try
            {
                // Any failure in the reflective call is swallowed and the metrics size is kept.
                widthPixels =(Integer)  Display.class.getMethod("getRawWidth").invoke(display);
                heightPixels =(Integer)  Display.class.getMethod("getRawHeight").invoke(display);
            }
            catch (Exception ignored)
            {
            }
        }
        // From API 17, getRealSize gives the full panel size, including the bars.
        if(Build.VERSION.SDK_INT >= 17)
        {//includes window decorations (statusbar bar/menu bar)
            try
            {
                // getRealSize fills the Point passed in rather than returning a value.
                Point realSize = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                widthPixels = realSize.x;
                heightPixels = realSize.y;
            }
            catch (Exception ignored)
            {
            }
        }


        // A new metrics object is read for the xdpi and ydpi densities used to turn pixels into
        // inches.
        DisplayMetrics dm = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel count divided by dots per inch gives inches; xdpi is a float, so this is float
        // division, e.g. 1080 / 440 is about 2.45.
        double x = Math.pow(widthPixels/dm.xdpi,2);
        double y = Math.pow(heightPixels/dm.ydpi,2);
        // Pythagoras on width and height gives the diagonal; 1080 by 1920 at 440 dpi gives about
        // 2.45 and 4.36 inches, so about 5.0 inches.
        double screenInches = Math.sqrt(x+y);
        return screenInches;
    }
    /**
     * Gives the client built in onCreate; it is null until onCreate has run.
     */
    public static RestService getRestService() {
        return restService;
    }

    /**
     * Like splittingPattern, but a '*' is added after the text before the marker, so a '*'-based
     * split also catches the last item; with no marker nothing is added.
     */
    public static String splittingarraypattern(String str) {
        Pattern p;
        Matcher m;
        // using matcher() method to find
        // matches of pattern in string
        p = Pattern.compile("[*][%][8][%][*]");
        m = p.matcher(str);

        // Only the first marker is used, as in the other splitting helpers.
        if (m.find()) {
            // For "a*b*%8%*x" the kept text is "a*b" plus '*', giving "a*b*" before decoding.
            str = str.substring(0, m.start())+"*";
        }

        // Decoding runs on the text with the added '*', so the added character passes through
        // DecodeResponse too.
        str = DecodingModifiers.DecodeResponse(str);
        return str;
    }

    /**
     * Same steps as splittingPattern: the text before the first marker is decoded, and with no
     * marker the whole string is.
     */
    public static String splittingpattern(String str) {
        Pattern p;
        Matcher m;
        // using matcher() method to find
        // matches of pattern in string
        p = Pattern.compile("[*][%][8][%][*]");
        m = p.matcher(str);

        // A string that starts with the marker leaves an empty string to decode.
        if (m.find()) {
            str = str.substring(0, m.start());
        }

        str = DecodingModifiers.DecodeResponse(str);
        return str;
    }


    /**
     * Debugging
     */
    public static void debug(int typ,String className, String text) {
        // Logs only when ENABLELOG is 1 and typ is 1, and never for the class name "Float";
        // everything else is dropped.
        if(!className.equals("Float") && CommonUtil.ENABLELOG == 1 && typ == 1) {
            // A null message is logged as a fixed placeholder rather than skipped; an empty class
            // name or empty text logs nothing.
            if (text == null) {
                Log.d(className, ": message data is null");
            } else if ((className.length() > 0) && (text.length() > 0)) {
                Log.d(className, text);
            }
        }
    }
}
