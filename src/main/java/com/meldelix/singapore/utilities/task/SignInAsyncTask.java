/*
 * Signs a user in on a background thread. The constructor keeps the credentials for the chosen
 * login mode, the device token and a timestamp. doInBackground POSTs these as a form-encoded body
 * to the URL passed as the first execute argument and turns the XML reply into a Consumer.
 * getTaskResult parses the reply and hands the p1 to p10 values of each info element to
 * CheckValidation, which splits and converts them. Any exception is logged and gives null;
 * onPostExecute passes null to onError with a string resource and a Consumer to onSuccess.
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
 * 현재 사용자 인증을 확인하는 모듈
 */
public class SignInAsyncTask extends AsyncTask<String, Void, Consumer> {
    // ********************************************************************
    // 설명 : SignInAsyncTask 클래스의 맴버 변수
    // ********************************************************************
    private String consumerEmail = "";                          // 사용자 이메일
    /**
     * Outside mode 1 this stays an empty string, and CheckValidation still passes it into the
     * Consumer, so a mobile or mode 2 login yields a Consumer with an empty email and password.
     */
    private String consumerPassword = "";                       // 사용자 비밀번호
    private String mobileNo = "";                       // 사용자 휴대전화 번호
    private String mobilePassword = "";                         // 사용자 휴대전화 비밀번호
    /**
     * Chooses which credential fields doInBackground sends: 1 sends consumer_email and
     * consumer_password, 2 sends the facebook_* values read from CommonUtil, and any other value
     * falls into the mobile_no and mobile_password branch.
     */
    private int loginMode = 0;                                  // 접속모드(1:이메일, 2:페이스북, 3:전화번호)
    private String deviceToken = "";                            // 현재 단말기 토큰 값
    /**
     * Set once in the constructor, so cma_timestamps records when the task was created, not when
     * it ran.
     */
    private String cmaTimestamps = "";                          // 현재 접속 시간

    /**
     * May be null, in which case onPostExecute drops the result without notifying anyone.
     */
    private Callback callback;              // TaskCallback


    /**
     * 이메일 또는 핸드폰 접속시 사용하는 생성자
     *
     * @param consumerEmail    사용자 이메일(핸드폰 접속시 핸드폰 번호)
     * @param consumerPassword 사용자 비밀번호
     * @param loginMode        접속 모드(1:이메일, 2:페이스북, 3:핸드폰)
     * @param deviceToken      단말기 토큰
     * @param callback         TaskCallback
     */
    public SignInAsyncTask(String consumerEmail, String consumerPassword, int loginMode, String deviceToken, Callback callback) {
        // With loginMode 3, consumerEmail is stored as the mobile number and consumerPassword as
        // the mobile password; for any mode other than 1 or 3, neither argument is stored.
        this.loginMode = loginMode;                                 // 접속모드

        if (loginMode == 1) {                                            // 이메일 접속모드
            this.consumerEmail = consumerEmail;                         // 사용자 이메일
            this.consumerPassword = consumerPassword;                   // 사용자 비밀번호
        } else if (loginMode == 3) {                                       // 핸드폰 접속모드
            this.mobileNo = consumerEmail;                         // 사용자 핸드폰 번호
            this.mobilePassword = consumerPassword;                   // 사용자 핸드폰 비밀번호
        }

        this.deviceToken = deviceToken;                             // 단말기 토큰
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();      // 현재 시간
        this.callback = callback;                                   // TaskCallback
    }

    /**
     * 페이스북 접속을 할 때만 사용하는 생성자
     *
     * @param loginMode   접속 모드(1:이메일, 2:페이스북, 3:핸드폰)
     * @param deviceToken 단말기 토큰
     * @param callback    TaskCallback
     */
    public SignInAsyncTask(int loginMode, String deviceToken, Callback callback) {
        // Leaves all four credential fields empty, because mode 2 reads its identity from static
        // CommonUtil fields; if another mode is passed here, the final branch sends empty mobile
        // values.
        this.loginMode = loginMode;                            // 접속모드
        this.deviceToken = deviceToken;                        // 단말기 토큰
        this.cmaTimestamps = MyDateUtil.getCurrentTimeStamp();  // 현재 시간
        this.callback = callback;                              // TaskCallback
    }


