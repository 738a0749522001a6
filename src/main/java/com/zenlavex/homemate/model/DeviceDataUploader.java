/*
 * Uploads a list of device records to the server in pages of 20, one command per page, sending the
 * next page only after the previous one succeeds. startUpload splits the list into numbered pages
 * and sends page 0. Each success on the main thread advances pageIndex and sends the next page.
 * When no page is left, or any page fails, the uploader unregisters and reports that page's result
 * to the listener. create builds an uploader whose listener, on result 0, records updateTime as
 * the user sync time of the latest device whose blueExtAddr column matches.
 */
package com.zenlavex.homemate.model;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.core.RequestFactory;
import com.zenlavex.homemate.dao.DeviceDao;
import com.zenlavex.homemate.event.BaseEvent;
import com.zenlavex.homemate.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDataUploader<T> extends BaseRequest {


    public static <T> DeviceDataUploader<T> create(final String blueExtAddr, final long updateTime) {
        final DeviceDataUploader<T> dataUploadRequest = new DeviceDataUploader<>();
        dataUploadRequest.setListener(new UploadListener() {

            @Override
            public void onResult(int result) {
                DebugLog.getSecondary().debug("UploadDeviceDataRequest onUploadStatusRecordResult:" + result);
                if (result == 0) {
                    //同步成功
                    Device device = DeviceDao.getInstance().getLatestDeviceByColumn("blueExtAddr", blueExtAddr);
                    if (device != null) {
                        //更新用户端的同步时间点
                        DeviceParamSetter.updateT1UserUpdateTime(device.getExtAddr(), updateTime);
                    }
                }
            }
        });
        return dataUploadRequest;
    }

    private static final int PAGE_COUNT = 20;

    /**
     * Maps each page number to a subList view of the list given to startUpload, so that list must
     * not be structurally changed until the upload ends.
     */
    private Map<Integer/*页数*/, List<T>/*数据列表*/> pages;

    private UploadListener listener;
    /**
     * 分页上传数据，当前页数
     */
    private volatile int pageIndex = 0;
    /**
     * 分页上传数据，总页数
     */
    private volatile int pageCount = 0;

    private Device device;

    public DeviceDataUploader() {
        pages = new HashMap<>();
        cmd = 251;
    }

    public synchronized void startUpload(Device device, List<T> dataList) {
        this.device = device;
        int dataListSize = dataList.size();
        int mod = dataListSize % PAGE_COUNT;
        // Ceiling division: 45 items give mod 5 and 45/20 + 1 = 3 pages (0-19, 20-39, 40-44); 40
        // items give exactly 2; an empty list gives 0 pages.
        pageCount = mod == 0 ? dataListSize / PAGE_COUNT : dataListSize / PAGE_COUNT + 1;
        pageIndex = 0;
        pages.clear();
        for (int i = 0; i < pageCount; i++) {
            int end = PAGE_COUNT * (i + 1);
            if (dataListSize < end) {
                end = dataListSize;
            }
            List<T> pageData = dataList.subList(PAGE_COUNT * i, end);
            pages.put(i, pageData);
        }
        // With zero pages, getCurrentPage returns an empty list, so one request with page size 0
        // is still sent.
        uploadPage(getCurrentPage());
    }

    /**
     * 将pageData分页上传
     */
    private void uploadPage(List<T> pageData) {
        int pageSize = pageData.size() < PAGE_COUNT ? pageData.size() : PAGE_COUNT;
        Command command = RequestFactory.createDeviceDataUpload(mContext, device.getDeviceId(), device.getDeviceType(), pageCount, pageIndex, pageSize, pageData);
        doRequestAsync(mContext, this, command);
    }

    /**
     * 获取当前页数据
     *
     * @return
     */
    private synchronized List<T> getCurrentPage() {
        List<T> page = new ArrayList<>();
        // An index past the last page yields a new empty list, which is how the success handler
        // detects the end.
        if (pages.size() > pageIndex) {
            page = pages.get(pageIndex);
        }
        return page;
    }

    @Override
    protected void onMainThreadSuccessResult(BaseEvent event) {
        super.onMainThreadSuccessResult(event);
        synchronized (this) {
            // Advanced under the lock so getCurrentPage reads a consistent index; after the last
            // page it equals pageCount.
            pageIndex++;
        }
        List<T> currentPage = getCurrentPage();
        DebugLog.getCommAlt().info("上传给服务器的数据：" + currentPage);
        //判断数据是否上传完
        if (CollectionUtil.isEmpty(currentPage)) {
            unregisterEvent(DeviceDataUploader.this);
            notifyResult(event.getResult());
        } else {
            //上传下一页数据
            uploadPage(currentPage);
        }
    }

    @Override
    protected void onMainThreadFailResult(BaseEvent event) {
        super.onMainThreadFailResult(event);
        unregisterEvent(DeviceDataUploader.this);
        notifyResult(event.getResult());
    }

    /**
     * 通知结果
     *
     * @param result
     */
    private void notifyResult(int result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public interface UploadListener {

        void onResult(int result);
    }

}
