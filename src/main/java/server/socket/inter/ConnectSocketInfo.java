package server.socket.inter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

import com.lorvazo.base.InfoContainer;

/**
 * One client connection with the state its reader keeps on it. read never blocks: 0 when no data
 * has arrived, -1 once the peer has closed.
 */
public class ConnectSocketInfo extends InfoContainer
{
    private final SocketChannel channel;
    private final String socketDesc;
    private boolean reachedEnd = false;

    public ConnectSocketInfo(SocketChannel channel) throws IOException
    {
        this.channel = channel;
        this.socketDesc = String.valueOf(channel.getRemoteAddress());
        channel.configureBlocking(false);
    }

    public int read(ByteBuffer buff) throws IOException
    {
        if (!buff.hasRemaining())
        {
            return 0;
        }
        int n = channel.read(buff);
        if (n < 0)
        {
            reachedEnd = true;
        }
        return n;
    }

    /**
     * Writes the whole buffer.
     */
    public synchronized void writeData(ByteBuffer buff) throws IOException
    {
        while (buff.hasRemaining())
        {
            if (channel.write(buff) == 0)
            {
                Thread.yield();
            }
        }
    }

    public boolean isReachedEnd()
    {
        return reachedEnd;
    }

    public SocketChannel getChannel()
    {
        return channel;
    }

    public String getSocketDesc()
    {
        return socketDesc;
    }
}
