/*
 * Posts a fixed set of device and consumer fields to one or more URLs on a background thread and
 * turns the XML reply into a list of MemberDetails, which goes to a listener on the UI thread.
 * doInBackground sends one POST per URL, and getMemberDetails reads p1 to p13 from each info
 * element. CheckValidation splits p3 to p13 into parallel lists through getListOfItems, which cuts
 * text at asterisks, and builds one record per position. Errors are logged and yield null, which
 * onPostExecute reports as onError.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;
import android.util.Log;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.utilities.object.MemberDetails;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One execute per instance, and results are returned only through the listener.
 */
public class MemberDetailsAsyncTask extends AsyncTask<String, Void, List<MemberDetails>> {

    private String TAG = MemberDetailsAsyncTask.class.getSimpleName();
    /**
     * onPostExecute uses the listener without a null check, so the constructor must be given a
     * non-null listener.
     */
    private final MemberListener listener;

    public interface MemberListener {
        void onSuccess(List<MemberDetails> memberDetailsList);

        void onError(String message);

    }

    public MemberDetailsAsyncTask(MemberListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<MemberDetails> doInBackground(String... arg0) {
        // Reassigned for each URL whose reply is read, so with several URLs the result comes from
        // the last one that got that far. A request that fails before parsing leaves the earlier
        // value in place.
        List<MemberDetails> asyncTaskResult = null;
        for (String anArg0 : arg0) {
            // Declared for each URL so the finally block can disconnect every connection,
            // including after an exception.
            HttpURLConnection conn = null;
            try {
                URL url = new URL(anArg0);
                String postValues = URLEncoder.encode("device_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                postValues += "&" + URLEncoder.encode("software_version", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                postValues += "&" + URLEncoder.encode("os_version", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                postValues += "&" + URLEncoder.encode("phone_model", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                postValues += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                postValues += "&" + URLEncoder.encode("time_zone", "UTF-8") + "="
                        + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                // Application type, language id and country index are literal values here rather
                // than CommonUtil fields, so every request sends the same ones.
                postValues += "&" + URLEncoder.encode("consumer_application_type", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(28), "UTF-8");
                postValues += "&" + URLEncoder.encode("consumer_language_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                postValues += "&" + URLEncoder.encode("consumer_id", "UTF-8")
                        + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
                postValues += "&" + URLEncoder.encode("country_index", "UTF-8") + "="
                        + URLEncoder.encode(String.valueOf(191), "UTF-8");
                System.out.println("postValues " + postValues);

                conn = (HttpURLConnection) url.openConnection();
                // The connect timeout is a fixed 3000 ms, while the read timeout comes from
                // CommonUtil.HTTPCONNWAIT_TIMEOUT.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(postValues);
                writer.flush();
                // Closing the writer pushes out the buffered body, which the server needs before
                // the reply can be read.
                writer.close();

                // getInputStream throws for an HTTP error status of 400 or above, so such replies
                // go to the catch and leave asyncTaskResult unchanged.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                String asyncTaskResult1 = sb.toString();
                System.out.println("asyncTaskResult member details " + asyncTaskResult1);
                // getMemberDetails catches its own parse errors and returns null, and that null
                // replaces any earlier result.
                asyncTaskResult = getMemberDetails(asyncTaskResult1);
                reader.close();
                os.close();
                conn.connect();
            } catch (Exception e) {
                // The error is only logged, and the loop goes on to the next URL.
                Log.e(TAG, "doInBackground: " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return asyncTaskResult;

    }

    @Override
    protected void onPostExecute(List<MemberDetails> memberDetailsList) {
        // A null list, from a failed request or a reply with no info elements, becomes onError
        // with a fixed message. An empty list still goes to onSuccess.
        if (memberDetailsList != null) {
            listener.onSuccess(memberDetailsList);
        } else {
            listener.onError("Something went wrong...");
        }
    }

    /**
     * Returns the CheckValidation result for the last info element, because each pass overwrites
     * memberDetailsList. Returns null for a null reply, for no info elements, or for an error
     * before the first element.
     */
    private List<MemberDetails> getMemberDetails(String doc) {
        List<MemberDetails> memberDetailsList = null;
        if (doc != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc1 = parser.getDomElement(doc);
                if (!ConditionalCheckUtils.isNullOrBlank(doc1.toString())) {
                    NodeList nl = doc1.getElementsByTagName("info");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        // Indexes 0 to 12 hold p1 to p13, which are the positions CheckValidation
                        // reads.
                        List<String> dataList = new ArrayList<>();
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
                        memberDetailsList = CheckValidation(dataList);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "getMemberDetails: " + e.getMessage());
            }
        }
        return memberDetailsList;
    }

    /**
     * Builds one MemberDetails per item of the p3 list and reads every other list at the same
     * index. Each of p4 to p12 must therefore yield at least as many items, or get(i) throws and
     * getMemberDetails catches the error.
     */
    private List<MemberDetails> CheckValidation(List<String> dataList) {
        if (dataList != null && dataList.size() > 0) {
            List<MemberDetails> finalDetailsList = new ArrayList<>();
            CommonUtil.splittingarraypattern(dataList.get(0));
            CommonUtil.splittingarraypattern(dataList.get(1));
            String p3 = CommonUtil.splittingarraypattern(dataList.get(2));
            String p4 = CommonUtil.splittingarraypattern(dataList.get(3));
            String p5 = CommonUtil.splittingarraypattern(dataList.get(4));
            String p6 = CommonUtil.splittingarraypattern(dataList.get(5));
            String p7 = CommonUtil.splittingarraypattern(dataList.get(6));
            String p8 = CommonUtil.splittingarraypattern(dataList.get(7));
            String p9 = CommonUtil.splittingarraypattern(dataList.get(8));
            String p10 = CommonUtil.splittingarraypattern(dataList.get(9));
            String p11 = CommonUtil.splittingarraypattern(dataList.get(10));
            String p12 = CommonUtil.splittingarraypattern(dataList.get(11));
            String p13 = CommonUtil.splittingarraypattern(dataList.get(12));

            System.out.println("welcomeData p6 " + p6);

            // Each field becomes a list of asterisk-terminated items, and the lists are parallel,
            // so item i of each one belongs to record i.
            List<String> memberNumberData = getListOfItems(p3);
            List<String> memberSinceData = getListOfItems(p4);
            List<String> favoriteProductData = getListOfItems(p5);
            List<String> favoriteBrandData = getListOfItems(p6);
            List<String> favoriteShopData = getListOfItems(p7);
            List<String> firstPurchaseDateData = getListOfItems(p8);
            List<String> lastPurchaseDateData = getListOfItems(p9);
            List<String> totalVisitsData = getListOfItems(p10);
            List<String> memberIdData = getListOfItems(p11);
            List<String> merchantLanguageIdData = getListOfItems(p12);
            List<String> countryIndexData = getListOfItems(p13);

            System.out.println("welcomeData size" + favoriteBrandData.size());
            // The first item is printed only when p6 yields items.
            if (!favoriteBrandData.isEmpty()) {
                System.out.println("welcomeData " + favoriteBrandData.get(0));
            }
            // For example, if p3 yields ["A","B"] and p13 yields ["X"], two records are built, one
            // from item 0 and one from item 1 of p3 to p12, and both get country index X. When p3
            // yields no items the loop never runs and an empty list is returned.
            for (int i = 0; i < memberNumberData.size(); i++) {
                finalDetailsList.add(new MemberDetails(memberNumberData.get(i), memberSinceData.get(i),
                        favoriteProductData.get(i), favoriteBrandData.get(i), favoriteShopData.get(i),
                        firstPurchaseDateData.get(i), lastPurchaseDateData.get(i), totalVisitsData.get(i),
                        memberIdData.get(i), merchantLanguageIdData.get(i), countryIndexData.get(0)));
            }
            return finalDetailsList;
        } else {
            return null;
        }
    }

    /**
     * Splits the text left by CommonUtil.splittingpattern at each asterisk and keeps the text
     * before each one, dropping anything after the last asterisk. For example, "a*b*c" gives
     * ["a","b"], "a**" gives ["a",""], and text with no asterisk gives an empty list.
     */
    private List<String> getListOfItems(String value) {
        String favoriteBrand = CommonUtil.splittingpattern(value);
        // "[*]" is a character class, so it matches a literal asterisk without escaping.
        Pattern p = Pattern.compile("[*]");
        Matcher m = p.matcher(favoriteBrand);
        List<String> favoriteBrandData = new ArrayList<>();
        int firstIndex = 0;
        while (m.find()) {
            favoriteBrandData.add(favoriteBrand.substring(firstIndex,
                    m.start()));
            // The next item starts just past the matched asterisk.
            firstIndex = m.end();
        }
        return favoriteBrandData;
    }
}
