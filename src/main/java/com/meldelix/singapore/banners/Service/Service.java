/*
 * Plain data holder for one service, marked @Parcel so Parceler can carry it in an Intent between
 * screens. Fields are package-private, not private, so Parceler's generated code can read and
 * write them.
 */
package com.meldelix.singapore.banners.Service;

import org.parceler.Parcel;

import java.util.Map;

/**
 * A service under a banner (ServiceMapper) or a service's detail page (ServiceDetailMapper). The
 * extras map holds the "key##value" settings, such as subbannertype and details.
 */
@Parcel
public class Service {
    String id;
    String name;
    String imageUrl;
    String description;
    /**
     * On a detail page this holds the page URL, and newDescription holds the button text, as
     * ServiceDetailInfo maps them.
     */
    String longDescription;
    String newDescription;
    /**
     * Keyed by setting name, for example subbannertype. Null until setExtras is called.
     */
    Map<String, String> extras;

    /**
     * Parceler rebuilds the object through this no-argument constructor.
     */
    public Service() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getNewDescription() {
        return newDescription;
    }

    public void setNewDescription(String newDescription) {
        this.newDescription = newDescription;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }
}
