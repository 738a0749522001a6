/*
 * Edits a single scene or automation and saves it to the server. onCreate reads the intent extras
 * and picks a mode. In scene mode a SceneBindPresenter holds the actions, shown through
 * SceneBindAdapter. In automation mode a LinkageBindTask holds the conditions and outputs; it
 * calls persistConditions and persistOutputs back whenever they are replaced, and those callbacks
 * rebuild the two lists. Pickers and action screens are started for a result, and onActivityResult
 * turns their answers into binds, outputs or conditions. Saving a scene sends its own fields first
 * when they changed, then its binds; either path ends in onSceneSaved or onAutomationSaved, which
 * finish the screen on success or list what failed.
 */
package com.zenlavex.homemate.smartscene.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Action;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.bo.SecurityModelItem;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.core.AuthorityParser;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.device.bind.SelectAutomaticActivity;
import com.zenlavex.homemate.device.bind.SelectDelayTimeActivity;
import com.zenlavex.homemate.device.bind.SelectNotificationActivity;
import com.zenlavex.homemate.device.bind.SelectSceneActivity;
import com.zenlavex.homemate.device.bind.SelectSecurityActivity;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.bind.scene.LinkageBindResult;
import com.zenlavex.homemate.model.bind.scene.LinkageBindTask;
import com.zenlavex.homemate.model.bind.scene.LinkageConditionHelper;
import com.zenlavex.homemate.model.bind.scene.SceneBindPresenter;
import com.zenlavex.homemate.model.bind.scene.SceneBindTarget;
import com.zenlavex.homemate.scenelinkage.EditConditionActivity;
import com.zenlavex.homemate.scenelinkage.ep.EPParkActivity;
import com.zenlavex.homemate.scenelinkage.familyMember.LinkageFamilyMemberListActivity;
import com.zenlavex.homemate.smartscene.adapter.BindFailAdapter;
import com.zenlavex.homemate.smartscene.adapter.CharSequenceAdapter;
import com.zenlavex.homemate.smartscene.adapter.SceneBindAdapter;
import com.zenlavex.homemate.util.DeviceDisplayUtil;
import com.zenlavex.homemate.util.DeviceTypeUtil;
import com.zenlavex.homemate.util.IdGenerator;
import com.zenlavex.homemate.util.LinkageUtils;
import com.zenlavex.homemate.util.SceneUtils;
import com.zenlavex.homemate.util.SecurityDeviceUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;
import com.zenlavex.homemate.view.popup.BindPopup;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The editor of one scene or automation. A scene ("scene", or new with scene_type 1, maybe from a
 * preset) has a name, an icon and actions; an automation ("linkage", or new with scene_type 2) a
 * name, conditions and actions. Save sends the scene's own fields (cmd 191/192) and its binds
 * through {@link SceneBindPresenter}, or the automation through {@link LinkageBindTask}. An action
 * comes from the device's action screen (DeviceDisplayUtil.getActionActivityName) or a device.bind
 * picker, a delay from SelectDelayTimeActivity.
 */
