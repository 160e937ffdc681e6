/*
 * Sends a sync request with action "88" to each URL it is given, on a background thread, and
 * returns the response text. It also offers a separate method that turns that XML text into a
 * Program. doInBackground builds a URL-encoded form from device, app and consumer values in
 * CommonUtil plus the program, merchant, voucher, database and country values passed to the
 * constructor. getAutosyncResult88 copies the p-numbered children of each "info" element into a
 * list, in order. It sends that list to the card builder for types "rm" and "rs", or to the
 * voucher builder for "rv". The task does not store the response anywhere, so a caller passes it
 * to getAutosyncResult88 itself, which returns the Program held in the shared programDetails
 * field.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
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
 * Takes String URLs, reports no progress, and produces the last response body it read in full.
 */
public class AutosyncAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Sent as program_type and compared in getAutosyncResult88: "rm" and "rs" pick the 25-value
     * card layout, "rv" picks the 23-value voucher layout, and any other value leaves
     * programDetails as it was.
     */
    private String programType;
    private String programID;
    private String merchantID;
    private String voucherNo;
    private String databaseID;
    private String countryindex;
    /**
     * Numeric form of programType, computed once in the constructor and passed into every Program
     * that either builder creates.
     */
    private int programTypeInt;
    /**
     * Last Program built by either builder. getAutosyncResult88 never resets it, so a later call
     * on the same task that matches no branch, or fails, returns the earlier result.
     */
    private Program programDetails = null;

    /**
     * Values are stored as given and only encoded in doInBackground. Except programType, each is
     * passed straight to URLEncoder.encode, which throws on null; the catch there logs it and
     * skips that URL.
     */
    public AutosyncAsyncTask(String programType, String programID, String merchantID, String voucherNo, String databaseID,
                             String countryindex){
        this.programType = programType;
        this.programID = programID;
        this.merchantID = merchantID;
        this.voucherNo = voucherNo;
        this.databaseID = databaseID;
        this.countryindex = countryindex;

        programTypeInt = StringUtil.getProgramType(programType);
    }
    @Override
    protected String doInBackground(String... urls) {
        String result = null;
        String inputLine;
        for (String url1 : urls) {
            HttpURLConnection con = null;
            try {
//                Set your URL
                URL url = new URL(url1);
                // The body begins with device_type fixed at 2. Each later pair is joined with "&",
                // and URLEncoder escapes reserved characters, so a time zone such as
                // "Asia/Singapore" is sent as "Asia%2FSingapore".
                String postValues = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf
                        (2), "UTF-8");
                postValues += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil
                        .APP_VERSION, "UTF-8");
                postValues += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil
                        .ANDROID_VERSION, "UTF-8");
                postValues += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil
                        .DEVICE_MODEL, "UTF-8");
                postValues += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil
                        .DEVICE_IMEI, "UTF-8");
                postValues += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil
                        .TIME_ZONE, "UTF-8");
                // consumer_application_type is always 1 for this request.
                postValues += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode
                        (String.valueOf(1), "UTF-8");
                // The consumer and merchant language ids below both send the same
                // CommonUtil.APPLICATION_LANGUAGE_ID.
                postValues += "&" + URLEncoder.encode("consumer_language_id","UTF-8") + "=" + URLEncoder.encode
                        (String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID),"UTF-8");
                postValues += "&" + URLEncoder.encode("merchant_language_id","UTF-8") + "=" + URLEncoder.encode
                        (String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID),"UTF-8");
                // The action code is fixed to "88", the same number as in the name of the parser
                // getAutosyncResult88.
                postValues += "&" + URLEncoder.encode("action","UTF-8") + "=" + URLEncoder.encode("88","UTF-8");
                postValues += "&" + URLEncoder.encode("consumer_id","UTF-8") + "=" + URLEncoder.encode(String.valueOf
                        (CommonUtil.CONSUMER_ID),"UTF-8");
                postValues += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String
                        .valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
                // String.valueOf turns a null programType into the text "null" here instead of
                // throwing, unlike the parameters below it.
                postValues += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf
                        (programType), "UTF-8");
                postValues += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(programID, "UTF-8");
                postValues += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(merchantID, "UTF-8");
                postValues += "&" + URLEncoder.encode("voucher_no", "UTF-8") + "=" + URLEncoder.encode(voucherNo, "UTF-8");
                postValues += "&" + URLEncoder.encode("database_id", "UTF-8") + "=" + URLEncoder.encode(databaseID, "UTF-8");
                postValues += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(countryindex, "UTF-8");
                    // The whole body, including the consumer and device identifiers, is logged
                    // twice: once bare and once with a prefix.
                    Timber.d(postValues);
                    Timber.d("Sync postValues " + postValues);
