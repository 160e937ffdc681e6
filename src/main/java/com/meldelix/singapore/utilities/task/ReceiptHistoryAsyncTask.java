/*
 * Sends a form-encoded HTTP POST to each URL passed to execute and returns the last response body
 * it read as a string. The request carries device and app fields taken from CommonUtil, the
 * merchant, program and member ids, and extra fields that depend on actionEvent. actionEvent is
 * fixed by the constructor and also chooses the parsing path. getReceiptHistoryList handles event
 * 1 and getReceiptHistoryStatus handles events 2 to 5. Both parse an XML string, read the p-tags
 * of each "info" element, split each tag through StringUtil, and keep the outcome in instance
 * fields that persist across calls on the same object.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.ReceiptHistory;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * A standard AsyncTask: doInBackground runs on a worker thread and the lifecycle hooks run on the
 * UI thread. Under AsyncTask rules an instance can be executed only once, so every new request
 * needs a new object.
 */
public class ReceiptHistoryAsyncTask extends AsyncTask<String, Void, String> {

    private String TAG = ReceiptHistoryAsyncTask.class.getSimpleName();
    private int EnableThisLog = 1;
    /**
     * Body of the most recent successful read in doInBackground; it stays null if no URL in the
     * batch returned a readable response.
     */
    private String AsyncTaskResult;
    /**
     * Parsed event-1 rows returned by getReceiptHistoryList. It starts as an empty list and is
     * replaced, not appended to, so a failed parse returns whatever an earlier call left here.
     */
    private ArrayList<ReceiptHistory> taskHistoryListResult = new ArrayList<ReceiptHistory>();
    /**
     * Flat field list returned by getReceiptHistoryStatus, with the same replace-and-keep
     * behaviour as taskHistoryListResult.
     */
    private ArrayList<String> taskResult = new ArrayList<String>();
    private String countryindex;
    /**
     * Selects both the extra POST fields in doInBackground and the branch taken in the two parse
     * methods; only the values 1 to 5 have branches.
     */
    private int actionEvent;
    private String merchantID;
    private String programID;
    private String memberID;
    /**
     * Sent only when actionEvent is 1; the other constructors leave it at 0.
     */
    private int historyPage;
    /**
     * Sent only for actionEvent 5, so only the seven-argument constructor sets it.
     */
    private String reportContents;
    private String receiptID;

/**************************************************************************************
     * 商品購入ヒストリーの実行
     **************************************************************************************/
    public ReceiptHistoryAsyncTask(String countryindex, int actionEvent, String merchantID, String programID, String memberID, int historyPage){
        // With this constructor receiptID and reportContents stay null, so it only suits
        // actionEvent 1. For events 2 to 5, URLEncoder.encode would receive a null receipt id and
        // throw NullPointerException.
        this.countryindex = countryindex;
        this.actionEvent = actionEvent;
        this.merchantID = merchantID;
        this.programID = programID;
        this.memberID = memberID;
        this.historyPage = historyPage;
    }

    /**************************************************************************************
     * 商品購入ステータス取得時の実行
     **************************************************************************************/
    public ReceiptHistoryAsyncTask(String countryindex, int actionEvent, String merchantID, String programID, String memberID, String receiptID){
        // historyPage stays 0 and reportContents stays null here. This constructor therefore works
        // for events 2, 3 and 4, but event 5 would fail when encoding report_contents.
        this.countryindex = countryindex;
        this.actionEvent = actionEvent;
        this.merchantID = merchantID;
        this.programID = programID;
        this.memberID = memberID;
        this.receiptID = receiptID;
    }

    /**************************************************************************************
     * 商品購入クレーム発行時の実行
     **************************************************************************************/
    public ReceiptHistoryAsyncTask(String countryindex, int actionEvent, String merchantID, String programID, String memberID, String receiptID, String reportContents){
        // Sets every field that any branch reads, so any actionEvent from 1 to 5 can be encoded
        // without a null value.
        this.countryindex = countryindex;
        this.actionEvent = actionEvent;
        this.merchantID = merchantID;
        this.programID = programID;
        this.memberID = memberID;
        this.receiptID = receiptID;
        this.reportContents = reportContents;
    }

