/*
 * Runs a browse query against a server off the main thread and hands the parsed programs to a
 * caller-supplied Callback. The constructor captures the query settings. doInBackground sends
 * them, with device details from CommonUtil, as a URL-encoded form POST to each given URL, reads
 * the XML reply and passes it to getBrowsePrograms. getBrowsePrograms reads the p1 to p18 values
 * of each info element and hands them to validation, which builds BrowseProgram objects.
 * onPostExecute then reports a non-null list through onSuccess and a null one through onError.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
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
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The String parameters are the endpoint URLs passed to execute, and no progress is published.
 */
public class BrowseTask extends AsyncTask<String, Void, List<BrowseProgram>>
{

    /**
     * Query settings fixed at construction; each is sent as its own form field (country_index,
     * latitude, longitude, program_type and so on, up to keyword) in every request.
     */
    private int countryindex;
    private double latitude;
    private double longitude;
    private int programtype;
    private int filtertype;
    private int subfiltertype;
    private int sorttype;
    private int pagenumber;
    private String keyword;
    /**
     * May be null, in which case onPostExecute drops the result without reporting it.
     */
    private final Callback callback;

    /**
     * Receives the outcome on the main thread: onSuccess gets the parsed list, which can be empty,
     * and onError gets a localized generic message when no list was produced.
     */
    public interface Callback {
        void onSuccess(List<BrowseProgram> result);
        void onError(String msg);
    }

