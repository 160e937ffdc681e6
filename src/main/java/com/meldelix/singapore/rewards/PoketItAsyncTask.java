/*
 * Posts a form-encoded request with device details and the program IDs given to the constructor,
 * reads the XML reply, and turns it into a Program. doInBackground builds the body, sends it,
 * keeps the raw reply in response, and hands it to getBrowseProgramDetails.
 * getBrowseProgramDetails uses programType to pick the card layout (types 1 and 2) or the voucher
 * layout (type 3). Both layouts split each field with getListOfItem on '*' and getListOfSubItem on
 * ':'. On the main thread, onPostExecute gives the Program to Callback.onSuccess, or, when it is
 * null, re-reads the saved reply through getPromptMessage to get a message for onError.
 * programType is shared by these steps, and doInBackground rewrites 4 to 3 before any parsing
 * happens.
 */
package com.meldelix.singapore.rewards;

import android.os.AsyncTask;
import android.util.Log;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.object.Program;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Background task that takes URL strings, reports no progress and yields a Program or null. As
 * with any AsyncTask, an instance can be executed only once, so each request needs a new object.
 */
public class PoketItAsyncTask extends AsyncTask<String, Void, Program> {

    private String TAG = PoketItAsyncTask.class.getSimpleName();
    /**
     * Passed as the first argument to CommonUtil.debug for the request body and the voucher field
     * dumps; the plain Log.d and Log.e calls ignore it.
     */
    private int EnableThisLog = 1;
    private Callback callback;
    private CallbackNew callbackNew;

    /**
     * Raw body of the last reply read in doInBackground, kept so onPostExecute can pull an error
     * prompt out of it; it stays null if no body was ever read.
     */
    private String response = null;

    private int countryindex, upgradeCard;
    /**
     * The ID strings default to "0", so a constructor that does not take one still sends "0" for
     * that key in the request body.
     */
    private String programID = "0";
    /**
     * Sent as action_event and also used to choose the parse layout; doInBackground may change it
     * from 4 to 3, and getBrowseProgramDetails and getPromptMessage read the changed value.
     */
    private int programType;
    private String outletID = "0";
    private int joinMethod;
    private String tierID = "0";
    private String memberID = "0";
    private String bundleID = "0";
    private String pnsID = "0";
    private String downloadID;
    /**
     * Not sent to the server; it is only copied into the Program built from a successful reply.
     */
    private boolean paidFlag;

    /**
     * Takes every request value plus the result listener; nothing is validated here, and the
     * values are used unchanged when the body is built.
     */
    public PoketItAsyncTask(int countryindex, int upgradeCard, String programID, int programType, String outletID,
            int joinMethod, String tierID, String memberID, String bundleID, String pnsID, String downloadID,
            boolean paidFlag, Callback callback) {
        this.countryindex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.tierID = tierID;
        this.memberID = memberID;
        this.bundleID = bundleID;
        this.pnsID = pnsID;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
        this.callback = callback;
    }

    /**
     * tierID, memberID and bundleID keep their "0" defaults here; note that downloadID comes
     * before pnsID in this signature, the reverse of the full constructor.
     */
    public PoketItAsyncTask(int countryindex, int upgradeCard, String programID, int programType, String outletID,
            int joinMethod, String downloadID, String pnsID, boolean paidFlag, Callback callback) {
        this.countryindex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.pnsID = pnsID;
        this.paidFlag = paidFlag;
        this.callback = callback;
    }

    /**
     * No Callback is set, so onPostExecute returns at once and the parsed Program is not delivered
     * through a listener; pnsID also stays "0".
     */
    public PoketItAsyncTask(int countryindex, int upgradeCard, String programID, int programType, String outletID,
            int joinMethod, String downloadID, boolean paidFlag) {
        this.countryindex = countryindex;
        this.upgradeCard = upgradeCard;
        this.programID = programID;
        this.programType = programType;
        this.outletID = outletID;
        this.joinMethod = joinMethod;
        this.downloadID = downloadID;
        this.paidFlag = paidFlag;
    }

