/*
 * Describes one device product as a serializable bean: description id, source, product and
 * internal models, icon URL, an endpoint set held as a single string, a model, and several int
 * flags. Every shown method is a plain getter or setter with no checks. wifiFlag starts at -1 and
 * valueAddedService is set to 0 at declaration, while the other int fields keep the int default of
 * 0. The delete flag, timestamps and user fields are inherited from BaseBo.
 */
package com.zenlavex.homemate.bo;

/**
 * 设备描述
 *
 */
public class DeviceDesc extends BaseBo {

    /**
     * Fixed stream version id; changing it makes previously serialized DeviceDesc data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3402066703407452248L;

    private String deviceDescId;            //设备描述id

    private String source;                  //设备来源

    private String productModel;            //产品型号

    private String internalModel;           //内部型号

    private String picUrl;                  //设备图标url

    private String endpointSet;             //endpoint集合

    private int deviceFlag;                  //设备标识

    private String model;

    private int valueAddedService = 0;      //增值服务

    private int hostFlag;                //主机标识

    /**
     * Starts at -1, so a description whose wifiFlag was never set reads -1, not 0.
     */
    private int wifiFlag = -1;               //wifi设备标识

    public String getDeviceDescId() {
        return deviceDescId;
    }

    public void setDeviceDescId(String deviceDescId) {
        this.deviceDescId = deviceDescId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getProductModel() {
        return productModel;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public String getInternalModel() {
        return internalModel;
    }

    public void setInternalModel(String internalModel) {
        this.internalModel = internalModel;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getEndpointSet() {
        return endpointSet;
    }

    /**
     * Kept as one string; this class neither parses nor checks its format.
     */
    public void setEndpointSet(String endpointSet) {
        this.endpointSet = endpointSet;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getWifiFlag() {
        return wifiFlag;
    }

    public void setWifiFlag(int wifiFlag) {
        this.wifiFlag = wifiFlag;
    }

    public int getDeviceFlag() {
        return deviceFlag;
    }

    public void setDeviceFlag(int deviceFlag) {
        this.deviceFlag = deviceFlag;
    }

    public int getValueAddedService() {
        return valueAddedService;
    }

    public void setValueAddedService(int valueAddedService) {
        this.valueAddedService = valueAddedService;
    }
}
