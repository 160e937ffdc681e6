/*
 * Fetches a category list from a server in the background and hands it to a Callback on the UI
 * thread. doInBackground posts device details and the consumer id to each given URL, reads the XML
 * reply and parses it with getCategoryList. getCategoryList reads three '*'-separated fields, p1
 * to p3, from each <info> element and pairs them by index into Category objects. The last non-null
 * list produced across all URLs is returned, and onPostExecute calls onSuccess with it, or onError
 * when every attempt failed or yielded nothing.
 */
package com.meldelix.singapore.rewards;

import android.os.AsyncTask;
import android.util.Log;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;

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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CategoryAsyncTask extends AsyncTask<String, Void, List<Category>> {
    private String TAG = CategoryAsyncTask.class.getSimpleName();
    /**
     * Set once at construction; it receives either onSuccess or onError when onPostExecute runs.
     */
    private final Callback callback;

    public CategoryAsyncTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected List<Category> doInBackground(String... params) {
        String stringUrl;
        List<Category> categoryList = null;
        // Every URL is tried. A later URL's parsed list replaces an earlier one, but a failed or
        // unparsable response leaves the earlier list in place.
        for (String param : params) {
            stringUrl = param;
            HttpURLConnection urlConn = null;
            try {
                // instantiate the url object
                URL url = new URL(stringUrl);
                String data = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
                data += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
                data += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
                // The key names here are phone_model and phone_imei, and consumer_id from
                // CommonUtil.CONSUMER_ID is added, unlike the merchant details request.
                data += "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
                data += "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
                data += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
                data += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(28), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
                data += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");

                //connect to url
                urlConn = (HttpURLConnection) url.openConnection();
                // The connect timeout is 3000 ms and the read timeout is
                // CommonUtil.HTTPCONNWAIT_TIMEOUT; a timeout surfaces as an IOException caught
                // below.
                urlConn.setConnectTimeout(3000);
                urlConn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
                urlConn.setRequestMethod("POST");
                // write the post data to server
                urlConn.setDoOutput(true);
                OutputStream os = urlConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(data);
                writer.flush();
                writer.close();

                // read the output from the server
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                reader.close();

                // Parsing happens on the background thread, so onPostExecute only receives ready
                // Category objects.
                List<Category> parsed = getCategoryList(stringBuilder.toString());
                if (parsed != null) {
                    categoryList = parsed;
                }

                os.close();
                urlConn.connect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // I/O errors, including HTTP error statuses that make getInputStream throw, are
                // printed and the loop continues with the next URL.
                e.printStackTrace();
            } finally {
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        }
        // Null when no URL produced a parsed list; onPostExecute turns that into an onError call.
        return categoryList;
    }

    @Override
    protected void onPostExecute(List<Category> xmlresponse) {
        // Runs on the main thread, so callback implementations may update views directly.
        if (xmlresponse != null) {
            callback.onSuccess(xmlresponse);
        } else {
            // This fixed message is the only error detail passed on; the underlying exception was
            // only printed.
            callback.onError("Something went wrong...");
        }
    }

    /**
     * Public, so a caller can also parse a reply it already has. Returns null for null input, for
     * a document with no <info> element, or when parsing throws before any element succeeds.
     */
    public List<Category> getCategoryList(String xml) {
        List<Category> categoryList = null;

        if (xml != null) {
            try {
                XmlParser parser = XmlParser.getInstance();
                // getting DOM element
                Document doc = parser.getDomElement(xml);
                if (!ConditionalCheckUtils.isNullOrBlank(doc.toString())) {
                    // When several <info> elements exist, each replaces the previous list, so only
                    // the last element's categories are returned.
                    NodeList nl = doc.getElementsByTagName("info");

                    // looping through all item nodes <item>
                    for (int i = 0; i < nl.getLength(); i++) {
                        ArrayList<String> pattern = new ArrayList<>();
                        Element e = (Element) nl.item(i);
                        CommonUtil.splittingpattern(parser.getValue(e, "info"));
                        pattern.add(parser.getValue(e, "p1"));
                        pattern.add(parser.getValue(e, "p2"));
                        pattern.add(parser.getValue(e, "p3"));
                        categoryList = CheckValidation(pattern);
                    }
                }
            } catch (Exception ex) {
                // Exceptions, including IndexOutOfBoundsException from mismatched list lengths in
                // CheckValidation, are logged, and the list from the last element that succeeded
                // is returned, or null if none did.
                Log.e(TAG, "getCategoryList: " + ex.getMessage());
            }
        }
        return categoryList;
    }

    /**
     * Pairs ids, names and descriptions by position. With id items [1, 2], name items [A, B] and
     * description items [x, y], it builds Category(1, A, x) and Category(2, B, y).
     */
    private List<Category> CheckValidation(ArrayList<String> mylist) {
        List<Category> categoryList = null;
        if (mylist != null) {
            if (mylist.size() > 0) {
                categoryList = new ArrayList<>();
                //need to split the list item first based on array pattern
                String categoryids_details_split_pattern = CommonUtil.splittingarraypattern(mylist.get(0));
                String categorynames_details_split_pattern = CommonUtil.splittingarraypattern(mylist.get(1));
                String categoryDesc_details_split_pattern = CommonUtil.splittingarraypattern(mylist.get(2));

                ArrayList<String> categoryiditems = getListOfItems(categoryids_details_split_pattern);
                ArrayList<String> categorynameitems = getListOfItems(categorynames_details_split_pattern);
                ArrayList<String> categorydescitems = getListOfItems(categoryDesc_details_split_pattern);

                //add the category list
                for (int q = 0; q < categoryiditems.size(); q++) {
                    // The id list sets the count, so the name and description lists need at least
                    // as many items; extra items are ignored, and too few throw
                    // IndexOutOfBoundsException.
                    Category category = new Category(categoryiditems.get(q), categorynameitems.get(q),
                            categorydescitems.get(q));
                    categoryList.add(category);
                }
            }
        }
        return categoryList;
    }

    /**
     * Uses the same '*' splitting as the merchant details task: text between consecutive '*'
     * markers becomes an item, text after the last '*' is dropped, and a string with no '*' gives
     * an empty list.
     */
    private ArrayList<String> getListOfItems(String pattern_array) {
        ArrayList<String> mylistitems;
        String details = CommonUtil.splittingpattern(pattern_array);
        mylistitems = new ArrayList<>();
        Matcher match1 = Pattern.compile("[*]").matcher(details);
        int mylastmatch = 0;
        while (match1.find()) {
            //here we need to get the substring based on the match pattern found
            String detail = details.substring(mylastmatch, match1.start());
            //another match found
            mylastmatch = match1.end();
            //add to the arraylist
            mylistitems.add(detail);
        }
        return mylistitems;
    }

    /**
     * Implemented by the caller to receive the outcome on the main thread.
     */
    public interface Callback {
        void onSuccess(List<Category> categoryList);

        void onError(String message);
    }
}
