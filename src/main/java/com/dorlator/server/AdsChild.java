/*
 * Holds one ad entry of a space as the server sends it: Gson, through the converter
 * RetrofitInstance installs, fills each field from the JSON key named in its @SerializedName, and
 * LoadData pushes the parsed entries onto a stack. Colors travel as strings, except the two text
 * colors, which are nullable Integers with no annotation that only a constructor or setter fills.
 * toString writes the entry back as a call to the eleven-argument constructor, so a logged entry
 * can be rebuilt in source.
 */
package com.dorlator.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsChild {

    /**
     * Filled from ads_space_status; like adStatus, it stays 0, the value AdDef.STATUS calls OFF,
     * unless the eleven-argument constructor, a setter or the JSON sets it.
     */
    @Expose
    @SerializedName("ads_space_status")
    private int spaceStatus;
    @Expose
    @SerializedName("ads_id")
    private String adsID;
    @Expose
    @SerializedName("status")
    private int adStatus;
    @Expose
    @SerializedName("priority")
    private int priority;
    @Expose
    @SerializedName("network_name")
    private String network;
    @Expose
    @SerializedName("type")
    private String adsType;
    @Expose
    @SerializedName("size")
    private String adSize;
    @Expose
    @SerializedName("template")
    private String adsTemplate;
    @Expose
    @SerializedName("background_color")
    private String backgroundColor;
    @Expose
    @SerializedName("cta_color")
    private String ctaColor;
    @Expose
    @SerializedName("border_color")
    private String borderColor;
    /**
     * Null means no text color was given; both text colors stay null after every constructor
     * except the eight-argument one.
     */
    private Integer textContentColor = null;
    private Integer textTitleColor = null;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public void setCtaColor(String ctaColor) {
        this.ctaColor = ctaColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }



    public AdsChild(String adsID, String network, String adsType, String adSize, String adsTemplate) {
        this.adsID = adsID;
        this.network = network;
        this.adsType = adsType;
        this.adSize = adSize;
        this.adsTemplate = adsTemplate;
    }

    /**
     * When showColors is false, background and border become the literal "none"; when true they
     * stay null, and ctaColor stays null in both cases. Example: new
     * AdsChild("id","GOOGLE","NATIVE","NATIVE_SMALL","t",null,null,false) gives backgroundColor
     * "none", borderColor "none", ctaColor null.
     */
    public AdsChild(String adsID, String network, String adsType, String adSize, String adsTemplate,Integer textContentColor, Integer textTitleColor, boolean showColors) {
        this.adsID = adsID;
        this.network = network;
        this.adsType = adsType;
        this.adSize = adSize;
        this.textContentColor= textContentColor;
        this.textTitleColor= textTitleColor;
        this.adsTemplate = adsTemplate;
        if(!showColors ){
            this.backgroundColor = "none";
            this.borderColor = "none";
        }

    }

    /**
     * Sets background and CTA colors only; borderColor stays null and both int statuses stay 0.
     */
    public AdsChild(String adsID, String network, String adsType, String adSize, String adsTemplate, String backgroundColor, String ctaColor) {
        this.adsID = adsID;
        this.network = network;
        this.adsType = adsType;
        this.adSize = adSize;
        this.adsTemplate = adsTemplate;
        this.backgroundColor = backgroundColor;
        this.ctaColor = ctaColor;
    }

    /**
     * Takes all eleven JSON-mapped values in the order toString prints them, so a logged entry
     * pastes back as a call to this constructor.
     */
    public AdsChild(int space_state, String ads_id, int ads_state, int ads_priority, String ads_network,
                    String adstype, String adsize, String adtemplate, String background_color, String cta_color, String border_color)
    {
        this.spaceStatus = space_state;
        this.adsID = ads_id;
        this.adStatus = ads_state;
        this.priority = ads_priority;
        this.network = ads_network;
        this.adsType = adstype;
        this.adSize = adsize;
        this.adsTemplate = adtemplate;
        this.backgroundColor = background_color;
        this.ctaColor = cta_color;
        this.borderColor = border_color;

    }

    public String getAdsTemplate() {
        return adsTemplate;
    }

    public void setAdsTemplate(String adsTemplate) {
        this.adsTemplate = adsTemplate;
    }

    public int getSpaceStatus() {
        return spaceStatus;
    }

    public void setSpaceStatus(int spaceStatus) {
        this.spaceStatus = spaceStatus;
    }

    public String getAdsID() {
        return adsID;
    }

    public void setAdsID(String adsID) {
        this.adsID = adsID;
    }

    public int getAdStatus() {
        return adStatus;
    }

    public void setAdStatus(int adStatus) {
        this.adStatus = adStatus;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getAdsType() {
        return adsType;
    }

    public void setAdsType(String adsType) {
        this.adsType = adsType;
    }

    public String getAdSize() {
        return adSize;
    }

    public Integer getTextContentColor() {
        return textContentColor;
    }

    public void setTextContentColor(Integer textContentColor) {
        this.textContentColor = textContentColor;
    }

    public Integer getTextTitleColor() {
        return textTitleColor;
    }

    public void setTextTitleColor(Integer textTitleColor) {
        this.textTitleColor = textTitleColor;
    }

    /**
     * Each string is wrapped in quotes as is, so a null field prints as "null" inside quotes and
     * comes back as that four-letter string. The text colors are not printed, so a rebuilt entry
     * has them null. Example: status 1, id a1, ad status 1, priority 2 starts the output as new
     * AdsChild(1,"a1",1,2,"...
     */
    @Override
    public String toString() {
        return "new AdsChild(" +spaceStatus+",\""+adsID+"\","+adStatus+","+priority+",\""+network+"\""
                +",\""+adsType+"\",\""+adSize+"\",\""+adsTemplate+"\",\""+backgroundColor+"\""
                +",\""+ctaColor+"\",\""+borderColor+"\""+")";

    }

    public void setAdSize(String adSize) {
        this.adSize = adSize;
    }
}