//                Configure connection properties
                con = (HttpURLConnection) url.openConnection();
                // The connect timeout is fixed at 3000 ms, while the read timeout comes from
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                con.setConnectTimeout(3000);
                con.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                con.setRequestMethod("POST");
                // Output has to be enabled before getOutputStream is called; otherwise the request
                // body cannot be written.
                con.setDoOutput(true);

                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                // The writer must be flushed and closed before the response is read, so that the
                // full form body goes out first.
                writer.close();

                // getInputStream throws for HTTP error statuses, which sends control to the catch,
                // so error bodies are never returned. The reader uses the platform default
                // charset.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // readLine removes line breaks, so a response of "<a>" on one line and "<b>" on
                // the next is stored as "<a><b>".
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                result = sb.toString();
                Timber.d("Sync result " + result);
                br.close();
                os.close();

                con.connect();
            } catch (Exception e) {
                // Only the message is logged. result keeps any value from an earlier URL and the
                // loop moves on to the next one.
                Timber.e(e.getMessage());
            } finally {
                if (con != null) {
                    // Runs on success and on failure, so each connection is released before the
                    // next URL is tried.
                    con.disconnect();
                }
            }

        }
        return result;
    }
    @Override
    protected void onPostExecute(String result) {
    }


    /**
     * Turns a response from doInBackground into a Program. A null xml skips parsing and returns
     * the current programDetails. Each "info" element replaces programDetails in turn, so when
     * there are several, the last one that matches a branch decides the result. Any exception,
     * such as missing list entries or bad numbers inside the builders, is logged and the previous
     * programDetails is returned.
     */
    public Program getAutosyncResult88(String xml) {
        if (xml != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc = parser.getDomElement(xml);
                // The blank check calls doc.toString(), so a null doc throws here and ends up in
                // the catch block.
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())){
                    NodeList nl = doc.getElementsByTagName("info");
                    ArrayList<String> data = new ArrayList<>();
                    for (int i = 0; i < nl.getLength(); i++) {
                        // A fresh list for each element keeps values from one "info" element out
                        // of the next.
                        data = new ArrayList<>();

                        Element element = (Element) nl.item(i);

                        // The card layout reads p1 to p25 in order, so data index i holds p(i+1);
                        // CheckValidationForCard depends on exactly this order and on all 25
                        // entries being present.
                        if (programType.equals("rm") || programType.equals("rs")){

                            data.add(parser.getValue(element, "p1"));
                            data.add(parser.getValue(element, "p2"));
                            data.add(parser.getValue(element, "p3"));
                            data.add(parser.getValue(element, "p4"));
                            data.add(parser.getValue(element, "p5"));
                            data.add(parser.getValue(element, "p6"));

                            data.add(parser.getValue(element, "p7"));
                            data.add(parser.getValue(element, "p8"));
                            data.add(parser.getValue(element, "p9"));
                            data.add(parser.getValue(element, "p10"));
                            data.add(parser.getValue(element, "p11"));
                            data.add(parser.getValue(element, "p12"));
                            data.add(parser.getValue(element, "p13"));

                            data.add(parser.getValue(element, "p14"));
                            data.add(parser.getValue(element, "p15"));
                            data.add(parser.getValue(element, "p16"));
                            data.add(parser.getValue(element, "p17"));
                            data.add(parser.getValue(element, "p18"));
                            data.add(parser.getValue(element, "p19"));
                            data.add(parser.getValue(element, "p20"));
                            data.add(parser.getValue(element, "p21"));
                            data.add(parser.getValue(element, "p22"));
                            data.add(parser.getValue(element, "p23"));
                            data.add(parser.getValue(element, "p24"));
                            data.add(parser.getValue(element, "p25"));

                            // When the status flag is not "True", the card builder returns the
                            // existing programDetails, so this assignment leaves it unchanged.
                            programDetails =  CheckValidationForCard(data);
                        }
//                        Voucher mechanics
                        else if (programType.equals("rv")){

                            // The voucher layout reads only p1 to p23, in the order
                            // CheckValidationForVoucher expects.
                            data.add(parser.getValue(element, "p1"));
                            data.add(parser.getValue(element, "p2"));
                            data.add(parser.getValue(element, "p3"));
                            data.add(parser.getValue(element, "p4"));
                            data.add(parser.getValue(element, "p5"));
                            data.add(parser.getValue(element, "p6"));

                            data.add(parser.getValue(element, "p7"));
                            data.add(parser.getValue(element, "p8"));
                            data.add(parser.getValue(element, "p9"));
                            data.add(parser.getValue(element, "p10"));
                            data.add(parser.getValue(element, "p11"));
                            data.add(parser.getValue(element, "p12"));
                            data.add(parser.getValue(element, "p13"));

                            data.add(parser.getValue(element, "p14"));
                            data.add(parser.getValue(element, "p15"));
                            data.add(parser.getValue(element, "p16"));
                            data.add(parser.getValue(element, "p17"));
                            data.add(parser.getValue(element, "p18"));
                            data.add(parser.getValue(element, "p19"));
                            data.add(parser.getValue(element, "p20"));
                            data.add(parser.getValue(element, "p21"));
                            data.add(parser.getValue(element, "p22"));
                            data.add(parser.getValue(element, "p23"));

                            // The voucher builder returns null when the status flag is not "True",
                            // so this assignment clears any earlier result.
                            programDetails =  CheckValidationForVoucher(data);
                        }

                    }

                }
            }catch (Exception e){
                Timber.e(e.getMessage());
            }
        }
        return programDetails;
    }
    /**
     * Builds a card-type Program from the 25 raw values. Each value is first unwrapped with
     * splittingArrayPattern and then split into positional fields with extractData. Fewer entries
     * than expected at any position raise IndexOutOfBoundsException, which the caller catches.
     * When the first field of value1 is not "True" (case ignored), nothing is built and
     * programDetails is returned unchanged.
     */
    private Program CheckValidationForCard(ArrayList<String> data){
        String value1 = "", value2 = "", value3 = "", value4 = "", value5 = "", value6 = "", value7 = "", value8 = "";
        String value9 = "", value10 = "", value11 = "", value12 = "", value13 = "", value14 = "", value15 = "",
                value16 = "", value17 = "", value18 = "",
                value19 = "", value20 = "", value21 = "",
                value22 = "", value23 = "", value24 = "", value25 = "";


        value1 = StringUtil.splittingArrayPattern(data.get(0));
        value2 = StringUtil.splittingArrayPattern(data.get(1));
        value3 = StringUtil.splittingArrayPattern(data.get(2));
        value4 = StringUtil.splittingArrayPattern(data.get(3));
        value5 = StringUtil.splittingArrayPattern(data.get(4));
        value6 = StringUtil.splittingArrayPattern(data.get(5));

        value7 = StringUtil.splittingArrayPattern(data.get(6));
        value8 = StringUtil.splittingArrayPattern(data.get(7));
        value9 = StringUtil.splittingArrayPattern(data.get(8));
        value10 = StringUtil.splittingArrayPattern(data.get(9));
        value11 = StringUtil.splittingArrayPattern(data.get(10));
        value12 = StringUtil.splittingArrayPattern(data.get(11));
        value13 = StringUtil.splittingArrayPattern(data.get(12));

        value14 = StringUtil.splittingArrayPattern(data.get(13));
        value15 = StringUtil.splittingArrayPattern(data.get(14));
        value16 = StringUtil.splittingArrayPattern(data.get(15));
        value17 = StringUtil.splittingArrayPattern(data.get(16));
        value18 = StringUtil.splittingArrayPattern(data.get(17));
        value19 = StringUtil.splittingArrayPattern(data.get(18));
        value20 = StringUtil.splittingArrayPattern(data.get(19));
        value21 = StringUtil.splittingArrayPattern(data.get(20));
        value22 = StringUtil.splittingArrayPattern(data.get(21));
        value23 = StringUtil.splittingArrayPattern(data.get(22));
        value24 = StringUtil.splittingArrayPattern(data.get(23));
        value25 = StringUtil.splittingArrayPattern(data.get(24));

        ArrayList<String> dataT = StringUtil.extractData(value1);


        // The first field of p1 acts as the status flag; no other value is read unless it matches
        // "True", ignoring case.
        if(dataT.get(0).equalsIgnoreCase("True")){

//             Set Consumer Info

            String title = StringUtil.extractData(value2).get(0);
            String username = StringUtil.extractData(value2).get(1);
            String last_name = StringUtil.extractData(value2).get(2);
            String icnum = StringUtil.extractData(value2).get(3);
            String email = StringUtil.extractData(value3).get(0);
            String constactNum = StringUtil.extractData(value3).get(1);
            String dob = StringUtil.extractData(value4).get(0);
            String gender = StringUtil.extractData(value4).get(1);
            String nationality = StringUtil.extractData(value5).get(0);
            String country = StringUtil.extractData(value6).get(0);
            String region = StringUtil.extractData(value7).get(0);
            String postalCode = StringUtil.extractData(value7).get(1);
            String address = StringUtil.extractData(value7).get(2);
            String company_name = StringUtil.extractData(value8).get(0);
            String company_url= StringUtil.extractData(value9).get(0);
            String company_detail = StringUtil.extractData(value9).get(1);

            // The first field of value10 is split again with extractInnerData: position 0 gives
            // the title and position 1 gives the name.
            String merchantTitle  = StringUtil.extractInnerData(StringUtil.extractData(value10).get(0)).get(0);

            String merchantName = StringUtil.extractInnerData(StringUtil.extractData(value10).get(0)).get(1);
            String merchantDesc = StringUtil.extractData(value11).get(0);

            // Logo and start date drop the last character before splittingPattern; a value12 of 10
            // characters keeps the first 9. An empty value makes substring(0, -1) throw
            // StringIndexOutOfBoundsException.
            String program_logo = CommonUtil.splittingPattern(value12.substring(0,value12.length()-1));
            String program_start_date = CommonUtil.splittingPattern(value13.substring(0,value13.length()-1));

            // Terms and mechanics are kept as whole lists, one entry per field.
            ArrayList<String> terms_conditions = StringUtil.extractData(value14) ;
            ArrayList<String> mechanics_text = StringUtil.extractData(value15);
            ArrayList<String> voucher_title = new ArrayList<>();
            ArrayList<String> voucher_desc = new ArrayList<>();
            ArrayList<String> voucher_no = new ArrayList<>();


            // A first entry of "none" (case ignored) means there are no vouchers. Otherwise each
            // entry must split into at least three inner parts (title, description, number), which
            // keeps the three lists in step by index.
            if(!StringUtil.extractData(value16).get(0).equalsIgnoreCase("none")) {

                for (int i = 0; i < StringUtil.extractData(value16).size(); i++) {
                    voucher_title.add(StringUtil.extractInnerData(StringUtil.extractData(value16).get(i)).get(0));
                    voucher_desc.add(StringUtil.extractInnerData(StringUtil.extractData(value16).get(i)).get(1));
                    voucher_no.add(StringUtil.extractInnerData(StringUtil.extractData(value16).get(i)).get(2));
                }

            }

            String paypal_client_id = StringUtil.extractData(value17).get(0);

            // Check if outlet exist

                ArrayList<String> du = StringUtil.extractData(value18);
                ArrayList<String> dataList = new ArrayList<>();
                ArrayList<String> dataAddressList = new ArrayList<>();                      // data address
                // Here "none" is compared case-sensitively. An entry with two or more parts adds a
                // name and an address. A one-part entry adds only a name, and only when it is the
                // sole entry: a single "A" gives names ["A"] and no addresses, while one-part
                // entries among several are dropped.
                if(!StringUtil.extractData(value18).get(0).equals("none")) {
                    for(int i =0; i<du.size(); i++){
                        ArrayList<String> dataO = StringUtil.extractInnerData(du.get(i));
                        if(dataO.size() >= 2){
                            dataList.add(dataO.get(0));                                             // data outlet
                            dataAddressList.add(dataO.get(1));
                        }else if(du.size() == 1){
                            dataList.add(dataO.get(0));                                             // data outlet
                        }
                    }
                }

                ArrayList<String> diff_outlet_menu = StringUtil.extractData(value19);
                ArrayList<String> menuList = new ArrayList<>();                      // menu name
                ArrayList<String> menuDesc = new ArrayList<>();                      // menu desc
                // Every menu entry must split into at least two parts, name then description;
                // otherwise get(1) throws.
                if(!StringUtil.extractData(value19).get(0).equals("none")) {
                    for(int i =0; i<diff_outlet_menu.size(); i++){
                        ArrayList<String> dataO = StringUtil.extractInnerData(diff_outlet_menu.get(i));
                        menuList.add(dataO.get(0));
                        menuDesc.add(dataO.get(1));
                    }
                }

                // The four hour lists are kept as extractData returns them, and their raw strings
                // are also passed to setOutletArrayStringData below.
                ArrayList<String> mon = StringUtil.extractData(value20);
                ArrayList<String> monTo = StringUtil.extractData(value21);
                ArrayList<String> tue = StringUtil.extractData(value22);
                ArrayList<String> tueTo = StringUtil.extractData(value23);

                // Debug sizes go to standard output. The size > 3 guard below keeps get(3) from
                // going out of bounds.
                System.out.println("outlet size as " + du.size());
                System.out.println("outlet Address size as " + monTo.size());
                if(du.size() > 3 && monTo.size() > 3){
                    System.out.println("outlet des as " + du.get(3) + " address " + monTo.get(3));
                }


            String message1 = "";
            // The first field of value24 is split on ":". "123:ABC" gives programId "123" and
            // message1 "ABC", which becomes the serial number; a value with no colon gives
            // programId "" and message1 stays ""; "1:2:3" keeps only "1" and "2".
            String programId = StringUtil.extractData(value24).get(0);
            String programSplit[] = programId.split(":");

            if(programSplit.length > 1){
                programId = programSplit[0];
                message1 = programSplit[1];

            }else{
                programId = "";
            }

            ArrayList<String> progress = StringUtil.extractData(value25);

            // Server time is read from the raw p1 text in data.get(0), not from the unwrapped
            // value1.
            String server_time = CommonUtil.getServerTime(data.get(0));


            // The arguments are positional and must match the Program constructor order;
            // programTypeInt comes right after region, the address list comes before the outlet
            // names, and the trailing flags and "0" are fixed.
            programDetails = new Program(String.valueOf(CommonUtil.CONSUMER_ID),
                    title,
                    username,
                    last_name,
                    icnum,
                    email,
                    constactNum,
                    dob,
                    gender,
                    nationality,
                    country,
                    region,
                    programTypeInt,
                    postalCode,
                    address,
                    company_name,
                    company_url,
                    company_detail,
                    merchantTitle,
                    merchantName,
                    merchantDesc,
                    program_logo,
                    program_start_date,
                    terms_conditions,
                    mechanics_text,
                    voucher_title,
                    voucher_desc,
                    voucher_no,
                    paypal_client_id,
                    dataAddressList,
                    dataList,
                    menuList,
                    menuDesc,
                    mon,
                    monTo,
                    tue,
                    tueTo,
                    programId,
                    progress,
                    true,
                    false,
                    server_time,
                    false,
                    "0");

            programDetails.setSerialNumber(message1);
            // The raw strings are stored next to the parsed lists: value14 to value16 for rewards,
            // and value18 to value23 for outlets, menus and hours.
            programDetails.setRewardsArrayStringData(value14,
                    value15,
                    value16
                    );
            programDetails.setOutletArrayStringData(
                    value18,
                    value19,
                    value20,
                    value21,
                    value22,
                    value23
            );


            return programDetails;

        }
        else
            return programDetails;
    }
    /**
     * Builds a voucher-type Program from the 23 raw values. It uses the same unwrapping and the
     * same layout as the card builder for value1 to value11, but a different layout after that. It
     * returns null, not the current programDetails, when the status flag is not "True", and it
     * throws when fields are missing, leaving the caller's catch to handle it.
     */
    private Program CheckValidationForVoucher(ArrayList<String> data){
        String value1 = "", value2 = "", value3 = "", value4 = "", value5 = "", value6 = "", value7 = "", value8 = "";
        String value9 = "", value10 = "", value11 = "", value12 = "", value13 = "", value14 = "", value15 = "",
                value16 = "", value17 = "", value18 = "",
                value19 = "", value20 = "", value21 = "",
                value22 = "", value23 = "";
        value1 = StringUtil.splittingArrayPattern(data.get(0));
        value2 = StringUtil.splittingArrayPattern(data.get(1));
        value3 = StringUtil.splittingArrayPattern(data.get(2));
        value4 = StringUtil.splittingArrayPattern(data.get(3));
        value5 = StringUtil.splittingArrayPattern(data.get(4));
        value6 = StringUtil.splittingArrayPattern(data.get(5));

        value7 = StringUtil.splittingArrayPattern(data.get(6));
        value8 = StringUtil.splittingArrayPattern(data.get(7));
        value9 = StringUtil.splittingArrayPattern(data.get(8));
        value10 = StringUtil.splittingArrayPattern(data.get(9));
        value11 = StringUtil.splittingArrayPattern(data.get(10));
        value12 = StringUtil.splittingArrayPattern(data.get(11));
        value13 = StringUtil.splittingArrayPattern(data.get(12));

        value14 = StringUtil.splittingArrayPattern(data.get(13));
        value15 = StringUtil.splittingArrayPattern(data.get(14));
        value16 = StringUtil.splittingArrayPattern(data.get(15));
        value17 = StringUtil.splittingArrayPattern(data.get(16));
        value18 = StringUtil.splittingArrayPattern(data.get(17));
        value19 = StringUtil.splittingArrayPattern(data.get(18));
        value20 = StringUtil.splittingArrayPattern(data.get(19));
        value21 = StringUtil.splittingArrayPattern(data.get(20));
        value22 = StringUtil.splittingArrayPattern(data.get(21));
        value23 = StringUtil.splittingArrayPattern(data.get(22));

        ArrayList<String> dataT = StringUtil.extractData(value1);


        if(dataT.get(0).equalsIgnoreCase("True")){

//             Set Consumer Info

            String title = StringUtil.extractData(value2).get(0);
            String username = StringUtil.extractData(value2).get(1);
            String last_name = StringUtil.extractData(value2).get(2);
            String icnum = StringUtil.extractData(value2).get(3);
            String email = StringUtil.extractData(value3).get(0);
            String constactNum = StringUtil.extractData(value3).get(1);
            String dob = StringUtil.extractData(value4).get(0);
            String gender = StringUtil.extractData(value4).get(1);
            String nationality = StringUtil.extractData(value5).get(0);
            String country = StringUtil.extractData(value6).get(0);
            String region = StringUtil.extractData(value7).get(0);
            String postalCode = StringUtil.extractData(value7).get(1);
            String address = StringUtil.extractData(value7).get(2);
            String company_name = StringUtil.extractData(value8).get(0);
            String company_url= StringUtil.extractData(value9).get(0);
            String company_detail = StringUtil.extractData(value9).get(1);

            String merchantTitle  = StringUtil.extractInnerData(StringUtil.extractData(value10).get(0)).get(0);
            String merchantName = StringUtil.extractInnerData(StringUtil.extractData(value10).get(0)).get(1);
            String merchantDesc = StringUtil.extractData(value11).get(0);
            // Unlike the card layout, logo and start date are simply the first extracted field,
            // with no trimming of the last character; terms are kept as one string, not a list.
            String program_logo = StringUtil.extractData(value12).get(0);
            String program_start_date = StringUtil.extractData(value13).get(0);
            String terms_conditions = StringUtil.extractData(value14).get(0) ;
            ArrayList<String> mechanics_title = StringUtil.extractData(value15);
            ArrayList<String> mechanics_des = new ArrayList<>();
            ArrayList<String> mechanics_id = new ArrayList<>();

            // Each mechanics entry must split into a description at position 0 and an id at
            // position 1, which keeps the two lists aligned.
            if(!StringUtil.extractData(value15).get(0).equals("none")) {

                for (int i = 0; i < mechanics_title.size(); i++) {
                    ArrayList<String> m1 = StringUtil.extractInnerData(mechanics_title.get(i));
                    mechanics_des.add(m1.get(0));
                    mechanics_id.add(m1.get(1));
                }
            }

                ArrayList<String> du = StringUtil.extractData(value16);
                ArrayList<String> dataList = new ArrayList<>();
                ArrayList<String> dataAddressList = new ArrayList<>();                      // data address
                // Every outlet entry here must have two inner parts. There is no single-entry case
                // as in the card builder, so a one-part entry throws.
                if(!StringUtil.extractData(value16).get(0).equals("none")) {
                    for(int i =0; i<du.size(); i++){
                        ArrayList<String> dataO = StringUtil.extractInnerData(du.get(i));
                        dataList.add(dataO.get(0));                                             // data outlet
                        dataAddressList.add(dataO.get(1));

                    }
                }

                ArrayList<String> mon = StringUtil.extractData(value17);
                ArrayList<String> monTo = StringUtil.extractData(value18);
                ArrayList<String> tue = StringUtil.extractData(value19);
                ArrayList<String> tueTo = StringUtil.extractData(value20);





            // The program id is taken as it is, with no ":" split and no serial number.
            String programId = StringUtil.extractData(value21).get(0);


            ArrayList<String> progress = StringUtil.extractData(value22);

            String server_time = CommonUtil.getServerTime(data.get(0));

            int message2 = 0;

            // Empty, null or "none" text, as judged by checkEmptyNullNone, gives 0. Otherwise "3"
            // parses to 3, and a value such as "2a" throws NumberFormatException, which reaches
            // the caller's catch.
            if(!StringUtil.checkEmptyNullNone(StringUtil.extractData(value23).get(0)))
                message2 = Integer.parseInt(StringUtil.extractData(value23).get(0));
            else
                message2 = 0;

            // Because terms_conditions is a String here, this call resolves to a different Program
            // constructor than the card builder's. Its order puts mechanics ids before
            // descriptions and outlet names before addresses.
            programDetails = new Program(String.valueOf(CommonUtil.CONSUMER_ID),
                    title,
                    username,
                    last_name,
                    icnum,
                    email,
                    constactNum,
                    dob,
                    gender,
                    nationality,
                    country,
                    region,
                    programTypeInt,
                    postalCode,
                    address,
                    company_name,
                    company_url,
                    company_detail,
                    merchantTitle,
                    merchantName,
                    merchantDesc,
                    program_logo,
                    program_start_date,
                    terms_conditions,
                    mechanics_id,
                    mechanics_des,
                    dataList,
                    dataAddressList,
                    mon,
                    monTo,
                    tue,
                    tueTo,
                    programId,
                    progress,
                    true,
                    false,
                    server_time,
                    false,
                    "0");

            // The raw value15 to value20 (mechanics, outlets and the four hour lists) go into the
            // same six slots that the card builder fills with value18 to value23.
            programDetails.setOutletArrayStringData(
                    value15,
                    value16,
                    value17,
                    value18,
                    value19,
                    value20
            );
            programDetails.setManual(message2);
            return programDetails;

        }
        else
            return null;
    }


}
