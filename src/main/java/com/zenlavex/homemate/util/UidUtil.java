package com.zenlavex.homemate.util;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.prefs.SocketModeStore;

import java.util.Arrays;
import java.util.List;

/**
 * Rules on uids and commands: which go straight to a hub on the LAN, which replies to ignore.
 */
public class UidUtil {

    /**
     * Envelope keys of a reply; every other top-level key of a statistics reply is a table name.
     */
    private static final List<String> RESERVED_KEYS = Arrays.asList("cmd", "serial", "status", "uid",
            "userName", "userId", "familyId", "dataType", "lastUpdateTime", "lastUpdateTimeSec");

    /**
     * Commands of the session and of the data load itself: a "no data" status on them starts no
     * reload (it would loop).
     */
    private static final List<Integer> NO_RELOAD_CMDS = Arrays.asList(0, 2, 3, 4, 32, 56);

    /**
     * True when the command's hub is in local (direct socket) mode.
     */
    public static boolean canControlLocally(Context context, Command command) {
        return command != null && !StringUtil.isEmpty(command.getUid())
                && SocketModeStore.getSocketMode(context, command.getUid()) == 0;
    }

    /**
     * A device control addressed to a hub, which the hub can carry out without the server.
     */
    public static boolean isLocalCommand(Command command) {
        return command != null && command.getCmd() == 15 && !StringUtil.isEmpty(command.getUid());
    }

    public static boolean isInvalidCmd(int cmd) {
        return NO_RELOAD_CMDS.contains(cmd);
    }

    public static boolean isReservedKey(String key) {
        return RESERVED_KEYS.contains(key);
    }
}
