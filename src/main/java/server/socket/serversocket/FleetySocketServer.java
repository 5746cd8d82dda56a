/*
 * Accepts TCP clients on one selector thread and turns each connection's incoming bytes into
 * commands through a single configured reader. Every command, and a synthetic "connect" or
 * "disconnect" command for each connection, goes to all releasers in the order they were
 * configured, on that same thread. Each connection is registered with its ConnectSocketInfo
 * attached, so the read step can find its state again from the selection key. A connection is
 * closed on end of stream or when either the reader or a releaser throws.
 */
package server.socket.serversocket;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lorvazo.server.BasicServer;

import server.socket.inter.CmdInfo;
import server.socket.inter.ConnectSocketInfo;
import server.socket.inter.ICmdReader;
import server.socket.inter.ICmdReleaser;

/**
 * A terminal socket server. Paras: port, ip (optional), reader (an ICmdReader class) and releaser
 * (ICmdReleaser classes, repeatable). Each connection's bytes go to the reader, each command it
 * returns to every releaser, along with "connect" and "disconnect" commands. A connection whose
 * reader throws is closed.
 */
public class FleetySocketServer extends BasicServer
{
    /**
     * One instance serves every connection, so anything it keeps per connection belongs on the
     * ConnectSocketInfo it is given.
     */
    private ICmdReader reader;
    private final List<ICmdReleaser> releasers = new ArrayList<ICmdReleaser>();
    private Selector selector;
    private ServerSocketChannel serverChannel;
    private Thread worker;

    public boolean startServer()
    {
        try
        {
            reader = (ICmdReader) Class.forName(getStringPara("reader")).getDeclaredConstructor().newInstance();
            reader.init(this);
            // The releaser para may be one value or a List when repeated; both end up in names,
            // and with none configured, commands are read and then dropped.
            Object para = getPara("releaser");
            List<Object> names = new ArrayList<Object>();
            if (para instanceof List)
            {
                names.addAll((List<?>) para);
            }
            else if (para != null)
            {
                names.add(para);
            }
            for (Object name : names)
            {
                // Each class needs a public no-argument constructor; any failure here makes
                // startServer return false.
                ICmdReleaser releaser = (ICmdReleaser) Class.forName(name.toString()).getDeclaredConstructor().newInstance();
                releaser.init(this);
                releasers.add(releaser);
            }
            String ip = getStringPara("ip");
            selector = Selector.open();
            serverChannel = ServerSocketChannel.open();
            // Without ip it binds to all local addresses; a missing port fails on unboxing and is
            // caught below.
            serverChannel.bind(ip == null ? new InetSocketAddress(getIntegerPara("port")) : new InetSocketAddress(ip, getIntegerPara("port")));
            // Non-blocking mode is required before a channel can be registered with a selector.
            serverChannel.configureBlocking(false);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        // Set before the worker starts, so serve's loop does not exit immediately.
        isRunning = true;
        worker = new Thread(new Runnable()
        {
            public void run()
            {
                serve();
            }
        }, "FleetySocketServer-" + getServerName());
        // As a daemon, the worker does not keep the JVM alive on its own.
        worker.setDaemon(true);
        worker.start();
        System.out.println("Socket server " + getServerName() + " listening on " + getLocalPort());
        return true;
    }

    public int getLocalPort()
    {
        // Reports the bound port, which differs from the para when port 0 asks for any free port.
        return serverChannel.socket().getLocalPort();
    }

    public void stopServer()
    {
        super.stopServer();
        try
        {
            // Closing the selector wakes the worker from select, and its next select throws; serve
            // prints that only while isRunning is still true.
            selector.close();
            serverChannel.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void serve()
    {
        while (isRunning)
        {
            try
            {
                // Blocks until at least one channel is ready or the selector is woken.
                selector.select();
                Iterator<SelectionKey> itr = selector.selectedKeys().iterator();
                while (itr.hasNext())
                {
                    SelectionKey key = itr.next();
                    // The selector never clears its selected set by itself; without this, a key
                    // that was already handled would be processed again in the next round.
                    itr.remove();
                    if (key.isAcceptable())
                    {
                        accept();
                    }
                    else if (key.isReadable())
                    {
                        readCommands(key);
                    }
                }
            }
            catch (Exception e)
            {
                // Errors from accept or select end only the current round; the loop keeps serving.
                if (isRunning)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private void accept() throws IOException
    {
        SocketChannel channel = serverChannel.accept();
        // A non-blocking accept returns null when no connection is pending.
        if (channel == null)
        {
            return;
        }
        ConnectSocketInfo connInfo = new ConnectSocketInfo(channel);
        channel.register(selector, SelectionKey.OP_READ, connInfo);
        // "connect" is sent only after the channel is registered, so releasers may already write
        // to the connection.
        release(connInfo, "connect");
    }

    private void readCommands(SelectionKey key)
    {
        ConnectSocketInfo connInfo = (ConnectSocketInfo) key.attachment();
        try
        {
            // null means no command is complete yet; the reader keeps any partial bytes on its own
            // side.
            CmdInfo[] cmds = reader.readCmd(connInfo);
            if (cmds != null)
            {
                for (CmdInfo cmd : cmds)
                {
                    for (ICmdReleaser releaser : releasers)
                    {
                        // This call sits inside the try, so a releaser that throws also closes the
                        // connection.
                        releaser.releaseCmd(cmd);
                    }
                }
            }
            // End of stream is checked after dispatching, so the commands from the final read are
            // still delivered.
            if (connInfo.isReachedEnd())
            {
                close(key, connInfo);
            }
        }
        catch (Exception e)
        {
            System.out.println(connInfo.getSocketDesc() + " closed: " + e);
            close(key, connInfo);
        }
    }

    private void close(SelectionKey key, ConnectSocketInfo connInfo)
    {
        // Cancelling the key stops the selector from reporting the channel again.
        key.cancel();
        try
        {
            connInfo.getChannel().close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Releasers learn of the disconnect only after the channel is closed, so they can no
        // longer write to it.
        release(connInfo, "disconnect");
    }

    private void release(ConnectSocketInfo connInfo, String cmd)
    {
        // Synthetic commands carry no DATA_FLAG entry, only the command name and the connection.
        CmdInfo info = new CmdInfo();
        info.setInfo(CmdInfo.CMD_FLAG, cmd);
        info.setInfo(CmdInfo.SOCKET_FLAG, connInfo);
        for (ICmdReleaser releaser : releasers)
        {
            releaser.releaseCmd(info);
        }
    }
}
