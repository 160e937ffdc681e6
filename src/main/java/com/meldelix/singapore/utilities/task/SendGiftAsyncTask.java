/*
 * Posts a gift request to a server URL as a form-encoded body and hands the parsed reply to a
 * Callback. doInBackground builds the body from device and app values read from CommonUtil and
 * from the fields set by one of two constructors, adds fields chosen by actionEvent, sends it and
 * reads the whole reply into one string. getTaskResult parses that reply as XML, and
 * CheckValidation turns the p1 and p2 values of an info element into a two-item list.
 * onPostExecute then calls onSuccess with that list, or onError when any step left the result
 * null.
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
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The String argument is the endpoint URL and only the first one is read; no progress is
 * published, and the result is the [p1, p2] list or null.
 */
public class SendGiftAsyncTask extends AsyncTask<String, Void, List<String>> {
    private int countryIndex;
    private String programID, serialNo, phoneNo, receiverPhoneNo, expiryDate, senderMessage, senderFirstName;
    /**
     * Both constructors overwrite this default. Only 53 and 66 add fields to the body; any other
     * value sends only the common fields.
     */
    private int actionEvent = 0;
    private int programType;
    private final Callback callback;

    /**
     * Sets only what action 53 needs. receiverPhoneNo, expiryDate, senderMessage and
     * senderFirstName stay null and programType stays 0, so running this instance with action 66
     * makes URLEncoder.encode throw on a null value; the exception is caught and the task ends in
     * onError.
     */
    public SendGiftAsyncTask(int countryIndex1, int action_event, String pno, String programID1, String serialnumber1, Callback callback) {
        countryIndex = countryIndex1;
        actionEvent = action_event;
        programID = programID1;
        serialNo = serialnumber1;
        phoneNo = pno;
        this.callback = callback;
    }

