package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.BindFail;

import java.util.List;

/**
 * Receives a scene-bind delete result: the deleted bind ids and the failures.
 */
public interface DeleteReportListener {

    void onDeleteResult(String uid, int result, List<String> sceneBindIds, List<BindFail> failBinds);
}
