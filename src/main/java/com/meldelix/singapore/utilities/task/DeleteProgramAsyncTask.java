/*
 * Sends a form-encoded POST to the URL given as the first execute argument. The body carries
 * device and app fields from CommonUtil, plus the country index, program ID, member ID or serial
 * number, expiry date and purge mode passed to the constructor. doInBackground writes the body,
 * reads the reply into one string and hands it to getStatus, which parses it as XML and takes the
 * status from the info element's p1 value. onPostExecute, on the UI thread, sends a non-null
 * status to onSuccess and turns null, the result of any failure, into onError with a generic
 * resource message.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class DeleteProgramAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * These request values are fixed at construction and sent as country_index, program_id,
     * member_idorserial_no, expire_date and purge_mode; the constructor always overwrites the "0"
     * default of programID.
     */
    private int countryindex;
    private String programID = "0";
    private String memberIDorSerialNo;
    private String expireDate;
    private int purgeMode;

    /**
     * May be null, in which case onPostExecute drops the outcome without reporting it.
     */
    private final Callback callback;

    public DeleteProgramAsyncTask(final int countryindex,
                                  final String programID,
                                  final String memberIDorSerialNo,
                                  final String expireDate,
                                  final int purgeMode,
                                  final Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.memberIDorSerialNo = memberIDorSerialNo;
        this.expireDate = expireDate;
        this.purgeMode = purgeMode;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        String status = null;
        HttpURLConnection urlConnection = null;
        try {
            // Only the first argument is used; executing with no arguments throws here, is caught
            // below and ends as onError.
            URL url = new URL(strings[0]);
            // Each key and value is URL-encoded on its own and joined as key=value pairs separated
            // by &, e.g. device_type=2&software_version=..., with spaces in a value turned into +.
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

            queryString += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");

            queryString += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");

            queryString += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(countryindex), "UTF-8");

            queryString += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");

            // URLEncoder.encode throws on a null value, so a null programID, memberIDorSerialNo or
            // expireDate aborts the request and is reported through onError.
            queryString += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" +
                    URLEncoder.encode(programID, "UTF-8");

            queryString += "&" + URLEncoder.encode("member_idorserial_no", "UTF-8") + "=" +
                    URLEncoder.encode(memberIDorSerialNo, "UTF-8");

            queryString += "&" + URLEncoder.encode("expire_date", "UTF-8") + "=" +
                    URLEncoder.encode(expireDate, "UTF-8");

            queryString += "&" + URLEncoder.encode("purge_mode", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(purgeMode), "UTF-8");

            Timber.d(queryString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The body must be fully written and the writer closed before getInputStream, which
            // completes the request and waits for the reply.
            writer.write(queryString);
            writer.flush();
            writer.close();

            //get text from url and check it
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder stringBuilder = new StringBuilder();

            String line;

            // readLine drops line terminators, so a reply spread over several lines reaches
            // getStatus as one string with no newlines.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            bufferedReader.close();
            String serverResponse = stringBuilder.toString();
            Timber.d(serverResponse);
            status = getStatus(serverResponse);
            os.close();
            urlConnection.connect();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return status;
    }


    @Override
    protected void onPostExecute(String status) {

        if (callback != null) {
            if (status != null) {
                callback.onSuccess(status);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }


    // Called in doInBackground() with the server's xml response
    private String getStatus(final String serverResponse) {
        String status = null;
        if (serverResponse != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document document = xmlParser.getDomElement(serverResponse);
                // A document whose string form is blank means nothing usable came back; if the
                // parser yields no document, this call throws and the catch below leaves status
                // null.
                if (ConditionalCheckUtils.isNullOrBlank(document.toString())) {
                    return null;
                }
                NodeList nodeList = document.getElementsByTagName("info");
                // Each info element overwrites status, so with several elements the last one wins,
                // and with none the result stays null.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    Element e = (Element) nodeList.item(i);
                    final String p1 = StringUtil.splittingArrayPattern(xmlParser.getValue(e, "p1"));
                    // p1 is normalised by splittingArrayPattern and split by extractData, and only
                    // the first item is kept; an empty list throws into the catch, leaving the
                    // earlier value or null.
                    status = StringUtil.extractData(p1).get(0);
                }
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        }
        return status;
    }

    public interface Callback {
        void onSuccess(String tempStatus);

        void onError(String e);
    }

}
