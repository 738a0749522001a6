package com.zenlavex.homemate.device.danale.secondstage;

import java.util.List;

/**
 * Queries of a camera's cloud recording ("second stage") services.
 */
public interface SecondStagePresenter {
    void queryCloudState(List<String> deviceIds, CloudStateCallback callback);
}
