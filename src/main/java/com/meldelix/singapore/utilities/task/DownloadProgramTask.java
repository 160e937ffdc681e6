/*
 * Sends a form-encoded POST describing the device, consumer and chosen program to each URL given
 * to execute, off the main thread, and turns the XML reply into a Program. doInBackground builds
 * the body from the constructor fields and CommonUtil globals, reads the whole response into one
 * string and passes it to getBrowseProgramDetails. That method picks the "info" elements and, by
 * programType, reads 25 or 23 child values and hands them to the card or voucher builder.
 * onPostExecute then reports through the Callback on the main thread. programType is shared state:
 * doInBackground may rewrite 4 to 3 before the parser reads it.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.StringUtil;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Takes request URLs as String parameters, publishes no progress and yields a Program, or null
 * when no request produced one.
 */
public class DownloadProgramTask extends AsyncTask<String, Void, Program> {

    private boolean paidFlag;
    private int countryindex;
    private int upgradeCard;
    /**
     * Values 1 and 2 are parsed as cards and 3 as a voucher; 4 is sent as "gv" and then treated as
     * 3. Any other value is still sent, but no parse branch matches it, so the result is null.
     */
    private int programType;
    private int joinMethod;
    /**
     * These have no default. URLEncoder.encode throws on a null value, so either being null ends
     * each request in the catch block and the task reports an error.
     */
    private String downloadID, pnsID;
    /**
     * The "0" defaults matter for tierID, memberID and bundleID: the shorter constructor never
     * sets them, yet the request always sends them.
     */
    private String programID = "0";
    private String outletID = "0";
    private String tierID = "0";
    private String memberID = "0";
    private String bundleID = "0";

    /**
     * May be null, in which case the result is computed but never delivered.
     */
    private final Callback callback;