public class IntelligentSceneManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Request codes for startActivityForResult. The condition screens use their condition type
     * (37, 38 or 39) as the request code instead, and none of those values clashes with 1 to 4.
     */
    private static final int REQUEST_PIC = 1;
    private static final int REQUEST_CONDITION = 2;
    private static final int REQUEST_ACTION = 3;
    private static final int REQUEST_DELAY = 4;

    private NavigationBar navigationBar;
    private EditText nameEdit;
    private ImageView picView;
    private ListView conditionList;
    private ListView actionList;
    private BindPopup bindPopup;

    /**
     * Only one of scene and linkage is in use, depending on isAutomation; onCreate creates
     * whichever is missing.
     */
    private Scene scene;
    private Linkage linkage;
    private boolean isAutomation;
    /**
     * 0 for no preset; 1 and 2 choose the morning and good-night names, and any other non-zero
     * value the entertainment name. Any non-zero value also makes onSceneSaved post the save
     * event.
     */
    private int presetType;
    /**
     * Names already taken by other scenes and automations, checked on save; may be null, in which
     * case no duplicate check is made.
     */
    private List<String> usedNames;
    private SceneBindPresenter scenePresenter;
    private SceneBindAdapter bindAdapter;
    private LinkageBindTask linkageTask;
    /**
     * Local copies that only the task's persist callbacks replace. Both are always ArrayLists,
     * which is what the Serializable casts in openConditionScreen and onItemClick rely on.
     */
    private List<LinkageCondition> conditions = new ArrayList<>();
    private List<LinkageOutput> outputs = new ArrayList<>();
    /**
     * The device whose action screen is open, and the bind being edited there (null: a new one).
     */
    private Device actionDevice;
    /**
     * Not null only while an existing scene row's action screen is open; onActivityResult uses it
     * to choose between changing that bind and adding a new action.
     */
    private SceneBind actionBind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_scene_manager);
        navigationBar = (NavigationBar) findViewById(R.id.nbTitle);
        nameEdit = (EditText) findViewById(R.id.et_scene_name);
        picView = (ImageView) findViewById(R.id.iv_scene_pic);
        conditionList = (ListView) findViewById(R.id.lv_condition);
        actionList = (ListView) findViewById(R.id.lv_action);
        findViewById(R.id.tv_add_condition).setOnClickListener(this);
        findViewById(R.id.tv_add_action).setOnClickListener(this);
        picView.setOnClickListener(this);
        conditionList.setOnItemClickListener(this);
        bindPopup = new BindPopup(this);

        Intent intent = getIntent();
        scene = (Scene) intent.getSerializableExtra("scene");
        linkage = (Linkage) intent.getSerializableExtra("linkage");
        // scene_type defaults to 1, so an intent that carries neither a linkage nor scene_type
        // opens the scene editor.
        isAutomation = linkage != null || intent.getIntExtra("scene_type", 1) == 2;
        usedNames = intent.getStringArrayListExtra("scene_linkage_name");
        presetType = intent.getIntExtra("SCENE_PRESUPPOSITION_TYPE_KEY", 0);
        findViewById(R.id.ll_condition).setVisibility(isAutomation ? View.VISIBLE : View.GONE);
        picView.setVisibility(isAutomation ? View.GONE : View.VISIBLE);
        if (isAutomation) {
            initAutomation();
        } else {
            // The preset devices, when present, arrive as a serialized map; unchecked cast.
            initScene((Map<String, List<Device>>) intent.getSerializableExtra("SCENE_PRESUPPOSITION_DEVICES_KEY"));
        }
    }

    private void initScene(Map<String, List<Device>> presetDevices) {
        // A brand-new scene gets the current family and icon 3 until the user picks another.
        if (scene == null) {
            scene = new Scene();
            scene.setFamilyId(familyId);
            scene.setPic(3);
        }
        nameEdit.setText(scene.getSceneName());
        picView.setImageResource(SceneUtils.getSceneIconRes(scene.getPic()));
        // Starts empty; the presenter fills it through saveBinds.
        bindAdapter = new SceneBindAdapter(this, null, this);
        actionList.setAdapter(bindAdapter);
        // A scene with no sceneNo has not been created on the server yet, so the presenter starts
        // without one; bindScene hands it the scene once the reply gives it a number.
        scenePresenter = new SceneBindPresenter(this, TextUtils.isEmpty(scene.getSceneNo()) ? null : scene) {
            @Override
            protected void saveBinds(List<SceneBind> binds) {
                // The presenter pushes every change to its bind list here, which is how the action
                // list stays current.
                bindAdapter.setBinds(binds);
            }

            @Override
            protected void onBindFinished(int result, List<SceneBind> addSceneBinds, List<SceneBind> modifySceneBinds, List<String> exitIds) {
                onSceneSaved(result, addSceneBinds, modifySceneBinds);
            }
        };
        if (presetDevices != null) {
            // presetType 1 gives the morning name, 2 good night, and anything else the
            // entertainment name.
            nameEdit.setText(presetType == 1 ? R.string.morning_style : presetType == 2 ? R.string.good_night : R.string.entertainment_style);
            for (List<Device> devices : presetDevices.values()) {
                // Each device group becomes binds with action "close" for the good-night preset
                // and "open" otherwise.
                scenePresenter.addSceneBinds(SceneUtils.buildSceneBinds(devices, presetType == 2 ? "close" : "open", 0, 0));
            }
        }
    }

    private void initAutomation() {
        if (linkage == null) {
            linkage = new Linkage();
            // An empty linkage id marks a new automation; outputs built in addAction copy it.
            linkage.setLinkageId("");
            linkage.setFamilyId(familyId);
            linkage.setUserName(userName);
        }
        nameEdit.setText(linkage.getLinkageName());
        linkageTask = new LinkageBindTask(this, linkage) {
            @Override
            protected void persistOutputs(List<LinkageOutput> list) {
                // Copied so the local list does not share storage with the task's list.
                outputs = new ArrayList<>(list);
                actionList.setAdapter(new ArrayAdapter<>(IntelligentSceneManagerActivity.this,
                        android.R.layout.simple_list_item_1, describeActions(outputs)));
            }

            @Override
            protected void persistConditions(List<LinkageCondition> list) {
                // A null list from the task clears the conditions instead of keeping stale ones.
                conditions = list == null ? new ArrayList<LinkageCondition>() : new ArrayList<>(list);
                // Only mainConditions() are shown, so a row position indexes mainConditions() and
                // not conditions; onItemClick relies on this.
                conditionList.setAdapter(new ArrayAdapter<>(IntelligentSceneManagerActivity.this,
                        android.R.layout.simple_list_item_1, describeConditions(mainConditions())));
            }

            @Override
            protected void onBindComplete(int result, LinkageBindResult bindResult) {
            }

            @Override
            public void onExtraResult(int result, LinkageBindResult bindResult) {
            }

            @Override
            protected void onBindResult(int result, List<SceneBindTarget> list, List<String> invalidIds) {
                // onBindComplete and onExtraResult are left empty; only this result ends the save.
                onAutomationSaved(result, list);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Row buttons of the scene action list reach this method because the adapter was given
        // this activity as its click listener, and they carry their SceneBind as the view tag.
        int id = v.getId();
        if (id == R.id.iv_scene_pic) {
            Intent intent = new Intent(this, SceneSelectPicActivity.class);
            intent.putExtra("pic", scene.getPic());
            startActivityForResult(intent, REQUEST_PIC);
        } else if (id == R.id.tv_add_action) {
            pickActionKind();
        } else if (id == R.id.tv_add_condition) {
            pickConditionType();
        } else if (v.getTag() instanceof SceneBind) {
            editBind(v, (SceneBind) v.getTag());
        }
    }

    /**
     * A row's edit (on / off), delay and delete buttons.
     */
    private void editBind(View v, final SceneBind bind) {
        // Must come first: setDelayTime and setAction, called later from onActivityResult or the
        // dialog, act on the presenter's current bind.
        scenePresenter.setCurrentBind(bind);
        if (v.getId() == R.id.bind_delete_iv) {
            // The bind is removed from the presenter's list itself, and the adapter is then handed
            // that list again to redraw.
            scenePresenter.getBinds().remove(bind);
            bindAdapter.setBinds(scenePresenter.getBinds());
        } else if (v.getId() == R.id.bind_delay_tv) {
            // The picker takes and returns seconds; a bind keeps tenths of a second.
            startActivityForResult(new Intent(this, SelectDelayTimeActivity.class)
                    .putExtra("delayTime", bind.getDelayTime() / 10), REQUEST_DELAY);
        } else if (!openActionScreen(DeviceDisplayUtil.findDeviceByUid(bind.getDeviceId()), bind)) {
            String[] commands = {"on", "off"};
            new AlertDialog.Builder(this).setItems(new String[]{getString(R.string.device_on), getString(R.string.device_off)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 means on and item 1 means off; the action replaces the
                            // current bind's action.
                            Action action = new Action(bind.getDeviceId(), which == 0 ? "on" : "off", 0, 0, 0, 0, "");
                            scenePresenter.setAction(action);
                        }
                    }).show();
        }
    }

    /**
     * What the new action is: a device's, a security mode, automations switched on, a notification
     * or (for an automation) scenes run; all but the device come from the device.bind pickers.
     */
    private void pickActionKind() {
        // The string ids serve both as labels and as the identifiers tested in the click handler.
        // The scene kind is appended last and only for automations, so `which` always indexes the
        // same list the dialog shows.
        final List<Integer> kinds = new ArrayList<>(Arrays.asList(R.string.device, R.string.main_bottom_tab_security,
                R.string.linkage_title, R.string.app_notification));
        if (isAutomation) {
            kinds.add(R.string.main_bottom_tab_smart_scene);
        }
        String[] names = new String[kinds.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(kinds.get(i));
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int kind = kinds.get(which);
                if (kind == R.string.device) {
                    pickDevice(familyDevices(null), false);
                    return;
                }
                // Clearing both makes onActivityResult call addAction(null, action), which adds a
                // device-less action for the security mode, automation, scene or notification.
                actionDevice = null;
                actionBind = null;
                Intent intent = new Intent(IntelligentSceneManagerActivity.this, kind == R.string.main_bottom_tab_security
                        ? SelectSecurityActivity.class : kind == R.string.linkage_title ? SelectAutomaticActivity.class
                        : kind == R.string.app_notification ? SelectNotificationActivity.class : SelectSceneActivity.class);
                // The same extras go to every picker; each picker reads the ones it uses.
                intent.putExtra("security_setting_type", "security_setting_type_common");
                intent.putExtra("notification_text_key", "");
                intent.putExtra("bindActionType", 2);
                startActivityForResult(intent, REQUEST_ACTION);
            }
        }).show();
    }

    /**
     * With types null, returns the family's devices that have an action screen or can be
     * controlled (the action list). With types set, returns instead every family device of those
     * types, sensors included (condition sources).
     */
    private List<Device> familyDevices(List<Integer> types) {
        List<Device> devices = new ArrayList<>();
        for (Device device : DeviceDao.getInstance().queryDevicesForFamily(familyId)) {
            // offered with its action screen (remotes, air conditioner, music...) or, switched or
            // curtain, with its default action
            if (DeviceDisplayUtil.getActionActivityName(device) != null || DeviceTypeUtil.isControllable(device)) {
                devices.add(device);
            }
        }
        if (types != null) {
            // Conditions come from sensors too, which the controllable devices above leave out.
            List<Device> typed = new ArrayList<>();
            for (Device device : DeviceDao.getInstance().queryFamilyDevices(familyId)) {
                if (types.contains(device.getDeviceType())) {
                    typed.add(device);
                }
            }
            return typed;
        }
        return devices;
    }

    /**
     * Lists the devices by name; the chosen one becomes an action with its default action, or the
     * condition of conditionType.
     */
    private void pickDevice(final List<Device> devices, final boolean forCondition) {
        pickDevice(devices, forCondition, 0);
    }

    private void pickDevice(final List<Device> devices, final boolean forCondition, final int conditionType) {
        // An empty list shows a toast and opens no dialog, so nothing is added.
        if (devices.isEmpty()) {
            ToastUtil.showToastResId(R.string.have_not_devices);
            return;
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = devices.get(i).getDeviceName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Device device = devices.get(which);
                if (forCondition) {
                    // The new conditions are appended to a copy. replaceConditions then calls
                    // persistConditions back, which updates `conditions` and the list.
                    List<LinkageCondition> list = new ArrayList<>(conditions);
                    list.addAll(LinkageConditionHelper.createConditions(device, conditionType, null));
                    linkageTask.replaceConditions(list);
                } else if (!openActionScreen(device, null)) {
                    addAction(device, null);
                }
            }
        }).show();
    }

    /**
     * Opens the device's action screen (DeviceDisplayUtil) with the action shown there; false when the
     * device has none.
     */
    private boolean openActionScreen(Device device, SceneBind bind) {
        // A null device, for instance a bind whose device id matches no device, counts as having
        // no screen.
        String name = device == null ? null : DeviceDisplayUtil.getActionActivityName(device);
        if (name == null) {
            return false;
        }
        // Remembered for onActivityResult, which receives only the picked action.
        actionDevice = device;
        actionBind = bind;
        Intent intent = new Intent().setClassName(this, name);
        intent.putExtra("device", device);
        intent.putExtra("action", bind);
        intent.putExtra("is_action", true);
        intent.putExtra("bindActionType", 2);
        startActivityForResult(intent, REQUEST_ACTION);
        return true;
    }

    /**
     * Adds the device with action (null: its default action), or with no device an action of the
     * family (security, automation, scene, notification), to the automation or scene.
     */
    private void addAction(Device device, Action action) {
        // For an automation, builds an output from the action, or from the device's default action
        // when none was picked. The device id comes from the device, or from the action when there
        // is no device: pickedActions puts the family id, linkage id or scene number there. Such
        // an output is then handed to the task.
        if (isAutomation) {
            LinkageOutput output = new LinkageOutput();
            Action.setData(output, action != null ? action : defaultAction(device));
            output.setDeviceId(device != null ? device.getDeviceId() : action.getDeviceId());
            output.setLinkageOutputId("");
            output.setLinkageId(linkage.getLinkageId());
            linkageTask.replaceOutputs(Collections.singletonList(output));
        } else if (device == null) {
            // A device-less scene action gets empty ids and a fresh item id; the server assigns
            // the real ones when the binds are sent.
            SceneBind bind = new SceneBind();
            Action.setData(bind, action);
            bind.setDeviceId(action.getDeviceId());
            bind.setUid("");
            bind.setUserName(userName);
            bind.setSceneBindId("");
            bind.setItemId(IdGenerator.newId());
            bind.setSceneNo("");
            scenePresenter.addSceneBinds(Collections.singletonList(bind));
        } else {
            // One bind for the device with the "open" action.
            List<SceneBind> binds = SceneUtils.buildSceneBinds(Collections.singletonList(device), "open", 0, 0);
            if (action != null) {
                // Any picked action is copied onto that bind, and the device id chosen by
                // buildSceneBinds is put back afterwards in case setData copied the action's id
                // over it.
                String deviceId = binds.get(0).getDeviceId();
                Action.setData(binds.get(0), action);
                binds.get(0).setDeviceId(deviceId);
            }
            scenePresenter.addSceneBinds(binds);
        }
    }

    private Action defaultAction(Device device) {
        // The device's default action is looked up from its stored status; if none is found, "on"
        // is used.
        Action action = SecurityDeviceUtil.getDefaultAction(device, DeviceStatusDao.getInstance().getStatusByDeviceId(device.getDeviceId()), 2);
        return action != null ? action : new Action(device.getDeviceId(), "on", 0, 0, 0, 0, "");
    }

    /**
     * The condition types the family's devices offer; time (35) uses the current time, members
     * (38/39) and car (37) open their screens, the others list their devices.
     */
    private void pickConditionType() {
        // Only the condition types the family's devices support are listed.
        final List<Integer> types = LinkageConditionHelper.getSupportedConditionTypes(familyId, false);
        String[] names = new String[types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(LinkageUtils.getSceneConditionText(types.get(i)));
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int type = types.get(which);
                // A time condition (35) needs no device or screen; it is created right away and
                // appended.
                if (type == 35) {
                    List<LinkageCondition> list = new ArrayList<>(conditions);
                    list.addAll(LinkageConditionHelper.createConditions(null, 35, null));
                    linkageTask.replaceConditions(list);
                } else if (type == 38 || type == 39 || type == 37) {
                    openConditionScreen(type);
                } else {
                    // Other types list the family devices of the related device types, and the
                    // chosen one becomes the condition.
                    pickDevice(familyDevices(LinkageConditionHelper.getRelatedDeviceTypes(type)), true, type);
                }
            }
        }).show();
    }

    /**
     * The members' phones (38/39) or the car (37) screen, which returns the conditions.
     */
    private void openConditionScreen(int type) {
        // Car (37) opens EPParkActivity and members (38/39) the member list. The type is also the
        // request code, so onActivityResult can recognise the car reply.
        Intent intent = new Intent(this, type == 37 ? EPParkActivity.class : LinkageFamilyMemberListActivity.class);
        intent.putExtra("IntelligentSceneConditionType", type);
        // Passes the current conditions so the screen can return a complete replacement list.
        intent.putExtra("linkageConditions", (Serializable) conditions);
        startActivityForResult(intent, type);
    }

    /**
     * Conditions shown in the list: the ones the user chose, without the fixed ones every
     * automation carries; an arrive/leave-home condition is shown once (its family condition), not
     * once per phone (linkage type 7).
     */
    private List<LinkageCondition> mainConditions() {
        List<LinkageCondition> list = new ArrayList<>();
        for (LinkageCondition condition : conditions) {
            if (condition.getLinkageType() != 1 && condition.getLinkageType() != 2 && condition.getLinkageType() != 7) {
                list.add(condition);
            }
        }
        return list;
    }

    private List<String> describeConditions(List<LinkageCondition> list) {
        List<String> texts = new ArrayList<>();
        for (LinkageCondition condition : list) {
            Device device = DeviceDao.getInstance().getDeviceById(condition.getDeviceId());
            // Each row reads "<device name> <condition text>", or just the condition text when the
            // device is missing, as for a time condition.
            String text = getString(LinkageUtils.getSceneConditionText(LinkageConditionHelper.getConditionType(condition)));
            texts.add(device != null ? device.getDeviceName() + " " + text : text);
        }
        return texts;
    }

    private List<String> describeActions(List<? extends Action> actions) {
        List<String> texts = new ArrayList<>();
        for (Action action : actions) {
            Device device = DeviceDao.getInstance().getDeviceById(action.getDeviceId());
            // Each row reads "<device name> <action name>"; device-less actions, such as a
            // security mode or a scene, show only the action name.
            texts.add((device != null ? device.getDeviceName() + " " : "") + DeviceDisplayUtil.getActionName(this, action));
        }
        return texts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mainConditions(), because the list adapter was built from that same
        // filtered list.
        LinkageCondition condition = mainConditions().get(position);
        int type = LinkageConditionHelper.getConditionType(condition);
        // Member conditions reopen the member screen, which returns the whole list again.
        if (type == 38 || type == 39) {
            openConditionScreen(type);
            return;
        }
        if (!Arrays.asList(7, 8, 19, 33, 34).contains(type)) {
            // no value for the editor's wheels (e.g. a door opens): the condition can only be deleted
            final List<LinkageCondition> rest = new ArrayList<>(conditions);
            rest.remove(condition);
            new AlertDialog.Builder(this).setTitle(describeConditions(Collections.singletonList(condition)).get(0))
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            linkageTask.replaceConditions(rest);
                        }
                    }).show();
            return;
        }
        // Types 7, 8, 19, 33 and 34 have values that can be edited; the editor gets the condition
        // and the full list, and its reply arrives under "linkageConditions".
        Intent intent = new Intent(this, EditConditionActivity.class);
        intent.putExtra("linkage_condition", condition);
        intent.putExtra("linkageConditions", (Serializable) conditions);
        intent.putExtra("IntelligentSceneConditionType", type);
        startActivityForResult(intent, REQUEST_CONDITION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or one that returns no data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PIC) {
            // If the reply carries no "pic" extra, the current icon is kept.
            scene.setPic(data.getIntExtra("pic", scene.getPic()));
            picView.setImageResource(SceneUtils.getSceneIconRes(scene.getPic()));
        } else if (requestCode == REQUEST_DELAY) {
            // The picker returns seconds and the bind keeps tenths, so 5 s is stored as 50.
            scenePresenter.setDelayTime(data.getIntExtra("delayTime", 0) * 10);
        } else if (requestCode == REQUEST_ACTION) {
            // Some pickers return several actions (automations or scenes); each is added in turn.
            // When an existing row's action screen was open, each action is set on that bind
            // instead.
            for (Action action : pickedActions(data)) {
                if (actionBind != null) {
                    scenePresenter.setAction(action);
                } else {
                    addAction(actionDevice, action);
                }
            }
        } else if (requestCode == 37 && data.hasExtra("linkage_condition")) {
            List<LinkageCondition> list = new ArrayList<>(conditions);
            try {
                list.addAll(LinkageConditionHelper.createConditions(null, 37, new JSONObject(data.getStringExtra("linkage_condition"))));
            } catch (Exception e) {
                return;
            }
            linkageTask.replaceConditions(list);
        } else if (data.hasExtra("linkageConditions")) {
            linkageTask.replaceConditions((List<LinkageCondition>) data.getSerializableExtra("linkageConditions"));
        }
    }

    /**
     * The actions a picker returned: its "action", a security mode ("security_order"), automations
     * to switch on ("selectAutos") or scenes to run ("selectScenes").
     */
    private List<Action> pickedActions(Intent data) {
        // Only the first extra found is used, in the order action, security_order, selectAutos,
        // selectScenes.
        List<Action> actions = new ArrayList<>();
        if (data.getSerializableExtra("action") != null) {
            actions.add((Action) data.getSerializableExtra("action"));
        } else if (data.getSerializableExtra("security_order") != null) {
            SecurityModelItem item = (SecurityModelItem) data.getSerializableExtra("security_order");
            // A security-mode action takes the family id as its device id and the security order
            // as its command.
            actions.add(new Action(item.getFamilyId(), item.getSecurityOrder(), 0, 0, 0, 0, item.getSecurityName()));
        } else if (data.hasExtra("selectAutos")) {
            for (Linkage picked : (List<Linkage>) data.getSerializableExtra("selectAutos")) {
                // Each automation chosen becomes an "automation control" action, with the linkage
                // id in the device slot.
                actions.add(new Action(picked.getLinkageId(), "automation control", 0, 0, 0, 0, getString(R.string.automatic_open)));
            }
        } else if (data.hasExtra("selectScenes")) {
            for (Scene picked : (List<Scene>) data.getSerializableExtra("selectScenes")) {
                // Each scene chosen becomes a "scene control" action, with the scene number in the
                // device slot.
                actions.add(new Action(picked.getSceneNo(), "scene control", 0, 0, 0, 0, picked.getSceneName()));
            }
        }
        return actions;
    }

    /**
     * An EventBus main-thread handler. Only automations have a linkageTask, so in scene mode the
     * event is ignored.
     */
    public void onEventMainThread(LinkageConditionDeletedEvent event) {
        if (linkageTask != null && event.getLinkageConditions() != null) {
            List<LinkageCondition> list = new ArrayList<>(conditions);
            list.removeAll(event.getLinkageConditions());
            linkageTask.replaceConditions(list);
        }
    }

    @Override
    public void onBarRightClick(View v) {
        // Checks run in order: the name must be non-empty, must be unused unless it is the current
        // name, and an automation needs at least one shown condition and one action.
        String name = nameEdit.getText().toString().trim();
        String oldName = isAutomation ? linkage.getLinkageName() : scene.getSceneName();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastResId(R.string.scene_name_empty);
        } else if (!name.equals(oldName) && usedNames != null && usedNames.contains(name)) {
            ToastUtil.showToastResId(R.string.scene_name_exist);
        } else if (isAutomation) {
            if (mainConditions().isEmpty() || outputs.isEmpty()) {
                ToastUtil.showToastResId(R.string.scene_linkage_need_condition_action);
                return;
            }
            linkage.setLinkageName(name);
            bindPopup.show();
            // reload comes before bind so the task works from the current conditions and outputs.
            linkageTask.reload();
            linkageTask.bind();
        } else {
            bindPopup.show();
            // Scene fields are sent only when the scene is new, renamed, or has an icon that
            // differs from the stored copy; picOf returns -1 for a scene not stored locally, which
            // always forces a send. Otherwise only the binds are sent.
            if (TextUtils.isEmpty(scene.getSceneNo()) || !name.equals(oldName) || scene.getPic() != picOf(scene.getSceneNo())) {
                scene.setSceneName(name);
                saveSceneInfo();
            } else {
                bindScene();
            }
        }
    }

    private int picOf(String sceneNo) {
        // Looks the scene up in the local store; -1 means no stored copy.
        Scene stored = new FamilySceneDao().getScene(sceneNo);
        return stored != null ? stored.getPic() : -1;
    }

    /**
     * Adds the scene (cmd 191) or changes its name and icon (192); the reply's scene is stored and
     * its binds are sent next.
     */
    private void saveSceneInfo() {
        new SceneInfoRequest().send();
    }

    private class SceneInfoRequest extends BaseRequest {
        void send() {
            // 191 creates the scene and 192 changes an existing scene's name and icon.
            cmd = TextUtils.isEmpty(scene.getSceneNo()) ? 191 : 192;
            request(RequestFactory.createSceneInfoCommand(mAppContext, familyId, scene.getSceneNo(),
                    scene.getSceneName(), scene.getPic()));
        }

        @Override
        protected void onMainThreadSuccessResult(BaseEvent event) {
            // The scene in the reply, with its new sceneNo, replaces the local object. If the
            // reply has none, the local scene is stored as it is.
            JSONObject sceneJson = event.getPayloadJson() != null ? event.getPayloadJson().optJSONObject("scene") : null;
            if (sceneJson != null) {
                scene = AuthorityParser.parseSceneInfo(sceneJson);
            }
            new FamilySceneDao().saveAll(Collections.singletonList(scene));
            // The binds are sent only after the scene is stored, so they carry its number.
            bindScene();
        }

        @Override
        protected void onMainThreadFailResult(BaseEvent event) {
            // Null lists mean no binds were sent, so onSceneSaved only shows the error code.
            onSceneSaved(event.getResult(), null, null);
        }
    }

    private void bindScene() {
        // The scene must be set before binding, because a new scene's presenter was created
        // without one.
        scenePresenter.setScene(scene);
        scenePresenter.attachAuths();
        scenePresenter.bind();
    }

    private void onSceneSaved(int result, List<SceneBind> pendingAdds, List<SceneBind> pendingModifies) {
        bindPopup.dismiss();
        if (presetType != 0) {
            EventBus.getDefault().post(new SavePresuppositionSceneEvent(result));
        }
        // && binds tighter than ||: success means result 0, or result 1 with both pending lists
        // present and empty. A failed scene-info request passes null lists, so result 1 from it
        // does not count as success.
        if (result == 0 || result == 1 && pendingAdds != null && pendingAdds.isEmpty() && pendingModifies.isEmpty()) {
            finish();
            return;
        }
        ToastUtil.showErrorCode(result);
        List<CharSequence> failed = new ArrayList<>();
        // The binds that were still to be added or changed are listed in a dialog, each with its
        // device name.
        if (pendingAdds != null) {
            failed.addAll(describeActions(pendingAdds));
            failed.addAll(describeActions(pendingModifies));
        }
        if (!failed.isEmpty()) {
            new AlertDialog.Builder(this).setAdapter(new CharSequenceAdapter(failed), null).show();
        }
    }

    private void onAutomationSaved(int result, List<SceneBindTarget> targets) {
        bindPopup.dismiss();
        if (result == 0) {
            finish();
            return;
        }
        ToastUtil.showErrorCode(result);
        List<SceneBindTarget> failed = new ArrayList<>();
        for (SceneBindTarget target : targets) {
            // Targets with source type 0 are left out of the list of failures.
            if (target.getSourceType() != 0) {
                failed.add(target);
            }
        }
        if (!failed.isEmpty()) {
            new AlertDialog.Builder(this).setAdapter(new BindFailAdapter(this, failed), null).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Only one of the two exists, depending on the mode; each is stopped so no reply or
        // timeout reaches a destroyed activity.
        if (scenePresenter != null) {
            scenePresenter.cancel();
        }
        if (linkageTask != null) {
            linkageTask.removeAllTimeouts();
        }
        super.onDestroy();
    }
}
