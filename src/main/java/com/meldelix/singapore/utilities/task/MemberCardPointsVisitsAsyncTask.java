/*
 * Posts a form of device, consumer and membership fields to a URL on a background thread, parses
 * the XML reply and hands a list of strings to a callback on the UI thread. The constructor fixes
 * the country index and the program, merchant and member IDs. doInBackground adds device and app
 * values read from CommonUtil statics, sends the request and runs getPointResultData, which reads
 * p1 to p11 from each info element and flattens them through CheckValidation. Any failure is
 * logged and leaves the result null, which onPostExecute reports through Callback.onError instead
 * of onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;
import android.util.Log;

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
 * AsyncTask allows one execute per instance, so each request needs a new task.
 */
public class MemberCardPointsVisitsAsyncTask extends AsyncTask<String, Void, List<String>> {

    private String countryindex;
    private String memberID;
    private String merchantID;
    /**
     * The only constructor always overwrites this "0" with its programID argument.
     */
    private String programID = "0";
    private final Callback callback;

    /**
     * Both methods are called from onPostExecute, so they run on the UI thread, and exactly one of
     * them runs per finished task when a callback is set.
     */
    public interface Callback {
        void onSuccess(List<String> items);
        void onError(String message);
    }

    /**
     * Values are kept as given and URL-encoded only when doInBackground builds the body.
     * countryindex is sent twice, as country_index and as merchant_country_index.
     */
    public MemberCardPointsVisitsAsyncTask(String countryindex, String programID, String merchantID, String memberID, Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.merchantID = merchantID;
        this.memberID = memberID;
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... arg0) {
        // Stays null unless every step up to parsing succeeds; onPostExecute turns null into
        // onError.
        List<String> asyncTaskResult = null;
        try {
            // Only the first argument is used. Calling execute with no arguments throws here, the
            // catch below handles it, and the callback gets onError.
            URL url = new URL(arg0[0]);
            String postValues;
            // Each key and value is URL-encoded in UTF-8 and the pairs are joined with "&", giving
            // a form body such as device_type=2&software_version=...
            postValues = URLEncoder.encode("device_type", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            postValues += "&" + URLEncoder.encode("software_version", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            postValues += "&" + URLEncoder.encode("os_version", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            postValues += "&" + URLEncoder.encode("device_model", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            postValues += "&" + URLEncoder.encode("device_imei", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            postValues += "&" + URLEncoder.encode("time_zone", "UTF-8") + "="
                    + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            postValues += "&" + URLEncoder.encode("consumer_application_type", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            postValues += "&" + URLEncoder.encode("consumer_language_id", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            postValues += "&" + URLEncoder.encode("merchant_language_id", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            // String.valueOf turns a null countryindex into the text "null" instead of failing.
            postValues += "&" + URLEncoder.encode("country_index", "UTF-8") + "="
                    + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
            postValues += "&" + URLEncoder.encode("consumer_id", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            postValues += "&" + URLEncoder.encode("device_token_id", "UTF-8")
                    + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
            postValues += "&" + URLEncoder.encode("program_id", "UTF-8")
                    + "=" + URLEncoder.encode(programID, "UTF-8");
            postValues += "&" + URLEncoder.encode("merchant_id", "UTF-8")
                    + "=" + URLEncoder.encode(merchantID, "UTF-8");
            postValues += "&" + URLEncoder.encode("member_id", "UTF-8")
                    + "=" + URLEncoder.encode(memberID, "UTF-8");
            postValues += "&" + URLEncoder.encode("merchant_country_index", "UTF-8") + "="
                    + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
            Timber.d(postValues);
            Timber.d("Member crad postValues " + postValues);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is a fixed 3000 ms, while the read timeout comes from
            // CommonUtil.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            // setDoOutput(true) must be set before getOutputStream, which opens the connection to
            // send the body.
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();
            // The inner try closes the raw stream even if writing fails. The writer is flushed
            // before it closes so the whole body is sent.
            try {
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                writer.close();
            } finally {
                os.close();
            }

            // getInputStream throws for an HTTP error status of 400 or above, so only a successful
            // reply reaches parsing.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so the reply lines are joined with no separator between
            // them.
            try {
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
            } finally {
                reader.close();
            }
            String asyncTaskResult1 = sb.toString();
            Log.d("Member crad res ", ":" + asyncTaskResult1);
            // Parse errors are caught inside getPointResultData and come back as null rather than
            // as an exception here.
            asyncTaskResult = getPointResultData(asyncTaskResult1);
            os.close();
            conn.connect();
        } catch (Exception e) {
            // Network, encoding and parsing errors are only logged, so asyncTaskResult stays null
            // and the caller sees only the generic error.
            Timber.e(e.getMessage());
        }
        return asyncTaskResult;
    }

    @Override
    protected void onPostExecute(List<String> fullNames) {
        // With no callback the result is dropped. fullNames is either the 12-item list built by
        // CheckValidation or null.
        if (callback != null) {
            if (fullNames != null) {
                callback.onSuccess(fullNames);
            } else {
                // The error text is always the same resource string, because the actual cause was
                // only logged in doInBackground.
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns null for a null reply, for a reply with no info elements, or when an error occurs
     * before any element is handled. Otherwise it returns the CheckValidation result for the last
     * info element, because pointResultData is reassigned on each pass.
     */
    private List<String> getPointResultData(String doc) {
        if(doc != null) {
            List<String> pointResultData = null;
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc1 = parser.getDomElement(doc);
                ArrayList<String> dataList;
                // If getDomElement returned null, the toString call would throw and the catch
                // would return null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc1.toString())) {
                    NodeList nl = doc1.getElementsByTagName("info");
                    Element e;
                    for (int i = 0; i < nl.getLength(); i++) {
                        e = (Element) nl.item(i);
                        // A fresh list per element puts p1 to p11 at indexes 0 to 10, which are
                        // the positions CheckValidation reads.
                        dataList = new ArrayList<>();
                        dataList.add(parser.getValue(e, "p1"));
                        dataList.add(parser.getValue(e, "p2"));
                        dataList.add(parser.getValue(e, "p3"));
                        dataList.add(parser.getValue(e, "p4"));
                        dataList.add(parser.getValue(e, "p5"));
                        dataList.add(parser.getValue(e, "p6"));
                        dataList.add(parser.getValue(e, "p7"));
                        dataList.add(parser.getValue(e, "p8"));
                        dataList.add(parser.getValue(e, "p9"));
                        dataList.add(parser.getValue(e, "p10"));
                        dataList.add(parser.getValue(e, "p11"));
                        // If CheckValidation throws for a later element, the loop stops and the
                        // list from the previous element is returned.
                        pointResultData = CheckValidation(dataList);
                    }
                }
            }catch (Exception e){
                Timber.e(e.getMessage());
            }
            return pointResultData;
        }
        return null;
    }

    /**
     * Expects exactly 11 raw values. The size check rejects only an empty list, so fewer than 11
     * values make get throw IndexOutOfBoundsException, which getPointResultData catches.
     */
    private List<String> CheckValidation(ArrayList<String> dataList) {
        if (dataList != null && dataList.size() > 0) {

            // Each raw value goes through StringUtil.splittingArrayPattern and then
            // StringUtil.extractData, and only the first extracted item is kept. An empty
            // extracted list makes get(0) throw.
            String p1 = StringUtil.splittingArrayPattern(dataList.get(0));
            String p2 = StringUtil.splittingArrayPattern(dataList.get(1));
            String p3 = StringUtil.splittingArrayPattern(dataList.get(2));
            String p4 = StringUtil.splittingArrayPattern(dataList.get(3));
            String p5 = StringUtil.splittingArrayPattern(dataList.get(4));
            String p6 = StringUtil.splittingArrayPattern(dataList.get(5));
            String p7 = StringUtil.splittingArrayPattern(dataList.get(6));
            String p8 = StringUtil.splittingArrayPattern(dataList.get(7));
            String p9 = StringUtil.splittingArrayPattern(dataList.get(8));
            String p10 = StringUtil.splittingArrayPattern(dataList.get(9));
            String p11 = StringUtil.splittingArrayPattern(dataList.get(10));

            List<String> result = new ArrayList<>();
            result.add(StringUtil.extractData(p1).get(0));
            result.add(StringUtil.extractData(p2).get(0));
            result.add(StringUtil.extractData(p3).get(0));
            result.add(StringUtil.extractData(p4).get(0));
            result.add(StringUtil.extractData(p5).get(0));
            result.add(StringUtil.extractData(p6).get(0));
            // A timestamp taken at parse time is inserted at index 6, so the result has 12 items:
            // p1 to p6 at 0 to 5, the timestamp at 6, and p7 to p11 at 7 to 11. For example, the
            // value of p7 ends up at index 7, not 6.
            result.add(MyDateUtil.getCurrentTimeStampWith24Hours());
            result.add(StringUtil.extractData(p7).get(0));
            result.add(StringUtil.extractData(p8).get(0));
            result.add(StringUtil.extractData(p9).get(0));
            result.add(StringUtil.extractData(p10).get(0));
            result.add(StringUtil.extractData(p11).get(0));
            return result;
        }
        return null;
    }
}
