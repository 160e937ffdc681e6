/*
 * Posts device details and program and merchant identifiers to a server in the background and
 * returns the raw reply body, then separately turns that XML into a BrowseProgram. doInBackground
 * only fetches, and its onPostExecute is empty, so a caller has to take the returned string (for
 * instance through AsyncTask.get()) and pass it to getBrowseProgramDetails. Parsing reads twenty
 * fields, p1 to p20, from each <info> element. Each field is split on '*' into items, and some
 * items are split further on ':'. The items are combined with the program id, merchant id, type,
 * name, prices and currency given to the constructor into one BrowseProgram, so those constructor
 * values feed both the request and the parsed result.
 */
package com.meldelix.singapore.rewards;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Suppresses the deprecation warnings raised by extending AsyncTask.
 */
@SuppressWarnings("deprecation")
public class BrowseMerchantDetailsRewardsAsyncTask  extends AsyncTask<String, Void, String> {
    private String TAG = BrowseMerchantDetailsRewardsAsyncTask.class.getSimpleName();
    /**
     * Passed as the first argument to every CommonUtil.debug call in CheckValidation.
     */
    private int EnableThisLog = 1;
    /**
     * Holds the body of the latest successful request. A later URL that fails leaves the earlier
     * body in place, and the field stays null if every request fails.
     */
    private String AsyncTaskResult;
    private Context context;
    private ProgressBar mProgressBar;
    private int countryindex;
    private String programID;
    private String merchantID;
    private String programRewardsID;
    private int programType;
    /**
     * programName, originalPrice, currentPrice and currency are never sent in the request; they
     * only pass through into the BrowseProgram built by CheckValidation.
     */
    private String programName;
    private String originalPrice;
    private String currentPrice;
    private String currency;

    /**
     * Starts as an empty BrowseProgram, so getBrowseProgramDetails returns this default when the
     * XML is null, when it has no <info> element, or when parsing throws before the first
     * assignment.
     */
    private BrowseProgram browseProgramDetails = new BrowseProgram();

    /**
     * Only stores the request and result parameters; nothing is sent until execute runs
     * doInBackground.
     */
    public BrowseMerchantDetailsRewardsAsyncTask(Context context, int countryindex, String programID, String merchantID,
                                                 String programRewardsID, int programType, String programName, String originalPrice,
                                                 String currentPrice, String currency){
        this.context = context;
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.programRewardsID = programRewardsID;
        this.programType = programType;
        this.programName = programName;
        this.originalPrice = originalPrice;
        this.currentPrice = currentPrice;
        this.currency = currency;
    }

    @Override
    protected void onPreExecute() {}

    @Override
    protected String doInBackground(String... params) {
        // Each URL in params is posted in turn with the same body, and only the last successful
        // response survives in AsyncTaskResult.
        for(String stringUrl : params) {
            HttpURLConnection urlConn = null;
            BufferedWriter writer = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(stringUrl);
                // Builds a form-encoded body: each key and value is encoded as UTF-8 and the pairs
                // are joined with '&'. The device fields come first, then the parameters specific
                // to this request.
                String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(28), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");

                //api input parameters
                data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
                // URLEncoder.encode throws NullPointerException on a null value, so programID,
                // merchantID and programRewardsID need to be non-null. That exception is not one
                // of the caught types and would end the task with an error.
                data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8");
                data += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantID, "UTF-8");
                data += "&" + URLEncoder.encode("welcome_birthday_ids", "UTF-8") + "=" + URLEncoder.encode(programRewardsID, "UTF-8");
                data += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(programType), "UTF-8");

                Log.d(TAG, "doInBackground: merchant post " + data);

                urlConn = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 3000 ms, and reading waits up to
                // CommonUtil.HTTPCONNWAIT_TIMEOUT; exceeding either surfaces as an IOException
                // caught below.
                urlConn.setConnectTimeout(3000);
                urlConn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlConn.setRequestMethod("POST");

                // getOutputStream refuses to open a request body unless doOutput is set first, so
                // this call has to precede it.
                urlConn.setDoOutput(true);
                OutputStream os = urlConn.getOutputStream();
                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The body is written and flushed before the response is requested, because
                // getInputStream is what sends the request and waits for the reply.
                writer.write(data);
                writer.flush();
                writer.close();

