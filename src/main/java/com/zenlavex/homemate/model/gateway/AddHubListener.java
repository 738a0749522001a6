package com.zenlavex.homemate.model.gateway;

/**
 * Result of binding a hub to the current family (GatewayAddManager).
 */
public interface AddHubListener {
    void onAddHubSuccess(String uid);

    void onAddHubFail(String uid, int result);
}
