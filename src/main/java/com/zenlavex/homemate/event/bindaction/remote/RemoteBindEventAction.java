package com.zenlavex.homemate.event.bindaction.remote;

/**
 * What a remote-bind reply (cmd 28/29/30) did.
 */
public enum RemoteBindEventAction {
    ADD, MODIFY, DELETE
}
