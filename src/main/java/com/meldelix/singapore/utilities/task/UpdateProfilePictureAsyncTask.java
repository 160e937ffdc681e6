/*
 * Uploads the profile picture file at CommonUtil.PROFILEPICFILE_TOUPLOAD as a multipart/form-data
 * POST and turns the XML reply into a flat list of strings. doInBackground sends to each URL it is
 * given a set of text fields, taken mostly from CommonUtil statics plus the upload mode and a
 * timestamp fixed at construction, then the image re-encoded as JPEG, and returns the last reply
 * body it read. getTaskResult parses such a reply and, through CheckValidation, appends three
 * values per <info> element to the shared consumerDetails list, which is never cleared.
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

public class UpdateProfilePictureAsyncTask extends AsyncTask<String, Void, String> {

    private String TAG = UpdateProfilePictureAsyncTask.class.getSimpleName();

    /**
     * Holds the body of the last reply read; stays null if every request fails, and a failed later
     * URL leaves an earlier reply in place.
     */
    private String AsyncTaskResult;
    private int EnableThisLog = 1;
    /**
     * Shared accumulator filled by CheckValidation; repeated getTaskResult calls keep appending to
     * it rather than starting fresh.
     */
    private ArrayList<String> consumerDetails = new ArrayList<String>();
    /**
     * Captured once, so every upload made by one task instance sends the same cma_timestamps
     * value.
     */
    private String cmaTimestamps = "";
    private int uploadMode;

    /**
     * Multipart delimiters: each part opens with "--" + boundary + CRLF, and the body ends with
     * "--" + boundary + "--" + CRLF.
     */
    final String end = "\r\n";
    final String twoHyphens = "--";
    final String boundary = "*****++++++************++++++++++++";

    public UpdateProfilePictureAsyncTask(int uploadMode) {
        this.uploadMode = uploadMode;
        cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        // Each param is treated as a target URL, and the same picture is uploaded to each in turn.
        for (String url : params) {
            // gets only the file name from the path
            String path = CommonUtil.PROFILEPICFILE_TOUPLOAD.getPath();
            String[] arrayOfString = path.split("/");

            // The last path segment is the file name, e.g. "/sdcard/pics/me.jpg" splits to ["",
            // "sdcard", "pics", "me.jpg"], giving "me.jpg".
            String fileName = arrayOfString[(arrayOfString.length - 1)];

            URL connectURL;
            HttpURLConnection conn = null;

            try {
                connectURL = new URL(url);
                conn = (HttpURLConnection) connectURL
                        .openConnection();

                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", "multipart/form-data;"
                        + "boundary=" + boundary);

                // With output enabled HttpURLConnection sends the request as POST instead of its
                // default GET.
                conn.setDoOutput(true);

                // Set timeout to 30 seconds
                conn.setConnectTimeout(1000 * 30);

                // Requesting the output stream opens the connection, so the request properties
                // above must be set before this point.
                DataOutputStream ds = new DataOutputStream(
                        conn.getOutputStream());

                // Each text field below is one part: delimiter line, Content-Disposition header,
                // blank line, value, CRLF.
                String payload = "";

                // device type
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"device_type\""
                        + end + end;
                payload += String.valueOf(2);
                payload += end;

                // software version
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"software_version\""
                        + end + end;
                payload += CommonUtil.APP_VERSION;
                payload += end;

                // os version
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"os_version\""
                        + end + end;
                payload += CommonUtil.ANDROID_VERSION;
                payload += end;

                // device model
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"device_model\""
                        + end + end;
                payload += CommonUtil.DEVICE_MODEL;
                payload += end;

                // IMEI
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"device_imei\""
                        + end + end;
                payload += CommonUtil.DEVICE_IMEI;
                payload += end;

                // Timezone
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"time_zone\""
                        + end + end;
                payload += CommonUtil.TIME_ZONE;
                payload += end;

                // Consumer Application type
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"consumer_application_type\""
                        + end + end;
                payload += String.valueOf(1);
                payload += end;

                // Merchant Language ID
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"merchant_language_id\""
                        + end + end;
                payload += String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID);
                payload += end;

                // Consumer Language ID
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"consumer_language_id\""
                        + end + end;
                payload += String.valueOf(CommonUtil
                        .APPLICATION_LANGUAGE_ID);
                payload += end;

                // Action Event
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"action_event\""
                        + end + end;
                payload += String.valueOf(2);
                payload += end;

                // Consumer ID
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"consumer_id\""
                        + end + end;
                payload += String.valueOf(CommonUtil.CONSUMER_ID);
                payload += end;

                // Scanning Photo file name
                payload += twoHyphens + boundary + end;
                // This text part carries only the file name; the file part further down reuses the
                // same field name.
                payload += "Content-Disposition: form-data; name=\"scanning_photo\""
                        + end + end;
                payload += fileName;
                payload += end;

                // Upload Mode
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"upload_mode\""
                        + end + end;
                payload += String.valueOf(uploadMode);
                payload += end;

                // CMA TimeStamps
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"cma_timestamps\""
                        + end + end;
                payload += cmaTimestamps;
                payload += end;

                // device token id
                payload += twoHyphens + boundary + end;
                payload += "Content-Disposition: form-data; name=\"device_token_id\""
                        + end + end;
                payload += String.valueOf(CommonUtil.DEVICE_TOKEN_ID);
                payload += end;

                // Scanning Photo file part
                payload += twoHyphens + boundary + end;
                // The file part header gets no Content-Type; the blank line that ends its headers
                // comes from the separate writeBytes(end) call that follows.
                payload += "Content-Disposition: form-data; name=\"scanning_photo\";filename=\""
                        + fileName + "\"" + end;

                // writeBytes writes only the low byte of each char, so the payload goes out one
                // byte per character.
                ds.writeBytes(payload);
                ds.writeBytes(end);

                // Create a bitmap
                Bitmap bitmap = BitmapFactory
                        .decodeFile(path);
                // decodeFile returns null for a missing or undecodable file; throwing here jumps
                // to the IOException handler with the text parts already written and
                // AsyncTaskResult left unchanged.
                if (bitmap == null) {
                    throw new IOException("Unable to decode " + path);
                }

                // Convert Bitmap to ByteArrayOutputStream
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The picture is always re-encoded as JPEG at quality 50, so the bytes sent are
                // this compressed copy, not the original file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50,
                        byteArrayOutputStream);

                // Read the compressed JPEG bytes back as a stream
                InputStream is = new ByteArrayInputStream(
                        byteArrayOutputStream.toByteArray());

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int length = -1;
                // Copies the JPEG bytes into the request body in chunks of up to 1024 bytes.
                while ((length = is.read(buffer)) != -1) {
                    ds.write(buffer, 0, length);
                }

                // CRLF ends the file part, then the closing delimiter with trailing "--" ends the
                // whole body.
                ds.writeBytes(end);
                ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

                is.close();
                ds.flush();
                // The request body is finished and closed before the reply is read.
                ds.close();

                ByteArrayOutputStream response = new ByteArrayOutputStream();

                // Get the response
                InputStream is1 = conn.getInputStream();
                int ch;
                byte[] b = new byte[1024];
                while ((ch = is1.read(b)) != -1) {
                    // The whole reply is collected first and then decoded with the platform
                    // default charset.
                    response.write(b, 0, ch);
                }

                is1.close();

                AsyncTaskResult = response.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // Runs for each URL whether or not the upload succeeded, releasing that
                    // connection before the next one is opened.
                    conn.disconnect();
                }
            }
        }

        // Returns the reply from the last URL that succeeded, or null when none did.
        return AsyncTaskResult;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /**
     * The reply is not handled here; getTaskResult is a separate public method that must be given
     * the reply string.
     */
    @Override
    protected void onPostExecute(String result) {
    }

    /**
     * With a null result the list is returned as it stands, possibly empty; any exception while
     * parsing is swallowed and whatever was appended so far is returned.
     */
    public ArrayList<String> getTaskResult(String result) {

        if (result != null) {
            try {
                XmlParser parser;
                parser = XmlParser.getInstance();
                Document doc = null;
                doc = parser.getDomElement(result);
                // Elements are read only when the document's string form is not null or blank.
                if (!(ConditionalCheckUtils.isNullOrBlank(doc.toString()))) {
                    NodeList nl = doc.getElementsByTagName("info");
                    // looping over the <info> nodes
                    for (int i = 0; i < nl.getLength(); i++) {

                        ArrayList<String> getnode = new ArrayList<String>();

                        Element e = (Element) nl.item(i);

                        // Reads the p1, p2 and p3 child values of this <info> element, kept in
                        // that order for CheckValidation.
                        String status = parser.getValue(e, "p1");
                        String response = parser.getValue(e, "p2");
                        String awardType = parser.getValue(e, "p3");

                        getnode.add(status);
                        getnode.add(response);
                        getnode.add(awardType);

                        // CheckValidation appends to consumerDetails and returns that same list,
                        // so the assignment does not reset it; two <info> elements yield six
                        // entries, ordered p1, p2, p3, p1, p2, p3.
                        consumerDetails = CheckValidation(getnode);
                    }

                }

            } catch (Exception e) {
            }
        }
        return consumerDetails;
    }

    /**
     * Expects at least three entries in array; all three values are extracted before any is added,
     * so if one extraction throws, nothing from that element is appended and the exception reaches
     * getTaskResult's catch.
     */
    private ArrayList<String> CheckValidation(ArrayList<String> array) {

        String split_p1 = StringUtil.splittingArrayPattern(array.get(0));
        String split_p2 = StringUtil.splittingArrayPattern(array.get(1));
        String split_p3 = StringUtil.splittingArrayPattern(array.get(2));

        // Only the first value that extractData yields for each field is kept; an empty result
        // makes get(0) throw.
        String p1 = StringUtil.extractData(split_p1).get(0);
        String p2 = StringUtil.extractData(split_p2).get(0);
        String p3 = StringUtil.extractData(split_p3).get(0);

        consumerDetails.add(p1);
        consumerDetails.add(p2);
        consumerDetails.add(p3);

        return consumerDetails;

    }

}
