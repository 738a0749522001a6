/*
 * Edits one custom channel of a device, or adds a new one, from a name picked on a separate screen
 * and a number typed in. Intent extras set the device, an existing channel to edit, a preset name
 * and a source marker; channelName and channelNumberText hold the current inputs, and
 * updateButtons derives the save and delete state from them. Save and delete go through
 * CustomChannelApi with one shared callback, which closes the screen either by returning a result
 * or by jumping to the common channel list.
 */
package com.zenlavex.homemate.device.magiccube.channel;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.common.http.HttpCallBack;
import com.zenlavex.common.http.HttpResult;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.main.MainActivity;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.device.magiccube.RemoteControlActivity;
import com.zenlavex.homemate.event.ViewEvent;
import com.zenlavex.homemate.model.ble.FailType;
import com.zenlavex.homemate.model.channel.CustomChannelApi;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.ActivityStack;
import com.zenlavex.homemate.util.AppSettingUtil;
import com.zenlavex.homemate.util.CollectionUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.CustomItemView;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.List;

/**
 * 编辑通道
 */

public class ChannelInfoActivity extends BaseActivity {
    @BindView(R.id.nar)
    NavigationBar nar;
    @BindView(R.id.civ_channel_name)
    CustomItemView civ_channel_name;
    @BindView(R.id.et_channel_number)
    EditText et_channel_number;
    @BindView(R.id.btn_save)
    Button btn_save;
    @BindView(R.id.btn_delete)
    Button btn_delete;


    private Device device;
    private CustomChannel customChannel;
    private String channelName;
    private String channelNumberText;
    /**
     * Set when a channel_name extra arrives; after a successful add it sends the user on to the
     * channel list instead of back.
     */
    private boolean hasPresetName;
    /**
     * Class name from the toMainSource extra; RemoteControlActivity here has the same effect on a
     * successful add as a preset name.
     */
    private String sourceActivity;

