/*
 * Posts a verification code with its program and transaction ids to a server URL and hands the
 * parsed reply to a Callback. doInBackground builds a form-encoded body from CommonUtil's device
 * and app values and the fields given at construction, sends it and collects the reply into one
 * string. getTaskResult parses that string as XML, and CheckValidation1 turns the p1 and p2 values
 * of an info element into a two-item list. onPostExecute passes that list to onSuccess, or calls
 * onError when any step left it null.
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

public class SendOtpTask extends AsyncTask<String, Void, List<String>> {
    private String programId;
    private String verificationCode;
    private String transactionId;
    private final Callback callback;
    /**
     * Set once in the constructor, so the value sent is the time the task was created, not the
     * time it runs.
     */
    private String cmaTimestamps = "";

    /**
     * All three string fields are sent through URLEncoder.encode, so a null among them throws
     * during doInBackground and ends in onError.
     */
    public SendOtpTask(String programId1, String otp, String transactionid, Callback callback) {
        programId = programId1;
        verificationCode = otp;
        transactionId = transactionid;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... params) {
        List<String> result = null;
        HttpURLConnection conn = null;
        try {
            // Only the first argument is used as the endpoint; with no arguments, the exception is
            // caught and the result stays null.
            URL url = new URL(params[0]);
            // Pairs are URL-encoded as UTF-8 and joined with "&". The device keys here are
            // device_model, device_imei and device_token_id, and the token value comes from
            // CommonUtil.DEVICE_TOKEN_ID.
            String data = URLEncoder.encode("device_type", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(2), "UTF-8");
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(1), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
            data += "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" +
                    URLEncoder.encode(cmaTimestamps, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" +
                    URLEncoder.encode(programId, "UTF-8");
            data += "&" + URLEncoder.encode("vcode", "UTF-8") + "=" +
                    URLEncoder.encode(verificationCode, "UTF-8");
            data += "&" + URLEncoder.encode("trans_id", "UTF-8") + "=" +
                    URLEncoder.encode(transactionId, "UTF-8");
            conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 3000 ms and the read timeout comes from CommonUtil; a timeout
            // throws into the catch below.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body is written and closed before getInputStream, because reading the reply
            // completes the request.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            BufferedReader input = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine removes line breaks, so a multi-line reply reaches the parser as one joined
            // line.
            while ((line = input.readLine()) != null) {
                sb.append(line);
            }
            input.close();
            String response = sb.toString();
            Timber.d(response);
            result = getTaskResult(response);
            os.close();
            conn.connect();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } finally {
            // Runs whether or not the request failed, so the connection is released in both cases.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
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
     * A null reply, a blank document or no info elements give null; otherwise the list comes from
     * the last info element that CheckValidation1 handled without throwing.
     */
    private List<String> getTaskResult(String response) {
        if (response != null) {
            // Keeps the last parsed entry even if a later one fails
            List<String> totalResultList = null;
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(response);
                // A null document makes toString throw, and the catch then returns null because no
                // entry has been stored yet.
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    return null;
                } else {
                    NodeList nl = doc.getElementsByTagName("info");
                    ArrayList<String> tempArrayList = null;
                    // Later info elements replace earlier ones, so with two elements the second
                    // one's p1 and p2 are returned.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        tempArrayList = new ArrayList<>();
                        tempArrayList.add(parser.getValue(e, "p1"));
                        tempArrayList.add(parser.getValue(e, "p2"));
                        totalResultList = CheckValidation1(tempArrayList);
                    }
                    return totalResultList;
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
                return totalResultList;
            }
        }
        return null;
    }

    /**
     * Each raw value goes through splittingArrayPattern and then extractData, and only the first
     * extracted item is kept, giving [p1value, p2value]. get(1) is in range because the caller
     * always adds two items; an empty extracted list throws, and getTaskResult catches it.
     */
    private List<String> CheckValidation1(ArrayList<String> getTaskResultArray) {
        List<String> totalResultList = null;
        if (getTaskResultArray != null && getTaskResultArray.size() > 0) {
            String s = StringUtil.splittingArrayPattern(getTaskResultArray.get(0));
            String s1 = StringUtil.splittingArrayPattern(getTaskResultArray.get(1));
            List<String> p1 = StringUtil.extractData(s);
            String p1value = p1.get(0);
            List<String> p2 = StringUtil.extractData(s1);
            String p2value = p2.get(0);
            totalResultList = new ArrayList<>();
            totalResultList.add(p1value);
            totalResultList.add(p2value);
        }

        return totalResultList;
    }

    /**
     * onSuccess gets the [p1, p2] list; onError gets the generic localized error message.
     */
    public interface Callback {
        void onSuccess(List<String> result);

        void onError(String errorMessage);
    }
}
