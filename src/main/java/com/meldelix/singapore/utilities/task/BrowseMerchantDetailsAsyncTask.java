/*
 * Posts device details and a chosen program and merchant to the URL given to execute, parses the
 * XML reply into a BrowseProgram and hands it to a Callback on the main thread. doInBackground
 * builds the form body from the constructor fields, reads the whole response and passes it to
 * getBrowseProgramDetails. That method collects the values p1 to p25 of each info element and has
 * CheckValidation build the object from them. Any failure along that path yields null, which
 * onPostExecute turns into onError with a generic message instead of onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Takes the request URL as its single execute argument; every other input comes through the
 * constructor and stays fixed for the task's one run.
 */
public class BrowseMerchantDetailsAsyncTask extends AsyncTask<String, Void, BrowseProgram> {

    private String programID;
    private String merchantID;
    /**
     * Sent to the server as welcome_birthday_ids and used nowhere else.
     */
    private String programRewardsID;
    private int programType;
    /**
     * programName, originalPrice, currentPrice and currency are never sent; they pass straight
     * into the BrowseProgram beside the parsed values.
     */
    private String programName;
    private String originalPrice;
    private String currentPrice;
    private String currency;
    /**
     * Only used as the country_index form value.
     */
    private int countryindex;
    private final Callback callback;

    /**
     * Captures everything the request and the result need. programID, merchantID and
     * programRewardsID go through URLEncoder.encode, which throws on null, so a null there ends in
     * onError.
     */
    public BrowseMerchantDetailsAsyncTask(int countryindex, String programID, String merchantID, String programRewardsID, int programType, String programName, String originalPrice, String currentPrice, String currency, Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.programRewardsID = programRewardsID;
        this.programType = programType;
        this.programName = programName;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.currency = currency;
        this.callback = callback;
    }

    @Override
    protected BrowseProgram doInBackground(String... strings) {

        URL url;
        BrowseProgram browseProgram = null;
        // Only the first execute argument is read, as the endpoint URL.
        String Url2 = strings[0];
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(Url2);
            // Builds an application/x-www-form-urlencoded body by hand: each key and value is
            // percent-encoded and the pairs are joined with &, giving for example
            // device_type=2&software_version=... ; the fixed 2 and 1 are sent as literal values.
            String sDataToSend = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            // The same application language id is sent as both the consumer and the merchant
            // language.
            sDataToSend += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantID, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("welcome_birthday_ids", "UTF-8") + "=" + URLEncoder.encode(programRewardsID, "UTF-8");
            sDataToSend += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(programType), "UTF-8");

