package com.zenlavex.homemate.model.family;

import com.zenlavex.homemate.bo.Family;

import java.util.List;

/**
 * Receives what FamilySearchManager finds: the families of the hubs on the LAN, or an error code.
 */
public interface BroadcastSender {
    void onResult(List<Family> families);

    void onFail(int errorCode);
}
