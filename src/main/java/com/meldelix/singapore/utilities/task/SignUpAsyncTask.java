/*
 * Registers a new user on a background thread. The constructor keeps the sign-up form values, the
 * device token and a timestamp taken at construction. doInBackground POSTs them as a form-encoded
 * body to the URL given as the first execute argument and turns the XML reply into a Consumer.
 * getTaskResult reads the p1 to p10 values of every info element and CheckValidation converts
 * them; here p7 to p9 hold language, currency and referral, and no token field is read. Any
 * exception is logged and gives null, which onPostExecute sends to onError, while a Consumer goes
 * to onSuccess.
 */
package com.meldelix.singapore.utilities.task;

import android.os.AsyncTask;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.R;
import com.meldelix.singapore.maintools.ConditionalCheckUtils;
import com.meldelix.singapore.maintools.XmlParser;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.util.StringUtil;
import com.meldelix.singapore.utilities.object.Consumer;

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
 * 회원 가입 액티비티에서 데이터를 이용해서 실제로 회원 가입 하는 백그라운드 실행
 */
public class SignUpAsyncTask extends AsyncTask<String, Void, Consumer> {
    // ********************************************************************
    // 설명 : SignUpAsyncTask 클래스의 맴버 변수
    // ********************************************************************

    private String fullName;                   // 이름 : Full Name
    private String phoneNo;                    // 전화 번호 : Phone Number
    private String email;                      // 이메일 : Email
    private String password;                   // 비밀번호 : Password
    private String gender;                     // 성별 : Gender
    private String dateOfBirth;                // 생년월일 : Date of Birth

    /**
     * Sent as referralCode and promoCode; a null value here makes URLEncoder.encode throw and the
     * whole task returns null, while an empty string sends an empty value.
     */
    private String referCode;                  // 추천코드 : Referral Code
    private String promoCode;                  // 프로모션 구매 코드 : Promo Code

    private String deviceToken;                // 단말기 토큰
    /**
     * Set once in the constructor, so it records when the task was created, not when it ran.
     */
    private String cmaTimestamps;              // 접속 시간
    /**
     * May be null, in which case onPostExecute does nothing with the result.
     */
    private final Callback callback;

    /**
     * Params: 이름(fullName), 폰번호(phoneNo), 이메일(email), 비밀번호(password), 성별(gender), 생년월일(dateOfBirth), 추천코드(referCode), 프로모션 구매코드(promoCode),
     * Token(deviceToken), 콜백(callback)
     */
    public SignUpAsyncTask(String fullName, String phoneNo, String email, String password, String gender, String dateOfBirth, String referCode, String promoCode, String deviceToken, Callback callback) {

        // None of the values is checked here; each is encoded as it stands in doInBackground.
        this.fullName = fullName;                // 성명
        this.phoneNo = phoneNo;                  // 폰번호
        this.email = email;                      // 이메일
        this.password = password;                // 비밀번호
        this.gender = gender;                    // 성별
        this.dateOfBirth = dateOfBirth;          // 생년월일
        this.deviceToken = deviceToken;          // 단말기 토큰
        this.referCode = referCode;              // 추천코드
        this.promoCode = promoCode;              // 구매코드

        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();
        this.callback = callback;
    }

