/*
 * Holds the text of one entry in one language as a mutable bean: dataId names the entry it belongs
 * to and language the language, with the product name, default name, manufacturer and step info as
 * plain strings. Every field is a string that stays null until its setter runs, and the accessors
 * store and return values unchanged.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the deviceLanguage table (field names as the server JSON and the columns name them).
 */
public class DeviceLanguage extends BaseBo {

    private String deviceLanguageId;
    private String dataId;
    private String language;
    private String productName;
    private String defaultName;
    private String manufacturer;
    /**
     * Kept as one opaque string; no steps are split or parsed here.
     */
    private String stepInfo;

    public String getDeviceLanguageId() {
        return deviceLanguageId;
    }

    public void setDeviceLanguageId(String deviceLanguageId) {
        this.deviceLanguageId = deviceLanguageId;
    }

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getStepInfo() {
        return stepInfo;
    }

    public void setStepInfo(String stepInfo) {
        this.stepInfo = stepInfo;
    }
}
