/*
 * Posts device and app fields from CommonUtil as a form-encoded body to each URL passed to
 * execute, one after another. It keeps the raw reply text of the last response that was read
 * fully. Failures are printed and the loop moves on, so doInBackground returns the last stored
 * reply, or null if none was read. getTaskResult stands apart from that flow and hands back the
 * DetectIPLocation object the task creates along with itself.
 */
package com.meldelix.singapore.utilities.task;

import android.content.Context;
import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.utilities.object.DetectIPLocation;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetectLocationAsyncTask extends AsyncTask<String, Void, String> {

    private String TAG = DetectLocationAsyncTask.class.getSimpleName();
    /**
     * Shared by all loop iterations; each complete read overwrites it.
     */
    private String AsyncTaskResult;
    private Context context;
    private DetectIPLocation orderDetails = new DetectIPLocation();
    private String actionTimestamps = "";
    private String nothingString = "";

    public DetectLocationAsyncTask(Context context, String nothingString) {
        this.context = context;
        this.nothingString = nothingString;
        // Records the construction time in the default locale as day-month-year, a 24-hour hour,
        // minutes and an AM/PM marker.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm a");
        actionTimestamps = simpleDateFormat.format(new Date());
    }


    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Each URL gets its own connection; an exception for one URL is printed and the next URL
        // is still tried.
        for (String url : strings) {
            try {
                URL UrlDummy = new URL(url);
                // Only the seven device and application fields are sent, with no consumer or
                // language values.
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

                HttpURLConnection urlConnection = (HttpURLConnection) UrlDummy.openConnection();
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlConnection.setRequestMethod("POST");
                // Needed before getOutputStream can supply the POST body stream.
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(queryString);
                writer.flush();
                // Closing the writer ends the body before getInputStream sends the request and
                // waits for the reply.
                writer.close();

                BufferedReader bufferedReader = null;
                // The inner finally closes the reader and disconnects even when reading fails; the
                // exception then reaches the outer catch, so AsyncTaskResult keeps its earlier
                // value.
                try {
                    bufferedReader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();

                    String line;
                    // Lines are appended without their terminators, so the stored reply has no
                    // newlines.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    AsyncTaskResult = stringBuilder.toString();

                    os.close();
                    urlConnection.connect();
                } finally {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                    urlConnection.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return AsyncTaskResult;
    }

    @Override
    protected void onPostExecute(String detectedLocation) {
    }

    /**
     * Returns the same DetectIPLocation instance on every call, the one created together with the
     * task.
     */
    public DetectIPLocation getTaskResult(String ipAddress, String actionEvent) {
        return orderDetails;
    }

}
