/*
 * Sends a phone-number verification request as a URL-encoded POST on a background thread and
 * reports the parsed reply through a callback. The endpoint URL is the first argument to execute.
 * doInBackground builds the form body from the constructor fields and the device values in
 * CommonUtil, then reads the whole response as text. getTaskResult parses that text and uses
 * CheckValidation to reduce each info element to a three-item list. onPostExecute passes that list
 * to onSuccess, or calls onError with a resource message when any step left the result null.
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

public class VerifyPhoneNoAsyncTask extends AsyncTask<String, Void, List<String>> {

    /**
     * Sent as action_event; the value 13 also makes doInBackground append the passcode field.
     */
    private int actionEvent = 0;
    private String phoneNo;
    private String passcode;
    private String deviceToken = "";
    private String cmaTimestamps = "";


    /**
     * Called from onPostExecute, so on the main thread; onSuccess gets the three values built by
     * CheckValidation, in the order code, message, phone.
     */
    public interface Callback {
        void onSuccess(List<String> likedArray);

        void onError(String errorMessage);

    }


    private final Callback callback;


    /**
     * Leaves passcode null, so it suits requests whose action event is not 13.
     */
    public VerifyPhoneNoAsyncTask(int aAction, String aPhoneNo,
                                  String aDeviceToken,Callback callback) {

        this.actionEvent = aAction;
        this.phoneNo = aPhoneNo;
        this.deviceToken = aDeviceToken;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;

    }


    /**
     * Use this form when the action event is 13, since only then is the passcode sent.
     */
    public VerifyPhoneNoAsyncTask(int aAction, String aPhoneNo,
                                  String aDeviceToken,String aPassCode,Callback callback) {

        this.actionEvent = aAction;
        this.phoneNo = aPhoneNo;
        this.passcode = aPassCode;
        this.deviceToken = aDeviceToken;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;

    }


    @Override
    protected List<String> doInBackground(String... params) {

        // Stays null if anything in the try block throws, which onPostExecute turns into onError.
        List<String> result = null;
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpcon = null;

        try {
            // params[0] must hold the endpoint; calling execute with no arguments throws here and
            // ends up in the catch below.
            URL url = new URL(params[0]);
            // Each key and value is UTF-8 URL-encoded and pairs are joined with &, giving a body
            // such as device_type=2&software_version=...&phone_no=....
            String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("device_token", "UTF-8") + "=" + URLEncoder.encode(this.deviceToken, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("action_event", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(actionEvent), "UTF-8");
            data += "&" + URLEncoder.encode("phone_no", "UTF-8") + "=" + URLEncoder.encode(this.phoneNo, "UTF-8");

            // logged before the passcode is appended so it never reaches the log
            Timber.d(data);

            if(this.actionEvent==13){
                data += "&" + URLEncoder.encode("passcode", "UTF-8") + "=" + URLEncoder.encode(this.passcode, "UTF-8");
            }

            String output;

            httpcon = (HttpURLConnection) url.openConnection();
            // Connect timeout is 3000 ms; the read timeout comes from CommonUtil.
            httpcon.setConnectTimeout(3000);
            httpcon.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            httpcon.setRequestMethod("POST");
            // Needed so the request can carry a body; getOutputStream then opens the connection
            // itself.
            httpcon.setDoOutput(true);

            OutputStream os = httpcon.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();


            // HttpURLConnection throws here for error status codes, so such replies yield a null
            // result; lines are joined without separators, which leaves XML markup intact.
            BufferedReader br = new BufferedReader(new InputStreamReader((httpcon.getInputStream())));
            try {
                while ((output = br.readLine()) != null) {
                    sb.append(output);
                }
            } finally {
                br.close();
            }

            String xmlString = sb.toString();
            Timber.d(xmlString);
            result = getTaskResult(xmlString);
            os.close();

            httpcon.connect();

        } catch (Exception e) {
            // Malformed URL, network, encoding and parsing failures all land here and are only
            // logged.
            Timber.e(e.getMessage());
        } finally {
            if (httpcon != null) {
                // Runs on success and failure alike so the connection is always released.
                httpcon.disconnect();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<String> result) {
         // With no callback the result is dropped.
         if (callback != null) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(CommonUtil.res.getString(R.string.something_wrong));
                }
        }

    }


    /**
     * Each info element is turned into a list of its p1, p2 and p3 values and checked; result is
     * overwritten per element, so with two info elements the second one's values are returned, and
     * with none the method returns null.
     */
    private List<String> getTaskResult(String aXmlData) {

        List<String> result = null;
        try {
            if (null != aXmlData) {

                // parsing xml from string
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(aXmlData);

                // A null document from getDomElement throws here and is caught below, giving null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    // noinspection ConstantConditions
                    NodeList nodeList = doc.getElementsByTagName("info");
                    // looping through all info nodes <info>
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element e = (Element) nodeList.item(i);
                        ArrayList<String> valueArrayList = new ArrayList<>();
                        //p1: response_code
                        valueArrayList.add(xmlParser.getValue(e, "p1"));
                        //p2:message
                        valueArrayList.add(xmlParser.getValue(e, "p2"));
                        // Third value, read the same way; CheckValidation treats it as the phone
                        // number.
                        valueArrayList.add(xmlParser.getValue(e, "p3"));

                        result = CheckValidation(valueArrayList);
                    }

                }

            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
        return result;
    }




    /**
     * Runs each of the three raw values through splittingArrayPattern and then extractData and
     * keeps the first item of each. An empty extractData list throws on get(0), and
     * getTaskResult's catch turns that into a null result. The size check only rejects an empty
     * list, yet the list from getTaskResult always has three entries.
     */
    private List<String> CheckValidation(ArrayList<String> aArrayList) {
        List<String> result = null;

        if (aArrayList != null && aArrayList.size() > 0) {
            String responseCode = StringUtil.splittingArrayPattern(aArrayList.get(0));
            String message = StringUtil.splittingArrayPattern(aArrayList.get(1));
            String phoneNo= StringUtil.splittingArrayPattern(aArrayList.get(2));

            List<String> res_code = (StringUtil.extractData(responseCode));
            List<String> msg = (StringUtil.extractData(message));
            List<String> phone_no = (StringUtil.extractData(phoneNo));

            // The order code, message, phone is what onSuccess receivers rely on.
            result = new ArrayList<String>();
            result.add(res_code.get(0));
            result.add(msg.get(0));
            result.add(phone_no.get(0));
        }
        return result;
    }
}
