/*
 * Settings screen with two rows: one shows the current app language's name and opens
 * LanguageSettingActivity, the other opens MessageSettingActivity. An optional "barTitle" intent
 * extra replaces the navigation bar title when it is non-empty. The language name is worked out
 * once in onCreate from PhoneInfo.getLanguage, after the views are bound.
 */
package com.zenlavex.homemate.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.message.MessageSettingActivity;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.NavigationBar;

/**
 * 个人设置
 */
public class PersonalSettingActivity extends BaseActivity {

    private CustomItemView languageItem;
    private CustomItemView messageSettingItem;
    /**
     * Language code read in initLanguageName. languageName below is derived from it and stays null
     * for a code that has no case.
     */
    private String languageCode;
    private String languageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        // Both the intent and the extra are checked; when no barTitle is passed, the screen keeps
        // the layout's title.
        if (getIntent() != null && getIntent().getStringExtra("barTitle") != null) {
            String barTitle = getIntent().getStringExtra("barTitle");
            if (!TextUtils.isEmpty(barTitle)) {
                NavigationBar navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
                navigationBar.setCenterTitleText(barTitle);
            }
        }
        // initLanguageName writes into languageItem, so the views must be bound first.
        initViews();
        initLanguageName();
    }

    private void initViews() {
        languageItem = (CustomItemView) findViewById(R.id.languageItemView);
        messageSettingItem = (CustomItemView) findViewById(R.id.messageSettingItemView);

        languageItem.setOnClickListener(this);
        messageSettingItem.setOnClickListener(this);
    }

    private void initLanguageName() {
        languageCode = PhoneInfo.getLanguage(mContext);
        // Eight codes have a name. Others, including "ko" and "pt_BR" offered by
        // LanguageSettingActivity, reach default, and languageName keeps its previous value (null
        // on the first call) when it is passed to setRightText. Example: "zh_TW" shows the
        // set_language_zh_rhk string.
        switch (languageCode) {
            case "zh": {
                //中文
                languageName = getResources().getString(R.string.set_language_zh);
                break;
            }

            case "en": {
                //英文
                languageName = getResources().getString(R.string.set_language_en);
                break;
            }

            case "zh_TW": {
                //中文繁体
                languageName = getResources().getString(R.string.set_language_zh_rhk);
                break;
            }

            case "ja": {
                //日语
                languageName = getResources().getString(R.string.set_language_ja);
                break;
            }

            case "fr": {
                //法语
                languageName = getResources().getString(R.string.set_language_fr);
                break;
            }

            case "de": {
                //德语
                languageName = getResources().getString(R.string.set_language_de);
                break;
            }

            case "pt": {
                //葡萄牙语
                languageName = getResources().getString(R.string.set_language_pt);
                break;
            }

            case "es": {
                //西班牙语
                languageName = getResources().getString(R.string.set_language_es);
                break;
            }

            default:
                break;
        }

        languageItem.setRightText(languageName);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Both rows start their screens without extras, so MessageSettingActivity gets no barTitle
        // from here, unlike the fragment's message_setting entry.
        switch (view.getId()) {
            case R.id.languageItemView:
                //语言设置
                Intent languageSettingIntent = new Intent(mAppContext, LanguageSettingActivity.class);
                startActivity(languageSettingIntent);
                break;
            case R.id.messageSettingItemView:
                //消息设置
                Intent messageSettingIntent = new Intent(mAppContext, MessageSettingActivity.class);
                startActivity(messageSettingIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBarLeftClick(View view) {
        super.onBarLeftClick(view);
    }
}
