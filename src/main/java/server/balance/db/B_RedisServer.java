/*
 * Balancer stub that only marks itself running and reports success.
 */
package server.balance.db;

import com.lorvazo.server.BasicServer;

public class B_RedisServer extends BasicServer
{
    public boolean startServer()
    {
        isRunning = true;
        return isRunning();
    }
}
