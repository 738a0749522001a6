package com.zenlavex.homemate.data;

/**
 * Fixed request values.
 */
public class QueryDefaults {
    /**
     * The unbind query (cmd 66) is not for one hub: it goes to the server with an empty uid.
     */
    public static final String UNBIND_UID = "";
}
