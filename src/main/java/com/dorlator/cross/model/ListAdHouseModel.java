/*
 * Gson model for the cross-ad JSON, read from the keys "version", "second" and "listapp". Keys
 * absent from the JSON leave their fields null.
 */
package com.dorlator.cross.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListAdHouseModel {

    @SerializedName("version")
    @Expose
    private Integer version;
    @SerializedName("second")
    @Expose
    private Integer second;
    /**
     * Stays null when "listapp" is absent, which CrossHolder treats as a failure, the same as an
     * empty list.
     */
    @SerializedName("listapp")
    @Expose
    private List<AdHouse> adHouse = null;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public List<AdHouse> getAdHouse() {
        return adHouse;
    }

    public void setAdHouse(List<AdHouse> adHouse) {
        this.adHouse = adHouse;
    }

    public Integer getSecond() {
        return second;
    }

    public void setSecond(Integer second) {
        this.second = second;
    }

}
