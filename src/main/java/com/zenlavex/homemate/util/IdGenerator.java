package com.zenlavex.homemate.util;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids made on the phone for items not yet saved on the server.
 */
public class IdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() & 0xFFFFFF));

    /**
     * A new unique id, starting with prefix when one is given.
     */
    public static String generate(String prefix) {
        String id = UUID.randomUUID().toString().replace("-", "");
        return prefix == null ? id : prefix + id;
    }

    /**
     * A new id for an item of a list being edited (unique in this process).
     */
    public static int newId() {
        return nextId.incrementAndGet();
    }

    /**
     * "1,2,3".
     */
    public static String listToString(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        if (ids != null) {
            for (Integer id : ids) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(id);
            }
        }
        return builder.toString();
    }

    /**
     * Whether a scene's onOffFlag marks the "all on" scene (0; 1 is "all off").
     */
    public static boolean isOn(int onOffFlag) {
        return onOffFlag == 0;
    }
}