    /**
     * Returns the parsed Consumer or null. A malformed URL, a network failure, an error status or
     * a parse failure all end in the outer catch, which logs only the message. The inner finally
     * disconnects on both return and exception.
     */
    @Override
    protected Consumer doInBackground(String... params) {

        Consumer result = null;

        try {
            URL url = new URL(params[0]);

            // Pairs are appended in a fixed order into one form-encoded body; device_type is fixed
            // at 2 and consumer_application_type at 1. Both language ids carry the same
            // CommonUtil.APPLICATION_LANGUAGE_ID.
            String urlParameters1 = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");             // 1. 장치 타입
            String urlParameters2 = urlParameters1 + "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");     // 2. 소프트 웨어 버전
            String urlParameters3 = urlParameters2 + "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");     // 3. os 버전
            String urlParameters4 = urlParameters3 + "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");          // 4. 폰 모델
            String urlParameters5 = urlParameters4 + "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");            // 5. 폰 imei
            String urlParameters6 = urlParameters5 + "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");              // 6. 타임 존
            String urlParameters7 = urlParameters6 + "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");   // 7. 어플리케이션 타입
            String urlParameters8 = urlParameters7 + "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");    // 8. 사용자 언어 아이디
            String urlParameters9 = urlParameters8 + "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");   // 9. 상점 언어 아이디
            String urlParameters10 = urlParameters9 + "&" + URLEncoder.encode("device_token", "UTF-8") + "=" + URLEncoder.encode(deviceToken, "UTF-8");                          // 10. 단말기 토큰
            String urlParameters11 = urlParameters10 + "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" + URLEncoder.encode(cmaTimestamps, "UTF-8");                    // 11. 접속 시간

            // The user-entered fields follow the device fields, and each key is sent exactly as
            // written: camelCase for the two codes and snake_case elsewhere.
            String urlParameters12 = urlParameters11 + "&" + URLEncoder.encode("full_name", "UTF-8") + "=" + URLEncoder.encode(fullName, "UTF-8");                      // 12. 사용자 명
            String urlParameters13 = urlParameters12 + "&" + URLEncoder.encode("phone_no", "UTF-8") + "=" + URLEncoder.encode(phoneNo, "UTF-8");                      // 13. 폰 번호
            String urlParameters14 = urlParameters13 + "&" + URLEncoder.encode("referralCode", "UTF-8") + "=" + URLEncoder.encode(referCode, "UTF-8");                  // 14. 추천코드
            String urlParameters15 = urlParameters14 + "&" + URLEncoder.encode("promoCode", "UTF-8") + "=" + URLEncoder.encode(promoCode, "UTF-8");                     // 15. 프로모션 구매 코드
            String urlParameters16 = urlParameters15 + "&" + URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");                            // 16. 이메일
            String urlParameters17 = urlParameters16 + "&" + URLEncoder.encode("password", "UTF-8") + "=" + URLEncoder.encode(password, "UTF-8");                      // 17. 패스워드
            String urlParameters18 = urlParameters17 + "&" + URLEncoder.encode("gender", "UTF-8") + "=" + URLEncoder.encode(gender, "UTF-8");                         // 18. 성별
            String urlParameters19 = urlParameters18 + "&" + URLEncoder.encode("date_of_birth", "UTF-8") + "=" + URLEncoder.encode(dateOfBirth, "UTF-8");               // 19. 생년월일

            String urlParameters = urlParameters19;

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            // Must be set before getOutputStream so the body can be written as the POST payload.
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            // Closing the writer also flushes and closes os, which finishes the body before the
            // status is requested.
            writer.close();

            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line. The code is only printed to stdout; a 4xx or 5xx status still makes
            // getInputStream below throw, so the task then yields null.
            int serverResponseCode = urlConnection.getResponseCode();
            System.out.println("serverResponseCode " + serverResponseCode);

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder responseOutput = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                responseOutput.append(line);
            }
            // The reader is closed only on this success path; after an exception, only the
            // disconnect in finally runs.
            reader.close();

            String response = responseOutput.toString();

            // Parsing happens while the connection is still open; the finally block disconnects
            // even on this return.
            result = getTaskResult(response);

            os.close();
            urlConnection.connect();
            return result;
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception ex) {
            // Any failure leaves result null, which onPostExecute reports to the callback as an
            // error.
            Timber.e(ex.getMessage());
        }
        return result;
    }

    /**
     * Runs on the main thread. When a callback is present, a Consumer goes to onSuccess and null
     * goes to onError with the something_wrong string from CommonUtil.res.
     */
    @Override
    protected void onPostExecute(Consumer result) {
        // 콜백을 구현하여 콜백 이벤트
        if (this.callback != null) {
            if (result != null)
                callback.onSuccess(result);
            else
                callback.onError(CommonUtil.res.getString(R.string.something_wrong));
        }

    }

    /**
     * 파싱된 결과물을 만들어 낸다.
     *
     * @param response 백그라운드에서 받은 값
     * @return 회원 정보 구조체
     */
    private Consumer getTaskResult(String response) {
        // Each info element overwrites taskresult, so the last element wins, and a reply with no
        // info element gives null. An exception stops the loop and returns whatever earlier
        // elements produced.
        Consumer taskresult = null;
        if (response != null) {
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(response);                                // 리턴된 텍스트 문자열을 파싱, 엘리먼트로 꺼냄
                // This tests the Document's string form, not whether it has content; a null doc
                // throws here and is caught below.
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString()))
                    return null;

                NodeList nl = doc.getElementsByTagName("info");

                for (int i = 0; i < nl.getLength(); i++) {
                    Element e = (Element) nl.item(i);
                    // Ten values in a fixed order, p1 at index 0 to p10 at index 9, exactly as
                    // CheckValidation indexes them.
                    ArrayList<String> dataContainer = new ArrayList<>();
                    dataContainer.add(xmlParser.getValue(e, "p1"));
                    dataContainer.add(xmlParser.getValue(e, "p2"));
                    dataContainer.add(xmlParser.getValue(e, "p3"));
                    dataContainer.add(xmlParser.getValue(e, "p4"));
                    dataContainer.add(xmlParser.getValue(e, "p5"));
                    dataContainer.add(xmlParser.getValue(e, "p6"));
                    dataContainer.add(xmlParser.getValue(e, "p7"));
                    dataContainer.add(xmlParser.getValue(e, "p8"));
                    dataContainer.add(xmlParser.getValue(e, "p9"));
                    dataContainer.add(xmlParser.getValue(e, "p10"));
                    taskresult = CheckValidation(dataContainer);
                }
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        }
        return taskresult;
    }

    /**
     * 가져온 회원 정보 결과물을 놓고 검사하는 메소드
     *
     * @param dataContainer 아규먼트로 넘어온 회원 정보 결과
     * @return 회원 정보 구조체
     */
    private Consumer CheckValidation(ArrayList<String> dataContainer) {
        // Every value goes through splittingArrayPattern and then extractData, and element 0 is
        // taken as the field. The empty-list guard relies on getTaskResult always supplying all
        // ten entries; a shorter list would throw IndexOutOfBoundsException.
        Consumer item = null;
        if (dataContainer != null && dataContainer.size() > 0) {
            String split_p1 = StringUtil.splittingArrayPattern(dataContainer.get(0));
            String split_p2 = StringUtil.splittingArrayPattern(dataContainer.get(1));
            String split_p3 = StringUtil.splittingArrayPattern(dataContainer.get(2));
            String split_p4 = StringUtil.splittingArrayPattern(dataContainer.get(3));
            String split_p5 = StringUtil.splittingArrayPattern(dataContainer.get(4));
            String split_p6 = StringUtil.splittingArrayPattern(dataContainer.get(5));
            String split_p7 = StringUtil.splittingArrayPattern(dataContainer.get(6));
            String split_p8 = StringUtil.splittingArrayPattern(dataContainer.get(7));
            String split_p9 = StringUtil.splittingArrayPattern(dataContainer.get(8));
            String split_p10 = StringUtil.splittingArrayPattern(dataContainer.get(9));

            String consumer_id = StringUtil.extractData(split_p1).get(0);    // p1
            String consumer_name = StringUtil.extractData(split_p2).get(0);    // p2
            String consumer_session_key = StringUtil.extractData(split_p3).get(0);    // p3
            String consumer_profile_image = StringUtil.extractData(split_p4).get(0);    // p4
            String consumer_address = StringUtil.extractData(split_p5).get(0);    // p5

            // Credit is 0 when p3 extracts to none; otherwise p6 is parsed as an int. A
            // non-numeric value throws NumberFormatException, which getTaskResult catches, so that
            // element yields no Consumer.
            int consumer_credit = (StringUtil.extractData(split_p3).get(0).equals("none")) ? 0 :
                    Integer.parseInt(StringUtil.extractData(split_p6).get(0));    // p6 = 포인트

            String consumer_language = StringUtil.extractData(split_p7).get(0);    // p7
            String consumer_currency = StringUtil.extractData(split_p8).get(0);    // p8

            // Here p9 carries the referral value, where the sign-in reply carries currency.
            String consumer_referral = StringUtil.extractData(split_p9).get(0);    // p9
            String consumer_wallet_code = "";
            int swipe_control = 0;
            // When p10 is not none, extractInnerData splits its value again: index 0 is the wallet
            // code and index 1 is the integer swipe_control. Otherwise the two keep an empty
            // string and 0.
            if (!StringUtil.extractData(split_p10).get(0).equals("none")) {    // p10 값이 'none' 이 아니면 추출
                consumer_wallet_code = StringUtil.extractInnerData(StringUtil.extractData(split_p10).get(0)).get(0);
                swipe_control = Integer.parseInt(StringUtil.extractInnerData(StringUtil.extractData(split_p10).get(0)).get(1));
            }

            // Uses the Consumer constructor that takes no loginMode or token, passing the email
            // and password from the form and the referral from p9.
            item = new Consumer(email, password, deviceToken, consumer_id, consumer_name, consumer_session_key, consumer_profile_image, consumer_address, consumer_credit, consumer_language, consumer_currency, consumer_referral, consumer_wallet_code, swipe_control);
        }
        return item;
    }

    /**
     * Invoked from onPostExecute on the main thread, once per completed run when a callback was
     * passed.
     */
    public interface Callback {
        void onSuccess(Consumer consumer);
        void onError(String message);
    }
}
