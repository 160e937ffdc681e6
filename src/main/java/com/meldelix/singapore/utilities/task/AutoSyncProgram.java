/*
 * Sends the consumer's, device's and one program's identifiers as a URL-encoded POST form to each
 * given URL, parses the XML reply into a Program, and reports it through Callback. The constructor
 * stores the identifiers and derives programTypeInt once. doInBackground builds and sends the form
 * body, collects the response and passes it to getProgram. getProgram walks the "info" elements
 * and, depending on programType, hands 25 or 23 raw values to cardValidation or voucherValidation,
 * which decode them with StringUtil helpers into a Program. onPostExecute then calls onSuccess or
 * onError.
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
 * Each instance is started once through the usual AsyncTask execute call, with the request URLs as
 * arguments. Network and parsing run on the background thread, and the resulting Program, or null,
 * reaches onPostExecute on the main thread.
 */
public class AutoSyncProgram extends AsyncTask<String, Void, Program> {
    /**
     * May be null, in which case the result is computed and then dropped without notifying anyone.
     */
    private Callback callback;

    /**
     * Decides both the program_type form value and, in getProgram, the parsing branch: "rm" or
     * "rs" use the 25-field card layout, "rv" the 23-field voucher layout, and any other value
     * yields no Program.
     */
    private String programType;
    private String programId;
    private String merchantId;
    private String voucherNo;
    private String databaseId;
    private String countryIndex;
    /**
     * Derived once in the constructor from programType and passed unchanged into every Program
     * built by cardValidation or voucherValidation.
     */
    private int programTypeInt = 0;

    /**
     * Exactly one of these methods is called, on the main thread, after the background work ends;
     * onError receives a localized generic message rather than the underlying exception text.
     */
    public interface Callback {
        void onSuccess(Program program);
        void onError(String errorMessage);
    }

    /**
     * Every String argument except callback ends up in URLEncoder.encode in doInBackground. A null
     * one makes that call throw, which is caught and logged, so that request is skipped and the
     * task reports an error unless another URL succeeds.
     */
    public AutoSyncProgram(String programType, String programId, String merchantId, String voucherNo, String databaseId, String countryIndex, Callback callback) {
        this.callback = callback;
        this.programType = programType;
        this.programId = programId;
        this.merchantId = merchantId;
        this.voucherNo = voucherNo;
        this.databaseId = databaseId;
        this.countryIndex = countryIndex;
        // Computed here rather than per parse so that every Program from this task carries the
        // same numeric type.
        this.programTypeInt = StringUtil.getProgramType(programType);
    }

    @Override
    protected Program doInBackground(String... params) {
        // Declared outside the loop, so with several URLs the returned value is the one from the
        // last request that got as far as getProgram. A request that throws leaves the previous
        // URL's result in place.
        Program program = null;

        // Each parameter is one full, independent request with its own connection, so passing no
        // URLs returns null and ends in onError.
        for (String url : params) {
            HttpURLConnection conn = null;
            try {
                URL host = new URL(url);

                // Every name and value is percent-encoded as UTF-8 and joined with "&" and "=",
                // giving an application/x-www-form-urlencoded body. For example a time zone of
                // "Asia/Singapore" is sent as "Asia%2FSingapore".
                String data  = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                // The fixed action code and the numeric constants above are sent as literal
                // strings; the response format parsed below depends on what the server returns for
                // them.
                data += "&" + URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode("88", "UTF-8");
                data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                data += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                // The final six pairs carry this task's own identifiers, so the same URL can serve
                // different programs depending on the constructor arguments.
                data += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(programType, "UTF-8");
                data += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programId, "UTF-8");
                data += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantId, "UTF-8");
                data += "&" + URLEncoder.encode("voucher_no", "UTF-8") + "=" + URLEncoder.encode(voucherNo, "UTF-8");
                data += "&" + URLEncoder.encode("database_id", "UTF-8") + "=" + URLEncoder.encode(databaseId, "UTF-8");
                data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(countryIndex, "UTF-8");

                Timber.d(data);

                // The connection is opened only after the body is built, so an encoding failure
                // above never leaves a connection to close.
                conn = (HttpURLConnection) host.openConnection();
                // Connecting may take up to 3000 ms, while reading the reply uses the shared
                // CommonUtil timeout; either timeout throws and is handled by the catch below.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // Enables a request body, which is required before getOutputStream can be used.
                conn.setDoOutput(true);

                // Getting the output stream starts the connection if it was not already started.
                OutputStream os = conn.getOutputStream();
                // Buffer the Data Transmitted and Specify the Encoding
                BufferedWriter writer = null;
                writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body is written, flushed and the writer closed before getInputStream is
                // called, because reading the response is what completes the request; reading
                // first would send an incomplete body.
                writer.write(data);
                writer.flush();
                writer.close();

                // Read the Response from the Server
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(
                                conn.getInputStream()));
                // readLine drops line terminators, so a multi-line reply is joined into one string
                // with no newlines; the XML parser does not need them.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                // Stays null for an empty reply, and getProgram returns null for a null argument,
                // so an empty body ends as onError.
                String result = null;