    /**
     * Leaves tierID, memberID and bundleID at "0". Note the argument order downloadID then pnsID,
     * which is the reverse of the longer constructor.
     */
    public DownloadProgramTask(int countryindex, int upgradeCard, String programID, int programType, String outletID,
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
     * Same as the shorter form, plus explicit tier, member and bundle ids. Here pnsID comes before
     * downloadID in the argument list.
     */
    public DownloadProgramTask(int countryindex, int upgradeCard, String programID, int programType, String outletID,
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
     * Runs one request per URL in order. program is reassigned after each successful read, even
     * when the parse yields null. If a later request throws before that assignment, the earlier
     * value survives. For URLs A and B: if A parses to P and B times out, P is returned; if B
     * answers with XML that does not parse, null is returned.
     */
    @Override
    protected Program doInBackground(String... strings) {

        // Stays null if every request fails; onPostExecute reads null as an error.
        Program program = null;

        for (String myurl : strings) {

            HttpURLConnection urlconnection = null;
            try {
                URL url = new URL(myurl);
                // Every key and value is URL-encoded as UTF-8 and joined as key=value pairs
                // separated by "&". device_type is always sent as 2.
                String data = URLEncoder.encode("device_type", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(2), "UTF-8");

                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                // consumer_application_type is always 1; the language ids all come from the same
                // CommonUtil value.
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                // country_index and upgrade_card come from the constructor, while consumer and
                // token ids are read from CommonUtil at request time.
                data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                data += "&" + URLEncoder.encode("upgrade_card", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(upgradeCard), "UTF-8");

                data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8");

                // type 4 is sent as "gv" and parsed afterwards as a voucher (type 3)
                if (programType != 4) {
                    data += "&" + URLEncoder.encode("action_event", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(programType), "UTF-8");
                } else {
                    // Rewriting the field rather than a local makes the parser take the voucher
                    // branch. It also means any later URL in the same run sends action_event 3
                    // instead of "gv".
                    programType = 3;
                    data += "&" + URLEncoder.encode("action_event", "UTF-8") + "=" + URLEncoder.encode("gv", "UTF-8");
                }

                data += "&" + URLEncoder.encode("outlet_id", "UTF-8") + "=" + URLEncoder.encode(outletID, "UTF-8");
                data += "&" + URLEncoder.encode("join_method", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(joinMethod), "UTF-8");

                // Always present in the body; with the shorter constructor each is "0".
                data += "&" + URLEncoder.encode("tier_id", "UTF-8") + "=" + URLEncoder.encode(tierID, "UTF-8");
                data += "&" + URLEncoder.encode("member_id", "UTF-8") + "=" + URLEncoder.encode(memberID, "UTF-8");
                data += "&" + URLEncoder.encode("bundle_id", "UTF-8") + "=" + URLEncoder.encode(bundleID, "UTF-8");

                data += "&" + URLEncoder.encode("pns_id", "UTF-8") + "=" + URLEncoder.encode(pnsID, "UTF-8");
                data += "&" + URLEncoder.encode("download_id", "UTF-8") + "=" + URLEncoder.encode(downloadID, "UTF-8");

                // Logs the full request body, device fields included, at debug level.
                Timber.d("poket post: %s", data);

                urlconnection = (HttpURLConnection) url.openConnection();

                // The connect timeout is a fixed 3000 ms. The read timeout comes from CommonUtil,
                // so a slow server is bounded by that value.
                urlconnection.setConnectTimeout(3000);
                urlconnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlconnection.setRequestMethod("POST");
                // Required for getOutputStream to allow writing a request body; together with
                // POST, the pairs go in the body, not the URL.
                urlconnection.setDoOutput(true);

                // Asking for the output stream opens the connection and sends the headers, so the
                // timeouts must already be set.
                OutputStream outputStream = urlconnection.getOutputStream();
                BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                bufferedWriter.write(data);
                bufferedWriter.flush();
                // Closing the writer completes the body before the response is requested.
                bufferedWriter.close();

                // The status is only printed, not checked. For codes of 400 and above,
                // HttpURLConnection's getInputStream throws, which lands in the catch and leaves
                // program unchanged.
                int serverResponseCode = urlconnection.getResponseCode();

                System.out.println("serverResponseCode " + serverResponseCode);

                // The reader uses the platform default charset rather than a charset from the
                // response headers.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));

                String inputLine;
                StringBuilder stringBuilder = new StringBuilder();

                // readLine drops line breaks, so lines are joined with no separator: "<a>\n<b>"
                // becomes "<a><b>". The XML parser sees one line.
                while ((inputLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                bufferedReader.close();

                String result = stringBuilder.toString();

                Timber.d("Result: %s", result);

                // Parsing depends on programType as it stands after the "gv" rewrite above.
                program = getBrowseProgramDetails(result);

                outputStream.close();
                urlconnection.connect();
            } catch (Exception ex) {
                Timber.e("doInBackground: %s", ex.getMessage());
            } finally {
                // Runs on both success and failure, so each URL's connection is released before
                // the next one opens.
                if (urlconnection != null) {
                    urlconnection.disconnect();
                }
            }
        }

        return program;
    }

    /**
     * Runs on the main thread. A null result yields onError with the localized "something wrong"
     * text from CommonUtil.res; any Program yields onSuccess, including one that carries only a
     * prompt message.
     */
    @Override
    protected void onPostExecute(Program program) {

        if (callback != null) {
            if (program != null) {
                callback.onSuccess(program);
            } else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }


    /**
     * Returns null for null input, for a reply with no "info" elements, for a programType outside
     * 1–3, or when any step throws. With several "info" elements, each is parsed in turn and the
     * last one's result is returned, even if that result is null.
     */
    private Program getBrowseProgramDetails(String resultString) {
        Program array = null;
        ArrayList<String> childNode;
        if (resultString != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document document = xmlParser.getDomElement(resultString);
                // Tests the string form of the Document, not its content. If getDomElement
                // returned null, this call would throw and the catch would yield null.
                if (!ConditionalCheckUtils.isNullOrBlank(document.toString())) {
                    NodeList nodeList = document.getElementsByTagName("info");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Element element = (Element) nodeList.item(i);
                        childNode = new ArrayList<>();
                        // Types 1 and 2 read the same 25 children and share the card builder. Only
                        // the programType stored in the resulting Program differs.
                        if (programType == 1) {
                            childNode.add(xmlParser.getValue(element, "p1"));
                            childNode.add(xmlParser.getValue(element, "p2"));
                            childNode.add(xmlParser.getValue(element, "p3"));
                            childNode.add(xmlParser.getValue(element, "p4"));
                            childNode.add(xmlParser.getValue(element, "p5"));
                            childNode.add(xmlParser.getValue(element, "p6"));
                            childNode.add(xmlParser.getValue(element, "p7"));
                            childNode.add(xmlParser.getValue(element, "p8"));
                            childNode.add(xmlParser.getValue(element, "p9"));
                            childNode.add(xmlParser.getValue(element, "p10"));
                            childNode.add(xmlParser.getValue(element, "p11"));
                            childNode.add(xmlParser.getValue(element, "p12"));
                            childNode.add(xmlParser.getValue(element, "p13"));
                            childNode.add(xmlParser.getValue(element, "p14"));
                            childNode.add(xmlParser.getValue(element, "p15"));
                            childNode.add(xmlParser.getValue(element, "p16"));
                            childNode.add(xmlParser.getValue(element, "p17"));
                            childNode.add(xmlParser.getValue(element, "p18"));
                            childNode.add(xmlParser.getValue(element, "p19"));
                            childNode.add(xmlParser.getValue(element, "p20"));
                            childNode.add(xmlParser.getValue(element, "p21"));
                            childNode.add(xmlParser.getValue(element, "p22"));
                            childNode.add(xmlParser.getValue(element, "p23"));
                            childNode.add(xmlParser.getValue(element, "p24"));
                            childNode.add(xmlParser.getValue(element, "p25"));
                            // The add order fixes the indexes CheckValidationForCard reads: get(0)
                            // is p1 and get(24) is p25.
                            array = CheckValidationForCard(childNode);
                        } else if (programType == 2) {
                            childNode.add(xmlParser.getValue(element, "p1"));
                            childNode.add(xmlParser.getValue(element, "p2"));
                            childNode.add(xmlParser.getValue(element, "p3"));
                            childNode.add(xmlParser.getValue(element, "p4"));
                            childNode.add(xmlParser.getValue(element, "p5"));
                            childNode.add(xmlParser.getValue(element, "p6"));
                            childNode.add(xmlParser.getValue(element, "p7"));
                            childNode.add(xmlParser.getValue(element, "p8"));
                            childNode.add(xmlParser.getValue(element, "p9"));
                            childNode.add(xmlParser.getValue(element, "p10"));
                            childNode.add(xmlParser.getValue(element, "p11"));
                            childNode.add(xmlParser.getValue(element, "p12"));
                            childNode.add(xmlParser.getValue(element, "p13"));
                            childNode.add(xmlParser.getValue(element, "p14"));
                            childNode.add(xmlParser.getValue(element, "p15"));
                            childNode.add(xmlParser.getValue(element, "p16"));
                            childNode.add(xmlParser.getValue(element, "p17"));
                            childNode.add(xmlParser.getValue(element, "p18"));
                            childNode.add(xmlParser.getValue(element, "p19"));
                            childNode.add(xmlParser.getValue(element, "p20"));
                            childNode.add(xmlParser.getValue(element, "p21"));
                            childNode.add(xmlParser.getValue(element, "p22"));
                            childNode.add(xmlParser.getValue(element, "p23"));
                            childNode.add(xmlParser.getValue(element, "p24"));
                            childNode.add(xmlParser.getValue(element, "p25"));
                            array = CheckValidationForCard(childNode);
                        } else if (programType == 3) {
                            childNode.add(xmlParser.getValue(element, "p1"));
                            childNode.add(xmlParser.getValue(element, "p2"));
                            childNode.add(xmlParser.getValue(element, "p3"));
                            childNode.add(xmlParser.getValue(element, "p4"));
                            childNode.add(xmlParser.getValue(element, "p5"));
                            childNode.add(xmlParser.getValue(element, "p6"));
                            childNode.add(xmlParser.getValue(element, "p7"));
                            childNode.add(xmlParser.getValue(element, "p8"));
                            childNode.add(xmlParser.getValue(element, "p9"));
                            childNode.add(xmlParser.getValue(element, "p10"));
                            childNode.add(xmlParser.getValue(element, "p11"));
                            childNode.add(xmlParser.getValue(element, "p12"));
                            childNode.add(xmlParser.getValue(element, "p13"));
                            childNode.add(xmlParser.getValue(element, "p14"));
                            childNode.add(xmlParser.getValue(element, "p15"));
                            childNode.add(xmlParser.getValue(element, "p16"));
                            childNode.add(xmlParser.getValue(element, "p17"));
                            childNode.add(xmlParser.getValue(element, "p18"));
                            childNode.add(xmlParser.getValue(element, "p19"));
                            childNode.add(xmlParser.getValue(element, "p20"));
                            childNode.add(xmlParser.getValue(element, "p21"));
                            childNode.add(xmlParser.getValue(element, "p22"));
                            childNode.add(xmlParser.getValue(element, "p23"));
                            array = CheckValidationForVoucher(childNode);
                        }
                    }
                }
            } catch (Exception ex) {
                // Parse errors, including index and number-format errors thrown by the builders
                // below, end here and return whatever array held, usually null.
                Timber.e("getBrowseProgramDetails: %s", ex.getMessage());
            }
        }
        return array;
    }


    /**
     * Normalizes each raw value with splittingArrayPattern, then splits it into items with
     * extractData. The first item of p1 decides the outcome. "True", in any case, builds a full
     * Program. "False" builds a Program holding only a prompt message, unless p14's first item is
     * "none". Anything else, or an empty list, gives null. The list must hold at least 25 values
     * or get(24) throws.
     */
    private Program CheckValidationForCard(ArrayList<String> mCardDetails) {
        if (mCardDetails != null && mCardDetails.size() > 0) {
            String p1 = StringUtil.splittingArrayPattern(mCardDetails.get(0));
            String p2 = StringUtil.splittingArrayPattern(mCardDetails.get(1));
            String p3 = StringUtil.splittingArrayPattern(mCardDetails.get(2));
            String p4 = StringUtil.splittingArrayPattern(mCardDetails.get(3));
            String p5 = StringUtil.splittingArrayPattern(mCardDetails.get(4));
            String p6 = StringUtil.splittingArrayPattern(mCardDetails.get(5));
            String p7 = StringUtil.splittingArrayPattern(mCardDetails.get(6));
            String p8 = StringUtil.splittingArrayPattern(mCardDetails.get(7));
            String p9 = StringUtil.splittingArrayPattern(mCardDetails.get(8));
            String p10 = StringUtil.splittingArrayPattern(mCardDetails.get(9));
            String p11 = StringUtil.splittingArrayPattern(mCardDetails.get(10));
            String p12 = StringUtil.splittingArrayPattern(mCardDetails.get(11));
            String p13 = StringUtil.splittingArrayPattern(mCardDetails.get(12));
            String p14 = StringUtil.splittingArrayPattern(mCardDetails.get(13));
            String p15 = StringUtil.splittingArrayPattern(mCardDetails.get(14));
            String p16 = StringUtil.splittingArrayPattern(mCardDetails.get(15));
            String p17 = StringUtil.splittingArrayPattern(mCardDetails.get(16));
            String p18 = StringUtil.splittingArrayPattern(mCardDetails.get(17));
            String p19 = StringUtil.splittingArrayPattern(mCardDetails.get(18));
            String p20 = StringUtil.splittingArrayPattern(mCardDetails.get(19));
            String p21 = StringUtil.splittingArrayPattern(mCardDetails.get(20));
            String p22 = StringUtil.splittingArrayPattern(mCardDetails.get(21));
            String p23 = StringUtil.splittingArrayPattern(mCardDetails.get(22));
            String p24 = StringUtil.splittingArrayPattern(mCardDetails.get(23));
            String p25 = StringUtil.splittingArrayPattern(mCardDetails.get(24));

            // Compared case-insensitively, so "TRUE" and "true" behave alike.
            String mProgramValidity = StringUtil.extractData(p1).get(0);
            Program obj_Offers;
            if (mProgramValidity.equalsIgnoreCase("True")) {
                // Item indexes are fixed: p2 needs at least four items, p3, p4 and p9 two, and p7
                // three. A shorter list throws IndexOutOfBoundsException, which the caller
                // catches, discarding the whole card.
                String p2Item0 = StringUtil.extractData(p2).get(0);
                String p2Item1 = StringUtil.extractData(p2).get(1);
                String p2Item2 = StringUtil.extractData(p2).get(2);
                String p2Item3 = StringUtil.extractData(p2).get(3);
                String p3Item0 = StringUtil.extractData(p3).get(0);
                String p3Item1 = StringUtil.extractData(p3).get(1);
                String p4Item0 = StringUtil.extractData(p4).get(0);
                String p4Item1 = StringUtil.extractData(p4).get(1);
                String p5Item0 = StringUtil.extractData(p5).get(0);
                String p6Item0 = StringUtil.extractData(p6).get(0);
                String p7Item0 = StringUtil.extractData(p7).get(0);
                String p7Item1 = StringUtil.extractData(p7).get(1);
                String p7Item2 = StringUtil.extractData(p7).get(2);
                String p8Item0 = StringUtil.extractData(p8).get(0);
                String p9Item0 = StringUtil.extractData(p9).get(0);
                String p9Item1 = StringUtil.extractData(p9).get(1);
                // p10's first item is split again by extractInnerData, and it must yield at least
                // two parts.
                String p10Inner0 = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
                String p10Inner1 = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);
                String p11Item0 = StringUtil.extractData(p11).get(0);
                // the trailing character is dropped before splitting
                String p12Pattern = CommonUtil.splittingPattern(p12.substring(0, p12.length() - 1));
                // Same trimming for p13. An empty p12 or p13 makes substring(0, -1) throw, so both
                // must hold at least one character.
                String p13Pattern = CommonUtil.splittingPattern(p13.substring(0, p13.length() - 1));
                ArrayList<String> p14Items = StringUtil.extractData(p14);
                ArrayList<String> p15Items = StringUtil.extractData(p15);

                ArrayList<String> p16Inner0 = new ArrayList<>();
                ArrayList<String> p16Inner1 = new ArrayList<>();
                ArrayList<String> p16Inner2 = new ArrayList<>();
                // "none" here is matched case-insensitively, unlike p18 and p19 below. When
                // present, every p16 item must split into at least three inner parts, and the
                // three lists stay index-aligned.
                if (!StringUtil.extractData(p16).get(0).equalsIgnoreCase("none")) {
                    for (int i = 0; i < StringUtil.extractData(p16).size(); i++) {
                        p16Inner0.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(0));
                        p16Inner1.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(1));
                        p16Inner2.add(StringUtil.extractInnerData(StringUtil.extractData(p16).get(i)).get(2));
                    }
                }

                String p17Item0 = StringUtil.extractData(p17).get(0);

                ArrayList<String> p18Items = StringUtil.extractData(p18);
                ArrayList<String> p18Inner0 = new ArrayList<>();
                ArrayList<String> p18Inner1 = new ArrayList<>();
                // Items with two or more inner parts fill both lists. An item with fewer parts is
                // kept only when it is the sole item, and then only in p18Inner0, so the lists can
                // differ in length. For items [X with two parts, Y with one], Y is skipped; for [Y
                // alone], p18Inner0 gets Y's part and p18Inner1 stays empty.
                if (!StringUtil.extractData(p18).get(0).equals("none")) {
                    for (int i = 0; i < p18Items.size(); i++) {
                        ArrayList<String> inner = StringUtil.extractInnerData(p18Items.get(i));
                        if (inner.size() >= 2) {
                            p18Inner0.add(inner.get(0));
                            p18Inner1.add(inner.get(1));
                        } else if (p18Items.size() == 1) {
                            p18Inner0.add(inner.get(0));
                        }
                    }
                }

                ArrayList<String> p19Items = StringUtil.extractData(p19);
                ArrayList<String> p19Inner0 = new ArrayList<>();
                ArrayList<String> p19Inner1 = new ArrayList<>();
                // Unlike p18, every p19 item must have two inner parts, or get(1) throws and the
                // card is dropped.
                if (!StringUtil.extractData(p19).get(0).equals("none")) {
                    for (int i = 0; i < p19Items.size(); i++) {
                        ArrayList<String> inner = StringUtil.extractInnerData(p19Items.get(i));
                        p19Inner0.add(inner.get(0));
                        p19Inner1.add(inner.get(1));
                    }
                }

                ArrayList<String> p20Items = StringUtil.extractData(p20);
                ArrayList<String> p21Items = StringUtil.extractData(p21);
                ArrayList<String> p22Items = StringUtil.extractData(p22);
                ArrayList<String> p23Items = StringUtil.extractData(p23);

                // serial number is given as "prefix:number"
                String[] serialParts = StringUtil.extractData(p24).get(0).split(":");
                String serialNumber = "";
                String serialPrefix;
                // Only the first two parts are used. "A:12" gives prefix "A" and number "12";
                // "A:1:2" gives "A" and "1"; ":5" gives "" and "5". Both "A" and "A:" split to a
                // single part (trailing empty strings are removed), so both fields stay empty.
                if (serialParts.length > 1) {
                    serialPrefix = serialParts[0];
                    serialNumber = serialParts[1];
                } else {
                    serialPrefix = "";
                }

                ArrayList<String> p25Items = StringUtil.extractData(p25);
                // Server time is read from the raw first value, before splittingArrayPattern is
                // applied.
                String serverTime = CommonUtil.getServerTime(mCardDetails.get(0));

                // The p18 lists are passed as Inner1 then Inner0, the opposite of p19. The serial
                // prefix goes through the constructor, while the number is set separately below.
                obj_Offers = new Program(String.valueOf(CommonUtil.CONSUMER_ID), p2Item0, p2Item1, p2Item2, p2Item3,
                        p3Item0, p3Item1, p4Item0, p4Item1, p5Item0, p6Item0, p7Item0, programType, p7Item1, p7Item2,
                        p8Item0, p9Item0, p9Item1, p10Inner0, p10Inner1, p11Item0, p12Pattern, p13Pattern, p14Items,
                        p15Items, p16Inner0, p16Inner1, p16Inner2, p17Item0, p18Inner1, p18Inner0, p19Inner0,
                        p19Inner1, p20Items, p21Items, p22Items, p23Items, serialPrefix, p25Items, true, false,
                        serverTime, paidFlag, "0");

                obj_Offers.setSerialNumber(serialNumber);
                // Besides the parsed lists, the normalized p14–p16 and p18–p23 strings are stored
                // as they are on the Program.
                obj_Offers.setRewardsArrayStringData(p14, p15, p16);
                obj_Offers.setOutletArrayStringData(p18, p19, p20, p21, p22, p23);
                return obj_Offers;
            }
            // Reached only when validity is not "True". A "False" whose p14 note is "none" falls
            // through to null, and so does any other validity value, so the user sees the generic
            // error.
            if (mProgramValidity.equalsIgnoreCase("False")) {
                String mNoteMessage = StringUtil.extractData(p14).get(0);
                if (!mNoteMessage.equalsIgnoreCase("none")) {
                    obj_Offers = new Program();
                    obj_Offers.setPromptMessage(mNoteMessage);
                    return obj_Offers;
                }
            }
        }
        return null;
    }

