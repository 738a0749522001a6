/*
 * Shows a set-top box remote of infrared keys and lets the user pick one key as the result of an
 * action. onCreate finds every key and puts it in the buttons list. It initialises each key with
 * the inherited uid, userName and deviceId, and wires clicks so that all keys are unchecked before
 * the tapped one is checked. Each key reports back through onCheckedResult, which stores its order
 * and name in the inherited keyOrder and keyName and shows or hides the confirm text.
 * onBarRightClick then returns them as an Action, and onSelectedAction pre-checks any key whose
 * order matches an incoming action's command.
 */
package com.zenlavex.homemate.device.action.infrareddevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.device.action.BaseActionActivity;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.IrButton;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 机顶盒遥控
 */
public class ActionSTBControllerActivity extends BaseActionActivity implements
        IrButton.OnCheckedResultListener {

    private static final String TAG = ActionSTBControllerActivity.class
            .getSimpleName();
    private Context context;//上下文
    private NavigationBar navigationBar;
    private Action selectedAction;
    private IrButton button0, button1, button2, button3, button4, button5, button6, button7, button8, button9;
    private IrButton muteButton,powerButton,menuButton,backButton, upButton, downButton, leftButton, rightButton, okButton, changeButton, homeButton;
    private List<IrButton> buttons = new ArrayList<IrButton>();
    /**
     * True only while the last onCheckedResult reported a visible confirm button; onBarRightClick
     * returns a result only when it is true.
     */
    private boolean hasSelection = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stb_controller);
        // The order matters: initButtons and bindButtonListeners walk the buttons list and use
        // navigationBar, both filled by initViews, so calling them earlier would loop over an
        // empty list and dereference a null navigationBar.
        initContext();
        initViews();
        initButtons();
        bindButtonListeners();
    }



    private void initContext(){
        context = this;
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        button0 = (IrButton) findViewById(R.id.irButton0);
        button1 = (IrButton) findViewById(R.id.irButton1);
        button2 = (IrButton) findViewById(R.id.irButton2);
        button3 = (IrButton) findViewById(R.id.irButton3);
        button4 = (IrButton) findViewById(R.id.irButton4);
        button5 = (IrButton) findViewById(R.id.irButton5);
        button6 = (IrButton) findViewById(R.id.irButton6);
        button7 = (IrButton) findViewById(R.id.irButton7);
        button8 = (IrButton) findViewById(R.id.irButton8);
        button9 = (IrButton) findViewById(R.id.irButton9);
        muteButton = (IrButton) findViewById(R.id.irMuteSilence);
        powerButton = (IrButton) findViewById(R.id.irButtonPower);
        menuButton = (IrButton) findViewById(R.id.irButtonMenu);
        backButton = (IrButton) findViewById(R.id.irButtonBack);
        upButton = (IrButton) findViewById(R.id.irButtonUp);
        downButton = (IrButton) findViewById(R.id.irButtonDown);
        leftButton = (IrButton) findViewById(R.id.irButtonLeft);
        rightButton = (IrButton) findViewById(R.id.irButtonRight);
        okButton = (IrButton) findViewById(R.id.irButtonOk);
        changeButton = (IrButton) findViewById(R.id.irButtonChange);
        homeButton = (IrButton) findViewById(R.id.irButtonHome);
        // The list holds all 21 keys (10 digits plus 11 function keys), and every later loop
        // (initialisation, click reset, preselection) covers only keys added here, so a key added
        // to the layout must also be added to this list.
        buttons.add(button0);
        buttons.add(button1);
        buttons.add(button2);
        buttons.add(button3);
        buttons.add(button4);
        buttons.add(button5);
        buttons.add(button6);
        buttons.add(button7);
        buttons.add(button8);
        buttons.add(button9);
        buttons.add(muteButton);
        buttons.add(powerButton);
        buttons.add(menuButton);
        buttons.add(backButton);
        buttons.add(upButton);
        buttons.add(downButton);
        buttons.add(leftButton);
        buttons.add(rightButton);
        buttons.add(okButton);
        buttons.add(changeButton);
        buttons.add(homeButton);


        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
    }

    /**
     * 初始化按键的参数
     */
    private void initButtons(){
        navigationBar.setRightText(getResources().getString(R.string.confirm));
        // The confirm text starts hidden and only onCheckedResult makes it visible, so the user
        // sees nothing to confirm until a key reports a selection.
        navigationBar.setRightTextVisibility(View.GONE);
        for (IrButton irButton : buttons) {
            irButton.initStatus(this, uid, userName, deviceId);
        }
    }

    private void bindButtonListeners(){
        for (final IrButton irButton : buttons) {
            irButton.setOnCheckedResultListener(this);
            irButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking every key, the tapped one included, before checking the tapped
                    // one leaves only that key checked after each tap.
                    for (IrButton button : buttons) {
                        button.onUnChecked();
                    }
                    irButton.onChecked();
                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBarRightClick(View v) {
        if(hasSelection){
            Intent intent = new Intent();
            // Only deviceId, keyOrder and keyName come from the current state; the four zero
            // arguments are passed as they stand.
            selectedAction = new Action(deviceId, keyOrder, 0, 0, 0, 0, keyName);
            Bundle bundle = new Bundle();
            // The calling screen reads the result under the key "action" as a Serializable Action.
            bundle.putSerializable("action", selectedAction);
            intent.putExtras(bundle);//传指令
            setResult(RESULT_OK, intent);
            finish();
        }else {
            // Reached when no key has reported a selection, or the last report cleared it.
            ToastUtil.showToastWithStyle(getResources().getString(R.string.select_learned_key_tips), 1, 0);
        }
    }

    @Override
    public void onCheckedResult(String order, String name, boolean rightButtonVisibility) {
        // The flag, the confirm text and the stored key all follow the same boolean: a report with
        // false clears keyName and keyOrder to empty strings, so a later confirm shows the hint
        // toast instead of returning a result.
        hasSelection = rightButtonVisibility;
        navigationBar.setRightTextVisibility(rightButtonVisibility ? View.VISIBLE : View.GONE);
        if (hasSelection) {
            keyName = name;
            keyOrder = order;
        } else {
            keyName = "";
            keyOrder = "";
        }
    }

    @Override
    protected void onSelectedAction(Action action) {
        DebugLog.getComm().debug("onSelectedAction()-action:" + action);
        // Matching is by exact string equality between each key's order and the action's command;
        // every matching key is checked, and no key is unchecked first.
        String command = action.getCommand();
        //初始化选中
        for (IrButton button : buttons) {
            if(button.getOrder().equals(command)){
                button.onChecked();
            }
        }
    }
}