    /**
     * Fills every field the action 66 body reads: spno is sent as sender_mobile_no and rpno as
     * receiver_mobile_no.
     */
    public SendGiftAsyncTask(int countryIndex1, int action_event, String spno, String programID1, String serialnumber, String rpno,
                             int programType, String expiryDate, String senderMessage, String senderFirstName, Callback callback) {
        countryIndex = countryIndex1;
        actionEvent = action_event;
        programID = programID1;
        serialNo = serialnumber;
        phoneNo = spno;
        this.receiverPhoneNo = rpno;
        this.programType = programType;
        this.expiryDate = expiryDate;
        this.senderMessage = senderMessage;
        this.senderFirstName = senderFirstName;
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... strings) {
        // Stays null on any failure, and onPostExecute treats null as the error case.
        List<String> result = null;
        HttpURLConnection conn = null;
        try {
            // A call with no arguments throws ArrayIndexOutOfBoundsException here, which the catch
            // below turns into a null result.
            URL url = new URL(strings[0]);
            // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&", giving
            // a body that starts "device_type=2&software_version=…"; a null value makes encode
            // throw, which aborts the whole request.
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
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("device_token", "UTF-8") + "=" +
                    URLEncoder.encode(CommonUtil.DEVICE_TOKEN, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("action_event", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(actionEvent), "UTF-8");
            data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" +
                    URLEncoder.encode(programID, "UTF-8");
            data += "&" + URLEncoder.encode("voucher_no", "UTF-8") + "=" +
                    URLEncoder.encode(serialNo, "UTF-8");
            data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" +
                    URLEncoder.encode(String.valueOf(countryIndex), "UTF-8");
            // 53 adds a single phone_no, 66 adds the sender, receiver, program and message fields,
            // and other values add nothing.
            if (actionEvent == 53) {
                data += "&" + URLEncoder.encode("phone_no", "UTF-8") + "=" +
                        URLEncoder.encode(phoneNo, "UTF-8");
            } else if (actionEvent == 66) {
                data += "&" + URLEncoder.encode("sender_mobile_no", "UTF-8") + "=" +
                        URLEncoder.encode(phoneNo, "UTF-8");
                data += "&" + URLEncoder.encode("receiver_mobile_no", "UTF-8") + "=" +
                        URLEncoder.encode(receiverPhoneNo, "UTF-8");
                data += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" +
                        URLEncoder.encode(String.valueOf(programType), "UTF-8");
                data += "&" + URLEncoder.encode("expiry_date", "UTF-8") + "=" +
                        URLEncoder.encode(expiryDate, "UTF-8");
                data += "&" + URLEncoder.encode("sender_message", "UTF-8") + "=" +
                        URLEncoder.encode(senderMessage, "UTF-8");
                data += "&" + URLEncoder.encode("sender_first_name", "UTF-8") + "=" +
                        URLEncoder.encode(senderFirstName, "UTF-8");
                // The last name is always sent with an empty value, so the key is present but
                // blank.
                data += "&" + URLEncoder.encode("sender_last_name", "UTF-8") + "=" +
                        URLEncoder.encode("", "UTF-8");
            }
            Timber.d("Post GIFT " + data);
            conn = (HttpURLConnection) url.openConnection();
            // The connect timeout is 3000 ms and the read timeout comes from CommonUtil; when
            // either runs out, an exception is thrown and the catch below handles it.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // The body must be written before getInputStream is called, because reading the input
            // completes the request and no more output can be sent after it.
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
            // readLine drops line terminators, so the reply's lines are joined with no separator
            // before parsing.
            while ((line = input.readLine()) != null) {
                sb.append(line);
            }
            input.close();
            String response = sb.toString();
            Timber.d("Result GIFT " + response);
            // Parsing runs before the output stream is closed; an exception from it is caught
            // inside getTaskResult, not here.
            result = getTaskResult(response);
            os.close();
            conn.connect();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        } finally {
            // Runs on success and on failure, so the connection is released even when a step above
            // throws.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Runs on the main thread after doInBackground. With a null callback the result is dropped.
     */
    @Override
    protected void onPostExecute(List<String> result) {
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            } else {
                // The message is the app's generic error string read through CommonUtil.res; the
                // cause is only logged.
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns null for a null reply, for a blank document or when there is no info element;
     * otherwise returns the list built from the last info element that CheckValidation handled
     * without throwing.
     */
    private List<String> getTaskResult(String response) {
        if (response != null) {
            // Keeps the last parsed entry even if a later one fails
            List<String> totalResultList = null;
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(response);
                // If getDomElement returns null, calling toString throws a NullPointerException,
                // which the catch turns into a null result because nothing has been parsed yet.
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    return null;
                } else {
                    // Each info element overwrites the result, so for two elements A and B the
                    // list comes from B.
                    NodeList nl = doc.getElementsByTagName("info");
                    ArrayList<String> tempArrayList = null;
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        tempArrayList = new ArrayList<>();
                        tempArrayList.add(parser.getValue(e, "p1"));
                        tempArrayList.add(parser.getValue(e, "p2"));
                        // If this throws for element B after A succeeded, the catch returns A's
                        // list.
                        totalResultList = CheckValidation(tempArrayList);
                    }
                    return totalResultList;
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
                return totalResultList;
            }
        }
        return null;
    }

    /**
     * Takes [raw p1, raw p2], passes each through splittingArrayPattern and then extractData, and
     * keeps the first item of each, giving [p1value, p2value]. The caller always passes two items,
     * so get(1) is in range; an empty extractData result makes get(0) throw, and getTaskResult
     * catches that.
     */
    private List<String> CheckValidation(ArrayList<String> getTaskResultArray) {
        List<String> totalResultList = null;
        if (getTaskResultArray != null && getTaskResultArray.size() > 0) {
            String s = StringUtil.splittingArrayPattern(getTaskResultArray.get(0));
            String s1 = StringUtil.splittingArrayPattern(getTaskResultArray.get(1));
            List<String> p1 = StringUtil.extractData(s);
            String p1value = p1.get(0);
            List<String> p2 = StringUtil.extractData(s1);
            String p2value = p2.get(0);
            totalResultList = new ArrayList<>();
            totalResultList.add(p1value);
            totalResultList.add(p2value);
        }

        return totalResultList;
    }

    /**
     * onSuccess receives the two-item [p1, p2] list; onError receives the localized message.
     */
    public interface Callback {
        void onSuccess(List<String> result);

        void onError(String errorMessage);
    }
}
