package com.zenlavex.homemate.model.bind.scene;

import com.zenlavex.homemate.bo.BindFail;
import com.zenlavex.homemate.bo.SceneBind;

import java.util.List;

public interface SceneBindListener {

    /**
     * ModifySceneBindTask receives each page's result through this listener.
     */
    void onSceneBindResult(String uid, int resultCode, List<SceneBind> successList, List<BindFail> failList, List<String> exitList);
}
