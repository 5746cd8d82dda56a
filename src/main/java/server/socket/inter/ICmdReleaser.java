package server.socket.inter;

/**
 * Acts on each command read by the server.
 */
public interface ICmdReleaser
{
    public void init(Object caller);

    public void releaseCmd(CmdInfo info);
}
