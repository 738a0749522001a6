/*
 * Holds one colourful light's settings as plain integers: hue, duty cycle, colour temperature,
 * preset colour group, work mode and value4. Every field defaults to 0 until its setter runs, and
 * no setter checks or clamps its value. The class only stores the numbers and converts none of
 * them.
 */
package com.zenlavex.homemate.device.light.colorfullight;

/**
 * 七彩灯数据
 */
public class ColorfulLightData {

    private int hue;//色调

    private int dutyCycle;//亮度

    private int temperature;//色温

    private int color;//预设颜色组

    private int type;//灯工作模式

    private int value4;

    public int getHue() {
        return hue;
    }

    public void setHue(int hue) {
        this.hue = hue;
    }

    public int getDutyCycle() {
        return dutyCycle;
    }

    public void setDutyCycle(int dutyCycle) {
        this.dutyCycle = dutyCycle;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getValue4() {
        return value4;
    }

    public void setValue4(int value4) {
        this.value4 = value4;
    }

    @Override
    public String toString() {
        // Prints every field, value4 included, in declaration order, so a logged instance shows
        // the full state in one line.
        return "ColorfulLightData{" +
                "hue=" + hue +
                ", dutyCycle=" + dutyCycle +
                ", temperature=" + temperature +
                ", color=" + color +
                ", type=" + type +
                ", value4=" + value4 +
                '}';
    }
}
