/*
 * Reads the JDBC settings from its paras and builds one DbConnPool when started, then hands out
 * connection handles from it. The driver class is loaded first, and the pool opens its initial
 * connections inside its constructor, so a bad driver, URL or login fails startServer, which
 * returns false. The getConn variants differ only in which of the wait and use times they take
 * from the caller and which from the configured defaults.
 */
package server.db;

import com.lorvazo.server.BasicServer;
import com.lorvazo.util.pool.db.DbConnPool;

/**
 * A JDBC connection pool as a server. Paras: driver, url, url_bak, user, pwd, init_num, min_num,
 * max_num, wait_time (ms a getConn waits, default 0), use_time (ms a connection may be held, 0 no
 * limit), max_idle_time (ms, default 60000), detect_cycle_time (ms, default 5000), heart_sql,
 * is_only_read.
 */
public class DbServer extends BasicServer
{
    private DbConnPool pool = null;
    private int waitTime = 0;
    private long useTime = 0;

    /**
     * A missing para yields the default, so every setting except the driver and the URLs is
     * optional.
     */
    private int intPara(String name, int def)
    {
        Integer v = getIntegerPara(name);
        return v == null ? def : v.intValue();
    }

    public boolean startServer()
    {
        try
        {
            // Loading the class lets the driver register itself with DriverManager, which the pool
            // relies on to open connections.
            Class.forName(getStringPara("driver"));
            waitTime = intPara("wait_time", 0);
            useTime = intPara("use_time", 0);
            // Defaults chain together: init_num defaults to min_num, and max_num to at least 10
            // (min_num 1 gives 10, min_num 15 gives 15).
            int minNum = intPara("min_num", 1);
            // Boolean.parseBoolean is false for a missing is_only_read, so connections are
            // read-write unless the para says otherwise.
            pool = new DbConnPool(getStringPara("url"), getStringPara("url_bak"), getStringPara("user"), getStringPara("pwd"),
                    intPara("init_num", minNum), minNum, intPara("max_num", Math.max(minNum, 10)), intPara("max_idle_time", 60000),
                    intPara("detect_cycle_time", 5000), getStringPara("heart_sql"), Boolean.parseBoolean(getStringPara("is_only_read")));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        isRunning = true;
        return true;
    }

    public void stopServer()
    {
        // The pool closes its idle connections right away; handles already lent out are closed as
        // they are released.
        super.stopServer();
        if (pool != null)
        {
            pool.close();
            pool = null;
        }
    }

    public int getConnNum()
    {
        // -1 signals a server that is not running, so a caller can tell it apart from an empty
        // pool.
        return isRunning() ? pool.getConnNum() : -1;
    }

    public int getIdleNum()
    {
        return isRunning() ? pool.getIdleNum() : -1;
    }

    public DbConnPool.DbHandle getConn()
    {
        return getConn(waitTime, useTime);
    }

    public DbConnPool.DbHandle getConnWithWaitTime(int waitTime)
    {
        return getConn(waitTime, useTime);
    }

    public DbConnPool.DbHandle getConnWithUseTime(long useTime)
    {
        return getConn(waitTime, useTime);
    }

    public DbConnPool.DbHandle getConn(int waitTime, long useTime)
    {
        // null both when the server is not running and when the pool could not supply a connection
        // in time.
        return isRunning() ? pool.getConn(waitTime, useTime) : null;
    }
}