    /**
     * Runs on a worker thread and returns the parsed Consumer, or null if the URL is malformed,
     * the connection or read fails, an error status makes getInputStream throw, or parsing yields
     * nothing; each exception is caught and only its message is logged.
     */
    @Override
    protected Consumer doInBackground(String... params) {
        Consumer result = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(params[0]);                                                   // 접속 주소
            // Builds an application/x-www-form-urlencoded body by appending one encoded key=value
            // pair per step; device_type is fixed at 2 and consumer_application_type at 1.
            // URLEncoder.encode throws NullPointerException on a null value, so a null token or
            // CommonUtil string ends in a null result.
            String urlParameters1 = URLEncoder.encode("device_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(2), "UTF-8");
            String urlParameters2 = urlParameters1 + "&" + URLEncoder.encode("software_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.APP_VERSION, "UTF-8");
            String urlParameters3 = urlParameters2 + "&" + URLEncoder.encode("os_version", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.ANDROID_VERSION, "UTF-8");
            String urlParameters4 = urlParameters3 + "&" + URLEncoder.encode("phone_model", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_MODEL, "UTF-8");
            String urlParameters5 = urlParameters4 + "&" + URLEncoder.encode("phone_imei", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.DEVICE_IMEI, "UTF-8");
            String urlParameters6 = urlParameters5 + "&" + URLEncoder.encode("time_zone", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.TIME_ZONE, "UTF-8");
            String urlParameters7 = urlParameters6 + "&" + URLEncoder.encode("consumer_application_type", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(1), "UTF-8");
            // merchant_language_id and consumer_language_id both carry the same
            // CommonUtil.APPLICATION_LANGUAGE_ID.
            String urlParameters8 = urlParameters7 + "&" + URLEncoder.encode("merchant_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            String urlParameters9 = urlParameters8 + "&" + URLEncoder.encode("consumer_language_id", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(CommonUtil.APPLICATION_LANGUAGE_ID), "UTF-8");
            String urlParameters10 = urlParameters9 + "&" + URLEncoder.encode("login_mode", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(loginMode), "UTF-8");
            String urlParameters11 = urlParameters10 + "&" + URLEncoder.encode("device_token", "UTF-8") + "=" + URLEncoder.encode(deviceToken, "UTF-8");
            String urlParameters12 = urlParameters11 + "&" + URLEncoder.encode("cma_timestamps", "UTF-8") + "=" + URLEncoder.encode(cmaTimestamps, "UTF-8");

            String urlParameters = "";
            if (loginMode == 1) {                                      // 1: 이메일 접속모드
                String urlParameters13 = urlParameters12 + "&" + URLEncoder.encode("consumer_email", "UTF-8") + "=" + URLEncoder.encode(consumerEmail, "UTF-8");        // 이메일
                urlParameters = urlParameters13 + "&" + URLEncoder.encode("consumer_password", "UTF-8") + "=" + URLEncoder.encode(consumerPassword, "UTF-8");          // 비밀번호
            } else if (loginMode == 2) {                            // 2: 페이스북 접속모드
                String urlParameters13 = urlParameters12 + "&" + URLEncoder.encode("facebook_id", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.currentUserFB_ID, "UTF-8");
                String urlParameters14 = urlParameters13 + "&" + URLEncoder.encode("facebook_firstname", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.currentUserFB_Name, "UTF-8");
                // facebook_lastname is always sent with an empty value.
                String urlParameters15 = urlParameters14 + "&" + URLEncoder.encode("facebook_lastname", "UTF-8") + "=" + URLEncoder.encode("", "UTF-8");                    // 성
                String urlParameters16 = urlParameters15 + "&" + URLEncoder.encode("facebook_birthday", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.currentUserFB_DOB, "UTF-8");
                urlParameters = urlParameters16 + "&" + URLEncoder.encode("facebook_email", "UTF-8") + "=" + URLEncoder.encode(CommonUtil.currentUserFB_Email, "UTF-8");
            } else { // 핸드폰 접속모드 = 3
                String urlParameters13 = urlParameters12 + "&" + URLEncoder.encode("mobile_no", "UTF-8") + "=" + URLEncoder.encode(mobileNo, "UTF-8");
                urlParameters = urlParameters13 + "&" + URLEncoder.encode("mobile_password", "UTF-8") + "=" + URLEncoder.encode(mobilePassword, "UTF-8");
            }

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(3000);                                   // 접속시도 시간
            urlConnection.setReadTimeout(CommonUtil.HTTPCONNWAIT_TIMEOUT);           // 접속 대기 시간
            urlConnection.setRequestMethod("POST");                                  // POST 요청
            // Must be set before getOutputStream below; together with POST it lets the connection
            // carry the body built above, with a fixed 3000 ms connect timeout and a read timeout
            // taken from CommonUtil.
            urlConnection.setDoOutput(true);

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(urlParameters);
            writer.flush();
            // Closing the writer flushes and closes os as well, which completes the request body
            // before the response is read.
            writer.close();

            // getInputStream sends the request and waits for the reply; on an HTTP error status it
            // throws, which lands in the catch below and leaves the result null.
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            StringBuilder responseOutput = new StringBuilder();

            // readLine strips line breaks, so a multi-line XML reply is joined into one string
            // before parsing.
            while ((line = reader.readLine()) != null) {
                responseOutput.append(line);
            }
            String response = responseOutput.toString();

            // result holds the parsed Consumer before the calls that follow, and the finally block
            // still closes the reader and disconnects when the method returns.
            result = getTaskResult(response);
            os.close();
            urlConnection.connect();
            return result;
        } catch (Exception ex) {
            // Only the message is logged; result stays null, and onPostExecute reports that as an
            // error.
            Timber.e(ex.getMessage());
        } finally {
            ConnectionUtil.closeQuietly(reader);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return result;
    }

    /**
     * Runs on the main thread after doInBackground. When a callback is set, exactly one of
     * onSuccess or onError fires; the error text is the something_wrong resource, read through
     * CommonUtil.res.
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
        // Parses the whole reply as XML and walks every info element. Each element overwrites
        // taskresult, so with several info elements the last one's Consumer is returned, and with
        // none the result is null. An exception on any element stops the loop and returns whatever
        // an earlier element produced.
        Consumer taskresult = null;// 결과 구조체 생성
        if (response != null) {                                                                 // 결과 값이 있을때
            try {
                XmlParser xmlParser = XmlParser.getInstance();
                Document doc = xmlParser.getDomElement(response);                               // 리턴된 텍스트 문자열을 파싱, 엘리먼트로 꺼냄
                // This tests the Document's text form, not its content; a null doc throws
                // NullPointerException here, which the catch below absorbs.
                if (ConditionalCheckUtils.isNullOrBlank(doc.toString()))                      // 도큐먼트 파싱한 결과 문자열 없으면 끝냄
                    return null;

                NodeList nl = doc.getElementsByTagName("info");                                 // info 라벨에 있는 것들을 노드 리스트에 담음

                for (int i = 0; i < nl.getLength(); i++) {                                      // 노드리스트 크기 만큼 for문을 돌림
                    Element e = (Element) nl.item(i);                                          // 노드리스트의 i번째 item을 엘리먼트에 담음
                    // The list always holds ten entries in a fixed order, p1 at index 0 through
                    // p10 at index 9, matching the indexes CheckValidation reads.
                    ArrayList<String> dataContainer = new ArrayList<>();                     // ArrayList 데이터 컨테이너
                    dataContainer.add(xmlParser.getValue(e, "p1"));                       // 엘리먼트로 담았던 xml에서 출력할 오브젝트들을 순서 대로 ArrayList에 담음
                    dataContainer.add(xmlParser.getValue(e, "p2"));
                    dataContainer.add(xmlParser.getValue(e, "p3"));
                    dataContainer.add(xmlParser.getValue(e, "p4"));
                    dataContainer.add(xmlParser.getValue(e, "p5"));
                    dataContainer.add(xmlParser.getValue(e, "p6"));
                    dataContainer.add(xmlParser.getValue(e, "p7"));
                    dataContainer.add(xmlParser.getValue(e, "p8"));
                    dataContainer.add(xmlParser.getValue(e, "p9"));
                    dataContainer.add(xmlParser.getValue(e, "p10"));

                    taskresult = CheckValidation(dataContainer);                            // 아규먼트로 넘어온 결과를 검사 하는 메소드로 임시 객체에 저장함
                }
            } catch (Exception ex) {
                Timber.e(ex.getMessage());
            }
        }
        return taskresult;                                                                  // 구조체 반환
    }

    /**
     * 가져온 회원 정보 결과물을 놓고 검사하는 메소드
     *
     * @param dataContainer 아규먼트로 넘어온 회원 정보 결과
     * @return 회원 정보 구조체
     */
    private Consumer CheckValidation(ArrayList<String> dataContainer) {
        // Each raw value goes through splittingArrayPattern and then extractData, and element 0 of
        // the resulting list is taken as the field; p7 alone is kept as the split string without
        // extractData. The guard only rejects an empty list, so the ten fixed gets rely on
        // getTaskResult always supplying all ten entries.
        Consumer item = null;
        if (dataContainer != null && dataContainer.size() > 0) {
            String split_p1 = StringUtil.splittingArrayPattern(dataContainer.get(0));

            String split_p2 = StringUtil.splittingArrayPattern(dataContainer.get(1));
            String split_p3 = StringUtil.splittingArrayPattern(dataContainer.get(2));
            String split_p4 = StringUtil.splittingArrayPattern(dataContainer.get(3));
            String split_p5 = StringUtil.splittingArrayPattern(dataContainer.get(4));
            String split_p6 = StringUtil.splittingArrayPattern(dataContainer.get(5));
            String split_p7 = StringUtil.splittingArrayPattern(dataContainer.get(6));            // 토큰
            String split_p8 = StringUtil.splittingArrayPattern(dataContainer.get(7));
            String split_p9 = StringUtil.splittingArrayPattern(dataContainer.get(8));
            String split_p10 = StringUtil.splittingArrayPattern(dataContainer.get(9));

            String consumer_id = StringUtil.extractData(split_p1).get(0);                // p1
            String consumer_name = StringUtil.extractData(split_p2).get(0);                // p2
            String consumer_session_key = StringUtil.extractData(split_p3).get(0);        // p3
            String consumer_profile_image = StringUtil.extractData(split_p4).get(0);    // p4
            String consumer_address = StringUtil.extractData(split_p5).get(0);            // p5

            // Credit is 0 when the p3 value extracts to none; otherwise p6's first value is parsed
            // with Integer.parseInt, and a non-integer throws NumberFormatException, which
            // getTaskResult catches.
            int consumer_credit = (StringUtil.extractData(split_p3).get(0).equals("none")) ? 0 :                     // p3 값이 'none' 이 아니면 추출
                    Integer.parseInt(StringUtil.extractData(split_p6).get(0));    // p6 = 포인트
            String consumer_token = split_p7;                                                  // p7 = 토큰
            String consumer_language = StringUtil.extractData(split_p8).get(0);            // p8
            String consumer_currency = StringUtil.extractData(split_p9).get(0);            // p9

            String consumer_wallet_code = "";
            int swipe_control = 0;
            // When p10 reads none, the wallet code stays empty and swipe_control stays 0.
            // Otherwise extractInnerData splits the value, giving the wallet code at index 0 and
            // the integer swipe_control at index 1.
            if (!StringUtil.extractData(split_p10).get(0).equals("none")) {                // p10 값이 'none' 이 아니면 추출
                consumer_wallet_code = StringUtil.extractInnerData(StringUtil.extractData(split_p10).get(0)).get(0);
                swipe_control = Integer.parseInt(StringUtil.extractInnerData(StringUtil.extractData(split_p10).get(0)).get(1));
            }

            // The email and password passed here are the ones kept by the constructor, which stay
            // empty strings for mobile and mode 2 logins.
            item = new Consumer(consumerEmail, consumerPassword, loginMode, deviceToken, consumer_id, consumer_name, consumer_session_key,
                    consumer_profile_image, consumer_address, consumer_credit, consumer_token, consumer_language, consumer_currency,
                    consumer_wallet_code, swipe_control);
        }
        return item;
    }

    /**
     * Called from onPostExecute on the main thread, with one of its two methods per completed run
     * whenever a callback was supplied.
     */
    public interface Callback {
        void onSuccess(Consumer consumer);
        void onError(String message);
    }
}
