/*
 * Posts a form-encoded request with device, locale, consumer, program, merchant and member fields
 * to the first URL given to execute. It reduces the XML reply to a points value and a comma-joined
 * item list. doInBackground writes the body and reads the reply. getPointResultData pulls p1 and
 * p2 from each "info" element, and CheckValidation turns p1 into the points string and p2, through
 * getListOfItem, into items split on '*'. Failures are logged and yield null, which onPostExecute
 * reports through Callback.onError; a two-entry list goes to onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class PointsExpiryTask extends AsyncTask<String, Void, List<String>> {

    /**
     * Sent through String.valueOf, so a null index goes out as the text "null" instead of making
     * the request fail.
     */
    private String countryindex;
    /**
     * The "0" default never reaches the request, because the only constructor overwrites it with
     * pID.
     */
    private String programID = "0";
    /**
     * Unlike countryindex, merchantID and memberID pass straight to URLEncoder.encode, so a null
     * value throws and the task reports onError.
     */
    private String merchantID;
    private String memberID;
    private final Callback callback;

    /**
     * onSuccess receives [points, items joined with ","]; onError receives the generic
     * something_wrong string.
     */
    public interface Callback {
        void onSuccess(List<String> list);

        void onError(String error);
    }

    public PointsExpiryTask(String cIndex, String pID, String mID, String mbrID,
                            Callback callback) {
        this.countryindex = cIndex;
        this.programID = pID;
        this.merchantID = mID;
        this.memberID = mbrID;
        this.callback = callback;
    }

    /**
     * Only urls[0] is used; an empty argument array throws inside the try and ends as a null
     * result.
     */
    @Override
    protected List<String> doInBackground(String... urls) {
        List<String> taskResult = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(urls[0]);
            // Build the form-encoded POST body
            final StringBuilder stringBuilder = new StringBuilder();
            // Each key and value is URL-encoded, so reserved characters in merchant or member ids
            // cannot break the name=value&name=value layout. device_type and
            // consumer_application_type are the fixed values 2 and 1.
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
            stringBuilder.append("&")
                    .append(URLEncoder.encode("consumer_language_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("merchant_language_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("country_index", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(countryindex), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("consumer_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("device_token_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("program_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(programID, "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("merchant_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(merchantID, "UTF-8"));
            stringBuilder.append("&")
                    .append(URLEncoder.encode("member_id", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(memberID, "UTF-8"));
            // country_index is appended again with the same value, so the body carries that key
            // twice: once after merchant_language_id and once at the end.
            stringBuilder.append("&")
                    .append(URLEncoder.encode("country_index", "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(String.valueOf(countryindex), "UTF-8"));
            Timber.d(stringBuilder.toString());

            httpURLConnection = (HttpURLConnection) url.openConnection();

            // Connects within 3000 ms and reads with CommonUtil.HTTPCONNWAIT_TIMEOUT; a timeout
            // lands in the catch, and the task then reports onError.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setDoOutput(true);

            OutputStream outputStream = httpURLConnection.getOutputStream();

            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            bufferedWriter.write(stringBuilder.toString());

            bufferedWriter.flush();
            bufferedWriter.close();

            // Read data from server as response
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String line;
            final StringBuilder responseSb = new StringBuilder();
            // readLine drops line terminators, so lines are concatenated without separators; for
            // an HTTP error status getInputStream throws instead of returning the error body.
            while ((line = reader.readLine()) != null) {
                responseSb.append(line);
            }
            reader.close();

            String taskResultString = responseSb.toString();
            Timber.d("Member points res " + taskResultString);
            // Assigned before the later close and connect calls, so an exception from those does
            // not discard the parsed result.
            taskResult = getPointResultData(taskResultString);

            outputStream.close();

            httpURLConnection.connect();

        } catch (Exception e) {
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
        // Runs on the main thread; any null from doInBackground, whether from the network or from
        // parsing, becomes the localized something_wrong message.
        if (callback != null) {
            if (taskResult != null) {
                callback.onSuccess(taskResult);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Reads p1 and p2 of every "info" element and converts each pair with CheckValidation, keeping
     * only the last element's result. With no info element the method returns null, and it also
     * returns null when parsing throws before any assignment.
     */
    private List<String> getPointResultData(String taskResultString) {
        List<String> taskResult = null;
        if (taskResultString != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(taskResultString);
                // A null document makes doc.toString() throw; the catch logs it and null is
                // returned.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList subjectNL = doc.getElementsByTagName("info");
                    for (int i = 0; i < subjectNL.getLength(); i++) {
                        Element e = (Element) subjectNL.item(i);
                        ArrayList<String> arraylist = new ArrayList<>();
                        arraylist.add(xmlParser.getValue(e, "p1"));
                        arraylist.add(xmlParser.getValue(e, "p2"));
                        ArrayList<String> xmlArray = arraylist; // To get all ArrayList element
                        taskResult = (List<String>) CheckValidation(xmlArray);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return taskResult;
    }

    /**
     * p1 is cleaned by StringUtil.splittingArrayPattern and StringUtil.extractData, and its first
     * extracted value becomes the points entry. p2 is cleaned by splittingArrayPattern and then
     * split by getListOfItem. An empty extraction list throws IndexOutOfBoundsException, which
     * getPointResultData catches.
     */
    private List<String> CheckValidation(ArrayList<String> xmlArray) {
        ArrayList<String> list;
        List<String> list2 = null;
        String p1, p2;
        String points;
        ArrayList<String> itemList;
        if (xmlArray != null && xmlArray.size() > 0) {
            p1 = StringUtil.splittingArrayPattern(xmlArray.get(0));
            p2 = StringUtil.splittingArrayPattern(xmlArray.get(1));

            list = StringUtil.extractData(p1);
            points = list.get(0);
            itemList = getListOfItem(p2);

            list2 = new ArrayList<>();
            list2.add(points);
            // TextUtils.join on an empty item list gives an empty string, so a p2 without any '*'
            // still yields a two-entry result.
            list2.add(TextUtils.join(",", itemList));
        }
        return list2;

    }

    // Collects the segments terminated by '*'; text after the last '*' is not included
    private ArrayList<String> getListOfItem(String p2) {
        // Works on CommonUtil.splittingPattern's output for the already cleaned p2. Example:
        // "A*B**C" matches at positions 1, 3 and 4, giving "A", "B" and "", and dropping "C";
        // CheckValidation then joins these as "A,B,".
        String item = CommonUtil.splittingPattern(p2);
        // The character class [*] matches a literal asterisk, which unescaped would be a regex
        // quantifier.
        Pattern pattern = Pattern.compile("[*]");
        Matcher matcher = pattern.matcher(item);
        ArrayList<String> result = new ArrayList<String>();
        // Start index of the next segment, moved just past each asterisk found.
        int lastEnd = 0;
        while (matcher.find()) {
            result.add(item.substring(lastEnd, matcher.start()));
            lastEnd = matcher.end();
        }
        return result;
    }

}
