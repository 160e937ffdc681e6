package com.meldelix.singapore.banners;

import org.parceler.Parcel;

import java.util.Map;

/**
 * The details of a banner with one sub-banner: "key:value" settings such as button_label and
 * item_id, read by ServiceDetailActivity.
 */
@Parcel
public class BannerDetail {
    Map<String, String> details;

    public BannerDetail() {
    }

    public Map<String, String> getDetails() {
        return details;
    }

    public void setDetails(Map<String, String> details) {
        this.details = details;
    }
}
