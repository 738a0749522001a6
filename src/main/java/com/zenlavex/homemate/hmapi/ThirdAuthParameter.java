/*
 * Read-only holder: it has no setters and no constructor arguments, so its fields can be filled
 * only by code that writes fields directly. A JSON mapper matching keys to these snake_case field
 * names would do this. A field that is never filled returns null.
 */
package com.zenlavex.homemate.hmapi;

/**
 * 合作方应用调起本应用时传入的 "parameter" JSON（如 homemate_view=bind, source=colour_life）
 */
public class ThirdAuthParameter {
    private String homemate_view;
    private String source;
    private String application_id;
    private String openid;
    private String head_img_url;
    private String nickname;
    private String family_id;

    public String getHomemate_view() {
        return homemate_view;
    }

    public String getSource() {
        return source;
    }

    public String getApplication_id() {
        return application_id;
    }

    public String getOpenid() {
        return openid;
    }

    public String getHead_img_url() {
        return head_img_url;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFamily_id() {
        return family_id;
    }
}
