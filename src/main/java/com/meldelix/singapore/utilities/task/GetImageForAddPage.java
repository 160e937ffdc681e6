/*
 * Sends a form-encoded POST to the URL given as the first execute argument, then parses the XML
 * reply. The body holds device and app fields, both language ids, the device token, the consumer
 * ID and a timestamp taken at construction. getTaskResult reads the info element's p1 and p2
 * values, and CheckValidation1 cuts each down to its first extracted item, giving a two-item list
 * of status then message. doInBackground returns null on any failure. onPostExecute, on the UI
 * thread, sends null to onError with a generic resource message and any list to onSuccess.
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

public class GetImageForAddPage extends AsyncTask<String, Void, List<String>> {

    /**
     * Set once by the constructor from MyDateUtil, so the request reports when the task was built
     * rather than when it ran.
     */
    private String cmaTimestamps = "";
    private String email;
    /**
     * Checked for null in onPostExecute; a null callback discards the outcome.
     */
    private final Callback callback;

    public GetImageForAddPage(final String email,
                              final Callback callback) {
        this.email = email;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... strings) {

        // Null until getTaskResult returns a list; any exception keeps it null.
        List<String> result = null;
        HttpURLConnection urlConnection = null;
        try {
            // Only strings[0] is read; calling with no arguments throws here and ends in onError.
            URL url = new URL(strings[0]);
            String queryString = URLEncoder.encode("device_type", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(2), "UTF-8");

            queryString += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");

            queryString += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");

            queryString += "&" + URLEncoder.encode("device_model", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");

            queryString += "&" + URLEncoder.encode("device_imei", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");

            queryString += "&" + URLEncoder.encode("time_zone", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");

            queryString += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(1), "UTF-8");

            queryString += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");

            queryString += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");

            queryString += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");

            queryString += "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" +
                    URLEncoder.encode(cmaTimestamps, "UTF-8");

            queryString += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");

            Timber.d(queryString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 3000 ms, and the read timeout is
            // CommonUtil.HTTPCONNWAIT_TIMEOUT; either one expiring throws into the catch.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            // Output must be enabled before getOutputStream can supply the POST body stream.
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(queryString);
            writer.flush();
            // After the writer closes, getInputStream sends the request and waits; an HTTP error
            // status makes it throw IOException.
            writer.close();

            //get text from url and check it
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String line;
            // Each line is appended without its terminator, so the parsed string has no newlines.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();

            String serverResponse = stringBuilder.toString();
            Timber.d(serverResponse);

            result = getTaskResult(serverResponse);
            os.close();
            urlConnection.connect();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } finally {
            // Runs whether or not the request succeeded, releasing the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }


    @Override
    protected void onPostExecute(List<String> status) {

        if (callback != null) {
            if (status != null) {
                callback.onSuccess(status);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }


    // Called in doInBackground() with the server's xml response
    private List<String> getTaskResult(final String serverResponse) {
        List<String> result = null;
        if (serverResponse != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document document = xmlParser.getDomElement(serverResponse);
                // A document whose string form is blank gives null; if the parser gave no
                // document, this line throws and the catch leaves result null.
                if (ConditionalCheckUtils.isNullOrBlank(document.toString())) {
                    return null;
                }
                NodeList nodeList = document.getElementsByTagName("info");
                // Each info element yields its own [p1, p2] pair and overwrites result, so the
                // last element wins; zero elements leave null.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element e = (Element) nodeList.item(i);
                    ArrayList<String> stringArrayList = new ArrayList<>();
                    stringArrayList.add(xmlParser.getValue(e, "p1"));
                    stringArrayList.add(xmlParser.getValue(e, "p2"));
                    result = CheckValidation1(stringArrayList);
                }
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        }
        return result;
    }

    /**
     * Takes the raw p1 and p2 values, normalises each with splittingArrayPattern and keeps the
     * first item extractData returns, giving [status, message]; null or empty input gives null.
     */
    private List<String> CheckValidation1(ArrayList<String> orderDetails) {
        List<String> results = null;
        if (orderDetails != null && orderDetails.size() > 0) {
            String Status = StringUtil.splittingArrayPattern(orderDetails.get(0));
            String ErrMsg = StringUtil.splittingArrayPattern(orderDetails.get(1));
            // An empty extractData list makes get(0) throw, which the catch in getTaskResult
            // handles.
            Status = StringUtil.extractData(Status).get(0);
            ErrMsg = StringUtil.extractData(ErrMsg).get(0);

            results = new ArrayList<>();
            results.add(Status);
            results.add(ErrMsg);
        }

        return results;
    }

    /**
     * onSuccess receives the [status, message] list on the UI thread; onError gets the localized
     * fallback text.
     */
    public interface Callback {
        void onSuccess(List<String> status);

        void onError(String e);
    }

}
