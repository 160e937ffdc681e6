/*
 * Checks strings for empty-like placeholder values and splits delimited server and notification
 * text. Pieces are separated by '*' or ';', and key/value pairs by ':'. getSplitMap cuts a
 * response into ';'-ended pieces and splits each piece into a map entry. The '*' splitters keep
 * only pieces that end with a '*', so splitPnsDetail appends a '*' first so that its last piece is
 * kept. getProgramType turns a program code into a ConstantUtil type.
 */
package com.meldelix.singapore.util;

import android.support.annotation.RequiresApi;
import android.util.Base64;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.maintools.DecodingModifiers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

public final class StringUtil {


    /**
     * Trims the input, then treats blank text or "none" in any case as empty; the caller must not
     * pass null, because trim() would throw.
     */
    public static boolean checkEmptyAndNone(String stringToChecked) {
        if (stringToChecked.trim().isEmpty()
                || stringToChecked.trim().equalsIgnoreCase("none"))
            return true;
        else
            return false;
    }

    /**
     * Same as checkEmptyAndNone, but a null input returns true before any trim is tried.
     */
    public static boolean checkEmptyNullNone(String stringToChecked) {
        if (stringToChecked == null
                || stringToChecked.trim().isEmpty()
                || stringToChecked.trim().equalsIgnoreCase("none"))
            return true;
        else
            return false;
    }

    public static boolean checkEmptyNullNoneZero(String stringToChecked) {
        if (stringToChecked == null
                || stringToChecked.trim().isEmpty()
                || stringToChecked.trim().equalsIgnoreCase("none")
                ||stringToChecked.trim().equalsIgnoreCase("0.0.0.0"))
            return true;
        else
            return false;
    }

    /**
     * Also treats "NIL" and the fixed placeholder sentence for missing operating hours as empty,
     * comparing case-insensitively after trimming.
     */
    public static boolean checkEmptyNullNoneNil(String stringToChecked) {
        return stringToChecked == null
                || stringToChecked.trim().isEmpty()
                || stringToChecked.trim().equalsIgnoreCase("none")
                || stringToChecked.trim().equalsIgnoreCase("NIL")
                || stringToChecked.trim().equalsIgnoreCase("Operating Hours Needs to Add yet") ;

    }

    /**
     * Only pieces that end with '*' are kept, so text after the last '*' is dropped; for a
     * transformed value "a*b*c" the result is [a, b], and "a**" gives [a, ""].
     */
    public static ArrayList<String> extractData(String value) {
        value = CommonUtil.splittingPattern(value);
        ArrayList<String> listDataItems = new ArrayList<>();
        Pattern pattern = Pattern.compile("[*]");
        Matcher m = pattern.matcher(value);
        int chainIndex = 0;
        while (m.find()) {
            listDataItems.add(value.substring(chainIndex, m.start()));
            chainIndex = m.end();
        }
        return listDataItems;
    }

    /**
     * String.split drops trailing empty strings but keeps leading ones, so "a:b::" gives [a, b]
     * and ":a" gives ["", "a"].
     */
    public static ArrayList<String> extractInnerData(String value){
        String []breakTokenArray = value.split("[:]");
        ArrayList<String> breakItems = new ArrayList<>();
        Collections.addAll(breakItems, breakTokenArray);
        return breakItems;
    }

    /**
     * Decodes standard Base64 and reads the resulting bytes as UTF-8 text.
     */
    @RequiresApi(api = android.os.Build.VERSION_CODES.KITKAT)
    public static String Base64Decoder(String value){
        byte[] encodeData = Base64.decode(value, Base64.DEFAULT);
        return new String(encodeData, StandardCharsets.UTF_8);
    }

    public static Map<String, String> getSplitMap(String response) {

        // Responses containing "cashback" get a closing ';' so that their last pair is kept,
        // because the splitter keeps only ';'-ended pieces.
        if(response !=null && response.contains("cashback")){
            response= response + ";";
        }

        /* Map Variables to Store all the data*/
        Map<String, String> SplitArrayValues = new HashMap<>();

        /* To valid the received decrypt string to put into the Map*/
        List<String> splitArrayItemsList = getNotificationSplittingDetails(response);


        // Each piece is split at its last ':', because the loop overwrites key and value on every
        // match, so "a:b:c" gives key "a:b" and value "c". A piece with no ':' puts null mapped to
        // null. Repeated keys keep the last value.
        for (int i = 0; i < splitArrayItemsList.size(); i++) {

            Pattern p = Pattern.compile(":");
            String data = splitArrayItemsList.get(i);
            Matcher m = p.matcher(data);
            String key = null, value = null;
            while (m.find()) {
                key = data.substring(0, m.start());
                Timber.d("key: %s", key);
                value = data.substring(m.end(), data.length());
                Timber.d("value: %s", value);


            }
            SplitArrayValues.put(key, value);
        }


        return SplitArrayValues;

    }

    /**
     * Keeps only the pieces that end with ';', so "k1:v1;k2:v2" gives [k1:v1]; text after the last
     * ';' is dropped.
     */
    private static List<String> getNotificationSplittingDetails(String value) {
        String chain;
        int chainIndex = 0;
        List<String> listDataItems = new ArrayList<>();
        Pattern pattern = Pattern.compile("[;]");
        Matcher m = pattern.matcher(value);
        while (m.find()) {
            chain = value.substring(chainIndex, m.start());
            listDataItems.add(chain);
            chainIndex = m.end();
        }
        return listDataItems;
    }


    /**
     * Cuts the text at the first "*%8%*" and keeps a single '*', so "a*b*%8%*tail" becomes "a*b*"
     * before it is decoded; text without the marker is decoded unchanged.
     */
    public static String splittingArrayPattern(String value) {
        Pattern pattern = Pattern.compile("[*][%][8][%][*]");
        Matcher m = pattern.matcher(value);
        if (m.find()) {
            value = value.substring(0, m.start()) + "*";
        }
        return  DecodingModifiers.DecodeResponse(value);
    }

    /**
     * The added '*' makes the last piece count, so "a*b" gives [a, b], "" gives [""] and "a*"
     * gives [a, ""].
     */
    public static List<String> splitPnsDetail(String value) {
        List<String> splitArrayItemsList = new ArrayList<>();
        int chainIndex = 0;
        value += "*";
        Pattern pattern_spliting = Pattern.compile("[*]");
        Matcher m = pattern_spliting.matcher(value);

        while (m.find()) {
            splitArrayItemsList.add(value.substring(chainIndex, m.start()));
            chainIndex = m.end();
        }

        return splitArrayItemsList;
    }

    /**
     * Switching on a String needs a non-null code. Any unknown code falls back to the member card
     * type 1.
     */
    public static int getProgramType(String programPNSType ){
        switch (programPNSType){
            case KeywordUtil.KEY_CARD:
                return ConstantUtil.MEMBER_CARD_TYPE;
            case KeywordUtil.KEY_STORE_CARD:
                return ConstantUtil.STORE_CARD_TYPE;
            case KeywordUtil.KEY_VOUCHER:
                return ConstantUtil.VOUCHER_TYPE;
            default:
                return ConstantUtil.MEMBER_CARD_TYPE;
        }

    }

}
