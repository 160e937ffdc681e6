/*
 * Fetches a page of merchant programs near a location by POSTing a form-encoded request to each
 * URL given to execute(), parsing the XML reply into a list of BrowseProgram objects, and handing
 * that list to a Callback on the main thread. doInBackground builds the body from the constructor
 * values, fixed filter and sort settings, and the CommonUtil device fields, then passes the reply
 * to getBrowsePrograms. That method collects tag values p1 to p18 for each info element, and
 * checkValidation splits them into parallel lists and zips them by index into objects. A null
 * result reaches onError, while a reply whose first merchant id is none yields an empty list
 * through onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.BrowseProgram;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class MerchantTask extends AsyncTask<String, Void, List<BrowseProgram>> {
    private final Callback callback;
    /**
     * token is sent as poketcmatoken and data as the data parameter; both must be non-null because
     * URLEncoder throws on null.
     */
    private final String token, data;
    /**
     * Sent as page_number, so each new task with a different pageNo fetches another page of the
     * same query.
     */
    private final int pageNo;
    /**
     * Sent through String.valueOf, so a latitude of 1.3 goes out as "1.3"; programtype is sent as
     * program_type.
     */
    private double latitude, longitude;
    private int programtype;

    public MerchantTask(double latitude,double longitude,int programtype,String token, String data ,int pageNo, Callback callback) {
        this.callback = callback;
        this.token = token;
        this.data = data;
        this.latitude = latitude;
        this.longitude = longitude;
        this.programtype = programtype;
        this.pageNo = pageNo;
    }

    @Override
    protected List<BrowseProgram> doInBackground(String... strings) {
        // Shared across loop passes: each URL that reaches getBrowsePrograms replaces it, even
        // with null, while a URL that throws earlier leaves the previous value; the value after
        // the last URL is returned.
        ArrayList<BrowseProgram> MerchantResponse = null;

        // With no URLs the loop body never runs and null is returned, which leads to onError.
        for (String url : strings) {
            HttpURLConnection urlConnection = null;
            OutputStream os = null;
            BufferedReader bufferedReader = null;
            try {
                URL uri = new URL(url);

                // This local data shadows the field of the same name, so the field is reached only
                // as this.data when the body is finished.
                String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");

                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                // The country comes from CommonUtil.COUNTRY_INDEX rather than from a constructor
                // value.
                data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.COUNTRY_INDEX), "UTF-8");
                data += "&" + URLEncoder.encode("latitude", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(latitude), "UTF-8");
                data += "&" + URLEncoder.encode("longitude", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(longitude), "UTF-8");
                data += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(programtype), "UTF-8");
                // filter_type, sub_filter_type and search_mode are always 0, sort_type is always
                // 1, and keyword is always empty, so only location, program type, page, token and
                // data vary per task.
                data += "&" + URLEncoder.encode("filter_type", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");
                data += "&" + URLEncoder.encode("sub_filter_type", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");
                data += "&" + URLEncoder.encode("sort_type", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
                data += "&" + URLEncoder.encode("page_number", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(pageNo), "UTF-8");
                data += "&" + URLEncoder.encode("search_mode", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");
                data += "&" + URLEncoder.encode("keyword", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");
                data += "&" + URLEncoder.encode("poketcmatoken", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
                data += "&" + URLEncoder.encode("data", "UTF-8") + "=" + URLEncoder.encode(this.data, "UTF-8");



                Timber.d("post params: %s", data);
                urlConnection = (HttpURLConnection) uri.openConnection();
                // The connect timeout is 3 * 1000 = 3000 ms; the read timeout comes from
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                urlConnection.setConnectTimeout(3 * 1000);
                urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlConnection.setRequestMethod("POST");
                // setDoOutput(true) must be set before getOutputStream so the body is written as
                // the POST payload.
                urlConnection.setDoOutput(true);
                os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                // Closing the writer also closes os; the finally block then passes both streams to
                // ConnectionUtil.closeQuietly, whether or not an exception occurred.
                writer.close();

                // getInputStream sends the request and waits for the reply; an HTTP error status
                // makes it throw an IOException, which is handled in the catch below.
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder builder = new StringBuilder();
                String xml;
                // readLine strips line terminators, so the reply is joined into one string without
                // newlines.
                while ((xml = bufferedReader.readLine()) != null) {
                    builder.append(xml);
                }
                xml = builder.toString();
                Timber.d(xml);
                MerchantResponse = getBrowsePrograms(xml);
                os.close();
                urlConnection.connect();

            } catch (Exception e) {
                // Failures are only logged, and the loop goes on to the next URL, keeping whatever
                // result an earlier URL produced.
                Timber.e(e.getMessage());
            } finally {
                ConnectionUtil.closeQuietly(bufferedReader);
                ConnectionUtil.closeQuietly(os);
                if (urlConnection != null) {
                    // disconnect runs in finally, so every URL's connection is released whether
                    // its request succeeded or failed.
                    urlConnection.disconnect();
                }
            }
        }
        return MerchantResponse;
    }

    @Override
    protected void onPostExecute(List<BrowseProgram> MerchantResponse) {
        // An empty list counts as success; only a null result reaches onError.
        if (callback != null) {
            if (MerchantResponse != null) {
                callback.onSuccess(MerchantResponse);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    private ArrayList<BrowseProgram> getBrowsePrograms(String xml) {
        if (xml != null) {
            // On a parse failure inside the loop, the last successfully built list is still returned
            ArrayList<BrowseProgram> programs = null;
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(xml);
                // If getDomElement returns null, doc.toString() throws, and the catch returns
                // programs, which is still null at that point.
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    return null;
                }
                NodeList nl = doc.getElementsByTagName("info");
                ArrayList<String> list;
                // Each info element replaces programs, so only the last one's list is returned;
                // with no info elements the result is null.
                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // Values are added in tag order p1 to p18, and checkValidation reads them back
                    // by position, so the two orders must match.
                    list = new ArrayList<>();
                    list.add(parser.getValue(e, "p1"));
                    list.add(parser.getValue(e, "p2"));
                    list.add(parser.getValue(e, "p3"));
                    list.add(parser.getValue(e, "p4"));
                    list.add(parser.getValue(e, "p5"));
                    list.add(parser.getValue(e, "p6"));
                    list.add(parser.getValue(e, "p7"));
                    list.add(parser.getValue(e, "p8"));
                    list.add(parser.getValue(e, "p9"));
                    list.add(parser.getValue(e, "p10"));
                    list.add(parser.getValue(e, "p11"));
                    list.add(parser.getValue(e, "p12"));
                    list.add(parser.getValue(e, "p13"));
                    list.add(parser.getValue(e, "p14"));
                    list.add(parser.getValue(e, "p15"));
                    list.add(parser.getValue(e, "p16"));
                    list.add(parser.getValue(e, "p17"));
                    list.add(parser.getValue(e, "p18"));
                    programs = checkValidation(list);
                }
                return programs;
            } catch (Exception e) {
                Timber.e(e.getMessage());
            }
            return programs;
        }
        return null;
    }

    private ArrayList<BrowseProgram> checkValidation(ArrayList<String> list) {
        ArrayList<BrowseProgram> programs = null;
        // The caller always passes eighteen entries, so the eighteen next() calls below never run
        // past the end.
        if (list != null && list.size() > 0) {
            Iterator<String> iter = list.iterator();
            String merchantId = StringUtil.splittingArrayPattern(iter.next());
            String merchantImageUrl = StringUtil.splittingArrayPattern(iter.next());
            String distribution = StringUtil.splittingArrayPattern(iter.next());
            String displayName = StringUtil.splittingArrayPattern(iter.next());
            String programId = StringUtil.splittingArrayPattern(iter.next());
            String programname = StringUtil.splittingArrayPattern(iter.next());
            String programexpire = StringUtil.splittingArrayPattern(iter.next());
            String programlinked = StringUtil.splittingArrayPattern(iter.next());
            String programlegalmessage = StringUtil.splittingArrayPattern(iter.next());
            String userCheckBalance = StringUtil.splittingArrayPattern(iter.next());
            String userCheckReceipt = StringUtil.splittingArrayPattern(iter.next());
            String hasPayment = StringUtil.splittingArrayPattern(iter.next());
            String paymentField = StringUtil.splittingArrayPattern(iter.next());
            String paymentValidator = StringUtil.splittingArrayPattern(iter.next());
            String branchId = StringUtil.splittingArrayPattern(iter.next());
            String branchName = StringUtil.splittingArrayPattern(iter.next());
            String branchDistance = StringUtil.splittingArrayPattern(iter.next());
            String branchPostAddress = StringUtil.splittingArrayPattern(iter.next());

            // Each tag value becomes a list through extractData; entry i of every list describes
            // the i-th program, so the lists are read in step.
            ArrayList<String> merchantIdStr = StringUtil.extractData(merchantId);
            ArrayList<String> imageStr = StringUtil.extractData(merchantImageUrl);
            ArrayList<String> distributionStr = StringUtil.extractData(distribution);
            ArrayList<String> merchantNameStr = StringUtil.extractData(displayName);
            ArrayList<String> programIDStr = StringUtil.extractData(programId);
            ArrayList<String> programNameStr = StringUtil.extractData(programname);
            ArrayList<String> programExpireStr = StringUtil.extractData(programexpire);

            ArrayList<String> programLinked = StringUtil.extractData(programlinked);
            ArrayList<String> programlegalmessageStr = StringUtil.extractData(programlegalmessage);
            ArrayList<String> userCheckBalanceStr = StringUtil.extractData(userCheckBalance);
            ArrayList<String> userCheckReceiptStr = StringUtil.extractData(userCheckReceipt);

            ArrayList<String> branchIDStr = StringUtil.extractData(hasPayment);
            ArrayList<String> branchNameStr = StringUtil.extractData(paymentField);
            ArrayList<String> branchLinkStr = StringUtil.extractData(paymentValidator);
            ArrayList<String> branchDistanceStr = StringUtil.extractData(branchId);
            ArrayList<String> branchPostAddressStr = StringUtil.extractData(branchName);
            ArrayList<String> branchCityStr = StringUtil.extractData(branchDistance);
            ArrayList<String> branchStateStr = StringUtil.extractData(branchPostAddress);
            programs = new ArrayList<>();
            // A first merchant id equal to none in any letter case means no results, so the empty
            // list is returned and not null; an empty merchantIdStr makes get(0) throw instead.
            if (merchantIdStr.get(0).equalsIgnoreCase("none")) {
                programs.addAll(Collections.<BrowseProgram>emptyList());
            } else {
                // merchantIdStr sets the count; a shorter list throws IndexOutOfBoundsException,
                // e.g. three ids with two image values fails at i = 2, and the exception is caught
                // in getBrowsePrograms.
                for (int i = 0; i < merchantIdStr.size(); i++) {
                    // Arguments follow tag order p1 to p18, and the p2 entry is parsed as an int,
                    // so a non-numeric value throws NumberFormatException and discards this info
                    // element.
                    programs.add(new BrowseProgram(merchantIdStr.get(i), Integer.parseInt(imageStr.get(i)), distributionStr.get(i),
                            merchantNameStr.get(i), programIDStr.get(i), programNameStr.get(i),
                            programExpireStr.get(i), programLinked.get(i), programlegalmessageStr.get(i),
                            userCheckBalanceStr.get(i), userCheckReceiptStr.get(i), branchIDStr.get(i),
                            branchNameStr.get(i), branchLinkStr.get(i), branchDistanceStr.get(i),
                            branchPostAddressStr.get(i), branchCityStr.get(i),
                            branchStateStr.get(i)));
                }
            }
        }
        return programs;
    }

    /**
     * The caller implements this; both methods are called on the main thread from onPostExecute,
     * and onSuccess may receive an empty list.
     */
    public interface Callback {
        void onSuccess(List<BrowseProgram> BrowseProgramResponse);
        void onError(String message);
    }
}
