/*
 * Keeps one process-wide registry of ThreadPools by name.
 */
package server.threadgroup;

import java.util.HashMap;
import java.util.Map;

import com.lorvazo.util.pool.thread.ThreadPool;

/**
 * The named thread pools of the process.
 */
public class ThreadPoolGroupServer
{
    private static ThreadPoolGroupServer singleInstance = new ThreadPoolGroupServer();
    private final Map<String, ThreadPool> pools = new HashMap<String, ThreadPool>();

    public static ThreadPoolGroupServer getSingleInstance()
    {
        return singleInstance;
    }

    /**
     * A name already in use throws rather than replacing its pool, so a running pool is never
     * orphaned.
     */
    public synchronized ThreadPool createThreadPool(String name, PoolInfo info) throws Exception
    {
        if (pools.containsKey(name))
        {
            throw new Exception("Thread pool " + name + " already exists");
        }
        ThreadPool pool = new ThreadPool(name, info);
        pools.put(name, pool);
        return pool;
    }

    /**
     * An unknown name is ignored; after removal, the name can be reused.
     */
    public synchronized void removeThreadPool(String name)
    {
        ThreadPool pool = pools.remove(name);
        if (pool != null)
        {
            pool.stop();
        }
    }
}
