package com.zenlavex.homemate.ap;

import java.io.Serializable;

/**
 * A device's answer to the info query (cmd 79) over its access point.
 */
public class EntityDevice implements Serializable {
    private String modelId;
    private String mac;
    private String softwareVersion;

    public String getModelId() {
        return modelId;
    }

    public String getMac() {
        return mac;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    @Override
    public String toString() {
        return "EntityDevice{modelId='" + modelId + "', mac='" + mac + "', softwareVersion='" + softwareVersion + "'}";
    }
}
