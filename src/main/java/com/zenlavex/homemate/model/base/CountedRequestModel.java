/*
 * Request base that allows one server connection attempt at a time through an internal
 * ServerConnector and reports the outcome through onRequestFinished. startRequest and
 * startKeyedRequest increment a counter before connecting; calling either while the counter is 1
 * or more resets it and reports 265 at once instead of connecting. The counter is not decremented
 * when a result arrives, so subclasses call clearCount to allow the next request.
 */
package com.zenlavex.homemate.model.base;

import android.content.Context;

import com.zenlavex.homemate.model.BaseRequest;
import com.zenlavex.homemate.model.ServerConnector;

/**
 * 带请求计数的请求基类<br/>
 * 计数不小于1时再发请求，会清零计数并以265结束请求。
 * 继承至该类的子类，只需要处理{@link #onRequestFinished(int)}
 */
public abstract class CountedRequestModel extends BaseRequest {

    /**
     * 当前已发出的请求计数。
     * 只有当本计数器小于1，才证明请求没有在执行
     */
    private volatile int requestCount = 0;

    private ServerConnector keyRequest;

    public CountedRequestModel(Context context) {
        super();
        keyRequest = new ServerConnector(mContext) {

            @Override
            public void onRequestResult(String uid, int result, String resultTip) {

            }

            @Override
            public void onConnectResult(int result, String resultTip) {
                // Here this is the anonymous ServerConnector, so the connector is the object
                // unregistered from events before the result goes to onRequestFinished.
                unregisterEvent(this);
                onRequestFinished(result);
            }
        };
    }

    /**
     * 清零请求计数
     */
    protected void clearCount() {
        resetCount();
    }

    protected void startRequest() {
        if (getCount() < 1) {
            incrementCount();
            // Example: with the count at 0 it becomes 1 and a connection starts; a second call
            // sees 1, resets to 0 and reports 265; a third call connects again.
            keyRequest.connectServer(true);
        } else {
            resetCount();
            onRequestFinished(265);
        }
    }

    protected void startKeyedRequest(String uid) {
        if (getCount() < 1) {
            incrementCount();
            keyRequest.connectServerForUid(false, uid);
        } else {
            resetCount();
            onRequestFinished(265);
        }
    }

    /**
     * 停止接收keyRequest的结果
     */
    protected void cancelKeyRequest() {
        if (keyRequest != null) {
            keyRequest.stopProcessResult();
        }
    }

    /**
     * 停止keyRequest及自身的结果接收
     */
    public void cancelAll() {
        cancelKeyRequest();
        stopProcessResult();
    }

    /**
     * 当前界面所有请求都没有在执行
     *
     * @return true - 所有请求都没有在执行<br/>
     * false - 有至少一个请求正在执行
     */
    protected final boolean isIdle() {
        return getCount() < 1;
    }


    /**
     * 请求返回一条结果时的处理
     */
    protected abstract void onRequestFinished(int result);


    /*********************************************引用计数的维护******************************************/


    private synchronized void resetCount() {
        requestCount = 0;
    }

    private synchronized void incrementCount() {
        requestCount++;
    }

    private synchronized int getCount() {
        return requestCount;
    }

}
