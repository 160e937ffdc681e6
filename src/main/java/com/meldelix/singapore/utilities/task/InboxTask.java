/*
 * Fetches one page of inbox entries from a server off the main thread and hands the result to an
 * InboxListener. doInBackground POSTs a form-encoded body of device, app, language and consumer
 * values from CommonUtil, plus the task's country index and page number, and reads the whole reply
 * as one string. getInboxList parses it as XML and passes the p1 to p13 values of an info element
 * to validation, which decodes them into parallel lists and zips them into Inbox objects.
 * onPostExecute reports a non-null list as success and null as failure.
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
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class InboxTask extends AsyncTask<String, Void, List<Inbox>> {

    /**
     * Set once by the constructor and sent as country_index and page_number in every request, so
     * another page needs a new task; a null listener means the result is dropped.
     */
    private final InboxListener listener;
    private int countryindex, pagenumber;

    public InboxTask(int countryindex, int pagenumber, InboxListener listener) {
        this.listener = listener;
        this.countryindex = countryindex;
        this.pagenumber = pagenumber;
    }

    /**
     * Handles each URL given to execute in turn and returns the list from the last one whose reply
     * reached parsing. A later URL that throws leaves an earlier list in place, while a later
     * reply that fails to parse resets it to null; no URLs gives null.
     */
    @Override
    protected List<Inbox> doInBackground(String... arg) {
        List<Inbox> list = null;
        for (String str : arg) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(str);
                // Send post request
                String data = URLEncoder.encode("device_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");

                // Every key and value is URL-encoded separately and each later pair is prefixed
                // with &, giving a body such as device_type=2&software_version=... read as form
                // fields.
                data += "&" + URLEncoder.encode("software_version", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");

                data += "&" + URLEncoder.encode("os_version", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");

                data += "&" + URLEncoder.encode("device_model", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");

                data += "&" + URLEncoder.encode("device_imei", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");

                data += "&" + URLEncoder.encode("time_zone", "UTF-8")
                        + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");

                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");

                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");

                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");

                data += "&" + URLEncoder.encode("country_index", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");

                data += "&" + URLEncoder.encode("consumer_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");

                data += "&" + URLEncoder.encode("page_number", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(pagenumber), "UTF-8");

                Timber.d(data);

                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting may take at most 3000 ms; reading the reply is bounded by
                // CommonUtil.HTTPCONNWAIT_TIMEOUT instead.
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlConnection.setRequestMethod("POST");
                // Must be set before getOutputStream so the connection accepts a request body.
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                try {
                    writer.write(data);
                    writer.flush();
                } finally {
                    writer.close();
                }

                // The reader uses the platform default charset, and readLine drops line breaks, so
                // a reply of <a> and <b> on two lines is parsed as <a><b>.
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                } finally {
                    br.close();
                }
                String result = sb.toString();
                Timber.d("Inox res " + result.toString());
                list = this.getInboxList(result);

                os.close();

                urlConnection.connect();
            } catch (Exception e) {
                Timber.e("doInBackground: %s", e.getMessage());
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return list;
    }

    /**
     * Runs on the main thread after doInBackground. An empty list, returned when the server
     * reports no entries, counts as success; only null leads to onFailure with the localized
     * something_wrong text.
     */
    @Override
    protected void onPostExecute(List<Inbox> res) {
        if (listener != null){
            if (res != null){
                listener.onSuccess(res);
            } else {
                listener.onFailure(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns null for a null reply, a reply without info elements, or when parsing or validation
     * throws, since the catch only logs. A null document also lands there, because calling
     * toString on it throws.
     */
    private List<Inbox> getInboxList(String result) {
        List<Inbox> list=null;
        if (result != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc;
                doc = parser.getDomElement(result);
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    final NodeList infoNodes = doc.getElementsByTagName("info");
                    // Each info element replaces list, so only the last element's entries are
                    // returned.
                    for (int i = 0; i < infoNodes.getLength(); i++) {
                        final Element e = (Element) infoNodes.item(i);
                        ArrayList<String> dataList = new ArrayList<>();
                        // The order p1 to p13 fixes the indexes 0 to 12 that validation reads, so
                        // adding or moving a tag means changing both places.
                        dataList.add(parser.getValue(e, "p1"));
                        dataList.add(parser.getValue(e, "p2"));
                        dataList.add(parser.getValue(e, "p3"));
                        dataList.add(parser.getValue(e, "p4"));
                        dataList.add(parser.getValue(e, "p5"));
                        dataList.add(parser.getValue(e, "p6"));
                        dataList.add(parser.getValue(e, "p7"));
                        dataList.add(parser.getValue(e, "p8"));
                        dataList.add(parser.getValue(e, "p9"));
                        dataList.add(parser.getValue(e, "p10"));
                        dataList.add(parser.getValue(e, "p11"));
                        dataList.add(parser.getValue(e, "p12"));
                        dataList.add(parser.getValue(e, "p13"));
                        list = validation(dataList );
                    }
                }
            } catch (Exception e) {
                Timber.e("getInboxList: %s", e.getMessage());
            }
        }
        return list;
    }

    /**
     * Each raw value is decoded in two steps, splittingArrayPattern and then extractData, into a
     * list; item i of every list describes the same entry.
     */
    private List<Inbox> validation(ArrayList<String> dataList) {
        List<Inbox> list = null;
        if(dataList != null && dataList.size() > 0 ){
            final String MCPromotionsIndexTemp = StringUtil.splittingArrayPattern(dataList.get(0));
            final String MCPromotionsNameTemp = StringUtil.splittingArrayPattern(dataList.get(1));
            final String MCPromotionsPromotionStartTemp = StringUtil.splittingArrayPattern(dataList.get(2));
            final String MCPromotionsPromotionEndTemp = StringUtil.splittingArrayPattern(dataList.get(3));
            final String MCPromotionsDescriptionTemp = StringUtil.splittingArrayPattern(dataList.get(4));
            final String MCPromotionsCodeTemp = StringUtil.splittingArrayPattern(dataList.get(5));
            final String MCPromotionsPromotionReadTemp = StringUtil.splittingArrayPattern(dataList.get(6));
            final String MCPromotionsPromotionActivationTemp = StringUtil.splittingArrayPattern(dataList.get(7));
            final String MCPromotionsCodesTemp = StringUtil.splittingArrayPattern(dataList.get(8));
            final String NoticeIndexTemp = StringUtil.splittingArrayPattern(dataList.get(9));
            final String NoticeSubjectTemp = StringUtil.splittingArrayPattern(dataList.get(10));
            final String NoticeContentTemp = StringUtil.splittingArrayPattern(dataList.get(11));
            final String NoticeTimestampsTemp = StringUtil.splittingArrayPattern(dataList.get(12));

            final List<String> MCPromotionsIndexList = StringUtil.extractData(MCPromotionsIndexTemp);
            final List<String> MCPromotionsNameList = StringUtil.extractData(MCPromotionsNameTemp);
            final List<String> MCPromotionsPromotionStartList = StringUtil.extractData(MCPromotionsPromotionStartTemp);
            final List<String> MCPromotionsPromotionEndList = StringUtil.extractData(MCPromotionsPromotionEndTemp);
            final List<String> MCPromotionsDescriptionList = StringUtil.extractData(MCPromotionsDescriptionTemp);
            final List<String> MCPromotionsCodeList = StringUtil.extractData(MCPromotionsCodeTemp);
            final List<String> MCPromotionsPromotionReadList = StringUtil.extractData(MCPromotionsPromotionReadTemp);
            final List<String> MCPromotionsPromotionActivationList = StringUtil.extractData(MCPromotionsPromotionActivationTemp);
            final ArrayList<String> MCPromotionsCodesList = StringUtil.extractData(MCPromotionsCodesTemp);
            final List<String> NoticeIndexList = StringUtil.extractData(NoticeIndexTemp);
            final List<String> NoticeSubjectList = StringUtil.extractData(NoticeSubjectTemp);
            final List<String> NoticeContentList = StringUtil.extractData(NoticeContentTemp);
            final List<String> NoticeTimestampsList = StringUtil.extractData(NoticeTimestampsTemp);

            list = new ArrayList<>();

            // A first description equal to none in any letter case means no entries; the immutable
            // empty list still reaches onSuccess, and adding to it would throw.
            if(MCPromotionsDescriptionList.get(0).equalsIgnoreCase("none")){
                list = Collections.emptyList();
            }else{
                // Case-sensitive, unlike the check above. The first p13 item is parsed into the
                // shared CommonUtil.inboxCount, so 5 sets it to 5; a non-numeric item throws
                // NumberFormatException, which getInboxList catches, making the whole result null.
                if(!NoticeTimestampsList.get(0).equals("none")){
                    CommonUtil.inboxCount = Integer.parseInt(NoticeTimestampsList.get(0).trim());
                }
                // The entry count comes from the p1 list alone; a shorter list elsewhere makes get
                // throw and the result becomes null. With three indexes but two names, it fails at
                // i equal to 2.
                for (int i = 0, size = MCPromotionsIndexList.size(); i < size; i++) {
                    final Inbox inbox = new Inbox(MCPromotionsIndexList.get(i),
                            MCPromotionsNameList.get(i),
                            MCPromotionsPromotionStartList.get(i),
                            MCPromotionsPromotionEndList.get(i),
                            MCPromotionsDescriptionList.get(i),
                            MCPromotionsCodeList.get(i),
                            MCPromotionsPromotionReadList.get(i),
                            MCPromotionsPromotionActivationList.get(i),
                            NoticeIndexList.get(i),
                            NoticeSubjectList.get(i),
                            NoticeContentList.get(i));
                    // Every Inbox receives the same p9 list object, not its own part of it.
                    inbox.setMailVouchers(MCPromotionsCodesList);
                    list.add(inbox);

                }
            }
        }

        return list;
    }

    public interface InboxListener {

        void onSuccess(List<Inbox> list);

        void onFailure(String message);
    }
}