    public BrowseTask(
            int countryindex,
            double latitude,
            double longitude,
            int programtype,
            int filtertype,
            int subfiltertype,
            int sorttype,
            int pagenumber,
            String keyword,
            Callback callback) {
        this.countryindex = countryindex;
        this.latitude = latitude;
        this.longitude = longitude;
        this.programtype = programtype;
        this.filtertype = filtertype;
        this.subfiltertype = subfiltertype;
        this.sorttype = sorttype;
        this.pagenumber = pagenumber;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    protected List<BrowseProgram> doInBackground(String... urls)
    {
        // Stays null unless a request completes. With several URLs it ends as the value from the
        // last one that did not throw, and that value may itself be null if parsing failed; a URL
        // that throws leaves the earlier value in place.
        List<BrowseProgram> response = null;

        for (String value : urls) {
            HttpURLConnection conn = null;
            try
            {
                URL url=new URL(value);

                // Each key and value is URL-encoded separately so that characters such as & or =
                // inside a value cannot split a field. device_type, consumer_application_type and
                // search_mode are sent as fixed numbers.
                String data  = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" +  URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
                data += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
                data += "&" + URLEncoder.encode("latitude", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(latitude), "UTF-8");
                data += "&" + URLEncoder.encode("longitude", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(longitude), "UTF-8");

                data += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(programtype), "UTF-8");
                data += "&" + URLEncoder.encode("filter_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(filtertype), "UTF-8");
                data += "&" + URLEncoder.encode("sub_filter_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(subfiltertype), "UTF-8");
                data += "&" + URLEncoder.encode("sort_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(sorttype), "UTF-8");
                data += "&" + URLEncoder.encode("page_number", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(pagenumber), "UTF-8");
                data += "&" + URLEncoder.encode("search_mode", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(0), "UTF-8");
                // URLEncoder.encode throws on a null keyword, which lands in the catch and leaves
                // this URL without a result.
                data += "&" + URLEncoder.encode("keyword", "UTF-8") + "=" + URLEncoder.encode(keyword, "UTF-8");

                Timber.d("post params: %s", data);

                conn=(HttpURLConnection) url.openConnection();
                // Connecting may take at most 3000 ms, and the read timeout comes from CommonUtil;
                // either timeout raises an exception that the catch logs.
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                conn.setRequestMethod("POST");
                // Output must be enabled before getOutputStream, otherwise the request body cannot
                // be written.
                conn.setDoOutput(true);
                OutputStream os=conn.getOutputStream();
                BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
                writer.write(data);
                writer.flush();
                // Closing the writer sends the whole body before getInputStream waits for the
                // reply.
                writer.close();
                BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder response_XML=new StringBuilder();
                String lineread;
                // readLine drops line breaks, so the reply is joined into one string with no
                // newlines between its lines.
                while ((lineread=reader.readLine()) !=null) {
                    response_XML.append(lineread);
                }
                reader.close();
                String xml = response_XML.toString();

                Timber.d(xml);

                response = getBrowsePrograms(xml);
                os.close();
                conn.connect();
            }
            catch (Exception exp)
            {
                // Any failure, such as a bad URL, a timeout, an HTTP error status making
                // getInputStream throw, or a parse error, is only logged, and the loop moves on to
                // the next URL.
                Timber.e(exp.getMessage());
            }
            finally
            {
                if (conn != null) {
                    // Runs on success and failure alike, so the connection for each URL is
                    // released.
                    conn.disconnect();
                }
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(List<BrowseProgram> result)
    {
        // Runs on the main thread after doInBackground. A null list, whether from a network
        // failure or from a reply with no usable info element, becomes onError.
        if (callback != null) {
            if (result != null) {
                callback.onSuccess(result);
            }
            else {
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
            }
        }
    }

    /**
     * Returns the list built from the last info element in the reply, because resultList is
     * reassigned on each pass. A reply with no info elements yields null. A reply that throws
     * while parsing yields null, or the list from an element handled before the throw.
     */
    private List<BrowseProgram> getBrowsePrograms(String response)
    {
        List<BrowseProgram> resultList = null;
        if (response != null)
        {
            XmlParser xmlParserObj = null;
            try
            {
                xmlParserObj = XmlParser.getInstance();
                Document doc = xmlParserObj.getDomElement(response);
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    final NodeList nodes = doc.getElementsByTagName("info");
                    for (int i = 0; i < nodes.getLength(); i++)
                    {
                        Element element = (Element) nodes.item(i);
                        // The order p1 to p18 matters, because validation reads the values by
                        // position, from index 0 for p1 to index 17 for p18.
                        ArrayList<String> taskInfoList = new ArrayList<>();
                        taskInfoList.add(xmlParserObj.getValue(element, "p1"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p2"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p3"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p4"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p5"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p6"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p7"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p8"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p9"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p10"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p11"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p12"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p13"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p14"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p15"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p16"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p17"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p18"));
                        resultList = validation(taskInfoList);
                    }
                }
            }
            catch (Exception exp)
            {
                // Errors thrown inside validation also end up here; they are logged at debug level
                // and end the loop over info elements.
                Timber.d(exp.getMessage());
            }
        }

        return resultList;
    }

    /**
     * Turns the 18 raw values into BrowseProgram objects by position. Each value goes through
     * splittingArrayPattern and extractData to give a list, and the i-th entry of every list forms
     * the i-th program. For example, if p1List is [a, b] and p2List is [3, 5], two programs are
     * built: the first with a and 3, the second with b and 5.
     */
    private List<BrowseProgram> validation(ArrayList<String> custList)
    {
        List<BrowseProgram> custCategList = null;
        String p1 = "";
        String p2 = "";
        String p3 = "";
        String p4 = "";
        String p5 = "";
        String p6 = "";
        String p7 = "";
        String p8 = "";
        String p9 = "";
        String p10 = "";
        String p11 = "";
        String p12 = "";
        String p13 = "";
        String p14 = "";
        String p15 = "";
        String p16 = "";
        String p17 = "";
        String p18 = "";

        // Expects 18 entries, which getBrowsePrograms always supplies; a shorter non-empty list
        // throws IndexOutOfBoundsException.
        if (custList != null && custList.size() > 0)
        {
            p1 = StringUtil.splittingArrayPattern(custList.get(0));
            p2 = StringUtil.splittingArrayPattern(custList.get(1));
            p3 = StringUtil.splittingArrayPattern(custList.get(2));
            p4 = StringUtil.splittingArrayPattern(custList.get(3));
            p5 = StringUtil.splittingArrayPattern(custList.get(4));
            p6 = StringUtil.splittingArrayPattern(custList.get(5));
            p7 = StringUtil.splittingArrayPattern(custList.get(6));
            p8 = StringUtil.splittingArrayPattern(custList.get(7));
            p9 = StringUtil.splittingArrayPattern(custList.get(8));
            p10 = StringUtil.splittingArrayPattern(custList.get(9));
            p11 = StringUtil.splittingArrayPattern(custList.get(10));
            p12 = StringUtil.splittingArrayPattern(custList.get(11));
            p13 = StringUtil.splittingArrayPattern(custList.get(12));
            p14 = StringUtil.splittingArrayPattern(custList.get(13));
            p15 = StringUtil.splittingArrayPattern(custList.get(14));
            p16 = StringUtil.splittingArrayPattern(custList.get(15));
            p17 = StringUtil.splittingArrayPattern(custList.get(16));
            p18 = StringUtil.splittingArrayPattern(custList.get(17));

            List<String> p1List = StringUtil.extractData(p1);
            List<String> p2List = StringUtil.extractData(p2);
            List<String> p3List = StringUtil.extractData(p3);
            List<String> p4List = StringUtil.extractData(p4);
            List<String> p5List = StringUtil.extractData(p5);
            List<String> p6List = StringUtil.extractData(p6);
            List<String> p7List = StringUtil.extractData(p7);
            List<String> p8List = StringUtil.extractData(p8);
            List<String> p9List = StringUtil.extractData(p9);
            List<String> p10List = StringUtil.extractData(p10);
            List<String> p11List = StringUtil.extractData(p11);
            List<String> p12List = StringUtil.extractData(p12);
            List<String> p13List = StringUtil.extractData(p13);
            List<String> p14List = StringUtil.extractData(p14);
            List<String> p15List = StringUtil.extractData(p15);
            List<String> p16List = StringUtil.extractData(p16);
            List<String> p17List = StringUtil.extractData(p17);
            List<String> p18List = StringUtil.extractData(p18);

            custCategList = new ArrayList<>();

            // A first p1 entry of none, in any letter case, gives an empty, non-null list, so the
            // caller gets onSuccess with no items rather than onError.
            if (p1List.get(0).equalsIgnoreCase("none") ) {
                custCategList.addAll(Collections.<BrowseProgram>emptyList());
            } else {
                // p1List sets the count. Every other list must have at least as many entries, and
                // each p2 entry must parse as an integer. Otherwise the exception reaches
                // getBrowsePrograms and no list from this element is returned.
                for (int i = 0; i < p1List.size(); i++) {
                    custCategList.add(new BrowseProgram(
                            p1List.get(i),
                            Integer.parseInt(p2List.get(i)),
                            p3List.get(i),
                            p4List.get(i),
                            p5List.get(i),
                            p6List.get(i),
                            p7List.get(i),
                            p8List.get(i),
                            p9List.get(i),
                            p10List.get(i),
                            p11List.get(i),
                            p12List.get(i),
                            p13List.get(i),
                            p14List.get(i),
                            p15List.get(i),
                            p16List.get(i),
                            p17List.get(i),
                            p18List.get(i)));
                }
            }
        }

        return custCategList;
    }
}
