package com.zenlavex.homemate.event;

/**
 * A learned IR key was learned or deleted: the learning screens reload their keys.
 */
public class IrDeletedEvent {
}