            Timber.d("rowse merc " + sDataToSend);
            // The connection gets 3000 ms to open and reading uses the shared CommonUtil timeout;
            // either one expiring throws and leads to a null result.
            int mReadTimeout = CommonUtil.HTTPCONNWAIT_TIMEOUT;
            int mConnectionTimeout = 3000;
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(mConnectionTimeout);
            urlConnection.setReadTimeout(mReadTimeout);
            urlConnection.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream so that the POST body can be written.
            urlConnection.setDoOutput(true);
            OutputStream oos = urlConnection.getOutputStream();
            BufferedWriter bodyWriter = new BufferedWriter(new OutputStreamWriter(oos, "UTF-8"));
            bodyWriter.write(sDataToSend);
            bodyWriter.flush();
            // Closing the writer completes the body before getInputStream sends the request and
            // waits for the reply; an HTTP error status makes getInputStream throw, which also
            // ends in null.
            bodyWriter.close();
            // The reply is decoded with the platform default charset, which is UTF-8 on Android.
            BufferedReader bodyReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            // Lines are appended without separators, so the XML arrives as one string and any text
            // value that spans lines comes out joined.
            while ((line = bodyReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bodyReader.close();

            String strJson = stringBuilder.toString();
            Timber.d("Response view Point " + strJson);
            // The parse runs here on the background thread, and its result is what onPostExecute
            // receives.
            browseProgram = getBrowseProgramDetails(strJson);
            oos.close();
            urlConnection.connect();
        } catch (Exception ex) {
            Timber.e("doInBackground: %s", ex.getMessage());
        } finally {
            // Disconnect runs on every path, including after an exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return browseProgram;
    }

    @Override
    protected void onPostExecute(BrowseProgram browseProgram) {
        if (callback != null) {
            if (browseProgram != null) {
                callback.onSuccess(browseProgram);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Turns the response text into a BrowseProgram, returning null for null input or when the
     * reply has no info element. With several info elements each is built in turn and only the
     * last is kept; if building one throws, the catch returns whatever the previous element
     * produced.
     */
    private BrowseProgram getBrowseProgramDetails(String strJson) {

        BrowseProgram program = null;
        if (strJson != null) {
            try {

                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(strJson);

                // The check runs on the Document's toString text; if getDomElement returns null
                // this line throws and the catch returns null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {

                        Element e = (Element) nl.item(i);

                        // The list order is the contract with CheckValidation: index 0 holds p1
                        // and index 24 holds p25, so adding or reordering tags here must be
                        // matched there.
                        ArrayList<String> mListDetails = new ArrayList<>();
                        mListDetails.add(xmlParser.getValue(e, "p1"));
                        mListDetails.add(xmlParser.getValue(e, "p2"));
                        mListDetails.add(xmlParser.getValue(e, "p3"));
                        mListDetails.add(xmlParser.getValue(e, "p4"));
                        mListDetails.add(xmlParser.getValue(e, "p5"));
                        mListDetails.add(xmlParser.getValue(e, "p6"));
                        mListDetails.add(xmlParser.getValue(e, "p7"));
                        mListDetails.add(xmlParser.getValue(e, "p8"));
                        mListDetails.add(xmlParser.getValue(e, "p9"));
                        mListDetails.add(xmlParser.getValue(e, "p10"));
                        mListDetails.add(xmlParser.getValue(e, "p11"));
                        mListDetails.add(xmlParser.getValue(e, "p12"));
                        mListDetails.add(xmlParser.getValue(e, "p13"));
                        mListDetails.add(xmlParser.getValue(e, "p14"));
                        mListDetails.add(xmlParser.getValue(e, "p15"));
                        mListDetails.add(xmlParser.getValue(e, "p16"));
                        mListDetails.add(xmlParser.getValue(e, "p17"));
                        mListDetails.add(xmlParser.getValue(e, "p18"));
                        mListDetails.add(xmlParser.getValue(e, "p19"));
                        mListDetails.add(xmlParser.getValue(e, "p20"));
                        mListDetails.add(xmlParser.getValue(e, "p21"));
                        mListDetails.add(xmlParser.getValue(e, "p22"));
                        mListDetails.add(xmlParser.getValue(e, "p23"));
                        mListDetails.add(xmlParser.getValue(e, "p24"));
                        mListDetails.add(xmlParser.getValue(e, "p25"));

                        program = CheckValidation(mListDetails);
                    }
                }

            } catch (Exception e) {
                Timber.e("getBrowseProgramDetails: %s", e.getMessage());
            }
            return program;
        } else {
            return null;
        }
    }

    /**
     * Maps the 25 raw values onto BrowseProgram fields: each goes through splittingArrayPattern
     * and then extractData, which yields a list; single-valued fields keep element 0 and list
     * fields keep the whole list. An empty list from extractData makes get(0) throw
     * IndexOutOfBoundsException, which propagates to getBrowseProgramDetails.
     */
    private BrowseProgram CheckValidation(ArrayList<String> mDetails) {

        ArrayList<String> AddressLine1 = null;
        ArrayList<String> AddressLine2 = null;
        ArrayList<String> Phone = null;
        ArrayList<String> Descriptive_Images = null;
        ArrayList<String> Descriptive_Image_Names = null;

        BrowseProgram program = null;
        // Always true for lists from getBrowseProgramDetails, which hold 25 entries; a shorter
        // list would throw on the fixed indexes below.
        if (mDetails != null && mDetails.size() > 0) {

            String ImageUrl1 = StringUtil.splittingArrayPattern(mDetails.get(0));
            String BrandLogo1 = StringUtil.splittingArrayPattern(mDetails.get(1));
            String AddressDetails1 = StringUtil.splittingArrayPattern(mDetails.get(2));
            String Website1 = StringUtil.splittingArrayPattern(mDetails.get(3));
            String AddressImageURL1 = StringUtil.splittingArrayPattern(mDetails.get(4));
            String Restrictions1 = StringUtil.splittingArrayPattern(mDetails.get(5));
            String Reward_Criteria1 = StringUtil.splittingArrayPattern(mDetails.get(6));
            String Reward_Criteria_DESC1 = StringUtil.splittingArrayPattern(mDetails.get(7));
            String Merchant_Description1 = StringUtil.splittingArrayPattern(mDetails.get(8));
            String Descriptive_Images1 = StringUtil.splittingArrayPattern(mDetails.get(9));
            String TnC1 = StringUtil.splittingArrayPattern(mDetails.get(10));
            String Loyality_Program_Desc1 = StringUtil.splittingArrayPattern(mDetails.get(11));
            String MerchantCoLogo1 = StringUtil.splittingArrayPattern(mDetails.get(12));
            String Currency1 = StringUtil.splittingArrayPattern(mDetails.get(13));
            String AmountExchangeType1 = StringUtil.splittingArrayPattern(mDetails.get(14));
            String ProgramName1 = StringUtil.splittingArrayPattern(mDetails.get(15));
            String AmountExchangeValue1 = StringUtil.splittingArrayPattern(mDetails.get(16));
            String WelcomeBirthdayEvent1 = StringUtil.splittingArrayPattern(mDetails.get(17));
            String MerchantURL1 = StringUtil.splittingArrayPattern(mDetails.get(18));
            String ProgramDurationList1 = StringUtil.splittingArrayPattern(mDetails.get(19));
            String programURL1 = StringUtil.splittingArrayPattern(mDetails.get(20));
            String programURLText1 = StringUtil.splittingArrayPattern(mDetails.get(21));
            String youtubeVideos1 = StringUtil.splittingArrayPattern(mDetails.get(22));
            String BranchName1 = StringUtil.splittingArrayPattern(mDetails.get(23));
            String BranchAddress1 = StringUtil.splittingArrayPattern(mDetails.get(24));

            ArrayList<String> clean = StringUtil.extractData(ImageUrl1);
            String ImageUrl = clean.get(0);

            ArrayList<String> clean2 = StringUtil.extractData(BrandLogo1);
            String BrandLogo = clean2.get(0);

            // each entry is split into three inner parts, one list per part
            ArrayList<String> clean3 = StringUtil.extractData(AddressDetails1);
            // A first element of "none" means there are no addresses, so AddressLine1,
            // AddressLine2 and Phone stay null rather than empty. Otherwise every entry must yield
            // at least three inner parts or get(2) throws. For example, one entry split into
            // [line1, line2, phone] adds one item to each list, keeping the three lists
            // index-aligned.
            ArrayList<String> firstHop1 = StringUtil.extractData(AddressDetails1);
            String removeAddress = firstHop1.get(0);
            if (!removeAddress.equals("none")) {
                AddressLine1 = new ArrayList<>();
                AddressLine2 = new ArrayList<>();
                Phone = new ArrayList<>();
                for (int i = 0; i < clean3.size(); i++) {
                    ArrayList<String> test = StringUtil.extractInnerData(clean3.get(i));
                    AddressLine1.add(test.get(0));
                    AddressLine2.add(test.get(1));
                    Phone.add(test.get(2));
                }
            }

            ArrayList<String> clean4 = StringUtil.extractData(Website1);
            String Website = clean4.get(0);

            ArrayList<String> clean5 = StringUtil.extractData(AddressImageURL1);
            String AddressImageURL = clean5.get(0);

            // These fields keep every extracted entry rather than only the first.
            ArrayList<String> Restrictions = StringUtil.extractData(Restrictions1);
            ArrayList<String> Reward_Criteria = StringUtil.extractData(Reward_Criteria1);
            ArrayList<String> Reward_Criteria_DESC = StringUtil.extractData(Reward_Criteria_DESC1);
            ArrayList<String> Merchant_Description = StringUtil.extractData(Merchant_Description1);

            // each entry is split into two inner parts, one list per part
            ArrayList<String> countList3 = StringUtil.extractData(Descriptive_Images1);
            // Same "none" rule as the addresses: both image lists stay null; otherwise part 0 goes
            // to Descriptive_Image_Names and part 1 to Descriptive_Images at the same index.
            ArrayList<String> firstHop3 = StringUtil.extractData(Descriptive_Images1);
            String removeImages = firstHop3.get(0);
            if (!removeImages.equals("none")) {
                Descriptive_Image_Names = new ArrayList<>();
                Descriptive_Images = new ArrayList<>();
                for (int j = 0; j < countList3.size(); j++) {
                    ArrayList<String> imageNameAndUrl = StringUtil.extractInnerData(countList3.get(j));
                    Descriptive_Image_Names.add(imageNameAndUrl.get(0));
                    Descriptive_Images.add(imageNameAndUrl.get(1));
                }
            }

            ArrayList<String> TnC = StringUtil.extractData(TnC1);
            ArrayList<String> Loyality_Program_Desc = StringUtil.extractData(Loyality_Program_Desc1);
            ArrayList<String> MerchantCoLogo = StringUtil.extractData(MerchantCoLogo1);

            ArrayList<String> clean12 = StringUtil.extractData(Currency1);
            String Currency = clean12.get(0);

            ArrayList<String> clean13 = StringUtil.extractData(AmountExchangeType1);
            String AmountExchangeType = clean13.get(0);

            ArrayList<String> clean15 = StringUtil.extractData(ProgramName1);
            String ProgramName = clean15.get(0);

            ArrayList<String> clean14 = StringUtil.extractData(AmountExchangeValue1);
            String AmountExchangeValue = clean14.get(0);
            // A "none" exchange value is read as "0"; other single-valued fields such as Website
            // and MerchantURL keep "none" as it is.
            if (AmountExchangeValue.equals("none"))
                AmountExchangeValue = "0";

            ArrayList<String> clean16 = StringUtil.extractData(WelcomeBirthdayEvent1);
            String WelcomeBirthdayEvent = clean16.get(0);

            ArrayList<String> clean17 = StringUtil.extractData(MerchantURL1);
            String MerchantURL = clean17.get(0);

            ArrayList<String> ProgramDurationList = StringUtil.extractData(ProgramDurationList1);
            ArrayList<String> BranchName = StringUtil.extractData(BranchName1);
            ArrayList<String> BranchAddress = StringUtil.extractData(BranchAddress1);

            ArrayList<String> clean18 = StringUtil.extractData(programURL1);
            String programURL = clean18.get(0);

            ArrayList<String> clean20 = StringUtil.extractData(programURLText1);
            String programURLText = clean20.get(0);

            ArrayList<String> clean19 = StringUtil.extractData(youtubeVideos1);
            String youtubeVideos = clean19.get(0);

            // Mixes constructor inputs (ids, programType, programName, prices and currency) with
            // parsed values. The passed-in currency and the parsed Currency are separate
            // arguments, as are programName and the reply's ProgramName.
            program = new BrowseProgram(programID, merchantID, programType, ImageUrl, BrandLogo, AddressLine1, AddressLine2, Phone, Website, AddressImageURL, Restrictions, Reward_Criteria, Reward_Criteria_DESC, Merchant_Description, Descriptive_Images, Descriptive_Image_Names, TnC, Loyality_Program_Desc, MerchantCoLogo, programName, originalPrice, currentPrice, currency, Currency, AmountExchangeType, ProgramName, AmountExchangeValue, WelcomeBirthdayEvent, MerchantURL, ProgramDurationList, programURL, programURLText, youtubeVideos, BranchName, BranchAddress);
        }
        return program;
    }

    /**
     * Receives the outcome on the main thread: onSuccess with a built program, otherwise onError
     * with the localized something_wrong text.
     */
    public interface Callback {
        void onSuccess(BrowseProgram browseProgram);

        void onError(String errorMessage);
    }
}
