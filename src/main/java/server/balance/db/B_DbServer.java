/*
 * Owns an array of database connection pools built from one flat parameter set, and routes
 * connection requests to a pool chosen either by array index or by a configured integer type.
 * startServer reads db_num, creates one NetDbServer per slot, copies that slot's suffixed
 * parameters into it under plain names, and starts it. The shared array and the running flag then
 * gate every accessor. Index-based methods return -1 or null when the server is not running or the
 * index is out of range, while type-based methods scan the pools in array order.
 */
package server.balance.db;

import com.lorvazo.server.BasicServer;
import com.lorvazo.util.pool.db.DbConnPool;

import server.db.DbServer;

public class B_DbServer extends BasicServer
{
    /**
     * Parameter key prefix that gives a pool its type; a slot without this key keeps type 0.
     */
    private final static String DB_TYPE_FLAG = "db_type";

    /**
     * Created eagerly when the class loads, so all callers share this one instance and the
     * parameters added to it.
     */
    private static B_DbServer singleInstance = new B_DbServer();

    /**
     * One pool per configured database, filled by startServer; it stays null until then and may
     * hold null slots after a failed start.
     */
    private NetDbServer [] dbServerArr = null;

    public static B_DbServer getSingleInstance()
    {
        return singleInstance;
    }

    /**
     * Adds a per-pool type tag to DbServer; the underscore methods reach the inherited start and
     * stop, which the overrides below turn into no-ops.
     */
    private class NetDbServer extends DbServer
    {
        /**
         * Compared by the WithDbType lookups.
         */
        int dbType = 0;

        public int getDbType()
        {
            return dbType;
        }

        /**
         * Calls DbServer's real startup, going around the override below that only returns false.
         */
        public boolean _startServer()
        {
            return super.startServer();
        }

        public void _stopServer()
        {
            super.stopServer();
        }

        // Lifecycle is driven only through _startServer/_stopServer by the owner.
        public boolean startServer()
        {
            return false;
        }

        public void stopServer()
        {
        }
    }

    public boolean startServer()
    {
        Integer dbNum = getIntegerPara("db_num");
        if (dbNum == null)
        {
            // A missing db_num means a single pool; a value of zero builds an empty array, and no
            // pool is started.
            dbNum = new Integer(1);

        }
        dbServerArr = new NetDbServer[dbNum.intValue()];

        // Set before the loop so each pool's start result can be ANDed into it; one failed pool
        // makes the next pass return false, which leaves the remaining slots null.
        isRunning = true;
        for (int i = 0; i < dbNum.intValue(); i ++)
        {
            if (! isRunning())
            {
                return false;
            }

            NetDbServer tempDbServer;
            dbServerArr[i] = tempDbServer = new NetDbServer();
            // Slot 0 reads unsuffixed keys unless url-1 exists, and later slots always use -N.
            // With db_num 3 and no url-1 the pools read url, url-2 and url-3; with url-1 set they
            // read url-1, url-2 and url-3.
            String indexFlag = "";
            if (i != 0 || getStringPara("url-1") != null)
            {
                indexFlag = "-"+(i+1);
            }

            Integer dbType = getIntegerPara(DB_TYPE_FLAG+indexFlag);
            if (dbType != null)
            {
                tempDbServer.dbType = dbType.intValue();
            }

            // Each setting is stored under its plain name, so every pool sees the same keys
            // whatever its slot.
            tempDbServer.addPara("driver", getStringPara("driver"+indexFlag));
            tempDbServer.addPara("url", getStringPara("url"+indexFlag));
            tempDbServer.addPara("url_bak", getStringPara("url_bak"+indexFlag));
            tempDbServer.addPara("user", getStringPara("user"+indexFlag));
            tempDbServer.addPara("pwd", getStringPara("pwd"+indexFlag));

            tempDbServer.addPara("init_num", getStringPara("init_num"+indexFlag));
            tempDbServer.addPara("min_num", getStringPara("min_num"+indexFlag));
            tempDbServer.addPara("max_num", getStringPara("max_num"+indexFlag));

            tempDbServer.addPara("wait_time", getStringPara("wait_time"+indexFlag));
            tempDbServer.addPara("use_time", getStringPara("use_time"+indexFlag));
            tempDbServer.addPara("max_idle_time", getStringPara("max_idle_time"+indexFlag));
            tempDbServer.addPara("detect_cycle_time", getStringPara("detect_cycle_time"+indexFlag));

            tempDbServer.addPara("database_type", getStringPara("database_type"+indexFlag));

            tempDbServer.addPara("enable_stack", getStringPara("enable_stack"+indexFlag));

            tempDbServer.addPara("heart_sql", getStringPara("heart_sql"+indexFlag));
            tempDbServer.addPara("is_only_read", getStringPara("is_only_read"+indexFlag));

            isRunning &= tempDbServer._startServer();
        }

        return isRunning();
    }