                // read the output from the server
                reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                // readLine strips line endings and lines are appended without separators, so the
                // stored reply becomes one continuous line.
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null){
                    stringBuilder.append(line);
                }
                AsyncTaskResult = stringBuilder.toString();
                Log.d(TAG, "doInBackground: merchant " + AsyncTaskResult);
                os.close();
                urlConn.connect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // Any I/O failure, including timeouts and HTTP error statuses that make
                // getInputStream throw, is printed and the loop moves on to the next URL.
                e.printStackTrace();
            } finally {
                // Runs on success and failure alike, so the streams and the connection for each
                // URL are released before the next one is tried.
                ConnectionUtil.closeQuietly(writer);
                ConnectionUtil.closeQuietly(reader);
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }
        // Returns the last body read successfully, or null if no URL succeeded.
        return AsyncTaskResult;
    }

    /**
     * Nothing is delivered here; the body reaches callers only as the task's returned value.
     */
    @Override
    protected void onPostExecute(String result) {}

    /**
     * Parses the reply into browseProgramDetails and returns that field. A null string skips
     * parsing and returns whatever the field already holds.
     */
    public BrowseProgram getBrowseProgramDetails(String xmlcontent){
        try{
            if(xmlcontent != null){
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(xmlcontent); // getting DOM element
                // If getDomElement yields null, this toString call throws NullPointerException,
                // which the catch below logs.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName("info");
                    // looping through all item nodes <item>
                    for (int i = 0; i < nl.getLength(); i++) {
                        // A new list for each <info> element keeps the twenty values at fixed
                        // positions 0 to 19, the indexes CheckValidation reads.
                        ArrayList<String> pattern = new ArrayList<>();
                        Element e = (Element) nl.item(i);
                        pattern.add(parser.getValue(e, "p1"));			//branch ids
                        pattern.add(parser.getValue(e, "p2"));			//branch names
                        pattern.add(parser.getValue(e, "p3"));			//branch address
                        pattern.add(parser.getValue(e, "p4"));			//reward description
                        pattern.add(parser.getValue(e, "p5"));			//merchant terms
                        pattern.add(parser.getValue(e, "p6"));			//program welcome ids
                        pattern.add(parser.getValue(e, "p7"));			//program welcome title
                        pattern.add(parser.getValue(e, "p8"));			//program welcome description
                        pattern.add(parser.getValue(e, "p9"));			//merchant days
                        pattern.add(parser.getValue(e, "p10"));			//merchant hours
                        pattern.add(parser.getValue(e, "p11"));			//physical visit provision ids
                        pattern.add(parser.getValue(e, "p12"));			//physical visit provision terms
                        pattern.add(parser.getValue(e, "p13"));			//physical visit provision period
                        pattern.add(parser.getValue(e, "p14"));			//online visit provision ids
                        pattern.add(parser.getValue(e, "p15"));			//online visit provision terms
                        pattern.add(parser.getValue(e, "p16"));			//birthday reward days before
                        pattern.add(parser.getValue(e, "p17"));			//birthday days after
                        pattern.add(parser.getValue(e, "p18"));			//birthday terms
                        pattern.add(parser.getValue(e, "p19"));			//birthday period
                        pattern.add(parser.getValue(e, "p20"));			//birthday ids
                        // Each <info> element replaces the previous result, so when there are
                        // several elements only the last one is kept.
                        browseProgramDetails = CheckValidation(pattern);
                    }
                }
            }
        }catch (Exception ex){
            // Any parsing exception, including index errors raised inside CheckValidation, is
            // logged, and the method falls back to whatever browseProgramDetails held before.
            Log.e(TAG, "getBrowseProgramDetails: "+ex.getMessage());
        }

        return browseProgramDetails;
    }

    /**
     * Converts the twenty raw field strings into a BrowseProgram. It reads indexes 0 to 19, so it
     * needs at least twenty entries, and it returns null only for a null or empty list.
     */
    private BrowseProgram CheckValidation(ArrayList<String> mylist){
        BrowseProgram browse = null;
        if (mylist != null) {
            if (mylist.size() > 0) {
                //need to split the list item first based on array pattern
                String BranchIDs_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(0));
                String BranchName_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(1));
                String BranchAddress_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(2));
                String ProgramRewardDesc_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(3));
                String ProgramTNC_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(4));
                String ProgramWelcomesIDs_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(5));
                String ProgramWelcomesTitle_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(6));
                String ProgramWelcomesDesc_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(7));
                String MerchantDays_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(8));
                String MerchantHours_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(9));
                String ProgramPhysicalVisitsIDs_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(10));
                String ProgramPhysicalVisitsTNC_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(11));
                String ProgramPhysicalPeriod_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(12));
                String ProgramOnlineVisitsIDs_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(13));
                String ProgramOnlineVisitsTNC_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(14));
                String ProgramBirthdayRewardDaysBefore_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(15));
                String ProgramBirthdayRewardDaysAfter_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(16));
                String ProgramBirthdayTNC_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(17));
                String ProgramBirthdayPeriod_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(18));
                String ProgramBirthdayIDs_details_splitpatternarray = CommonUtil.splittingarraypattern(mylist.get(19));

                CommonUtil.debug(EnableThisLog, TAG, "p1 :" + BranchIDs_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p2 :" + BranchName_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p3 :" + BranchAddress_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p4 :" + ProgramRewardDesc_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p5 :" + ProgramTNC_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p6 :" + ProgramWelcomesIDs_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p7 :" + ProgramWelcomesTitle_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p8 :" + ProgramWelcomesDesc_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p9 :" + MerchantDays_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p10 :" + MerchantHours_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p11 :" + ProgramPhysicalVisitsIDs_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p12 :" + ProgramPhysicalVisitsTNC_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p13 :" + ProgramPhysicalPeriod_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p14 :" + ProgramOnlineVisitsIDs_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p15 :" + ProgramOnlineVisitsTNC_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p16 :" + ProgramBirthdayRewardDaysBefore_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p17 :" + ProgramBirthdayRewardDaysAfter_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p18 :" + ProgramBirthdayTNC_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p19 :" + ProgramBirthdayPeriod_details_splitpatternarray);
                CommonUtil.debug(EnableThisLog, TAG, "p20 :" + ProgramBirthdayIDs_details_splitpatternarray);

                //p1
                String branchIDs = getListOfItem(BranchIDs_details_splitpatternarray).get(0);
                //p2
                String branchName = getListOfItem(BranchName_details_splitpatternarray).get(0);
                //p3
                ArrayList<String> branchAddress = null;
                ArrayList<String> postalcode = null;
                ArrayList<String> cityname = null;
                ArrayList<String> mylist3 = getListOfItem(BranchAddress_details_splitpatternarray);
                // When the first p3 item is the literal "none", there are no addresses, and
                // branchAddress, postalcode and cityname stay null rather than empty.
                if(!getListOfItem(BranchAddress_details_splitpatternarray).get(0).equals("none")){
                    branchAddress = new ArrayList<>();
                    postalcode = new ArrayList<>();
                    cityname = new ArrayList<>();
                    for(int k = 0; k < mylist3.size(); k++){
                        // Each address item is split on ':' into address, postal code and city, so
                        // "A:B:C" gives A, B and C. Fewer than three parts throws
                        // IndexOutOfBoundsException, and because String.split drops trailing empty
                        // parts, "A:B:" fails too.
                        ArrayList<String>branchADtemp = getListOfSubItem(mylist3.get(k));
                        branchAddress.add(branchADtemp.get(0));
                        postalcode.add(branchADtemp.get(1));
                        cityname.add(branchADtemp.get(2));
                    }
                }
                //p4
                String programrewarddesc = getListOfItem(ProgramRewardDesc_details_splitpatternarray).get(0);
                //p5
                String merTNC = getListOfItem(ProgramTNC_details_splitpatternarray).get(0);
                //p6
                ArrayList<String> mylist6 = getListOfItem(ProgramWelcomesIDs_details_splitpatternarray);
                //p7
                ArrayList<String> mylist7 = getListOfItem(ProgramWelcomesTitle_details_splitpatternarray);
                //p8
                ArrayList<String> mylist8 = getListOfItem(ProgramWelcomesDesc_details_splitpatternarray);
                //p9
                ArrayList<String> merchantDays = getListOfItem(MerchantDays_details_splitpatternarray);
                //p10
                ArrayList<String> merchantDaysStartTime = null;
                ArrayList<String> merchantDaysEndTime = null;
                ArrayList<String> mylist10 = getListOfItem(MerchantHours_details_splitpatternarray);
                //p11
                ArrayList<String> mylist11 = getListOfItem(ProgramPhysicalVisitsIDs_details_splitpatternarray);
                //p12
                ArrayList<String> mylist12 = getListOfItem(ProgramPhysicalVisitsTNC_details_splitpatternarray);
                // Merchant hours follow the same "none" rule as p3: the start and end lists stay
                // null when the first item is "none".
                if(!getListOfItem(MerchantHours_details_splitpatternarray).get(0).equals("none")){
                    merchantDaysStartTime = new ArrayList<>();
                    merchantDaysEndTime = new ArrayList<>();
                    for (int k = 0; k < mylist10.size(); k++) {
                        // Each hours item is split on ':' into a start and an end, so "X:Y" adds X
                        // to the start list and Y to the end list; an item with no ':' throws
                        // IndexOutOfBoundsException.
                        ArrayList<String> ptemp = getListOfSubItem(mylist10.get(k));
                        merchantDaysStartTime.add(ptemp.get(0));
                        merchantDaysEndTime.add(ptemp.get(1));
                    }
                }
                //p13
                ArrayList<String> mylist13 = getListOfItem(ProgramPhysicalPeriod_details_splitpatternarray);
                //p14
                String onlineVisitsIDs = getListOfItem(ProgramOnlineVisitsIDs_details_splitpatternarray).get(0);
                //p15
                String onlineVisitsTNC = getListOfItem(ProgramOnlineVisitsTNC_details_splitpatternarray).get(0);
                //p16
                String birthdayDaysBefore = getListOfItem(ProgramBirthdayRewardDaysBefore_details_splitpatternarray).get(0);
                //p17
                String birthdayDaysAfter = getListOfItem(ProgramBirthdayRewardDaysAfter_details_splitpatternarray).get(0);
                // A "none" days-after value becomes "0", while days-before, the birthday terms and
                // the birthday period keep "none" unchanged.
                if(birthdayDaysAfter.equals("none")){
                    birthdayDaysAfter = "0";
                }
                //p18
                String birthdayTNC = getListOfItem(ProgramBirthdayTNC_details_splitpatternarray).get(0);
                //p19
                String birthdayPeriod = getListOfItem(ProgramBirthdayPeriod_details_splitpatternarray).get(0);
                //p20
                ArrayList<String> birthdayIDs = getListOfItem(ProgramBirthdayIDs_details_splitpatternarray);

                // Program type, program id and merchant id come from the constructor, not from the
                // XML.
                int prog_type = programType;

                String prog_id = programID;

                String merchantids = merchantID;


                // Many arguments share the types String and ArrayList<String>, so the compiler
                // cannot catch swapped positions. Keep this order aligned with BrowseProgram's
                // constructor, including the end-time list being passed before the start-time
                // list.
                browse = new BrowseProgram(prog_id,merchantids,prog_type,branchIDs,branchName,branchAddress,postalcode,cityname,programrewarddesc,merTNC,mylist6,mylist7,mylist8,
                        merchantDays,merchantDaysEndTime,merchantDaysStartTime,mylist11,mylist12,mylist13, programName, originalPrice,
                        currentPrice, currency, onlineVisitsIDs,onlineVisitsTNC,birthdayDaysBefore,birthdayDaysAfter,birthdayTNC,birthdayPeriod,birthdayIDs);
            }
        }
        return browse;
    }

    /**
     * Returns the text between successive '*' markers of the splittingpattern result. Both "a*b*"
     * and "a*b*c" give [a, b], because text after the last '*' is dropped, and a string with no
     * '*' gives an empty list, which makes the callers' get(0) throw.
     */
    private ArrayList<String> getListOfItem(String pattern_array){
        ArrayList<String> mylistitems = null;
        String details = CommonUtil.splittingpattern(pattern_array);
        mylistitems = new ArrayList<>();
        Matcher match1 = Pattern.compile("[*]").matcher(details);
        // Marks where the next item starts, just past the previous '*'; this is why "**" yields an
        // empty first item.
        int mylastmatch = 0;
        while(match1.find()){
            //here we need to get the substring based on the match pattern found
            String detail = details.substring(mylastmatch,match1.start());
            //another match found
            mylastmatch = match1.end();
            //add to the arraylist
            mylistitems.add(detail);
        }
        return mylistitems;
    }

    /**
     * Splits one item on ':' and copies the parts into a list. String.split removes trailing empty
     * parts, so "a::" yields only [a].
     */
    private ArrayList<String> getListOfSubItem(String pattern){
        ArrayList<String> mylistitems = new ArrayList<>();
        String[] substringpattern = pattern.split("[:]");
        for(int p = 0; p < substringpattern.length; p++){
            mylistitems.add(substringpattern[p]);
        }
        return mylistitems;
    }
}
