/*
 * Posts a fixed set of form-encoded device and consumer fields to each given URL on a background
 * thread, reads the XML reply, and turns it into seven lists of strings, one for each of the p1 to
 * p7 fields. doInBackground sends the request, getSyncResults walks the info elements and
 * checkValidation splits each field into values. onPostExecute then hands the result to the
 * optional SyncListener on the main thread, choosing onSuccess or onError by whether a result
 * exists.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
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

public class AutoSyncTask extends AsyncTask<String, Void, List<List<String>>> {
    /**
     * May be null; onPostExecute then reports nothing.
     */
    private final SyncListener syncListener;

    public AutoSyncTask(SyncListener syncListener) {
        this.syncListener = syncListener;
    }

    @Override
    protected List<List<String>> doInBackground(String... strings) {
        // Overwritten for each URL that reaches getSyncResults, so only the last such outcome is
        // returned. With no URLs it stays null and the listener gets onError.
        List<List<String>> syncResults = null;
        for (String string : strings) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;
            // Any failure for one URL is logged and the loop moves on to the next, leaving the
            // previous result in place.
            try {
                URL url = new URL(string);
                String postData = "";
                // Each key and value is URL-encoded and joined with ampersands. This gives a body
                // like device_type=2&software_version=... with twelve pairs in this fixed order.
                postData = postData + URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                postData = postData + "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                postData = postData + "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                postData = postData + "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                postData = postData + "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                postData = postData + "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                postData = postData + "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                postData = postData + "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                postData = postData + "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                postData = postData + "&" + URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("77", "UTF-8");
                postData = postData + "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                postData = postData + "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                Timber.d(postData);
                connection = (HttpURLConnection) url.openConnection();
                // Connecting times out after 3000 ms, while reads use the shared
                // HTTPCONNWAIT_TIMEOUT.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // The body must be written and the writer closed before getInputStream, which
                // sends the request and waits for the response.
                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(postData);
                writer.flush();
                writer.close();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                // readLine drops line breaks, so the XML is joined into one string before parsing.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                String response = builder.toString();
                Timber.d("Auto syn response " + response);
                syncResults = getSyncResults(response);
                outputStream.close();
                connection.connect();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            } finally {
                // Runs on both success and failure, so the reader is closed and the connection
                // released for every URL.
                ConnectionUtil.closeQuietly(reader);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return syncResults;
    }

    @Override
    protected void onPostExecute(List<List<String>> syncResults) {
        if (syncListener != null) {
            if (syncResults != null) {
                syncListener.onSuccess(syncResults);
            } else {
                // A null result covers every failure path: no URLs, network or parse errors, or a
                // reply without info elements.
                syncListener.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns null for a null response, a blank parsed document or a reply with no info elements.
     */
    private List<List<String>> getSyncResults(String response) {
        if (response != null) {
            List<List<String>> listSync = null;
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(response);
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    return null;
                }
                NodeList nl = doc.getElementsByTagName("info");
                // listSync is replaced on each pass, so with several info elements only the last
                // one's values are returned. For example, three info elements yield just the third
                // one's seven lists.
                for (int i = 0; i < nl.getLength(); i++) {
                    ArrayList<String> data = new ArrayList<>();
                    Element e = (Element) nl.item(i);
                    // The seven values are added in p1 to p7 order, matching the indexes
                    // checkValidation reads.
                    data.add(parser.getValue(e, "p1"));
                    data.add(parser.getValue(e, "p2"));
                    data.add(parser.getValue(e, "p3"));
                    data.add(parser.getValue(e, "p4"));
                    data.add(parser.getValue(e, "p5"));
                    data.add(parser.getValue(e, "p6"));
                    data.add(parser.getValue(e, "p7"));
                    listSync = checkValidation(data);
                }

                return listSync;
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            // On a parse failure, keep whatever was validated before the error
            return listSync;
        }
        return null;
    }

    /**
     * Reads indexes 0 to 6, so the input must hold at least seven entries. getSyncResults always
     * supplies exactly seven. Null or empty input returns null.
     */
    private List<List<String>> checkValidation(List<String> data) {
        List<List<String>> synsValues = null;
        if (data != null && data.size() > 0) {
            // Each raw field is first reshaped by splittingArrayPattern and then broken into a
            // list by extractData.
            String p1Sync = StringUtil.splittingArrayPattern(data.get(0));
            String p2Sync = StringUtil.splittingArrayPattern(data.get(1));
            String p3Sync = StringUtil.splittingArrayPattern(data.get(2));
            String p4Sync = StringUtil.splittingArrayPattern(data.get(3));
            String p5Sync = StringUtil.splittingArrayPattern(data.get(4));
            String p6Sync = StringUtil.splittingArrayPattern(data.get(5));
            String p7Sync = StringUtil.splittingArrayPattern(data.get(6));
            ArrayList<String> p1SyncValues = StringUtil.extractData(p1Sync);
            ArrayList<String> p2SyncValues = StringUtil.extractData(p2Sync);
            ArrayList<String> p3SyncValues = StringUtil.extractData(p3Sync);
            ArrayList<String> p4SyncValues = StringUtil.extractData(p4Sync);
            ArrayList<String> p5SyncValues = StringUtil.extractData(p5Sync);
            ArrayList<String> p6SyncValues = StringUtil.extractData(p6Sync);
            ArrayList<String> p7SyncValues = StringUtil.extractData(p7Sync);
            // The outer list holds seven lists, index 0 for p1 through index 6 for p7.
            synsValues = new ArrayList<>();
            synsValues.add(p1SyncValues);
            synsValues.add(p2SyncValues);
            synsValues.add(p3SyncValues);
            synsValues.add(p4SyncValues);
            synsValues.add(p5SyncValues);
            synsValues.add(p6SyncValues);
            synsValues.add(p7SyncValues);
        }
        return synsValues;
    }

    /**
     * Callbacks run on the main thread from onPostExecute. When a listener is set, exactly one of
     * them fires per task.
     */
    public interface SyncListener {
        void onSuccess(List<List<String>> syncResults);

        void onError(String error);
    }
}
