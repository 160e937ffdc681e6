/*
 * Loads the details of one inbox message in the background and returns them as an Inbox through a
 * main-thread callback. The constructor fixes the message keys, a country index, merchant id,
 * message id, type and sub-type, plus a message date. doInBackground sends the keys along with the
 * shared CommonUtil device and session values as a URL-encoded POST to the first execute argument,
 * and getInboxDetails turns the p1 to p12 values of the info elements in the XML reply into an
 * Inbox via CheckValidation. The date is never sent; it only goes into the built Inbox. Any
 * failure yields null, which onPostExecute reports through onError, while a result goes to
 * onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.Inbox;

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

public class InboxDetailsAsyncTask extends AsyncTask<String, Void, Inbox> {

    /**
     * Called from onPostExecute on the main thread, at most once per task, with onError for a null
     * result and onSuccess otherwise.
     */
    public interface Callback {
        void onError(String message);

        void onSuccess(Inbox inbox);
    }

    /**
     * May be null, in which case the fetched details are dropped without notice.
     */
    private final Callback callback;
    /**
     * Sent as merchant_id and message_id; a null value makes URLEncoder.encode throw
     * NullPointerException, so the task reports an error.
     */
    private final String merchantid;
    private final String messageid;
    /**
     * Sent as country_index, message_type and message_sub_type in decimal string form.
     */
    private final int countryindex;
    private final int messageType;
    private final int messageSubType;
    /**
     * Not part of the request; CheckValidation passes it straight to the Inbox constructor, so the
     * built Inbox takes its date from here and not from the reply.
     */
    private final String messageDate;

    // constructor
    public InboxDetailsAsyncTask(int countryindex, String merchantid, String messageid,
                                 int messageType, int messageSubType,
                                 String messageDate, Callback callback) {
        this.countryindex = countryindex;
        this.merchantid = merchantid;
        this.messageid = messageid;
        this.messageType = messageType;
        this.messageSubType = messageSubType;
        this.messageDate = messageDate;
        this.callback = callback;
    }

    @Override
    protected Inbox doInBackground(String... uri) {
        Inbox inbox = null;
        HttpURLConnection connectPa = null;

        try {
            // uri[0] must be present and well formed; an empty argument list or a malformed URL
            // throws into the catch below, so the task ends with a null result rather than a
            // crash.
            URL url = new URL(uri[0]);

            String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            // This request names these fields device_model and device_imei, while the profile
            // request uses phone_model and phone_imei, so each form keeps its own key names as
            // written.
            data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            // The task's own values follow the shared ones; the int fields go out via
            // String.valueOf, for example a country index of 3 is sent as 3.
            data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantid, "UTF-8");
            data += "&" + URLEncoder.encode("message_id", "UTF-8") + "=" + URLEncoder.encode(messageid, "UTF-8");
            data += "&" + URLEncoder.encode("message_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(messageType), "UTF-8");
            data += "&" + URLEncoder.encode("message_sub_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(messageSubType), "UTF-8");

            Timber.d(data);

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

            inbox = getInboxDetails(response);

            outputStreamPa.close();
            connectPa.connect();

        } catch (Exception excep) {
            Timber.e(excep.getMessage());
        } finally {
            if (connectPa != null) {
                connectPa.disconnect();
            }
        }
        return inbox;
    }

    @Override
    protected void onPostExecute(Inbox inbox) {
        // If a callback can be called, return result if not null, return error if null.
        if (callback != null) {
            if (inbox != null) {
                callback.onSuccess(inbox);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Builds an Inbox from each info element in turn and keeps only the last one; for example, two
     * info elements give the Inbox of the second, and none at all gives null. A parse failure,
     * including a null Document whose toString call throws, is logged and returns whatever was
     * built before it.
     */
    private Inbox getInboxDetails(String result) {
        Inbox inbox = null;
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
                    // Values are added in tag order p1 to p12, and CheckValidation reads them back
                    // by index 0 to 11, so this order is the field mapping.
                    checkArraylist.add(xmlParserPO.getValue(e, "p1"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p2"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p3"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p4"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p5"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p6"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p7"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p8"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p9"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p10"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p11"));
                    checkArraylist.add(xmlParserPO.getValue(e, "p12"));

                    inbox = CheckValidation(checkArraylist);

                }

            } catch (Exception e) {
                Timber.e(e.getMessage());
            }

        }
        return inbox;
    }

    /**
     * Each raw tag value goes through splittingArrayPattern and then extractData; every value
     * except p2 contributes only its first extracted item. If any list that is read with get(0) is
     * empty, IndexOutOfBoundsException is thrown and caught in getInboxDetails, so that info
     * element yields no Inbox.
     */
    private Inbox CheckValidation(ArrayList<String> openPAResult) {
        Inbox inbox = null;

        // The caller always passes twelve entries, so every index from 0 to 11 read below exists.
        if ((openPAResult != null) && (openPAResult.size() > 0)) {
            String temp0 = StringUtil.splittingArrayPattern(openPAResult.get(0));
            String temp1 = StringUtil.splittingArrayPattern(openPAResult.get(1));
            String temp2 = StringUtil.splittingArrayPattern(openPAResult.get(2));
            String temp3 = StringUtil.splittingArrayPattern(openPAResult.get(3));
            String temp4 = StringUtil.splittingArrayPattern(openPAResult.get(4));
            String temp5 = StringUtil.splittingArrayPattern(openPAResult.get(5));
            String temp6 = StringUtil.splittingArrayPattern(openPAResult.get(6));
            String temp7 = StringUtil.splittingArrayPattern(openPAResult.get(7));
            String temp8 = StringUtil.splittingArrayPattern(openPAResult.get(8));
            String temp9 = StringUtil.splittingArrayPattern(openPAResult.get(9));
            String temp10 = StringUtil.splittingArrayPattern(openPAResult.get(10));
            String temp11 = StringUtil.splittingArrayPattern(openPAResult.get(11));
            ArrayList<String> param1 = StringUtil.extractData(temp0);
            ArrayList<String> param2 = StringUtil.extractData(temp1);
            ArrayList<String> param3 = StringUtil.extractData(temp2);
            ArrayList<String> param4 = StringUtil.extractData(temp3);
            ArrayList<String> param5 = StringUtil.extractData(temp4);
            ArrayList<String> param6 = StringUtil.extractData(temp5);
            ArrayList<String> param7 = StringUtil.extractData(temp6);
            ArrayList<String> param8 = StringUtil.extractData(temp7);
            ArrayList<String> param9 = StringUtil.extractData(temp8);
            ArrayList<String> param10 = StringUtil.extractData(temp9);
            ArrayList<String> param11 = StringUtil.extractData(temp10);
            ArrayList<String> param12 = StringUtil.extractData(temp11);

            // p2 is passed as the whole extracted list, so it can carry several items: if
            // extractData gives [a, b] for p2 and [x] for p3, the Inbox receives the list [a, b]
            // and the single value x. The date slot takes messageDate from the constructor instead
            // of a reply value.
            inbox = new Inbox(param1.get(0), param2, param3.get(0), param4.get(0), param5.get(0), param6.get(0), param7.get(0), param8.get(0), messageDate, param11.get(0), param12.get(0));
            // p9 and p10 are not constructor arguments; they reach the Inbox only through these
            // setters, as the voucher title and URL.
            inbox.setVoucherTitle(param9.get(0));
            inbox.setVoucherUrl(param10.get(0));
        }

        return inbox;
    }
}
