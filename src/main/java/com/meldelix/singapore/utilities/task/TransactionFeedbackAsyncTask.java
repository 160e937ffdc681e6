/*
 * Submits transaction feedback (rating, comment and reward points for a member's transaction at an
 * outlet) as URL-encoded form data to each URL given to execute, one after another on the
 * background thread. doInBackground keeps the raw reply of the last request that succeeded and
 * returns it, and onPostExecute leaves it unused. getTaskResult separately parses an XML reply
 * supplied by the caller. It reads p1 and p2 of every info element, and CheckValidation appends
 * the processed pair to the consumerDetails field, which accumulates across elements and calls.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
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

public class TransactionFeedbackAsyncTask extends
        AsyncTask<String, Void, String> {
    private String TAG = TransactionFeedbackAsyncTask.class.getSimpleName();
    private int EnableThisLog = 1;

    /**
     * Never cleared, so each processed info element adds two entries, even across separate
     * getTaskResult calls.
     */
    private ArrayList<String> consumerDetails = new ArrayList<String>();
    private String countryIndex;
    private String programID;
    private String memberID;
    private String transactionID;
    /**
     * Holds the reply from the most recent successful request, and stays null if no URL succeeded.
     */
    private String AsyncTaskResult;
    private String feedbackPoints;
    /**
     * Sent as its decimal text, so a rating of 4 goes out as rating=4.
     */
    private int rating = 0;
    private String feedbackComment = "";
    private String outletID;

    public TransactionFeedbackAsyncTask(String mcountryIndex,
                                        String mprogramID, String mmemberID, String mtransactionID,
                                        String mfeedbackPoints, int mrating, String mcomment, String OutletID) {
        this.countryIndex = mcountryIndex;
        this.programID = mprogramID;
        this.memberID = mmemberID;
        this.transactionID = mtransactionID;
        this.feedbackPoints = mfeedbackPoints;
        this.rating = mrating;
        this.feedbackComment = mcomment;
        this.outletID = OutletID;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {

        // The same body is posted to each URL on a new connection, and a failing URL only affects
        // its own iteration.
        for (String url : params) {

            try {

                URL URL = new URL(url);
                // Pairs are encoded and joined with & in the order written, and the
                // feedback-specific fields (transaction_id, reward_points, rating, comments) come
                // last.
                String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += ("&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8"));

                data += ("&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8"));
                data += ("&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8"));

                data += ("&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8"));
                data += ("&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8"));
                data += ("&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8"));
                data += ("&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8"));
                data += ("&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(countryIndex, "UTF-8"));

                data += ("&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8"));

                data += ("&" + URLEncoder.encode("member_id", "UTF-8") + "=" + URLEncoder.encode(memberID, "UTF-8"));

                data += ("&" + URLEncoder.encode("outlet_id", "UTF-8") + "=" + URLEncoder.encode(outletID, "UTF-8"));

                data += ("&" + URLEncoder.encode("transaction_id", "UTF-8") + "=" + URLEncoder.encode(transactionID, "UTF-8"));

                data += ("&" + URLEncoder.encode("reward_points", "UTF-8") + "=" + URLEncoder.encode(feedbackPoints, "UTF-8"));
                data += ("&" + URLEncoder.encode("rating", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(rating), "UTF-8"));
                // The free-text comment is percent-encoded like every other value, so spaces
                // become + and symbols such as & become %26 rather than splitting the body. A null
                // comment or other string value makes encode throw, which neither catch below
                // handles.
                data += ("&" + URLEncoder.encode("comments", "UTF-8") + "=" + URLEncoder.encode(feedbackComment, "UTF-8"));

                HttpURLConnection con = (HttpURLConnection) URL.openConnection();
                // Connecting may take at most 3000 ms, and reading waits at most
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                con.setConnectTimeout(3000);
                con.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                // The body must be complete before getInputStream sends the request; an HTTP error
                // status throws IOException there, and the finally still runs.
                writer.close();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String line;
                    StringBuilder builder = new StringBuilder();

                    // Lines are joined without line breaks.
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    String result = builder.toString();

                    AsyncTaskResult = result;
                    os.close();
                    con.connect();
                } finally {
                    // The nested finally disconnects even if closing the reader throws, and the
                    // reader is closed only if it was opened.
                    try {
                        if (reader != null) {
                            reader.close();
                        }
                    } finally {
                        con.disconnect();
                    }
                }

            } catch (MalformedURLException e) {
                // Failures are only printed, and AsyncTaskResult keeps any earlier URL's reply.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Goes to onPostExecute, which ignores it.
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
     * A caller-driven parser that doInBackground never calls. A null input, a blank document or a
     * swallowed exception returns consumerDetails unchanged.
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
                    // Every info element appends its processed p1 and p2 values to
                    // consumerDetails.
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
     * Processes index 0 and 1 with StringUtil.splittingArrayPattern and then
     * StringUtil.extractData, keeping element 0 of each, and appends both to consumerDetails. The
     * same field object is returned, so getTaskResult's assignment does not replace the list.
     */
    private ArrayList<String> CheckValidation(
            ArrayList<String> ConsumerInfomationList) {

        String tempResp = StringUtil
                .splittingArrayPattern(ConsumerInfomationList.get(0));
        String tempBarcode = StringUtil
                .splittingArrayPattern(ConsumerInfomationList.get(1));

        // An empty extractData result makes get(0) throw before either append, so a failing
        // element adds nothing and the exception is swallowed in getTaskResult.
        ArrayList<String> tempData = StringUtil.extractData(tempResp);
        String splittingResp = tempData.get(0);

        tempData = StringUtil.extractData(tempBarcode);
        String splittingBarcode = tempData.get(0);

        consumerDetails.add(splittingResp);
        consumerDetails.add(splittingBarcode);

        return consumerDetails;
    }
}
