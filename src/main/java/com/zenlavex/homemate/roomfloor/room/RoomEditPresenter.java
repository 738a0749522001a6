/*
 * Validates and submits room add and edit requests, saves a room's chosen image in the background,
 * and reports each outcome to a RoomEditCallback. Every user-visible result is posted as a Message
 * to one Handler: a message text, a progress change or an image update. The callback therefore
 * runs on the thread that built the presenter, even when the work finished elsewhere. The add and
 * modify tasks are created lazily and reused across calls. Each task cancels itself in its own
 * onResult, and cancelTasks stops whichever tasks exist.
 */
package com.zenlavex.homemate.roomfloor.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.Room;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.common.util.ThreadManager;
import com.zenlavex.homemate.dao.RoomDao;
import com.zenlavex.homemate.data.ErrorMessageResolver;
import com.zenlavex.homemate.model.AddRoomTask;
import com.zenlavex.homemate.model.ModifyRoomTask;
import com.zenlavex.homemate.roomfloor.util.RoomFloorHelper;
import com.zenlavex.homemate.roomfloor.util.RoomImageUtil;
import com.zenlavex.homemate.util.ResourceHelper;
import com.zenlavex.homemate.util.ToastUtil;

public class RoomEditPresenter {
    private Context context;
    private Handler handler;
    private RoomEditContract.RoomEditCallback callback;
    private AddRoomTask addRoomTask;
    private ModifyRoomTask modifyRoomTask;

    /**
     * The Handler is created here without an explicit Looper, so the presenter must be constructed
     * on a thread that has one, normally the UI thread.
     */
    public RoomEditPresenter(Context context, RoomEditContract.RoomEditCallback callback, String familyId) {
        this.context = context;
        this.callback = callback;
        initHandler();
    }

