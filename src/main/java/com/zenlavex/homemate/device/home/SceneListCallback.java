/*
 * Receives the scene tiles produced by RoomScenePresenter.loadScenes.
 */
package com.zenlavex.homemate.device.home;

import com.zenlavex.homemate.scenelinkage.SceneItemInfo;

import java.util.List;

public interface SceneListCallback {

    void onSceneItemsLoaded(List<SceneItemInfo> items);
}
