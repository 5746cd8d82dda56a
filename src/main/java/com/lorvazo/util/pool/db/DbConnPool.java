package com.lorvazo.util.pool.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A pool of JDBC connections between a minimum and a maximum count. A handle may be waited for
 * (waitTime ms) and is taken back by the detector once held longer than its use time. Idle
 * connections beyond the minimum are closed after maxIdleTime; the rest are kept alive with the
 * heart SQL. When the main URL cannot be reached, the backup URL is tried.
 */
public class DbConnPool
{
    private final String url;
    private final String urlBak;
    private final String user;
    private final String pwd;
    private final int minNum;
    private final int maxNum;
    private final long maxIdleTime;
    private final String heartSql;
    private final boolean readOnly;
    private final LinkedList<DbHandle> idle = new LinkedList<DbHandle>();
    private final List<DbHandle> used = new ArrayList<DbHandle>();
    private final Timer detector = new Timer("DbConnPool detector", true);
    private boolean closed = false;

    /** A connection lent out by the pool. */
    public class DbHandle
    {
        private final Connection conn;
        private long lendTime;
        private long useTime;
        private long idleSince = System.currentTimeMillis();

        private DbHandle(Connection conn)
        {
            this.conn = conn;
        }

        public Connection getConnection()
        {
            return conn;
        }

        /**
         * Gives the connection back to the pool.
         */
        public void releaseConn()
        {
            DbConnPool.this.release(this);
        }
    }

    public DbConnPool(String url, String urlBak, String user, String pwd, int initNum, int minNum, int maxNum,
            long maxIdleTime, long detectCycleTime, String heartSql, boolean readOnly) throws SQLException
    {
        this.url = url;
        this.urlBak = urlBak;
        this.user = user;
        this.pwd = pwd;
        this.minNum = minNum;
        this.maxNum = maxNum;
        this.maxIdleTime = maxIdleTime;
        this.heartSql = heartSql;
        this.readOnly = readOnly;
        for (int i = 0; i < Math.min(Math.max(initNum, minNum), maxNum); i++)
        {
            idle.add(new DbHandle(open()));
        }
        detector.schedule(new TimerTask()
        {
            public void run()
            {
                detect();
            }
        }, detectCycleTime, detectCycleTime);
    }

    private Connection open() throws SQLException
    {
        Connection conn;
        try
        {
            conn = DriverManager.getConnection(url, user, pwd);
        }
        catch (SQLException e)
        {
            if (urlBak == null)
            {
                throw e;
            }
            conn = DriverManager.getConnection(urlBak, user, pwd);
        }
        conn.setReadOnly(readOnly);
        return conn;
    }

    /**
     * A free connection, a new one while below the maximum, or, waiting up to waitTime ms, one
     * given back; null when none came. useTime ms (0 for no limit) is how long it may be held.
     */
    public synchronized DbHandle getConn(int waitTime, long useTime)
    {
        long end = System.currentTimeMillis() + waitTime;
        while (!closed)
        {
            DbHandle h = idle.pollFirst();
            if (h == null && used.size() < maxNum)
            {
                try
                {
                    h = new DbHandle(open());
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }
            if (h != null)
            {
                h.lendTime = System.currentTimeMillis();
                h.useTime = useTime;
                used.add(h);
                return h;
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0)
            {
                return null;
            }
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    synchronized void release(DbHandle h)
    {
        if (used.remove(h))
        {
            h.idleSince = System.currentTimeMillis();
            if (closed)
            {
                close(h);
            }
            else
            {
                idle.addLast(h);
                notifyAll();
            }
        }
    }

    public synchronized int getConnNum()
    {
        return idle.size() + used.size();
    }

    public synchronized int getIdleNum()
    {
        return idle.size();
    }

    /**
     * Takes back handles held past their use time, closes idle ones beyond the minimum, and runs
     * the heart SQL on the others.
     */
    synchronized void detect()
    {
        long now = System.currentTimeMillis();
        for (DbHandle h : new ArrayList<DbHandle>(used))
        {
            if (h.useTime > 0 && now - h.lendTime > h.useTime)
            {
                System.out.println("DbConnPool: a connection held over " + h.useTime + " ms is taken back");
                used.remove(h);
                close(h);
            }
        }
        for (DbHandle h : new ArrayList<DbHandle>(idle))
        {
            if (getConnNum() > minNum && maxIdleTime > 0 && now - h.idleSince > maxIdleTime)
            {
                idle.remove(h);
                close(h);
            }
            else if (heartSql != null)
            {
                try
                {
                    Statement st = h.conn.createStatement();
                    try
                    {
                        st.execute(heartSql);
                    }
                    finally
                    {
                        st.close();
                    }
                }
                catch (SQLException e)
                {
                    idle.remove(h);
                    close(h);
                }
            }
        }
        notifyAll();
    }

    private static void close(DbHandle h)
    {
        try
        {
            h.conn.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    public synchronized void close()
    {
        closed = true;
        detector.cancel();
        for (DbHandle h : idle)
        {
            close(h);
        }
        idle.clear();
        notifyAll();
    }
}
