/*
 * Keeps sent Command objects keyed by their sequence number so they can be taken back out by
 * sequence with remove.
 */
package com.zenlavex.homemate.model.base;

import com.zenlavex.homemate.bo.Command;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按sequence保存已发送的命令
 */
public class CommandRegistry {

    /**
     * Static, so every CommandRegistry instance shares one map; ConcurrentHashMap rejects null
     * values, which the null checks in register avoid.
     */
    private static Map<Long, Command> commands = new ConcurrentHashMap<>();

    private static CommandRegistry commandRegistry;

    public static CommandRegistry getInstance() {
        if (commandRegistry == null) {
            commandRegistry = new CommandRegistry();
        }
        return commandRegistry;
    }

    public void register(long sequence, Command command) {
        if (command != null) {
            commands.put(sequence, command);
        }

    }

    public void register(Command command) {
        if (command != null) {
            commands.put(command.getSequence(), command);
        }
    }

    /**
     * Returns null when nothing was stored for the sequence.
     */
    public Command remove(long sequence) {
        Command command = null;
        try {
            command = commands.remove(sequence);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }
}
