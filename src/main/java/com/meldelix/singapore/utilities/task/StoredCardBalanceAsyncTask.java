/*
 * Posts a stored-card balance request as URL-encoded form data to the URL given to execute, on
 * AsyncTask's background thread, and turns the XML reply into a list of strings for the caller's
 * Callback. doInBackground builds the body from the constructor's four values and the device and
 * consumer values held in CommonUtil, sends it, reads the whole reply and hands it to
 * getBalanceResultData. getBalanceResultData reads the p1 to p7 children of each info element and
 * passes them through CheckValidation. Any failure yields null, and onPostExecute, back on the
 * main thread, turns null into Callback.onError and a list into Callback.onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The request values are fixed at construction, and an AsyncTask instance runs only once, so each
 * balance request needs a new instance.
 */
public class StoredCardBalanceAsyncTask extends AsyncTask<String, Void, List<String>> {

    private String programID = "0";
    private String countryindex;
    private String merchantID;
    private String memberID;

    /**
     * May be null, in which case onPostExecute reports neither success nor failure.
     */
    private final Callback callback;

    public StoredCardBalanceAsyncTask(String countryindex, String programID, String merchantID, String memberID,
                                      Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.memberID = memberID;
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        // Stays null unless the request and the parse both succeed, and null is what makes
        // onPostExecute report an error.
        List<String> AsyncTaskResult = null;
        HttpURLConnection connection = null;
        try {
            // Only the first execute argument is read; execute with no arguments throws here, and
            // the catch turns that into a null result.
            URL url = new URL(params[0]);
            // Each key and value is encoded with URLEncoder and the pairs are joined with & in the
            // order written, giving device_type=2&software_version=... and so on; a null value
            // makes encode throw, which ends in the catch below.
            String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            data += ("&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8"));
            data += ("&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8"));
            data += ("&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8"));
            data += ("&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8"));
            data += ("&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8"));
            data += ("&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8"));
            data += ("&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
            data += ("&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
            data += ("&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(countryindex, "UTF-8"));
            data += ("&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8"));
            data += ("&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8"));
            data += ("&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8"));
            data += ("&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantID, "UTF-8"));
            data += ("&" + URLEncoder.encode("member_id", "UTF-8") + "=" + URLEncoder.encode( memberID, "UTF-8"));
            // The same countryindex goes out a second time under merchant_country_index.
            data += ("&" + URLEncoder.encode("merchant_country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8"));
            Timber.d(data);
            connection = (HttpURLConnection) url.openConnection();
            // Connecting may take at most 3000 ms, and reading waits at most
            // CommonUtil.HTTPCONNWAIT_TIMEOUT.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            connection.setRequestMethod("POST");
            // Output has to be enabled before getOutputStream is called, otherwise the POST body
            // cannot be written.
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            // Closing the writer completes the body before getInputStream sends the request and
            // waits; an HTTP error status makes getInputStream throw, and the result stays null.
            writer.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine strips line terminators, so a reply of the lines "<a>" and "</a>" reaches
            // the parser as the single string "<a></a>".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            reader.close();
            String result = builder.toString();
            Timber.d("Store catd points "+result);
            // Parsing happens on the background thread, which leaves onPostExecute with only a
            // null check.
            AsyncTaskResult = getBalanceResultData(result);
            os.close();
            connection.connect();
        } catch (Exception ex) {
            Timber.e(ex.getMessage());
        } finally {
            // The connection is released on success and on failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return AsyncTaskResult;
    }



    @Override
    protected void onPostExecute(List<String> result) {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }


    /**
     * Returns null for a null reply, for a Document whose toString is blank, and when the reply
     * has no info elements; otherwise it returns the list built for the last info element.
     */
    private List<String> getBalanceResultData(String InputDocument) {
        if (InputDocument != null) {
            // keeps the last successfully parsed entry if a later one fails
            List<String> details = null;
            try {
                XmlParser tempInstance = XmlParser.getInstance();
                // If the parser returns null, doc.toString() throws, and the catch returns
                // details, which is still null at that point.
                Document doc = tempInstance.getDomElement(InputDocument); // getting
                // DOM
                // element
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList templist = doc.getElementsByTagName("info");
                    ArrayList<String> consumerInformation = null;
                    // Each info element replaces details, so with three info elements only the
                    // list from the third is returned.
                    for (int icount = 0; icount < templist.getLength(); icount++) {
                        Element mainelements = (Element) templist.item(icount);
                        // The values are added in tag order p1 to p7, and CheckValidation reads
                        // them back by index 0 to 6, so the two orders have to match.
                        consumerInformation = new ArrayList<String>();
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p1"));
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p2"));
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p3"));
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p4"));
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p5"));
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p6"));
                        consumerInformation.add(tempInstance.getValue(mainelements,
                                "p7"));

                        details = CheckValidation(consumerInformation);
                    }
                    return details;
                }
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
                return details;
            }
        }
        return null;
    }

    /**
     * Turns the seven raw values into an eight-entry list by running each value through
     * StringUtil.splittingArrayPattern and then StringUtil.extractData, keeping element 0. A
     * timestamp is inserted at index 6, so input p1..p7 becomes [p1, p2, p3, p4, p5, p6,
     * timestamp, p7], each reduced by the two helpers.
     */
    private List<String> CheckValidation(
            ArrayList<String> ConsumerInfomationList) {
        List<String> consumerDetailsList = null;
        // An empty input returns null. An input with fewer than seven values throws from get, and
        // that exception reaches the catch in getBalanceResultData.
        if (ConsumerInfomationList != null
                && ConsumerInfomationList.size() > 0) {
            String tempResp = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(0));
            String tempPoint = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(1));
            String tempThreshold = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(2));
            String tempPointValue = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(3));
            String tempMinRate = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(4));
            String tempMinCash = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(5));
            String tempBarcode = StringUtil
                    .splittingArrayPattern(ConsumerInfomationList.get(6));
            // If extractData returns an empty list, get(0) throws IndexOutOfBoundsException, which
            // also ends in getBalanceResultData's catch.
            ArrayList<String> tempData = StringUtil.extractData(tempResp);
            String splittingResp = tempData.get(0);
            tempData = StringUtil.extractData(tempPoint);
            String splittingPoint = tempData.get(0);
            tempData = StringUtil.extractData(tempThreshold);
            String splittingThreshold = tempData.get(0);
            tempData = StringUtil.extractData(tempPointValue);
            String splittingPointValue = tempData.get(0);
            tempData = StringUtil.extractData(tempMinRate);
            String splittingMinRate = tempData.get(0);
            tempData = StringUtil.extractData(tempMinCash);
            String splittingMinCash = tempData.get(0);
            tempData = StringUtil.extractData(tempBarcode);
            String splittingBarcode = tempData.get(0);
            consumerDetailsList = new ArrayList<String>();
            consumerDetailsList.add(splittingResp);
            consumerDetailsList.add(splittingPoint);
            consumerDetailsList.add(splittingThreshold);
            consumerDetailsList.add(splittingPointValue);
            consumerDetailsList.add(splittingMinRate);
            consumerDetailsList.add(splittingMinCash);
            // This entry is the device's time at parsing, not a value from the reply, so the
            // seventh reply value sits at index 7.
            consumerDetailsList.add(MyDateUtil.getCurrentTimeStamp()); // Date
            // and
            // time
            consumerDetailsList.add(splittingBarcode);
        }
        return consumerDetailsList;
    }

    /**
     * When the callback is non-null, exactly one of these methods is called on the main thread for
     * each task that reaches onPostExecute.
     */
    public interface Callback {
        void onError(String messageError);
        void onSuccess(List<String> successMessage);
    }
}
