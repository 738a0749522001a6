/*
 * Callback for bind results: each carries the request serial, a status code, linkage IDs and a
 * failure list, and the scene variant adds scene bind data and whether the smart host was the
 * target.
 */
package com.zenlavex.homemate.callback;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;

import java.util.List;

/**
 * 绑定设备接口回调
 */
public interface SceneBindCallback {
    void onBindResult(String serial, int status, List<String> linkageIds, List<BindFail> failList);

    void onSceneBindResult(String serial, boolean isToSmartHost, int status, List<SceneBind> data, List<BindFail> failList, List<String> linkageIds);

}
