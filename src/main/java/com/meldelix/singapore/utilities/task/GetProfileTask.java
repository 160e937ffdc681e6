/*
 * Fetches a consumer profile from a server in the background and hands it to a caller on the main
 * thread. doInBackground builds a URL-encoded form from the shared CommonUtil device and session
 * values and POSTs it to the URL given as the first execute argument. It passes the whole reply
 * text to getTaskResult, which reads the info elements of the XML and turns their p1 to p6 values
 * into a Consumer through CheckValidationAction1. Any failure on that path yields null, and
 * onPostExecute turns null into the callback's onError and anything else into onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.Consumer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class GetProfileTask extends AsyncTask<String, Void, Consumer> {

    /**
     * Called from onPostExecute on the main thread, at most once per task, with onError for a null
     * result and onSuccess otherwise.
     */
    public interface Callback {
        void onError(String message);

        void onSuccess(Consumer consumer);
    }

    /**
     * May be null, in which case the fetched result is dropped without notice.
     */
    private final Callback callback;

    // constructor
    public GetProfileTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Consumer doInBackground(String... uri) {
        Consumer consumer = null;
        HttpURLConnection connectPa = null;

        try {
            // uri[0] must be present and well formed; an empty argument list or a malformed URL
            // throws into the catch below, so the task ends with a null result rather than a
            // crash.
            URL url = new URL(uri[0]);

            // Each key and value is URL-encoded as UTF-8 and pairs are joined with &; a null in
            // any CommonUtil value makes URLEncoder.encode throw NullPointerException, which also
            // ends in the catch and a null result.
            String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("action_event", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
            data += "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" + URLEncoder.encode(MyDateUtil.getCurrentTimeStamp(), "UTF-8");

            Timber.d("Get Profile  " + data);

            connectPa = (HttpURLConnection) url.openConnection();
            // The connect wait is fixed at 3000 ms, while the read wait comes from the shared
            // CommonUtil setting.
            connectPa.setConnectTimeout(3000);
            connectPa.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            connectPa.setRequestMethod("POST");
            // setDoOutput must be set before getOutputStream is called, or the body cannot be
            // written.
            connectPa.setDoOutput(true);

            OutputStream outputStreamPa = connectPa.getOutputStream();
            BufferedWriter bufferedWriterPa = new BufferedWriter(new OutputStreamWriter(outputStreamPa, "UTF-8"));
            bufferedWriterPa.write(data);
            bufferedWriterPa.flush();
            // Closing the writer finishes the request body, and only then is the reply read.
            bufferedWriterPa.close();

            // getInputStream throws for HTTP error statuses such as 404 or 500, so those replies
            // also end in the catch; lines are appended without their line breaks.
            BufferedReader bufferedReaderPa = new BufferedReader(new InputStreamReader(connectPa.getInputStream()));
            StringBuilder stringBuilderPa = new StringBuilder();
            String lineFeedPa;
            while ((lineFeedPa = bufferedReaderPa.readLine()) != null) {
                stringBuilderPa.append(lineFeedPa);
            }
            bufferedReaderPa.close();

            String response = stringBuilderPa.toString();

            Timber.d(response);
            Timber.d("response " + data);
            consumer = getTaskResult(response);

            outputStreamPa.close();
            connectPa.connect();

        } catch (Exception excep) {
            Timber.e(excep.getMessage());
        } finally {
            if (connectPa != null) {
                connectPa.disconnect();
            }
        }
        return consumer;
    }

    @Override
    protected void onPostExecute(Consumer consumer) {
        super.onPostExecute(consumer);

        // If a callback can be called, return result if not null, return error if null.
        if (callback != null) {
            if (consumer != null) {
                callback.onSuccess(consumer);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Builds a Consumer from each info element in turn and keeps only the last one; for example,
     * two info elements give the Consumer of the second, and none at all gives null. A parse
     * failure, including a null Document whose toString call throws, is logged and returns
     * whatever was built before it.
     */
    private Consumer getTaskResult(String result) {
        Consumer consumer = null;
        ArrayList<String> checkArraylist;
        if (result != null) {
            try {
                XmlParser xmlParserPO = XmlParser.getInstance();
                Document document = xmlParserPO.getDomElement(result);
                if (ConditionalCheckUtils.isNullOrBlank(document.toString()))
                    return null;
                NodeList nl = document.getElementsByTagName("info");
                for (int j = 0; j < nl.getLength(); j++) {
                    Element e = (Element) nl.item(j);
                    checkArraylist = new ArrayList<>();
                    // Values are added in tag order p1 to p6, and CheckValidationAction1 reads
                    // them back by index 0 to 5, so this order is the field mapping.
                    checkArraylist.add(xmlParserPO.getValue(e, "p1"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p2"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p3"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p4"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p5"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p6"));

                    consumer = CheckValidationAction1(checkArraylist);

                }

            } catch (Exception e) {
                Timber.e(e.getMessage());
            }

        }
        return consumer;
    }

    /**
     * Each raw tag value goes through splittingArrayPattern and then extractData, and only the
     * first extracted item of each is passed to the Consumer constructor in p1 to p6 order. If any
     * extracted list is empty, get(0) throws IndexOutOfBoundsException, which getTaskResult
     * catches, so that info element yields no Consumer.
     */
    private Consumer CheckValidationAction1(ArrayList<String> openPAResult) {
        Consumer consumer = null;

        if ((openPAResult != null) && (openPAResult.size() > 0)) {
            String temp0 = StringUtil.splittingArrayPattern(openPAResult.get(0));
            String temp1 = StringUtil.splittingArrayPattern(openPAResult.get(1));
            String temp2 = StringUtil.splittingArrayPattern(openPAResult.get(2));
            String temp3 = StringUtil.splittingArrayPattern(openPAResult.get(3));
            String temp4 = StringUtil.splittingArrayPattern(openPAResult.get(4));
            String temp5 = StringUtil.splittingArrayPattern(openPAResult.get(5));
            ArrayList<String> param1 = StringUtil.extractData(temp0);
            ArrayList<String> param2 = StringUtil.extractData(temp1);
            ArrayList<String> param3 = StringUtil.extractData(temp2);
            ArrayList<String> param4 = StringUtil.extractData(temp3);
            ArrayList<String> param5 = StringUtil.extractData(temp4);
            ArrayList<String> param6 = StringUtil.extractData(temp5);

            consumer = new Consumer(param1.get(0), param2.get(0), param3.get(0), param4.get(0), param5.get(0), param6.get(0));
        }

        return consumer;
    }
}
