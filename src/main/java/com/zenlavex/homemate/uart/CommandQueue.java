/*
 * Holds BLE commands in first-in, first-out order in an unbounded blocking deque. Producers
 * enqueue, a consumer dequeues with a short wait, and clear drops everything still waiting while
 * logging each dropped command.
 */
package com.zenlavex.homemate.uart;

import com.zenlavex.homemate.bo.lock.BleCommand;
import com.zenlavex.homemate.common.log.DebugLog;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class CommandQueue {

    private final BlockingQueue<BleCommand> commands = new LinkedBlockingDeque<>();

    /**
     * Adds the command to the end of the queue.
     *
     * @param task the command to be sent
     */
    public boolean enqueue(BleCommand task) {
        return commands.add(task);
    }

    /**
     * Waits up to 100 ms for a command. Returns null if none arrives in time or if the wait is
     * interrupted.
     */
    public BleCommand dequeue() {
        BleCommand task = null;

        try {
            task = commands.poll(100, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException e) {
            e.printStackTrace();

        }
        return task;
    }

    public int size() {
        return commands.size();
    }

    /**
     * Removes commands through the iterator so that each one can be logged as it is dropped.
     */
    public void clear() {
        if (commands.size() > 0) {
            final Iterator<BleCommand> iterator = commands.iterator();
            BleCommand command;
            while (iterator.hasNext()) {
                command = iterator.next();
                DebugLog.getDefault().warn("被清空的命令：" + command);
                iterator.remove();
            }
        }
    }
}
