/*
 * Sends a form-encoded POST with device and consumer details, plus fields chosen by an action
 * code, to each URL passed to execute, and returns the response body. It also turns that XML
 * response into either a list of strings or a Program. The three-argument constructor fills the ID
 * and date lists that action 60 sends. The six-argument constructor fills the program fields that
 * action 61 sends, and maps the numeric program type to "rm", "rs" or "rv". getUpdateResult61
 * reads programType and programTypeInt from the fields, so it must be called on a task built with
 * the six-argument constructor. getUpdateResult60 reads no fields.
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
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * The type Update program async task.
 */
public class UpdateProgramAsyncTask extends AsyncTask<String,Void,String> {

	/**
	 * Sent as the "action" parameter, and also decides which extra fields doInBackground appends:
	 * 60 and 61 each add their own set, and any other value sends only the common fields.
	 */
	private int action;

	/**
	 * Holds "rm", "rs" or "rv" for type codes 1, 2 or 3, and stays null for any other code or when
	 * the three-argument constructor is used. getUpdateResult61 chooses its parsing branch from
	 * this value.
	 */
	private String programType;
	/**
	 * Passed unchanged into every Program that the two builders create.
	 */
	private int programTypeInt;
	private String programID;
	private String merchantID;
	private String voucherNo;
	private String countryindex;
	/**
	 * Sent as program_id when the action is 60, after URL-encoding. Its internal format is set by
	 * the caller and is not checked here.
	 */
	private String programIDList;
	/**
	 * Sent as download_date when the action is 60, in the same way as programIDList.
	 */
	private String downloadDateList;

	/**
	 * Leaves every program field null. With this constructor, an action 61 request fails while
	 * encoding programID, and getUpdateResult61 throws on programType; both exceptions are caught
	 * and logged.
	 */
	public UpdateProgramAsyncTask(int action, String programIDList, String downloadDateList){
		this.action = action;
		this.programIDList = programIDList;
		this.downloadDateList = downloadDateList;
	}

	/**
	 * Stores the values sent when the action is 61. The integer type is kept as is for Program,
	 * and its short code is kept for building the request and choosing the parser.
	 */
	public UpdateProgramAsyncTask(int action, int programType, String programID, String merchantID, String voucherNo, String countryIndex){
        this.action = action;
        this.programTypeInt = programType;
        this.programID = programID;
        this.merchantID = merchantID;
        this.voucherNo = voucherNo;
        this.countryindex = countryIndex;

        // Worked example: programType 2 stores "rs". A value such as 4 matches no branch, so the
        // string stays null.
        if (programType == 1){
            this.programType = "rm";
        }
        else if (programType == 2){
            this.programType = "rs";
        }
        else if (programType == 3){
            this.programType = "rv";
        }
	}