    /**
     * 更新房间场景图片时调用，将图片文件保存或移动至指定目录
     */
    public void updateRoomImage(final String roomId, final String imagePath) {
        // Compression and saving run on a worker thread, and MSG_IMAGE_UPDATED is posted only
        // afterwards, so onImageUpdated fires once the file for roomId has been written.
        ThreadManager.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                RoomImageUtil.compressAndSaveImage(imagePath, roomId);

                if (handler != null) {
                    Message message = new Message();
                    message.what = MSG_IMAGE_UPDATED;
                    message.obj = roomId;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 添加房间
     */
    public void addRoom(Room room) {
        DebugLog.getCommAlt().debug("room:" + room);
        // A null room is rejected with an exception here, whereas modifyRoom only logs it.
        if (room == null) {
            throw new NullPointerException("Room is null");
        }

        // An empty name never reaches the task; the error text goes through the handler like any
        // other message.
        if (TextUtils.isEmpty(room.getRoomName())) {
            showMessage(context.getResources().getString(R.string.room_name_empty_error));
        } else {
            showProgress(true);
            // The task is built on first use and reused after that, so its onResult stays wired to
            // this presenter.
            if (addRoomTask == null) {
                initAddTask();
            }
            addRoomTask.execute(room);
        }
    }

    /**
     * 修改房间
     */
    public void modifyRoom(Room room) {
        if (room == null) {
            DebugLog.getCommAlt().error("room is null");
        } else {
            if (TextUtils.isEmpty(room.getRoomName())) {
                showMessage(context.getResources().getString(R.string.room_name_empty_error));
            } else {
                // When RoomFloorHelper reports no change, no request is sent. At most the image
                // URL is written locally, and success is reported at once with no progress shown.
                if (!RoomFloorHelper.isRoomChanged(room)) {
                    //未修改，直接返回
                    if (RoomFloorHelper.isRoomImageChanged(room)) {
                        RoomDao.getInstance().updateImgUrl(room.getImgUrl(), room.getRoomId());
                    }
                    if(callback != null){
                        callback.onModifySuccess();
                    }
                } else {
                    //本地手动更新背景图片路径
                    RoomDao.getInstance().updateImgUrl(room.getImgUrl(), room.getRoomId());

                    // The new image URL has already been written locally by this point, so it
                    // stays stored even if the modify request then fails.
                    showProgress(true);
                    initModifyTask();
                    modifyRoomTask.execute(room);
                }
            }
        }
    }

    /**
     * 初始化添加房间task
     */
    private void initAddTask() {
        addRoomTask = new AddRoomTask(context) {
            @Override
            public void onResult(Room room, int result) {
                DebugLog.getCommAlt().debug("room:" + room + ",result:" + result);
                // On every result the finished task is cancelled and progress is hidden before the
                // code branches on success or error.
                addRoomTask.cancel();
                showProgress(false);
                // Zero means success; any other code is turned into text by ErrorMessageResolver
                // and shown through the callback.
                if (result == 0) {
                    if (callback != null) {
                        callback.onAddSuccess();
                    }
                } else {
                    String message = ErrorMessageResolver.getMessage(context, result);
                    showMessage(message);
                }
            }
        };
    }

    /**
     * 初始化修改房间task
     */
    private void initModifyTask() {
        // The null check means repeated edits share one ModifyRoomTask instance.
        if (modifyRoomTask == null) {
            modifyRoomTask = new ModifyRoomTask(context) {
                @Override
                public void onResult(long id, int result) {
                    DebugLog.getCommAlt().debug("result:" + result);
                    modifyRoomTask.cancel();
                    showProgress(false);
                    if (result == 0) {
                        if (callback != null) {
                            callback.onModifySuccess();
                        }
                    } else if (result == 26) {
                        //Room数据不存在，直接返回，不报错
                        ToastUtil.showToast(ResourceHelper.getString(R.string.room_modify_data_not_exist));
                        // onModifySuccess still runs after the toast, so code 26 ends on the same
                        // path as code 0.
                        if (callback != null) {
                            callback.onModifySuccess();
                        }
                    } else {
                        String message = ErrorMessageResolver.getMessage(context, result);
                        showMessage(message);
                    }
                }
            };
        }
    }

    /**
     * Only tasks that have been created are cancelled; a task never built is skipped.
     */
    public void cancelTasks() {
        if (addRoomTask != null) {
            addRoomTask.cancel();
        }
        if (modifyRoomTask != null) {
            modifyRoomTask.cancel();
        }
    }

    private void showMessage(String message) {
        if (handler != null) {
            // obtainMessage takes a pooled Message; whether a callback exists is checked later, in
            // handleMessage.
            Message msg = handler.obtainMessage(MSG_MESSAGE);
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    private void showProgress(boolean show) {
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_PROGRESS);
            // The encoding is inverted: arg1 0 means show and 1 means hide. handleMessage decodes
            // it by testing shown == 0, so both sides must change together.
            msg.arg1 = show ? 0 : 1;
            handler.sendMessage(msg);
        }
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_MESSAGE:
                        // Messages are dropped when the callback or context is gone. Any exception
                        // from the callback is logged rather than passed up into the Looper.
                        if (callback != null && context != null) {
                            try {
                                String message = (String) msg.obj;
                                callback.showMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                DebugLog.getComm().errorTrace(e);
                            }
                        }
                        break;
                    case MSG_PROGRESS:
                        if (callback != null) {
                            int shown = msg.arg1;
                            callback.showProgress(shown == 0);
                        }
                        break;
                    case MSG_IMAGE_UPDATED:
                        // A null roomId is ignored; otherwise it is passed on as a string.
                        if (msg.obj != null) {
                            String roomId = String.valueOf(msg.obj);
                            if (callback != null) {
                                callback.onImageUpdated(roomId);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * The what codes shared by the posting methods and handleMessage; they must stay distinct.
     */
    private static final int MSG_MESSAGE = 1;
    private static final int MSG_PROGRESS = 2;
    private static final int MSG_IMAGE_UPDATED = 3;
}
