/*
 * Lets the user pick a music action for a device (play, pause or an ordered song list) and returns
 * the chosen Action to the caller. The device and the starting action arrive as intent extras.
 * After the first layout pass, action() marks the current choice with a check icon and shows the
 * song name and track count. Type 57 devices use "hope" commands keyed by irDeviceId; other types
 * use "song control" with value1/value2 codes and deviceId. Play and pause build a new Action and
 * leave at once, and every exit goes through onBackPressed, which returns the current action with
 * RESULT_OK.
 */
package com.zenlavex.homemate.device.HopeMusic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.device.HopeMusic.widget.BindHMSongListActivity;
import com.zenlavex.homemate.device.HopeMusic.widget.BindSongListActivity;
import com.zenlavex.homemate.skin.theme.ThemeManager;
import com.zenlavex.homemate.util.HopeMusicUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 希望云音乐
 */

public class BindMusicActivity extends BaseActivity {


    private TextView tv_play;
    private TextView tv_pause;
    private LinearLayout ll_order_Play;
    private LinearLayout ll_song;

    private TextView tv_songname;
    private TextView tv_songnum;
    private ImageView iv_right;
    private Device device;
    private Action action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_music);
        initView();
        setListener();
        // Reading the extras after setListener works because the layout callback that uses them
        // runs later.
        device = (Device) getIntent().getSerializableExtra("device");
        action = (Action) getIntent().getSerializableExtra("action");

    }

    private void initView() {

        tv_play = (TextView) findViewById(R.id.tv_play);
        tv_pause = (TextView) findViewById(R.id.tv_pause);
        ll_order_Play = (LinearLayout) findViewById(R.id.ll_order_Play);
        ll_song = (LinearLayout) findViewById(R.id.ll_song);
        tv_songname = (TextView) findViewById(R.id.tv_songname);
        tv_songnum = (TextView) findViewById(R.id.tv_songnum);
        iv_right = (ImageView) findViewById(R.id.iv_right);
    }


    private void setListener() {
        tv_play.setOnClickListener(this);
        tv_pause.setOnClickListener(this);
        ll_order_Play.setOnClickListener(this);
        // Deferred to the first global layout so ll_song has a width by the time retryLayout
        // measures against it; the listener removes itself, so it runs once.
        ll_song.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                action(action);
                ll_song.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play:
                if (device.getDeviceType() == 57) {
                    // For type 57, play sends an empty song-id list built by HopeMusicUtil; other
                    // types use value1=1 and value2=2, which action() reads back as play.
                    action = new Action(device != null ? device.getIrDeviceId() : "", "hope play", 0, 0, 0, 0, getResources().getString(R.string.play_music));
                    action.setPluseData(HopeMusicUtil.songIdsToString(null));
                } else {
                    action = new Action(device != null ? device.getDeviceId() : "", "song control", 1, 2, 0, 0, getResources().getString(R.string.play_music));
                    action.setPluseData("");
                }
                action(action);
                // Leaving right away hands the new action back through onBackPressed.
                onBackPressed();
                break;

            case R.id.tv_pause:
                if (device.getDeviceType() == 57) {
                    action = new Action(device != null ? device.getIrDeviceId() : "", "hope pause", 0, 0, 0, 0, getResources().getString(R.string.pause_music));
                    action.setPluseData(HopeMusicUtil.songIdsToString(null));
                } else {
                    // For non-57 devices, value1=0 is what action() treats as pause.
                    action = new Action(device != null ? device.getDeviceId() : "", "song control", 0, 0, 0, 0, getResources().getString(R.string.pause_music));
                    action.setPluseData("");
                }
                action(action);
                onBackPressed();
                break;

            case R.id.ll_order_Play:
                Intent intent;
                if (device.getDeviceType() == 57) {
                    intent = new Intent(this, BindSongListActivity.class);
                } else {
                    intent = new Intent(this, BindHMSongListActivity.class);
                }
                // The list screen gets the current action so it can start from the existing
                // choice.
                intent.putExtra("device", device);
                intent.putExtra("action", action);
                startActivityForResult(intent, 0);
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onBarLeftClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        Intent resultInt = new Intent();
        Bundle bundle = new Bundle();
        // Whatever action is current at exit, even null, goes back to the caller.
        bundle.putSerializable("action", action);// 把需要返回的数据put到bundle中
        resultInt.putExtras(bundle);
        setResult(RESULT_OK, resultInt);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replaces the action; any other result keeps the previous choice on
        // screen.
        if (resultCode == RESULT_OK) {
            action = (Action) data.getSerializableExtra("action");
            action(action);
        }
    }

    /**
     * Redraws the screen from an action: check icons from the command and values, the song name
     * from actionName, and the track count from the pulse data. A null action leaves the screen
     * unchanged.
     */
    private void action(Action action) {

        if (action != null) {
            String actionName = action.getActionName();
            String pluseData = action.getPluseData();
            String command = "";
            if (action.getCommand() != null) {
                command = action.getCommand();
            }
            if (device.getDeviceType() == 57) {

                boolean play = command.equals("hope play");
                setTextType(play, tv_play);

                boolean pause = command.equals("hope pause");
                setTextType(pause, tv_pause);
                boolean orderplay = command.equals("hope order play");
                iv_right.setImageDrawable(orderplay ? getTopicDrawable() : getResources().getDrawable(R.drawable.arrow_right_small));
            } else {
                int value1 = action.getValue1();
                int value2 = action.getValue2();
                // Non-57 value pairs decode as 1/2 play, 0/any pause and 1/0 ordered play; for
                // example, value1=1 and value2=0 checks only the song-list row.
                boolean play = (command.equals("song control") && value1 == 1 && value2 == 2);
                setTextType(play, tv_play);
                boolean pause = (command.equals("song control") && value1 == 0);
                setTextType(pause, tv_pause);
                boolean orderplay = (command.equals("song control") && value1 == 1 && value2 == 0);
                iv_right.setImageDrawable(orderplay ? getTopicDrawable() : getResources().getDrawable(R.drawable.arrow_right_small));
            }

            tv_songname.setText(actionName != null ? actionName : "");

            JSONArray array = null;
            if (!StringUtil.isEmpty(pluseData)) {
                try {
                    // Ordered-play data is either a bare JSON array or an object whose playList
                    // field holds the array as a string.
                    if (command.equals("hope order play")) {
                        if (!pluseData.contains("playList")) {
                            array = new JSONArray(pluseData);
                        } else {
                            JSONObject pluseJson = new JSONObject(pluseData);
                            String playList = pluseJson.getString("playList");
                            array = new JSONArray(playList);
                        }
                    } else {
                        // For non-57 devices, only the ordered-play value pair parses the data;
                        // any other command leaves array null, and retryLayout then does nothing.
                        if (command.equals("song control") && action.getValue1() == 1 && action.getValue2() == 0)
                            array = new JSONArray(pluseData);
                    }
                    retryLayout(actionName, array);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DebugLog.getComm().errorTrace(e);
                }
            } else {
                // With no pulse data, both the name and the count are cleared.
                tv_songname.setText("");
                tv_songnum.setText("");
            }

        }


    }

    /**
     * More than one song shows the count beside a width-capped name. An empty list falls back to a
     * plain play action. Exactly one song clears the count.
     */
    private void retryLayout(String actionName, JSONArray array) {
        if (array == null) return;
        int length = array.length();
        if (length > 1) {
            String numText = "(" + length + ")";
            int recordWith = ll_song.getWidth();
            if (recordWith == 0) {
                // Falls back to the measured width in case the layout has not yet assigned a real
                // width.
                recordWith = ll_song.getMeasuredWidth();
            }
            int maxWidth = 0;
            int minNameWidth = 0;
            int mNumWidth = (int) tv_songnum.getPaint().measureText(numText);
            minNameWidth = (int) tv_songname.getPaint().measureText(actionName);
            // Caps the name so the count fits: with ll_song at 600 px and the count text at 40 px,
            // the name gets at most 600 - 100 = 500 px.
            maxWidth = recordWith - (int) (mNumWidth * 2.5f);
            if (minNameWidth > maxWidth) {
                minNameWidth = maxWidth;
            }
            LinearLayout.LayoutParams namelp = new LinearLayout.LayoutParams(
                    minNameWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_songname.setLayoutParams(namelp);
            tv_songnum.setText(numText);
        } else if (length == 0) {
            // An empty song list is replaced by the same play action the play button builds, with
            // its pulse data set to null, and the screen is then redrawn from it.
            if (device.getDeviceType() == 57) {
                action = new Action(device != null ? device.getIrDeviceId() : "", "hope play", 0, 0, 0, 0, getResources().getString(R.string.play_music));
            } else {
                action = new Action(device != null ? device.getDeviceId() : "", "song control", 1, 2, 0, 0, getResources().getString(R.string.play_music));
            }
            action.setPluseData(null);
            action(action);
        } else {
            tv_songnum.setText("");
        }
    }

    /**
     * Puts the check icon at the right end of the chosen text, or clears it.
     */
    private void setTextType(boolean choose, TextView textView) {
        if (choose) {
            textView.setCompoundDrawables(null, null, getTopicDrawable(), null);
        } else {
            textView.setCompoundDrawables(null, null, null, null);
        }
    }


    private Drawable getTopicDrawable() {
        Drawable img;
        // When a theme font colour is set, the theme's check icon is used; otherwise the built-in
        // choice icon is.
        if (!TextUtils.isEmpty(fontColor)) {
            img = ThemeManager.getInstance().getCheckIcon(mContext);
        } else {
            img = getResources().getDrawable(R.drawable.icon_choice);
        }
        // 这一步必须要做,否则不会显示.
        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
        return img;
    }
}
