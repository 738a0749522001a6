/*
 * Appends one line per command to commands.log in the app's files directory; a single shared
 * instance owns the file, and writes are serialized.
 */
package com.zenlavex.homemate.record;

import android.content.Context;

import com.zenlavex.homemate.bo.Command;
import com.zenlavex.homemate.common.log.DebugLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug aid (AppConfig.recordCommands): appends every sent command, with its time, to
 * files/commands.log.
 */
public class CommandRecorder {

    private static CommandRecorder instance;

    private final File file;

    private CommandRecorder(Context context) {
        file = new File(context.getApplicationContext().getFilesDir(), "commands.log");
    }

    /**
     * Lazily creates the single instance; only the first caller's context is used, and only to
     * find the files directory.
     */
    public static synchronized CommandRecorder getInstance(Context context) {
        if (instance == null) {
            instance = new CommandRecorder(context);
        }
        return instance;
    }

    /**
     * Synchronized so lines from concurrent callers never interleave in the file.
     */
    public synchronized void record(Command command) {
        // Append mode (true) keeps earlier lines; try-with-resources closes the writer even when
        // the write fails.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + command.getJsonObject() + "\n");
        } catch (IOException e) {
            // A failed write is only logged: that command is lost from the log, and the caller
            // goes on.
            DebugLog.getComm().errorTrace(e);
        }
    }
}
