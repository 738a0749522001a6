package com.zenlavex.homemate.bo.authority;

import java.io.Serializable;

/**
 * A scene the current member may use (scene authority query data).
 */
public class SceneAuthority implements Serializable {
    public String sceneNo;
    public int isAuthorized;
}
