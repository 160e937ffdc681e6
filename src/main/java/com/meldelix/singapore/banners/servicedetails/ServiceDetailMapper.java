/*
 * Turns a ServiceDetailInfo response into a single Service. P1 is read as a flag. Only when it
 * equals "true", ignoring case, are P2 to P6 split into lists of ids, image URLs, descriptions,
 * long descriptions and new descriptions. Only the first entry of each list is used. A null input
 * or any other flag value yields null, which callers must handle.
 */
package com.meldelix.singapore.banners.servicedetails;

import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.banners.Service.Service;
import com.meldelix.singapore.util.StringUtil;

import java.util.List;

public class ServiceDetailMapper {

    public static Service transform(ServiceDetailInfo servicedetail) {
        Service service = null;
        if (servicedetail != null) {

            String P1 = CommonUtil.splittingPattern(servicedetail.getP1());
            String P2 = StringUtil.splittingArrayPattern(servicedetail.getP2());
            String P3 = StringUtil.splittingArrayPattern(servicedetail.getP3());
            String P4 = StringUtil.splittingArrayPattern(servicedetail.getP4());
            String P5 = StringUtil.splittingArrayPattern(servicedetail.getP5());
            String P6 = StringUtil.splittingArrayPattern(servicedetail.getP6());

            if (P1.equalsIgnoreCase("true")) {

                List<String> listIds = StringUtil.extractData(P2);
                List<String> listImageUrl = StringUtil.extractData(P3);
                List<String> listDescription = StringUtil.extractData(P4);
                List<String> listLongDescription = StringUtil.extractData(P5);
                List<String> listNewDescription = StringUtil.extractData(P6);
                service = new Service();
                // Each list must hold at least one entry, or get(0) throws. Values rejected by
                // checkEmptyNullNone leave the matching Service field unset.
                if(!(StringUtil.checkEmptyNullNone(listIds.get(0)))){
                    service.setId(listIds.get(0));
                }

                if (!(StringUtil.checkEmptyNullNone(listDescription.get(0)))) {
                    service.setDescription(listDescription.get(0));
                }

                if (!(StringUtil.checkEmptyNullNone(listImageUrl.get(0)))) {
                    service.setImageUrl(listImageUrl.get(0));
                }

                if (!(StringUtil.checkEmptyNullNone(listLongDescription.get(0)))) {
                    service.setLongDescription(listLongDescription.get(0));
                }
                if (!(StringUtil.checkEmptyNullNone(listNewDescription.get(0)))) {
                    service.setNewDescription(listNewDescription.get(0));
                }

            }
        }
        return service;
    }
}
