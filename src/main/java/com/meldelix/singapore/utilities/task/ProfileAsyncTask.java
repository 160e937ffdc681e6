/*
 * Submits gender, date of birth, phone number, full name and email as a form-encoded POST to every
 * URL given to execute, in turn. The body also carries device, locale and consumer fields and a
 * fixed action_event of 2. For each URL, doInBackground writes the same body, reads the XML reply
 * and passes it to getTaskResult. getTaskResult gathers p1 and p2 from the "info" elements and
 * lets CheckValidationAction2 extract one value from each. onPostExecute sends a non-null
 * two-entry list to Callback.onSuccess and null to Callback.onError with the something_wrong text.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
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

public class ProfileAsyncTask extends AsyncTask<String, Void, List<String>> {

    /**
     * Captured once in the constructor, so every URL in one run receives the same timestamp.
     */
    private String cmaTimestamps = "";
    /**
     * Only email has an inline initializer, but the constructor assigns all five. Each passes
     * unmodified to URLEncoder.encode, so a null among them makes that URL's request throw and be
     * logged.
     */
    private String gender, dateOfBirth, phoneNo, fullName, email = "";
    private final Callback callback;

    /**
     * onSuccess receives [success, failure] as extracted from the reply; onError receives the
     * generic something_wrong string.
     */
    public interface Callback {
        void onSuccess(List<String> taskResult);

        void onError(String error);
    }

    public ProfileAsyncTask(String g, String dob, String phNo, String fName, String e,
                            Callback callback) {
        this.gender = g;
        this.dateOfBirth = dob;
        this.phoneNo = phNo;
        this.fullName = fName;
        this.email = e;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    /**
     * Each URL gets its own connection and the same body. taskResult is replaced by every URL
     * whose reply gets parsed, even when parsing yields null, while a URL that throws earlier
     * keeps the previous value. Example: with URLs A and B, if A parses and B times out, A's list
     * is returned; if B's reply has no usable info element, null is returned. With no URLs the
     * loop never runs and onError follows.
     */
    @Override
    protected List<String> doInBackground(String... urls) {
        List<String> taskResult = null;
        for (String url1 : urls) {
            HttpURLConnection httpURLConnection = null;
            // Declared outside the try so the finally can hand it to ConnectionUtil.closeQuietly
            // on every path, including after an exception.
            BufferedReader reader = null;
            try {
                URL url = new URL(url1);
                // Build the form-encoded POST body
                final StringBuilder stringBuilder = new StringBuilder();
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

                // The device fields go under the keys phone_model and phone_imei here, carrying
                // CommonUtil.DEVICE_MODEL and CommonUtil.DEVICE_IMEI.
                stringBuilder.append("&")
                        .append(URLEncoder.encode("phone_model", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8"));

                stringBuilder.append("&")
                        .append(URLEncoder.encode("phone_imei", "UTF-8"))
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
                        .append(URLEncoder.encode("merchant_language_id", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("consumer_language_id", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("device_token_id", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("consumer_id", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8"));
                // action_event is the fixed string "2" for every request from this task.
                stringBuilder.append("&")
                        .append(URLEncoder.encode("action_event", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode("2", "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("cma_timestamps", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(cmaTimestamps, "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("gender", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(gender, "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("date_of_birth", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(dateOfBirth, "UTF-8"));

                stringBuilder.append("&")
                        .append(URLEncoder.encode("phone_no", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(phoneNo, "UTF-8"));
                stringBuilder.append("&")
                        .append(URLEncoder.encode("full_name", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(fullName, "UTF-8"));
                // The email value is sent under the key facebook_email.
                stringBuilder.append("&")
                        .append(URLEncoder.encode("facebook_email", "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(email, "UTF-8"));

                Timber.d(stringBuilder.toString());

                httpURLConnection = (HttpURLConnection) url.openConnection();

                // Timeouts apply to each URL separately: up to 3000 ms to connect and
                // CommonUtil.HTTPCONNWAIT_TIMEOUT between reads, so delays add up across a
                // multi-URL run.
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
                reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String line;
                final StringBuilder responseSb = new StringBuilder();
                // readLine strips terminators, so a multi-line reply is joined into one string
                // without newlines.
                while ((line = reader.readLine()) != null) {
                    responseSb.append(line);
                }

                String taskResultString = responseSb.toString();
                Timber.d(taskResultString);
                // Overwrites any result from an earlier URL, even with null when this reply yields
                // nothing usable.
                taskResult = getTaskResult(taskResultString);

                outputStream.close();

                httpURLConnection.connect();

            } catch (Exception e) {
                // The exception ends only this URL's attempt; the loop continues with the next
                // URL.
                Timber.e(e.getMessage());
            } finally {
                ConnectionUtil.closeQuietly(reader);
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

        }
        return taskResult;
    }

    @Override
    protected void onPostExecute(List<String> taskResult) {
        // Runs on the main thread after all URLs are processed; a null result becomes the
        // localized something_wrong message.
        if (callback != null) {
            if (taskResult != null) {
                callback.onSuccess(taskResult);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Parses the reply and, for every "info" element, appends that element's p1 and p2 to the list
     * before validating it again. Example: two info elements build [p1a, p2a, p1b, p2b], and each
     * pass returns the first element's pair, unlike the per-element lists in the other two tasks.
     */
    private List<String> getTaskResult(String taskResultString) {
        List<String> taskResult = null;
        if (taskResultString != null) {
            XmlParser xmlParser;
            ArrayList<String> xmlArray = null;
            try {
                xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(taskResultString);
                // A null document makes doc.toString() throw; the catch logs it and the method
                // returns null.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList subjectNL = doc.getElementsByTagName("info");
                    // One list shared by all "info" elements; validation reads its first two values
                    ArrayList<String> arraylist = new ArrayList<>();
                    for (int i = 0; i < subjectNL.getLength(); i++) {
                        Element e = (Element) subjectNL.item(i);
                        arraylist.add(xmlParser.getValue(e, "p1"));
                        arraylist.add(xmlParser.getValue(e, "p2"));
                        xmlArray = arraylist; //To get all ArrayList element
                        taskResult = (List<String>) CheckValidationAction2(xmlArray);
                    }
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
        }
        return taskResult;
    }


    /**
     * Cleans p1 and p2 with StringUtil.splittingArrayPattern and StringUtil.extractData and keeps
     * the first extracted value of each, returning [success, failure]. An empty extraction list
     * throws, and getTaskResult catches it.
     */
    private List<String> CheckValidationAction2(ArrayList<String> xmlArray) {
        ArrayList<String> list;
        List<String> list2 = null;
        String fnc1, fnc2;
        String success, failure = null;
        // Reading index 1 after this check relies on getTaskResult always adding p1 and p2
        // together.
        if (xmlArray != null && xmlArray.size() > 0) {
            fnc1 = StringUtil.splittingArrayPattern(xmlArray.get(0));
            fnc2 = StringUtil.splittingArrayPattern(xmlArray.get(1));
            list = StringUtil.extractData(fnc1);
            success = list.get(0);
            list = StringUtil.extractData(fnc2);
            failure = list.get(0);
            list2 = new ArrayList<>();
            list2.add(success);
            list2.add(failure);
        }
        return list2;

    }
}
