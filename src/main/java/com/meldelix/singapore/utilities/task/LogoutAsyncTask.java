/*
 * Sends a logout request to a server off the main thread and reports the server's status and
 * message to a Callback. doInBackground POSTs a form-encoded body of device, app, language, token
 * and consumer values from CommonUtil plus a timestamp taken when the task was built, then reads
 * the reply as one string. getTaskResult parses it as XML and CheckValidation reduces the p1 and
 * p2 values of an info element to a two-item list of status and error message. onPostExecute hands
 * a non-null list to onSuccess and null to onError.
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

public class LogoutAsyncTask extends AsyncTask<String, Void, List<String>> {

    private final Callback callback;
    /**
     * Captured in the constructor, not when the task runs, so the cma_timestamps value sent
     * records when the task object was made.
     */
    private String cmaTimestamps = "";
    public LogoutAsyncTask(Callback callback) {
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }
    /**
     * Handles each URL in turn: the list from the last URL that reached parsing is returned, a
     * throwing URL keeps any earlier list, and no URLs or no parsed reply yields null.
     */
    @Override
    protected List<String> doInBackground(String... params) {
        List<String> resultlist = null;

        for (final String uri : params) {
            HttpURLConnection urlConnection = null;
            try {

                final URL url = new URL(uri);
                String data = URLEncoder.encode("device_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                // The device keys here are phone_model and phone_imei, and the body adds
                // device_token_id and cma_timestamps but no country or page values.
                data += "&" + URLEncoder.encode("phone_model", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("phone_imei", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("device_token_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("cma_timestamps", "UTF-8")
                        + "=" + URLEncoder.encode(cmaTimestamps, "UTF-8");

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                // The writer and reader are closed only on the normal path; if a step throws,
                // control jumps to the catch and the finally disconnects the connection.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();

                BufferedReader br = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String result = sb.toString();
                br.close();
                resultlist = this.getTaskResult(result);

                os.close();

                urlConnection.connect();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }


        return resultlist;
    }

    /**
     * Runs on the main thread; any non-null list, whatever status it carries, goes to onSuccess,
     * so the caller must inspect the status itself.
     */
    @Override
    protected void onPostExecute(List<String> strings) {
        if (callback != null){
            if (strings != null){
                callback.onSuccess(strings);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns null for a null reply, a reply with no info element, a null document, or any
     * exception; with several info elements the last one wins.
     */
    private List<String> getTaskResult(final String result) {
        List<String> list = null;
        if (result != null) {
            try {

                final XmlParser parser = XmlParser.getInstance();
                final Document doc = parser.getDomElement(result);
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    final NodeList infoNodes = doc.getElementsByTagName("info");
                    for (int i = 0; i < infoNodes.getLength(); i++) {
                        final Element e = (Element) infoNodes.item(i);

                        final List<String> dataList = new ArrayList<>();
                        dataList.add(parser.getValue(e, "p1"));
                        dataList.add(parser.getValue(e, "p2"));
                        list = CheckValidation(dataList);

                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return list;
    }

    /**
     * Keeps only the first decoded item of each field. If p1 decodes to a list starting with s and
     * p2 to one starting with m, the result is s then m, in that order; an empty decoded list
     * makes get throw, which getTaskResult turns into null.
     */
    private List<String> CheckValidation(final List<String> dataList) {
        List<String> list = null;
        String Status = "";
        String ErrorMessage = "";
        if(dataList != null && dataList.size() > 0 ){
            final String StatusTemp = StringUtil.splittingArrayPattern(dataList.get(0));
            final String ErrorMessageTemp = StringUtil.splittingArrayPattern(dataList.get(1));
            final List<String> StatusList = StringUtil.extractData(StatusTemp);
            final List<String> ErrorMessageList = StringUtil.extractData(ErrorMessageTemp);
            Status = StatusList.get(0);
            ErrorMessage = ErrorMessageList.get(0);
            list = new ArrayList<>();
            list.add(Status);
            list.add(ErrorMessage);
        }

        return list;
    }

    public interface Callback {

        void onSuccess(List<String> list);

        void onError(String message);
    }
}