    @Override
    protected Program doInBackground(String... urls) {
        Program xmlResponse = null;
        // Each URL is posted in turn with the same body; xmlResponse is overwritten by each URL
        // that reaches the parse step, so with several URLs the last such result is returned.
        for (String url1 : urls) {
            HttpURLConnection conn = null;
            OutputStream os = null;
            BufferedReader reader = null;
            try {

                URL url = new URL(url1);
                // Every key and value is URL-encoded and the pairs are joined with '&', giving a
                // body that starts "device_type=2&software_version=..." in
                // application/x-www-form-urlencoded form.
                String postValues = URLEncoder.encode("device_type", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(2), "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("software_version", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("os_version", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("device_model", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("device_imei", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("time_zone", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                // consumer_application_type and consumer_language_id are fixed at 28 and 1 for
                // every request made by this task.
                postValues = postValues + "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(28), "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(1), "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("country_index", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
                // String.valueOf is used because these values, like countryindex and upgradeCard,
                // are not taken as strings.
                postValues = postValues + "&" + URLEncoder.encode("consumer_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("device_token_id", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("upgrade_card", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(upgradeCard), "UTF-8");

                postValues = postValues + "&" + URLEncoder.encode("program_id", "UTF-8") + "="
                        + URLEncoder.encode(programID, "UTF-8");

                // Type 4 is sent as "gv" and then handled like a voucher (type 3)
                if (programType != 4) {
                    postValues = postValues + "&" + URLEncoder.encode("action_event", "UTF-8") + "="
                            + URLEncoder.encode(String.valueOf(programType), "UTF-8");
                } else {
                    // Writing to the field rather than a local means the later parse and the
                    // prompt lookup in onPostExecute both treat the reply with the type 3 voucher
                    // layout.
                    programType = 3;
                    postValues = postValues + "&" + URLEncoder.encode("action_event", "UTF-8") + "="
                            + URLEncoder.encode("gv", "UTF-8");
                }
                postValues = postValues + "&" + URLEncoder.encode("outlet_id", "UTF-8") + "="
                        + URLEncoder.encode(outletID, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("join_method", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(joinMethod), "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("tier_id", "UTF-8") + "="
                        + URLEncoder.encode(tierID, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("member_id", "UTF-8") + "="
                        + URLEncoder.encode(memberID, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("bundle_id", "UTF-8") + "="
                        + URLEncoder.encode(bundleID, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("pns_id", "UTF-8") + "="
                        + URLEncoder.encode(pnsID, "UTF-8");
                postValues = postValues + "&" + URLEncoder.encode("download_id", "UTF-8") + "="
                        + URLEncoder.encode(downloadID, "UTF-8");

                // Logs the whole encoded body, including the device and consumer identifiers added
                // above.
                CommonUtil.debug(EnableThisLog, TAG, "postValues " + postValues);
                Log.d(TAG, "doInBackground: postValues " + postValues);

                conn = (HttpURLConnection) url.openConnection();
                // The connect timeout is 3000 ms and the read timeout comes from CommonUtil;
                // exceeding either throws an exception that the catch below logs, which leaves the
                // result null for this URL.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // setDoOutput(true) must be called before getOutputStream, or the connection
                // refuses to supply a stream for the POST body.
                conn.setDoOutput(true);
                os = conn.getOutputStream();
                // The body is already plain ASCII after URL encoding, so the UTF-8 writer does not
                // change any of its bytes.
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                writer.write(postValues);
                writer.flush();
                // Closing the writer also closes os, which completes the request body before the
                // reply is read.
                writer.close();
                Log.d(TAG, "doInBackground: postValues " + postValues);

                // For an HTTP error status, getInputStream throws instead of returning the error
                // body, so response then keeps its earlier value and the catch handles the rest.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                StringBuilder res = new StringBuilder();
                String line = "";
                // readLine strips line endings and the lines are joined with nothing between them,
                // so "<a>x" followed by "y</a>" is stored as "<a>xy</a>".
                while ((line = reader.readLine()) != null) {
                    res.append(line);
                }

                // Stored before parsing so onPostExecute can still extract a prompt message when
                // parsing yields null.
                response = res.toString();

                Log.d(TAG, "doInBackground: Response " + response);

                // Returns null when the reply's first field is not "True", when the layout does
                // not match the type, or when the programType has no layout.
                xmlResponse = getBrowseProgramDetails(res.toString());
                os.close();
                conn.connect();
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: " + e.getMessage());
            } finally {
                // Runs on both success and failure, so the reader and stream are closed and the
                // connection is released even after an exception.
                ConnectionUtil.closeQuietly(reader);
                ConnectionUtil.closeQuietly(os);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return xmlResponse;
    }

    @Override
    protected void onPostExecute(Program program) {
        if (callback == null) {
            return;
        }
        if (program != null) {
            callback.onSuccess(program);
        } else {
            // The message is empty when no reply body was read or when no prompt could be
            // extracted from it.
            callback.onError(getPromptMessage(response));
        }
    }

    /**
     * Parses the reply and builds a Program from its info elements; each element replaces the
     * previous result, so the last one wins, and a reply with no info element gives null.
     */
    private Program getBrowseProgramDetails(String xmlResponse) {
        Program program = null;
        XmlParser parser;
        if (xmlResponse == null) {
            return null;
        } else {
            try {
                parser = XmlParser.getInstance();
                NodeList nl;
                // A parse failure throws into the catch below, so a malformed reply yields null
                // rather than reaching the caller.
                Document doc = parser.getDomElement(xmlResponse); // getting DOM element
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    // looping through all <info> nodes
                    nl = doc.getElementsByTagName("info");

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // A fresh list is made for each element, so values read from one info
                        // element never mix with another's.
                        ArrayList<String> pArray = new ArrayList<String>();
                        // Types 1 and 2 read the same 25 children p1 to p25 and use the card
                        // parser; they differ only in the programType value stored in the Program.
                        if (programType == 1) {
                            pArray.add(parser.getValue(e, "p1"));
                            pArray.add(parser.getValue(e, "p2"));
                            pArray.add(parser.getValue(e, "p3"));
                            pArray.add(parser.getValue(e, "p4"));
                            pArray.add(parser.getValue(e, "p5"));
                            pArray.add(parser.getValue(e, "p6"));
                            pArray.add(parser.getValue(e, "p7"));
                            pArray.add(parser.getValue(e, "p8"));
                            pArray.add(parser.getValue(e, "p9"));
                            pArray.add(parser.getValue(e, "p10"));
                            pArray.add(parser.getValue(e, "p11"));
                            pArray.add(parser.getValue(e, "p12"));
                            pArray.add(parser.getValue(e, "p13"));
                            pArray.add(parser.getValue(e, "p14"));
                            pArray.add(parser.getValue(e, "p15"));
                            pArray.add(parser.getValue(e, "p16"));
                            pArray.add(parser.getValue(e, "p17"));
                            pArray.add(parser.getValue(e, "p18"));
                            pArray.add(parser.getValue(e, "p19"));
                            pArray.add(parser.getValue(e, "p20"));
                            pArray.add(parser.getValue(e, "p21"));
                            pArray.add(parser.getValue(e, "p22"));
                            pArray.add(parser.getValue(e, "p23"));
                            pArray.add(parser.getValue(e, "p24"));
                            pArray.add(parser.getValue(e, "p25"));
                            program = CheckValidationForCard(pArray);
                        } else if (programType == 2) {
                            pArray.add(parser.getValue(e, "p1"));
                            pArray.add(parser.getValue(e, "p2"));
                            pArray.add(parser.getValue(e, "p3"));
                            pArray.add(parser.getValue(e, "p4"));
                            pArray.add(parser.getValue(e, "p5"));
                            pArray.add(parser.getValue(e, "p6"));
                            pArray.add(parser.getValue(e, "p7"));
                            pArray.add(parser.getValue(e, "p8"));
                            pArray.add(parser.getValue(e, "p9"));
                            pArray.add(parser.getValue(e, "p10"));
                            pArray.add(parser.getValue(e, "p11"));
                            pArray.add(parser.getValue(e, "p12"));
                            pArray.add(parser.getValue(e, "p13"));
                            pArray.add(parser.getValue(e, "p14"));
                            pArray.add(parser.getValue(e, "p15"));
                            pArray.add(parser.getValue(e, "p16"));
                            pArray.add(parser.getValue(e, "p17"));
                            pArray.add(parser.getValue(e, "p18"));
                            pArray.add(parser.getValue(e, "p19"));
                            pArray.add(parser.getValue(e, "p20"));
                            pArray.add(parser.getValue(e, "p21"));
                            pArray.add(parser.getValue(e, "p22"));
                            pArray.add(parser.getValue(e, "p23"));
                            pArray.add(parser.getValue(e, "p24"));
                            pArray.add(parser.getValue(e, "p25"));
                            program = CheckValidationForCard(pArray);

                        } else if (programType == 3) {
                            pArray.add(parser.getValue(e, "p1"));
                            pArray.add(parser.getValue(e, "p2"));
                            pArray.add(parser.getValue(e, "p3"));
                            pArray.add(parser.getValue(e, "p4"));
                            pArray.add(parser.getValue(e, "p5"));
                            pArray.add(parser.getValue(e, "p6"));
                            pArray.add(parser.getValue(e, "p7"));
                            pArray.add(parser.getValue(e, "p8"));
                            pArray.add(parser.getValue(e, "p9"));
                            pArray.add(parser.getValue(e, "p10"));
                            pArray.add(parser.getValue(e, "p11"));
                            pArray.add(parser.getValue(e, "p12"));
                            pArray.add(parser.getValue(e, "p13"));
                            pArray.add(parser.getValue(e, "p14"));
                            pArray.add(parser.getValue(e, "p15"));
                            pArray.add(parser.getValue(e, "p16"));
                            pArray.add(parser.getValue(e, "p17"));
                            pArray.add(parser.getValue(e, "p18"));
                            pArray.add(parser.getValue(e, "p19"));
                            pArray.add(parser.getValue(e, "p20"));
                            pArray.add(parser.getValue(e, "p21"));
                            pArray.add(parser.getValue(e, "p22"));
                            program = CheckValidationForVoucher(pArray);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "getBrowseProgramDetails: " + ex.getMessage());
            }
        }

        return program;
    }

    /**
     * Maps the 25 card fields into a Program; it relies on the caller always adding exactly 25
     * entries in the order p1 to p25.
     */
    private Program CheckValidationForCard(ArrayList<String> arrayList) {

        if (arrayList == null) {
            return null;
        } else {
            // Each raw field first goes through CommonUtil.splittingarraypattern; the later
            // getListOfItem calls work on that output.
            String ToP1 = CommonUtil.splittingarraypattern(arrayList.get(0));
            String ToP2 = CommonUtil.splittingarraypattern(arrayList.get(1));
            String ToP3 = CommonUtil.splittingarraypattern(arrayList.get(2));
            String ToP4 = CommonUtil.splittingarraypattern(arrayList.get(3));
            String ToP5 = CommonUtil.splittingarraypattern(arrayList.get(4));
            String ToP6 = CommonUtil.splittingarraypattern(arrayList.get(5));
            String ToP7 = CommonUtil.splittingarraypattern(arrayList.get(6));
            String ToP8 = CommonUtil.splittingarraypattern(arrayList.get(7));
            String ToP9 = CommonUtil.splittingarraypattern(arrayList.get(8));
            String ToP10 = CommonUtil.splittingarraypattern(arrayList.get(9));
            String ToP11 = CommonUtil.splittingarraypattern(arrayList.get(10));
            String ToP12 = CommonUtil.splittingarraypattern(arrayList.get(11));
            String ToP13 = CommonUtil.splittingarraypattern(arrayList.get(12));
            String ToP14 = CommonUtil.splittingarraypattern(arrayList.get(13));
            String ToP15 = CommonUtil.splittingarraypattern(arrayList.get(14));
            String ToP16 = CommonUtil.splittingarraypattern(arrayList.get(15));
            String ToP17 = CommonUtil.splittingarraypattern(arrayList.get(16));
            String ToP18 = CommonUtil.splittingarraypattern(arrayList.get(17));
            String ToP19 = CommonUtil.splittingarraypattern(arrayList.get(18));
            String ToP20 = CommonUtil.splittingarraypattern(arrayList.get(19));
            String ToP21 = CommonUtil.splittingarraypattern(arrayList.get(20));
            String ToP22 = CommonUtil.splittingarraypattern(arrayList.get(21));
            String ToP23 = CommonUtil.splittingarraypattern(arrayList.get(22));
            String ToP24 = CommonUtil.splittingarraypattern(arrayList.get(23));
            String ToP25 = CommonUtil.splittingarraypattern(arrayList.get(24));

            // the first value tells whether the request succeeded
            if ((getListOfItem(ToP1).get(0)).equalsIgnoreCase("True")) {
                // Fields with several values are read by position, for example ToP2 must yield at
                // least four items; fewer throw IndexOutOfBoundsException, which the caller's
                // catch turns into a null result.
                String p2 = getListOfItem(ToP2).get(0);
                String p3 = getListOfItem(ToP2).get(1);
                String p4 = getListOfItem(ToP2).get(2);
                String p5 = getListOfItem(ToP2).get(3);
                String p6 = getListOfItem(ToP3).get(0);
                String p7 = getListOfItem(ToP3).get(1);
                String p8 = getListOfItem(ToP4).get(0);
                String p9 = getListOfItem(ToP4).get(1);
                String p10 = getListOfItem(ToP5).get(0);
                String p11 = getListOfItem(ToP6).get(0);
                String p12 = getListOfItem(ToP7).get(0);
                String p13 = getListOfItem(ToP7).get(1);
                String p14 = getListOfItem(ToP7).get(2);
                String p15 = getListOfItem(ToP8).get(0);
                String p16 = getListOfItem(ToP9).get(0);
                String p17 = getListOfItem(ToP9).get(1);
                // The first item of ToP10 is itself split on ':'; an item "A:B" gives p18 "A" and
                // p19 "B".
                String p18 = getListOfSubItem(getListOfItem(ToP10).get(0)).get(0);
                String p19 = getListOfSubItem(getListOfItem(ToP10).get(0)).get(1);

                String p20 = getListOfItem(ToP11).get(0);
                // the last character is cut off before splitting
                String p21 = CommonUtil.splittingpattern(ToP12.substring(0, ToP12.length() - 1));
                String p22 = CommonUtil.splittingpattern(ToP13.substring(0, ToP13.length() - 1));
                // p23 and p24 keep every item of their fields, so their lengths follow the reply.
                ArrayList<String> p23 = getListOfItem(ToP14);
                ArrayList<String> p24 = getListOfItem(ToP15);

                ArrayList<String> p25 = new ArrayList<>();
                ArrayList<String> p26 = new ArrayList<>();
                ArrayList<String> p27 = new ArrayList<>();
                // The "none" marker is compared ignoring case here; each item must split on ':'
                // into at least three parts, for example "x:y:z" adds x, y and z to p25, p26 and
                // p27.
                if (!(getListOfItem(ToP16).get(0)).equalsIgnoreCase("none")) {
                    for (int i = 0; i < getListOfItem(ToP16).size(); i++) {
                        p25.add(getListOfSubItem(getListOfItem(ToP16).get(i)).get(0));
                        p26.add(getListOfSubItem(getListOfItem(ToP16).get(i)).get(1));
                        p27.add(getListOfSubItem(getListOfItem(ToP16).get(i)).get(2));
                    }
                }

                String p28 = getListOfItem(ToP17).get(0);
                ArrayList<String> p29 = getListOfItem(ToP18);
                ArrayList<String> p30 = new ArrayList<>();
                ArrayList<String> p31 = new ArrayList<>();

                // Unlike ToP16, this "none" check is case-sensitive; each item must have at least
                // two ':' parts, otherwise get(1) throws.
                if (!getListOfItem(ToP18).get(0).equals("none")) {
                    for (int i = 0; i < p29.size(); i++) {
                        ArrayList<String> subarray = getListOfSubItem(p29.get(i));
                        p30.add(subarray.get(0));
                        p31.add(subarray.get(1));
                    }
                }

                ArrayList<String> p32 = getListOfItem(ToP19);
                ArrayList<String> p33 = new ArrayList<>();
                ArrayList<String> p34 = new ArrayList<>();
                if (!getListOfItem(ToP19).get(0).equals("none")) {
                    for (int i = 0; i < p32.size(); i++) {
                        ArrayList<String> subarray = getListOfSubItem(p32.get(i));
                        p33.add(subarray.get(0));
                        p34.add(subarray.get(1));
                    }
                }

                ArrayList<String> p35 = getListOfItem(ToP20);
                ArrayList<String> p36 = getListOfItem(ToP21);
                ArrayList<String> p37 = getListOfItem(ToP22);
                ArrayList<String> p38 = getListOfItem(ToP23);
                String p39 = getListOfItem(ToP24).get(0);
                ArrayList<String> p40 = getListOfItem(ToP25);

                // The server time is taken from the untransformed first field, not from the ToP1
                // value that was split above.
                String serverTime = CommonUtil.getServerTime(arrayList.get(0));

                // The pair lists are passed as p31 then p30, so the second ':' part of each ToP18
                // item comes before the first in the argument order.
                Program program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), p2, p3, p4, p5, p6, p7, p8,
                        p9, p10, p11, p12, programType, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22,
                        p23, p24, p25, p26, p27, p28, p31, p30, p33, p34, p35, p36, p37, p38,
                        p39, p40, true, false, serverTime, paidFlag, "0");

                // The raw split strings are stored alongside the parsed lists, so the Program
                // keeps both forms of the reward and outlet data.
                program.setRewardsArrayStringData(ToP14, ToP15, ToP16);
                program.setOutletArrayStringData(ToP18, ToP19, ToP20, ToP21, ToP22, ToP23);
                return program;
            } else {
                // A reply whose first item is anything other than "True" gives null, and
                // onPostExecute then reports the prompt message through onError.
                return null;
            }
        }

    }

    /**
     * Maps the 22 voucher fields into a Program; the first nine fields are read just like the card
     * layout, and the rest differ.
     */
    private Program CheckValidationForVoucher(ArrayList<String> arrayList) {
        if (arrayList == null) {
            return null;
        } else {


            String ToP1 = CommonUtil.splittingarraypattern(arrayList.get(0));
            String ToP2 = CommonUtil.splittingarraypattern(arrayList.get(1));
            String ToP3 = CommonUtil.splittingarraypattern(arrayList.get(2));
            String ToP4 = CommonUtil.splittingarraypattern(arrayList.get(3));
            String ToP5 = CommonUtil.splittingarraypattern(arrayList.get(4));
            String ToP6 = CommonUtil.splittingarraypattern(arrayList.get(5));
            String ToP7 = CommonUtil.splittingarraypattern(arrayList.get(6));
            String ToP8 = CommonUtil.splittingarraypattern(arrayList.get(7));
            String ToP9 = CommonUtil.splittingarraypattern(arrayList.get(8));
            String ToP10 = CommonUtil.splittingarraypattern(arrayList.get(9));
            String ToP11 = CommonUtil.splittingarraypattern(arrayList.get(10));
            String ToP12 = CommonUtil.splittingarraypattern(arrayList.get(11));
            String ToP13 = CommonUtil.splittingarraypattern(arrayList.get(12));
            String ToP14 = CommonUtil.splittingarraypattern(arrayList.get(13));
            String ToP15 = CommonUtil.splittingarraypattern(arrayList.get(14));
            String ToP16 = CommonUtil.splittingarraypattern(arrayList.get(15));
            String ToP17 = CommonUtil.splittingarraypattern(arrayList.get(16));
            String ToP18 = CommonUtil.splittingarraypattern(arrayList.get(17));
            String ToP19 = CommonUtil.splittingarraypattern(arrayList.get(18));
            String ToP20 = CommonUtil.splittingarraypattern(arrayList.get(19));
            String ToP21 = CommonUtil.splittingarraypattern(arrayList.get(20));
            String ToP22 = CommonUtil.splittingarraypattern(arrayList.get(21));

            // Dumps every split field through CommonUtil.debug, under the same EnableThisLog
            // switch as the request body.
            CommonUtil.debug(EnableThisLog, TAG, "p1 :" + ToP1);
            CommonUtil.debug(EnableThisLog, TAG, "p2 :" + ToP2);
            CommonUtil.debug(EnableThisLog, TAG, "p3 :" + ToP3);
            CommonUtil.debug(EnableThisLog, TAG, "p4 :" + ToP4);
            CommonUtil.debug(EnableThisLog, TAG, "p5 :" + ToP5);
            CommonUtil.debug(EnableThisLog, TAG, "p6 :" + ToP6);
            CommonUtil.debug(EnableThisLog, TAG, "p7 :" + ToP7);
            CommonUtil.debug(EnableThisLog, TAG, "p8 :" + ToP8);
            CommonUtil.debug(EnableThisLog, TAG, "p9 :" + ToP9);
            CommonUtil.debug(EnableThisLog, TAG, "p10 :" + ToP10);
            CommonUtil.debug(EnableThisLog, TAG, "p11 :" + ToP11);
            CommonUtil.debug(EnableThisLog, TAG, "p12 :" + ToP12);
            CommonUtil.debug(EnableThisLog, TAG, "p13 :" + ToP13);
            CommonUtil.debug(EnableThisLog, TAG, "p14 :" + ToP14);
            CommonUtil.debug(EnableThisLog, TAG, "p15 :" + ToP15);
            CommonUtil.debug(EnableThisLog, TAG, "p16 :" + ToP16);
            CommonUtil.debug(EnableThisLog, TAG, "p17 :" + ToP17);
            CommonUtil.debug(EnableThisLog, TAG, "p18 :" + ToP18);
            CommonUtil.debug(EnableThisLog, TAG, "p19 :" + ToP19);
            CommonUtil.debug(EnableThisLog, TAG, "p20 :" + ToP20);
            CommonUtil.debug(EnableThisLog, TAG, "p21 :" + ToP21);
            CommonUtil.debug(EnableThisLog, TAG, "p22 :" + ToP22);


            // the first value tells whether the request succeeded
            if ((getListOfItem(ToP1).get(0)).equalsIgnoreCase("True")) {
                String p2 = getListOfItem(ToP2).get(0);
                String p3 = getListOfItem(ToP2).get(1);
                String p4 = getListOfItem(ToP2).get(2);
                String p5 = getListOfItem(ToP2).get(3);
                String p6 = getListOfItem(ToP3).get(0);
                String p7 = getListOfItem(ToP3).get(1);
                String p8 = getListOfItem(ToP4).get(0);
                String p9 = getListOfItem(ToP4).get(1);
                String p10 = getListOfItem(ToP5).get(0);
                String p11 = getListOfItem(ToP6).get(0);
                String p12 = getListOfItem(ToP7).get(0);
                String p13 = getListOfItem(ToP7).get(1);
                String p14 = getListOfItem(ToP7).get(2);
                String p15 = getListOfItem(ToP8).get(0);
                String p16 = getListOfItem(ToP9).get(0);
                String p17 = getListOfItem(ToP9).get(1);
                String p18 = getListOfSubItem(getListOfItem(ToP10).get(0)).get(0);
                String p19 = getListOfSubItem(getListOfItem(ToP10).get(0)).get(1);

                String p20 = getListOfItem(ToP11).get(0);
                // Unlike the card layout, p21 to p23 are just the first item of their fields, with
                // no character cut off the end.
                String p21 = getListOfItem(ToP12).get(0);
                String p22 = getListOfItem(ToP13).get(0);
                String p23 = getListOfItem(ToP14).get(0);

                ArrayList<String> p24 = getListOfItem(ToP15);
                ArrayList<String> p25 = new ArrayList<>();
                ArrayList<String> p26 = new ArrayList<>();
                // Each ToP15 item must split on ':' into at least two parts unless the first item
                // is exactly "none".
                if (!getListOfItem(ToP15).get(0).equals("none")) {
                    for (int i = 0; i < p24.size(); i++) {
                        ArrayList<String> subarray = getListOfSubItem(p24.get(i));
                        p25.add(subarray.get(0));
                        p26.add(subarray.get(1));
                    }
                }

                ArrayList<String> p27 = getListOfItem(ToP16);
                ArrayList<String> p28 = new ArrayList<>();
                ArrayList<String> p29 = new ArrayList<>();
                if (!getListOfItem(ToP16).get(0).equals("none")) {
                    for (int i = 0; i < p27.size(); i++) {
                        ArrayList<String> subarray = getListOfSubItem(p27.get(i));
                        p28.add(subarray.get(0));
                        p29.add(subarray.get(1));
                    }
                }

                ArrayList<String> p30 = getListOfItem(ToP17);
                ArrayList<String> p31 = getListOfItem(ToP18);
                ArrayList<String> p32 = getListOfItem(ToP19);
                ArrayList<String> p33 = getListOfItem(ToP20);
                String p34 = getListOfItem(ToP21).get(0);
                ArrayList<String> p35 = getListOfItem(ToP22);


                String serverTime = CommonUtil.getServerTime(arrayList.get(0));

                // The ToP15 pair lists are passed as p26 then p25, with the second part first,
                // while the ToP16 lists keep their order, p28 then p29.
                Program program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), p2, p3, p4, p5, p6, p7, p8,
                        p9, p10, p11, p12, programType, p13, p14, p15, p16, p17, p18, p19, p20, p21, p22,
                        p23, p26, p25, p28, p29, p30, p31, p32, p33, p34, p35, true, false, serverTime,
                        paidFlag, "0");

                // There is no rewards-string call here, because the voucher layout has no reward
                // fields.
                program.setOutletArrayStringData(ToP15, ToP16, ToP17, ToP18, ToP19, ToP20);
                return program;
            } else {
                return null;
            }
        }

    }

    // Splits the value into the items that end with *; text after the last * is dropped
    private ArrayList<String> getListOfItem(String xmlList) {
        // The input first goes through splittingpattern; if that output is "a*b*c", the result is
        // ["a", "b"], and with no '*' at all the list is empty, so a caller's get(0) throws.
        String pattern = CommonUtil.splittingpattern(xmlList);
        ArrayList<String> alphaList = new ArrayList<String>();
        // The brackets make '*' a literal character rather than a regex quantifier.
        Pattern p = Pattern.compile("[*]");
        Matcher m = p.matcher(pattern);
        int start = 0;
        while (m.find()) {
            alphaList.add(pattern.substring(start, m.start()));
            start = m.end();
        }
        return alphaList;
    }

    // Get the Array List of values split by :
    private ArrayList<String> getListOfSubItem(String subLoyaltyItem) {
        ArrayList<String> restList = new ArrayList<String>();
        // String.split drops trailing empty strings, so "x:y:" gives ["x", "y"], while "x::y"
        // gives ["x", "", "y"]; text with no ':' gives a one-element list.
        String[] parts = subLoyaltyItem.split("[:]");
        restList.addAll(Arrays.asList(parts));
        return restList;
    }

    /**
     * Parses the saved reply again only to pull out the first item of the message field; it
     * returns an empty string when the reply is null, unparsable or has no info element.
     */
    private String getPromptMessage(String xmlResponse) {
        String ToP1 = "";
        XmlParser parser;

        if (xmlResponse != null) {
            try {
                parser = XmlParser.getInstance();
                NodeList nl;
                Document doc = parser.getDomElement(xmlResponse); // getting DOM element

                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    // looping through all <info> nodes
                    nl = doc.getElementsByTagName("info");
                    // The break means only the first info element is read; for a programType other
                    // than 1, 2 or 3 no branch matches and the result stays empty.
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);

                        // the message is in p17 for cards and in p14 for vouchers
                        if (programType == 1) {
                            ToP1 = getListOfItem(CommonUtil.splittingarraypattern(parser.getValue(e, "p17"))).get(0);
                            break;
                        } else if (programType == 2) {
                            ToP1 = getListOfItem(CommonUtil.splittingarraypattern(parser.getValue(e, "p17"))).get(0);
                            break;
                        } else if (programType == 3) {
                            ToP1 = getListOfItem(CommonUtil.splittingarraypattern(parser.getValue(e, "p14"))).get(0);

                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "getPromptMessage: " + ex.getMessage());
            }
        }
        return ToP1;
    }

    /**
     * Listener for this task's result: onSuccess gets the parsed Program and onError gets the
     * prompt message from the reply.
     */
    public interface Callback {
        void onSuccess(Program message);

        void onError(String message);
    }

    /**
     * Listener that takes string messages for both outcomes; onPostExecute reports only through
     * Callback.
     */
    public interface CallbackNew {
        void onSuccess(String message);

        void onFailure(String message);
    }

}