    private CustomChannelApi channelApi;
    private HttpCallBack<CustomChannel> channelCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_info);
        ButterKnife.bind(this);
        // Listeners are bound before initData, so the setText call there already reaches the text
        // watcher and fills channelNumberText.
        bindListeners();
        initData();
        updateButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has already run with the extras; without a device the screen closes here.
        if (device == null) {
            DebugLog.getLogger().error("device is null");
            finish();
        }
    }

    private void bindListeners() {
        civ_channel_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChannelSelect();
            }
        });

        et_channel_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including the setText in initData, stores the raw text and
                // re-evaluates the save button.
                channelNumberText = s.toString();
                updateButtons();
            }
        });
    }

    private void updateChannelNameView(String channelName) {
        // A null or empty name shows the hint in the hint color; any other name is shown in gray.
        if (TextUtils.isEmpty(channelName)) {
            civ_channel_name.setRightTextColor(ContextCompat.getColor(getApplicationContext(), R.color.invalide_wifi));
            civ_channel_name.setRightText(getString(R.string.tv_set_channel_name_hint));
        } else {
            civ_channel_name.setRightTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_font_color_gray_898989));
            civ_channel_name.setRightText(channelName);
        }
    }

    private void initData() {
        device = (Device) getIntent().getSerializableExtra("device");
        customChannel = (CustomChannel) getIntent().getSerializableExtra("custom_channel");
        sourceActivity = getIntent().getStringExtra("toMainSource");

        // channelName is still null at this point, so this first call shows the hint.
        updateChannelNameView(channelName);

        channelName = getIntent().getStringExtra("channel_name");
        // A preset name only starts an asynchronous lookup; when it completes, the callback
        // overwrites channelName with the first match, or with an empty string when nothing
        // matches, replacing whatever was set meanwhile.
        if (!TextUtils.isEmpty(channelName)) {
            hasPresetName = true;
            queryChannelName(device != null ? device.getDeviceId() : "", channelName);
        }

        // Edit mode: the stored name and number fill the inputs, and the cursor moves to the end
        // of the number.
        if (customChannel != null) {
            channelName = customChannel.getChannelName();
            et_channel_number.setText("" + customChannel.getChannel());
            et_channel_number.setSelection(et_channel_number.getText().length());
            updateChannelNameView(channelName);
        }

        // 默认焦点
        nar.getTitleBarRootLayout().setFocusable(true);
        // Giving the title bar root focus keeps the number field from holding the initial focus.
        nar.getTitleBarRootLayout().setFocusableInTouchMode(true);
        nar.getTitleBarRootLayout().requestFocus();
    }

    private void updateButtons() {
        // Delete is offered only when editing, which is why the delete branch of onViewClicked can
        // read customChannel directly.
        if (customChannel != null) {
            btn_delete.setVisibility(View.VISIBLE);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // Save is enabled only when both a name and some number text exist; a chosen name with an
        // empty field leaves it disabled. The enabled color comes from the app setting when one is
        // set, and Color.parseColor throws on a string it cannot parse.
        if (!StringUtil.isEmpty(channelName) &&
                !StringUtil.isEmpty(channelNumberText)) {
            String fontColor = AppSettingUtil.getFontColor();
            if (!TextUtils.isEmpty(fontColor)) {
                btn_save.setTextColor(Color.parseColor(fontColor));
            }
            btn_save.setEnabled(true);
        } else {
            btn_save.setEnabled(false);
            btn_save.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.invalide_wifi));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker started by openChannelSelect; a cancelled pick or an empty
        // name keeps the current name.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    String channelName = data.getStringExtra("channel_name");
                    if (!StringUtil.isEmpty(channelName)) {
                        this.channelName = channelName;
                        updateButtons();
                        updateChannelNameView(this.channelName);
                    }
                }
                break;
        }
    }

    @OnClick({R.id.btn_delete, R.id.btn_save})
    public void onViewClicked(View view) {
        // The API and the shared callback are created lazily on the first click.
        initChannelApi();
        int channelNumber = NumberUtil.toIntegerOrZero(channelNumberText);
        switch (view.getId()) {
            case R.id.btn_save:
                CustomChannel channel = buildChannel(channelName, channelNumber);
                // For an existing channel, an unchanged number and name finish with RESULT_OK and
                // no request or extra; for example, editing channel 5 named X and saving 5 and X
                // sends nothing.
                if (customChannel != null) {
                    // 更新
                    if (customChannel.getChannel() == channelNumber
                            && !StringUtil.isEmpty(channelName)
                            && channelName.equals(customChannel.getChannelName())) { // 名称和编号未改变
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // Copying the id and sequence makes the update address the existing entry
                        // and keep its sequence value.
                        channel.setCustomChannelId(customChannel.getCustomChannelId());
                        channel.setSequence(customChannel.getSequence());
                        nar.showLoadProgressBar();
                        channelApi.updateChannel(channel, channelCallback);
                    }
                } else {
                    // 添加
                    nar.showLoadProgressBar();
                    channelApi.addChannel(channel, channelCallback);
                }
                break;
            case R.id.btn_delete:
                nar.showLoadProgressBar();
                // customChannel is non-null here because the delete button is visible only in edit
                // mode.
                channelApi.deleteChannel(customChannel.getCustomChannelId(), channelCallback);
                break;
        }
    }

    /**
     * Requires a non-null device; only name, number and device id are set.
     */
    private CustomChannel buildChannel(String channelName, int channelNumber) {
        CustomChannel channel = new CustomChannel();
        channel.setChannelName(channelName);
        channel.setChannel(channelNumber);
        channel.setDeviceId(device.getDeviceId());
        return channel;
    }

    private void openChannelSelect() {
        Intent i = new Intent(this, SelectChannelActivity.class);
        i.putExtra("device", device);
        i.putExtra("channel_name", channelName);
        startActivityForResult(i, 1);
    }

    private void initChannelApi() {
        if (channelApi == null) {
            channelApi = new CustomChannelApi();
        }
        if (channelCallback == null) {
            // One callback serves add, update and delete, so its success path branches on the
            // screen's state rather than on the operation.
            channelCallback = new HttpCallBack<CustomChannel>() {

                @Override
                public void onSuccess(HttpResult<CustomChannel> result) {
                    nar.cancelLoadProgressBar(true);
                    // A newly added channel reached with a preset name or from
                    // RemoteControlActivity continues to the common channel list; every other
                    // success returns RESULT_OK carrying the channel passed in, which is null when
                    // adding.
                    if (customChannel == null &&
                            (hasPresetName ||
                                    RemoteControlActivity.class.getName().equals(sourceActivity))) {
                        ActivityJumper.jump(ChannelInfoActivity.this, CommonChannelListActivity.class,
                                device);
                    } else {
                        Intent i = new Intent();
                        i.putExtra("custom_channel", customChannel);
                        setResult(RESULT_OK, i);
                    }
                    finish();
                }

                @Override
                public void onFail(int i, String msg) {
                    nar.cancelLoadProgressBar(true);
                    // Error code 3 removes the device locally, posts a device view event and asks
                    // ActivityStack to finish activities except MainActivity; other codes only
                    // show a toast.
                    if (i == 3) {
                        ToastUtil.showFailType(FailType.HTTP, i);
                        DeviceTypeUtil.removeDevice(ChannelInfoActivity.this, device);
                        ViewEvent.postViewEvent("device");
                        ActivityStack.getInstance().finishActivitiesExcept(new String[]{
                                MainActivity.class.getName()});
                    } else {
                        ToastUtil.showFailType(FailType.HTTP, i);
                    }
                }
            };
        }
    }

    /**
     * Looks a channel up by name; the first returned channel supplies the name, a null result
     * changes nothing, and failures are only logged.
     */
    private void queryChannelName(String deviceId, String queryName) {
        if (channelApi == null) {
            channelApi = new CustomChannelApi();
        }
        HttpCallBack<List<CustomChannel>> callBack = new HttpCallBack<List<CustomChannel>>() {

            @Override
            public void onSuccess(HttpResult<List<CustomChannel>> result) {
                if (result != null) {
                    List<CustomChannel> customChannels = result.getData();
                    if (CollectionUtil.isEmpty(customChannels)) {
                        channelName = "";
                    } else {
                        channelName = customChannels.get(0).getChannelName();
                    }
                    updateChannelNameView(channelName);
                    updateButtons();
                }
            }

            @Override
            public void onFail(int i, String msg) {
                DebugLog.getLogger().error(msg);
            }
        };
        channelApi.queryChannel(queryName, callBack);
    }
}
