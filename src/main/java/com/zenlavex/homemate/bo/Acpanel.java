/*
 * Models an air-conditioner control panel whose real state lives in the packed ints value1 and
 * value2. Lock and temperature are read from and written into value2, while on/off, mode and wind
 * level go into value1, always through ValueUtils. Each getter recomputes its value from the
 * packed int and stores it back into the matching plain field, so the plain fields hold whatever
 * was last read or set, and toString prints those. getInstance hands out one lazily created
 * default panel.
 */
package com.zenlavex.homemate.bo;

import com.zenlavex.homemate.util.ValueUtils;

import java.io.Serializable;

/**
 * 空调操作面板
 */
public class Acpanel implements Serializable {
    private int lock;
    private int onoff;
    private int temperature;
    private int model;
    private int windLevel;
    /**
     * value1 carries on/off, mode and wind level, and value2 carries lock and temperature; value3
     * and value4 are only stored and returned.
     */
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private static Acpanel instance = null;

    /**
     * The instance is created on the first call with lock 1, onoff 0, temperature 25, model 0 and
     * wind level 5. Later calls return that same object, including any changes setters have made
     * to it.
     */
    public static Acpanel getInstance() {
        if (instance == null) {
            instance = new Acpanel(1, 0, 25, 0, 5);
        }
        return instance;
    }

    /**
     * Only the plain fields are set here; value1 and value2 stay 0. A getter called before any
     * setter therefore derives its result from 0 and overwrites the value passed in.
     */
    public Acpanel(int lock, int onoff, int temperature, int model, int windLevel) {
        super();
        this.lock = lock;
        this.onoff = onoff;
        this.temperature = temperature;
        this.model = model;
        this.windLevel = windLevel;
    }

    public Acpanel() {
        super();
        this.lock = 1;
        this.onoff = 0;
        this.temperature = 25;
        this.model = 0;
        this.windLevel = 5;
    }

    public int getLock() {
        return lock = ValueUtils.getLock(value2);
    }

    public void setLock(int lock) {
        this.value2 = ValueUtils.setLock(value2, lock);
        this.lock = lock;
    }

    public int getOnoff() {
        return onoff = ValueUtils.getOnoff(value1);
    }

    public void setOnoff(int onoff) {
        this.value1 = ValueUtils.setOnoff(value1, onoff);
        this.onoff = onoff;
    }


    public int getTemperature() {
        return temperature = ValueUtils.getTemperature(value2);
    }

    /***
     * 设置温度，从16度起算
     *
     * @return 设置温度
     */
    public int getSetTemperature() {
        return temperature = ValueUtils.getSetTemperatureValue(value2) + 16;
    }

    /**
     * model为36时设置温度从10度起算，否则从16度起算
     *
     * @param model 模式
     * @return 设置温度
     */
    public int getSetTemperature(int model) {
        // Mode 36 counts the raw temperature from 10 instead of 16. A raw value of 9 gives 19 in
        // mode 36 and 25 in any other mode.
        if (model == 36) {
            return temperature = ValueUtils.getSetTemperatureValue(value2) + 10;
        } else {
            return temperature = ValueUtils.getSetTemperatureValue(value2) + 16;
        }
    }

    public void setTemperature(int temperature) {
        // Only value2 is written; the plain temperature field catches up the next time a
        // temperature getter runs.
        this.value2 = ValueUtils.setTemperature(value2, temperature);
    }


    public int getModel() {
        return model = ValueUtils.getModel(value1);
    }

    public void setModel(int model) {
        this.value1 = ValueUtils.setModel(value1, model);
        this.model = model;
    }


    public int getWindLevel() {
        return windLevel = ValueUtils.getWindLevel(value1);
    }

    public void setWindLevel(int windLevel) {
        this.value1 = ValueUtils.setWindLevel(value1, windLevel);
        this.windLevel = windLevel;
    }


    public int getValue1() {
        return value1;
    }

    public void setValue1(int value1) {
        this.value1 = value1;
    }

    public int getValue2() {
        return value2;
    }

    public void setValue2(int value2) {
        this.value2 = value2;
    }

    public int getValue3() {
        return value3;
    }

    public void setValue3(int value3) {
        this.value3 = value3;
    }

    public int getValue4() {
        return value4;
    }

    public void setValue4(int value4) {
        this.value4 = value4;
    }


    @Override
    public String toString() {
        return "Acpanel{lock=" + lock + ", onoff=" + onoff + ", temperature=" + temperature + ", model=" + model + ", windLevel=" + windLevel + ", value1=" + value1 + ", value2=" + value2 + ", value3=" + value3 + ", value4=" + value4 + "}";
    }

}
