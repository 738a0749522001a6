/*
 * Singleton holding six fixed-size thread pools, with submit methods routing each Runnable to a
 * pool by kind. Fixed pools queue extra work: a fifth submitTask waits until one of four running
 * tasks ends. The socket and general submit methods also keep lists of still-pending futures,
 * rebuilt on every submission and logged for their size.
 */
package com.zenlavex.homemate.common.util;

import com.zenlavex.homemate.common.log.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Description:线程管理器
 */

public class ThreadManager {
    /**
     * volatile so the double-checked read in getInstance sees a fully constructed instance.
     */
    private static volatile ThreadManager instance;
    private final ExecutorService socketExecutor;
    private final ExecutorService singleExecutor;
    private final ExecutorService taskExecutor;
    private final ExecutorService ioExecutor;
    private final ExecutorService serialExecutor;
    private final ExecutorService backgroundExecutor;

    /**
     * socket的相关联的线程池
     */
    public synchronized Future<?> submitSocketTask(Runnable task) {
        // The method is synchronized because it replaces the shared socketFutures list; a null
        // task is logged and yields null.
        Future<?> future = null;
        if (task == null) {
            DebugLog.getComm().e("task is null.");
        } else {
            future = socketExecutor.submit(task);
            try {
                socketFutures.add(future);
            // Add then prune: with three earlier futures, two of them finished, plus the new one,
            // the logged size is 2.
            socketFutures = pruneFutures(socketFutures);
            int size = socketFutures.size();
            DebugLog.getCommAlt().info("Socket线程数：" + size + "," + socketFutures);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return future;
    }

    /**
     * Not synchronized, since it touches no shared list and only hands the task to the one-thread
     * pool.
     */
    public Future<?> submitSingleTask(Runnable task) {
        Future<?> future = null;
        if (task == null) {
            DebugLog.getComm().e("task is null.");
        } else {
            future = singleExecutor.submit(task);
        }
        return future;
    }

    /**
     * Both lists are reassigned only inside the synchronized submit methods.
     */
    private List<Future> taskFutures = new ArrayList<>();
    private List<Future> socketFutures = new ArrayList<>();
    public synchronized Future<?> submitTask(Runnable task) {
        Future<?> future = null;
        if (task == null) {
            DebugLog.getComm().e("task is null.");
        } else {
            future = taskExecutor.submit(task);
            try {
            taskFutures.add(future);
            taskFutures = pruneFutures(taskFutures);
            int size = taskFutures.size();
            DebugLog.getCommAlt().info("当前运行的线程数：" + size + "," + taskFutures);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return future;
    }

    /**
     * 过滤所有已经创建的线程，删除已经异常、取消、完结的.
     */
    private List<Future> pruneFutures(List<Future> taskFutures) {
        // Returns a new list rather than editing in place; isDone is already true for cancelled or
        // failed futures. If iteration throws, the futures gathered so far are returned.
        List<Future> copyOutput = new ArrayList<>();
        try {
            for (Future future : taskFutures) {
                if (future != null && !future.isCancelled() && !future.isDone()) {
                    copyOutput.add(future);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyOutput;
    }

    public Future<?> submitIoTask(Runnable task) {
        Future<?> future = null;
        if (task == null) {
            DebugLog.getComm().e("task is null.");
        } else {
            future = ioExecutor.submit(task);
        }
        return future;
    }

    public Future<?> submitSerialTask(Runnable task) {
        // Unlike the other submit methods, a null task returns null without logging.
        return task == null ? null : serialExecutor.submit(task);
    }

    /**
     * The constructor is public, so each new ThreadManager starts six more pools of sizes 2, 1, 4,
     * 3, 1 and 1.
     */
    public ThreadManager() {
        socketExecutor = Executors.newFixedThreadPool(2);//最多2个socket任务
        singleExecutor = Executors.newFixedThreadPool(1);//单一线程
        taskExecutor = Executors.newFixedThreadPool(4);//4个以内其他的任务
        ioExecutor = Executors.newFixedThreadPool(3);//输入输出任务
        serialExecutor = Executors.newFixedThreadPool(1);//序列化任务
        backgroundExecutor = Executors.newFixedThreadPool(1);
    }

    public static ThreadManager getInstance() {
        // The unlocked check skips the lock once the instance exists; the second check inside the
        // lock stops two racing threads from both constructing one.
        if (instance == null) {
//            双重检测
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }
}
