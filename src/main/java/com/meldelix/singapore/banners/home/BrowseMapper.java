/*
 * Turns a BrowseInfo response into a list of Banner objects. P1 is read as a flag. Only when it
 * equals "true", ignoring case, are P2 to P6 split into parallel lists of ids, URLs, descriptions,
 * titles and comment strings. Entry i of each list fills banner i, and the number of ids sets how
 * many banners are made. A null input yields null, and any other flag value yields an empty list.
 */
package com.meldelix.singapore.banners.home;

import com.google.common.base.Splitter;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.banners.Banner;
import com.meldelix.singapore.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseMapper {

    public static List<Banner> transform(BrowseInfo browseInfo) {

        List<Banner> banners = null;
        if (browseInfo != null) {

            String P1 = CommonUtil.splittingPattern(browseInfo.getP1());
            String P2 = StringUtil.splittingArrayPattern(browseInfo.getP2());
            String P3 = StringUtil.splittingArrayPattern(browseInfo.getP3());
            String P4 = StringUtil.splittingArrayPattern(browseInfo.getP4());
            String P5 = StringUtil.splittingArrayPattern(browseInfo.getP5());
            String P6 = StringUtil.splittingArrayPattern(browseInfo.getP6());
            Map<String, String> comments;
            banners = new ArrayList<>();

            if (P1.equalsIgnoreCase("true")) {

                // listIds drives the loop, so the other four lists must have at least as many
                // entries, or get(i) throws IndexOutOfBoundsException.
                List<String> listIds = StringUtil.extractData(P2);
                List<String> listUrl = StringUtil.extractData(P3);
                List<String> listDescription = StringUtil.extractData(P4);
                List<String> listTitle = StringUtil.extractData(P5);
                List<String> listComment = StringUtil.extractData(P6);

                for (int i = 0; i < listIds.size(); i++) {

                    Banner banner = new Banner();
                    // A value rejected by checkEmptyNullNone is skipped, which leaves that Banner
                    // field at its default.
                    if (!(StringUtil.checkEmptyNullNone(listIds.get(i)))) {
                        banner.setId(listIds.get(i));
                    }
                    if (!(StringUtil.checkEmptyNullNone(listUrl.get(i)))) {
                        if (i == 2) {
                            banner.setUrl(listUrl.get(i));
                        } else {
                            banner.setUrl(listUrl.get(i));

                        }
                    }

                    if (!(StringUtil.checkEmptyNullNone(listTitle.get(i)))) {
                        banner.setTitle(listTitle.get(i));
                    }
                    if (!(StringUtil.checkEmptyNullNone(listDescription.get(i)))) {
                        banner.setDescription(listDescription.get(i));
                    }
                    if (!(StringUtil.checkEmptyNullNone(listComment.get(i)))) {

                        // A comment string holds key##value parts joined by ';'. For example,
                        // "a##1;b##2;c##;d##4" becomes the map {a=1, b=2, c=none, d=4}. There must
                        // be at least four parts, and each of the first four must contain "##", or
                        // the code throws when it reads index 1 of the split array.
                        List<String> urlListSplit = Splitter.on(";").splitToList(listComment.get(i));
                        for (int j = 0; j < urlListSplit.size(); j++) {

                            // Only the first four parts are put into the map, and each new map
                            // replaces the one already set on the banner.
                            comments = new HashMap<>();
                            String[] split = split(urlListSplit.get(0));
                            comments.put(split[0], split[1]);
                            String[] split1 = split(urlListSplit.get(1));
                            comments.put(split1[0], split1[1]);
                            String[] split2 = split(urlListSplit.get(2));
                            // This part's missing value, as in "c##", is stored as "none"
                            // instead of the empty split2[1].
                            if (urlListSplit.get(2).endsWith("##")) {

                                comments.put(split2[0], "none");
                            } else {

                                comments.put(split2[0], split2[1]);
                            }
                            String[] split3 = split(urlListSplit.get(3));
                            comments.put(split3[0], split3[1]);
                            banner.setComments(comments);
                        }
                    }
                    banners.add(banner);
                }
            } else {

                // Adding an empty list leaves banners empty, so callers get an empty list here
                // rather than null.
                banners.addAll(Collections.<Banner>emptyList());
            }
        }
        return banners;
    }

    /**
     * Splits "key##value" into key and value, and returns null for null input. "key##" yields
     * ["key", ""].
     */
    private static String[] split(String comment) {

        if (comment == null) {
            return null;
        }
        // The limit of -1 keeps the trailing empty value, so "c##" splits into two elements rather
        // than one.
        String[] split1 = comment.split("##", -1);
        return split1;
    }

}
