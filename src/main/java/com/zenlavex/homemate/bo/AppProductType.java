/*
 * Holds one product-type row as plain fields. Only language, factoryId and sequence have setters.
 * The other fields are read-only here and keep null or 0 unless values are written straight into
 * the fields.
 */
package com.zenlavex.homemate.bo;

/**
 * One row of the appProductType table (field names as the server JSON and the columns name them).
 */
public class AppProductType extends BaseBo {

    private String productTypeId;
    private String preProductTypeId;
    /**
     * Has a getter but no setter, so it defaults to 0 when the source omits it.
     */
    private int verCode;
    private String language;
    private String customName;
    private String factoryId;
    /**
     * sequence and level are ints that default to 0. Nothing in this class orders rows by them, so
     * any sorting is left to callers.
     */
    private int sequence;
    private int level;
    private String productNameId;
    private String smallIconUrl;
    private String detailIconUrl;
    private String viewUrl;

    public String getProductTypeId() {
        return productTypeId;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCustomName() {
        return customName;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getLevel() {
        return level;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public String getDetailIconUrl() {
        return detailIconUrl;
    }

    public String getViewUrl() {
        return viewUrl;
    }
}
