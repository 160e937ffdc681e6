/*
 * Converts a ServiceInfo response into Service objects. Each of the five fields p1 to p5 is first
 * reduced to a string by a splitting helper. Unless p1 reads "true", the result is an empty list;
 * a null ServiceInfo gives null. Otherwise p2, p3, p4 and p5 are split into lists read in parallel
 * by index, as id, image URL, name and a string of extras.
 */
package com.meldelix.singapore.banners.Service;

import com.google.common.base.Splitter;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceMapper {

    public static List<Service> transform(ServiceInfo serviceInfo) {
        List<Service> serviceList = null;
        if (serviceInfo != null) {
            String p1 = CommonUtil.splittingPattern(serviceInfo.getP1());
            String p2 = StringUtil.splittingArrayPattern(serviceInfo.getP2());
            String p3 = StringUtil.splittingArrayPattern(serviceInfo.getP3());
            String p4 = StringUtil.splittingArrayPattern(serviceInfo.getP4());
            String p5 = StringUtil.splittingArrayPattern(serviceInfo.getP5());
            serviceList = new ArrayList<>();
            // Only "true", in any letter case, produces services.
            if (p1.equalsIgnoreCase("true")) {
                List<String> p2List = StringUtil.extractData(p2);
                List<String> p3List = StringUtil.extractData(p3);
                List<String> p4List = StringUtil.extractData(p4);
                List<String> p5List = StringUtil.extractData(p5);
                // p2's length sets how many services are built, and the other three lists are read
                // at the same index, so each must hold at least that many entries.
                for (int i = 0; i < p2List.size(); i++) {
                    Service service = new Service();
                    // A blank entry leaves that property unset instead of storing the blank value.
                    if (!StringUtil.checkEmptyNullNone(p2List.get(i))) {
                        String id = p2List.get(i);
                        service.setId(id);
                    }
                    if (!StringUtil.checkEmptyNullNone(p4List.get(i))) {
                        String title = p4List.get(i);
                        service.setName(title);
                    }

                    if (!StringUtil.checkEmptyNullNone(p3List.get(i))) {
                        String imageUrl = p3List.get(i);
                        service.setImageUrl(imageUrl);
                    }

                    // Extras are ";"-separated "key##value" pairs
                    if (!StringUtil.checkEmptyNullNone(p5List.get(i))) {
                        // Only the first two pairs are used, as the sub-banner type and the
                        // details. For example "subbannertype##cms;details##42" gives
                        // {subbannertype=cms, details=42}. Each pass of the loop builds the same
                        // map again. A single pair gives only the sub-banner type.
                        List<String> extraList = Splitter.on(";").splitToList(p5List.get(i));
                        for (int j = 0; j < extraList.size(); j++) {
                            Map<String, String> map = new HashMap<>();
                            // Each used pair must contain "##"; a pair without it splits into one
                            // element, and reading index 1 throws.
                            String[] subBannerType = split(extraList.get(0));
                            map.put(subBannerType[0], subBannerType[1]);

                            if (extraList.size() > 1) {
                                String[] details = split(extraList.get(1));
                                map.put(details[0], details[1]);
                            }
                            service.setExtras(map);
                        }

                    }

                    serviceList.add(service);
                }
            } else {
                serviceList.addAll(Collections.emptyList());
            }
        }
        return serviceList;
    }

    private static String[] split(String str) {
        // A null pair gives null instead of an array.
        if (str == null) return null;
        // The negative limit keeps trailing empty parts, so "key##" gives ["key", ""].
        // "a##b##c" gives three parts, so the value read is "b".
        return str.split("##", -1);
    }
}
