/*
 * A debug screen that sends smart-lock commands one at a time and shows each outcome as a toast.
 * The Prev and Next buttons move commandIndex through commandNames, and the middle button shows
 * that label. Pressing it runs the matching case of executeCommand, which builds a fresh request
 * object, attaches a listener and starts it. Two text fields feed every run: the interval field
 * supplies both the UART pause and the member id, and the position field picks a credential slot.
 * A UartManager callback retries the connection every ten seconds after a disconnect. The firmware
 * start step reads a file and, on success, moves straight on to the transfer step.
 */
package com.zenlavex.homemate.device.smartlock.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.application.ViHomeApplication;
import com.zenlavex.homemate.ble.AddCredentialRequest;
import com.zenlavex.homemate.ble.AddMemberRequest;
import com.zenlavex.homemate.ble.BleCancelRequest;
import com.zenlavex.homemate.ble.BleDeviceInfoQuerier;
import com.zenlavex.homemate.ble.BleDeviceJoiner;
import com.zenlavex.homemate.ble.BleHandshaker;
import com.zenlavex.homemate.ble.BleKeyRequest;
import com.zenlavex.homemate.ble.ClearKeyRequest;
import com.zenlavex.homemate.ble.ClearVersionCommand;
import com.zenlavex.homemate.ble.DeleteMemberRequest;
import com.zenlavex.homemate.ble.FingerDeleter;
import com.zenlavex.homemate.ble.MemberInfoQuerier;
import com.zenlavex.homemate.ble.OtaStartCommand;
import com.zenlavex.homemate.ble.PropertyReportManager;
import com.zenlavex.homemate.ble.TimeSyncer;
import com.zenlavex.homemate.ble.ZigbeeHostQuerier;
import com.zenlavex.homemate.ble.core.GatewayPasswordCache;
import com.zenlavex.homemate.ble.listener.AddFingerReportListener;
import com.zenlavex.homemate.ble.frame.CodecUtils;
import com.zenlavex.homemate.ble.frame.DoorUserBindUtils;
import com.zenlavex.homemate.bo.lock.BleInfoEvent;
import com.zenlavex.homemate.bo.lock.response.AddFingerReport;
import com.zenlavex.homemate.bo.lock.response.BleQueryDeviceInfoResponse;
import com.zenlavex.homemate.bo.lock.response.BleQueryMemberInfoResponse;
import com.zenlavex.homemate.common.BaseActivity;
import com.zenlavex.homemate.common.ViHomeProApp;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.log.LogFileWriter;
import com.zenlavex.homemate.model.ble.OtaFileSender;
import com.zenlavex.homemate.uart.UartManager;
import com.zenlavex.homemate.util.ActivityJumper;
import com.zenlavex.homemate.util.FileUriUtil;
import com.zenlavex.homemate.util.NumberUtil;
import com.zenlavex.homemate.util.StringUtil;
import com.zenlavex.homemate.util.ToastUtil;
import com.zenlavex.homemate.view.custom.NavigationBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BleTestActivity extends BaseActivity implements View.OnClickListener {
    private Button preButton,requestButton, nextButton;
    private ListView logListView;
    private EditText positionEdit, sendIntervalEdit;
    private LogAdapter logAdapter;
    /**
     * Selects both the label shown on requestButton and the case run in executeCommand. onClick
     * keeps it within 0..commandNames.length-1, and the upgrade callback moves it from 16 to 17.
     */
    private int commandIndex=0;
    private List<String> logList;
    /**
     * Member id used by cases 8 to 13. Each executeCommand parses it again from the interval
     * field, and case 7 sets it from the add-member result. A value of 0 or less makes those cases
     * show a toast and send nothing.
     */
    private int currentUserId = 1;
    /**
     * Taken from File.length of the firmware path rather than from the byte array, and sent with
     * the start command.
     */
    private long firmwareFileSize;
    /**
     * Stays null until the file-read callback in startFirmwareUpgrade sets it. Case 17 refuses to
     * transfer while it is null or empty.
     */
    private byte[] firmwareData;
    /**
     * CRC32 of firmwareData from CodecUtils, sent with the start command.
     */
    private long firmwareCrc;
    /**
     * Created by the first transfer run and reused afterwards, so its listener is only attached
     * once.
     */
    OtaFileSender firmwareSender;
    /**
     * Version the lock reports in the start reply. It is only logged.
     */
    String firmwareVersion;
    /**
     * Holds 21 labels, and label i corresponds to case i in executeCommand. A label added without
     * a matching case makes the button do nothing at that index.
     */
    private String[] commandNames = {"获取秘钥", "用户身份验证", "时间同步", "获取设备信息", "zigbee组网控制命令(0,1,2)", "获取zigbee组网状态",
            "获取成员信息", "增加成员", "删除成员", "添加用户密码验证", "删除用户密码验证", "添加用户指纹验证", "删除用户指纹验证","取消指纹录入","握手","清除密钥","启动固件升级","固件数据传输","终止升级","wifi热点扫描","清除本地秘钥"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BleDeviceListActivity", "onCreate");
        setContentView(R.layout.activity_ble_test);
        ((NavigationBar) findViewById(R.id.navigationBar)).setCenterTitleText("蓝牙Test");
        preButton = (Button) findViewById(R.id.btn_pre);
        requestButton = (Button) findViewById(R.id.btn_request);
        nextButton = (Button) findViewById(R.id.btn_next);
        logListView = (ListView) findViewById(R.id.lv_log);
        sendIntervalEdit = (EditText) findViewById(R.id.et_send_interval);
        preButton.setOnClickListener(this);
        requestButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        positionEdit = (EditText) findViewById(R.id.et_position);
        // The same list instance is handed to LogAdapter, so rows added in onEventMainThread
        // appear once notifyDataSetChanged is called.
        logList = new ArrayList<>();
        logAdapter = new LogAdapter(getApplicationContext(), logList);
        logListView.setAdapter(logAdapter);
        // Must run after requestButton is assigned, because it writes that button's text.
        showCurrentCommand();
        // Replaces any callback already set on the singleton. The anonymous class holds a
        // reference to this activity, which is why onDestroy clears it.
        UartManager.getInstance().setCallback(new UartManager.UartCallback() {
            @Override
            public void onConnected(BluetoothDevice device) {
                DebugLog.getMainLogger().error("onDeviceConnecting>>>>>>>>>>>>onDeviceConnecting");
                // Resetting the count gives a later disconnect a fresh allowance of 20 reconnect
                // cycles.
                reconnectCount = 0;
                stopReconnect();
            }

            @Override
            public void onDisconnected(BluetoothDevice device) {
                // A non-null executor means a reconnect cycle was already started, so a second one
                // is not created.
                if (reconnectExecutor != null){
                    DebugLog.getMainLogger().error("正在开始定时");
                }else {
                    startReconnect(device);
                }
            }

            @Override
            public void onConnectFailed(BluetoothDevice device) {

            }

            @Override
            public void onRequestFinished(BluetoothDevice device) {

            }

            @Override
            public void onReady(BluetoothDevice device) {

            }

            @Override
            public void onDataTimeout(BluetoothDevice device) {

            }
        });
    }
    /**
     * Non-null from startReconnect until stopReconnect. onDisconnected uses it as the flag that a
     * reconnect is in progress.
     */
    private ScheduledExecutorService reconnectExecutor;
    /**
     * Counts startReconnect calls since the last successful connection.
     */
    private int reconnectCount;

    private void stopReconnect() {
        if (reconnectExecutor != null){
            // shutdownNow cancels the periodic task. Setting the field to null lets the next
            // disconnect start a new cycle.
            reconnectExecutor.shutdownNow();
            reconnectExecutor = null;
        }
    }

    private void startReconnect(final BluetoothDevice device) {
        // The executor is assigned before the limit check. On the 21st call nothing is scheduled,
        // but the field stays non-null, so later disconnects only log until onConnected, onPause
        // or onDestroy calls stopReconnect.
        reconnectExecutor = Executors.newSingleThreadScheduledExecutor();
        reconnectCount++;
        if (reconnectCount>20){
            DebugLog.getMainLogger().error("超过最大重连次数");
        }else {
            // The task runs immediately and then every 10,000 ms until shut down. Each run calls
            // connect, whatever happened to the previous attempt.
            reconnectExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    DebugLog.getMainLogger().error("开始重连");
                    UartManager.getInstance().connect(device);
                }
            }, 0, 10000, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the retry loop. Retrying resumes only if another disconnect is
        // reported.
        stopReconnect();
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback drops the singleton's reference to this activity before the screen
        // is torn down.
        UartManager.getInstance().setCallback(null);
        stopReconnect();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click before this switch handles it.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_next:
                // With 21 labels, Next from index 20 gives 21, which wraps to 0. Prev from 0 gives
                // -1, which wraps to 20.
                commandIndex++;
                if (commandIndex>=commandNames.length){
                    commandIndex = 0 ;
                }
                showCurrentCommand();
                break;
            case R.id.btn_pre:
                commandIndex--;
                if (commandIndex<0){
                    commandIndex = commandNames.length-1;
                }
                showCurrentCommand();
                break;
            case R.id.btn_request:
                executeCommand();
                break;
        }
    }

    private void showCurrentCommand() {
        requestButton.setText(commandNames[commandIndex]);
    }

    private void executeCommand() {
        final String intervalString = sendIntervalEdit.getText().toString();
        final String positionString = positionEdit.getText().toString();
        int interval = NumberUtil.toInteger(intervalString, 10);
        // Any parsed interval below 20 becomes 10. For example, 15 gives 10 and 50 stays 50.
        interval = interval<20?10:interval;
        UartManager.getInstance().setPauseMs(interval);
        // This reads the same field as the interval. Typing 5 therefore sets the member id to 5
        // and the pause to 10.
        currentUserId = NumberUtil.toInteger(intervalString,0);
        // An empty field counts as "1". The position is zero-based, so "1" gives 0 and "3" gives
        // 2.
        int position = NumberUtil.toInteger(StringUtil.isEmpty(positionString)?"1":positionString,1)-1;
        switch (commandIndex){
            case 0:
                // Each case builds a new request object, registers a listener and then starts it.
                // Most listeners report only success or failure through showResult.
                BleKeyRequest bleKeyRequest = new BleKeyRequest();
                bleKeyRequest.setKeyListener(new BleKeyRequest.KeyListener() {
                    @Override
                    public void onKeyResult(int result, String key) {
                        showResult(result);
                    }
                });
                bleKeyRequest.requestKey();
                break;
            case 1:
                BleHandshaker userVerifyRequest = new BleHandshaker();
                userVerifyRequest.setListener(new BleHandshaker.HandshakeListener() {
                    @Override
                    public void onHandshakeResult(int result) {
                        showResult(result);
                    }
                });
                userVerifyRequest.start();
                break;
            case 2:
                TimeSyncer timeSyncer = new TimeSyncer();
                timeSyncer.setListener(new TimeSyncer.SyncListener() {
                    @Override
                    public void onSyncResult(int result) {
                        showResult(result);
                    }
                });
                timeSyncer.start();
                break;
            case 3:
                BleDeviceInfoQuerier bleDeviceInfoQuerier = new BleDeviceInfoQuerier();
                bleDeviceInfoQuerier.setListener(new BleDeviceInfoQuerier.QueryCallback() {
                    @Override
                    public void onQueryResult(int result, BleQueryDeviceInfoResponse response) {
                        showResult(result);
                    }
                });
                bleDeviceInfoQuerier.start();
                break;
            case 4:
                BleDeviceJoiner bleDeviceJoiner = new BleDeviceJoiner();
                bleDeviceJoiner.setJoinListener(new BleDeviceJoiner.JoinListener() {
                    @Override
                    public void onJoinResult(int result) {
                        showResult(result);
                    }
                });
                // The number typed in the interval field is passed as the join argument.
                bleDeviceJoiner.requestJoin(NumberUtil.toInteger(intervalString,0));
                break;
            case 5:
                ZigbeeHostQuerier statusQuery = new ZigbeeHostQuerier();
                statusQuery.setListener(new ZigbeeHostQuerier.Listener() {
                    @Override
                    public void onSetSsidReport(int state, String ip, int netState, int closeTime) {
                        showResult(state);
                    }

                    @Override
                    public void onZigbeeStatus(int result, int battery, int sn) {
                        showResult(result);
                    }
                });
                statusQuery.start();
                break;
            case 6:
                MemberInfoQuerier memberInfoQuerier = new MemberInfoQuerier();
                memberInfoQuerier.setListener(new MemberInfoQuerier.MemberInfoListener() {
                    @Override
                    public void onResult(int result, BleQueryMemberInfoResponse response) {
                        showResult(result);
                        // Only the result code reaches the toast. The full response goes to the
                        // debug log.
                        DebugLog.getMainLogger().debug("response>>>>"+response);
                    }
                });
                memberInfoQuerier.query(-1);
                break;
            case 7:
                AddMemberRequest addMemberRequest = new AddMemberRequest();
                addMemberRequest.setListener(new AddMemberRequest.AddMemberListener() {
                    @Override
                    public void onResult(int result, int memberId, long userId) {
                        DebugLog.getMainLogger().error("userId>>>>>"+memberId);
                        // Writing the member id back into the interval field is what makes later
                        // runs use it. executeCommand parses currentUserId from that field again,
                        // and the same number also becomes the UART pause.
                        currentUserId =memberId;
                        sendIntervalEdit.setText(currentUserId+"");
                        showResult(result);
                    }
                });
                addMemberRequest.start();
                break;
            case 8:
                DeleteMemberRequest memberRequest = new DeleteMemberRequest();
                memberRequest.setListener(new DeleteMemberRequest.DeleteMemberListener() {
                    @Override
                    public void onResult(int result, long userId) {
                        showResult(result);
                    }
                });
                // Cases 8 to 13 share this guard: with no positive member id they show a toast and
                // send nothing.
                if (currentUserId > 0)
                   memberRequest.delete(currentUserId);
                else
                    ToastUtil.showToast("还没有用户");
                break;
            case 9:
                AddCredentialRequest credentialRequest = new AddCredentialRequest();
                credentialRequest.setListener(new AddCredentialRequest.AddCredentialListener() {
                    @Override
                    public void onResult(int result, int memberId, long userId) {
                        showResult(result);
                    }
                });
                if (currentUserId> 0)
                    credentialRequest.addPassword(currentUserId, DoorUserBindUtils.getPasswordField(position),makeCode(currentUserId,position));
                else
                    ToastUtil.showToast("还没有用户");
                break;
            case 10:
                FingerDeleter deleteRequest = new FingerDeleter();
                deleteRequest.setListener(new FingerDeleter.DeleteListener() {
                    @Override
                    public void onDeleted(int result, long userId) {
                        showResult(result);
                    }

                    @Override
                    public void onPropertyDeleted(int result, String message, long response) {
                        DebugLog.getMainLogger().error("result>>>"+result+","+message);
                    }
                });
                if (currentUserId>0)
                    deleteRequest.deleteFinger(currentUserId, DoorUserBindUtils.getPasswordField(position));
                else
                    ToastUtil.showToast("还没有用户");
                break;
            case 11:
                AddCredentialRequest addPasswordRequest = new AddCredentialRequest();
                addPasswordRequest.setListener(new AddCredentialRequest.AddCredentialListener() {
                    @Override
                    public void onResult(int result, int memberId, long userId) {
                        showResult(result);
                    }
                });
                if (currentUserId>0){
                    addPasswordRequest.addFingerprint(currentUserId, DoorUserBindUtils.getFingerprintField(position));
                    // Each run of this case registers another listener. Every report then shows
                    // the two counters from AddFingerReport.
                    PropertyReportManager.getInstance().registerPropertyReportListener(new AddFingerReportListener() {
                        @Override
                        public void onReport(AddFingerReport report) {
                            ToastUtil.showToast("recordnbr:"+report.getCur_sum_nbr()+" invalidnbr:"+report.getCur_valid_nbr());
                        }
                    });
                }
                else
                    ToastUtil.showToast("还没有用户");
                break;
            case 12:
                FingerDeleter fingerDeleteRequest = new FingerDeleter();
                fingerDeleteRequest.setListener(new FingerDeleter.DeleteListener() {
                    @Override
                    public void onDeleted(int result, long userId) {
                        showResult(result);
                    }

                    @Override
                    public void onPropertyDeleted(int result, String message, long response) {
                        DebugLog.getMainLogger().error("result>>>"+result+","+message);
                    }
                });

                if (currentUserId>0)
                    fingerDeleteRequest.deleteFinger(currentUserId, DoorUserBindUtils.getFingerprintField(position));
                else
                    ToastUtil.showToast("还没有用户");
                break;
            case 13:
                BleCancelRequest cancelRequest = new BleCancelRequest();
                cancelRequest.setCancelListener(new BleCancelRequest.CancelListener() {
                    @Override
                    public void onCancelResult(int result, int userId) {
                        showResult(result);
                    }
                });
                if (currentUserId>0)
                    cancelRequest.sendCancel(currentUserId);
                else
                    ToastUtil.showToast("还没有用户");
                break;
            case 14:
                BleHandshaker bleHandshaker = new BleHandshaker();
                bleHandshaker.setListener(new BleHandshaker.HandshakeListener() {
                    @Override
                    public void onHandshakeResult(int result) {
                        // Unlike case 1, the handshake result is only logged, with no toast.
                        DebugLog.getMainLogger().debug("result>>>>>>>>>>>"+result);
                    }
                });
                bleHandshaker.start();
                break;
            case 15:
                ClearKeyRequest clearKeyRequest = new ClearKeyRequest();
                clearKeyRequest.setListener(new ClearKeyRequest.ClearKeyListener() {
                    @Override
                    public void onResult(int result) {
                        // The result is only logged. The clear request sends no toast.
                        DebugLog.getMainLogger().error("clearResult>>>>>>>>>>>"+result);
                    }
                });
                clearKeyRequest.start();
                break;
            case 16:
                // The transfer is not started here. The start callback triggers case 17 itself.
                startFirmwareUpgrade();
                break;
            case 17:
                // firmwareData is filled only by startFirmwareUpgrade, so case 16 must have read
                // the file first.
                if (firmwareData!=null&&firmwareData.length>0){
                    // Reset before every transfer, so onSuccess reports the duration of this run
                    // only.
                    upgradeStartTime = System.currentTimeMillis();
                if (firmwareSender==null){
                    firmwareSender = new OtaFileSender(firmwareData,0);
                    firmwareSender.setListener(new OtaFileSender.ProgressListener() {
                        @Override
                        public void onProgress(final long send, final long total, int percent) {
                            // Progress is written to the button on the UI thread via
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    requestButton.setText("progress:"+send+"/"+total);
                                }
                            });

                        }

                        @Override
                        public void onSuccess(int packageCount) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the elapsed milliseconds since upgradeStartTime was
                                    // set for this run.
                                    requestButton.setText("文件发送完成"+(System.currentTimeMillis()-upgradeStartTime));
                                }
                            });
                        }

                        @Override
                        public void onFailure(int result, long send, int total) {
                            DebugLog.getMainLogger().error("result>>>>>>>>>>"+result);
                            // The toast reports how many units were sent before the failure.
                            ToastUtil.showToast("发送失败，已成功发送"+send);
                        }
                    });
                }
                // Data and offset are set again on every run, so a repeated transfer starts from
                // the size the lock last reported.
                firmwareSender.setData(firmwareData);
                firmwareSender.setOffset(lastFirmwareSize);
                firmwareSender.start();
                }else{
                    ToastUtil.showToast("得先发送开始升级请求");
                }

                break;
            case 18:
                ClearVersionCommand request = new ClearVersionCommand();
                request.setCallback(new ClearVersionCommand.Callback() {
                    @Override
                    public void onResult(int ret) {
                        DebugLog.getMainLogger().debug("result>>>>>"+ret);
                    }
                });
                request.send();
                break;
            case 19:
                // Case 19 sends nothing. It opens BleSsidConfigActivity.
                ActivityJumper.jump(this,BleSsidConfigActivity.class);
                break;
            case 20:
                // Case 20 only clears the locally cached gateway password and sends nothing to the
                // lock.
                GatewayPasswordCache.clearPassword();
                break;
        }
    }

    /**
     * Builds a 6-character code from the user id repeated five times followed by the 1-based position.
     */
    private String makeCode(int currentUserId, int position) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            sb.append(""+currentUserId);
        }
        sb.append(""+(position+1));
        // Worked examples: member 3 at position 0 gives "33333" + "1", cut to "333331". Member 12
        // at position 1 gives "1212121212" + "2", cut to "121212". With a positive id the builder
        // already holds at least five characters before the suffix.
        return sb.substring(0,6);
    }

    /**
     * Overwritten before each transfer in case 17.
     */
    long upgradeStartTime = System.currentTimeMillis();
    /**
     * Set by startFirmwareUpgrade and read again inside its file-read callback to get the file
     * length.
     */
    String firmwarePath = "";
    /**
     * 开始升级
     */
    private void startFirmwareUpgrade() {
        // 软件更新包存放路径
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The app's files directory is used only when external storage is not mounted. Both
            // choices use the LogFileWriter folder name.
            firmwarePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + LogFileWriter.folderName;
        } else {
            firmwarePath = ViHomeApplication.getAppContext().getFilesDir().getAbsolutePath() + File.separator + LogFileWriter.folderName;
        }
        String fileName = "DOOR_LOCKER2.bin";
        firmwarePath = firmwarePath+ File.separator+ fileName;
        DebugLog.getUpgradeLogger().info("sdcardPath="+firmwarePath);
        // Nothing after this call waits for the read. Size, data, CRC and the start command are
        // all handled inside the callback.
        FileUriUtil.readBytes(firmwarePath, new FileUriUtil.ReadCallback() {
            @Override
            public void onRead(byte[] data) {
                File apkFile = new File(firmwarePath);
                firmwareFileSize = apkFile.length();
                firmwareData = data;
                // The CRC covers the bytes actually read, while the size comes from the file on
                // disk.
                firmwareCrc = CodecUtils.crc32Value(firmwareData);
                OtaStartCommand upgradeRequest = new OtaStartCommand();
                upgradeRequest.setCallback(new OtaStartCommand.Callback() {
                    @Override
                    public void onResult(int ret, int lastSize, String lastVersion, long data) {
                        // 0 is the only code that continues the upgrade.
                        if (ret== 0){
                            // The lock's reported size becomes the offset the next transfer starts
                            // from.
                            lastFirmwareSize = lastSize;
                            firmwareVersion = lastVersion;
                            DebugLog.getUpgradeLogger().info("lastSize="+lastFirmwareSize+" lastVersion="+firmwareVersion);
                            // Moving to index 17 and calling performClick runs onClick, then
                            // executeCommand, then case 17, which starts the transfer.
                            // showCurrentCommand is not called, so the label is not refreshed.
                            commandIndex++;
                            requestButton.performClick();
                        }else {
                            // Any other code goes to showErrorCode, and commandIndex stays at 16.
                            ToastUtil.showErrorCode(ret);
                        }

                    }
                });
                upgradeRequest.send("0.1.1",firmwareFileSize,firmwareCrc,1,1024);
            }
        });
    }
    /**
     * Stays 0 until a successful start reply, so a transfer with no reply begins at the start of
     * the data.
     */
    private int lastFirmwareSize = 0;

    /**
     * Result 0 shows the success toast, and every other value shows the failure toast.
     */
    private void showResult(int result) {
        if (result==0){
            ToastUtil.showToast("请求成功");
        }else {
            ToastUtil.showToast("请求失败");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Newest entries go to index 0, each prefixed with the current epoch milliseconds. The list
     * then scrolls to the top so the latest line stays visible.
     */
    public void onEventMainThread(BleInfoEvent event) {
        if (event != null) {
            logList.add(0, Calendar.getInstance().getTimeInMillis()+":"+event.info);
            logAdapter.notifyDataSetChanged();
            logListView.smoothScrollToPosition(0);
        }
    }




    /**
     * Renders the shared log list as one small black text row per entry.
     */
    private static class LogAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<String> items;

        public LogAdapter(Context context, List<String> items) {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since entries have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView itemTextView;
            // A recycled row is reused as the same TextView that simple_list_item_1 inflates.
            if (convertView != null) {
                itemTextView = (TextView) convertView;
            } else {
                itemTextView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
            }
            // Size and colour are applied on every bind, so recycled and new rows look the same.
            itemTextView.setTextSize(8);
            itemTextView.setTextColor(ContextCompat.getColor(ViHomeProApp.getGlobalContext(), android.R.color.black));
            itemTextView.setText(items.get(position));
            return itemTextView;
        }
    }
}
