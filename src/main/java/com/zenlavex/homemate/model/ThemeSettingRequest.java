/*
 * Sends a theme as JSON to a device and, on success, copies the sent values into the stored Theme
 * for that device. setTheme keeps the JSON and the Device because the handler rebuilds the theme
 * from what was sent rather than from the reply. Replies and local failures arrive as
 * ThemeSettingEvent with command 271, and the handler does not unregister.
 */
package com.zenlavex.homemate.model;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.event.ThemeSettingEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ThemeSettingRequest extends BaseRequest {
    /**
     * The JSON most recently sent; the success path reads the theme values from it.
     */
    private JSONObject themeJson;
    private Device device;
    private Theme theme;

    public void setTheme(String userId, Device device, JSONObject themeJson) {
        this.themeJson = themeJson;
        this.device = device;
        // device must not be null, since its uid is read here.
        requestTheme(userId, device.getUid(), themeJson);
    }

    private void requestTheme(String userName, String uid, JSONObject themeJson) {
        Command command = RequestFactory.createThemeSettingCommand(userName, uid, themeJson);
        // mContext is inherited; this class sets no context of its own.
        doRequestAsync(mContext, this, command);
    }

    public final void onEventMainThread(ThemeSettingEvent event) {
        long reSerial = event.getSerial();
        if (needProcess(reSerial) && event.getCmd() == 271) {
            // Unlike most requests here, the request is stopped before isUpdateData is checked.
            stopRequest(reSerial);
            if (isUpdateData(reSerial, event.getResult())) {
                return;
            }
            if (event.getResult() == 0) {
                int themeType = 0;
                int nameType = 0;
                int angle = 0;
                int speed = 0;
                int variation = 0;
                String color = "";
                // Missing keys keep 0 or an empty color; if a read throws, the values read before
                // it are kept and the rest stay at their defaults.
                try {
                    if (themeJson.has("themeType")) {
                        themeType = themeJson.getInt("themeType");
                    }

                    if (themeJson.has("nameType")) {
                        nameType = themeJson.getInt("nameType");
                    }

                    if (themeJson.has("angle")) {
                        angle = themeJson.getInt("angle");
                    }

                    if (themeJson.has("speed")) {
                        speed = themeJson.getInt("speed");
                    }

                    if (themeJson.has("variation")) {
                        variation = themeJson.getInt("variation");
                    }

                    if (themeJson.has("color")) {
                        color = themeJson.getString("color");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Example: {"nameType":2,"speed":5} updates the stored theme with nameType 2 to
                // themeType 0, angle 0, speed 5, variation 0 and color "".
                theme = ThemeDao.getInstance().getTheme(device.getDeviceId(), nameType);
                theme.setThemeType(themeType);
                theme.setAngle(angle);
                theme.setSpeed(speed);
                theme.setVariation(variation);
                theme.setColor(color);
                ThemeDao.getInstance().updateTheme(theme);
            }
            // Called for every result, with the whole event.
            onThemeSettingResult(event);

            if (eventDataListener != null) {
                eventDataListener.onResultReturn(event);
            }
        }

    }

    @Override
    protected void onAsyncException(String uid, long reSerial, int result) {
        // Posting with command 271 routes the failure through the same handler and callback.
        EventBus.getDefault().post(new ThemeSettingEvent(271, reSerial, result));
    }

    /**
     * 主题设置结果回调
     *
     * @param event
     */
    public abstract void onThemeSettingResult(BaseEvent event);

}
