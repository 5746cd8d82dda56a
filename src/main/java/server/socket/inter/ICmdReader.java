package server.socket.inter;

/**
 * Splits a connection's bytes into commands. readCmd returns null while no command is complete.
 */
public interface ICmdReader
{
    public void init(Object caller);

    public CmdInfo[] readCmd(ConnectSocketInfo connInfo) throws Exception;
}
