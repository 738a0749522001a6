package com.zenlavex.homemate.constant;

/**
 * Progress of an action such as a login or a hub bind.
 */
public enum HomeMateActionState {
    IDLE, DOING, DONE
}
