/*
 * Converts server JSON into bo objects with one shared Gson, and for synced tables it also stores
 * them. parseTableData looks up the bo class in TABLE_CLASSES and the DAO in daoOf by table name,
 * parses each row, stamps the uid and user name, and hands the batch to the DAO's saveAll. The
 * other public methods are thin wrappers over the private helpers. parse optionally unwraps a
 * keyed inner object; parseList, parseObjects and parseStrings handle arrays; withUid fills only a
 * missing or empty uid. In these helpers a null object gives null and a null array gives an empty
 * list.
 */
package com.zenlavex.homemate.core;

import android.content.Context;

import com.google.gson.Gson;
import com.zenlavex.homemate.bo.Account;
import com.zenlavex.homemate.bo.AppMyCenter;
import com.zenlavex.homemate.bo.AppMyCenterLanguage;
import com.zenlavex.homemate.bo.AppService;
import com.zenlavex.homemate.bo.AppServiceLanguage;
import com.zenlavex.homemate.bo.AppSettingLanguage;
import com.zenlavex.homemate.bo.AuthUnlockData;
import com.zenlavex.homemate.bo.BaseBo;
import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.CameraInfo;
import com.zenlavex.homemate.bo.Channel;
import com.zenlavex.homemate.bo.ChannelCollection;
import com.zenlavex.homemate.bo.Countdown;
import com.zenlavex.homemate.bo.CustomChannel;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.DeviceBrand;
import com.zenlavex.homemate.bo.DeviceIr;
import com.zenlavex.homemate.bo.DeviceJoinIn;
import com.zenlavex.homemate.bo.DeviceSetting;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.bo.DistributionBoxCacheData;
import com.zenlavex.homemate.bo.DistributionBoxData;
import com.zenlavex.homemate.bo.DoorUserBind;
import com.zenlavex.homemate.bo.DoorUserData;
import com.zenlavex.homemate.bo.Family;
import com.zenlavex.homemate.bo.FamilyInvite;
import com.zenlavex.homemate.bo.FamilyMember;
import com.zenlavex.homemate.bo.Floor;
import com.zenlavex.homemate.bo.FrequentlyMode;
import com.zenlavex.homemate.bo.Gateway;
import com.zenlavex.homemate.bo.KKDevice;
import com.zenlavex.homemate.bo.KKIr;
import com.zenlavex.homemate.bo.Linkage;
import com.zenlavex.homemate.bo.LinkageCondition;
import com.zenlavex.homemate.bo.LinkageFail;
import com.zenlavex.homemate.bo.LinkageOutput;
import com.zenlavex.homemate.bo.MessageCommon;
import com.zenlavex.homemate.bo.MessageLast;
import com.zenlavex.homemate.bo.MessagePush;
import com.zenlavex.homemate.bo.MessageSecurity;
import com.zenlavex.homemate.bo.MessageType;
import com.zenlavex.homemate.bo.QueryNotificationData;
import com.zenlavex.homemate.bo.RemoteBind;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.bo.Scene;
import com.zenlavex.homemate.bo.SceneBind;
import com.zenlavex.homemate.bo.SecLeftCallCount;
import com.zenlavex.homemate.bo.Security;
import com.zenlavex.homemate.bo.SecurityWarning;
import com.zenlavex.homemate.bo.SensorData;
import com.zenlavex.homemate.bo.SensorEvent;
import com.zenlavex.homemate.bo.SensorHourData;
import com.zenlavex.homemate.bo.StatusRecord;
import com.zenlavex.homemate.bo.Theme;
import com.zenlavex.homemate.bo.ThirdAccount;
import com.zenlavex.homemate.bo.Timing;
import com.zenlavex.homemate.bo.TimingGroup;
import com.zenlavex.homemate.bo.UserGatewayBind;
import com.zenlavex.homemate.bo.WarningMember;
import com.zenlavex.homemate.bo.authority.AuthorityDevice;
import com.zenlavex.homemate.bo.authority.AuthorityRoom;
import com.zenlavex.homemate.bo.authority.AuthorityScene;
import com.zenlavex.homemate.bo.authority.HomeMateAuthority;
import com.zenlavex.homemate.bo.authority.SceneAuthority;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseAllStatus;
import com.zenlavex.homemate.bo.clotheshorse.ClotheShorseCountdown;
import com.zenlavex.homemate.bo.device.DevicePropertyStatus;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.dao.AccountDao;
import com.zenlavex.homemate.dao.AppMyCenterDao;
import com.zenlavex.homemate.dao.AppMyCenterLanguageDao;
import com.zenlavex.homemate.dao.AppServiceDao;
import com.zenlavex.homemate.dao.AppServiceLanguageDao;
import com.zenlavex.homemate.dao.AppSettingLanguageDao;
import com.zenlavex.homemate.dao.AuthDataManager;
import com.zenlavex.homemate.dao.BaseDao;
import com.zenlavex.homemate.dao.CameraInfoDao;
import com.zenlavex.homemate.dao.ChannelCollectionDao;
import com.zenlavex.homemate.dao.ChannelDao;
import com.zenlavex.homemate.dao.ClotheShorseCountdownDao;
import com.zenlavex.homemate.dao.ClotheShorseStatusDao;
import com.zenlavex.homemate.dao.CountdownDao;
import com.zenlavex.homemate.dao.CustomChannelDao;
import com.zenlavex.homemate.dao.DeviceBrandDao;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.dao.DeviceIrDao;
import com.zenlavex.homemate.dao.DeviceJoinInDao;
import com.zenlavex.homemate.dao.DevicePropertyStatusDao;
import com.zenlavex.homemate.dao.DeviceSettingDao;
import com.zenlavex.homemate.dao.DeviceStatusDao;
import com.zenlavex.homemate.dao.DoorUserBindDao;
import com.zenlavex.homemate.dao.DoorUserManager;
import com.zenlavex.homemate.dao.FamilyDao;
import com.zenlavex.homemate.dao.FamilyInviteDao;
import com.zenlavex.homemate.dao.FamilyMemberDao;
import com.zenlavex.homemate.dao.FamilySceneDao;
import com.zenlavex.homemate.dao.FloorDao;
import com.zenlavex.homemate.dao.FrequentlyModeDao;
import com.zenlavex.homemate.dao.GatewayDao;
import com.zenlavex.homemate.dao.KKDeviceManager;
import com.zenlavex.homemate.dao.KKIrDao;
import com.zenlavex.homemate.dao.LinkageConditionDao;
import com.zenlavex.homemate.dao.LinkageDao;
import com.zenlavex.homemate.dao.LinkageOutputDao;
import com.zenlavex.homemate.dao.MessageLastDao;
import com.zenlavex.homemate.dao.MessageManager;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.MessageSecurityDao;
import com.zenlavex.homemate.dao.MessageTypeManager;
import com.zenlavex.homemate.dao.PowerStatusDao;
import com.zenlavex.homemate.dao.RemoteBindDao;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.dao.SceneBindSaver;
import com.zenlavex.homemate.dao.SecurityDao;
import com.zenlavex.homemate.dao.SecurityWarningDao;
import com.zenlavex.homemate.dao.SensorDataDao;
import com.zenlavex.homemate.dao.SensorEventDao;
import com.zenlavex.homemate.dao.SensorHourDataManager;
import com.zenlavex.homemate.dao.StatusRecordDao;
import com.zenlavex.homemate.dao.ThemeDao;
import com.zenlavex.homemate.dao.ThirdAccountDao;
import com.zenlavex.homemate.dao.TimingDao;
import com.zenlavex.homemate.dao.TimingGroupDao;
import com.zenlavex.homemate.dao.UserGatewayBindDao;
import com.zenlavex.homemate.dao.WarningMemberDao;
import com.zenlavex.homemate.dao.authority.AuthorityDao;
import com.zenlavex.homemate.model.device.music.Song;
import com.zenlavex.homemate.model.push.InfoPushMsg;
import com.zenlavex.homemate.prefs.UserPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the server's JSON into bo objects. JSON keys are the bo field names, which are the table
 * columns (an Action's command travels as "order"). A reply that carries a bo under its own key
 * (e.g. "floor") is read from that key, else from the reply itself.
 */
public class AuthorityParser {
    /**
     * Built with defaults, so bo fields map by their Java names and no custom type adapters are
     * registered.
     */
    private static final Gson GSON = new Gson();

    /**
     * The bo class of each synced table.
     */
    private static final Map<String, Class<? extends BaseBo>> TABLE_CLASSES = new HashMap<>();

    static {
        // Keys must match both the table names the server sends and the cases of daoOf. A name
        // missing here is never parsed, even if daoOf knows it, and a name missing in daoOf is
        // parsed but not stored.
        TABLE_CLASSES.put("account", Account.class);
        TABLE_CLASSES.put("appMyCenter", AppMyCenter.class);
        TABLE_CLASSES.put("appMyCenterLanguage", AppMyCenterLanguage.class);
        TABLE_CLASSES.put("appService", AppService.class);
        TABLE_CLASSES.put("appServiceLanguage", AppServiceLanguage.class);
        TABLE_CLASSES.put("appSettingLanguage", AppSettingLanguage.class);
        // Some table names differ from their class names, as here where authorizedUnlock rows
        // become AuthUnlockData, so look up by table name.
        TABLE_CLASSES.put("authorizedUnlock", AuthUnlockData.class);
        TABLE_CLASSES.put("cameraInfo", CameraInfo.class);
        TABLE_CLASSES.put("channel", Channel.class);
        TABLE_CLASSES.put("channelCollection", ChannelCollection.class);
        TABLE_CLASSES.put("clotheShorseCountdown", ClotheShorseCountdown.class);
        TABLE_CLASSES.put("clotheShorseStatus", ClotheShorseAllStatus.class);
        TABLE_CLASSES.put("countdown", Countdown.class);
        TABLE_CLASSES.put("customChannel", CustomChannel.class);
        TABLE_CLASSES.put("device", Device.class);
        TABLE_CLASSES.put("deviceBrand", DeviceBrand.class);
        TABLE_CLASSES.put("deviceIr", DeviceIr.class);
        TABLE_CLASSES.put("deviceJoinIn", DeviceJoinIn.class);
        TABLE_CLASSES.put("devicePropertyStatus", DevicePropertyStatus.class);
        TABLE_CLASSES.put("deviceSetting", DeviceSetting.class);
        TABLE_CLASSES.put("deviceStatus", DeviceStatus.class);
        TABLE_CLASSES.put("distributionBoxData", DistributionBoxData.class);
        TABLE_CLASSES.put("doorUser", DoorUserData.class);
        TABLE_CLASSES.put("doorUserBind", DoorUserBind.class);
        TABLE_CLASSES.put("family", Family.class);
        TABLE_CLASSES.put("familyInvite", FamilyInvite.class);
        TABLE_CLASSES.put("familyMember", FamilyMember.class);
        TABLE_CLASSES.put("floor", Floor.class);
        TABLE_CLASSES.put("frequentlyMode", FrequentlyMode.class);
        TABLE_CLASSES.put("gateway", Gateway.class);
        TABLE_CLASSES.put("homeMateAuthority", HomeMateAuthority.class);
        TABLE_CLASSES.put("kkDevice", KKDevice.class);
        TABLE_CLASSES.put("kkIr", KKIr.class);
        TABLE_CLASSES.put("linkage", Linkage.class);
        TABLE_CLASSES.put("linkageCondition", LinkageCondition.class);
        TABLE_CLASSES.put("linkageOutput", LinkageOutput.class);
        TABLE_CLASSES.put("messageCommon", MessageCommon.class);
        TABLE_CLASSES.put("messageLast", MessageLast.class);
        TABLE_CLASSES.put("messagePush", MessagePush.class);
        TABLE_CLASSES.put("messageSecurity", MessageSecurity.class);
        TABLE_CLASSES.put("messageType", MessageType.class);
        TABLE_CLASSES.put("remoteBind", RemoteBind.class);
        TABLE_CLASSES.put("room", Room.class);
        TABLE_CLASSES.put("scene", Scene.class);
        TABLE_CLASSES.put("sceneBind", SceneBind.class);
        TABLE_CLASSES.put("security", Security.class);
        TABLE_CLASSES.put("securityWarning", SecurityWarning.class);
        // sensorAverageData rows become SensorHourData and sensorDataLast rows become SensorData.
        TABLE_CLASSES.put("sensorAverageData", SensorHourData.class);
        TABLE_CLASSES.put("sensorDataLast", SensorData.class);
        TABLE_CLASSES.put("sensorEvent", SensorEvent.class);
        TABLE_CLASSES.put("statusRecord", StatusRecord.class);
        TABLE_CLASSES.put("theme", Theme.class);
        TABLE_CLASSES.put("thirdAccount", ThirdAccount.class);
        TABLE_CLASSES.put("timing", Timing.class);
        TABLE_CLASSES.put("timingGroup", TimingGroup.class);
        TABLE_CLASSES.put("userGatewayBind", UserGatewayBind.class);
        TABLE_CLASSES.put("warningMember", WarningMember.class);
    }

    /**
     * The DAO that stores a synced table's rows.
     */
    private static BaseDao daoOf(String tableName) {
        // Some tables get a shared getInstance() object and others a new DAO on each call.
        // parseTableData calls this once per batch, so a fresh DAO lives for a single saveAll. An
        // unknown name returns null, and the caller then skips storing.
        switch (tableName) {
            case "account":
                return AccountDao.getInstance();
            case "appMyCenter":
                return new AppMyCenterDao();
            case "appMyCenterLanguage":
                return new AppMyCenterLanguageDao();
            case "appService":
                return new AppServiceDao();
            case "appServiceLanguage":
                return new AppServiceLanguageDao();
            case "appSettingLanguage":
                return new AppSettingLanguageDao();
            case "authorizedUnlock":
                // Several cases return managers or savers rather than classes named ...Dao. They
                // still must be BaseDao subtypes for this method to compile.
                return AuthDataManager.getInstance();
            case "cameraInfo":
                return new CameraInfoDao();
            case "channel":
                return ChannelDao.getInstance();
            case "channelCollection":
                return new ChannelCollectionDao();
            case "clotheShorseCountdown":
                return new ClotheShorseCountdownDao();
            case "clotheShorseStatus":
                return new ClotheShorseStatusDao();
            case "countdown":
                return new CountdownDao();
            case "customChannel":
                return CustomChannelDao.getInstance();
            case "device":
                return DeviceDao.getInstance();
            case "deviceBrand":
                return new DeviceBrandDao();
            case "deviceIr":
                return DeviceIrDao.getInstance();
            case "deviceJoinIn":
                return DeviceJoinInDao.getInstance();
            case "devicePropertyStatus":
                return DevicePropertyStatusDao.getInstance();
            case "deviceSetting":
                return DeviceSettingDao.getInstance();
            case "deviceStatus":
                return DeviceStatusDao.getInstance();
            case "distributionBoxData":
                // distributionBoxData rows are stored through PowerStatusDao, not through a class
                // named after the table.
                return PowerStatusDao.getInstance();
            case "doorUser":
                return DoorUserManager.getInstance();
            case "doorUserBind":
                return DoorUserBindDao.getInstance();
            case "family":
                return FamilyDao.getInstance();
            case "familyInvite":
                return FamilyInviteDao.getInstance();
            case "familyMember":
                return FamilyMemberDao.getInstance();
            case "floor":
                return FloorDao.getInstance();
            case "frequentlyMode":
                return new FrequentlyModeDao();
            case "gateway":
                return GatewayDao.getInstance();
            case "homeMateAuthority":
                return AuthorityDao.getInstance();
            case "kkDevice":
                return KKDeviceManager.getInstance();
            case "kkIr":
                return KKIrDao.getInstance();
            case "linkage":
                return new LinkageDao();
            case "linkageCondition":
                return LinkageConditionDao.getInstance();
            case "linkageOutput":
                return new LinkageOutputDao();
            case "messageCommon":
                return MessageManager.getInstance();
            case "messageLast":
                return new MessageLastDao();
            case "messagePush":
                return new MessagePushDao();
            case "messageSecurity":
                return new MessageSecurityDao();
            case "messageType":
                return MessageTypeManager.getInstance();
            case "remoteBind":
                return new RemoteBindDao();
            case "room":
                return RoomDao.getInstance();
            case "scene":
                // Scene rows go to FamilySceneDao, and scene binds go to SceneBindSaver on the
                // next case.
                return new FamilySceneDao();
            case "sceneBind":
                return new SceneBindSaver();
            case "security":
                return SecurityDao.getInstance();
            case "securityWarning":
                return new SecurityWarningDao();
            case "sensorAverageData":
                return new SensorHourDataManager();
            case "sensorDataLast":
                return new SensorDataDao();
            case "sensorEvent":
                return new SensorEventDao();
            case "statusRecord":
                return StatusRecordDao.getInstance();
            case "theme":
                return ThemeDao.getInstance();
            case "thirdAccount":
                return new ThirdAccountDao();
            case "timing":
                return new TimingDao();
            case "timingGroup":
                return new TimingGroupDao();
            case "userGatewayBind":
                return UserGatewayBindDao.getInstance();
            case "warningMember":
                return new WarningMemberDao();
            default:
                return null;
        }
    }

    /**
     * Parses the rows of a synced table (cmd 4 / 147) and writes them into the table through its
     * DAO (rows marked deleted are kept as delFlag 1). Rows without a uid get the given uid, and
     * every row gets the signed-in user's name. Returns the parsed rows; an unknown table gives an
     * empty list.
     */
    public static List<BaseBo> parseTableData(Context context, String uid, String tableName, JSONArray array) throws JSONException {
        List<BaseBo> list = new ArrayList<>();
        Class<? extends BaseBo> boClass = TABLE_CLASSES.get(tableName);
        // A null array is handled like an unknown table: the same warning is logged, an empty list
        // is returned and nothing is written.
        if (boClass == null || array == null) {
            DebugLog.getComm().warn("parseTableData()-no table " + tableName);
            return list;
        }
        // Read once before the loop, so every row of the batch carries the same user name.
        String userName = UserPrefs.getLastLoginUserName(context);
        for (int i = 0; i < array.length(); i++) {
            // Each row goes from JSONObject to text to Gson. getJSONObject throws JSONException
            // when an element is not an object, which aborts the whole batch before anything is
            // saved.
            BaseBo bo = GSON.fromJson(array.getJSONObject(i).toString(), boClass);
            // A row's own uid wins, and only a null or empty one takes the argument. For example,
            // a row with uid "" parsed under uid "u1" is stored with "u1".
            if (bo.getUid() == null || bo.getUid().isEmpty()) {
                bo.setUid(uid);
            }
            // Overwrites whatever user name the row carried.
            bo.setUserName(userName);
            list.add(bo);
        }
        // Storing happens once, after every row has parsed, as a single saveAll. The parsed list
        // is returned even when no DAO exists.
        BaseDao dao = daoOf(tableName);
        if (dao != null) {
            dao.saveAll(list);
        }
        return list;
    }

    /**
     * Goes through the JSON text because Gson reads strings, not org.json objects. A null object
     * gives null rather than an exception.
     */
    private static <T> T parse(JSONObject object, Class<T> type) {
        return object == null ? null : GSON.fromJson(object.toString(), type);
    }

    /**
     * The bo under the key when the reply has it, else the reply itself.
     */
    private static <T> T parse(JSONObject object, String key, Class<T> type) {
        if (object == null) {
            return null;
        }
        // optJSONObject gives null when the key is missing or holds a non-object. So {"floor":{…}}
        // parses the inner object, while a reply with no "floor" object is parsed whole.
        JSONObject inner = object.optJSONObject(key);
        return parse(inner != null ? inner : object, type);
    }

    /**
     * Unlike parseObjects, getJSONObject throws on any non-object element, so one bad element
     * fails the whole list.
     */
    private static <T> List<T> parseList(JSONArray array, Class<T> type) throws JSONException {
        List<T> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(parse(array.getJSONObject(i), type));
            }
        }
        return list;
    }

    /**
     * Fills the uid only when the bo has none and a uid is given. Unlike parseTableData, a null
     * uid argument leaves the bo untouched, and a null bo passes straight through.
     */
    private static <T extends BaseBo> T withUid(T bo, String uid) {
        if (bo != null && uid != null && (bo.getUid() == null || bo.getUid().isEmpty())) {
            bo.setUid(uid);
        }
        return bo;
    }

    /**
     * Changes the items in place and returns the same list, so callers can wrap parseList
     * directly.
     */
    private static <T extends BaseBo> List<T> withUid(List<T> list, String uid) {
        for (T bo : list) {
            withUid(bo, uid);
        }
        return list;
    }

    private static List<String> parseStrings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // getString turns number elements into text; for example, 5 becomes "5".
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * Skips elements that are not objects instead of throwing, so the result can be shorter than
     * the array. For example, [{…}, 3, {…}] gives two objects.
     */
    private static List<JSONObject> parseObjects(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    list.add(object);
                }
            }
        }
        return list;
    }

    private static <T> List<T> parseObjects(JSONArray array, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (JSONObject object : parseObjects(array)) {
            // Each kept object goes through Gson, with the same skipping as the raw form above.
            list.add(parse(object, type));
        }
        return list;
    }

    // ---- devices, hubs, rooms ----

    public static Device parseDevice(String uid, JSONObject object) throws JSONException {
        // Parses the reply whole, with no "device" unwrap, unlike parseAddedDevice below.
        return withUid(parse(object, Device.class), uid);
    }

    public static Device parseAddedDevice(String uid, JSONObject object) {
        // Reads the "device" object when the reply has one, else the reply itself. The uid fills
        // in only when the device has none.
        return withUid(parse(object, "device", Device.class), uid);
    }

    public static Gateway parseGateway(String uid, JSONObject object) {
        // Like the other uid-taking single parsers, a null reply gives null and withUid passes it
        // through.
        return withUid(parse(object, Gateway.class), uid);
    }

    public static UserGatewayBind parseUserGatewayBind(JSONObject object) {
        // Bind rows come back as sent, with no uid fill-in.
        return parse(object, UserGatewayBind.class);
    }

    public static DeviceStatus parseDeviceStatus(String uid, JSONObject object) {
        return withUid(parse(object, DeviceStatus.class), uid);
    }

    public static List<DeviceStatus> parseDeviceStatuses(JSONArray array) throws JSONException {
        // One non-object element throws for the whole array.
        return parseList(array, DeviceStatus.class);
    }

    public static CameraInfo parseCameraInfo(String uid, JSONObject object) {
        return withUid(parse(object, CameraInfo.class), uid);
    }

    public static Floor parseFloor(JSONObject object) {
        return parse(object, "floor", Floor.class);
    }

    public static Room parseRoom(JSONObject object) {
        return parse(object, "room", Room.class);
    }

    public static DeviceIr parseDeviceIr(String uid, JSONObject object) {
        // Unwraps "deviceIr" when present, then fills a missing uid.
        return withUid(parse(object, "deviceIr", DeviceIr.class), uid);
    }

    public static KKDevice parseKKDevice(String json) {
        // Takes raw JSON text; null or empty text gives null without calling Gson.
        return json == null || json.isEmpty() ? null : GSON.fromJson(json, KKDevice.class);
    }

    public static KKIr parseKKIr(String json) {
        return json == null || json.isEmpty() ? null : GSON.fromJson(json, KKIr.class);
    }

    public static List<FrequentlyMode> parseFrequentlyModes(JSONArray array) throws JSONException {
        return parseList(array, FrequentlyMode.class);
    }

    public static ChannelCollection parseChannelCollection(JSONObject object) {
        return parse(object, ChannelCollection.class);
    }

    public static ClotheShorseAllStatus parseClotheShorseStatus(JSONObject object) {
        return parse(object, ClotheShorseAllStatus.class);
    }

    public static ArrayList<ClotheShorseAllStatus> parseClotheShorseStatusList(JSONArray array) throws JSONException {
        // Copied into a new ArrayList to match the declared return type.
        return new ArrayList<>(parseList(array, ClotheShorseAllStatus.class));
    }

    public static ClotheShorseCountdown parseClotheShorseCountdown(JSONObject object) {
        return parse(object, ClotheShorseCountdown.class);
    }

    public static DistributionBoxData parseDistributionBoxData(String json) {
        // The text goes straight to Gson, which returns null for a null string.
        return GSON.fromJson(json, DistributionBoxData.class);
    }

    public static List<DistributionBoxCacheData> parseDistributionBoxCacheList(JSONArray array) throws JSONException {
        return parseList(array, DistributionBoxCacheData.class);
    }

    /**
     * The controller readings of cmd 206, as their JSON objects.
     */
    public static List<JSONObject> parseControllerDataList(JSONArray array) throws JSONException {
        // Kept as raw JSONObjects, with non-object elements dropped by parseObjects.
        return parseObjects(array);
    }

    /**
     * The controller power readings of cmd 159, as their JSON objects.
     */
    public static List<JSONObject> parseControllerPowerList(JSONArray array) throws JSONException {
        // Same raw form as the controller data list above.
        return parseObjects(array);
    }

    public static List<SensorHourData> parseSensorHourData(JSONArray array) throws JSONException {
        return parseList(array, SensorHourData.class);
    }

    public static List<Song> parseSongs(JSONArray array) throws JSONException {
        return parseList(array, Song.class);
    }

    // ---- timers ----

    public static Timing parseTiming(JSONObject object) {
        // Unwraps "timing" when present; no uid is filled in.
        return parse(object, "timing", Timing.class);
    }

    public static List<Timing> parseTimings(String uid, JSONArray array) throws JSONException {
        // Only this list form and parseTimingGroups fill uids; parseTimingList returns timers as
        // sent.
        return withUid(parseList(array, Timing.class), uid);
    }

    public static List<Timing> parseTimingList(JSONArray array) throws JSONException {
        return parseList(array, Timing.class);
    }

    public static TimingGroup parseTimingGroup(JSONObject object) {
        return parse(object, TimingGroup.class);
    }

    public static List<TimingGroup> parseTimingGroups(String uid, JSONArray array) throws JSONException {
        return withUid(parseList(array, TimingGroup.class), uid);
    }

    public static Countdown parseCountdown(String uid, JSONObject object) {
        // Unwraps "countdown" when present, then fills a missing uid.
        return withUid(parse(object, "countdown", Countdown.class), uid);
    }

    // ---- scenes, binds, linkages ----

    public static Scene parseScene(String uid, JSONObject object) {
        // Unwraps "scene" and fills the uid. parseSceneInfo below parses the reply whole and fills
        // nothing.
        return withUid(parse(object, "scene", Scene.class), uid);
    }

    public static Scene parseSceneInfo(JSONObject object) {
        return parse(object, Scene.class);
    }

    public static List<SceneBind> parseSceneBinds(JSONArray array) throws JSONException {
        return parseList(array, SceneBind.class);
    }

    /**
     * Failed scene binds arrive as scene bind rows with their status.
     */
    public static List<BindFail> parseSceneBindFails(JSONArray array) throws JSONException {
        // Each bind row becomes a BindFail whose id is its sceneBindId and whose result is its
        // status. The full row is attached as well, and itemId is left unset, unlike in
        // parseBindFails.
        List<BindFail> fails = new ArrayList<>();
        for (SceneBind bind : parseSceneBinds(array)) {
            BindFail fail = new BindFail();
            fail.setBindId(bind.getSceneBindId());
            fail.setResult(bind.getStatus());
            fail.setSceneBind(bind);
            fails.add(fail);
        }
        return fails;
    }

    /**
     * Failed binds as {bindId (or sceneBindId/remoteBindId), result}.
     */
    public static List<BindFail> parseBindFails(String uid, JSONArray array) {
        List<BindFail> fails = new ArrayList<>();
        for (JSONObject object : parseObjects(array)) {
            BindFail fail = new BindFail();
            // The first of the three keys that is present and non-null wins. For example,
            // {"sceneBindId":"b1","result":3} gives bindId "b1"; with none of the keys, bindId is
            // null.
            fail.setBindId(firstString(object, "bindId", "sceneBindId", "remoteBindId"));
            // result takes precedence, then status, then 0. For example, {"status":2} gives 2 and
            // {} gives 0.
            fail.setResult(object.optInt("result", object.optInt("status")));
            // A missing itemId reads as 0.
            fail.setItemId(object.optInt("itemId"));
            fails.add(fail);
        }
        return fails;
    }

    private static String firstString(JSONObject object, String... keys) {
        for (String key : keys) {
            // isNull is true both for a missing key and for JSON null, so both are skipped.
            // optString then returns the value as text, so a number 7 gives "7".
            if (!object.isNull(key)) {
                return object.optString(key);
            }
        }
        return null;
    }

    public static List<String> parseBindIds(String uid, JSONArray array) throws JSONException {
        return parseStrings(array);
    }

    public static List<String> parseExitList(JSONArray array) throws JSONException {
        return parseStrings(array);
    }

    public static RemoteBind parseRemoteBind(JSONObject object) {
        // Unwraps "remoteBind" when present.
        return parse(object, "remoteBind", RemoteBind.class);
    }

    public static List<RemoteBind> parseRemoteBinds(JSONArray array) {
        // Built on parseObjects, so non-object elements are dropped and nothing throws, unlike the
        // parseList-based methods.
        return parseObjects(array, RemoteBind.class);
    }

    public static Linkage parseLinkage(String uid, JSONObject object) {
        return withUid(parse(object, Linkage.class), uid);
    }

    public static LinkageCondition parseLinkageCondition(String uid, JSONObject object) {
        return withUid(parse(object, LinkageCondition.class), uid);
    }

    /**
     * Conditions without a linkageId get the given one (when not empty).
     */
    public static List<LinkageCondition> parseLinkageConditions(String uid, String linkageId, JSONArray array) throws JSONException {
        // Conditions keep their own uid and linkageId, and the arguments fill only missing or
        // empty ones. For example, a condition with no linkageId under "L7" gets "L7", while an
        // empty linkageId argument changes nothing.
        List<LinkageCondition> conditions = withUid(parseList(array, LinkageCondition.class), uid);
        for (LinkageCondition condition : conditions) {
            if ((condition.getLinkageId() == null || condition.getLinkageId().isEmpty()) && linkageId != null && !linkageId.isEmpty()) {
                condition.setLinkageId(linkageId);
            }
        }
        return conditions;
    }

    /**
     * Outputs without a linkageId get the given one (when not empty).
     */
    public static List<LinkageOutput> parseLinkageOutputs(String uid, String linkageId, JSONArray array) throws JSONException {
        // Same fill-in rule as parseLinkageConditions: own values win, and empty arguments are
        // ignored.
        List<LinkageOutput> outputs = withUid(parseList(array, LinkageOutput.class), uid);
        for (LinkageOutput output : outputs) {
            if ((output.getLinkageId() == null || output.getLinkageId().isEmpty()) && linkageId != null && !linkageId.isEmpty()) {
                output.setLinkageId(linkageId);
            }
        }
        return outputs;
    }

    /**
     * Failed linkage parts as {linkageId (or the condition/output id), result}.
     */
    public static List<LinkageFail> parseLinkageFails(String uid, JSONArray array) throws JSONException {
        List<LinkageFail> fails = new ArrayList<>();
        for (JSONObject object : parseObjects(array)) {
            LinkageFail fail = new LinkageFail();
            // Takes the first present key among linkageId, linkageConditionId and linkageOutputId.
            // The result falls back to status and then 0, as in parseBindFails.
            fail.setLinkageId(firstString(object, "linkageId", "linkageConditionId", "linkageOutputId"));
            fail.setResult(object.optInt("result", object.optInt("status")));
            fails.add(fail);
        }
        return fails;
    }

    public static List<String> parseLinkageDeleteSuccessList(JSONArray array) throws JSONException {
        return parseStrings(array);
    }

    public static List<LinkageFail> parseLinkageDeleteFailList(JSONArray array) throws JSONException {
        // Delete failures use the same format as the other linkage failures.
        return parseLinkageFails(null, array);
    }

    // ---- account, family, authority ----

    public static Account parseAccount(JSONObject object) {
        return parse(object, Account.class);
    }

    public static ThirdAccount parseThirdAccount(String uid, JSONObject object) {
        return withUid(parse(object, ThirdAccount.class), uid);
    }

    public static Family parseFamily(JSONObject object) {
        // Unwraps "family" when present.
        return parse(object, "family", Family.class);
    }

    public static List<Family> parseFamilies(JSONArray array) throws JSONException {
        return parseList(array, Family.class);
    }

    public static List<FamilyMember> parseFamilyMembers(JSONArray array) throws JSONException {
        return parseList(array, FamilyMember.class);
    }

    /**
     * This overload is picked by argument type: a JSONArray yields SceneAuthority rows, while the
     * JSONObject overloads above are the private helpers.
     */
    public static List<SceneAuthority> parse(JSONArray array) throws JSONException {
        return parseList(array, SceneAuthority.class);
    }

    public static List<AuthorityRoom> parseAuthorityRooms(JSONArray array) throws JSONException {
        return parseList(array, AuthorityRoom.class);
    }

    public static List<AuthorityScene> parseAuthorityScenes(JSONArray array) throws JSONException {
        return parseList(array, AuthorityScene.class);
    }

    public static List<AuthorityDevice> parseAuthorityDevices(JSONArray array) throws JSONException {
        return parseList(array, AuthorityDevice.class);
    }

    public static List<QueryNotificationData> parseNotificationData(JSONArray array) {
        // Non-object elements are dropped, and nothing throws.
        return parseObjects(array, QueryNotificationData.class);
    }

    public static List<String> parseUserNames(JSONArray array) throws JSONException {
        return parseStrings(array);
    }

    /**
     * The users a camera is shared with (cmd 198 userList), as their JSON objects.
     */
    public static List<JSONObject> parseShareAccounts(JSONArray array) throws JSONException {
        // Kept as raw JSONObjects; non-object elements are dropped.
        return parseObjects(array);
    }

    // ---- security, messages ----

    public static List<WarningMember> parseWarningMembers(JSONArray array) throws JSONException {
        return parseList(array, WarningMember.class);
    }

    public static SecLeftCallCount parseSecLeftCallCount(Context context, JSONObject object) {
        return parse(object, SecLeftCallCount.class);
    }

    public static List<StatusRecord> parseStatusRecords(JSONArray array) throws JSONException {
        return parseList(array, StatusRecord.class);
    }

    public static List<MessageLast> parseMessageLasts(JSONArray array) throws JSONException {
        return parseList(array, MessageLast.class);
    }

    public static List<MessageSecurity> parseMessageSecurities(JSONArray array) throws JSONException {
        return parseList(array, MessageSecurity.class);
    }

    public static List<MessageCommon> parseMessageCommons(JSONArray array) throws JSONException {
        return parseList(array, MessageCommon.class);
    }

    public static MessagePush parseMessagePush(JSONObject object) {
        // Unwraps "messagePush" when present.
        return parse(object, "messagePush", MessagePush.class);
    }

    /**
     * An info push (cmd 82): its fields from the message, the "data" object kept as jsonData.
     */
    public static InfoPushMsg parseInfoPushMsg(Context context, JSONObject object) throws JSONException {
        // infoType is read with getInt, so a missing or non-numeric infoType throws JSONException.
        // Every other field uses an opt getter and defaults to "" or 0.
        InfoPushMsg msg = new InfoPushMsg(object.optString("cmd"), object.optLong("serial"), object.optString("userId"),
                object.optString("messageId"), object.getInt("infoType"), object.optInt("action"), object.optString("text"),
                object.optInt("pageId"), object.optString("url"), object.optInt("unRead"));
        msg.setFamilyId(object.optString("familyId"));
        msg.setDeviceId(object.optString("deviceId"));
        msg.setMessageType(object.optInt("messageType"));
        msg.setDeviceName(object.optString("deviceName"));
        msg.setRoomName(object.optString("roomName"));
        // data may be an object, an array or a plain value, and it is stored as its JSON text. A
        // missing data key leaves jsonData null, while a JSON null becomes the text "null".
        Object data = object.opt("data");
        msg.setJsonData(data != null ? data.toString() : null);
        return msg;
    }
}
