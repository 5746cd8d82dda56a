/*
 * Runs ITask objects on a fixed set of worker threads that all take from one shared queue. Tasks
 * are wrapped in a Runnable and put straight into the executor's queue rather than passed to
 * execute, so the workers are started up front and the executor's rejection handling never comes
 * into play. The queue is bounded by PoolInfo.taskCapacity unless that is Integer.MAX_VALUE, in
 * which case it grows without limit. A task that throws is logged with its description, and the
 * worker carries on.
 */
package com.lorvazo.util.pool.thread;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import server.threadgroup.PoolInfo;

/**
 * A fixed number of workers taking tasks from one queue of at most taskCapacity tasks.
 */
public class ThreadPool
{
    public static final int SINGLE_TASK_LIST_POOL = 1;

    private final String name;
    private final ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> queue;

    public ThreadPool(final String name, final PoolInfo info)
    {
        this.name = name;
        // A capacity of 0 or below still gives a queue of one slot; only Integer.MAX_VALUE selects
        // the unbounded queue.
        queue = info.taskCapacity < Integer.MAX_VALUE ? new ArrayBlockingQueue<Runnable>(Math.max(1, info.taskCapacity))
                : new LinkedBlockingQueue<Runnable>();
        final AtomicInteger count = new AtomicInteger();
        // Core and maximum are both workersNumber, so the thread count stays fixed and the zero
        // keep-alive has no effect.
        executor = new ThreadPoolExecutor(info.workersNumber, info.workersNumber, 0, TimeUnit.SECONDS, queue, new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                // Threads are named after the pool with a running count, e.g. "gps-1", "gps-2" for
                // a pool named "gps".
                Thread t = new Thread(r, name + "-" + count.incrementAndGet());
                t.setDaemon(info.isDaemo);
                return t;
            }
        });
        // This is required: tasks bypass execute, and without it no worker would ever start to
        // take them from the queue.
        executor.prestartAllCoreThreads();
    }

    /**
     * Waits for room in the queue.
     */
    public void addTask(ITask task)
    {
        addTaskWithReturn(task, true);
    }

    /**
     * false when the pool is stopped, or the queue is full and isWait is false.
     */
    public boolean addTaskWithReturn(final ITask task, boolean isWait)
    {
        if (executor.isShutdown())
        {
            return false;
        }
        Runnable r = new Runnable()
        {
            public void run()
            {
                try
                {
                    // execute's boolean result is ignored.
                    task.execute();
                }
                catch (Exception e)
                {
                    // Catching here keeps a failing task from ending its worker thread; Errors are
                    // not caught.
                    System.out.println(name + ": task " + task.getDesc() + " failed");
                    e.printStackTrace();
                }
            }
        };
        try
        {
            if (isWait)
            {
                // put blocks until a slot is free; offer returns false at once when the queue is
                // full.
                queue.put(r);
                return true;
            }
            return queue.offer(r);
        }
        catch (InterruptedException e)
        {
            // The interrupt flag is restored so the caller can still see it.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void stop()
    {
        // Interrupts the workers and drops the tasks still queued without running them.
        executor.shutdownNow();
    }
}
