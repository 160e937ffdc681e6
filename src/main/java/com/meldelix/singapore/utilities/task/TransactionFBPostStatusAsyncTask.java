/*
 * Sends a reward-points submission for a member at an outlet as URL-encoded form data to each URL
 * given to execute, one after another on the background thread, and keeps the raw reply text.
 * doInBackground returns the body of the last request that succeeded, and onPostExecute leaves
 * that value unused. getTaskResult is a separate public parser for an XML reply that the caller
 * supplies. It reads p1 and p2 from every info element, and CheckValidation appends both processed
 * values to the consumerDetails field, so that list grows across elements and across calls.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class TransactionFBPostStatusAsyncTask extends AsyncTask<String, Void, String> {
    private String TAG = TransactionFBPostStatusAsyncTask.class.getSimpleName();
    private int EnableThisLog = 1;

    /**
     * Shared by getTaskResult and CheckValidation and never cleared. Two info elements therefore
     * give four entries, and a second getTaskResult call appends to the entries left by the first.
     */
    private ArrayList<String> consumerDetails = new ArrayList<String>();
    private String countryIndex;
    private String programID;
    private String memberID;
    private String merchantID;
    private String outletID;
    private String cmaTimestamps = "";
    /**
     * Overwritten by each request that completes. After several URLs it holds the reply from the
     * last one that succeeded, and it stays null if none did.
     */
    private String AsyncTaskResult;
    private String fbPoints;


    public TransactionFBPostStatusAsyncTask(String mcountryIndex, String mprogramID, String mmerchantID, String mmemberID,
                                            String mfbPoints, String OutletID) {
        this.countryIndex = mcountryIndex;
        this.programID = mprogramID;
        this.memberID = mmemberID;
        this.merchantID = mmerchantID;
        this.fbPoints = mfbPoints;
        this.outletID = OutletID;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {

        // Each URL gets its own connection and an identical body, and a failure on one URL does
        // not stop the loop from trying the next.
        for (String url : params) {

            HttpURLConnection con = null;
            BufferedReader reader = null;
            try {

                URL URL = new URL(url);
                // Pairs are encoded and joined with & in the order written. The device model and
                // IMEI go out under phone_model and phone_imei.
                String data = URLEncoder.encode("device_type", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += ("&" + URLEncoder.encode("software_version", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8"));

                data += ("&" + URLEncoder.encode("os_version", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8"));
                data += ("&" + URLEncoder.encode("phone_model", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8"));

                data += ("&" + URLEncoder.encode("phone_imei", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8"));
                data += ("&" + URLEncoder.encode("time_zone", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8"));
                data += ("&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(1), "UTF-8"));
                data += ("&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));

                data += ("&" + URLEncoder.encode("device_token_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("consumer_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("country_index", "UTF-8") + "="
                        + URLEncoder.encode(countryIndex, "UTF-8"));

                data += ("&" + URLEncoder.encode("program_id", "UTF-8") + "="
                        + URLEncoder.encode(programID, "UTF-8"));

                data += ("&" + URLEncoder.encode("merchant_id", "UTF-8") + "="
                        + URLEncoder.encode(merchantID, "UTF-8"));

                data += ("&" + URLEncoder.encode("member_id", "UTF-8") + "="
                        + URLEncoder.encode(memberID, "UTF-8"));

                data += ("&" + URLEncoder.encode("outlet_id", "UTF-8") + "="
                        + URLEncoder.encode(outletID, "UTF-8"));

                // Only MalformedURLException and IOException are caught below, so a null in any
                // constructor value makes URLEncoder.encode throw out of doInBackground.
                data += ("&" + URLEncoder.encode("reward_points", "UTF-8") + "="
                        + URLEncoder.encode(fbPoints, "UTF-8"));


                con = (HttpURLConnection) URL.openConnection();
                // Connecting may take at most 3000 ms, and reading waits at most
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                con.setConnectTimeout(3000);
                con.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                // The writer is closed before getInputStream so that the POST body is complete
                // when the reply is requested; an HTTP error status throws IOException from
                // getInputStream.
                writer.close();
                reader = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));

                String line;
                StringBuilder builder = new StringBuilder();
                // Reply lines are concatenated without their line breaks.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String result = builder.toString();

                AsyncTaskResult = result;
                Timber.d( "TransactionFBPostStatusAsyncTask "
                        + AsyncTaskResult);
                os.close();
                con.connect();

            } catch (MalformedURLException e) {
                // Failures are only printed, and AsyncTaskResult keeps any reply from an earlier
                // URL.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs for every URL whether or not the request succeeded; reader is still null
                // here if the failure came before the reply stream was opened.
                ConnectionUtil.closeQuietly(reader);
                if (con != null) {
                    con.disconnect();
                }
            }
        }
        // Handed to onPostExecute, which does nothing with it.
        return AsyncTaskResult;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onCancelled()
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Parses an XML reply string that the caller passes in, and doInBackground does not call it. A
     * null input, a blank document or any exception returns consumerDetails as it stands, and
     * exceptions are swallowed without logging.
     */
    public ArrayList<String> getTaskResult(String InputDocument) {

        if (InputDocument != null) {
            try {
                XmlParser tempInstance = XmlParser.getInstance();
                Document doc = tempInstance.getDomElement(InputDocument); // getting
                // DOM
                // element
                ArrayList<String> consumerInformation = null;
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString()) == false) {

                    NodeList templist = doc.getElementsByTagName("info");
                    // Each info element adds two more entries to consumerDetails through
                    // CheckValidation.
                    for (int icount = 0; icount < templist.getLength(); icount++) {
                        Element mainelements = (Element) templist.item(icount);
                        consumerInformation = new ArrayList<String>();
                        consumerInformation.add(tempInstance.getValue(
                                mainelements, "p1"));
                        consumerInformation.add(tempInstance.getValue(
                                mainelements, "p2"));

                        consumerDetails = CheckValidation(consumerInformation);
                    }
                }
            } catch (Exception ex) {
            }
        }
        return consumerDetails;
    }

    /**
     * Runs the values at index 0 and 1 through StringUtil.splittingArrayPattern and then
     * StringUtil.extractData, keeps element 0 of each, and appends them in that order. It returns
     * the same consumerDetails object, so the assignment in getTaskResult leaves the list
     * unchanged.
     */
    private ArrayList<String> CheckValidation(
            ArrayList<String> ConsumerInfomationList) {

        String tempResp = StringUtil
                .splittingArrayPattern(ConsumerInfomationList.get(0));
        String tempBarcode = StringUtil
                .splittingArrayPattern(ConsumerInfomationList.get(1));

        // If extractData returns an empty list, get(0) throws into getTaskResult's catch. Nothing
        // from the current element is appended, because both appends come after both extractions.
        ArrayList<String> tempData = StringUtil.extractData(tempResp);
        String splittingResp = tempData.get(0);

        tempData = StringUtil.extractData(tempBarcode);
        String splittingBarcode = tempData.get(0);

        consumerDetails.add(splittingResp);
        consumerDetails.add(splittingBarcode);

        return consumerDetails;
    }
}
