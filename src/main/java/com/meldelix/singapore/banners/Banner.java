package com.meldelix.singapore.banners;

import org.parceler.Parcel;

import java.util.Map;

/**
 * One banner of the banner list, built by BrowseMapper. The comments map holds the banner's
 * "key##value" settings, such as its bannertype and details.
 */
@Parcel
public class Banner {
    String id;
    String url;
    String title;
    String description;
    Map<String, String> comments;

    public Banner() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Map<String, String> getComments() {
        return comments;
    }

    public void setComments(Map<String, String> comments) {
        this.comments = comments;
    }
}
