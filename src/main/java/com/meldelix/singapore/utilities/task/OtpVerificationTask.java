/*
 * Sends a form-encoded POST with device, locale, consumer and program fields to the first URL
 * passed to execute, then turns the server's XML reply into a six-string result. doInBackground
 * builds and writes the body, reads the reply into one string and hands it to getTaskResult.
 * getTaskResult pulls p1 to p8 from each "info" element and passes them to CheckValidation1 for
 * per-field extraction. Any failure is logged and leaves the result null. onPostExecute then sends
 * a non-null list to Callback.onSuccess and sends null to Callback.onError with a generic message.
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

public class OtpVerificationTask extends AsyncTask<String, Void, List<String>> {

    /**
     * Sent unchanged as program_id; a null value makes URLEncoder.encode throw, so the request
     * ends through onError.
     */
    private String programId;
    /**
     * Set once in the constructor from MyDateUtil.getCurrentTimeStamp, so a task created early and
     * executed later still sends its construction time; the empty initial value is always
     * replaced.
     */
    private String cmaTimestamps = "";
    /**
     * May be null, in which case onPostExecute drops the outcome without notifying anyone.
     */
    private final Callback callback;

    /**
     * Outcomes arrive on the main thread: onSuccess gets the six-entry list built by
     * CheckValidation1, and onError gets the something_wrong string whenever doInBackground yields
     * null.
     */
    public interface Callback {
        void onSuccess(List<String> taskResult);

        void onError(String error);
    }

    public OtpVerificationTask(String pID, Callback callback) {
        this.programId = pID;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    /**
     * Only urls[0] is used and further URLs are ignored; calling execute with no URL throws
     * ArrayIndexOutOfBoundsException inside the try, which ends as a null result.
     */
    @Override
    protected List<String> doInBackground(String... urls) {
        List<String> taskResult = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urls[0]);
            // Build the form-encoded POST body
            final StringBuilder stringBuilder = new StringBuilder();
            // Every key and value goes through URLEncoder, so a space becomes '+' and any '&' or
            // '=' inside a value is percent-escaped, keeping the pairs separable. device_type is
            // the fixed value 2 and consumer_application_type the fixed value 1.
            stringBuilder.append(URLEncoder.encode("device_type", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(2), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("software_version", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8"));

            stringBuilder.append("&")
                    .append(URLEncoder.encode("os_version", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8"));

            stringBuilder.append("&")
                    .append(URLEncoder.encode("device_model", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8"));

            stringBuilder.append("&")
                    .append(URLEncoder.encode("device_imei", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("time_zone", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("consumer_application_type", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(1), "UTF-8"));
            // The same CommonUtil.APPLICATION_LANGUAGE_ID is sent as both merchant_language_id and
            // consumer_language_id.
            stringBuilder.append("&")
                    .append(URLEncoder.encode("merchant_language_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("consumer_language_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("device_token_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("cma_timestamps", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(cmaTimestamps, "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("consumer_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("program_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(programId, "UTF-8"));

            Timber.d("Otp params " + stringBuilder.toString());

            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Connect timeout is fixed at 3000 ms and the read timeout comes from
            // CommonUtil.HTTPCONNWAIT_TIMEOUT; exceeding either throws SocketTimeoutException,
            // which the catch below turns into a null result.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            httpURLConnection.setRequestMethod("POST");
            // setDoOutput must come before getOutputStream, which otherwise throws;
            // getOutputStream also opens the connection implicitly.
            httpURLConnection.setDoOutput(true);

            OutputStream outputStream = httpURLConnection.getOutputStream();

            // Closing the writer pushes its buffered characters into the stream, and the finally
            // still closes the raw stream if writing throws.
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(stringBuilder.toString());

                bufferedWriter.flush();
                bufferedWriter.close();
            } finally {
                outputStream.close();
            }

            // Read data from server as response
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            // readLine strips line terminators, so a multi-line XML reply is joined without
            // newlines; for an HTTP error status getInputStream throws, and the catch returns
            // null.
            String line;
            final StringBuilder responseSb = new StringBuilder();
            try {
                while ((line = reader.readLine()) != null) {
                    responseSb.append(line);
                }
            } finally {
                reader.close();
            }

            String taskResultString = responseSb.toString();
            Timber.d(taskResultString);
            // The result is assigned before the remaining close and connect calls, so an exception
            // from those still returns the parsed list.
            taskResult = getTaskResult(taskResultString);

            outputStream.close();

            httpURLConnection.connect();

        } catch (Exception e) {
            // Failures from URL parsing through the network exchange are only logged here; the
            // caller learns of them solely through onError because taskResult stays null.
            Timber.e(e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return taskResult;
    }

    @Override
    protected void onPostExecute(List<String> taskResult) {
        // A null list becomes onError with the localized something_wrong text from CommonUtil.res,
        // whether it came from a network failure or an unusable reply.
        if (callback != null) {
            if (taskResult != null) {
                callback.onSuccess(taskResult);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * For each "info" element, collects p1 to p8 in order and converts them with CheckValidation1;
     * each element overwrites the previous result, so with three info elements only the third
     * one's values are returned. If an element throws, the loop stops and the last successful
     * result, or null, is kept.
     */
    private List<String> getTaskResult(String taskResultString) {
        List<String> taskResult = null;
        if (taskResultString != null) {
            XmlParser xmlParser;
            ArrayList<String> xmlArray;
            try {
                xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(taskResultString);
                // If getDomElement returned null, doc.toString() throws; the catch below logs it
                // and the method returns null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList subjectNL = doc.getElementsByTagName("info");
                    for (int i = 0; i < subjectNL.getLength(); i++) {
                        Element e = (Element) subjectNL.item(i);
                        ArrayList<String> arraylist = new ArrayList<>();
                        arraylist.add(xmlParser.getValue(e, "p1"));
                        arraylist.add(xmlParser.getValue(e, "p2"));
                        arraylist.add(xmlParser.getValue(e, "p3"));
                        arraylist.add(xmlParser.getValue(e, "p4"));
                        arraylist.add(xmlParser.getValue(e, "p5"));
                        arraylist.add(xmlParser.getValue(e, "p6"));
                        arraylist.add(xmlParser.getValue(e, "p7"));
                        arraylist.add(xmlParser.getValue(e, "p8"));
                        xmlArray = arraylist; //To get all ArrayList element
                        taskResult = (List<String>) CheckValidation1(xmlArray);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return taskResult;
    }

    /**
     * p1 to p5 and p8 each go through StringUtil.splittingArrayPattern and then
     * StringUtil.extractData, and only index 0 of each extracted list is kept. The output is the
     * six values [p1, p2, p3, p4, p5, p8] in that order. An empty extracted list throws
     * IndexOutOfBoundsException, which getTaskResult catches.
     */
    private List<String> CheckValidation1(ArrayList<String> xmlArray) {
        ArrayList<String> list = null;
        String fnc1, fnc2, fnc3, fnc4, fnc5, fnc8 = null;
        String otptoken, restime, maxTry, gErrormsg, value = null;
        List<String> list2;
        // The size check only rules out an empty list; reading indices up to 7 relies on
        // getTaskResult always adding exactly eight values.
        if (xmlArray != null && xmlArray.size() > 0) {
            fnc1 = StringUtil.splittingArrayPattern(xmlArray.get(0));
            fnc2 = StringUtil.splittingArrayPattern(xmlArray.get(1));
            fnc3 = StringUtil.splittingArrayPattern(xmlArray.get(2));
            fnc4 = StringUtil.splittingArrayPattern(xmlArray.get(3));
            fnc5 = StringUtil.splittingArrayPattern(xmlArray.get(4));
            // p6 and p7 are parsed but not part of the result
            StringUtil.splittingArrayPattern(xmlArray.get(5));
            StringUtil.splittingArrayPattern(xmlArray.get(6));
            fnc8 = StringUtil.splittingArrayPattern(xmlArray.get(7));


            list = StringUtil.extractData(fnc1);
            otptoken = list.get(0);
            list = StringUtil.extractData(fnc2);
            restime = list.get(0);
            list = StringUtil.extractData(fnc3);
            maxTry = list.get(0);
            list = StringUtil.extractData(fnc4);
            gErrormsg = list.get(0);
            list = StringUtil.extractData(fnc5);
            value = list.get(0);
            list = StringUtil.extractData(fnc8);
            String longCode = list.get(0);

            // onSuccess receives this list as built, so the order of these adds defines what each
            // index holds.
            list2 = new ArrayList<>();
            list2.add(otptoken);
            list2.add(restime);
            list2.add(maxTry);
            list2.add(gErrormsg);
            list2.add(value);
            list2.add(longCode);
        } else {
            list2 = null;
        }
        return list2;

    }
}