    /**
     * Mirrors the card builder for 23 values. p12 to p14 are single items, p15 and p16 are split
     * into two-part pairs, p21 is a single item, and p23 carries a manual quantity. Outcomes are
     * the same: full Program, prompt-only Program, or null.
     */
    private Program CheckValidationForVoucher(ArrayList<String> mVoucherDetail) {
        if (mVoucherDetail != null && mVoucherDetail.size() > 0) {
            String p1 = StringUtil.splittingArrayPattern(mVoucherDetail.get(0));
            String p2 = StringUtil.splittingArrayPattern(mVoucherDetail.get(1));
            String p3 = StringUtil.splittingArrayPattern(mVoucherDetail.get(2));
            String p4 = StringUtil.splittingArrayPattern(mVoucherDetail.get(3));
            String p5 = StringUtil.splittingArrayPattern(mVoucherDetail.get(4));
            String p6 = StringUtil.splittingArrayPattern(mVoucherDetail.get(5));
            String p7 = StringUtil.splittingArrayPattern(mVoucherDetail.get(6));
            String p8 = StringUtil.splittingArrayPattern(mVoucherDetail.get(7));
            String p9 = StringUtil.splittingArrayPattern(mVoucherDetail.get(8));
            String p10 = StringUtil.splittingArrayPattern(mVoucherDetail.get(9));
            String p11 = StringUtil.splittingArrayPattern(mVoucherDetail.get(10));
            String p12 = StringUtil.splittingArrayPattern(mVoucherDetail.get(11));
            String p13 = StringUtil.splittingArrayPattern(mVoucherDetail.get(12));
            String p14 = StringUtil.splittingArrayPattern(mVoucherDetail.get(13));
            String p15 = StringUtil.splittingArrayPattern(mVoucherDetail.get(14));
            String p16 = StringUtil.splittingArrayPattern(mVoucherDetail.get(15));
            String p17 = StringUtil.splittingArrayPattern(mVoucherDetail.get(16));
            String p18 = StringUtil.splittingArrayPattern(mVoucherDetail.get(17));
            String p19 = StringUtil.splittingArrayPattern(mVoucherDetail.get(18));
            String p20 = StringUtil.splittingArrayPattern(mVoucherDetail.get(19));
            String p21 = StringUtil.splittingArrayPattern(mVoucherDetail.get(20));
            String p22 = StringUtil.splittingArrayPattern(mVoucherDetail.get(21));
            String p23 = StringUtil.splittingArrayPattern(mVoucherDetail.get(22));

            String mVoucherValidity = StringUtil.extractData(p1).get(0);
            Program obj_Offers;
            if (mVoucherValidity.equalsIgnoreCase("True")) {
                String p2Item0 = StringUtil.extractData(p2).get(0);
                String p2Item1 = StringUtil.extractData(p2).get(1);
                String p2Item2 = StringUtil.extractData(p2).get(2);
                String p2Item3 = StringUtil.extractData(p2).get(3);
                String p3Item0 = StringUtil.extractData(p3).get(0);
                String p3Item1 = StringUtil.extractData(p3).get(1);
                String p4Item0 = StringUtil.extractData(p4).get(0);
                String p4Item1 = StringUtil.extractData(p4).get(1);
                String p5Item0 = StringUtil.extractData(p5).get(0);
                String p6Item0 = StringUtil.extractData(p6).get(0);
                String p7Item0 = StringUtil.extractData(p7).get(0);
                String p7Item1 = StringUtil.extractData(p7).get(1);
                String p7Item2 = StringUtil.extractData(p7).get(2);
                String p8Item0 = StringUtil.extractData(p8).get(0);
                String p9Item0 = StringUtil.extractData(p9).get(0);
                String p9Item1 = StringUtil.extractData(p9).get(1);
                String p10Inner0 = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(0);
                String p10Inner1 = StringUtil.extractInnerData(StringUtil.extractData(p10).get(0)).get(1);
                String p11Item0 = StringUtil.extractData(p11).get(0);
                String p12Item0 = StringUtil.extractData(p12).get(0);
                String p13Item0 = StringUtil.extractData(p13).get(0);
                String p14Item0 = StringUtil.extractData(p14).get(0);

                ArrayList<String> p15Items = StringUtil.extractData(p15);
                ArrayList<String> p15Inner0 = new ArrayList<>();
                ArrayList<String> p15Inner1 = new ArrayList<>();
                // Each p15 item needs two inner parts. These lists reach the constructor as Inner1
                // then Inner0, while p16's go as Inner0 then Inner1.
                if (!StringUtil.extractData(p15).get(0).equals("none")) {
                    for (int i = 0; i < p15Items.size(); i++) {
                        ArrayList<String> inner = StringUtil.extractInnerData(p15Items.get(i));
                        p15Inner0.add(inner.get(0));
                        p15Inner1.add(inner.get(1));
                    }
                }

                ArrayList<String> p16Items = StringUtil.extractData(p16);
                ArrayList<String> p16Inner0 = new ArrayList<>();
                ArrayList<String> p16Inner1 = new ArrayList<>();
                if (!StringUtil.extractData(p16).get(0).equals("none")) {
                    for (int i = 0; i < p16Items.size(); i++) {
                        ArrayList<String> inner = StringUtil.extractInnerData(p16Items.get(i));
                        p16Inner0.add(inner.get(0));
                        p16Inner1.add(inner.get(1));
                    }
                }

                ArrayList<String> p17Items = StringUtil.extractData(p17);
                ArrayList<String> p18Items = StringUtil.extractData(p18);
                ArrayList<String> p19Items = StringUtil.extractData(p19);
                ArrayList<String> p20Items = StringUtil.extractData(p20);
                String p21Item0 = StringUtil.extractData(p21).get(0);
                ArrayList<String> p22Items = StringUtil.extractData(p22);
                // Taken from the raw first value, as in the card builder.
                String serverTime = CommonUtil.getServerTime(mVoucherDetail.get(0));

                // manual input quantity, 0 when not given
                int mManualInputQuantity = !StringUtil.checkEmptyNullNone(StringUtil.extractData(p23).get(0))
                        ? Integer.parseInt(StringUtil.extractData(p23).get(0)) : 0;

                obj_Offers = new Program(String.valueOf(CommonUtil.CONSUMER_ID), p2Item0, p2Item1, p2Item2, p2Item3,
                        p3Item0, p3Item1, p4Item0, p4Item1, p5Item0, p6Item0, p7Item0, programType, p7Item1, p7Item2,
                        p8Item0, p9Item0, p9Item1, p10Inner0, p10Inner1, p11Item0, p12Item0, p13Item0, p14Item0,
                        p15Inner1, p15Inner0, p16Inner0, p16Inner1, p17Items, p18Items, p19Items, p20Items,
                        p21Item0, p22Items, true, false, serverTime, paidFlag, "0");

                // Outlet strings for vouchers come from p15–p20, two positions earlier than the
                // card's p18–p23.
                obj_Offers.setOutletArrayStringData(p15, p16, p17, p18, p19, p20);
                obj_Offers.setManual(mManualInputQuantity);
                return obj_Offers;
            }
            if (mVoucherValidity.equalsIgnoreCase("False")) {
                // As for cards, the prompt text for an invalid voucher is the first item of p14.
                String mNoteMessage = StringUtil.extractData(p14).get(0);
                if (!mNoteMessage.equalsIgnoreCase("none")) {
                    obj_Offers = new Program();
                    obj_Offers.setPromptMessage(mNoteMessage);
                    return obj_Offers;
                }
            }
        }
        return null;
    }

    /**
     * Receives the outcome from onPostExecute: one call per completed run, either onSuccess with a
     * Program or onError with the localized message.
     */
    public interface Callback {

        void onError(String errorMessage);

        void onSuccess(Program program);

    }
}
