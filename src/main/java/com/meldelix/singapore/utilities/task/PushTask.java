/*
 * Posts a form of device, app and consumer details to each URL it is given, on a background
 * thread, and hands a parsed reply to a callback on the main thread. Both constructors capture the
 * action, country index and a timestamp, and the second constructor also takes the values used
 * only when action is 1. doInBackground builds and sends the form, and only for action 0 passes
 * the reply through getTaskResult and CheckValidationAction. onPostExecute then calls onSuccess
 * with a four-entry list, or onError when no list was produced, which is the outcome for any other
 * action.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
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

public class PushTask extends AsyncTask<String, Void, List<String>> {
    /**
     * Sent as the action field. Value 1 adds three extra fields to the form, and only value 0
     * turns the reply into a result.
     */
    private int action = 0;
    /**
     * Captured when the task is built rather than when the request is sent, so a task run later
     * still reports its creation time.
     */
    private String cmaTimestamps = "";
    /**
     * This field, confirmationStatus and type are set only by the second constructor and are read
     * only when action is 1.
     */
    private String pnsID;
    private int countryIndex;
    private String confirmationStatus;
    private String type;
    /**
     * May be null; onPostExecute checks it before each call.
     */
    private Callback callback;

    public PushTask (int action, int countryIndex, Callback callback) {
        this.action = action;
        this.countryIndex = countryIndex;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    public PushTask(int action, int countryIndex,
                    String pnsID, String confirmationStatus,
                    String type, Callback callback) {
        this.action = action;
        this.countryIndex = countryIndex;
        this.pnsID = pnsID;
        this.confirmationStatus = confirmationStatus;
        this.type = type;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        List<String> result = null;
        for (String stringUrl : params) {
            HttpURLConnection conn = null;
            BufferedReader reader = null;
            try {
                URL url = new URL(stringUrl);
                // device_type and consumer_application_type are fixed values, while the remaining
                // fields come from shared CommonUtil state and this task's fields.
                String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.countryIndex), "UTF-8");
                data += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.action), "UTF-8");
                data += "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" + URLEncoder.encode(this.cmaTimestamps, "UTF-8");
                // URLEncoder.encode rejects null, so action 1 needs all three values set through
                // the second constructor. Otherwise the exception is caught below and that URL
                // yields nothing.
                if (this.action == 1) {
                    data += "&" + URLEncoder.encode("pns_id", "UTF-8") + "=" + URLEncoder.encode(this.pnsID, "UTF-8");
                    data += "&" + URLEncoder.encode("confirmation_status", "UTF-8") + "=" + URLEncoder.encode(this.confirmationStatus, "UTF-8");
                    data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode(this.type, "UTF-8");
                }
                Timber.d(data);
                conn = (HttpURLConnection) url.openConnection();
                // Connecting is limited to 3000 ms, and waiting for data uses the shared read
                // timeout.
                conn.setConnectTimeout(3000);  //set the timeout until a connection is established
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);  //set if the connection will be written to

                // The body must be fully written and flushed before the response stream is
                // requested.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();

                // For an error status, getInputStream throws, which lands in the catch block.
                // Lines are joined with no separator, so line breaks in the reply are dropped.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                String newResponse = builder.toString();
                Timber.d("PNS REsponse " + newResponse);
                // Other actions leave result untouched, so on its own such a task ends in onError.
                if (this.action == 0)
                    result = getTaskResult(newResponse);
                os.close();
                conn.connect();
            } catch (Exception e) {
                Timber.e("do in background error: %s", e.getMessage());
            } finally {
                // Runs on success and on failure, so each URL's reader and connection are released
                // before the next URL.
                ConnectionUtil.closeQuietly(reader);
                if (conn != null)
                    conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<String> result) {
        if (result != null) {
            if (callback != null)
                callback.onSuccess(result);
        } else {
            if (callback != null)
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
        }
    }

    /**
     * Returns null for a null reply, a parse failure or a document with no info element.
     */
    private List<String> getTaskResult(String response) {
        Timber.d("get task result called " + response);
        if (response != null) {
            try {
                Timber.d("get task result called new " + response);
                // Strips the byte-order mark character and trims whitespace so the XML parser sees
                // the root element first.
                String removeXmlKey = response.replace("\ufeff", "").toString();
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(removeXmlKey.trim());
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nl = doc.getElementsByTagName("info");
                    List<String> resultData = null;
                    // Each info element replaces resultData, so with several elements only the
                    // last one is returned. Its p1 to p4 values are collected in that order.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ArrayList<String> dataList = new ArrayList<>();
                        dataList.add(xmlParser.getValue(e, "p1"));
                        dataList.add(xmlParser.getValue(e, "p2"));
                        dataList.add(xmlParser.getValue(e, "p3"));
                        dataList.add(xmlParser.getValue(e, "p4"));
                        resultData = CheckValidationAction(dataList);
                    }
                    return resultData;
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Expects at least four entries, which getTaskResult always supplies. An empty list returns
     * null.
     */
    private List<String> CheckValidationAction(ArrayList<String> dataList) {
        List<String> resultData = null;
        if (dataList != null) {
            if (dataList.size() > 0) {
                // Each value first goes through splittingArrayPattern and then extractData, whose
                // first item is kept. For example, status comes from the first extracted item of
                // p1.
                String strStatus = StringUtil.splittingArrayPattern(dataList.get(0));
                String strMessageFormat = StringUtil.splittingArrayPattern(dataList.get(1));
                String strPnsId = StringUtil.splittingArrayPattern(dataList.get(2));
                String strPrompt = StringUtil.splittingArrayPattern(dataList.get(3));
                String status = StringUtil.extractData(strStatus).get(0);
                Timber.d("Status: %s", status);
                String message_format = StringUtil.extractData(strMessageFormat).get(0);
                Timber.d("Message format: %s", message_format);
                String pns_id = StringUtil.extractData(strPnsId).get(0);
                Timber.d("Pns id: %s", pns_id);
                String prompt_message = StringUtil.extractData(strPrompt).get(0);
                Timber.d("Prompt message: %s", prompt_message);

                resultData = new ArrayList<>();
                resultData.add(status);
                // The second entry is the pattern-split p2 string itself, not its first extracted
                // item as with the other three.
                resultData.add(strMessageFormat);
                resultData.add(pns_id);
                resultData.add(prompt_message);
            }
        }
        return resultData;
    }

    /**
     * Implemented by the caller. Exactly one method is called per run, on the main thread.
     */
    public interface Callback {
        void onSuccess(List<String> result);

        void onError(String err);
    }
}
