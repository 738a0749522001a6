/*
 * Callback interface delivering a bind outcome: uid, result code, and the success, fail and exit
 * lists.
 */
package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;

import java.util.List;

public interface SceneBindCallback {

    void onSceneBindResult(String uid, int result, List<SceneBind> successList, List<BindFail> failList, List<String> exitList);
}