                if (sb.length() > 0) {
                    result = sb.toString();
                }
                Timber.d(result);

                // Overwrites program even with null, so a later URL whose reply cannot be parsed
                // cancels an earlier success.
                program = getProgram(result);
                os.close();
                conn.connect();
            } catch (final Exception e) {
                // Any failure here, including timeouts, HTTP errors raised by getInputStream and
                // null identifiers, is only logged, and the loop moves on to the next URL.
                Timber.e(e.getMessage());
            } finally {
                // Disconnect runs on both success and failure so each iteration releases its
                // connection before the next URL is tried.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Null here means that no request produced a Program, which onPostExecute turns into
        // onError.
        return program;
    }

    @Override
    protected void onPostExecute(Program program) {
        super.onPostExecute(program);

        if (callback != null) {
            if (program != null) {
                callback.onSuccess(program);
            } else {
                // The error text comes from app resources through CommonUtil.res, so the cause of
                // the failure is not passed to the caller; it appears only in the logs.
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns null for a null reply or a blank document, otherwise the Program built from the last
     * "info" element, which can itself be null if that element failed validation or programType
     * matched no branch.
     */
    private Program getProgram(String xml) {
        if (xml != null) {
            // Kept outside the try so a failure while reading the entries still returns what was built so far
            Program program = null;
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                // The parser is shared through getInstance, and the whole reply string is parsed
                // into a DOM before any element is read.
                Document doc = xmlParser.getDomElement(xml); // getting DOM element

                // A document whose string form is blank is treated like no data and returns null
                // without looking for elements.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    // Zero "info" elements leave program as null; several are processed in order,
                    // and only the last one's result is returned.
                    NodeList nl = doc.getElementsByTagName("info");
                    ArrayList<String> recieveProgram = new ArrayList<>();

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // One list is reused for every element, so it must be cleared first;
                        // otherwise the second element's fields would start at index 25 and the
                        // validators would read the first element's values.
                        recieveProgram.clear();

                        // For card and stamp types the values of p1 to p25 are read in order, and
                        // each validator reads them strictly by list position.
                        if (programType.equals("rm") || programType.equals("rs")) {
                            recieveProgram.add(xmlParser.getValue(e, "p1"));
                            recieveProgram.add(xmlParser.getValue(e, "p2"));
                            recieveProgram.add(xmlParser.getValue(e, "p3"));
                            recieveProgram.add(xmlParser.getValue(e, "p4"));
                            recieveProgram.add(xmlParser.getValue(e, "p5"));
                            recieveProgram.add(xmlParser.getValue(e, "p6"));
                            recieveProgram.add(xmlParser.getValue(e, "p7"));
                            recieveProgram.add(xmlParser.getValue(e, "p8"));
                            recieveProgram.add(xmlParser.getValue(e, "p9"));
                            recieveProgram.add(xmlParser.getValue(e, "p10"));
                            recieveProgram.add(xmlParser.getValue(e, "p11"));
                            recieveProgram.add(xmlParser.getValue(e, "p12"));
                            recieveProgram.add(xmlParser.getValue(e, "p13"));
                            recieveProgram.add(xmlParser.getValue(e, "p14"));
                            recieveProgram.add(xmlParser.getValue(e, "p15"));
                            recieveProgram.add(xmlParser.getValue(e, "p16"));
                            recieveProgram.add(xmlParser.getValue(e, "p17"));
                            recieveProgram.add(xmlParser.getValue(e, "p18"));
                            recieveProgram.add(xmlParser.getValue(e, "p19"));
                            recieveProgram.add(xmlParser.getValue(e, "p20"));
                            recieveProgram.add(xmlParser.getValue(e, "p21"));
                            recieveProgram.add(xmlParser.getValue(e, "p22"));
                            recieveProgram.add(xmlParser.getValue(e, "p23"));
                            recieveProgram.add(xmlParser.getValue(e, "p24"));
                            recieveProgram.add(xmlParser.getValue(e, "p25"));

                            // Returns null when the first field does not report "True", so a
                            // failing element replaces any earlier successful one.
                            program = cardValidation(recieveProgram);
                        } else if (programType.equals("rv")) {
                            recieveProgram.add(xmlParser.getValue(e, "p1"));
                            recieveProgram.add(xmlParser.getValue(e, "p2"));
                            recieveProgram.add(xmlParser.getValue(e, "p3"));
                            recieveProgram.add(xmlParser.getValue(e, "p4"));
                            recieveProgram.add(xmlParser.getValue(e, "p5"));
                            recieveProgram.add(xmlParser.getValue(e, "p6"));
                            recieveProgram.add(xmlParser.getValue(e, "p7"));
                            recieveProgram.add(xmlParser.getValue(e, "p8"));
                            recieveProgram.add(xmlParser.getValue(e, "p9"));
                            recieveProgram.add(xmlParser.getValue(e, "p10"));
                            recieveProgram.add(xmlParser.getValue(e, "p11"));
                            recieveProgram.add(xmlParser.getValue(e, "p12"));
                            recieveProgram.add(xmlParser.getValue(e, "p13"));
                            recieveProgram.add(xmlParser.getValue(e, "p14"));
                            recieveProgram.add(xmlParser.getValue(e, "p15"));
                            recieveProgram.add(xmlParser.getValue(e, "p16"));
                            recieveProgram.add(xmlParser.getValue(e, "p17"));
                            recieveProgram.add(xmlParser.getValue(e, "p18"));
                            recieveProgram.add(xmlParser.getValue(e, "p19"));
                            recieveProgram.add(xmlParser.getValue(e, "p20"));
                            recieveProgram.add(xmlParser.getValue(e, "p21"));
                            recieveProgram.add(xmlParser.getValue(e, "p22"));
                            recieveProgram.add(xmlParser.getValue(e, "p23"));

                            program = voucherValidation(recieveProgram);
                        }
                    }

                    // For programType values outside "rm", "rs" and "rv" no branch runs and this
                    // returns null even when elements exist.
                    return program;
                }
                else {
                    return null;
                }
            } catch (Exception e) {
                Timber.e(e.getMessage());
                // An exception while decoding a later element, such as a missing index or an
                // unparseable number, still returns the Program from an earlier element, as the
                // declaration above allows.
                return program;
            }
        }

        return null;
    }

    /**
     * Turns the 25 card or stamp fields into a Program. Each raw field is first normalized with
     * splittingArrayPattern, then split into items with extractData, and items that are themselves
     * compound are split again with extractInnerData. It returns null unless the first item of the
     * first field equals "True" in any case.
     */
    private Program cardValidation(ArrayList<String> programValue) {
        if (programValue != null && programValue.size() > 0) {
            // The P-prefixed names give each field's position; what a value is used for is decided
            // by where it is passed below, not by its name.
            String P1ResponseResult = StringUtil.splittingArrayPattern(programValue.get(0));
            String P2Program = StringUtil.splittingArrayPattern(programValue.get(1));
            String P3MainGroupOutlet = StringUtil.splittingArrayPattern(programValue.get(2));
            String P4MainGroupCountry = StringUtil.splittingArrayPattern(programValue.get(3));
            String P5MerchantStatus = StringUtil.splittingArrayPattern(programValue.get(4));
            String P6CardTypeCode = StringUtil.splittingArrayPattern(programValue.get(5));
            String P7ConsumerCurrencyName = StringUtil.splittingArrayPattern(programValue.get(6));
            String P8StampProgram = StringUtil.splittingArrayPattern(programValue.get(7));
            String P9CurrentProgram = StringUtil.splittingArrayPattern(programValue.get(8));
            String P10LastEarning = StringUtil.splittingArrayPattern(programValue.get(9));
            String P11ProgramDateExpire = StringUtil.splittingArrayPattern(programValue.get(10));
            String P12OutletExpire = StringUtil.splittingArrayPattern(programValue.get(11));
            String P13StaffId = StringUtil.splittingArrayPattern(programValue.get(12));
            String P14NextProgram = StringUtil.splittingArrayPattern(programValue.get(13));
            String P15Reward = StringUtil.splittingArrayPattern(programValue.get(14));
            String P16Voucher = StringUtil.splittingArrayPattern(programValue.get(15));
            String P17StampOutletAll = StringUtil.splittingArrayPattern(programValue.get(16));
            String P18OutletAll = StringUtil.splittingArrayPattern(programValue.get(17));
            String P19InstallMerchantAddress = StringUtil.splittingArrayPattern(programValue.get(18));
            String P20InstallStaffPin = StringUtil.splittingArrayPattern(programValue.get(19));
            String P21InstallMerchantCode = StringUtil.splittingArrayPattern(programValue.get(20));
            String P22InstallCountryIndex = StringUtil.splittingArrayPattern(programValue.get(21));
            String P23InstallMerchantCurrencyCode = StringUtil.splittingArrayPattern(programValue.get(22));
            String P24InstallOrderNo = StringUtil.splittingArrayPattern(programValue.get(23));
            String P25InstallHeaderMessage = StringUtil.splittingArrayPattern(programValue.get(24));

            // An extractData result without a first item throws here, and getProgram catches it,
            // so a malformed status field never produces a Program.
            if (StringUtil.extractData(P1ResponseResult).get(0).equalsIgnoreCase("True")) {
                Program programResult;

                // The second field holds four positional items: merchant id, database id, program
                // id and voucher number, in that order.
                String JSONMerchantId = StringUtil.extractData(P2Program).get(0);
                String JSONDatabaseId = StringUtil.extractData(P2Program).get(1);
                String JSONProgramId = StringUtil.extractData(P2Program).get(2);
                String JSONVoucherNo = StringUtil.extractData(P2Program).get(3);
                String JSONOutletName = StringUtil.extractData(P3MainGroupOutlet).get(0);
                String JSONOutletId = StringUtil.extractData(P3MainGroupOutlet).get(1);
                String JSONCountryName = StringUtil.extractData(P4MainGroupCountry).get(0);
                String JSONCountryId = StringUtil.extractData(P4MainGroupCountry).get(1);
                String JSONMerchantStatus = StringUtil.extractData(P5MerchantStatus).get(0);
                String JSONCardTypeCode = StringUtil.extractData(P6CardTypeCode).get(0);
                String JSONCurrencyCode = StringUtil.extractData(P7ConsumerCurrencyName).get(0);
                String JSONCurrencySymbol = StringUtil.extractData(P7ConsumerCurrencyName).get(1);
                String JSONCurrencyDecimalPlaces = StringUtil.extractData(P7ConsumerCurrencyName).get(2);
                String JSONProgramValue = StringUtil.extractData(P8StampProgram).get(0);
                String JSONCurrentProgram = StringUtil.extractData(P9CurrentProgram).get(0);
                String JSONCurrentProgramValue = StringUtil.extractData(P9CurrentProgram).get(1);
                // The tenth field's first item is itself compound: inner item 0 is the earned
                // value and inner item 1 the unit.
                String JSONStampEarnedValue = StringUtil.extractInnerData(StringUtil.extractData(P10LastEarning).get(0)).get(0);
                String JSONUnit = StringUtil.extractInnerData(StringUtil.extractData(P10LastEarning).get(0)).get(1);
                String JSONExpiredDate = StringUtil.extractData(P11ProgramDateExpire).get(0);
                // The last character of the twelfth and thirteenth fields is dropped before
                // CommonUtil.splittingPattern formats them. An empty field makes substring(0, -1)
                // throw, which getProgram catches.
                String expiredDateWithFormat = CommonUtil.splittingPattern(P12OutletExpire.substring(0, P12OutletExpire.length()-1));
                String P13DateWithFormat = CommonUtil.splittingPattern(P13StaffId.substring(0, P13StaffId.length()-1));
                // From here on each list comes from the field one position later than its variable
                // name suggests; for example JSONStaffId is built from the fourteenth field and
                // JSONNextProgram from the fifteenth.
                ArrayList<String> JSONStaffId = StringUtil.extractData(P14NextProgram);
                ArrayList<String> JSONNextProgram = StringUtil.extractData(P15Reward);
                ArrayList<String> JSONRewardsName = new ArrayList<>();
                ArrayList<String> JSONRewardsCode = new ArrayList<>();
                ArrayList<String> JSONRewardsLevel = new ArrayList<>();
                // A sixteenth field whose first item is "none", in any case, leaves all three
                // reward lists empty. Otherwise each item must split into at least three inner
                // parts, name, code and level, or the index access throws.
                if (!StringUtil.extractData(P16Voucher).get(0).equalsIgnoreCase("none")) {
                    for (int i = 0; i < StringUtil.extractData(P16Voucher).size(); i++) {
                        JSONRewardsName.add(StringUtil.extractInnerData(StringUtil.extractData(P16Voucher).get(i)).get(0));
                        JSONRewardsCode.add(StringUtil.extractInnerData(StringUtil.extractData(P16Voucher).get(i)).get(1));
                        JSONRewardsLevel.add(StringUtil.extractInnerData(StringUtil.extractData(P16Voucher).get(i)).get(2));
                    }
                }
                String JSONVoucherStatus = StringUtil.extractData(P17StampOutletAll).get(0);
                ArrayList<String> JSONStampOutletAllDescription = StringUtil.extractData(P18OutletAll);
                ArrayList<String> JSONOutletArrayLocale = new ArrayList<>();
                ArrayList<String> JSONOutletAddressArrayLocale = new ArrayList<>();
                // Here "none" is compared case-sensitively, unlike the reward check above. Each
                // outlet item splits into a name at inner index 0 and an address at inner index 1.
                if (!StringUtil.extractData(P18OutletAll).get(0).equals("none")) {
                    for (int i = 0; i < JSONStampOutletAllDescription.size(); i++) {
                        ArrayList<String> extractInnerData = StringUtil.extractInnerData(JSONStampOutletAllDescription.get(i));
                        JSONOutletArrayLocale.add(extractInnerData.get(0));
                        JSONOutletAddressArrayLocale.add(extractInnerData.get(1));
                    }
                }
                ArrayList<String> JSONOutletAllDescription = StringUtil.extractData(P19InstallMerchantAddress);
                ArrayList<String> JSONOutletAllDefaultDescription = new ArrayList<>();
                ArrayList<String> JSONOutletAllAddressDefaultDescription = new ArrayList<>();
                // Same two-part split for the nineteenth field, feeding the default description
                // lists.
                if (!StringUtil.extractData(P19InstallMerchantAddress).get(0).equals("none")) {
                    for (int i = 0; i < JSONOutletAllDescription.size(); i++) {
                        ArrayList<String> extractInnerData = StringUtil.extractInnerData(JSONOutletAllDescription.get(i));
                        JSONOutletAllDefaultDescription.add(extractInnerData.get(0));
                        JSONOutletAllAddressDefaultDescription.add(extractInnerData.get(1));
                    }
                }
                // These four fields are passed to the Program as lists without inner splitting.
                ArrayList<String> JSONInstallMerchantOutletAll = StringUtil.extractData(P20InstallStaffPin);
                ArrayList<String> JSONInstallStaffPin = StringUtil.extractData(P21InstallMerchantCode);
                ArrayList<String> JSONInstallMerchantCode = StringUtil.extractData(P22InstallCountryIndex);
                ArrayList<String> JSONInstallCountryIndex = StringUtil.extractData(P23InstallMerchantCurrencyCode);

                System.out.println("outlet size " + JSONStampOutletAllDescription.size());
                System.out.println("outlet Address size " + JSONInstallStaffPin.size());
                // The size checks keep this diagnostic output from reading index 3 of a shorter
                // list.
                if (JSONStampOutletAllDescription.size() > 3 && JSONInstallStaffPin.size() > 3) {
                    System.out.println("outlet des " + JSONStampOutletAllDescription.get(3) + " address " + JSONInstallStaffPin.get(3));
                }

                // The first item of the twenty-fourth field is split on ":". For example "AB:123"
                // gives currency code "AB" and serial "123", and "AB:123:9" ignores the "9".
                String [] JSONInstallOrderNo = StringUtil.extractData(P24InstallOrderNo).get(0).split(":");
                String JSONInstallMerchantCurrencyCode, serialNumber;
                // With no colon, or with "AB:" (String.split drops the trailing empty part,
                // leaving one element), both values fall back to empty strings.
                if (JSONInstallOrderNo.length > 1) {
                    JSONInstallMerchantCurrencyCode = JSONInstallOrderNo[0];
                    serialNumber = JSONInstallOrderNo[1];
                } else {
                    JSONInstallMerchantCurrencyCode = "";
                    serialNumber = "";
                }
                ArrayList<String> JSONInstallHeaderMessage = StringUtil.extractData(P25InstallHeaderMessage);

                // Uses the raw first value, before splittingArrayPattern, to get the server time
                // stored with the Program.
                String sharedPrefTime = CommonUtil.getServerTime(programValue.get(0));

                // Every argument's position in this call must match the Program constructor's
                // parameter order; the consumer id is taken from CommonUtil, not from the reply.
                programResult = new Program(String.valueOf(CommonUtil.CONSUMER_ID), JSONMerchantId, JSONDatabaseId, JSONProgramId, JSONVoucherNo, JSONOutletName, JSONOutletId, JSONCountryName, JSONCountryId, JSONMerchantStatus, JSONCardTypeCode, JSONCurrencyCode, programTypeInt, JSONCurrencySymbol, JSONCurrencyDecimalPlaces, JSONProgramValue, JSONCurrentProgram, JSONCurrentProgramValue, JSONStampEarnedValue, JSONUnit, JSONExpiredDate, expiredDateWithFormat, P13DateWithFormat, JSONStaffId, JSONNextProgram, JSONRewardsName, JSONRewardsCode, JSONRewardsLevel, JSONVoucherStatus, JSONOutletAddressArrayLocale, JSONOutletArrayLocale, JSONOutletAllDefaultDescription, JSONOutletAllAddressDefaultDescription, JSONInstallMerchantOutletAll, JSONInstallStaffPin, JSONInstallMerchantCode, JSONInstallCountryIndex, JSONInstallMerchantCurrencyCode , JSONInstallHeaderMessage, true, false, sharedPrefTime, false, "0");
                // The serial number is not a constructor argument and is set separately after
                // construction.
                programResult.setSerialNumber(serialNumber);
                // The raw, unsplit strings of the reward and outlet fields are also kept on the
                // Program alongside the decoded lists built above.
                programResult.setRewardsArrayStringData(P14NextProgram, P15Reward, P16Voucher);
                programResult.setOutletArrayStringData(P18OutletAll, P19InstallMerchantAddress, P20InstallStaffPin, P21InstallMerchantCode, P22InstallCountryIndex, P23InstallMerchantCurrencyCode);

                return programResult;
            }
        }

        // Reached when the first field does not report "True", so the element yields no Program.
        return null;
    }

    /**
     * Decodes the 23 voucher fields the same way cardValidation does: splittingArrayPattern first,
     * then extractData, and extractInnerData where an item is compound. It returns null unless the
     * first field's first item is "True" in any case.
     */
    private Program voucherValidation(ArrayList<String> programValue) {
        if (programValue != null && programValue.size() > 0) {
            Program program;

            // As in cardValidation, the P-prefixed names mark positions, and the value taken from
            // each field is the one passed at its position below.
            String P1ResponseResult = StringUtil.splittingArrayPattern(programValue.get(0));
            String P2Program = StringUtil.splittingArrayPattern(programValue.get(1));
            String P3MainGroupOutlet = StringUtil.splittingArrayPattern(programValue.get(2));
            String P4MainGroupCountry = StringUtil.splittingArrayPattern(programValue.get(3));
            String P5MerchantStatus = StringUtil.splittingArrayPattern(programValue.get(4));
            String P6CardTypeCode = StringUtil.splittingArrayPattern(programValue.get(5));
            String P7ConsumerCurrencyName = StringUtil.splittingArrayPattern(programValue.get(6));
            String P8StampProgram = StringUtil.splittingArrayPattern(programValue.get(7));
            String P9VoucherId = StringUtil.splittingArrayPattern(programValue.get(8));
            String P10DateExpire = StringUtil.splittingArrayPattern(programValue.get(9));
            String P11OutletExpire = StringUtil.splittingArrayPattern(programValue.get(10));
            String P12StaffId = StringUtil.splittingArrayPattern(programValue.get(11));
            String P13UserId = StringUtil.splittingArrayPattern(programValue.get(12));
            String P14SubInfoData = StringUtil.splittingArrayPattern(programValue.get(13));
            String P15Description = StringUtil.splittingArrayPattern(programValue.get(14));
            String P16StampOutletAllDescription = StringUtil.splittingArrayPattern(programValue.get(15));
            String P17OutletAllAddress = StringUtil.splittingArrayPattern(programValue.get(16));
            String P18InstallOutletAllInfo = StringUtil.splittingArrayPattern(programValue.get(17));
            String P19InstallStaffPin = StringUtil.splittingArrayPattern(programValue.get(18));
            String P20InstallMerchantCode = StringUtil.splittingArrayPattern(programValue.get(19));
            String P21CountryId = StringUtil.splittingArrayPattern(programValue.get(20));
            String P22MerchantVoucherCondition = StringUtil.splittingArrayPattern(programValue.get(21));
            String P23InstallManual = StringUtil.splittingArrayPattern(programValue.get(22));

            // Any missing index below throws, and getProgram catches it, returning the Program
            // built from an earlier element, if there was one.
            if (StringUtil.extractData(P1ResponseResult).get(0).equalsIgnoreCase("True")) {
                String JSONMerchantId = StringUtil.extractData(P2Program).get(0);
                String JSONDatabaseId = StringUtil.extractData(P2Program).get(1);
                String JSONProgramId = StringUtil.extractData(P2Program).get(2);
                String JSONVoucherNo = StringUtil.extractData(P2Program).get(3);
                String JSONOutletName = StringUtil.extractData(P3MainGroupOutlet).get(0);
                String JSONOutletId = StringUtil.extractData(P3MainGroupOutlet).get(1);
                String JSONCountryName = StringUtil.extractData(P4MainGroupCountry).get(0);
                String JSONCountryId = StringUtil.extractData(P4MainGroupCountry).get(1);
                String JSONMerchantStatus = StringUtil.extractData(P5MerchantStatus).get(0);
                String JSONCardTypeCode = StringUtil.extractData(P6CardTypeCode).get(0);
                String JSONConsumerCurrencyName = StringUtil.extractData(P7ConsumerCurrencyName).get(0);
                String JSONConsumerCurrencySymbol = StringUtil.extractData(P7ConsumerCurrencyName).get(1);
                String JSONConsumerCurrencyDecimalPlaces = StringUtil.extractData(P7ConsumerCurrencyName).get(2);
                String JSONStampProgram = StringUtil.extractData(P8StampProgram).get(0);
                // The ninth field holds two items: item 0 is passed as the voucher id and item 1
                // as its value.
                String JSONVoucherId = StringUtil.extractData(P9VoucherId).get(0);
                String JSONVoucherValue = StringUtil.extractData(P9VoucherId).get(1);
                // The tenth field's first item splits into an earned value at inner index 0 and a
                // unit at inner index 1.
                String JSONStampEarnedValue = StringUtil.extractInnerData(StringUtil.extractData(P10DateExpire).get(0)).get(0);
                String JSONUnit = StringUtil.extractInnerData(StringUtil.extractData(P10DateExpire).get(0)).get(1);
                String JSONExpiredDate = StringUtil.extractData(P11OutletExpire).get(0);
                String JSONOutletExpire = StringUtil.extractData(P12StaffId).get(0);
                String JSONStaffId = StringUtil.extractData(P13UserId).get(0);
                String JSONUserId = StringUtil.extractData(P14SubInfoData).get(0);
                ArrayList<String> JSONDescriptionData = StringUtil.extractData(P15Description);
                ArrayList<String> JSONSubInfoData = new ArrayList<>();
                ArrayList<String> JSONSubDescriptionData = new ArrayList<>();

                // Description items are split in two only when the fifteenth field's first item is
                // not exactly "none". The first part goes to the sub-info list and the second to
                // the sub-description list.
                if (!StringUtil.extractData(P15Description).get(0).equals("none")) {
                    for (int i = 0; i < JSONDescriptionData.size(); i++) {
                        ArrayList<String> extractInnerData = StringUtil.extractInnerData(JSONDescriptionData.get(i));
                        JSONSubInfoData.add(extractInnerData.get(0));
                        JSONSubDescriptionData.add(extractInnerData.get(1));
                    }
                }
                ArrayList<String> JSONStampOutletAllDescription = StringUtil.extractData(P16StampOutletAllDescription);
                ArrayList<String> JSONDescriptionArrayLocale = new ArrayList<>();
                ArrayList<String> JSONDescriptionDetailArrayLocale = new ArrayList<>();

                // Same two-part split for the sixteenth field, feeding the description locale
                // lists.
                if (!StringUtil.extractData(P16StampOutletAllDescription).get(0).equals("none")) {
                    for (int i = 0; i < JSONStampOutletAllDescription.size(); i++) {
                        ArrayList<String> extractInnerData = StringUtil.extractInnerData(JSONStampOutletAllDescription.get(i));
                        JSONDescriptionArrayLocale.add(extractInnerData.get(0));
                        JSONDescriptionDetailArrayLocale.add(extractInnerData.get(1));
                    }
                }
                // These lists are passed through from extractData with no inner split and no
                // "none" check, so a "none" item reaches the Program as a literal value.
                ArrayList<String> JSONStampOutletAllDefaultDescription = StringUtil.extractData(P17OutletAllAddress);
                ArrayList<String> JSONOutletAllDefaultAddress = StringUtil.extractData(P18InstallOutletAllInfo);
                ArrayList<String> JSONInstallOutletAllDescription = StringUtil.extractData(P19InstallStaffPin);
                ArrayList<String> JSONInstallStaffPin = StringUtil.extractData(P20InstallMerchantCode);
                // Only the first item of the twenty-first field is used, as a single merchant code
                // string.
                String JSONInstallMerchantCode = StringUtil.extractData(P21CountryId).get(0);
                ArrayList<String> JSONInstallCountryIndex = StringUtil.extractData(P22MerchantVoucherCondition);
                // Taken from the unsplit first raw value, as in cardValidation.
                String sharedPrefTime = CommonUtil.getServerTime(programValue.get(0));
                String JSONMerchantInstallVoucherManual = StringUtil.extractData(P23InstallManual).get(0);

                int manual = 0;

                // A blank, null or "none" manual flag keeps the default 0; any other non-numeric
                // text makes parseInt throw NumberFormatException, which getProgram catches.
                if (!StringUtil.checkEmptyNullNone(JSONMerchantInstallVoucherManual)) {
                    manual = Integer.parseInt(JSONMerchantInstallVoucherManual);
                }

                // This Program constructor takes single voucher strings where the card constructor
                // takes lists, and the argument order must match its parameters exactly.
                program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), JSONMerchantId, JSONDatabaseId, JSONProgramId, JSONVoucherNo, JSONOutletName, JSONOutletId, JSONCountryName, JSONCountryId, JSONMerchantStatus, JSONCardTypeCode, JSONConsumerCurrencyName, programTypeInt, JSONConsumerCurrencySymbol, JSONConsumerCurrencyDecimalPlaces, JSONStampProgram, JSONVoucherId, JSONVoucherValue, JSONStampEarnedValue, JSONUnit, JSONExpiredDate, JSONOutletExpire, JSONStaffId, JSONUserId, JSONSubDescriptionData, JSONSubInfoData, JSONDescriptionArrayLocale, JSONDescriptionDetailArrayLocale, JSONStampOutletAllDefaultDescription, JSONOutletAllDefaultAddress, JSONInstallOutletAllDescription, JSONInstallStaffPin, JSONInstallMerchantCode, JSONInstallCountryIndex, true, false, sharedPrefTime, false, "0");
                // The raw strings of fields fifteen to twenty are kept on the Program next to the
                // decoded lists.
                program.setOutletArrayStringData(P15Description, P16StampOutletAllDescription, P17OutletAllAddress, P18InstallOutletAllInfo, P19InstallStaffPin, P20InstallMerchantCode);
                // The manual flag is set after construction because the constructor has no
                // parameter for it.
                program.setManual(manual);

                return program;
            }
        }

        // Reached when the first field does not report "True", so the element yields no Program.
        return null;
    }
}
