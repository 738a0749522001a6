/*
 * Serializable holder passed in a Bundle under "diagnosisBean" to the diagnosis fragments in this
 * package. Its disgnosisType field picks which subject they read: type 1 uses device, type 2 the
 * gateway binding and type 3 mixPad. The diagnosis field holds the result code that
 * DistriboxDiagnosisFragment switches on.
 */
package com.zenlavex.homemate.device.manage;

import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.UserGatewayBind;

import java.io.Serializable;

public class Diagnosis implements Serializable {
    private Device device;
    private Device mixPad;
    /**
     * 诊断结果字段
     */
    private int diagnosis;
    /**
     * 诊断的设备类型
     */
    private int disgnosisType;
    /**
     * 设备的网关
     */
    private UserGatewayBind gateway;

    private Object object;

    public int getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(int diagnosis) {
        this.diagnosis = diagnosis;
    }

    public int getDisgnosisType() {
        return disgnosisType;
    }

    public void setDisgnosisType(int disgnosisType) {
        this.disgnosisType = disgnosisType;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public Device getMixPad() {
        return mixPad;
    }

    public void setMixPad(Device mixPad) {
        this.mixPad = mixPad;
    }

    /**
     * The getter's name differs from the field and from setGateway, but both read and write the
     * same gateway field.
     */
    public UserGatewayBind getUserGatewayBind() {
        return gateway;
    }

    public void setGateway(UserGatewayBind gateway) {
        this.gateway = gateway;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
