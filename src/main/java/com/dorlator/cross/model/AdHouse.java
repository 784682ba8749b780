/*
 * Gson model of one in-house app entry: each field is filled from the JSON key named in its
 * @SerializedName and read through a getter. The key "package" is held as packageName because
 * package is a Java keyword, and getPackage returns it.
 */
package com.dorlator.cross.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One app of the in-house ad list (ListAdHouseModel, key "listapp"): its package, store art and
 * texts.
 */
public class AdHouse {

    @SerializedName("package")
    @Expose
    private String packageName;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("title")
    @Expose
    private String title;

    public String getPackage() {
        return packageName;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }
}
