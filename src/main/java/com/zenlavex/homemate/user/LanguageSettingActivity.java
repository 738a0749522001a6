/*
 * Lets the user pick one of ten app languages and save it. Tapping a row only changes
 * selectedLanguage and redraws the check marks; nothing is stored until the navigation bar's right
 * button calls save(). Saving writes the code to LanguagePrefs and then reports the phone token.
 * Only when that report returns does the screen post a LanguageSettingEvent and a
 * WidgetUpdateEvent and close. savedLanguage keeps the value read on entry and is used to grey out
 * the save button while the selection equals it.
 */
package com.zenlavex.homemate.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.appwidget.WidgetUpdateEvent;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.event.LanguageSettingEvent;
import com.zenlavex.homemate.model.PhoneTokenReporter;
import com.zenlavex.homemate.prefs.AppNamePrefs;
import com.zenlavex.homemate.prefs.LanguagePrefs;
import com.zenlavex.homemate.util.PhoneInfo;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import de.greenrobot.event.EventBus;

/**
 * 语言设置
 */
public class LanguageSettingActivity extends BaseActivity {

    private NavigationBar navigationBar;
    private RelativeLayout zhLayout;
    private RelativeLayout enLayout;
    private RelativeLayout zhRhkLayout;
    private RelativeLayout jaLayout;
    private RelativeLayout frLayout;
    private RelativeLayout deLayout;
    private RelativeLayout esLayout;
    private RelativeLayout ptLayout;
    private RelativeLayout ptBrLayout;
    private RelativeLayout koLayout;
    private ImageView zhCheck;
    private ImageView enCheck;
    private ImageView zhRhkCheck;
    private ImageView jaCheck;
    private ImageView frCheck;
    private ImageView deCheck;
    private ImageView esCheck;
    private ImageView ptCheck;
    private ImageView ptBrCheck;
    private ImageView koCheck;

