package server.socket.inter;

import com.lorvazo.base.InfoContainer;

/**
 * One command read from a connection: its name under CMD_FLAG, its data under DATA_FLAG and its
 * connection under SOCKET_FLAG.
 */
public class CmdInfo extends InfoContainer
{
    public static final Object CMD_FLAG = new Object();
    public static final Object SOCKET_FLAG = new Object();
    public static final Object DATA_FLAG = new Object();
}
