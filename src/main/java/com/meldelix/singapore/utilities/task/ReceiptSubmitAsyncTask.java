/*
 * Uploads the image at CommonUtil.RECEIPT_TOUPLOAD as a multipart/form-data POST, together with
 * device, consumer and receipt fields, and parses the server's XML reply. The constructor stores
 * the receipt fields and takes one timestamp, so every URL passed to execute is sent that same
 * timestamp. doInBackground posts the whole form to each URL in turn and returns the raw reply
 * text. A caller then passes that text to getTaskResult, which flattens it into a list of strings.
 * That list lives in the shared receiptDetails field and grows with each call.
 */
package com.meldelix.singapore.utilities.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Input values are upload URLs and progress is unused. The output is the reply body of the last
 * upload that succeeded, or null.
 */
public class ReceiptSubmitAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Multipart framing: each part ends with a line of twoHyphens + boundary, and the body closes
     * with twoHyphens + boundary + twoHyphens. The boundary must be the same string declared in
     * the Content-Type header.
     */
    final String end = "\r\n";
    final String twoHyphens = "--";
    final String boundary =  "*****++++++************++++++++++++";
    private  int EnableThisLog=1;
    private int uploadMode;
    /**
     * Set in the constructor rather than at send time, so a task executed later still reports the
     * moment it was created.
     */
    private String cmaTimestamps = "";
    /**
     * Overwritten only when a reply is read in full. With several URLs, a failure on a later URL
     * leaves the earlier reply here, and it stays null if every URL fails.
     */
    private String AsyncTaskResult;
    private String TAG = ReceiptSubmitAsyncTask.class.getSimpleName();
    /**
     * Shared by getTaskResult and CheckValidation, and only ever appended to. Parsing the same
     * one-info reply twice therefore yields six entries, not three.
     */
    private ArrayList<String> receiptDetails = new ArrayList<>();
    private String merchantID, programID, outletID, receiptNo, amount, receiptDate,countryIndex;


    public ReceiptSubmitAsyncTask(int uploadMode, String countryIndex, String merchantID, String programID, String outletID, String receiptNo, String amount, String receiptDate) {
        this.uploadMode = uploadMode;
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();

        this.countryIndex=countryIndex;
        this.merchantID = merchantID;
        this.programID = programID;
        this.outletID = outletID;
        this.receiptNo = receiptNo;
        this.amount = amount;
        this.receiptDate = receiptDate;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * The try/catch sits inside the loop, so an IOException on one URL is printed and the loop
     * moves on to the next URL with the same file and fields.
     */
    @Override
    protected String doInBackground(String... URLs) {
        int bytesRead;
        for (String url : URLs) {
            HttpURLConnection conn = null;
            try {

                // receipt file name
                String upLoadServerUri = null;
                String fileName = "";

                String sourceFileUri = CommonUtil.RECEIPT_TOUPLOAD.getPath();
                // The file name is the text after the last '/' of the source path, e.g.
                // "/x/y/r.jpg" gives "r.jpg"; a path with no '/' is used whole.
                String[] RS = sourceFileUri.split("/");
                String file = RS[(RS.length - 1)];
                fileName = file;

                upLoadServerUri = url;

                URL url2 = new URL(upLoadServerUri);

                conn = (HttpURLConnection) url2.openConnection();
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                // The boundary here must match the delimiter lines written into the body, or the
                // server cannot split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                // Requesting output makes HttpURLConnection send a POST instead of the default
                // GET.
                conn.setDoOutput(true);
                conn.setConnectTimeout(30000);//30 seconds

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                String connstr = "";

                // device_type
                connstr += twoHyphens + boundary + end;
                // The boundary line written above opens the first part. After that, each part's
                // closing boundary line also opens the next part, so no separate opener is needed.
                connstr += "Content-Disposition: form-data; name=\"device_type\"" + end + end;
                connstr += String.valueOf(2) + end;
                connstr += twoHyphens + boundary + end;

                // software_version
                connstr += "Content-Disposition: form-data; name=\"software_version\"" + end + end;
                connstr += CommonUtil.APP_VERSION + end;
                connstr += twoHyphens + boundary + end;

                // os_version
                connstr += "Content-Disposition: form-data; name=\"os_version\"" + end + end;
                connstr += CommonUtil.ANDROID_VERSION + end;
                connstr += twoHyphens + boundary + end;

                // device_model
                connstr += "Content-Disposition: form-data; name=\"device_model\"" + end + end;
                connstr += CommonUtil.DEVICE_MODEL + end;
                connstr += twoHyphens + boundary + end;

                // device_imei
                connstr += "Content-Disposition: form-data; name=\"device_imei\"" + end + end;
                connstr += CommonUtil.DEVICE_IMEI + end;
                connstr += twoHyphens + boundary + end;

                // time_zone
                connstr += "Content-Disposition: form-data; name=\"time_zone\"" + end + end;
                connstr += CommonUtil.TIME_ZONE + end;
                connstr += twoHyphens + boundary + end;

                // consumer_application_type
                connstr += "Content-Disposition: form-data; name=\"consumer_application_type\"" + end + end;
                connstr += String.valueOf(1) + end;
                connstr += twoHyphens + boundary + end;

                // merchant_language_id
                connstr += "Content-Disposition: form-data; name=\"merchant_language_id\"" + end + end;
                connstr += String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID) + end;
                connstr += twoHyphens + boundary + end;

                // consumer_id
                connstr += "Content-Disposition: form-data; name=\"consumer_id\"" + end + end;
                connstr += String.valueOf(CommonUtil.CONSUMER_ID) + end;
                connstr += twoHyphens + boundary + end;

                // scanning_photo
                connstr += "Content-Disposition: form-data; name=\"scanning_photo\"" + end + end;
                // scanning_photo is sent twice under the same name: here as a text field holding
                // the file name, and again as the file part at the end.
                connstr += fileName + end;
                connstr += twoHyphens + boundary + end;

                // upload_mode
                connstr += "Content-Disposition: form-data; name=\"upload_mode\"" + end + end;
                connstr += String.valueOf(this.uploadMode) + end;
                connstr += twoHyphens + boundary + end;

                // timestamps
                connstr += "Content-Disposition: form-data; name=\"timestamps\"" + end + end;
                connstr += this.cmaTimestamps + end;
                connstr += twoHyphens + boundary + end;

                // device_token_id
                connstr += "Content-Disposition: form-data; name=\"device_token_id\"" + end + end;
                connstr += String.valueOf(CommonUtil.DEVICE_TOKEN_ID) + end;
                connstr += twoHyphens + boundary + end;

                //country_index
                connstr += "Content-Disposition: form-data; name=\"country_index\"" + end + end;
                connstr += String.valueOf(this.countryIndex) + end;
                connstr += twoHyphens + boundary + end;


                // merchant_id
                connstr += "Content-Disposition: form-data; name=\"merchant_id\"" + end + end;
                // String.valueOf turns a null field into the text "null" instead of failing, so a
                // missing id reaches the server as that word.
                connstr += String.valueOf(this.merchantID) + end;
                connstr += twoHyphens + boundary + end;

                // program_id
                connstr += "Content-Disposition: form-data; name=\"program_id\"" + end + end;
                connstr += String.valueOf(this.programID) + end;
                connstr += twoHyphens + boundary + end;

                // outlet_id
                connstr += "Content-Disposition: form-data; name=\"outlet_id\"" + end + end;
                connstr += String.valueOf(this.outletID) + end;
                connstr += twoHyphens + boundary + end;

                // receipt_no
                connstr += "Content-Disposition: form-data; name=\"receipt_no\"" + end + end;
                connstr += String.valueOf(this.receiptNo) + end;
                connstr += twoHyphens + boundary + end;

                // amount
                connstr += "Content-Disposition: form-data; name=\"amount\"" + end + end;
                connstr += String.valueOf(this.amount) + end;
                connstr += twoHyphens + boundary + end;

                // receipt_date
                connstr += "Content-Disposition: form-data; name=\"receipt_date\"" + end + end;
                connstr += String.valueOf(this.receiptDate) + end;
                connstr += twoHyphens + boundary + end;

                // image file
                connstr += "Content-Disposition: form-data; name=\"scanning_photo\";filename=\"" + fileName + "\"" + end;
                // writeBytes keeps only the low byte of each char, so every field is written one
                // byte per character.
                dos.writeBytes(connstr + end);

                // The file is decoded and re-encoded as JPEG at quality 50, so the server gets a
                // recompressed image whatever the source format. If decoding fails, the fields
                // already written are abandoned when finally disconnects.
                Bitmap bm = BitmapFactory.decodeFile(sourceFileUri);
                if (bm == null) {
                    throw new IOException("Receipt image could not be decoded: " + sourceFileUri);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                // The compressed bytes are wrapped in a stream so they can be copied in 1024-byte
                // chunks into the request body.
                InputStream in = new ByteArrayInputStream(bos.toByteArray());

                // buffer for copying the compressed image
                byte[] buffer = new byte[1024];

                // read the image and write it into the form
                while ((bytesRead = in.read(buffer)) != -1) {
                    dos.write(buffer, 0, bytesRead);
                }

                // The CRLF after the image bytes puts the closing delimiter on its own line, as
                // multipart requires.
                dos.writeBytes(end);

                // close streams

                dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
                // The image stream is closed after the closing delimiter has been written.
                in.close();

                // The body must be flushed and closed before getInputStream, which sends the
                // request and waits for the reply.
                dos.flush(); // finish upload...
                dos.close(); // close...

                StringBuffer sb = new StringBuffer();

                int ch;
                // For an HTTP error status getInputStream throws IOException, so error replies
                // count as failures and leave AsyncTaskResult unchanged.
                InputStream is = conn.getInputStream();
                buffer = new byte[1024];
                // The whole reply is collected first and then decoded, using the platform default charset.
                ByteArrayOutputStream resp = new ByteArrayOutputStream();
                while ((ch = is.read(buffer)) != -1)
                    resp.write(buffer, 0, ch);
                is.close();
                sb.append(resp.toString());

                AsyncTaskResult = sb.toString();
            } catch (MalformedURLException ex) {

                // A bad URL is logged and skipped, and the remaining URLs are still tried.
                ex.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // Disconnecting in finally releases the connection whether the upload
                    // succeeded or threw.
                    conn.disconnect();
                }
            }
        }

        // Returns the field rather than a local variable, so the value comes from the last
        // successful URL, not necessarily the last URL.
        return AsyncTaskResult;
    }


    /**
     * Does nothing, so the returned reply is neither parsed nor delivered here.
     */
    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * For each info element, reads the p1, p2 and p3 values and passes them to CheckValidation,
     * which appends three entries; two info elements give six. A null reply, or any exception,
     * returns the list as filled so far without reporting the failure.
     */
    public ArrayList<String> getTaskResult(String taskResult) {
        if (null != taskResult) {

            try {
                XmlParser parser = XmlParser.getInstance();
                Document doc;
                doc = parser.getDomElement(taskResult);
                // The document is only searched when its string form is not null or blank.
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    NodeList nodes = doc.getElementsByTagName("info");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        ArrayList<String> arraySubmitData = new ArrayList<String>();
                        arraySubmitData.add(parser.getValue(e, "p1"));
                        arraySubmitData.add(parser.getValue(e, "p2"));
                        arraySubmitData.add(parser.getValue(e, "p3"));
                        receiptDetails = CheckValidation(arraySubmitData);
                    }
                }
            } catch (Exception x) {
            }
        }
        // Returns the shared list itself, so later calls keep changing what an earlier caller
        // holds.
        return receiptDetails;
    }

    /**
     * Helper method. Extracts the first value of p1, p2 and p3 and appends them to the receipt details.
     *
     */
    private ArrayList<String> CheckValidation(ArrayList<String> arrayDataList) {
        ArrayList<String> strSplitList;

        // All three values go through splittingArrayPattern and then extractData, and only element
        // 0 of each result is kept. Nothing is appended until all three extractions succeed, so an
        // empty extraction throws before this info element adds anything.
        String p1_split = StringUtil.splittingArrayPattern(arrayDataList.get(0));
        String p2_split = StringUtil.splittingArrayPattern(arrayDataList.get(1));
        String p3_split = StringUtil.splittingArrayPattern(arrayDataList.get(2));

        strSplitList = StringUtil.extractData(p1_split); //extract value
        String p1 = strSplitList.get(0);

        strSplitList = StringUtil.extractData(p2_split); //extract value
        String p2 = strSplitList.get(0);

        strSplitList = StringUtil.extractData(p3_split); //extract value
        String p3 = strSplitList.get(0);

        receiptDetails.add(p1);
        receiptDetails.add(p2);
        receiptDetails.add(p3);

        return receiptDetails;
    }

}