    /**
     * Language code of the row the user last tapped, such as "zh_TW" or "pt_BR"; it is written to
     * preferences only on save.
     */
    private String selectedLanguage;//当前选中的语言
    /**
     * Language in effect when the screen opened. It is never changed afterwards, so it is the
     * baseline for deciding whether saving would change anything.
     */
    private String savedLanguage;//保存的语言


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_setting);
        // Views must be bound before initData, because updateCheckMarks touches the check images
        // and the navigation bar.
        initViews();
        initData();
    }

    private void initViews() {
        navigationBar = findViewById(R.id.navigationBar);

        zhLayout = findViewById(R.id.rl_set_language_zh);
        enLayout = findViewById(R.id.rl_set_language_en);
        zhRhkLayout = findViewById(R.id.rl_set_language_zh_rhk);
        jaLayout = findViewById(R.id.rl_set_language_ja);
        frLayout = findViewById(R.id.rl_set_language_fr);
        deLayout = findViewById(R.id.rl_set_language_de);
        esLayout = findViewById(R.id.rl_set_language_es);
        ptLayout = findViewById(R.id.rl_set_language_pt);
        ptBrLayout = findViewById(R.id.rl_set_language_pt_br);
        koLayout = findViewById(R.id.rl_set_language_ko);

        zhCheck = findViewById(R.id.iv_set_language_zh);
        enCheck = findViewById(R.id.iv_set_language_en);
        zhRhkCheck = findViewById(R.id.iv_set_language_zh_rhk);
        jaCheck = findViewById(R.id.iv_set_language_ja);
        frCheck = findViewById(R.id.iv_set_language_fr);
        deCheck = findViewById(R.id.iv_set_language_de);
        esCheck = findViewById(R.id.iv_set_language_es);
        ptCheck = findViewById(R.id.iv_set_language_pt);
        ptBrCheck = findViewById(R.id.iv_set_language_pt_br);
        koCheck = findViewById(R.id.iv_set_language_ko);

        // All ten rows share the activity as their listener; onClick tells them apart by view id.
        zhLayout.setOnClickListener(this);
        enLayout.setOnClickListener(this);
        zhRhkLayout.setOnClickListener(this);
        jaLayout.setOnClickListener(this);
        frLayout.setOnClickListener(this);
        deLayout.setOnClickListener(this);
        esLayout.setOnClickListener(this);
        ptLayout.setOnClickListener(this);
        ptBrLayout.setOnClickListener(this);
        koLayout.setOnClickListener(this);
    }

    private void initData() {
        // Both fields start from the same current language, so the first updateCheckMarks call
        // disables the save button until a different row is picked.
        selectedLanguage = PhoneInfo.getLanguage(mContext);
        savedLanguage = PhoneInfo.getLanguage(mContext);
        //根据选中的语言，显示相应的√
        updateCheckMarks();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each case maps a row to the code that updateCheckMarks and LanguagePrefs use. An unknown
        // id leaves the selection unchanged but still redraws.
        switch (view.getId()) {
            case R.id.rl_set_language_zh:
                //中文简体
                selectedLanguage = "zh";
                break;

            case R.id.rl_set_language_en:
                //英文
                selectedLanguage = "en";
                break;

            case R.id.rl_set_language_zh_rhk:
                //中文繁体
                selectedLanguage = "zh_TW";
                break;

            case R.id.rl_set_language_ja:
                //日语
                selectedLanguage = "ja";
                break;

            case R.id.rl_set_language_fr:
                //法语
                selectedLanguage = "fr";
                break;

            case R.id.rl_set_language_de:
                //德语
                selectedLanguage = "de";
                break;

            case R.id.rl_set_language_es:
                //西语
                selectedLanguage = "es";
                break;

            case R.id.rl_set_language_pt:
                //葡萄牙
                selectedLanguage = "pt";
                break;

            case R.id.rl_set_language_pt_br:
                //巴西
                selectedLanguage = "pt_BR";
                break;

            case R.id.rl_set_language_ko:
                //韓文
                selectedLanguage = "ko";
                break;
            default:
                break;
        }
        //根据选中的语言，显示相应的√
        updateCheckMarks();
    }

    @Override
    public void onBarRightClick(View view) {
        super.onBarRightClick(view);
        //保存
        save();
    }

    private void save() {
        //保存
        LanguagePrefs.setLanguage(mContext, selectedLanguage);

        // Closing waits for the token report callback, so the activity stays open until the report
        // returns.
        reportTokenAndFinish();
    }

    /**
     * Shows at most one check mark for the selection and sets the save button state; nothing
     * happens while selectedLanguage is empty. All marks are hidden first so the previous one
     * disappears, and a code outside the ten cases leaves every mark hidden. Example:
     * savedLanguage "en", tap Japanese: jaCheck shows and save becomes enabled in fontColor; tap
     * English again and save is disabled and grey.
     */
    private void updateCheckMarks() {
        if (!StringUtil.isEmpty(selectedLanguage)) {
            zhCheck.setVisibility(View.GONE);
            enCheck.setVisibility(View.GONE);
            zhRhkCheck.setVisibility(View.GONE);
            jaCheck.setVisibility(View.GONE);
            frCheck.setVisibility(View.GONE);
            deCheck.setVisibility(View.GONE);
            esCheck.setVisibility(View.GONE);
            ptCheck.setVisibility(View.GONE);
            ptBrCheck.setVisibility(View.GONE);
            koCheck.setVisibility(View.GONE);

            switch (selectedLanguage) {
                case "zh":
                    zhCheck.setVisibility(View.VISIBLE);
                    break;

                case "en":
                    enCheck.setVisibility(View.VISIBLE);
                    break;

                case "zh_TW":
                    zhRhkCheck.setVisibility(View.VISIBLE);
                    break;

                case "ja":
                    jaCheck.setVisibility(View.VISIBLE);
                    break;

                case "fr":
                    frCheck.setVisibility(View.VISIBLE);
                    break;

                case "de":
                    deCheck.setVisibility(View.VISIBLE);
                    break;

                case "es":
                    esCheck.setVisibility(View.VISIBLE);
                    break;

                case "pt":
                    ptCheck.setVisibility(View.VISIBLE);
                    break;

                case "pt_BR":
                    ptBrCheck.setVisibility(View.VISIBLE);
                    break;

                case "ko":
                    koCheck.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

            // The save button is enabled only when the selection differs from the language the
            // screen opened with.
            if (!StringUtil.isEmpty(savedLanguage) && savedLanguage.equals(selectedLanguage)) {
                //不能点击
                navigationBar.setRightTextViewEnable(false);
                navigationBar.setRightTextColor(getResources().getColor(R.color.gray));
            } else {
                //可以点击
                navigationBar.setRightTextViewEnable(true);
                navigationBar.setRightTextColor(Color.parseColor(fontColor));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void reportTokenAndFinish() {
        // The app name is stored from the current resources before the report starts.
        AppNamePrefs.setAppName(mContext.getResources().getString(R.string.app_name));

        PhoneTokenReporter phoneTokenReporter = new PhoneTokenReporter(mContext) {
            @Override
            public void onTokenReportResult(int result) {
                DebugLog.getCommAlt().debug("result:" + result);
                // selectedLanguage is read from the activity when the callback runs, so listeners
                // get the code that was just saved.
                EventBus.getDefault().post(new LanguageSettingEvent(selectedLanguage));
                //发事件通知widget更新布局
                EventBus.getDefault().post(new WidgetUpdateEvent(0));
                finish();
            }
        };
        phoneTokenReporter.startTokenReport();
    }

    @Override
    public void onBarLeftClick(View view) {
        super.onBarLeftClick(view);
    }
}
