/*
 * Owns the app's single SQLite database file. One shared helper instance creates the tables,
 * triggers and seeded rows on a fresh install, and migrates an older file step by step when its
 * stored schema version is below the one given to the base class. Most per-table builder methods
 * pass through buildCreateTableSql, which adds the common uid, userName, delFlag, createTime and
 * updateTime columns. The app configuration and device description tables are filled from bundled
 * SQL asset scripts instead. Static helpers let data-access code begin and end transactions and
 * close cursors while logging errors instead of throwing, and all three lock fields refer to one
 * shared monitor.
 */
package com.zenlavex.homemate.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.load.table.LoadTableCache;
import com.zenlavex.homemate.dao.DaoSupport;
import com.zenlavex.homemate.data.init.DefaultDataInitializer;
import com.zenlavex.homemate.prefs.UpdateTimeStore;
import com.zenlavex.homemate.util.PermissionFlagUtil;
import com.zenlavex.homemate.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends SQLiteOpenHelper, so the base class decides when onCreate and onUpgrade run: on the
 * first getWritableDatabase or getReadableDatabase call, inside a transaction that the base class
 * opens and commits around them.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Created lazily by initInstance. It is volatile so that a thread seeing a non-null value also
     * sees the fully constructed helper, which lets getInstance skip the lock once the field is
     * set.
     */
    private static volatile AppDatabaseHelper instance = null;
    /**
     * The context passed to the call that created the instance, kept for the helper's whole life.
     * It is used to open the asset scripts and, in resetDatabase, to delete the database file and
     * clear the stores tied to it.
     */
    private Context context;
    /**
     * Public so that all callers of endTransactionSafely() share one monitor.
     * It is held only while the end call runs, not for the whole transaction.
     */
    public static final Object transactionLock = new Object();
    /**
     * A second name for the same monitor object, so locking this name also excludes code holding
     * transactionLock or DB_LOCK.
     */
    public static final Object TRANSACTION_LOCK = transactionLock;
    /**
     * Held by DAOs around their transactions and the reads that take several statements; the same
     * lock as transactionLock, so a transaction and a locked read never wait on each other.
     */
    public static final Object DB_LOCK = transactionLock;
    /**
     * Fixes the file name and schema version 51. When an existing file records a lower version,
     * the base class calls onUpgrade with that stored number, so raising this number is what
     * starts a migration. The null factory gives the default cursors.
     */
    private AppDatabaseHelper(Context context) {
        super(context, "vicenter.db", null, 51);
        this.context = context;
    }

    /**
     * Double-checked lazy creation: the unsynchronized null test keeps later calls free of
     * locking, and initInstance repeats the test under the class lock so that two threads racing
     * on the first call still build just one helper. Only the call that creates the instance uses
     * its context argument; contexts passed on later calls are ignored.
     */
    public static AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            initInstance(context);
        }
        return instance;
    }

    /**
     * Static synchronized, so the lock is the class object and not transactionLock; the second
     * null check is what stops a thread that waited here from replacing an instance built while it
     * waited.
     */
    private synchronized static void initInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context);
        }
    }

    /**
     * A null cursor is a no-op, and any exception from close is printed and logged instead of
     * propagating. This lets the call sit in a finally block without hiding the exception that led
     * there.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * With success true the transaction is marked successful before it ends, so it commits. With
     * false it ends unmarked and Android rolls it back; in a nested transaction, an unmarked inner
     * end makes the whole outer transaction roll back. The shared lock is held only around these
     * two calls. A null db, or any exception from either call, is logged and swallowed, so the
     * caller gets no signal.
     */
    public static void endTransactionSafely(SQLiteDatabase db, boolean success) {
        if (db != null) {
            try {
                synchronized (transactionLock) {
                    if (success) {
                        db.setTransactionSuccessful();
                    }
                    db.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        } else {
            DebugLog.getComm().warn("endTransaction()-db is null.");
        }
    }

    /**
     * Pair every call with endTransactionSafely() on the same db. A null db, or an exception from
     * beginTransaction(), is only logged, so the caller cannot tell that no transaction was
     * opened.
     */
    public static void beginTransactionSafely(SQLiteDatabase db) {
        if (db != null) {
            try {
                // No lock is taken here; the shared monitor guards only the ending step in
                // endTransactionSafely.
                db.beginTransaction();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        } else {
            DebugLog.getComm().warn("beginTransaction()-db is null.");
        }
    }

    /**
     * Runs only when no database file exists yet. Tables are created first because the asset
     * scripts, DefaultDataInitializer and the triggers all refer to them, and a CREATE TRIGGER
     * naming a table that does not exist yet fails. Every table statement uses IF NOT EXISTS, so
     * listing a table twice here would not fail.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(accountTableSql());
        db.execSQL(authorityTableSql());
        db.execSQL(deviceStatusTableSql());
        db.execSQL(deviceJoinInTableSql());
        db.execSQL(deviceTableSql());
        db.execSQL(floorTableSql());
        db.execSQL(roomTableSql());
        db.execSQL(sceneTableSql());
        db.execSQL(sceneBindTableSql());
        db.execSQL(remoteBindTableSql());
        db.execSQL(standardIrDeviceTableSql());
        db.execSQL(standardIrTableSql());
        db.execSQL(deviceIrTableSql());
        db.execSQL(timingTableSql());
        db.execSQL(cameraInfoTableSql());
        db.execSQL(alarmMessageTableSql());
        db.execSQL(gatewayTableSql());
        db.execSQL(userGatewayBindTableSql());
        db.execSQL(messageTableSql());
        db.execSQL(messageCommonTableSql());
        db.execSQL(messagePushTableSql());
        db.execSQL(linkageTableSql());
        db.execSQL(linkageConditionTableSql());
        db.execSQL(linkageOutputTableSql());
        db.execSQL(clotheShorseStatusTableSql());
        db.execSQL(clotheShorseCountdownTableSql());
        db.execSQL(authorizedUnlockTableSql());
        db.execSQL(doorUserTableSql());
        db.execSQL(frequentlyModeTableSql());
        db.execSQL(countdownTableSql());
        db.execSQL(securityTableSql());
        db.execSQL(kkIrTableSql());
        db.execSQL(kkDeviceTableSql());
        db.execSQL(thirdAccountTableSql());
        db.execSQL(statusRecordTableSql());
        db.execSQL(deviceSettingTableSql());
        db.execSQL(securityWarningTableSql());
        db.execSQL(warningMemberTableSql());
        db.execSQL(secLeftCallCountTableSql());
        db.execSQL(energyUploadTableSql());
        db.execSQL(energyUploadDayTableSql());
        db.execSQL(energyUploadWeekTableSql());
        db.execSQL(energyUploadMonthTableSql());
        db.execSQL(timingGroupTableSql());
        db.execSQL(channelCollectionTableSql());
        db.execSQL(sensorDataDayTableSql());
        db.execSQL(sensorDataMonthTableSql());
        db.execSQL(sensorDataWeekTableSql());
        db.execSQL(sensorEventTableSql());
        db.execSQL(sensorDataLastTableSql());
        db.execSQL(messageLastTableSql());
        db.execSQL(messageSecurityTableSql());
        db.execSQL(roomCommonSceneTableSql());
        db.execSQL(familyTableSql());
        db.execSQL(familyMemberTableSql());
        db.execSQL(familyInviteTableSql());
        db.execSQL(sensorAverageDataTableSql());
        db.execSQL(deviceBrandTableSql());
        db.execSQL(distributionBoxDataTableSql());
        db.execSQL(widgetTableSql());
        db.execSQL(authorityNewTableSql());
        db.execSQL(appSettingTableSql());
        db.execSQL(appSettingLanguageTableSql());
        db.execSQL(appNaviTabTableSql());
        db.execSQL(appNaviTabLanguageTableSql());
        db.execSQL(appProductTypeTableSql());
        db.execSQL(appProductTypeLanguageTableSql());
        db.execSQL(appMyCenterTableSql());
        db.execSQL(appMyCenterLanguageTableSql());
        db.execSQL(appServiceTableSql());
        db.execSQL(appServiceLanguageTableSql());
        db.execSQL(doorUserBindTableSql());
        db.execSQL(localSecuritySortTableSql());
        db.execSQL(messageTypeTableSql());
        db.execSQL(homeMateAuthorityTableSql());
        db.execSQL(channelTableSql());
        db.execSQL(customChannelTableSql());
        db.execSQL(themeTableSql());
        db.execSQL(devicePropertyStatusTableSql());

        // The three description tables are created here on a fresh install and by
        // createDeviceDescTables during upgrade. Both places, plus dropDeviceTables, must name the
        // same set.
        db.execSQL(deviceDescTableSql());
        db.execSQL(deviceLanguageTableSql());
        db.execSQL(qrCodeTableSql());

        // The scripts insert into tables created above. A script statement that throws an
        // SQLException is logged and skipped, so one bad statement does not stop onCreate.
        executeAppSettingSql(db);
        executeDeviceDescSql(db);
        // Seed rows go in before createTriggers runs, so none of the triggers fire on these
        // inserts.
        DefaultDataInitializer.initialize(db);
        // Last step, because each trigger names tables that must already exist.
        createTriggers(db);
    }


    /**
     * Drops the ten app configuration tables, the same set createAppTables builds. Because
     * dropTable uses IF EXISTS, a table that was never created causes no failure. None of these
     * tables declares a foreign key, so the order of drops does not matter.
     */
    private void dropAppTables(SQLiteDatabase db){

        dropTable(db, "appNaviTab");

        dropTable(db, "appNaviTabLanguage");

        dropTable(db, "appProductType");

        dropTable(db, "appProductTypeLanguage");

        dropTable(db, "appSetting");

        dropTable(db, "appSettingLanguage");

        dropTable(db, "appMyCenter");

        dropTable(db, "appMyCenterLanguage");

        dropTable(db, "appService");

        dropTable(db, "appServiceLanguage");
    }

    /**
     * Counterpart of createDeviceDescTables. The drop has to come before the recreate because the
     * create statements use IF NOT EXISTS and would otherwise keep the old column layout.
     */
    private void dropDeviceTables(SQLiteDatabase db){

        dropTable(db,"deviceDesc");

        dropTable(db,"deviceLanguage");

        dropTable(db,"qrCode");


    }

    /**
     * Builds the app configuration tables with the current column lists. It is called only after
     * dropAppTables in the second version 51 step, which then reloads their rows from
     * app_setting.sql.
     */
    private void createAppTables(SQLiteDatabase db){
        db.execSQL(appSettingTableSql());
        db.execSQL(appSettingLanguageTableSql());
        db.execSQL(appNaviTabTableSql());
        db.execSQL(appNaviTabLanguageTableSql());
        db.execSQL(appProductTypeTableSql());
        db.execSQL(appProductTypeLanguageTableSql());
        db.execSQL(appMyCenterTableSql());
        db.execSQL(appMyCenterLanguageTableSql());
        db.execSQL(appServiceTableSql());
        db.execSQL(appServiceLanguageTableSql());
    }

    /**
     * Builds the three tables that executeDeviceDescSql fills from device_desc.sql; it runs only
     * after dropDeviceTables.
     */
    private void createDeviceDescTables(SQLiteDatabase db){
        db.execSQL(deviceDescTableSql());
        db.execSQL(deviceLanguageTableSql());
        db.execSQL(qrCodeTableSql());
    }

    /**
     * Each block compares oldVersion with the version that brought a change, so a file several
     * versions behind runs every later step in order. For example, oldVersion 45 skips the blocks
     * for 36 through 44 and runs those for 46, 47, 48, 49, 50 and both 51 blocks; oldVersion 50
     * runs only the two 51 blocks. Files below version 35 are not migrated at all: they are
     * deleted instead. An exception from any statement leaves this method and the base class's
     * transaction around it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.getCommAlt().debug("DB from " + oldVersion + " update to " + newVersion);
        if (oldVersion < 35) {
            // Removes the file rather than altering it. The else branch below, with every
            // migration step, is skipped for these old versions.
            resetDatabase();
        } else {
            if (oldVersion < 36) {
                // Removes every row of gatewayServer but keeps the table.
                db.delete("gatewayServer", null, null);
            }
            if (oldVersion < 38) {
                // Guarded by columnExists, so the ALTER does not fail with a duplicate column
                // error on a table that already has the column, as a distributionBoxData table
                // made by the current builder does.
                if (!columnExists(db, "distributionBoxData", "AlarmMask_16bit")) {
                    String sql = "ALTER TABLE " + "distributionBoxData" + " ADD column " + "AlarmMask_16bit" + " integer";
                    db.execSQL(sql);
                }
            }
            if (oldVersion < 40) {
                // Unlike later steps, the ALTERs in this block run without a column check. They
                // rely on each table lacking the column at version 39 or below, because SQLite
                // rejects ADD COLUMN for a name that already exists.
                String sql = "ALTER TABLE " + "device" + " ADD column " + "blueExtAddr" + " text";
                db.execSQL(sql);
                // doorUserBind is created with IF NOT EXISTS, so this statement changes nothing if
                // the table is already present.
                sql = doorUserBindTableSql();
                db.execSQL(sql);
                sql = "ALTER TABLE " + "messageCommon" + " ADD column " + "infoType" + " integer";
                db.execSQL(sql);
                sql = "ALTER TABLE " + "messageCommon" + " ADD column " + "type" + " integer";
                db.execSQL(sql);
                sql = "ALTER TABLE " + "messageCommon" + " ADD column " + "classifiedSequence" + " integer";
                db.execSQL(sql);
                sql = "ALTER TABLE " + "linkage" + " ADD column " + "conditionRelation" + " text";
                db.execSQL(sql);
                sql = "ALTER TABLE " + "securityWarning" + " ADD column " + "familyId" + " text";
                db.execSQL(sql);
            }
            if (oldVersion < 41) {
                // Both sequence columns are checked separately, since one table may have the
                // column while the other does not.
                if (!columnExists(db, "deviceIr", "sequence")) {
                    String sql = "ALTER TABLE " + "deviceIr" + " ADD column " + "sequence" + " integer";
                    db.execSQL(sql);
                }
                if (!columnExists(db, "kkIr", "sequence")) {
                    String sql = "ALTER TABLE " + "kkIr" + " ADD column " + "sequence" + " integer";
                    db.execSQL(sql);
                }
                String sql = "ALTER TABLE " + "authorizedUnlock" + " ADD column " + "authorizer" + " text";
                db.execSQL(sql);
                // The two app service tables are created here so that later app_setting.sql loads
                // have somewhere to put their rows.
                sql = appServiceTableSql();
                db.execSQL(sql);
                sql = appServiceLanguageTableSql();
                db.execSQL(sql);

                sql = "ALTER TABLE " + "messageCommon" + " ADD column " + "rule" + " text";
                db.execSQL(sql);

                sql = localSecuritySortTableSql();
                db.execSQL(sql);

                // The ALTER text is built first but runs only when the column is missing.
                sql = "ALTER TABLE " + "device" + " ADD column " + "isPreset" + " integer";
                if (!columnExists(db, "device", "isPreset")) {
                    db.execSQL(sql);
                }
            }
            if (oldVersion < 42) {
                // messageType is created with IF NOT EXISTS; each warningMember column is added
                // only when columnExists does not find it.
                String sql = messageTypeTableSql();
                db.execSQL(sql);
                if (!columnExists(db, "warningMember", "deviceId")) {
                    sql = "ALTER TABLE " + "warningMember" + " ADD column " + "deviceId" + " text";
                    db.execSQL(sql);
                }
                if (!columnExists(db, "warningMember", "authorizedId")) {
                    sql = "ALTER TABLE " + "warningMember" + " ADD column " + "authorizedId" + " integer";
                    db.execSQL(sql);
                }
            }
            if (oldVersion < 43) {
                // From this step on, columns are added through addColumn, which makes the
                // existence check itself, so these steps can run again without failing.
                String sql = homeMateAuthorityTableSql();
                db.execSQL(sql);
                //添加表字段
                addColumn(db, "statusRecord", "type", "integer");
                addColumn(db, "statusRecord", "classifiedSequence", "integer");
            }
            if (oldVersion < 44) {
                addColumn(db, "gateway", "netState", "integer");
            }
            if (oldVersion < 46) {
                // Besides new columns, this step creates the channel, customChannel and theme
                // tables and adds themeId to the five tables whose rows carry a device action.
                addColumn(db, "messagePush", "day", "integer");

                addColumn(db, "appSetting", "keyParam", "text");
                addColumn(db, "gateway", "country", "text");
                addColumn(db, "gateway", "countryCode", "text");
                db.execSQL(channelTableSql());
                db.execSQL(customChannelTableSql());
                db.execSQL(themeTableSql());
                addColumn(db, "timing", "themeId", "integer");
                addColumn(db, "countdown", "themeId", "integer");
                addColumn(db, "sceneBind", "themeId", "integer");
                addColumn(db, "linkageOutput", "themeId", "integer");
                addColumn(db, "remoteBind", "themeId", "integer");
                addColumn(db,"appSettingLanguage","privacyUrl","text");
            }
            if(oldVersion < 47){
                // addColumn skips the ALTER when thirdAccount already has a phone column, for
                // example one created by the current builder.
                addColumn(db,"thirdAccount","phone","text");
            }

            if(oldVersion < 48){
                // Four family columns are added one by one; each is skipped if columnExists
                // already finds the name in the stored table definition.
                addColumn(db,"family","geofence","text");
                addColumn(db,"family","position","text");
                addColumn(db,"family","longitude","text");
                addColumn(db,"family","latotide","text");
            }

            if(oldVersion < 49){
                // familyType goes to family and imgUrl to scene; both are also declared by their
                // current builders.
                addColumn(db,"family","familyType","integer");
                addColumn(db,"scene","imgUrl","text");
            }

            if(oldVersion < 50){
                // devicePropertyStatus first appears at version 50. IF NOT EXISTS makes this a
                // no-op for a table that is already present.
                db.execSQL(devicePropertyStatusTableSql());
            }

            if(oldVersion < 51){
                // Both 51 blocks run for any oldVersion below 51, in this order: the family
                // columns are added before the app and device tables are rebuilt.
                addColumn(db,"family","longitudeN","text");
                addColumn(db,"family","latotideN","text");
            }

            //升级设备智能描述与app配置表
            if(oldVersion < 51){
                // The tables are dropped before they are created because every create here uses IF
                // NOT EXISTS and would leave the old layout in place. The rows they held are
                // discarded and replaced with the rows in the current asset scripts, so any local
                // change to these tables is lost on upgrade.
                dropAppTables(db);
                dropDeviceTables(db);
                createAppTables(db);
                createDeviceDescTables(db);
                executeAppSettingSql(db);
               executeDeviceDescSql(db);
            }
        }
    }

    /**
     * Deletes the database file through the context, then clears state tied to it: the shared
     * DaoSupport handle, the stored update times and the load table cache. Any exception is only
     * printed, and the steps after it are skipped. For example, if clearUpdateTimes throws,
     * LoadTableCache.clearAll does not run.
     */
    public void resetDatabase() {
        String databaseName = "vicenter.db";
        try {
            context.deleteDatabase(databaseName);
            // Clears the shared handle in DaoSupport, so the handle to the deleted file is not
            // reused.
            DaoSupport.database = null;
            UpdateTimeStore.clearUpdateTimes(context);
            LoadTableCache.clearAll(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为表添加指定的列
     *
     * @param db         数据库对象
     * @param tableName  表名
     * @param columnName 列名
     * @param columnType 列类型
     */
    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
        // Builds "ALTER TABLE t ADD column c type". For example, addColumn(db, "gateway",
        // "netState", "integer") runs ALTER TABLE gateway ADD column netState integer when the
        // name is not found. A null db, or an empty table name, column name or type, logs an error
        // and changes nothing. Names are joined into the SQL as given, so they must be plain
        // identifiers.
        if (db != null && !StringUtil.isEmpty(tableName) && !StringUtil.isEmpty(columnName) && !StringUtil.isEmpty(columnType)) {
            if (!columnExists(db, tableName, columnName)) {
                //为表添加指定的字段
                String sql = "ALTER TABLE " + tableName + " ADD column " + columnName + " " + columnType;
                db.execSQL(sql);
            }
        } else {
            DebugLog.getDb().error("the param is error:tableName:" + tableName + ",columnName:" + columnName + ",columnType:" + columnType);
        }
    }


    /**
     * app配置表
     *
     */
    private void executeAppSettingSql(SQLiteDatabase db) {
        // Reads the whole app_setting.sql asset into memory in 1 KB chunks, decodes it with the
        // platform default charset, and runs each piece between semicolons as its own statement
        // inside one transaction. A script with no semicolon runs nothing. Because the text is
        // split at every ';', no statement in the script may contain a semicolon inside a literal.
        try {
            String appSettingSql = "app_setting.sql";
            InputStream is = context.getAssets().open(appSettingSql);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            try {
                while ((len = is.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
            } finally {
                // Closed in finally so that a read error does not leave the asset stream open.
                is.close();
            }
            String sql = bos.toString();
            if (sql.contains(";")) {
                String[] sqlStrings = sql.split(";");
                DebugLog.getDb().debug("begin transaction>>>>>>>>>>>>>>>>>>>>");
                // Inside onCreate or onUpgrade this transaction nests in the one the base class
                // holds, so its rows commit only when that outer transaction commits.
                db.beginTransaction();
                for (String create : sqlStrings) {
                    // Errors are caught per statement: a failing statement is logged and the loop
                    // goes on, and the transaction is still marked successful, so the tables keep
                    // every row that did go in.
                    try {
                        db.execSQL(create);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        DebugLog.getComm().warn("execSQL transaction exception");
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                DebugLog.getDb().info("end transaction>>>>>>>>>>>>>>>>>>>>");
            }
        } catch (IOException e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.getComm().errorTrace(e);
        }
    }

    /**
     * 通过文本脚本拷贝本地数据库
     */
    private void executeDeviceDescSql(SQLiteDatabase db) {
        // Same read, split and run steps as executeAppSettingSql, applied to device_desc.sql and
        // wrapped in timing calls that must share one label string. Only IOException is caught
        // here, so any other exception passes to onCreate or onUpgrade.
        PermissionFlagUtil.startTiming("Check copyLocalDatabase() cost time");
        try {
            String deviceDescSql = "device_desc.sql";
            InputStream is =context.getAssets().open(deviceDescSql);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len = -1;
            try {
                while ((len = is.read(buff)) != -1) {
                    bos.write(buff, 0, len);
                }
            } finally {
                // Closed in finally, as in executeAppSettingSql, so that a failed read still
                // releases the asset stream.
                is.close();
            }
            String sql = bos.toString();
            if (sql.contains(";")) {
                String[] sqlStrings = sql.split(";");
                DebugLog.getDb().debug("begin transaction>>>>>>>>>>>>>>>>>>>>");
                db.beginTransaction();
                for (String create : sqlStrings) {
                    try {
                        // An SQLException from one statement is logged and the remaining
                        // statements still run.
                        db.execSQL(create);
                    } catch (SQLException e) {
                        DebugLog.getComm().errorTrace(e);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                DebugLog.getDb().info("end transaction>>>>>>>>>>>>>>>>>>>>");
            }
        } catch (IOException e) {
            DebugLog.getComm().errorTrace(e);
        }
        PermissionFlagUtil.endTiming("Check copyLocalDatabase() cost time");
    }

    /**
     * account rows are keyed by userId. Deleting one fires delete_account_v8, which removes that
     * user's authority rows and their userGatewayBind rows whose userType is 2.
     */
    private String accountTableSql() {
        String createSql = "";
        String columns = "userId" + " text PRIMARY KEY,"
                + "password" + " text,"
                + "familyId" + " text ,"
                + "phone" + " text,"
                + "email" + " text,"
                + "userType" + " integer, "
                + "registerType" + " integer ,"
                + "idc" + " integer,"
                + "country" + " text,"
                + "state" + " text,"
                + "city" + " text";
        createSql = buildCreateTableSql("account", columns);
        return createSql;
    }

    /**
     * Keyed by authorityId. Rows are also removed by delete_account_v8 when the account with the
     * same userId is deleted.
     */
    private String authorityTableSql() {
        String createSql = "";
        String columns = "authorityId" + " text PRIMARY KEY,"
                + "userId" + " text,"
                + "authorityLever" + " integer,"
                + "authorityType" + " integer,"
                + "roomNo" + " text";
        createSql = buildCreateTableSql("authority", columns);
        return createSql;
    }

    /**
     * statusId is the primary key. Before each insert, the update_status trigger deletes any row
     * with the same uid and statusId, so re-inserting a status for the same gateway replaces the
     * old row.
     */
    private String deviceStatusTableSql() {
        String createSql = "";
        String columns = "statusId" + " text PRIMARY KEY,"
                + "deviceId" + " text,"
                + "value1" + " integer, "
                + "value2" + " integer ,"
                + "value3" + " integer, "
                + "value4" + " integer, "
                + "online" + " integer,"
                + "alarmType" + " integer";
        createSql = buildCreateTableSql("deviceStatus", columns);
        return createSql;
    }

    /**
     * Keyed by joinInId; delete_gateway removes the rows that share a deleted gateway's uid.
     */
    private String deviceJoinInTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("joinInId" + " text PRIMARY KEY,");
        columns.append("extAddr" + " text,");
        columns.append("capabilities" + " integer,");
        columns.append("activeType" + " integer, ");
        columns.append("endpointNum" + " integer ,");
        columns.append("actualNum" + " integer");
        createSql = buildCreateTableSql("deviceJoinIn", columns.toString());
        return createSql;
    }

    /**
     * Keyed by deviceId. Three triggers act when a device is deleted: before the delete,
     * delete_deviceIr removes deviceIr rows with the same deviceId and uid and
     * delete_device_message removes message rows with that deviceId; after it, delete_device
     * removes linkageOutput rows with that deviceId. blueExtAddr and isPreset are also added by
     * the version 40 and 41 steps.
     */
    private String deviceTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceId" + " text PRIMARY KEY,");
        columns.append("extAddr" + " text,");
        columns.append("endpoint" + " integer, ");
        columns.append("profileID" + " integer ,");
        columns.append("deviceName" + " text,");
        columns.append("appDeviceId" + " integer ,");
        columns.append("deviceType" + " integer ,");
        columns.append("zoneId" + " integer ,");
        columns.append("roomId" + " text ,");
        columns.append("irDeviceId" + " text ,");
        columns.append("company" + " text,");
        columns.append("model" + " text,");
        columns.append("subDeviceType" + " integer,");
        columns.append("version" + " text,");
        columns.append("sequence" + " integer,");
        columns.append("blueExtAddr" + " text,");
        columns.append("isPreset" + " integer");
        createSql = buildCreateTableSql("device", columns.toString());
        return createSql;
    }

    /**
     * Deleting a floor fires delete_room, which deletes its rooms; those deletes fire
     * reset_roomId, so the rooms' devices also lose their roomId.
     */
    private String floorTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("floorId" + " text PRIMARY KEY,");
        columns.append("userId" + " TEXT ,");
        columns.append("is_default_floor" + " integer ,");
        columns.append("sequence" + " integer ,");
        columns.append("familyId" + " text ,");
        columns.append("floorName" + " text");
        createSql = buildCreateTableSql("floor", columns.toString());
        return createSql;
    }

    /**
     * Deleting a room fires reset_roomId, which sets device.roomId to an empty string, not null,
     * wherever it matched the deleted room. Code that looks for devices without a room must test
     * for the empty string.
     */
    private String roomTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("roomId" + " text PRIMARY KEY,");
        columns.append("roomName" + " text ,");
        columns.append("floorId" + " text ,");
        columns.append("imgUrl" + " text ,");
        columns.append("sequence" + " integer ,");
        columns.append("roomType" + " integer");

        createSql = buildCreateTableSql("room", columns.toString());

        return createSql;
    }

    /**
     * The primary key is sceneNo, not sceneId, and delete_scene_bind matches its cleanup on
     * sceneNo. imgUrl is also added by the version 49 step.
     */
    private String sceneTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("familyId" + " text ,");
        columns.append("userId" + " text ,");
        columns.append("sceneNo" + " text PRIMARY KEY ,");
        columns.append("sceneName" + " text ,");
        columns.append("roomId" + " text ,");
        columns.append("onOffFlag" + " integer ,");
        columns.append("pic" + " integer ,");
        columns.append("imgUrl" + " text ,");
        columns.append("sceneId" + " integer ,");
        columns.append("sceneSequence" + " integer ,");
        columns.append("groupId" + " integer");
        createSql = buildCreateTableSql("scene", columns.toString());
        return createSql;
    }

    /**
     * Rows point at scene.sceneNo. They are removed by delete_scene_bind when that scene is
     * deleted, and by delete_gateway through uid.
     */
    private String sceneBindTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("sceneBindId" + " text PRIMARY KEY ,");
        columns.append("sceneNo" + " text ,");
        columns.append("deviceId" + " text ,");
        columns.append("actionName" + " text ,");
        columns.append("command" + " text ,");
        columns.append("value1" + " integer, ");
        columns.append("value2" + " integer ,");
        columns.append("value3" + " integer, ");
        columns.append("value4" + " integer, ");
        columns.append("freq" + " integer ,");
        columns.append("pluseNum" + " integer ,");
        columns.append("pluseData" + " text ,");
        columns.append("delayTime" + " integer ,");
        columns.append("themeId" + " text");
        createSql = buildCreateTableSql("sceneBind", columns.toString());
        return createSql;
    }

    /**
     * bindedDeviceId can hold a scene number: delete_scene_bind removes rows whose bindedDeviceId
     * equals the deleted sceneNo and whose command is exactly 'scene control'. delete_gateway also
     * removes rows through uid.
     */
    private String remoteBindTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("remoteBindId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("keyNo" + " integer,");
        columns.append("keyAction" + " integer,");
        columns.append("bindedDeviceId" + " text,");
        columns.append("command" + " text,");
        columns.append("value1" + " integer,");
        columns.append("value2" + " integer,");
        columns.append("value3" + " integer,");
        columns.append("value4" + " integer,");
        columns.append("freq" + " integer,");
        columns.append("pluseNum" + " integer,");
        columns.append("actionName" + " text,");
        columns.append("pluseData" + " text ,");
        columns.append("themeId" + " text");
        createSql = buildCreateTableSql("remoteBind", columns.toString());
        return createSql;
    }

    /**
     * Keyed by irDeviceId, with plain text columns only.
     */
    private String standardIrDeviceTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("irDeviceId" + " text PRIMARY KEY,");
        columns.append("company" + " text,");
        columns.append("model" + " text");
        createSql = buildCreateTableSql("standardIrDevice", columns.toString());
        return createSql;
    }

    /**
     * ir is declared blob, so byte arrays are stored as given and read back with getBlob.
     */
    private String standardIrTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("standardIrId" + " text PRIMARY KEY,");
        columns.append("irDeviceId" + " text ,");
        columns.append("command" + " text,");
        columns.append("ir" + " blob");
        createSql = buildCreateTableSql("standardIr", columns.toString());
        return createSql;
    }

    /**
     * Removed by delete_deviceIr for each deleted device (deviceId and uid must both match) and by
     * delete_gateway for each uid. sequence is also added, when missing, by the version 41 step.
     */
    private String deviceIrTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceIrId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("command" + " text, ");
        columns.append("keyName" + " text ,");
        columns.append("deviceAddress" + " text, ");
        columns.append("length" + " integer ,");
        columns.append("ir" + " blob ,");
        columns.append("sequence" + " integer");
        createSql = buildCreateTableSql("deviceIr", columns.toString());
        return createSql;
    }

    /**
     * Keyed by timingId. delete_gateway removes a gateway's timings through uid, and themeId is
     * also added by the version 46 step.
     */
    private String timingTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("timingId" + " text PRIMARY KEY,");
        columns.append("timingGroupId" + " text,");
        columns.append("showIndex" + " integer,");
        columns.append("name" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("command" + " text,");
        columns.append("value1" + " integer, ");
        columns.append("value2" + " integer, ");
        columns.append("value3" + " integer, ");
        columns.append("value4" + " integer, ");
        columns.append("hour" + " integer ,");
        columns.append("minute" + " integer ,");
        columns.append("second" + " integer ,");
        columns.append("week" + " integer ,");
        columns.append("isPause" + " integer ,");
        columns.append("freq" + " integer ,");
        columns.append("pluseNum" + " integer ,");
        columns.append("pluseData" + " text ,");
        columns.append("timingType" + " integer,");
        columns.append("resourceId" + " text ,");
        columns.append("typeId" + " integer ,");
        // The first of these two column definitions has its trailing comma inside the literal; the
        // last one, themeId, ends without one because buildCreateTableSql appends the closing
        // parenthesis.
        columns.append("isHD" + " integer ,");// 是否使用高清
        columns.append("themeId" + " text");
        createSql = buildCreateTableSql("timing", columns.toString());
        return createSql;
    }

    /**
     * Rows are removed with their gateway by delete_gateway, which matches on uid.
     */
    private String cameraInfoTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("cameraInfoId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("url" + " text, ");
        columns.append("port" + " integer,");
        columns.append("type" + " integer,");
        columns.append("cameraUid" + " text, ");
        columns.append("user" + " text, ");
        columns.append("password" + " text");
        createSql = buildCreateTableSql("cameraInfo", columns.toString());
        return createSql;
    }

    /**
     * No primary key is declared, so SQLite identifies rows by rowid alone and accepts repeated
     * messageId values.
     */
    private String alarmMessageTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("messageId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("type" + " integer, ");
        columns.append("time" + " integer, ");
        columns.append("message" + " text,");
        columns.append("readType" + " integer, ");
        columns.append("disarmFlag" + " integer");
        createSql = buildCreateTableSql("alarmMessage", columns.toString());
        return createSql;
    }

    /**
     * Deleting a gateway row fires delete_gateway, which deletes the rows with the same uid from
     * fourteen tables. Its device deletes in turn fire the device triggers. country, countryCode
     * and netState are also added by the version 44 and 46 steps.
     */
    private String gatewayTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("gatewayId" + " text PRIMARY KEY,");
        columns.append("versionID" + " integer,");
        columns.append("hardwareVersion" + " text,");
        columns.append("softwareVersion" + " text,");
        columns.append("coordinatorVersion" + " text,");
        columns.append("systemVersion" + " text,");
        columns.append("staticServerPort" + " integer, ");
        columns.append("staticServerIP" + " text ,");
        columns.append("domainServerPort" + " integer, ");
        columns.append("domainName" + " text ,");
        columns.append("localStaticIP" + " text ,");
        columns.append("localGateway" + " text ,");
        columns.append("localNetMask" + " text ,");
        columns.append("dhcpMode" + " integer, ");
        columns.append("model" + " text ,");
        columns.append("homeName" + " text ,");
        columns.append("password" + " text ,");
        columns.append("timeZone" + " text ,");
        columns.append("dst" + " integer, ");
        columns.append("channel" + " integer, ");
        columns.append("panID" + " integer, ");
        columns.append("externalPanID" + " long, ");
        columns.append("externalPasecurityKeyID" + " text ,");
        columns.append("country" + " text ,");
        columns.append("countryCode" + " text ,");
        columns.append("netState" + " integer ,");
        columns.append("masterSlaveFlag" + " integer");
        createSql = buildCreateTableSql("gateway", columns.toString());
        return createSql;
    }

    /**
     * Cleared through uid by delete_gateway, and through userId by delete_account_v8, which
     * removes only rows whose userType is 2.
     */
    private String userGatewayBindTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("bindId" + " text PRIMARY KEY ,");
        columns.append("userId" + " text ,");
        columns.append("longitude" + " text ,");
        columns.append("latotide" + " text ,");
        columns.append("country" + " text ,");
        columns.append("city" + " text ,");
        columns.append("state" + " text ,");
        columns.append("userType" + " integer ,");
        columns.append("familyId" + " text");
        createSql = buildCreateTableSql("userGatewayBind", columns.toString());
        return createSql;
    }


    /**
     * No primary key. delete_device_message removes every row with the deleted device's deviceId,
     * whatever its uid.
     */
    private String messageTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("messageId" + " text,");
        columns.append("userId" + " text ,");
        columns.append("deviceId" + " text ,");
        columns.append("text" + " text ,");
        columns.append("readType" + " integer ,");
        columns.append("time" + " integer ,");
        columns.append("deviceType" + " integer,");
        columns.append("value1" + " integer ,");
        columns.append("value2" + " integer ,");
        columns.append("value3" + " integer ,");
        columns.append("value4" + " integer");
        createSql = buildCreateTableSql("message", columns.toString());
        return createSql;
    }

    /**
     * A table-level PRIMARY KEY clause must follow all column definitions in SQLite.
     * buildCreateTableSql puts the common columns first, so the clause stays last. Under this key
     * a table has one row per messageCommonId per user. infoType, type, classifiedSequence and
     * rule were added by the version 40 and 41 steps.
     */
    private String messageCommonTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("messageCommonId" + " text ,");// 第一主键
        columns.append("userId" + " text ,");// 第二主键
        columns.append("familyId" + " text ,");
        columns.append("deviceId" + " text ,");
        columns.append("text" + " text ,");
        columns.append("params" + " text ,");
        columns.append("readType" + " integer ,");
        columns.append("time" + " integer ,");
        columns.append("deviceType" + " integer,");
        columns.append("value1" + " integer ,");
        columns.append("value2" + " integer ,");
        columns.append("value3" + " integer ,");
        columns.append("value4" + " integer ,");
        columns.append("sequence" + " integer ,");
        columns.append("isPush" + " integer ,");
        columns.append("infoType" + " integer ,");
        columns.append("type" + " integer ,");
        columns.append("classifiedSequence" + " integer ,");
        columns.append("rule" + " text ,");
        columns.append("PRIMARY KEY (" + "messageCommonId" + ", " + "userId" + ")");
        createSql = buildCreateTableSql("messageCommon", columns.toString());
        return createSql;
    }

    /**
     * Composite key on pushId and userId, so the same push id can appear once for each user. day
     * is also added by the version 46 step.
     */
    private String messagePushTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("pushId" + " text,");// 第一主键
        columns.append("userId" + " text,");// 第二主键
        columns.append("type" + " integer,");//消息类型
        columns.append("familyId" + " text,");
        columns.append("taskId" + " text,");
        columns.append("authorizedId" + " integer,");
        columns.append("isPush" + " integer,");
        columns.append("startTime" + " text,");
        columns.append("endTime" + " text,");
        columns.append("week" + " integer,");
        columns.append("day" + " integer, ");
        columns.append("PRIMARY KEY (" + "pushId" + ", " + "userId" + ")");
        createSql = buildCreateTableSql("messagePush", columns.toString());
        return createSql;
    }

    /**
     * No primary key, so repeated inserts for one deviceId add rows rather than replacing the
     * earlier one.
     */
    private String clotheShorseStatusTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceId" + " text,");
        columns.append("motorState" + " text,");
        columns.append("motorStateTime" + " text,");
        columns.append("motorPosition" + " integer,");
        columns.append("motorPositionTime" + " text,");
        columns.append("lightingState" + " text,");
        columns.append("lightingStateTime" + " text,");
        columns.append("sterilizingState" + " text,");
        columns.append("sterilizingStateTime" + " text,");
        columns.append("heatDryingState" + " text,");
        columns.append("heatDryingStateTime" + " text,");
        columns.append("windDryingState" + " text,");
        columns.append("windDryingStateTime" + " text,");
        columns.append("mainSwitchState" + " text,");
        columns.append("mainSwitchStateTime" + " text,");
        columns.append("exceptionInfo" + " text,");
        columns.append("exceptionInfoTime" + " text,");
        columns.append("online" + " integer");
        createSql = buildCreateTableSql("clotheShorseStatus", columns.toString());
        return createSql;
    }

    /**
     * Also without a primary key; the four countdown values are stored as integers, one row per
     * insert.
     */
    private String clotheShorseCountdownTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceId" + " text,");
        columns.append("lightingTime" + " integer,");
        columns.append("sterilizingTime" + " integer,");
        columns.append("heatDryingTime" + " integer,");
        columns.append("windDryingTime" + " integer");
        createSql = buildCreateTableSql("clotheShorseCountdown", columns.toString());
        return createSql;
    }

    /**
     * linkageSequence defaults to -1 when an insert leaves it out. After a linkage row is deleted,
     * delete_linkage removes its conditions and outputs. conditionRelation is also added by the
     * version 40 step.
     */
    private String linkageTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("linkageId" + " text PRIMARY KEY ,");
        columns.append("linkageName" + " text ,");
        columns.append("userId" + " text ,");
        columns.append("familyId" + " text ,");
        columns.append("conditionRelation" + " text ,");
        columns.append("isPause" + " integer ,");
        columns.append("linkageSequence" + " integer DEFAULT -1");
        createSql = buildCreateTableSql("linkage", columns.toString());
        return createSql;
    }

    /**
     * Removed by delete_linkage through linkageId and by delete_gateway through uid.
     */
    private String linkageConditionTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("linkageConditionId" + " text PRIMARY KEY ,");// 联动条件主键
        columns.append("linkageId" + " text ,");// 联动id
        columns.append("linkageType" + " integer ,");// 联动条件类型
        columns.append("keyNo" + " integer ,");// 按钮编号
        columns.append("keyAction" + " integer ,");// 按钮动作
        columns.append("bindedDeviceId" + " text ,");
        columns.append("condition" + " integer ,");// 联动条件
        columns.append("deviceId" + " text ,");// 联动条件设备Id
        columns.append("authorizedId" + " text ,");
        columns.append("statusType" + " integer ,");// 反馈状态的类型
        columns.append("value" + " integer");// 反馈状态的值
        createSql = buildCreateTableSql("linkageCondition", columns.toString());
        return createSql;
    }

    /**
     * Three triggers delete from this table: delete_linkage on linkageId, delete_device on
     * deviceId and delete_gateway on uid. themeId is also added by the version 46 step.
     */
    private String linkageOutputTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("linkageOutputId" + " text PRIMARY KEY,");// 联动输出主键
        columns.append("linkageId" + " text ,");// 联动id
        columns.append("outputType" + " integer ,");// 联动输出类型
        columns.append("deviceId" + " text ,");// 联动输出设备id
        columns.append("command" + " text ,");
        columns.append("actionName" + " text ,");
        columns.append("value1" + " integer ,");
        columns.append("value2" + " integer ,");
        columns.append("value3" + " integer ,");
        columns.append("value4" + " integer ,");
        columns.append("delayTime" + " integer ,");
        columns.append("freq" + " integer ,");
        columns.append("pluseNum" + " integer ,");
        columns.append("pluseData" + " text ,");
        columns.append("themeId" + " text");
        createSql = buildCreateTableSql("linkageOutput", columns.toString());
        return createSql;
    }

    /**
     * Keyed by frequentlyModeId; no trigger in this class touches the table.
     */
    private String frequentlyModeTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("frequentlyModeId" + " text PRIMARY KEY,");
        columns.append("modeId" + " integer,");
        columns.append("name" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("command" + " text,");
        columns.append("value1" + " integer,");
        columns.append("value2" + " integer,");
        columns.append("value3" + " integer,");
        columns.append("value4" + " integer");
        createSql = buildCreateTableSql("frequentlyMode", columns.toString());
        return createSql;
    }

    /**
     * authorizer was added by the version 41 step without a column check, so this builder and that
     * step declare the same name and type, text.
     */
    private String authorizedUnlockTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("authorizedUnlockId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("authorizedId" + " integer,");
        columns.append("phone" + " text,");
        columns.append("time" + " integer,");
        columns.append("number" + " integer,");
        columns.append("startTime" + " integer,");
        columns.append("unlockNum" + " integer,");
        columns.append("isSmsResend" + " integer,");
        columns.append("authorizer" + " text,");
        columns.append("authorizeStatus" + " integer");
        createSql = buildCreateTableSql("authorizedUnlock", columns.toString());
        return createSql;
    }

    /**
     * Keyed by doorUserId; no trigger in this class touches this table.
     */
    private String doorUserTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("doorUserId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("authorizedId" + " integer,");
        columns.append("type" + " integer,");
        columns.append("name" + " text");
        createSql = buildCreateTableSql("doorUser", columns.toString());
        return createSql;
    }

    /**
     * Removed with its gateway through uid; themeId is also added by the version 46 step.
     */
    private String countdownTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("countdownId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("name" + " text,");
        columns.append("command" + " text,");
        columns.append("value1" + " integer, ");
        columns.append("value2" + " integer, ");
        columns.append("value3" + " integer, ");
        columns.append("value4" + " integer, ");
        columns.append("time" + " integer ,");
        columns.append("startTime" + " integer ,");
        columns.append("isPause" + " integer ,");
        columns.append("freq" + " integer ,"); // 频率（Ir）
        columns.append("pluseNum" + " integer ,"); // 脉冲数量（Ir）
        columns.append("pluseData" + " text ,"); // 高低脉冲数量（Ir）
        columns.append("themeId" + " text");
        createSql = buildCreateTableSql("countdown", columns.toString());
        return createSql;
    }

    /**
     * Keyed by securityId; no trigger in this class touches this table.
     */
    private String securityTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("securityId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text,");
        columns.append("name" + " text,");
        columns.append("isArm" + " integer,");
        columns.append("type" + " integer, ");
        columns.append("secType" + " integer, ");
        columns.append("isOccurred" + " integer");
        createSql = buildCreateTableSql("security", columns.toString());
        return createSql;
    }

    /**
     * Keyed by kkDeviceId; exts is free text.
     */
    private String kkDeviceTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("kkDeviceId" + " text PRIMARY KEY,");
        columns.append("rid" + " integer,");
        columns.append("freq" + " integer,");
        columns.append("deviceId" + " text,");
        columns.append("type" + " integer,");
        columns.append("exts" + " text");
        createSql = buildCreateTableSql("kkDevice", columns.toString());
        return createSql;
    }

    /**
     * No primary key, so nothing in the schema prevents two rows for the same deviceId and
     * paramId.
     */
    private String deviceSettingTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceId" + " text,");
        columns.append("paramId" + " text,");
        columns.append("paramType" + " integer,");
        columns.append("paramValue" + " text");
        createSql = buildCreateTableSql("deviceSetting", columns.toString());
        return createSql;
    }

    /**
     * Keyed by messageId. type and classifiedSequence were added through addColumn in the version
     * 43 step.
     */
    private String statusRecordTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("messageId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("sequence" + " integer,");
        columns.append("text" + " text,");
        columns.append("readType" + " integer,");
        columns.append("time" + " integer,");
        columns.append("value1" + " integer,");
        columns.append("value2" + " integer,");
        columns.append("value3" + " integer,");
        columns.append("value4" + " integer,");
        columns.append("deviceType" + " integer,");
        columns.append("type" + " integer,");
        columns.append("classifiedSequence" + " integer,");
        columns.append("isPush" + " integer");
        createSql = buildCreateTableSql("statusRecord", columns.toString());
        return createSql;
    }

    /**
     * sequence is also added, when missing, by the version 41 step.
     */
    private String kkIrTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("kkIrId" + " text PRIMARY KEY, ");
        columns.append("rid" + " integer,");// 电器类型
        columns.append("fid" + " integer,");// 厂商ID
        columns.append("freq" + " integer,");// 频率
        columns.append("deviceId" + " text,");// 对应的device的deviceId
        columns.append("fKey" + " text,");// 厂商按键
        columns.append("fName" + " text,");// 按键描述
        columns.append("bindDeviceId" + " text,");// 场景绑定用，表示绑定的设备id
        columns.append("scode" + " text,");
        columns.append("dcode" + " text,");
        columns.append("keyType" + " integer,");// 厂商按键ID
        columns.append("format" + " integer,");//红外格式
        columns.append("pluse" + " text,");//pluse data脉冲数据
        columns.append("sequence" + " integer");//排序字段
        createSql = buildCreateTableSql("kkIr", columns.toString());
        return createSql;
    }

    /**
     * phone is also added, when missing, by the version 47 step.
     */
    private String thirdAccountTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("thirdAccountId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("thirdId" + " text ,");// 第三方标识ID
        columns.append("thirdUserName" + " text,");
        columns.append("token" + " text,");
        columns.append("file" + " text,");
        columns.append("userType" + " integer, ");

        columns.append("phone" + " text, ");
        columns.append("registerType" + " integer");
        createSql = buildCreateTableSql("thirdAccount", columns.toString());
        return createSql;
    }

    /**
     * familyId was added by the version 40 step, so it sits at the end of the table on an upgraded
     * file.
     */
    private String securityWarningTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("secWarningId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text,");
        columns.append("userId" + " text,");
        columns.append("securityId" + " text,");
        columns.append("warning_type" + " integer");
        createSql = buildCreateTableSql("securityWarning", columns.toString());
        return createSql;
    }

    /**
     * deviceId and authorizedId are also added, when missing, by the version 42 step.
     */
    private String warningMemberTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("warningMemberId" + " text PRIMARY KEY,");
        columns.append("secWarningId" + " text,");
        columns.append("memberSortNum" + " integer ,");
        columns.append("memberName" + " text ,");
        columns.append("memberPhone" + " text ,");
        columns.append("deviceId" + " text ,");
        columns.append("authorizedId" + " integer");//门锁授权ID
        createSql = buildCreateTableSql("warningMember", columns.toString());
        return createSql;
    }

    private String secLeftCallCountTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("secLeftCallCountId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("leftCount" + " integer");
        createSql = buildCreateTableSql("secLeftCallCount", columns.toString());
        return createSql;
    }

    /**
     * The last column is written as one literal with no trailing comma; buildCreateTableSql adds
     * the closing parenthesis.
     */
    private String channelCollectionTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("channelCollectionId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("channelId" + " integer ,");//频道ID
        columns.append("isHd" + " integer,");// 储存频道是否高清
        columns.append("countryId text"); // 储存频道所属的国家id
        createSql = buildCreateTableSql("channelCollection", columns.toString());
        return createSql;
    }

    /**
     * Keyed by energyUploadId. energy is declared text and stamp integer.
     */
    private String energyUploadTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("energyUploadId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("energy" + " text,");
        columns.append("stamp" + " integer");
        createSql = buildCreateTableSql("energyUpload", columns.toString());
        return createSql;
    }

    /**
     * Same layout as the week and month tables except for the period column, which is day here and
     * week and month there, all declared text.
     */
    private String energyUploadDayTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("energyUploadDayId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("energy" + " text,");
        columns.append("workingTime" + " integer,");
        columns.append("day" + " text");

        createSql = buildCreateTableSql("energyUploadDay", columns.toString());
        return createSql;
    }

    /**
     * The week counterpart of energyUploadDay; only the period column and the id name differ.
     */
    private String energyUploadWeekTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("energyUploadWeekId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("energy" + " text,");
        columns.append("workingTime" + " integer,");
        columns.append("week" + " text");
        createSql = buildCreateTableSql("energyUploadWeek", columns.toString());
        return createSql;
    }

    /**
     * The month counterpart of energyUploadDay; only the period column and the id name differ.
     */
    private String energyUploadMonthTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("energyUploadMonthId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("energy" + " text,");
        columns.append("workingTime" + " integer,");
        columns.append("month" + " text");
        createSql = buildCreateTableSql("energyUploadMonth", columns.toString());
        return createSql;
    }

    /**
     * Removed with its gateway by delete_gateway through uid.
     */
    private String timingGroupTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("timingGroupId" + " text PRIMARY KEY,");
        columns.append("name" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("isPause" + " integer");
        createSql = buildCreateTableSql("timingGroup", columns.toString());
        return createSql;
    }

    /**
     * Keyed by messageSecurityId; no trigger in this class touches this table.
     */
    private String messageSecurityTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("messageSecurityId" + " text PRIMARY KEY,");
        columns.append("userId" + " text ,");
        columns.append("familyId" + " text ,");
        columns.append("deviceId" + " text ,");
        columns.append("params" + " text ,");
        columns.append("text" + " text ,");
        columns.append("readType" + " integer ,");
        columns.append("time" + " integer ,");
        columns.append("deviceType" + " integer,");
        columns.append("value1" + " integer ,");
        columns.append("value2" + " integer ,");
        columns.append("value3" + " integer ,");
        columns.append("value4" + " integer ,");
        columns.append("sequence" + " integer ,");
        columns.append("ispush" + " integer");
        createSql = buildCreateTableSql("messageSecurity", columns.toString());
        return createSql;
    }

    /**
     * Every statistic is declared text, so comparing or ordering these columns in SQL compares
     * strings: for example '10' sorts before '9'.
     */
    private String sensorDataDayTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("sensorDataDayId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("avgCO" + " text,");  // 平均一氧化碳值
        columns.append("avgHCHO" + " text,");  // 平均甲醛值
        columns.append("avgHumidity" + " text,");  // 平均湿度
        columns.append("avgTemp" + " text,");  // 平均温度
        columns.append("minCO" + " text,");  // 最小一氧化碳值
        columns.append("maxCO" + " text,"); // 最大一氧化碳值
        columns.append("minHCHO" + " text,"); // 最小甲醛值
        columns.append("maxHCHO" + " text,");  // 最大甲醛值
        columns.append("minHumidity" + " text,"); // 最小湿度
        columns.append("maxHumidity" + " text,");  // 最大湿度
        columns.append("minTemp" + " text,");  // 最小温度
        columns.append("maxTemp" + " text,");  // 最大温度
        columns.append("day" + " text");  // 日期
        createSql = buildCreateTableSql("sensorDataDay", columns.toString());
        return createSql;
    }

    /**
     * Same text-typed statistics as sensorDataDay, with week as the period column.
     */
    private String sensorDataWeekTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("sensorDataWeekId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("avgCO" + " text,");   // 平均一氧化碳值
        columns.append("avgHCHO" + " text,");   // 平均甲醛值
        columns.append("avgHumidity" + " text,");   // 平均湿度
        columns.append("avgTemp" + " text,");   // 平均温度
        columns.append("minCO" + " text,");   // 最小一氧化碳值
        columns.append("maxCO" + " text,");   // 最大一氧化碳值
        columns.append("minHCHO" + " text,");  // 最小甲醛值
        columns.append("maxHCHO" + " text,");   // 最大甲醛值
        columns.append("minHumidity" + " text,");   // 最小湿度
        columns.append("maxHumidity" + " text,");   // 最大湿度
        columns.append("minTemp" + " text,");    // 最小温度
        columns.append("maxTemp" + " text,");   // 最大温度
        columns.append("week" + " text");   // 星期
        createSql = buildCreateTableSql("sensorDataWeek", columns.toString());
        return createSql;
    }

    /**
     * Same text-typed statistics as sensorDataDay, with month as the period column.
     */
    private String sensorDataMonthTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("sensorDataMonthId" + " text PRIMARY KEY,");
        columns.append("userId" + " text,");
        columns.append("familyId" + " text,");
        columns.append("deviceId" + " text,");
        columns.append("avgCO" + " text,");  // 平均一氧化碳值
        columns.append("avgHCHO" + " text,");  // 平均甲醛值
        columns.append("avgHumidity" + " text,");  // 平均湿度
        columns.append("avgTemp" + " text,");  // 平均温度
        columns.append("minCO" + " text,");  // 最小一氧化碳值
        columns.append("maxCO" + " text,");  // 最大一氧化碳值
        columns.append("minHCHO" + " text,");  // 最小甲醛值
        columns.append("maxHCHO" + " text,");  // 最大甲醛值
        columns.append("minHumidity" + " text,");  // 最小湿度
        columns.append("maxHumidity" + " text,");  // 最大湿度
        columns.append("minTemp" + " text,");  // 最小温度
        columns.append("maxTemp" + " text,");  // 最大温度
        columns.append("month" + " text");  // 月份
        createSql = buildCreateTableSql("sensorDataMonth", columns.toString());
        return createSql;
    }

    /**
     * Unlike the period tables, these readings are declared integer.
     */
    private String sensorDataLastTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("sensorDataLastId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("timestamp" + " integer, ");
        columns.append("batteryValue" + " integer, ");
        columns.append("coConcentration" + " integer, ");
        columns.append("hchoConcentration" + " integer, ");
        columns.append("temperature" + " integer, ");
        columns.append("humidity" + " integer, ");
        columns.append("alarmStatus" + " integer");
        createSql = buildCreateTableSql("sensorDataLast", columns.toString());
        return createSql;
    }

    /**
     * Keyed by sensorEventId, with every status column declared text.
     */
    private String sensorEventTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("sensorEventId" + " text PRIMARY KEY,");
        columns.append("deviceId" + " text,");
        columns.append("powerStatus" + " text, ");
        columns.append("deviceStatus" + " text, ");
        columns.append("muteStatus" + " text, ");
        columns.append("voiceStatus" + " text, ");
        columns.append("brightness" + " text, ");
        columns.append("aramlevel" + " text");
        createSql = buildCreateTableSql("sensorEvent", columns.toString());
        return createSql;
    }

    /**
     * Keyed by messageLastId, so a table holds one row per id.
     */
    private String messageLastTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("messageLastId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text ,");
        columns.append("userId" + " text ,");
        columns.append("deviceId" + " text ,");
        columns.append("text" + " text ,");
        columns.append("readType" + " integer ,");
        columns.append("time" + " integer ,");
        columns.append("deviceType" + " integer,");
        columns.append("value1" + " integer ,");
        columns.append("value2" + " integer ,");
        columns.append("value3" + " integer ,");
        columns.append("value4" + " integer");
        createSql = buildCreateTableSql("messageLast", columns.toString());
        return createSql;
    }

    /**
     * brandId is the primary key; the extra space before its type does not change the statement.
     */
    private String deviceBrandTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("brandId" + "  text PRIMARY KEY,");
        columns.append("brandType" + " integer ,");
        columns.append("deviceType" + " integer ,");
        columns.append("brandName" + " text ,");
        columns.append("language" + " text ,");
        columns.append("sequence" + " integer");
        createSql = buildCreateTableSql("deviceBrand", columns.toString());
        return createSql;
    }

    /**
     * On a fresh install the columns follow this order. On an upgraded file, the columns added by
     * the version 48, 49 and 51 steps sit at the end of the table, so code must read columns by
     * name, not by position.
     */
    private String familyTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("pic" + " text,");
        columns.append("familyId" + " text PRIMARY KEY,");
        columns.append("familyName" + " text,");
        columns.append("nicknameInFamily" + " text,");
        columns.append("email" + " text,");
        columns.append("phone" + " text,");
        columns.append("isAdmin" + " integer,");
        columns.append("userId" + " text,");
        columns.append("geofence" + " text,");
        columns.append("position" + " text,");
        columns.append("longitude" + " text,");
        columns.append("latotide" + " text,");
        columns.append("longitudeN" + " text,");
        columns.append("latotideN" + " text,");

        columns.append("familyType" + " integer,");

        columns.append("sequence" + " integer,");//家庭排序号
        columns.append("showIndex" + " integer,");
        columns.append("userType" + " integer,");
        columns.append("creator" + " text");
        createSql = buildCreateTableSql("family", columns.toString());
        return createSql;
    }

    /**
     * Keyed by familyUserId; familyId and userId are plain columns with no trigger behind them.
     */
    private String familyMemberTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("familyUserId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text,");
        columns.append("userId" + " text,");
        columns.append("phone" + " text,");
        columns.append("email" + " text,");
        columns.append("nicknameInFamily" + " text,");
        columns.append("userType" + " integer");
        createSql = buildCreateTableSql("familyMember", columns.toString());
        return createSql;
    }

    /**
     * Keyed by familyInviteId; status is declared integer.
     */
    private String familyInviteTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("familyInviteId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text,");
        columns.append("sendUserId" + " text,");
        columns.append("receiveUserId" + " text,");
        columns.append("status" + " integer");
        createSql = buildCreateTableSql("familyInvite", columns.toString());
        return createSql;
    }

    /**
     * Created under the lower-case name roomcommonscene. SQLite matches table names without regard
     * to case, so queries may write either form.
     */
    private String roomCommonSceneTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("roomId" + " text,");
        columns.append("userId" + " text,");
        columns.append("sceneNo" + " text,");
        columns.append("sceneSequence" + " integer");
        createSql = buildCreateTableSql("roomcommonscene", columns.toString());
        return createSql;
    }

    /**
     * AlarmMask_16bit is declared here and is also added by the version 38 step when missing.
     */
    private String distributionBoxDataTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceId" + " text,");
        columns.append("extAddr" + " text,");
        columns.append("power" + " integer,");
        columns.append("powerFactor" + " integer,");
        columns.append("mainsCurrent" + " integer,");
        columns.append("mainsAlarmMask" + " integer,");
        columns.append("AlarmMask_16bit" + " integer,");
        columns.append("mainsVoltage" + " integer,");
        columns.append("currentOverload" + " integer,");
        columns.append("voltageOverload" + " integer");
        createSql = buildCreateTableSql("distributionBoxData", columns.toString());
        return createSql;
    }

    /**
     * No primary key; each insert adds a row.
     */
    private String sensorAverageDataTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("deviceId" + " text ,");
        columns.append("familyId" + " text ,");
        columns.append("dataType" + " text ,");
        columns.append("time" + " text ,");
        columns.append("average" + " text ,");
        columns.append("max" + " text ,");
        columns.append("min" + " text");
        createSql = buildCreateTableSql("sensorAverageData", columns.toString());
        return createSql;
    }

    /**
     * widgetId is INTEGER PRIMARY KEY AUTOINCREMENT, so it stands for the rowid and SQLite does
     * not reuse the id of a deleted row. The common columns from buildCreateTableSql still come
     * before it.
     */
    private String widgetTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("widgetId" + "  INTEGER PRIMARY KEY AUTOINCREMENT,");
        columns.append("widgetName" + " text, ");
        columns.append("tableName" + " text, ");
        columns.append("tableId" + " Integer, ");
        columns.append("sceneNo" + " text, ");
        columns.append("typle" + " text, ");
        columns.append("deviceType" + " text, ");
        columns.append("deviceId" + " text, ");
        columns.append("iconId" + " text, ");
        columns.append("status" + " text, ");
        columns.append("roomId" + " text, ");
        columns.append("position" + " text");
        createSql = buildCreateTableSql("widget", columns.toString());
        return createSql;
    }

    /**
     * Keyed by authorityId; unlike authority, no trigger removes these rows.
     */
    private String authorityNewTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("authorityId" + " text PRIMARY KEY,");
        columns.append("familyId" + " text,");
        columns.append("userId" + " text,");
        columns.append("objId" + " text,");
        columns.append("authorityType" + " integer");
        createSql = buildCreateTableSql("authorityNew", columns.toString());
        return createSql;
    }

    /**
     * The app and description tables use startCreateTable instead of buildCreateTableSql, so they
     * get no uid or userName column and declare their own createTime, updateTime and delFlag. The
     * closing ");" is part of the last append. Their rows come from asset scripts whose INSERTs
     * must name columns that exist here. keyParam is also added by the version 46 step.
     */
    private String appSettingTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appSetting")
                .append("id" + " text PRIMARY KEY,")
                .append("factoryId" + " text,")
                .append("platform" + " text,")
                .append("bgColor" + " text,")
                .append("fontColor" + " text,")
                .append("topicColor" + " text,")
                .append("securityBgColor" + " text,")
                .append("startSec" + " integer,")
                .append("qqAuth" + " text,")
                .append("wechatAuth" + " text,")
                .append("weiboAuth" + " text,")
                .append("xiaoFAuthority" + " text,")
                .append("daLaCoreCode" + " text,")
                .append("aMapKey" + " text,")
                .append("updateTime" + " text,")
                .append("scanBarEnable" + " integer,")
                .append("smsRegisterEnable" + " integer,")
                .append("emailRegisterEnable" + " integer,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer,")
                .append("keyParam" + " text);");
        return buffer.toString();
    }

    /**
     * privacyUrl is also added by the version 46 step; the version 51 rebuild then recreates the
     * table from this list.
     */
    private String appSettingLanguageTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appSettingLanguage")
                .append("id" + " text PRIMARY KEY,")
                .append("factoryId" + " text,")
                .append("language" + " text,")
                .append("companyName" + " text,")
                .append("companyContact" + " text,")
                .append("companyTel" + " text,")
                .append("companyMail" + " text,")
                .append("emailCtx" + " text,")
                .append("smsCtx" + " text,")
                .append("appName" + " text,")
                .append("shopName" + " text,")
                .append("startTxt" + " text,")
                .append("agreementUrl" + " text,")
                .append("shopUrl" + " text,")
                .append("adviceUrl" + " text,")
                .append("sourceUrl" + " text,")
                .append("updateHistoryUrl" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer,")
                .append("privacyUrl" + " text);");// 隐私政策地址
        return buffer.toString();
    }

    /**
     * Rebuilt from this list in the version 51 step; rows come from app_setting.sql.
     */
    private String appNaviTabTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appNaviTab")
                .append("naviTabId" + " text PRIMARY KEY,")
                .append("factoryId" + " text,")//厂商ID
                .append("sequence" + " integer,")//排序
                .append("verCode" + " integer,")
                .append("defaultIconUrl" + " text,")
                .append("selectedIconUrl" + " text,")
                .append("defaultFontColor" + " text,")
                .append("selectedFontColor" + " text,")
                .append("viewId" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }

    /**
     * Keyed by id, with naviTabId and language as plain columns; no constraint ties them to
     * appNaviTab.
     */
    private String appNaviTabLanguageTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appNaviTabLanguage")
                .append("id" + " text PRIMARY KEY,")
                .append("naviTabId" + " text,")
                .append("language" + " text,")
                .append("naviName" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }

    /**
     * Keyed by productTypeId; like the other app tables its times are declared text, not long.
     */
    private String appProductTypeTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appProductType")
                .append("productTypeId" + " text PRIMARY KEY,")
                .append("preProductTypeId" + " text,")
                .append("verCode" + " integer,")//版本号
                .append("language" + " text,")
                .append("customName" + " text,")
                .append("factoryId" + " text,")//厂商ID
                .append("sequence" + " integer,")//排序
                .append("level" + " integer,")
                .append("productNameId" + " text,")
                .append("smallIconUrl" + " text,")
                .append("detailIconUrl" + " text,")
                .append("viewUrl" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }

    /**
     * Keyed by id; language rows are matched to products only through the plain productNameId
     * column.
     */
    private String appProductTypeLanguageTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appProductTypeLanguage")
                .append("id" + " text PRIMARY KEY,")
                .append("productNameId" + " text,")
                .append("language" + " text,")
                .append("productName" + " text,")
                .append("productType" + " text,")
                .append("preProductType" + " text,")
                .append("level" + " integer,")
                .append("deviceType" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }

    /**
     * Keyed by myCenterId, with its own delFlag and time columns.
     */
    private String appMyCenterTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appMyCenter")
                .append("myCenterId" + " text PRIMARY KEY,")
                .append("factoryId" + " text,")
                .append("groupIndex" + " integer,")
                .append("sequence" + " integer,")//排序
                .append("verCode" + " integer,")//版本号
                .append("iconUrl" + " text,")
                .append("viewId" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }

    /**
     * Keyed by id; no trigger removes these rows when the parent appMyCenter row is deleted.
     */
    private String appMyCenterLanguageTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appMyCenterLanguage")
                .append("id" + " text PRIMARY KEY,")
                .append("myCenterId" + " text,")
                .append("language" + " text,")
                .append("name" + " text,")
                .append("updateTime" + " text,")
                .append("createTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }

    /**
     * Also created by the version 41 step; the version 51 rebuild replaces it with this list.
     */
    private String appServiceTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appService")
                .append("id" + " text PRIMARY KEY,")
                .append("factoryId" + " text,")
                .append("name" + " text,")
                .append("groupId" + " text,")
                .append("groupIndex" + " integer,")
                .append("sequence" + " integer,")
                .append("verCode" + " integer,")
                .append("iconUrl" + " text,")
                .append("viewId" + " text,")
                .append("delFlag" + " integer,")
                .append("updateTime" + " text,")
                .append("createTime" + " text);");
        return buffer.toString();
    }

    /**
     * Also created by the version 41 step and rebuilt in the version 51 step.
     */
    private String appServiceLanguageTableSql() {
        StringBuffer buffer = new StringBuffer();
        startCreateTable(buffer, "appServiceLanguage")
                .append("id" + " text PRIMARY KEY,")
                .append("serviceId" + " text,")
                .append("language" + " text,")
                .append("name" + " text,")
                .append("delFlag" + " integer,")
                .append("updateTime" + " text,")
                .append("createTime" + " text);");
        return buffer.toString();
    }

    /**
     * extAddr is NOT NULL, so an insert that omits it or passes null fails with a constraint
     * error.
     */
    private String doorUserBindTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("bindId" + " text PRIMARY KEY,");
        columns.append("authorizedId" + " integer,");
        columns.append("userId" + " text,");
        columns.append("name" + " text,");
        columns.append("fp1" + " text,");
        columns.append("fp2" + " text,");
        columns.append("fp3" + " text,");
        columns.append("fp4" + " text,");
        columns.append("pwd1" + " text,");
        columns.append("pwd2" + " text,");
        columns.append("extAddr" + " text not null");
        createSql = buildCreateTableSql("doorUserBind", columns.toString());
        return createSql;
    }

    /**
     * Only three columns of its own and no primary key; each insert adds a row.
     */
    private String localSecuritySortTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("familyId" + " text,");
        columns.append("userId" + " text,");
        columns.append("deviceId" + " text");
        createSql = buildCreateTableSql("localSecuritySort", columns.toString());
        return createSql;
    }

    /**
     * Keyed by typeId; the table is also created by the version 42 step.
     */
    private String messageTypeTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("typeId" + " text PRIMARY KEY,");
        columns.append("type" + " integer,");
        columns.append("familyId" + " text");
        createSql = buildCreateTableSql("messageType", columns.toString());
        return createSql;
    }

    /**
     * No primary key; the table is also created by the version 43 step.
     */
    private String homeMateAuthorityTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("familyId" + " TEXT,");
        columns.append("objId" + " TEXT,");
        columns.append("authorityType" + " INTEGER,");
        columns.append("isAuthorized" + " INTEGER,");
        columns.append("authorityRange" + " INTEGER");
        createSql = buildCreateTableSql("homeMateAuthority", columns.toString());
        return createSql;
    }

    /**
     * No primary key, so channelId alone does not stop duplicate rows.
     */
    private String channelTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("channelId" + " TEXT,");
        columns.append("type" + " INTEGER,");
        columns.append("province" + " TEXT,");
        columns.append("city" + " TEXT,");
        columns.append("channelName" + " TEXT,");
        columns.append("sequence" + " INTEGER");
        createSql = buildCreateTableSql("channel", columns.toString());
        return createSql;
    }

    /**
     * A three-column composite key, so one customChannelId can appear once for each pair of
     * stbChannelId and deviceId.
     */
    private String customChannelTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("customChannelId" + " TEXT,");
        columns.append("stbChannelId" + " TEXT,");
        columns.append("deviceId" + " TEXT,");
        columns.append("channel" + " INTEGER,");
        columns.append("channelName" + " TEXT,");
        columns.append("sequence" + " INTEGER,");
        columns.append("PRIMARY KEY (" + "customChannelId" + ", " +
                "stbChannelId" + ", " + "deviceId" + ")");
        createSql = buildCreateTableSql("customChannel", columns.toString());
        return createSql;
    }

    /**
     * Keyed by themeId, the value that the themeId columns of the action tables can carry.
     */
    private String themeTableSql() {
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("themeId" + " TEXT PRIMARY KEY,");
        columns.append("deviceId" + " TEXT,");
        columns.append("nameType" + " INTEGER,");
        columns.append("color" + " TEXT,");
        columns.append("themeType" + " INTEGER,");
        columns.append("speed" + " INTEGER,");
        columns.append("angle" + " INTEGER,");
        columns.append("variation" + " INTEGER,");
        columns.append("sequence" + " INTEGER");
        createSql = buildCreateTableSql("theme", columns.toString());
        return createSql;
    }

    /**
     * 设备属性状态表
     */
    private String devicePropertyStatusTableSql() {
        // Keyed by devicePropertyStatusId, with each property and value stored as text.
        String createSql = "";
        StringBuilder columns = new StringBuilder();
        columns.append("devicePropertyStatusId" + " TEXT PRIMARY KEY,");
        columns.append("deviceId" + " TEXT,");
        columns.append("property" + " TEXT,");
        columns.append("value" + " TEXT");
        createSql = buildCreateTableSql("devicePropertyStatus", columns.toString());
        return createSql;
    }

    /**
     * Holds rows from device_desc.sql. It is dropped and rebuilt in the version 51 step, so any
     * local edits do not survive an upgrade.
     */
    private String deviceDescTableSql() {
        StringBuffer buffer=new StringBuffer();
        startCreateTable(buffer,"deviceDesc")
        .append("deviceDescId"+" text PRIMARY KEY,")
        .append("source"+" text,")//来源
        .append("model"+" text ,")//设备型号
        .append("productModel"+" text,")//产品型号
        .append("internalModel"+" text,")//开发型号
        .append("endpointSet"+" text,")
        .append("picUrl"+" text,")//设备图片URL
        .append("createTime"+" text,")//创建时间
        .append("updateTime"+" text,")//更新时间
        .append("delFlag"+" integer,")//删除标志
        .append("hostFlag"+" integer,")
        .append("wifiFlag"+" integer,")//设备无线网络使用标志
        .append("valueAddedService"+" integer,")//增值服务号
        .append("deviceFlag"+" integer);");//设备标志
        return buffer.toString();
    }
    /**
     * Filled from device_desc.sql together with deviceDesc and rebuilt with it.
     */
    private String deviceLanguageTableSql(){
        StringBuffer buffer=new StringBuffer();
        startCreateTable(buffer,"deviceLanguage")
                .append("deviceLanguageId" + " text PRIMARY KEY,")
                .append("dataId" + " text,")
                .append("language" + " text ,")
                .append("productName"+ " text,")
                .append("defaultName"+ " text,")
                .append("manufacturer"+ " text,")
                .append("stepInfo"+ " text,")
                .append("createTime" + " text,")
                .append("updateTime" + " text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }
    /**
     * The third description table, dropped and rebuilt with the other two.
     */
    private String qrCodeTableSql(){
        StringBuffer buffer=new StringBuffer();
        startCreateTable(buffer,"qrCode")
                .append("qrCodeId"+" text PRIMARY KEY,")
                .append("qrCodeNo"+" text,")
                .append("type"+" text ,")
                .append("picUrl"+" text,")
                .append("createTime"+" text,")
                .append("updateTime"+" text,")
                .append("delFlag" + " integer);");
        return buffer.toString();
    }



    /**
     * Opens the writable database, trying up to three times with a short pause after each failure.
     *
     * @return the writable database, or null if every attempt failed
     */
    public synchronized SQLiteDatabase openWritableDatabase() {
        // Returns at once on the first successful getWritableDatabase. On the first open, that
        // call is where onCreate or onUpgrade runs, so a failing migration appears here as an
        // exception and is retried. Each failure, the third included, is followed by a 200 ms
        // pause, so a total failure returns null after about 600 ms. An interrupt only cuts a
        // pause short. The method is synchronized on the helper, so concurrent callers wait for
        // one another.
        SQLiteDatabase writableDatabase = null;
        for (int i = 0; i < 3; i++) {
            try {
                writableDatabase = getWritableDatabase();
                return writableDatabase;
            } catch (final Exception e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException iex) {
                }
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
        }
        return writableDatabase;
    }

    /**
     * IF EXISTS makes dropping an absent table a no-op; the name is joined into the SQL as given.
     */
    private void dropTable(SQLiteDatabase db, String tableName) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Only onCreate calls this. None of the CREATE TRIGGER statements says IF NOT EXISTS, so
     * running this on a database that already has these triggers fails at the first existing name.
     * SQLite lets a trigger's deletes fire other triggers, so one delete can cascade: a floor
     * delete removes its rooms, and each room delete then clears the roomId of its devices.
     */
    private void createTriggers(SQLiteDatabase db) {
        createSceneTrigger(db);
        String sql = "CREATE TRIGGER delete_room BEFORE DELETE ON floor FOR EACH ROW BEGIN";
        sql += " delete from room where floorId = old.floorId;";
        sql += " END;";
        db.execSQL(sql);
        sql = "CREATE TRIGGER reset_roomId BEFORE DELETE ON room FOR EACH ROW BEGIN";
        sql += " update device set roomId = '' where roomId = old.roomId;";
        sql += " END;";
        db.execSQL(sql);
        sql = "CREATE TRIGGER delete_deviceIr BEFORE DELETE ON device FOR EACH ROW BEGIN";
        // Both tables have a uid column only because buildCreateTableSql adds it to every table it
        // builds.
        sql += " delete from deviceIr where deviceId = old.deviceId and uid = old.uid;";
        sql += " END;";
        db.execSQL(sql);
        // Needed because statusId alone is the primary key; without this delete, a second insert
        // of the same status would fail.
        sql = "CREATE TRIGGER update_status BEFORE INSERT ON deviceStatus FOR EACH ROW BEGIN";
        sql += " delete from deviceStatus where uid = new.uid and statusId = new.statusId;";
        sql += " END;";
        db.execSQL(sql);
        // These triggers are created after the four above; the order between them does not matter,
        // since no trigger body refers to another trigger.
        createGatewayTrigger(db);
        createAccountTrigger(db);
        createLinkageTrigger(db);
        createDeviceTrigger(db);
        createDeviceMessageTrigger(db);

        // DROP TRIGGER IF EXISTS succeeds whether or not that trigger is present.
        db.execSQL("DROP TRIGGER IF EXISTS delete_device_message_common");
    }

    /**
     * The text 'scene control' must match the command exactly, case included, because SQLite's
     * default text comparison is binary.
     */
    private void createSceneTrigger(SQLiteDatabase db) {
        String sql = "CREATE TRIGGER delete_scene_bind BEFORE DELETE ON scene FOR EACH ROW BEGIN";
        sql += " delete from sceneBind where sceneNo = old.sceneNo;";
        sql += " delete from remoteBind where bindedDeviceId = old.sceneNo and command = 'scene control';";
        sql += " END;";
        db.execSQL(sql);
    }

    /**
     * Deletes everything tied to the gateway's uid. Its device delete fires the three device
     * triggers for each removed device, so their IR codes, messages and linkage outputs go too.
     */
    private void createGatewayTrigger(SQLiteDatabase db) {
        String sql = "CREATE TRIGGER delete_gateway BEFORE DELETE ON gateway FOR EACH ROW BEGIN";
        sql += " delete from userGatewayBind where uid = old.uid;";
        sql += " delete from device where uid = old.uid;";
        sql += " delete from deviceStatus where uid = old.uid;";
        sql += " delete from deviceIr where uid = old.uid;";
        sql += " delete from deviceJoinIn where uid = old.uid;";
        sql += " delete from timing where uid = old.uid;";
        sql += " delete from countdown where uid = old.uid;";
        sql += " delete from cameraInfo where uid = old.uid;";
        sql += " delete from remoteBind where uid = old.uid;";
        sql += " delete from sceneBind where uid = old.uid;";
        sql += " delete from alarmMessage where uid = old.uid;";
        sql += " delete from linkageCondition where uid = old.uid;";
        sql += " delete from linkageOutput where uid = old.uid;";
        sql += " delete from timingGroup where uid = old.uid;";
        sql += " END;";
        db.execSQL(sql);
    }

    /**
     * Matches on deviceId only, so messages of the same device id under a different uid are
     * removed as well.
     */
    private void createDeviceMessageTrigger(SQLiteDatabase db) {
        String sql = "CREATE TRIGGER delete_device_message BEFORE DELETE ON device FOR EACH ROW BEGIN";
        sql += " delete from message where deviceId = old.deviceId;";
        sql += " END;";
        db.execSQL(sql);
    }

    /**
     * Only userGatewayBind rows with userType 2 are removed; rows with other userType values for
     * the same user stay.
     */
    private void createAccountTrigger(SQLiteDatabase db) {
        String sql = "CREATE TRIGGER delete_account_v8 BEFORE DELETE ON account FOR EACH ROW BEGIN";
        sql += " delete from userGatewayBind where userId = old.userId and userType = " +
                2 + ";";
        sql += " delete from authority where userId = old.userId;";
        sql += " END;";
        db.execSQL(sql);
    }

    /**
     * Runs after the linkage row is gone; nothing references the row itself, so conditions and
     * outputs are removed just as a BEFORE trigger would remove them.
     */
    private void createLinkageTrigger(SQLiteDatabase db) {
        String sql = "CREATE TRIGGER delete_linkage AFTER DELETE ON linkage FOR EACH ROW BEGIN";
        sql += " delete from linkageCondition where linkageId = old.linkageId;";
        sql += " delete from linkageOutput where linkageId = old.linkageId;";
        sql += " END;";
        db.execSQL(sql);
    }

    /**
     * AFTER DELETE, while the other two device triggers run before the delete; all three fire for
     * each deleted row.
     */
    private void createDeviceTrigger(SQLiteDatabase db) {
        String sql = "CREATE TRIGGER delete_device AFTER DELETE ON device FOR EACH ROW BEGIN";
        sql += " delete from linkageOutput where deviceId = old.deviceId;";
        sql += " END;";
        db.execSQL(sql);
    }

    /**
     * Returns the same buffer so callers can chain column appends; callers add the closing ");"
     * themselves.
     */
    private StringBuffer startCreateTable(StringBuffer buffer, String tableName) {
        buffer.append("create table IF NOT EXISTS ").append(tableName).append(" (");
        return buffer;
    }

    /**
     * 创建table的sql
     *
     * @param columns
     * @return
     */
    private String buildCreateTableSql(String TABLE, String columns) {
        // Places the common columns before the table's own. For example,
        // buildCreateTableSql("messageType", "typeId text PRIMARY KEY,type integer,familyId text")
        // gives "create table IF NOT EXISTS messageType (uid text,userName text,delFlag
        // integer,createTime long,updateTime long,typeId text PRIMARY KEY,type integer,familyId
        // text);". The columns argument must not repeat these five names or end with a comma.
        StringBuffer buffer = new StringBuffer();
        buffer.append("create table IF NOT EXISTS ").append(TABLE);
        buffer.append(" (").append("uid" + " text").append(",");
        buffer.append("userName" + " text").append(",");
        buffer.append("delFlag" + " integer").append(",");
        // "long" is not an SQLite type keyword; by SQLite's affinity rules these columns get
        // NUMERIC affinity, so integer times are stored as integers.
        buffer.append("createTime" + " long").append(',');
        buffer.append("updateTime" + " long").append(',');
        String createSql = buffer.append(columns).append(");").toString();
        return createSql;
    }

    /**
     * 判断指定表的字段是否存在
     *
     * @param database      数据库对象
     * @param tableName     表名
     * @param columnName    字段名
     */
    private boolean  columnExists(SQLiteDatabase database, String tableName, String columnName) {
        return tableDefinitionContains(database, tableName, columnName);
    }

    /**
     * 判断表定义是否包含某个字符串
     *
     * @param database 数据库对象
     * @param tableName 表名
     * @param fragment 字符串
     * @return 是否包含字符串
     */
    private boolean tableDefinitionContains(SQLiteDatabase database, String tableName, String fragment) {
        // 查询表定义的sql
        String sql = String.format("select sql from sqlite_master where type = 'table' and name = '%s'", tableName);
        // The table name is put inside a quoted literal, so it must not contain a quote character.
        // With no matching row or a null sql value the method returns false, and the cursor is
        // closed in finally either way.
        Cursor cursor = database.rawQuery(sql, null);

        String tableDefinition = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // 获取表定义的sql
                int index = cursor.getColumnIndex("sql");
                tableDefinition = cursor.getString(index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // 表定义不包含字符串，返回false
        return tableDefinition != null && tableDefinition.contains(fragment);
    }
}