    @Override
    protected String doInBackground(String... params) {
        // Each URL is posted the same body in turn, and AsyncTaskResult is overwritten per
        // response. With two URLs where the second fails, the first body is returned; with two
        // that succeed, only the second survives.
        for (String param : params) {
            try {
                // A malformed URL throws MalformedURLException here, before any body is built, and
                // the loop moves on to the next parameter.
                URL url = new URL(param);
                StringBuilder sb = new StringBuilder();

                // POST用パラメータを構築する
                String data = URLEncoder.encode("device_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                // Each key and value is URL-encoded on its own and joined with "=" and "&". For
                // example, a value "a b&c" becomes "a+b%26c", so a literal ampersand cannot split
                // a field.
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
                // countryindex, merchantID, programID and memberID go straight to
                // URLEncoder.encode. A null there throws NullPointerException, which neither catch
                // block below handles, so it escapes doInBackground.
                data += "&" + URLEncoder.encode("country_index", "UTF-8")
                        + "=" + URLEncoder.encode(countryindex, "UTF-8");
                data += "&" + URLEncoder.encode("action_event", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(actionEvent), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("device_token_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_id", "UTF-8")
                        + "=" + URLEncoder.encode(merchantID, "UTF-8");
                data += "&" + URLEncoder.encode("program_id", "UTF-8")
                        + "=" + URLEncoder.encode(programID, "UTF-8");
                data += "&" + URLEncoder.encode("member_id", "UTF-8")
                        + "=" + URLEncoder.encode(memberID, "UTF-8");
                // The common fields are always sent, then one branch adds event-specific fields.
                // Event 1 with historyPage 3 appends "&history_page=3". Events 2 to 4 append only
                // receipt_id, event 5 appends receipt_id and report_contents, and any other value
                // adds nothing.
                if (actionEvent == 1){
                    data += "&" + URLEncoder.encode("history_page", "UTF-8")
                            + "=" + URLEncoder.encode(String.valueOf(historyPage), "UTF-8");
                }else if (actionEvent == 2){
                    data += "&" + URLEncoder.encode("receipt_id", "UTF-8")
                            + "=" + URLEncoder.encode(receiptID, "UTF-8");
                }else if (actionEvent == 3){
                    data += "&" + URLEncoder.encode("receipt_id", "UTF-8")
                            + "=" + URLEncoder.encode(receiptID, "UTF-8");
                }else if (actionEvent == 4){
                    data += "&" + URLEncoder.encode("receipt_id", "UTF-8")
                            + "=" + URLEncoder.encode(receiptID, "UTF-8");
                }else if (actionEvent == 5){
                    data += "&" + URLEncoder.encode("receipt_id", "UTF-8")
                            + "=" + URLEncoder.encode(receiptID, "UTF-8");
                    data += "&" + URLEncoder.encode("report_contents", "UTF-8")
                            + "=" + URLEncoder.encode(reportContents, "UTF-8");
                }
                Timber.d(data);

                // openConnection only creates the connection object. Timeouts and method must be
                // set before the output stream is requested, because that request is what
                // connects.
                HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
                // The connect timeout is 3000 milliseconds. The read timeout comes from
                // CommonUtil, so a slow server is governed by that constant rather than this one.
                httpcon.setConnectTimeout(3000);
                httpcon.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                httpcon.setRequestMethod("POST");
                // Without setDoOutput(true), getOutputStream below throws, and the POST body could
                // not be sent.
                httpcon.setDoOutput(true);

                // Requesting the output stream opens the connection. Closing the BufferedWriter
                // also closes this stream, and the full body is written before any response is
                // read.
                OutputStream os = httpcon.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();

                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(httpcon.getInputStream()));
                    String line = null;
                    // readLine drops line terminators, so a multi-line XML response is joined into
                    // one string with no newlines. The parsers then receive it as a single line.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    // Set only after the whole body is read. If getInputStream throws, for example
                    // on an HTTP error status, the earlier value is kept.
                    AsyncTaskResult = sb.toString();
                    Timber.d(AsyncTaskResult);
                    os.close();
                    httpcon.connect();
                } finally {
                    if (in != null) {
                        in.close();
                    }
                    // Runs in finally, so the connection is released even when reading fails
                    // partway.
                    httpcon.disconnect();
                }
            } catch (MalformedURLException e) {
                // Both catches only print the stack trace and continue with the next URL. The
                // method still returns whatever AsyncTaskResult last held.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returns null if no URL produced a body. The returned value goes to onPostExecute.
        return AsyncTaskResult;
    }

    /**
     * Intentionally empty; nothing is prepared on the UI thread before the request starts.
     */
    @Override
    protected void onPreExecute() {

    }

    /**
     * Receives the doInBackground result on the UI thread, but does nothing with it. This class
     * delivers the body nowhere by itself.
     */
    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Called instead of onPostExecute when the task is cancelled; it only runs the base behaviour.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

    }

    /**
     * Builds ReceiptHistory rows from the p1 to p6 children of each "info" element, and only when
     * actionEvent is 1. A null result returns the current field unchanged. Any exception during
     * parsing or conversion is swallowed, leaving the field as it was, which is an empty list on a
     * fresh object.
     */
    public ArrayList<ReceiptHistory> getReceiptHistoryList(String result){
        if (result != null){
            String info_p1, info_p2, info_p3, info_p4, info_p5, info_p6;
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(result);

                if (ConditionalCheckUtils.isNullOrBlank(doc.toString()) == false){
                    // Every "info" element in the document is visited. An element with no p-tags
                    // makes the later index lookups throw, which ends the whole parse through the
                    // catch.
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i ++){
                        Element e = (Element) nl.item(i);
                        ArrayList<String> String_array = new ArrayList<String>();
                        CommonUtil.splittingPattern(xmlParser.getValue(e, "info"));
                        // For any actionEvent other than 1, the loop reads nothing and the field
                        // keeps its earlier value.
                        if (actionEvent == 1){
                            info_p1 = xmlParser.getValue(e, "p1");
                            String_array.add(info_p1);
                            info_p2 = xmlParser.getValue(e, "p2");
                            String_array.add(info_p2);
                            info_p3 = xmlParser.getValue(e, "p3");
                            String_array.add(info_p3);
                            info_p4 = xmlParser.getValue(e, "p4");
                            String_array.add(info_p4);
                            info_p5 = xmlParser.getValue(e, "p5");
                            String_array.add(info_p5);
                            info_p6 = xmlParser.getValue(e, "p6");
                            String_array.add(info_p6);
                            // The list is replaced for each "info" element, so with several
                            // elements only the rows from the last one are returned.
                            taskHistoryListResult = CheckValidationAction1(String_array);
                        }
                    }
                }
            }catch (Exception e){

            }
        }
        return taskHistoryListResult;
    }

    /**
     * Reads a fixed number of p-tags from each "info" element: 7 for event 2, 5 for event 3, 9 for
     * event 4 and 2 for event 5. It flattens them into one string list. Null input or any
     * exception leaves taskResult as it was; event 1 and unknown events also leave it untouched.
     */
    public ArrayList<String> getReceiptHistoryStatus(String result){
        if (result != null){
            String info_p1, info_p2, info_p3, info_p4, info_p5, info_p6, info_p7, info_p8, info_p9;
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(result);

                if (ConditionalCheckUtils.isNullOrBlank(doc.toString()) == false){
                    NodeList nl = doc.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i ++){
                        Element e = (Element) nl.item(i);
                        ArrayList<String> String_array = new ArrayList<String>();
                        CommonUtil.splittingPattern(xmlParser.getValue(e, "info"));
                        // Each branch reads tags p1 upward in order, so list position k holds the
                        // value of tag p(k+1).
                        if (actionEvent == 2){
                            info_p1 = xmlParser.getValue(e, "p1");
                            String_array.add(info_p1);
                            info_p2 = xmlParser.getValue(e, "p2");
                            String_array.add(info_p2);
                            info_p3 = xmlParser.getValue(e, "p3");
                            String_array.add(info_p3);
                            info_p4 = xmlParser.getValue(e, "p4");
                            String_array.add(info_p4);
                            info_p5 = xmlParser.getValue(e, "p5");
                            String_array.add(info_p5);
                            info_p6 = xmlParser.getValue(e, "p6");
                            String_array.add(info_p6);
                            info_p7 = xmlParser.getValue(e, "p7");
                            String_array.add(info_p7);
                            // As in getReceiptHistoryList, each "info" element overwrites
                            // taskResult, so the last element wins.
                            taskResult = CheckValidationAction2(String_array);
                        }else if (actionEvent == 3) {
                            info_p1 = xmlParser.getValue(e, "p1");
                            String_array.add(info_p1);
                            info_p2 = xmlParser.getValue(e, "p2");
                            String_array.add(info_p2);
                            info_p3 = xmlParser.getValue(e, "p3");
                            String_array.add(info_p3);
                            info_p4 = xmlParser.getValue(e, "p4");
                            String_array.add(info_p4);
                            info_p5 = xmlParser.getValue(e, "p5");
                            String_array.add(info_p5);
                            taskResult = CheckValidationAction3(String_array);
                        }else if (actionEvent == 4) {
                            info_p1 = xmlParser.getValue(e, "p1");
                            String_array.add(info_p1);
                            info_p2 = xmlParser.getValue(e, "p2");
                            String_array.add(info_p2);
                            info_p3 = xmlParser.getValue(e, "p3");
                            String_array.add(info_p3);
                            info_p4 = xmlParser.getValue(e, "p4");
                            String_array.add(info_p4);
                            info_p5 = xmlParser.getValue(e, "p5");
                            String_array.add(info_p5);
                            info_p6 = xmlParser.getValue(e, "p6");
                            String_array.add(info_p6);
                            info_p7 = xmlParser.getValue(e, "p7");
                            String_array.add(info_p7);
                            info_p8 = xmlParser.getValue(e, "p8");
                            String_array.add(info_p8);
                            info_p9 = xmlParser.getValue(e, "p9");
                            String_array.add(info_p9);
                            taskResult = CheckValidationAction4(String_array);
                        }else if (actionEvent == 5) {
                            info_p1 = xmlParser.getValue(e, "p1");
                            String_array.add(info_p1);
                            info_p2 = xmlParser.getValue(e, "p2");
                            String_array.add(info_p2);
                            taskResult = CheckValidationAction5(String_array);
                        }
                    }
                }
            }catch (Exception e){

            }
        }
        return taskResult;
    }

    /********************************************************************************************
     * Check the validation of Delimiter in this pattern,
     *
     * 着信したDelimiterのバリューを分割して取得し、後に配列にする、
     *
     * String_array - ArrayList<String>
     *
     * return - ArrayList<ReceiptHistory>
     ********************************************************************************************/
    private ArrayList<ReceiptHistory> CheckValidationAction1(ArrayList<String> String_array){
        // Each p-tag string is split by StringUtil into a list, giving six parallel lists that are
        // read by the same index. The method returns one ReceiptHistory per entry of the p1 list.
        ArrayList<ReceiptHistory> receiptHistories = new ArrayList<ReceiptHistory>();
        String receipt_id, qrcode_content, purchase_date, shop_name, address, shop_address;
        String presentArrayString1 = StringUtil.splittingArrayPattern(String_array.get(0));
        String presentArrayString2 = StringUtil.splittingArrayPattern(String_array.get(1));
        String presentArrayString3 = StringUtil.splittingArrayPattern(String_array.get(2));
        String presentArrayString4 = StringUtil.splittingArrayPattern(String_array.get(3));
        String presentArrayString5 = StringUtil.splittingArrayPattern(String_array.get(4));
        String presentArrayString6 = StringUtil.splittingArrayPattern(String_array.get(5));
        ArrayList<String> strings_p1 = StringUtil.extractData(presentArrayString1);
        ArrayList<String> strings_p2 = StringUtil.extractData(presentArrayString2);
        ArrayList<String> strings_p3 = StringUtil.extractData(presentArrayString3);
        ArrayList<String> strings_p4 = StringUtil.extractData(presentArrayString4);
        ArrayList<String> strings_p5 = StringUtil.extractData(presentArrayString5);
        ArrayList<String> strings_p6 = StringUtil.extractData(presentArrayString6);
        // The p1 list sets the row count. If any other list is shorter, get(i) throws
        // IndexOutOfBoundsException and the caller's catch discards the whole batch. For example,
        // p1 with three entries and p4 with two fails on i = 2.
        for(int i = 0; i < strings_p1.size(); i ++){
            receipt_id = strings_p1.get(i);
            qrcode_content = strings_p2.get(i);
            purchase_date = strings_p3.get(i);
            shop_name = strings_p4.get(i);
            address = strings_p5.get(i);
            shop_address = strings_p6.get(i);
            // The second value is trimmed and parsed as an int, so padding such as " 12 " gives
            // 12. A non-numeric value throws NumberFormatException, which also aborts the batch in
            // the caller.
            ReceiptHistory taskHistoryList = new ReceiptHistory(receipt_id, Integer.parseInt(qrcode_content.trim()), purchase_date, shop_name, address, shop_address);
            receiptHistories.add(taskHistoryList);
        }
        return receiptHistories;
    }

    /**
     * Keeps only the first extracted entry of each of the seven tags and returns them in p1 to p7
     * order. An empty extracted list throws IndexOutOfBoundsException here.
     */
    private ArrayList<String> CheckValidationAction2(ArrayList<String> String_array){
        ArrayList<String> strings = new ArrayList<String>();
        String p1, p2, p3, p4, p5, p6, p7;
        String presentArrayString1 = StringUtil.splittingArrayPattern(String_array.get(0));
        String presentArrayString2 = StringUtil.splittingArrayPattern(String_array.get(1));
        String presentArrayString3 = StringUtil.splittingArrayPattern(String_array.get(2));
        String presentArrayString4 = StringUtil.splittingArrayPattern(String_array.get(3));
        String presentArrayString5 = StringUtil.splittingArrayPattern(String_array.get(4));
        String presentArrayString6 = StringUtil.splittingArrayPattern(String_array.get(5));
        String presentArrayString7 = StringUtil.splittingArrayPattern(String_array.get(6));
        ArrayList<String> strings_p1 = StringUtil.extractData(presentArrayString1);
        ArrayList<String> strings_p2 = StringUtil.extractData(presentArrayString2);
        ArrayList<String> strings_p3 = StringUtil.extractData(presentArrayString3);
        ArrayList<String> strings_p4 = StringUtil.extractData(presentArrayString4);
        ArrayList<String> strings_p5 = StringUtil.extractData(presentArrayString5);
        ArrayList<String> strings_p6 = StringUtil.extractData(presentArrayString6);
        ArrayList<String> strings_p7 = StringUtil.extractData(presentArrayString7);
        // Entries after index 0 in each split list are ignored, so a tag that splits into several
        // values contributes only its first.
        p1 = strings_p1.get(0);
        p2 = strings_p2.get(0);
        p3 = strings_p3.get(0);
        p4 = strings_p4.get(0);
        p5 = strings_p5.get(0);
        p6 = strings_p6.get(0);
        p7 = strings_p7.get(0);
        strings.add(p1);
        strings.add(p2);
        strings.add(p3);
        strings.add(p4);
        strings.add(p5);
        strings.add(p6);
        strings.add(p7);
        return strings;
    }

    /**
     * Same first-entry extraction as CheckValidationAction2, over five tags, giving a five-element
     * list in p1 to p5 order.
     */
    private ArrayList<String> CheckValidationAction3(ArrayList<String> String_array){
        ArrayList<String> strings = new ArrayList<String>();
        String p1, p2, p3, p4, p5;
        String presentArrayString1 = StringUtil.splittingArrayPattern(String_array.get(0));
        String presentArrayString2 = StringUtil.splittingArrayPattern(String_array.get(1));
        String presentArrayString3 = StringUtil.splittingArrayPattern(String_array.get(2));
        String presentArrayString4 = StringUtil.splittingArrayPattern(String_array.get(3));
        String presentArrayString5 = StringUtil.splittingArrayPattern(String_array.get(4));
        ArrayList<String> strings_p1 = StringUtil.extractData(presentArrayString1);
        ArrayList<String> strings_p2 = StringUtil.extractData(presentArrayString2);
        ArrayList<String> strings_p3 = StringUtil.extractData(presentArrayString3);
        ArrayList<String> strings_p4 = StringUtil.extractData(presentArrayString4);
        ArrayList<String> strings_p5 = StringUtil.extractData(presentArrayString5);
        p1 = strings_p1.get(0);
        p2 = strings_p2.get(0);
        p3 = strings_p3.get(0);
        p4 = strings_p4.get(0);
        p5 = strings_p5.get(0);
        strings.add(p1);
        strings.add(p2);
        strings.add(p3);
        strings.add(p4);
        strings.add(p5);
        return strings;
    }

    /**
     * Same first-entry extraction over nine tags. The caller must supply all nine values, or
     * String_array.get throws before any splitting is used.
     */
    private ArrayList<String> CheckValidationAction4(ArrayList<String> String_array){
        ArrayList<String> strings = new ArrayList<String>();
        String p1, p2, p3, p4, p5, p6, p7, p8, p9;
        String presentArrayString1 = StringUtil.splittingArrayPattern(String_array.get(0));
        String presentArrayString2 = StringUtil.splittingArrayPattern(String_array.get(1));
        String presentArrayString3 = StringUtil.splittingArrayPattern(String_array.get(2));
        String presentArrayString4 = StringUtil.splittingArrayPattern(String_array.get(3));
        String presentArrayString5 = StringUtil.splittingArrayPattern(String_array.get(4));
        String presentArrayString6 = StringUtil.splittingArrayPattern(String_array.get(5));
        String presentArrayString7 = StringUtil.splittingArrayPattern(String_array.get(6));
        String presentArrayString8 = StringUtil.splittingArrayPattern(String_array.get(7));
        String presentArrayString9 = StringUtil.splittingArrayPattern(String_array.get(8));
        ArrayList<String> strings_p1 = StringUtil.extractData(presentArrayString1);
        ArrayList<String> strings_p2 = StringUtil.extractData(presentArrayString2);
        ArrayList<String> strings_p3 = StringUtil.extractData(presentArrayString3);
        ArrayList<String> strings_p4 = StringUtil.extractData(presentArrayString4);
        ArrayList<String> strings_p5 = StringUtil.extractData(presentArrayString5);
        ArrayList<String> strings_p6 = StringUtil.extractData(presentArrayString6);
        ArrayList<String> strings_p7 = StringUtil.extractData(presentArrayString7);
        ArrayList<String> strings_p8 = StringUtil.extractData(presentArrayString8);
        ArrayList<String> strings_p9 = StringUtil.extractData(presentArrayString9);
        p1 = strings_p1.get(0);
        p2 = strings_p2.get(0);
        p3 = strings_p3.get(0);
        p4 = strings_p4.get(0);
        p5 = strings_p5.get(0);
        p6 = strings_p6.get(0);
        p7 = strings_p7.get(0);
        p8 = strings_p8.get(0);
        p9 = strings_p9.get(0);
        strings.add(p1);
        strings.add(p2);
        strings.add(p3);
        strings.add(p4);
        strings.add(p5);
        strings.add(p6);
        strings.add(p7);
        strings.add(p8);
        strings.add(p9);
        return strings;
    }

    /**
     * Two-tag version of the first-entry extraction; it returns a two-element list in p1, p2
     * order.
     */
    private ArrayList<String> CheckValidationAction5(ArrayList<String> String_array){
        ArrayList<String> strings = new ArrayList<String>();
        String p1, p2;
        String presentArrayString1 = StringUtil.splittingArrayPattern(String_array.get(0));
        String presentArrayString2 = StringUtil.splittingArrayPattern(String_array.get(1));
        ArrayList<String> strings_p1 = StringUtil.extractData(presentArrayString1);
        ArrayList<String> strings_p2 = StringUtil.extractData(presentArrayString2);
        p1 = strings_p1.get(0);
        p2 = strings_p2.get(0);
        strings.add(p1);
        strings.add(p2);
        return strings;
    }
}
