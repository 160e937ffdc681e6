/*
 * Sends a password change request off the main thread and reports the server's reply through a
 * caller-supplied Callback. The constructor stores the old and new passwords and the current time
 * stamp. doInBackground posts them as a URL-encoded form to the first URL, along with device and
 * consumer details from CommonUtil. getTaskResult and CheckValidationAction then reduce the XML
 * reply to two strings. onPostExecute passes that pair to onSuccess, or a generic message to
 * onError when it is null.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;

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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

public class ChangePasswordAsyncTask extends AsyncTask<String, Void, List<String>>
{
    private final Callback callback;

    /**
     * onSuccess gets a two-item list: the first value extracted from p1, then the first value
     * extracted from p2.
     */
    public interface Callback {
        void onSuccess(List<String> result);
        void onError(String msg);
    }

    private String consumerOldPassword;
    private String consumerNewPassword;
    private String cmaTimestamps;

    public ChangePasswordAsyncTask(String consumerOldPassword, String consumerNewPasword, Callback callback){
        super();

        cmaTimestamps  = "";
        this.consumerOldPassword = consumerOldPassword;
        this.consumerNewPassword = consumerNewPasword;
        // The time stamp is taken when the task is built, not when it runs, so a task built early
        // and executed later sends the earlier time.
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    @Override
    protected List<String> doInBackground(String... urls)
    {
        List<String> result=null;
        HttpURLConnection conn=null;
        BufferedReader reader=null;
        try
        {
            // Only the first URL is used. Calling execute with no URLs throws here, and the task
            // then reports onError.
            URL url=new URL(urls[0]);

            String data  = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            data += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            data += "&" +  URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");
            data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
            // action_event is always 1 for this task, and cma_timestamps carries the time captured
            // in the constructor.
            data += "&" + URLEncoder.encode("action_event", "UTF-8") + "=" + URLEncoder.encode("1", "UTF-8");
            data += "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" + URLEncoder.encode(cmaTimestamps, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_old_password", "UTF-8") + "=" + URLEncoder.encode(consumerOldPassword, "UTF-8");
            data += "&" + URLEncoder.encode("consumer_new_password", "UTF-8") + "=" + URLEncoder.encode(consumerNewPassword, "UTF-8");

            conn=(HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os=conn.getOutputStream();
            BufferedWriter writer=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
            writer.write(data);
            writer.flush();
            writer.close();
            // getInputStream is called only after the writer is closed, so the server has the full
            // form before the reply is read.
            reader=new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder response_XML=new StringBuilder();
            String lineread;
            while ((lineread=reader.readLine()) !=null) {
                response_XML.append(lineread);
            }
            String xml = response_XML.toString();

            Timber.d(xml);

            result= getTaskResult(xml);
            os.close();
            conn.connect();
        }
        catch (Exception exp)
        {
            // Any failure leaves result null, which onPostExecute turns into onError.
            Timber.e(exp.getMessage());
        }
        finally
        {
            // The reader is closed here rather than inside the try, so it is released even when
            // reading or parsing throws.
            ConnectionUtil.closeQuietly(reader);
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(List<String> result)
    {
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
     * resultList is reassigned for each info element, so only the last one counts. A reply with no
     * info elements gives null, as does an exception before any element is handled.
     */
    private List<String> getTaskResult(String response)
    {
        List<String> resultList = null;
        if (response != null)
        {
            XmlParser xmlParserObj;
            try
            {
                xmlParserObj = XmlParser.getInstance();
                Document doc = xmlParserObj.getDomElement(response);
                if(!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    final NodeList nodes = doc.getElementsByTagName("info");
                    for (int i = 0; i < nodes.getLength(); i++)
                    {
                        Element element = (Element) nodes.item(i);
                        ArrayList<String> taskInfoList = new ArrayList<>();
                        taskInfoList.add(xmlParserObj.getValue(element, "p1"));
                        taskInfoList.add(xmlParserObj.getValue(element, "p2"));
                        resultList = CheckValidationAction(taskInfoList);
                    }
                }
            }
            catch (Exception exp)
            {
                Timber.e(exp.getMessage());
            }
        }
        return resultList;
    }

    /**
     * Keeps only the first entry extracted from each of p1 and p2, in that order. An empty
     * extracted list throws IndexOutOfBoundsException, which getTaskResult catches, so the task
     * ends with onError.
     */
    private List<String> CheckValidationAction(ArrayList<String> custList)
    {
        List<String> custCategList = null;
        String isSuccessful = "";
        String isMsg = "";

        if (custList != null && custList.size() > 0)
        {
            isSuccessful = StringUtil.splittingArrayPattern(custList.get(0));
            isMsg = StringUtil.splittingArrayPattern(custList.get(1));

            List<String> p1List = StringUtil.extractData(isSuccessful);
            List<String> p2List = StringUtil.extractData(isMsg);
            isSuccessful = p1List.get(0);
            isMsg = p2List.get(0);
            custCategList = new ArrayList<>();
            custCategList.add(isSuccessful);
            custCategList.add(isMsg);
        }

        return custCategList;
    }

}
