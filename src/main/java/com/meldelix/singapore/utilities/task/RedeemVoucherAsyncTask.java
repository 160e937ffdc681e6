/*
 * Posts a voucher redemption as a URL-encoded form, together with device, consumer, program and
 * merchant fields, to the first URL given to execute. The reply is parsed on the background thread
 * into a list of strings, then handed to the Callback on the main thread. doInBackground builds
 * the body, posts it, reads the reply and passes it to getTaskResult; getTaskResult extracts p1,
 * p2 and p3 from each info element through CheckValidation. A null list from any step reaches the
 * callback as onError with a generic message.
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Redeems a voucher using its serial number and redemption code.
 */
public class RedeemVoucherAsyncTask extends AsyncTask<String, Void, List<String>> {

    /**
     * May be null; then onPostExecute drops the result without telling anyone.
     */
    private final Callback callback;

    /**
     * Country index
     */
    private String countryindex;

    /**
     * program id
     */
    private String programID = "0";

    /**
     * Voucher serial number
     */
    private String serialNo;

    /**
     * Redemption Code
     */
    private String redemptionCode;
    /**
     * remarks and merchantID are sent as remarks and merchant_id and, like the other string
     * fields, must not be null when the body is encoded.
     */
    private String remarks;
    private String merchantID;

    public RedeemVoucherAsyncTask(
            String countryindex,
            String programID,
            String serialNo,
            String redemptionCode,
            String remarks,
            String merchantID,
            Callback callback) {
        this.countryindex = countryindex;
        this.programID = programID;
        this.serialNo = serialNo;
        this.redemptionCode = redemptionCode;
        this.remarks = remarks;
        this.merchantID = merchantID;
        this.callback = callback;
    }

    /**
     * Only strings[0] is used, and calling execute with no arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    protected List<String> doInBackground(String... strings) {

        String responseResult = null;
        List<String> taskResult = null;

        try {
            URL url = new URL(strings[0]);

            //Append parameters
            String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            // Each name and value is URL-encoded as UTF-8 and the pairs are joined with &.
            // URLEncoder.encode throws NullPointerException on a null value, and neither catch
            // below handles that.
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");


            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            // The same language id is sent under both consumer_language_id and
            // merchant_language_id.
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(countryindex, "UTF-8");


            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            data += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
            data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8");

            data += "&" + URLEncoder.encode("serial_no", "UTF-8") + "=" + URLEncoder.encode(serialNo, "UTF-8");
            data += "&" + URLEncoder.encode("redemption_code", "UTF-8") + "=" + URLEncoder.encode(redemptionCode, "UTF-8");
            data += "&" + URLEncoder.encode("remarks", "UTF-8") + "=" + URLEncoder.encode(remarks, "UTF-8");

            data += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantID, "UTF-8");
            // The country index goes out again as merchant_country_index, so the two fields always
            // carry the same value.
            data += "&" + URLEncoder.encode("merchant_country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");

            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            try {

                //Set to POST
                httpURLConnection.setConnectTimeout(3000);
                // Connecting is limited to 3 s, and each read waits at most
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                httpURLConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                httpURLConnection.setRequestMethod("POST");
                // Requesting output makes the request a POST with the form as its body.
                httpURLConnection.setDoOutput(true);

                OutputStream outputStream = httpURLConnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                try {
                    bufferedWriter.write(data);
                    bufferedWriter.flush();
                } finally {
                    // Closing the writer finishes the body before getInputStream sends the request
                    // and reads the reply.
                    bufferedWriter.close();
                }

                // The reply is decoded with the platform default charset. An HTTP error status
                // makes getInputStream throw, so the task returns null.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                String line = "";
                StringBuilder responseOutput = new StringBuilder();

                try {
                    // readLine drops line terminators, so a multi-line XML reply is joined into
                    // one string.
                    while ((line = bufferedReader.readLine()) != null) {
                        responseOutput.append(line);
                    }
                } finally {
                    bufferedReader.close();
                }

                responseResult = responseOutput.toString();
                Timber.d(responseResult);
                // Parsing here keeps XML work off the main thread; onPostExecute only receives the
                // finished list.
                taskResult = this.getTaskResult(responseResult);

                outputStream.close();
                httpURLConnection.connect();
            } finally {
                // Disconnects whether reading succeeded or threw.
                httpURLConnection.disconnect();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when the request failed or the reply held nothing parseable, which onPostExecute
        // turns into onError.
        return taskResult;
    }

    @Override
    protected void onPostExecute(List<String> s) {

        // Runs on the main thread. A non-null list, even an empty one, goes to onSuccess, and only
        // null goes to onError.
        if (callback != null) {
            if (s != null) {
                callback.onSuccess(s);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Each info element replaces the previous result, so only the last one counts. The result is
     * null when there are no info elements or when parsing throws, and the exception message is
     * logged.
     */
    private List<String> getTaskResult(String serverResponse) {

        List<String> response = null;
        if (null != serverResponse) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc;
                doc = parser.getDomElement(serverResponse);
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nodes = doc.getElementsByTagName("info");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        ArrayList<String> arraySubmitData = new ArrayList<String>();
                        arraySubmitData.add(parser.getValue(e, "p1"));
                        arraySubmitData.add(parser.getValue(e, "p2"));
                        arraySubmitData.add(parser.getValue(e, "p3"));
                        response = CheckValidation(arraySubmitData);
                    }
                }
            } catch (Exception x) {
                Timber.e(x.getMessage());
            }
        }
        return response;
    }

    /**
     * Builds the result list: first value of p1, first value of p2, then all values of p3.
     */
    private List<String> CheckValidation(ArrayList<String> arrayDataList) {
        // An empty or null list returns null. A non-empty list must hold at least three entries,
        // which getTaskResult always supplies.
        ArrayList<String> strSplitList;
        List<String> receiptInfoDetails = null;

        if (arrayDataList != null && arrayDataList.size() > 0) {
            String p1_split = StringUtil.splittingArrayPattern(arrayDataList.get(0));
            String p2_split = StringUtil.splittingArrayPattern(arrayDataList.get(1));
            String p3_split = StringUtil.splittingArrayPattern(arrayDataList.get(2));

            // Only the first extracted value of p1 and of p2 is kept; an empty extraction throws,
            // and getTaskResult's catch makes the result null.
            String p1 = StringUtil.extractData(p1_split).get(0);
            String p2 = StringUtil.extractData(p2_split).get(0);

            receiptInfoDetails = new ArrayList<>();
            receiptInfoDetails.add(p1);
            receiptInfoDetails.add(p2);

            strSplitList = StringUtil.extractData(p3_split); //extract value

            // All p3 values follow, so a p3 that extracts to two values gives a four-entry list.
            receiptInfoDetails.addAll(strSplitList);
        }

        return receiptInfoDetails;
    }

    /**
     * Both methods are called from onPostExecute, so they run on the main thread.
     */
    public interface Callback {
        void onSuccess(List<String> result);

        void onError(String error);
    }
}
