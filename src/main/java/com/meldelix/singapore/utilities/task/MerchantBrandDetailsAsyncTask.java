/*
 * Sends a form-encoded POST for one merchant and program to the URL given to execute(), parses the
 * XML reply into a single BrowseProgram, and hands it to a Callback on the main thread.
 * doInBackground builds the body from the constructor values and the CommonUtil device and
 * language fields, then sends it and reads the reply. It passes the reply to
 * getBrowseProgramDetails, which reads tag values p1 to p11 from each info element and has
 * CheckValidation build the object from them. Any failure along the way is logged and becomes a
 * null result, which onPostExecute reports through onError instead of onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class MerchantBrandDetailsAsyncTask extends AsyncTask<String, Void, BrowseProgram> {
    /**
     * May be null, in which case the result is dropped; the other fields are set once in the
     * constructor and read only while building the request body.
     */
    private final Callback callback;
    private int countryindex;
    private String merchantID, programID;

    public MerchantBrandDetailsAsyncTask(int countryindex, String merchantID, String programID, Callback callback) {
        this.countryindex = countryindex;
        this.merchantID = merchantID;
        this.programID = programID;
        this.callback = callback;
    }

    @Override
    protected BrowseProgram doInBackground(String... strings) {
        // Stays null unless parsing finishes, so any exception below leads to onError.
        BrowseProgram MerchantDetailsResponse = null;
        HttpURLConnection urlConnection = null;
        try {
            // Only the first argument is used; calling execute() with no arguments throws here, is
            // caught, and yields null.
            URL url = new URL(strings[0]);
            Timber.d("Merchant url " + url);
            // The body is key=value pairs joined by &, each side passed through URLEncoder; a null
            // merchantID or programID makes encode throw, which ends in onError.
            String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            // countryindex from the constructor is sent as merchant_country_index, while the
            // device and language fields come from CommonUtil.
            data += "&" + URLEncoder.encode("merchant_country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8");
            data += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantID, "UTF-8");
            Timber.d("Merchant post "+ data);

            urlConnection = (HttpURLConnection) url.openConnection();
            // The connect timeout is 3 * 1000 = 3000 ms; the read timeout comes from
            // CommonUtil.HTTPCONNWAIT_TIMEOUT.
            urlConnection.setConnectTimeout(3 * 1000);
            urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            // setDoOutput(true) must come before getOutputStream so the body can be written as the
            // POST payload.
            urlConnection.setDoOutput(true);
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            try {
                writer.write(data);
                writer.flush();
            } finally {
                // Closing the writer in finally also closes the underlying request stream, even if
                // write or flush throws.
                writer.close();
            }

            // getInputStream sends the request and waits for the reply; an HTTP error status makes
            // it throw an IOException, which is caught below.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String xml;
            try {
                while ((xml = bufferedReader.readLine()) != null) {
                    // readLine strips line terminators, so the whole reply is joined into one
                    // string without newlines before parsing.
                    builder.append(xml);
                }
            } finally {
                bufferedReader.close();
            }
            xml = builder.toString();
            Timber.d("Merchant " + xml);

            // A null from the parser also leaves the result null and routes to onError.
            MerchantDetailsResponse = getBrowseProgramDetails(xml);
            os.close();
            urlConnection.connect();

        } catch (Exception e) {
            Timber.e("doInBackground: %s", e.getMessage());
        } finally {
            // disconnect runs on both success and failure, so the connection is released either
            // way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return MerchantDetailsResponse;
    }

    @Override
    protected void onPostExecute(BrowseProgram MerchantDetailsResponse) {
        // Runs on the main thread after doInBackground; when a callback is set, exactly one of
        // onSuccess or onError is called.
        if (callback != null) {
            if (MerchantDetailsResponse != null) {
                callback.onSuccess(MerchantDetailsResponse);
            } else {
                // The error text is the something_wrong string resource read through
                // CommonUtil.res.
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    private BrowseProgram getBrowseProgramDetails(String xml) {
        if (xml != null) {
            // On a parse failure inside the loop, the last successfully built program is still returned
            BrowseProgram program = null;
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(xml);
                // If getDomElement returns null, doc.toString() throws, and the catch below
                // returns program, which is still null.
                if(ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    return null;
                }
                NodeList nl = doc.getElementsByTagName("info");
                ArrayList<String> list;
                // Each info element overwrites program, so only the last one decides the result;
                // with no info elements the result stays null.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // Values are added in tag order p1 to p11, and CheckValidation reads them back
                    // by position, so the two orders must match.
                    list = new ArrayList<>();
                    list.add(parser.getValue(e, "p1"));
                    list.add(parser.getValue(e, "p2"));
                    list.add(parser.getValue(e, "p3"));
                    list.add(parser.getValue(e, "p4"));
                    list.add(parser.getValue(e, "p5"));
                    list.add(parser.getValue(e, "p6"));
                    list.add(parser.getValue(e, "p7"));
                    list.add(parser.getValue(e, "p8"));
                    list.add(parser.getValue(e, "p9"));
                    list.add(parser.getValue(e, "p10"));
                    list.add(parser.getValue(e, "p11"));
                    program = CheckValidation(list);
                }
                return program;
            } catch (Exception e) {
                Timber.e("getBrowseProgramDetails: %s", e.getMessage());
            }
            return program;
        }
        return null;
    }

    private BrowseProgram CheckValidation(ArrayList<String> list) {
        BrowseProgram MerchantDetailsResponse = null;
        // The caller always passes eleven entries, so the eleven next() calls below never run past
        // the end.
        if (list != null && list.size() > 0) {
            Iterator<String> iter = list.iterator();
            String merchantName = StringUtil.splittingArrayPattern(iter.next());
            String logtime = StringUtil.splittingArrayPattern(iter.next());
            String MerchantId = StringUtil.splittingArrayPattern(iter.next());
            String programListStr = StringUtil.splittingArrayPattern(iter.next());
            String is_specify_branch = StringUtil.splittingArrayPattern(iter.next());
            String programIdStr = StringUtil.splittingArrayPattern(iter.next());
            String nameStr = StringUtil.splittingArrayPattern(iter.next());
            String liked = StringUtil.splittingArrayPattern(iter.next());
            String isShopNearly = StringUtil.splittingArrayPattern(iter.next());
            String programTypeId = StringUtil.splittingArrayPattern(iter.next());
            String programTypeName = StringUtil.splittingArrayPattern(iter.next());

            // Each get(0) throws on an empty list; the exception reaches getBrowseProgramDetails,
            // which logs it and returns null.
            String logoStr = StringUtil.extractData(programIdStr).get(0);
            String MerchantIdStr = StringUtil.extractData(merchantName).get(0);
            String MerchantNameStr = StringUtil.extractData(MerchantId).get(0);
            String logtimeStr = StringUtil.extractData(logtime).get(0);
            ArrayList<String> linkedStr = StringUtil.extractData(programTypeName);
            ArrayList<String> programStr = StringUtil.extractData(nameStr);
            String programlegalmessageeStr = StringUtil.extractData(liked).get(0);
            String programDetailStr = StringUtil.extractData(isShopNearly).get(0);
            String programExpireStr = StringUtil.extractData(programTypeId).get(0);

            // Arguments by source tag: first values of p1, p3, p2 and p6, then the full p7 list,
            // first values of p8, p9 and p10, and then the full p11 list.
            MerchantDetailsResponse = new BrowseProgram(MerchantIdStr, MerchantNameStr, logtimeStr, logoStr, programStr, programlegalmessageeStr, programDetailStr, programExpireStr, linkedStr);
        }
        return MerchantDetailsResponse;
    }

    /**
     * The caller implements this; both methods are invoked on the main thread from onPostExecute.
     */
    public interface Callback {
        void onSuccess(BrowseProgram BrowseProgram);

        void onError(String message);
    }
}
