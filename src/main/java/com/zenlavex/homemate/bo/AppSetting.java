/*
 * Holds one set of app configuration values as a serializable bean: colors, a start time in
 * seconds, int switches for scan and SMS or email sign-up, several authorization keys, and a JSON
 * text keyParam. Almost every member is a plain getter or setter with no checks, so null and empty
 * values pass straight through. Two derived getters read named entries out of keyParam on every
 * call through one private helper, and keep no parsed copy. The delete flag, timestamps and user
 * fields are inherited from BaseBo, and toString appends BaseBo's own text after this class's
 * fields.
 */
package com.zenlavex.homemate.bo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppSetting extends BaseBo {
    /**
     * Fixed stream version id; changing it makes previously serialized AppSetting data fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1094908997989779272L;
    /**
     * id,pk
     */
    private String id;
    /**
     * 产商标识
     */
    private String factoryId;
    /**
     * 平台
     */
    private String platform;
    /**
     * 背景颜色
     */
    private String bgColor;
    /**
     * 字体颜色
     */
    private String fontColor;
    /**
     * 标题颜色
     */
    private String topicColor;
    /**
     * 安防背景颜色
     */
    private String securityBgColor;
    /**
     * 启动时间(秒)
     */
    private int startSec;
    /**
     * 是否显示扫码按钮
     */
    private int scanBarEnable;
    /**
     * 是否支持短信注册
     */
    private int smsRegisterEnable;
    /**
     * 是否支持邮件注册
     */
    private int emailRegisterEnable;
    /**
     * qq授权key
     */
    private String qqAuth;
    /**
     * 微信授权key
     */
    private String wechatAuth;
    /**
     * 微博授权key
     */
    private String weiboAuth;
    /*
    * 小F授权密钥
    * */
    private String xiaoFAuthority;
    /**
     * 高德地图的key
     */
    private String aMapKey;
    /**
     * 大拉初始化的key
     */
    private String daLaCoreCode;
    /*
    * 授权相关参数，JSON格式
    * */
    private String keyParam;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(String factoryId) {
        this.factoryId = factoryId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getTopicColor() {
        return topicColor;
    }

    public void setTopicColor(String topicColor) {
        this.topicColor = topicColor;
    }

    public String getSecurityBgColor() {
        return securityBgColor;
    }

    public void setSecurityBgColor(String securityBgColor) {
        this.securityBgColor = securityBgColor;
    }

    public int getStartSec() {
        return startSec;
    }

    public void setStartSec(int startSec) {
        this.startSec = startSec;
    }

    public int getScanBarEnable() {
        return scanBarEnable;
    }

    public void setScanBarEnable(int scanBarEnable) {
        this.scanBarEnable = scanBarEnable;
    }

    public int getSmsRegisterEnable() {
        return smsRegisterEnable;
    }

    public void setSmsRegisterEnable(int smsRegisterEnable) {
        this.smsRegisterEnable = smsRegisterEnable;
    }

    public int getEmailRegisterEnable() {
        return emailRegisterEnable;
    }

    public void setEmailRegisterEnable(int emailRegisterEnable) {
        this.emailRegisterEnable = emailRegisterEnable;
    }

    public String getQqAuth() {
        return qqAuth;
    }

    public void setQqAuth(String qqAuth) {
        this.qqAuth = qqAuth;
    }

    public String getWechatAuth() {
        return wechatAuth;
    }

    public void setWechatAuth(String wechatAuth) {
        this.wechatAuth = wechatAuth;
    }

    public String getWeiboAuth() {
        return weiboAuth;
    }

    public void setWeiboAuth(String weiboAuth) {
        this.weiboAuth = weiboAuth;
    }

    public String getXiaoFAuthority() {
        return xiaoFAuthority;
    }

    public void setXiaoFAuthority(String xiaoFAuthority) {
        this.xiaoFAuthority = xiaoFAuthority;
    }

    public String getaMapKey() {
        return aMapKey;
    }

    public void setaMapKey(String aMapKey) {
        this.aMapKey = aMapKey;
    }

    public String getDaLaCoreCode() {
        return daLaCoreCode;
    }

    public void setDaLaCoreCode(String daLaCoreCode) {
        this.daLaCoreCode = daLaCoreCode;
    }

    public String getKeyParam() {
        return keyParam;
    }

    /**
     * Replacing keyParam changes what getTaobaoAuth and getColourlifeAuth return on their next
     * call, because neither caches a parsed value.
     */
    public void setKeyParam(String keyParam) {
        this.keyParam = keyParam;
    }

    /**
     * Returns the taobaoAppKey entry of keyParam, or null when keyParam is empty, does not contain
     * that text, or is not valid JSON.
     */
    public String getTaobaoAuth() {
        return getKeyParamValue("taobaoAppKey");
    }

    /**
     * Same lookup as getTaobaoAuth, with the key colorLifeAuthKey instead.
     */
    public String getColourlifeAuth() {
        return getKeyParamValue("colorLifeAuthKey");
    }

    /**
     * Reads one value from the keyParam JSON; null if absent or unparsable.
     */
    private String getKeyParamValue(String key) {
        // The contains test is only a text prefilter: the key text appearing anywhere, even inside
        // some value, still leads to a full parse, and the parsed object decides the result.
        if (!TextUtils.isEmpty(keyParam) && keyParam.contains(key)) {
            try {
                JSONObject jsonObject = new JSONObject(keyParam);
                // optString gives an empty string, not null, when the parsed object has no such
                // key. Example: keyParam {"a":"taobaoAppKey"} passes the contains test, but
                // getTaobaoAuth returns "".
                return jsonObject.optString(key);
            } catch (JSONException e) {
                // A parse failure is only printed, and control falls through to return null.
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // The appended BaseBo text calls getCreateTime and getUpdateTime, so a stored time string
        // that is neither digits nor date-time text makes this toString throw.
        return "AppSetting{" +
                "id='" + id + '\'' +
                ", factoryId='" + factoryId + '\'' +
                ", platform='" + platform + '\'' +
                ", bgColor='" + bgColor + '\'' +
                ", fontColor='" + fontColor + '\'' +
                ", topicColor='" + topicColor + '\'' +
                ", securityBgColor='" + securityBgColor + '\'' +
                ", startSec=" + startSec +
                ", scanBarEnable=" + scanBarEnable +
                ", smsRegisterEnable=" + smsRegisterEnable +
                ", emailRegisterEnable=" + emailRegisterEnable +
                ", qqAuth='" + qqAuth + '\'' +
                ", wechatAuth='" + wechatAuth + '\'' +
                ", weiboAuth='" + weiboAuth + '\'' +
                ", xiaoFAuthority='" + xiaoFAuthority + '\'' +
                ", aMapKey='" + aMapKey + '\'' +
                ", daLaCoreCode='" + daLaCoreCode + '\'' +
                ", keyParam='" + keyParam + '\'' +
                "} " + super.toString();
    }
}
