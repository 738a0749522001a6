package com.zenlavex.homemate.api.listener;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;

import java.util.List;

/**
 * Receives every scene-bind report: adds and modifies, then deletes.
 */
public interface SceneBindResultListener {

    void onSceneBindResult(String uid, boolean isAdd, int result, List<SceneBind> successBinds, List<BindFail> failBinds, List<String> exitList);

    void onBindResult(String uid, int result, List<String> sceneBindIds, List<BindFail> failBinds);
}