    public void stopServer()
    {
        super.stopServer();

        if (dbServerArr != null)
        {
            for (int i = 0; i < dbServerArr.length; i ++)
            {
                // pools after a failed one were never built
                if (dbServerArr[i] != null)
                {
                    dbServerArr[i]._stopServer();
                }
            }
        }
    }

    /**
     * Index 0 is the pool used by every index-less overload.
     */
    public int getConnNum()
    {
        return getConnNum(0);
    }

    public int getConnNum(int index)
    {
        // isRunning is tested first, so the array, null before startServer, is not read; the
        // result is -1 when stopped or when the index is outside the array.
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index].getConnNum():-1;
    }

    public int getIdleNum()
    {
        return getIdleNum(0);
    }

    public int getIdleNum(int index)
    {
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index].getIdleNum():-1;
    }

    public DbConnPool.DbHandle getConn()
    {
        return getConn(0);
    }

    public DbConnPool.DbHandle getConn(int index)
    {
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index].getConn():null;
    }

    /**
     * Tries each pool whose type matches, in array order, and returns the first non-null handle.
     * The result is null if no pool has the type or every matching pool yields null. With types
     * 11, 12 and 13, a request for 13 skips two pools and asks only the third.
     */
    public DbConnPool.DbHandle getConnWithDbType(int type)
    {
        if (! isRunning())
        {
            return null;
        }
        DbConnPool.DbHandle tempHandle = null;
        for (int i = 0; i < dbServerArr.length; i ++)
        {
            if (dbServerArr[i].getDbType() != type)
            {
                continue;
            }

            tempHandle = dbServerArr[i].getConn();
            if (tempHandle != null)
            {
                break;
            }
        }

        return tempHandle;
    }

    public DbServer getDbServer(int index)
    {
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index]:null;
    }

    /**
     * Returns the first pool with the type without checking whether it can supply a connection,
     * unlike the handle lookups.
     */
    public DbServer getDbServerWithDbType(int type)
    {
        if (! isRunning())
        {
            return null;
        }

        for (int i = 0; i < dbServerArr.length; i ++)
        {
            if (dbServerArr[i].getDbType() != type)
            {
                continue;
            }

            return dbServerArr[i];
        }

        return null;
    }

    public DbConnPool.DbHandle getConnWithWaitTime(int waitTime)
    {
        return getConnWithWaitTime(0, waitTime);
    }

    public DbConnPool.DbHandle getConnWithWaitTime(int index, int waitTime)
    {
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index].getConnWithWaitTime(waitTime):null;
    }

    /**
     * Same scan as getConnWithDbType, passing the wait time to each matching pool.
     */
    public DbConnPool.DbHandle getConnWithWaitTimeAndDbType(
            int type, int waitTime)
    {
        if (! isRunning())
        {
            return null;
        }

        DbConnPool.DbHandle tempHandle = null;
        for (int i = 0; i < dbServerArr.length; i ++)
        {
            if (dbServerArr[i].getDbType() != type)
            {
                continue;
            }

            tempHandle = dbServerArr[i].getConnWithWaitTime(waitTime);
            if (tempHandle != null)
            {
                break;
            }
        }

        return tempHandle;
    }

    public DbConnPool.DbHandle getConnWithUseTime(long useTime)
    {
        return getConnWithUseTime(0, useTime);
    }

    public DbConnPool.DbHandle getConnWithUseTime(int index, long useTime)
    {
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index].getConnWithUseTime(useTime):null;
    }

    /**
     * Same scan as getConnWithDbType, passing the use time to each matching pool.
     */
    public DbConnPool.DbHandle getConnWithUseTimeAndDbType(
            int type, long useTime)
    {
        if (! isRunning())
        {
            return null;
        }

        DbConnPool.DbHandle tempHandle = null;
        for (int i = 0; i < dbServerArr.length; i ++)
        {
            if (dbServerArr[i].getDbType() != type)
            {
                continue;
            }

            tempHandle = dbServerArr[i].getConnWithUseTime(useTime);
            if (tempHandle != null)
            {
                break;
            }
        }

        return tempHandle;
    }

    public DbConnPool.DbHandle getConn(int waitTime, long useTime)
    {
        return getConn(0, waitTime, useTime);
    }

    public DbConnPool.DbHandle getConn(int index, int waitTime, long useTime)
    {
        return (isRunning() && index >= 0 && index < dbServerArr.length)?
                dbServerArr[index].getConn(waitTime, useTime):null;
    }

    /**
     * Combines both limits; a matching pool that returns null lets the scan try the next pool of
     * the same type.
     */
    public DbConnPool.DbHandle getConnWithDbType(
            int type, int waitTime, long useTime)
    {
        if (! isRunning())
        {
            return null;
        }

        DbConnPool.DbHandle tempHandle = null;
        for (int i = 0; i < dbServerArr.length; i ++)
        {
            if (dbServerArr[i].getDbType() != type)
            {
                continue;
            }

            tempHandle = dbServerArr[i].getConn(waitTime, useTime);
            if (tempHandle != null)
            {
                break;
            }
        }

        return tempHandle;
    }

    /**
     * Ignores null, so a handle from a failed acquisition can be passed straight back.
     */
    public void releaseConn(DbConnPool.DbHandle dbHandle)
    {
        if (dbHandle != null)
        {
            dbHandle.releaseConn();
        }
    }

    /**
     * Demo run: three pools that share one connection setting but are tagged with types 11, 12 and
     * 13, followed by a type-13 request.
     */
    public static void main (String [] argv) throws Exception
    {
        getSingleInstance().addPara("db_num", "3");
        // -Ddb.driver, -Ddb.url, -Ddb.user and -Ddb.pwd point the demo at another database
        String driver = System.getProperty("db.driver", "oracle.jdbc.driver.OracleDriver");
        String url = System.getProperty("db.url", "jdbc:oracle:thin:@192.168.0.31:1521:demo");
        String user = System.getProperty("db.user", "demo_user");
        String pwd = System.getProperty("db.pwd", "<db_password>");

        // The empty suffix for the first pool works because url-1 is never set, so slot 0 reads
        // unsuffixed keys.
        String postFlag = "";
        getSingleInstance().addPara("driver"+postFlag, driver);
        getSingleInstance().addPara("url"+postFlag, url);
        getSingleInstance().addPara("user"+postFlag, user);
        getSingleInstance().addPara("pwd"+postFlag, pwd);
        getSingleInstance().addPara("init_num"+postFlag, "2");
        getSingleInstance().addPara("min_num"+postFlag, "2");
        getSingleInstance().addPara("max_num"+postFlag, "5");
        getSingleInstance().addPara(DB_TYPE_FLAG+postFlag, "11");


        postFlag = "-2";
        getSingleInstance().addPara("driver"+postFlag, driver);
        getSingleInstance().addPara("url"+postFlag, url);
        getSingleInstance().addPara("user"+postFlag, user);
        getSingleInstance().addPara("pwd"+postFlag, pwd);
        getSingleInstance().addPara("init_num"+postFlag, "2");
        getSingleInstance().addPara("min_num"+postFlag, "2");
        getSingleInstance().addPara("max_num"+postFlag, "5");
        getSingleInstance().addPara(DB_TYPE_FLAG+postFlag, "12");


        postFlag = "-3";
        getSingleInstance().addPara("driver"+postFlag, driver);
        getSingleInstance().addPara("url"+postFlag, url);
        getSingleInstance().addPara("user"+postFlag, user);
        getSingleInstance().addPara("pwd"+postFlag, pwd);
        getSingleInstance().addPara("init_num"+postFlag, "2");
        getSingleInstance().addPara("min_num"+postFlag, "2");
        getSingleInstance().addPara("max_num"+postFlag, "5");
        getSingleInstance().addPara(DB_TYPE_FLAG+postFlag, "13");


        getSingleInstance().startServer();
        // Types are scanned in slot order, so this handle comes from the third pool or is null.
        DbConnPool.DbHandle conn =
                getSingleInstance().getConnWithDbType(13);
        System.out.println(conn);
        // Keeps the process alive ten seconds after the handle is printed.
        Thread.sleep(10000);
    }
}
