/*
 * Holds one language's text settings for the app as a serializable bean: company name and
 * contacts, start-page text, shop name, app name, SMS and email message texts, and several URLs,
 * together with factoryId and language. Apart from toString, every member is a plain getter or
 * setter that stores or returns the value as given, so null, empty and unchecked strings pass
 * straight through. The delete flag, timestamps and user fields are inherited from BaseBo, and
 * toString appends BaseBo's text after this class's own fields.
 */
package com.zenlavex.homemate.bo;

public class AppSettingLanguage extends BaseBo {
    /**
     * Fixed stream version id; changing it makes previously serialized AppSettingLanguage data
     * fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 1213750199572014260L;
    /**
     * id,pk
     */
    private String id;
    /**
     * 产商标识
     */
    private String factoryId;
    /**
     * 语言
     */
    private String language;
    /**
     * 公司名称
     */
    private String companyName;
    /**
     * 公司联系人
     */
    private String companyContact;
    /**
     * 公司电话
     */
    private String companyTel;
    /**
     * 公司邮箱
     */
    private String companyMail;
    /**
     * 启动页文字说明
     */
    private String startTxt;
    /**
     * 协议地址
     */
    private String agreementUrl;
    /**
     * 官方商城名称
     */
    private String shopName;
    /**
     * 官方商城地址
     */
    private String shopUrl;
    /**
     * 意见反馈地址
     */
    private String adviceUrl;
    /**
     * app名称
     */
    private String appName;
    /**
     * 短信验证内容
     */
    private String smsCtx;
    /**
     * 邮件验证内容
     */
    private String emailCtx;
    /**
     * 开源许可地址
     */
    private String sourceUrl;
    /**
     * 更新历史地址
     */
    private String updateHistoryUrl;
    /**
     * 隐私政策地址
     */
    private String privacyUrl;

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

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyContact() {
        return companyContact;
    }

    public void setCompanyContact(String companyContact) {
        this.companyContact = companyContact;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }

    public String getCompanyMail() {
        return companyMail;
    }

    public void setCompanyMail(String companyMail) {
        this.companyMail = companyMail;
    }

    public String getStartTxt() {
        return startTxt;
    }

    public void setStartTxt(String startTxt) {
        this.startTxt = startTxt;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopUrl() {
        return shopUrl;
    }

    public void setShopUrl(String shopUrl) {
        this.shopUrl = shopUrl;
    }

    public String getAdviceUrl() {
        return adviceUrl;
    }

    public void setAdviceUrl(String adviceUrl) {
        this.adviceUrl = adviceUrl;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getSmsCtx() {
        return smsCtx;
    }

    public void setSmsCtx(String smsCtx) {
        this.smsCtx = smsCtx;
    }

    public String getEmailCtx() {
        return emailCtx;
    }

    public void setEmailCtx(String emailCtx) {
        this.emailCtx = emailCtx;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getUpdateHistoryUrl() {
        return updateHistoryUrl;
    }

    /**
     * The parameter is named historyUrl, but it is stored in updateHistoryUrl; the class has no
     * separate historyUrl field.
     */
    public void setUpdateHistoryUrl(String historyUrl) {
        this.updateHistoryUrl = historyUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    @Override
    public String toString() {
        // Fields appear in declaration order, each wrapped in single quotes, so a null field
        // prints as 'null' and looks the same as the literal text null. The appended BaseBo text
        // formats the create and update times, and so throws when a stored time string is neither
        // digits nor date-time text.
        return "AppSettingLanguage{" +
                "id='" + id + '\'' +
                ", factoryId='" + factoryId + '\'' +
                ", language='" + language + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyContact='" + companyContact + '\'' +
                ", companyTel='" + companyTel + '\'' +
                ", companyMail='" + companyMail + '\'' +
                ", startTxt='" + startTxt + '\'' +
                ", agreementUrl='" + agreementUrl + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopUrl='" + shopUrl + '\'' +
                ", adviceUrl='" + adviceUrl + '\'' +
                ", appName='" + appName + '\'' +
                ", smsCtx='" + smsCtx + '\'' +
                ", emailCtx='" + emailCtx + '\'' +
                ", sourceUrl='" + sourceUrl + '\'' +
                ", updateHistoryUrl='" + updateHistoryUrl + '\'' +
                ", privacyUrl='" + privacyUrl + '\'' +
                "} " + super.toString();
    }
}
