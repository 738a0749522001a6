package com.zenlavex.homemate.bo;

/**
 * One row of the qrCode table (field names as the server JSON and the columns name them).
 */
public class QRCode extends BaseBo {

    private String qrCodeId;
    private String qrCodeNo;
    private String type;
    private String picUrl;

    public String getQrCodeId() {
        return qrCodeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }
}
