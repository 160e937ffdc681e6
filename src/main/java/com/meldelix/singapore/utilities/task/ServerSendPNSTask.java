/*
 * Posts a push-notification details string, together with device and app values from CommonUtil,
 * to each URL passed to execute. doInBackground sends the same form-encoded body to every URL in
 * turn, each on its own connection, and returns the text of a reply. A failure at one URL is
 * logged and the loop moves on to the next.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import timber.log.Timber;

public class ServerSendPNSTask extends AsyncTask<String, Void, String> {
    /**
     * Sent as the pns_details value. URLEncoder.encode throws on null, so a null here makes every
     * request fail and only be logged.
     */
    private String pnsDetails = "";

    public ServerSendPNSTask(String pnsDetails1) {
        pnsDetails = pnsDetails1;
    }

    @Override
    protected String doInBackground(String... params) {
        // Overwritten by each successful reply, so the value returned is the reply from the last
        // URL that succeeded, or null if none did.
        String result = null;
        // Each URL gets its own connection and its own try block, so with URLs A, B and C a
        // failure at B still lets C be sent.
        for (String url1 : params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(url1);
                // Keys and values are URL-encoded as UTF-8 and joined with "&"; the body is
                // rebuilt for each URL even though its contents are the same.
                String data = URLEncoder.encode("device_type", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" +
                        URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" +
                        URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" +
                        URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" +
                        URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" +
                        URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("pns_details", "UTF-8") + "=" +
                        URLEncoder.encode(pnsDetails, "UTF-8");
                conn = (HttpURLConnection) url.openConnection();
                // The connect timeout is 3000 ms and the read timeout comes from CommonUtil; a
                // timeout throws into this URL's catch, leaving result unchanged.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                // The body is written and the writer closed before the reply is read, because
                // getInputStream completes the request.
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
                // Lines are joined with no separator, since readLine strips the line terminators.
                while ((line = input.readLine()) != null) {
                    sb.append(line);
                }
                input.close();
                result = sb.toString();
                os.close();
                conn.connect();
            } catch (Exception e) {
                Timber.e(e.getMessage());
            } finally {
                // Releases this URL's connection before the loop moves to the next one, whether or
                // not the request succeeded.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
    }
}