	/**
	 * Posts the same body to every URL in turn. data changes only after a response is read in
	 * full, so the result is the body from the last URL that succeeded, or null if none did.
	 */
	@Override
	protected String doInBackground(String... strings) {
		String data = null;
		for(String url : strings) {

			HttpURLConnection httpURLConnection = null;
			try {
				URL url1 = new URL(url);

				// Each key and value is URL-encoded as UTF-8, so a space or "&" inside a value
				// cannot break the form body. For example, a device model "A B" is sent as A+B.
				// device_type and consumer_application_type are fixed constants.
				String queryStr = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
				queryStr += "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
				queryStr += "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
				queryStr += "&" + URLEncoder.encode("device_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
				queryStr += "&" + URLEncoder.encode("device_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
				queryStr += "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
				queryStr += "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
				queryStr += "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
				queryStr += "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
				// The same action value is checked just below to choose the extra parameters.
				queryStr += "&" + URLEncoder.encode("action", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.action), "UTF-8");
				queryStr += "&" + URLEncoder.encode("consumer_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.CONSUMER_ID), "UTF-8");
				queryStr += "&" + URLEncoder.encode("device_token_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.DEVICE_TOKEN_ID), "UTF-8");

				// Action 60 appends the two list strings. Action 61 appends the type code, the
				// IDs, the voucher number and the country index.
				if(this.action == 60){
					//update program list
					queryStr += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(this.programIDList, "UTF-8");
					queryStr += "&" + URLEncoder.encode("download_date", "UTF-8") + "=" + URLEncoder.encode(this.downloadDateList, "UTF-8");

				} else if (this.action == 61){
					//get program
					queryStr += "&" + URLEncoder.encode("program_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(this.programType), "UTF-8");
					queryStr += "&" + URLEncoder.encode("program_id", "UTF-8") + "=" + URLEncoder.encode(this.programID, "UTF-8");
					queryStr += "&" + URLEncoder.encode("merchant_id", "UTF-8") + "=" + URLEncoder.encode(this.merchantID, "UTF-8");
					queryStr += "&" + URLEncoder.encode("voucher_no", "UTF-8") + "=" + URLEncoder.encode(this.voucherNo, "UTF-8");
					queryStr += "&" + URLEncoder.encode("country_index", "UTF-8") + "=" + URLEncoder.encode(this.countryindex, "UTF-8");
				}

				Timber.d(queryStr);

				httpURLConnection = (HttpURLConnection) url1.openConnection();

				// The connect timeout is a fixed 3000 ms and the read timeout comes from
				// CommonUtil. If either runs out, an exception is thrown, caught below, and data
				// keeps its earlier value.
				httpURLConnection.setConnectTimeout(3000);
				httpURLConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
				httpURLConnection.setRequestMethod("POST");
				// Must be set before getOutputStream, or the request body cannot be written.
				httpURLConnection.setDoOutput(true);

				// The body has to be written and flushed before getInputStream, because reading
				// the input stream is what sends the request and waits for the reply.
				OutputStream outputStream = httpURLConnection.getOutputStream();
				BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				bufferedWriter.write(queryStr);
				bufferedWriter.flush();
				bufferedWriter.close();

				// Reads with the platform default charset. readLine drops line breaks, so "<a>"
				// and "<b>" on two lines become "<a><b>".
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
				StringBuilder stringBuilder = new StringBuilder();
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				bufferedReader.close();

				data = stringBuilder.toString();

				Timber.d(data);
				outputStream.close();
				httpURLConnection.connect();
			} catch (Exception ex) {
				Timber.e(ex.getMessage());
			} finally {
				// Stays null when the failure happened before openConnection, so disconnect runs
				// only for a connection that was opened.
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
		}
		return data;
	}

	/**
	 * Leaves the result unused. The body returned by doInBackground can still be read through
	 * AsyncTask.get().
	 */
	@Override
	protected void onPostExecute(String s) {
	}

	/**
	 * Get update result 60 list.
	 *
	 * @param xml the xml
	 * @return the list
	 */
	public List<String> getUpdateResult60(String xml){
		// A null input returns null at once. Otherwise, for each "info" element, the p1 value is
		// wrapped in a one-item list and handed to CheckValidationFor60. Each element overwrites
		// returnList, so only the last element's list comes back, and zero elements give null.
		if(xml != null){
			Document document = null;
			String input;
			NodeList nodeList;
			XmlParser parser;
			List<String> returnList = null;

			try {
				parser = XmlParser.getInstance();
				document = parser.getDomElement(xml);

				// Checks only that the document's string form is not blank. If the parser returns
				// a null document, toString throws here and the method returns null.
				if(!ConditionalCheckUtils.isNullOrBlank(document.toString())){
					nodeList = document.getElementsByTagName("info");

					for (int i = 0; i < nodeList.getLength(); i++) {
						Element element = (Element) nodeList.item(i);
						ArrayList<String> response = new ArrayList<>();

						input = parser.getValue(element, "p1");
						response.add(input);
						returnList = CheckValidationFor60(response);
					}
				}
			} catch (Exception ex){
				// After an exception, the method returns whatever returnList held before: null, or
				// the list from an earlier element.
				Timber.e(ex.getMessage());
			}
			return returnList;
		}
		return null;
	}

	/**
	 * Returns null for a null or empty list. Otherwise it applies splittingArrayPattern and then
	 * extractData to the first entry only, and logs the split string.
	 */
	private List<String> CheckValidationFor60(ArrayList<String> response){

		ArrayList<String> resultList = null;
		String checkingString;

		if(response != null && response.size() > 0){

			checkingString = StringUtil.splittingArrayPattern(response.get(0));
			Timber.d("p1: %s", checkingString);
			resultList = StringUtil.extractData(checkingString);
		}
		return resultList;
	}

	/**
	 * Get update result 61 program.
	 *
	 * @param xml the xml
	 * @return the program
	 */
	public Program getUpdateResult61(String xml){
		// Works like getUpdateResult60, but reads 25 values for "rm" or "rs" and 22 for "rv", then
		// builds a Program. Any other code leaves program null, and a later "info" element
		// replaces the Program built from an earlier one.
		if(xml != null){
			Document document = null;
			String input;
			NodeList nodeList;
			XmlParser parser;
			Program program = null;

			try {
				parser = XmlParser.getInstance();
				document = parser.getDomElement(xml);

				if(!ConditionalCheckUtils.isNullOrBlank(document.toString())){
					nodeList = document.getElementsByTagName("info");

					for (int i = 0; i < nodeList.getLength(); i++) {
						Element element = (Element) nodeList.item(i);
						ArrayList<String> response = new ArrayList<>();

						// When programType is null, equals throws. The catch then logs it and the
						// method returns null, or a Program from an earlier element.
						if(programType.equals("rm") || programType.equals("rs")){

							input = parser.getValue(element, "p1");
							response.add(input);
							input = parser.getValue(element, "p2");
							response.add(input);
							input = parser.getValue(element, "p3");
							response.add(input);
							input = parser.getValue(element, "p4");
							response.add(input);
							input = parser.getValue(element, "p5");
							response.add(input);
							input = parser.getValue(element, "p6");
							response.add(input);
							input = parser.getValue(element, "p7");
							response.add(input);
							input = parser.getValue(element, "p8");
							response.add(input);
							input = parser.getValue(element, "p9");
							response.add(input);
							input = parser.getValue(element, "p10");
							response.add(input);
							input = parser.getValue(element, "p11");
							response.add(input);
							input = parser.getValue(element, "p12");
							response.add(input);
							input = parser.getValue(element, "p13");
							response.add(input);
							input = parser.getValue(element, "p14");
							response.add(input);
							input = parser.getValue(element, "p15");
							response.add(input);
							input = parser.getValue(element, "p16");
							response.add(input);
							input = parser.getValue(element, "p17");
							response.add(input);
							input = parser.getValue(element, "p18");
							response.add(input);
							input = parser.getValue(element, "p19");
							response.add(input);
							input = parser.getValue(element, "p20");
							response.add(input);
							input = parser.getValue(element, "p21");
							response.add(input);
							input = parser.getValue(element, "p22");
							response.add(input);
							input = parser.getValue(element, "p23");
							response.add(input);
							input = parser.getValue(element, "p24");
							response.add(input);
							input = parser.getValue(element, "p25");
							response.add(input);

							// The list order p1 to p25 must match indices 0 to 24, because
							// CheckValidationForCard reads every value by position.
							program = CheckValidationForCard(response);

						} else if(programType.equals("rv")) {

							input = parser.getValue(element, "p1");
							response.add(input);
							input = parser.getValue(element, "p2");
							response.add(input);
							input = parser.getValue(element, "p3");
							response.add(input);
							input = parser.getValue(element, "p4");
							response.add(input);
							input = parser.getValue(element, "p5");
							response.add(input);
							input = parser.getValue(element, "p6");
							response.add(input);
							input = parser.getValue(element, "p7");
							response.add(input);
							input = parser.getValue(element, "p8");
							response.add(input);
							input = parser.getValue(element, "p9");
							response.add(input);
							input = parser.getValue(element, "p10");
							response.add(input);
							input = parser.getValue(element, "p11");
							response.add(input);
							input = parser.getValue(element, "p12");
							response.add(input);
							input = parser.getValue(element, "p13");
							response.add(input);
							input = parser.getValue(element, "p14");
							response.add(input);
							input = parser.getValue(element, "p15");
							response.add(input);
							input = parser.getValue(element, "p16");
							response.add(input);
							input = parser.getValue(element, "p17");
							response.add(input);
							input = parser.getValue(element, "p18");
							response.add(input);
							input = parser.getValue(element, "p19");
							response.add(input);
							input = parser.getValue(element, "p20");
							response.add(input);
							input = parser.getValue(element, "p21");
							response.add(input);
							input = parser.getValue(element, "p22");
							response.add(input);

							// The 22 entries are read by position in the same way, so p1 to p22
							// must stay in order.
							program = CheckValidationForVoucher(response);
						}

					}
				}
			} catch (Exception ex){
				// Logs at debug level. The most common cause is an IndexOutOfBoundsException from
				// a builder reading a value that has too few parts.
				Timber.d(ex.getMessage());
			}
			return program;
		}
		return null;
	}

	/**
	 * Expects 25 entries. A non-empty list with fewer entries throws at the first index it lacks,
	 * and that exception reaches the caller's catch. The result is null unless the first item of
	 * p1 equals "True", ignoring case.
	 */
	private Program CheckValidationForCard(ArrayList<String> response){

		Program program = null;
		String checkingString, checkingString2, checkingString3, checkingString4, checkingString5, checkingString6,
				checkingString7, checkingString8, checkingString9, checkingString10, checkingString11, checkingString12,
				checkingString13, checkingString14, checkingString15, checkingString16, checkingString17, checkingString18,
				checkingString19, checkingString20, checkingString21, checkingString22, checkingString23, checkingString24,
				checkingString25;

		// A null or empty list skips all parsing and returns null.
		if(response != null && response.size() > 0){

			checkingString = StringUtil.splittingArrayPattern(response.get(0));

			checkingString2 = StringUtil.splittingArrayPattern(response.get(1));

			checkingString3 = StringUtil.splittingArrayPattern(response.get(2));

			checkingString4 = StringUtil.splittingArrayPattern(response.get(3));

			checkingString5 = StringUtil.splittingArrayPattern(response.get(4));

			checkingString6 = StringUtil.splittingArrayPattern(response.get(5));

			checkingString7 = StringUtil.splittingArrayPattern(response.get(6));

			checkingString8 = StringUtil.splittingArrayPattern(response.get(7));

			checkingString9 = StringUtil.splittingArrayPattern(response.get(8));

			checkingString10 = StringUtil.splittingArrayPattern(response.get(9));

			checkingString11 = StringUtil.splittingArrayPattern(response.get(10));

			checkingString12 = StringUtil.splittingArrayPattern(response.get(11));

			checkingString13 = StringUtil.splittingArrayPattern(response.get(12));

			checkingString14 = StringUtil.splittingArrayPattern(response.get(13));

			checkingString15 = StringUtil.splittingArrayPattern(response.get(14));

			checkingString16 = StringUtil.splittingArrayPattern(response.get(15));

			checkingString17 = StringUtil.splittingArrayPattern(response.get(16));

			checkingString18 = StringUtil.splittingArrayPattern(response.get(17));

			checkingString19 = StringUtil.splittingArrayPattern(response.get(18));

			checkingString20 = StringUtil.splittingArrayPattern(response.get(19));

			checkingString21 = StringUtil.splittingArrayPattern(response.get(20));

			checkingString22 = StringUtil.splittingArrayPattern(response.get(21));

			checkingString23 = StringUtil.splittingArrayPattern(response.get(22));

			checkingString24 = StringUtil.splittingArrayPattern(response.get(23));

			checkingString25 = StringUtil.splittingArrayPattern(response.get(24));

			// Every value below is read by fixed index, so each split value must have at least
			// that many items, or an exception aborts the whole build.
			if(StringUtil.extractData(checkingString).get(0).equalsIgnoreCase("True")){

				// p2 supplies four items in order: ID, validity start, validity end and retail
				// price.
				String programID = StringUtil.extractData(checkingString2).get(0);
				String validateFromDate = StringUtil.extractData(checkingString2).get(1);
				String validateToDate = StringUtil.extractData(checkingString2).get(2);
				String retailPrice = StringUtil.extractData(checkingString2).get(3);

				String merchantID = StringUtil.extractData(checkingString3).get(0);
				String merchantName = StringUtil.extractData(checkingString3).get(1);

				String prevPrice = StringUtil.extractData(checkingString4).get(0);
				String currentPrice = StringUtil.extractData(checkingString4).get(1);
				String topUpSvcCharge = StringUtil.extractData(checkingString5).get(0);

				String programTitle = StringUtil.extractData(checkingString6).get(0);
				String programType = StringUtil.extractData(checkingString7).get(0);
				String programSubType = StringUtil.extractData(checkingString7).get(1);
				String programSubTypeName = StringUtil.extractData(checkingString7).get(2);
				String giftCertEarnDueDt = StringUtil.extractData(checkingString8).get(0);
				String extraInfo = StringUtil.extractData(checkingString9).get(0);
				String extraInfoDetail = StringUtil.extractData(checkingString9).get(1);

				// get minimum amount & message
				//extract minimum amount
				String minimumAmount = StringUtil.extractInnerData(StringUtil.extractData(checkingString10).get(0)).get(0);
				//extract message
				String spendAmountToCollectPointMessage = StringUtil.extractInnerData(StringUtil.extractData(checkingString10).get(0)).get(1);

				//get program description
				String pgmDesc = StringUtil.extractData(checkingString11).get(0);

				//get program image
				String imageURL = CommonUtil.splittingPattern(checkingString12.substring(0, checkingString12.length() - 1));
				// p12 and p13 skip extractData. Their last character is cut off before
				// splittingPattern, so a 10-character string keeps its first 9. An empty string
				// makes substring(0, -1) throw.
				String pgmImageChecksum = CommonUtil.splittingPattern(checkingString13.substring(0, checkingString13.length() - 1));


				// p14 and p15 are kept as whole lists. Their raw split strings are also stored
				// later through setRewardsArrayStringData.
				ArrayList<String> pgmDetailList = StringUtil.extractData(checkingString14);
				ArrayList<String> pgmActionList = StringUtil.extractData(checkingString15);

				ArrayList<String> pgmOffCId = new ArrayList<>();
				ArrayList<String> pgmOffNo = new ArrayList<>();
				ArrayList<String> pgmOffDetails = new ArrayList<>();

				// "none", ignoring case, leaves the three offer lists empty. Otherwise each item
				// of p16 must split into at least three inner parts, which give the ID, number and
				// details at indices 0, 1 and 2.
				if(!StringUtil.extractData(checkingString16).get(0).equalsIgnoreCase("none")){
					for(int a = 0 ; a < StringUtil.extractData(checkingString16).size() ; a++){
						pgmOffCId.add(StringUtil.extractInnerData(StringUtil.extractData(checkingString16).get(a)).get(0));
						pgmOffNo.add(StringUtil.extractInnerData(StringUtil.extractData(checkingString16).get(a)).get(1));
						pgmOffDetails.add(StringUtil.extractInnerData(StringUtil.extractData(checkingString16).get(a)).get(2));
					}
				}

				String termsAndCondition = StringUtil.extractData(checkingString17).get(0);

				// Each item of p18 is split into name at index 0 and mobile at index 1. The
				// unsplit list itself does not go to Program.
				ArrayList<String> outletMerchantIDList = StringUtil.extractData(checkingString18);

				ArrayList<String> outletNameList = new ArrayList<>();
				ArrayList<String> outletMobileList = new ArrayList<>();

				// This check uses exact case, unlike the p16 check, so "None" would be split as if
				// it were data.
				if(!StringUtil.extractData(checkingString18).get(0).equals("none")){
					for(int b = 0 ; b < outletMerchantIDList.size(); b ++){
						ArrayList<String> temp = StringUtil.extractInnerData(outletMerchantIDList.get(b));
						outletNameList.add(temp.get(0));
						outletMobileList.add(temp.get(1));
					}
				}

				// Each item of p19 is split into miles at index 0 and latitude at index 1.
				// Longitude comes from p20 without a second split.
				ArrayList<String> outletAddressList = StringUtil.extractData(checkingString19);
				ArrayList<String> outletMilesList = new ArrayList<>();
				ArrayList<String> outletLatitudeList = new ArrayList<>();

				if(!StringUtil.extractData(checkingString19).get(0).equals("none")){
					for(int b = 0; b < outletAddressList.size(); b++){
						ArrayList<String> temp = StringUtil.extractInnerData(outletAddressList.get(b));
						outletMilesList.add(temp.get(0));
						outletLatitudeList.add(temp.get(1));
					}
				}

				ArrayList<String> outletLongitudeList = StringUtil.extractData(checkingString20);
				ArrayList<String> outletDayList = StringUtil.extractData(checkingString21);
				ArrayList<String> outletStartTimeList = StringUtil.extractData(checkingString22);
				ArrayList<String> outletEndTimeList = StringUtil.extractData(checkingString23);

				String finalAmount;
				String finalPercentage;

				// Worked examples of the colon split: "10:5" gives amount "10" and percentage "5".
				// ":5" gives "" and "5". "10:" and "10" both give length 1, so both values are set
				// to empty. In "10:5:2", the third part is ignored.
				String amountAndPercentage = StringUtil.extractData(checkingString24).get(0);
				String [] array = amountAndPercentage.split(":");

				if(array.length > 1){
					finalAmount = array[0];
					finalPercentage = array[1];

				} else {
					finalAmount = "";
					finalPercentage = "";
				}

				ArrayList<String> dynamicProgramCodeList = StringUtil.extractData(checkingString25);

				// get download date
				String downloadTime = CommonUtil.getServerTime(response.get(0));

				// The consumer ID comes from CommonUtil and the type integer comes from this task.
				// The trailing literals true, false, false and "0" are the same for every Program
				// built here.
				program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), programID, validateFromDate, validateToDate, retailPrice,
						merchantID, merchantName, prevPrice, currentPrice, topUpSvcCharge, programTitle, programType, programTypeInt,
						programSubType, programSubTypeName, giftCertEarnDueDt, extraInfo, extraInfoDetail, minimumAmount,
						spendAmountToCollectPointMessage, pgmDesc, imageURL, pgmImageChecksum, pgmDetailList,
						pgmActionList, pgmOffCId, pgmOffNo, pgmOffDetails, termsAndCondition,
						outletMobileList, outletNameList, outletMilesList, outletLatitudeList, outletLongitudeList, outletDayList,
						outletStartTimeList, outletEndTimeList, finalAmount, dynamicProgramCodeList, true, false, downloadTime, false, "0");

				// The percentage half of p24 is stored through setSerialNumber.
				program.setSerialNumber(finalPercentage);
				// Passes the raw split strings of p14 to p16 and p18 to p23 along with the parsed
				// lists, which keeps the unparsed text on the Program.
				program.setRewardsArrayStringData(checkingString14, checkingString15, checkingString16);
				program.setOutletArrayStringData(checkingString18, checkingString19, checkingString20, checkingString21, checkingString22, checkingString23);
			}
		}
		return program;
	}

	/**
	 * Reads p1 to p11 the same way as CheckValidationForCard, but expects 22 entries. There are no
	 * reward lists, offer lists or amount and percentage split. p21 gives the redeem cut-off, and
	 * p22 gives the code list.
	 */
	private Program CheckValidationForVoucher(ArrayList<String> response){

		Program program = null;
		String checkingString, checkingString2, checkingString3, checkingString4, checkingString5, checkingString6,
				checkingString7, checkingString8, checkingString9, checkingString10, checkingString11, checkingString12,
				checkingString13, checkingString14, checkingString15, checkingString16, checkingString17, checkingString18,
				checkingString19, checkingString20, checkingString21, checkingString22;

		// A null or empty list returns null, and a short list throws at the first index it lacks.
		if(response != null && response.size() > 0){

			checkingString = StringUtil.splittingArrayPattern(response.get(0));

			checkingString2 = StringUtil.splittingArrayPattern(response.get(1));

			checkingString3 = StringUtil.splittingArrayPattern(response.get(2));

			checkingString4 = StringUtil.splittingArrayPattern(response.get(3));

			checkingString5 = StringUtil.splittingArrayPattern(response.get(4));

			checkingString6 = StringUtil.splittingArrayPattern(response.get(5));

			checkingString7 = StringUtil.splittingArrayPattern(response.get(6));

			checkingString8 = StringUtil.splittingArrayPattern(response.get(7));

			checkingString9 = StringUtil.splittingArrayPattern(response.get(8));

			checkingString10 = StringUtil.splittingArrayPattern(response.get(9));

			checkingString11 = StringUtil.splittingArrayPattern(response.get(10));

			checkingString12 = StringUtil.splittingArrayPattern(response.get(11));

			checkingString13 = StringUtil.splittingArrayPattern(response.get(12));

			checkingString14 = StringUtil.splittingArrayPattern(response.get(13));

			checkingString15 = StringUtil.splittingArrayPattern(response.get(14));

			checkingString16 = StringUtil.splittingArrayPattern(response.get(15));

			checkingString17 = StringUtil.splittingArrayPattern(response.get(16));

			checkingString18 = StringUtil.splittingArrayPattern(response.get(17));

			checkingString19 = StringUtil.splittingArrayPattern(response.get(18));

			checkingString20 = StringUtil.splittingArrayPattern(response.get(19));

			checkingString21 = StringUtil.splittingArrayPattern(response.get(20));

			checkingString22 = StringUtil.splittingArrayPattern(response.get(21));

			// Only a first item of p1 equal to "True", ignoring case, builds a Program. Anything
			// else returns null.
			if(StringUtil.extractData(checkingString).get(0).equalsIgnoreCase("True")) {

				String programID = StringUtil.extractData(checkingString2).get(0);
				String validateFromDate = StringUtil.extractData(checkingString2).get(1);
				String validateToDate = StringUtil.extractData(checkingString2).get(2);
				String retailPrice = StringUtil.extractData(checkingString2).get(3);

				String merchantID = StringUtil.extractData(checkingString3).get(0);
				String merchantName = StringUtil.extractData(checkingString3).get(1);

				String prevPrice = StringUtil.extractData(checkingString4).get(0);
				String currentPrice = StringUtil.extractData(checkingString4).get(1);
				String topUpSvcCharge = StringUtil.extractData(checkingString5).get(0);

				String programTitle = StringUtil.extractData(checkingString6).get(0);
				String programType = StringUtil.extractData(checkingString7).get(0);
				String programSubType = StringUtil.extractData(checkingString7).get(1);
				String programSubTypeName = StringUtil.extractData(checkingString7).get(2);
				String giftCertEarnDueDt = StringUtil.extractData(checkingString8).get(0);
				String extraInfo = StringUtil.extractData(checkingString9).get(0);
				String extraInfoDetail = StringUtil.extractData(checkingString9).get(1);

				// get minimum amount & message
				//extract minimum amount
				String minimumAmount = StringUtil.extractInnerData(StringUtil.extractData(checkingString10).get(0)).get(0);
				//extract message
				String spendAmountToCollectPointMessage = StringUtil.extractInnerData(StringUtil.extractData(checkingString10).get(0)).get(1);

				//get program description
				String pgmDesc = StringUtil.extractData(checkingString11).get(0);

				//get program image
				String imageURL = StringUtil.extractData(checkingString12).get(0);
				// Unlike the other builder, image and checksum come from the first item of
				// extractData, with no character cut off.
				String pgmImageChecksum = StringUtil.extractData(checkingString13).get(0);

				//get program terms condition
				String termsAndCondition = StringUtil.extractData(checkingString14).get(0);
				// The outlet values move two places earlier than in the other builder: names and
				// mobiles come from p15, and miles and latitude from p16.
				ArrayList<String> outletMerchantIDList = StringUtil.extractData(checkingString15);

				ArrayList<String> outletNameList = new ArrayList<>();
				ArrayList<String> outletMobileList = new ArrayList<>();

				// This is an exact-case "none" check. Each other item must split into at least two
				// inner parts.
				if(!StringUtil.extractData(checkingString15).get(0).equals("none")){
					for(int b = 0 ; b < outletMerchantIDList.size(); b ++){
						ArrayList<String> temp = StringUtil.extractInnerData(outletMerchantIDList.get(b));
						outletNameList.add(temp.get(0));
						outletMobileList.add(temp.get(1));
					}
				}

				ArrayList<String> outletAddressList = StringUtil.extractData(checkingString16);
				ArrayList<String> outletMilesList = new ArrayList<>();
				ArrayList<String> outletLatitudeList = new ArrayList<>();

				// p16 follows the same rule: a "none" first item leaves miles and latitude empty,
				// and any other item must split into at least two parts.
				if(!StringUtil.extractData(checkingString16).get(0).equals("none")){
					for(int b = 0; b < outletAddressList.size(); b++){
						ArrayList<String> temp = StringUtil.extractInnerData(outletAddressList.get(b));
						outletMilesList.add(temp.get(0));
						outletLatitudeList.add(temp.get(1));
					}
				}

				ArrayList<String> outletLongitudeList = StringUtil.extractData(checkingString17);
				ArrayList<String> outletDayList = StringUtil.extractData(checkingString18);
				ArrayList<String> outletStartTimeList = StringUtil.extractData(checkingString19);
				ArrayList<String> outletEndTimeList = StringUtil.extractData(checkingString20);
				// Only the first item of p21 is kept.
				String redeemCutOffAfterDay = StringUtil.extractData(checkingString21).get(0);
				ArrayList<String> dynamicProgramCodeList = StringUtil.extractData(checkingString22);

				// The download time again comes from the raw, unsplit p1 text.
				String downloadTime = CommonUtil.getServerTime(response.get(0));

				// Uses the Program constructor without reward, offer and percentage lists, and
				// passes the redeem cut-off where the other builder passes the final amount.
				program = new Program(String.valueOf(CommonUtil.CONSUMER_ID), programID, validateFromDate, validateToDate, retailPrice,
						merchantID, merchantName, prevPrice, currentPrice, topUpSvcCharge, programTitle, programType, programTypeInt,
						programSubType, programSubTypeName, giftCertEarnDueDt, extraInfo, extraInfoDetail, minimumAmount,
						spendAmountToCollectPointMessage, pgmDesc, imageURL, pgmImageChecksum, termsAndCondition,
						outletMobileList, outletNameList, outletMilesList, outletLatitudeList, outletLongitudeList, outletDayList,
						outletStartTimeList, outletEndTimeList, redeemCutOffAfterDay,
						dynamicProgramCodeList, true, false, downloadTime, false, "0");

				// Stores the raw split strings of p15 to p20, in the same order as the parsed
				// outlet lists.
				program.setOutletArrayStringData(checkingString15, checkingString16, checkingString17, checkingString18, checkingString19, checkingString20);
			}
		}
		return program;
	}

}
