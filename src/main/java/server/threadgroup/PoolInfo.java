package server.threadgroup;

/**
 * How a pool of ThreadPoolGroupServer is built: its type, worker count, queue capacity, and
 * whether its threads are daemons.
 */
public class PoolInfo
{
    public int poolType;
    public int workersNumber = 1;
    public int taskCapacity = Integer.MAX_VALUE;
    public boolean isDaemo = true;

    public PoolInfo()
    {
    }

    public PoolInfo(int poolType, int workersNumber, int taskCapacity, boolean isDaemo)
    {
        this.poolType = poolType;
        this.workersNumber = workersNumber;
        this.taskCapacity = taskCapacity;
        this.isDaemo = isDaemo;
    }
}
