/*
 * Posts a form-encoded search request to each URL passed to execute and returns the last response
 * body read as one string. The request is built from device details held in CommonUtil and the
 * filter values given to the constructor. Parsing is separate: getBrowseProgramList takes that XML
 * and reads fields p1 to p18 of each info element. CheckValidation then splits each field into
 * per-program values at '*' and joins them by index into BrowseProgram objects. The parsed list is
 * kept in the browseProgramList field, which each info element replaces.
 */
package com.meldelix.singapore.rewards;

import android.os.AsyncTask;
import android.view.View;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.ConnectionUtil;
import com.meldelix.singapore.utilities.object.BrowseProgram;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BrowseMerchantAsyncTask extends AsyncTask<String, Void, String>{
	private String TAG = BrowseMerchantAsyncTask.class.getSimpleName();
	private int EnableThisLog = 1;
	
	/**
	 * Holds the body of the last request that completed; stays null if every request fails.
	 */
	private String AsyncTaskResult = null;
	
	private int countryindex;
	private double latitude;
	private double longitude;
	private int programtype;
	private int filtertype;
	private int subfiltertype;
	private int sorttype;
	private int pagenumber;
	private String keyword;
	private String categoryId;
	
	private View rootView;
	
	/**
	 * Starts empty and is returned unchanged when the XML is null or parsing throws before any
	 * info element is converted.
	 */
	private ArrayList<BrowseProgram> browseProgramList=new ArrayList<BrowseProgram>();
	
	
	public BrowseMerchantAsyncTask(int countryindex, double latitude,
			double longitude, int programtype, int filtertype,
			int subfiltertype, int sorttype, int pagenumber, String keyword,
			String categoryId) {
		super();
		this.rootView = rootView;
		this.countryindex = countryindex;
		this.latitude = latitude;
		this.longitude = longitude;
		this.programtype = programtype;
		this.filtertype = filtertype;
		this.subfiltertype = subfiltertype;
		this.sorttype = sorttype;
		this.pagenumber = pagenumber;
		this.keyword = keyword;
		this.categoryId = categoryId;
	}
	
	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected String doInBackground(String... strings) {
		
		// Each URL gets its own connection; a later successful response overwrites the result, and
		// a failed one leaves the previous result in place.
		for (String data : strings) {
			
			URL url;
			HttpURLConnection conn = null;
			OutputStream os = null;
			BufferedReader reader = null;
			try {
				url = new URL(data);
				
				//Params
				String postValues= URLEncoder.encode("device_type", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
				postValues += "&" + URLEncoder.encode("software_version", "UTF-8")    + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
				postValues += "&" + URLEncoder.encode("os_version", "UTF-8")    + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
				postValues += "&" + URLEncoder.encode("device_model", "UTF-8")    + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
				postValues += "&" + URLEncoder.encode("device_imei", "UTF-8")    + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");

				postValues += "&" + URLEncoder.encode("time_zone", "UTF-8")    + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
				postValues += "&" + URLEncoder.encode("consumer_application_type", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(28), "UTF-8");
				postValues += "&" + URLEncoder.encode("consumer_language_id", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");

				postValues += "&" + URLEncoder.encode("country_index", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(countryindex), "UTF-8");
				postValues += "&" + URLEncoder.encode("latitude", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(latitude), "UTF-8");
				postValues += "&" + URLEncoder.encode("longitude", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(longitude), "UTF-8");
				postValues += "&" + URLEncoder.encode("program_type", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(programtype), "UTF-8");
				
				postValues += "&" + URLEncoder.encode("filter_type", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(filtertype), "UTF-8");
				postValues += "&" + URLEncoder.encode("sub_filter_type", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(subfiltertype), "UTF-8");
				postValues += "&" + URLEncoder.encode("sort_type", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(sorttype), "UTF-8");
				postValues += "&" + URLEncoder.encode("page_number", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(pagenumber), "UTF-8");
				postValues += "&" + URLEncoder.encode("search_mode", "UTF-8")    + "=" + URLEncoder.encode(String.valueOf(0), "UTF-8");
				// keyword and categoryId must be non-null: URLEncoder.encode throws
				// NullPointerException on null, and only MalformedURLException and IOException are
				// caught below.
				postValues += "&" + URLEncoder.encode("keyword", "UTF-8")    + "=" + URLEncoder.encode(keyword, "UTF-8");
				postValues += "&" + URLEncoder.encode("category_id", "UTF-8")    + "=" + URLEncoder.encode(categoryId, "UTF-8");
				
				CommonUtil.debug(EnableThisLog,TAG,"postValues : "+postValues);

				conn = (HttpURLConnection)   url.openConnection();
				// Connect timeout is 3000 ms; the read timeout comes from
				// CommonUtil.HTTPCONNWAIT_TIMEOUT.
				conn.setConnectTimeout(3*1000);
				conn.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);  
				conn.setRequestMethod("POST");

				// Output must be enabled before getOutputStream, or the body cannot be written.
				conn.setDoOutput(true);

				os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8")); 
				writer.write(postValues); 
				writer.flush();
				// Closing the writer flushes the encoded body and closes the underlying request
				// stream before the response is read.
				writer.close(); 

				// The response is decoded with the platform default charset; getInputStream throws
				// IOException for an HTTP error status, which lands in the catch below.
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

				StringBuilder responseBuilder = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) 
				{
					// readLine strips line breaks, so a multi-line response is joined into one
					// string with no separators.
					responseBuilder.append(line);
				}
				AsyncTaskResult = responseBuilder.toString();

				os.close();

				conn.connect();

				CommonUtil.debug(EnableThisLog,TAG,AsyncTaskResult);
				
		    } catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on success and on failure, releasing the reader and stream and
				// disconnecting.
				ConnectionUtil.closeQuietly(reader);
				ConnectionUtil.closeQuietly(os);
				if (conn != null) {
					conn.disconnect();
				}
			}
			
			
			
		}
		
		return AsyncTaskResult;
	}

	@Override
	protected void onPostExecute(String result) {
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	public ArrayList<BrowseProgram> getBrowseProgramList(String xmlResionsecond){
		// A null input skips parsing and returns the current list.
		if(xmlResionsecond!=null)
		try{
			
			
			XmlParser parser=XmlParser.getInstance();
			Document doc=parser.getDomElement(xmlResionsecond);	
			// A null document throws here, and the catch-all below returns the current list.
			if(!ConditionalCheckUtils.isNullOrBlank((doc.toString()))){
	       		NodeList nl=doc.getElementsByTagName("info");
	       		for (int i=0;i<nl.getLength();i++){
	       			Element e=(Element)nl.item(i);
	       			// The 18 values are added in p1 to p18 order; CheckValidation reads them by
	       			// position 0 to 17, so this order and that one must stay in step.
	       			ArrayList<String> tempMerchantList=new ArrayList<String>();
	       			
	       				String infoBlock=parser.getValue(e, "info");//All data blob
	       				infoBlock=CommonUtil.splittingpattern(infoBlock);
	       				tempMerchantList.add(parser.getValue(e, "p1"));//Program ID
	       				tempMerchantList.add(parser.getValue(e, "p2"));//Program Type
	       				tempMerchantList.add(parser.getValue(e, "p3"));//Program Name
	       				tempMerchantList.add(parser.getValue(e, "p4"));//Merchant ID
	       				tempMerchantList.add(parser.getValue(e, "p5"));//Notification Message
	       				tempMerchantList.add(parser.getValue(e, "p6"));//Notification Exp Date
	       				tempMerchantList.add(parser.getValue(e, "p7"));//Business Type
	       				tempMerchantList.add(parser.getValue(e, "p8"));//Program Location
	       				tempMerchantList.add(parser.getValue(e, "p9"));//Program Address
	       				tempMerchantList.add(parser.getValue(e, "p10"));//Redeem Icons
	       				tempMerchantList.add(parser.getValue(e, "p11"));//Rewards Points
	       				tempMerchantList.add(parser.getValue(e, "p12"));//Stamp Points
	       				tempMerchantList.add(parser.getValue(e, "p13"));//Program Icon
	       				tempMerchantList.add(parser.getValue(e, "p14"));//Program Hero Image
	       				tempMerchantList.add(parser.getValue(e, "p15"));//TNC
	       				tempMerchantList.add(parser.getValue(e, "p16"));//Program HTML
	       				tempMerchantList.add(parser.getValue(e, "p17"));//Last Update date
	       				tempMerchantList.add(parser.getValue(e, "p18"));//Map Location
	       			
	       			// Each info element replaces the whole list, so the result reflects the last
	       			// info element parsed.
	       			browseProgramList=CheckValidation(tempMerchantList);
	       		}
			
			}
			
		}catch(Exception e){
		}
		
		return browseProgramList;
	}
	
	
	/**
	 * Splits every field of the obtained information into its per-program
	 * values and builds one BrowseProgram for each program.
	 * 
	 * @param tempMerchantList
	 * @return
	 */
	private ArrayList<BrowseProgram> CheckValidation(ArrayList<String> tempMerchantList) {
		ArrayList<BrowseProgram> tempBrowseProgramList=new ArrayList<BrowseProgram>();
		// Each raw field first passes through splittingarraypattern;
		// getListOfMerchantprogramdetails then applies splittingpattern and splits at '*'.
		String seralProgID				=CommonUtil.splittingarraypattern(tempMerchantList.get(0));
		String programType				=CommonUtil.splittingarraypattern(tempMerchantList.get(1));
		String programName				=CommonUtil.splittingarraypattern(tempMerchantList.get(2));
		String merchantId				=CommonUtil.splittingarraypattern(tempMerchantList.get(3));
		String notificationMessage		=CommonUtil.splittingarraypattern(tempMerchantList.get(4));
		String notificationExpDate		=CommonUtil.splittingarraypattern(tempMerchantList.get(5));
		String businessType				=CommonUtil.splittingarraypattern(tempMerchantList.get(6));
		String programLocation			=CommonUtil.splittingarraypattern(tempMerchantList.get(7));
		String programAddress			=CommonUtil.splittingarraypattern(tempMerchantList.get(8));
		String redeemIcon				=CommonUtil.splittingarraypattern(tempMerchantList.get(9));
		String rewardsPointsBalance		=CommonUtil.splittingarraypattern(tempMerchantList.get(10));
		String stampPointsBalance		=CommonUtil.splittingarraypattern(tempMerchantList.get(11));
		String programIcon				=CommonUtil.splittingarraypattern(tempMerchantList.get(12));
		String programHeroImage			=CommonUtil.splittingarraypattern(tempMerchantList.get(13));
		String programtNC				=CommonUtil.splittingarraypattern(tempMerchantList.get(14));
		String programHTML				=CommonUtil.splittingarraypattern(tempMerchantList.get(15));
		String lastUpdateTimeStamp		=CommonUtil.splittingarraypattern(tempMerchantList.get(16));
		String mapLocation				=CommonUtil.splittingarraypattern(tempMerchantList.get(17));
		
		ArrayList<String> seralProgIDList			=getListOfMerchantprogramdetails(seralProgID);
		ArrayList<String> programTypeList			=getListOfMerchantprogramdetails(programType);
		ArrayList<String> programNameList			=getListOfMerchantprogramdetails(programName);
		ArrayList<String> merchantIdList			=getListOfMerchantprogramdetails(merchantId);
		ArrayList<String> notificationMessageList	=getListOfMerchantprogramdetails(notificationMessage);
		ArrayList<String> notificationExpDateList	=getListOfMerchantprogramdetails(notificationExpDate);
		ArrayList<String> businessTypeList			=getListOfMerchantprogramdetails(businessType);
		ArrayList<String> programLocationList		=getListOfMerchantprogramdetails(programLocation);
		ArrayList<String> programAddressList		=getListOfMerchantprogramdetails(programAddress);
		ArrayList<String> redeemIconList			=getListOfMerchantprogramdetails(redeemIcon);
		ArrayList<String> rewardsPointsBalanceList	=getListOfMerchantprogramdetails(rewardsPointsBalance);
		ArrayList<String> stampPointsBalanceList	=getListOfMerchantprogramdetails(stampPointsBalance);
		ArrayList<String> programIconList			=getListOfMerchantprogramdetails(programIcon);
		ArrayList<String> programHeroImageList		=getListOfMerchantprogramdetails(programHeroImage);
		ArrayList<String> programtNCList			=getListOfMerchantprogramdetails(programtNC);
		ArrayList<String> programHTMLList			=getListOfMerchantprogramdetails(programHTML);
		ArrayList<String> lastUpdateTimeStampList	=getListOfMerchantprogramdetails(lastUpdateTimeStamp);
		ArrayList<String> mapLocationList			=getListOfMerchantprogramdetails(mapLocation);
		
		// The number of programs comes from the ID list alone; every other list needs at least as
		// many entries. With IDs "A*B*" and names "X*", building the second program throws
		// IndexOutOfBoundsException, which reaches getBrowseProgramList's catch-all.
		for(int i=0;i<seralProgIDList.size();i++){
			// The program type is trimmed, then parsed as an int, and a non-numeric value throws
			// NumberFormatException; the last argument is always an empty string.
			BrowseProgram b=new BrowseProgram(
					seralProgIDList.get(i),
					Integer.parseInt(programTypeList.get(i).trim()),
					programNameList.get(i),
					merchantIdList.get(i),
					notificationMessageList.get(i),
					notificationExpDateList.get(i),
					businessTypeList.get(i),
					programLocationList.get(i),
					programAddressList.get(i),
					redeemIconList.get(i),
					rewardsPointsBalanceList.get(i),
					stampPointsBalanceList.get(i),
					programIconList.get(i),
					programHeroImageList.get(i),
					programtNCList.get(i),
					programHTMLList.get(i),
					lastUpdateTimeStampList.get(i),
					mapLocationList.get(i),
					"");
			tempBrowseProgramList.add(b);
		}
		return tempBrowseProgramList;
	}

	/**
	 * Splits one field into its per-program values at each asterisk, after applying
	 * CommonUtil.splittingpattern to it.
	 */
	private ArrayList<String> getListOfMerchantprogramdetails(String programDetails){
		programDetails=CommonUtil.splittingpattern(programDetails);
		ArrayList<String> temp=new ArrayList<String>();
		 // Inside a character class '*' is literal, so this matches a single asterisk.
		 Pattern p = Pattern.compile("[*]");
		 Matcher m = p.matcher(programDetails);
		 int lastindex=0;
		 // Each value is the text between one asterisk and the next, and empty values are kept.
		 // For example, "a**b*" gives ["a", "", "b"]. Text after the last asterisk is dropped, so
		 // "a*b" gives ["a"], and a string with no asterisk gives an empty list.
		 while(m.find()){
			 temp.add(programDetails.substring(lastindex, m.start()));
			 lastindex=m.end();
		 }
		return temp;
	}
}
