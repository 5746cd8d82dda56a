package com.lorvazo.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lorvazo.base.xml.XmlParser;

/**
 * The registry of running servers by name. main builds them from one config file:
 * &lt;servers&gt;&lt;server name class&gt;&lt;para name value/&gt;...&lt;/server&gt;...&lt;/servers&gt;,
 * and starts them in file order.
 */
public class ServerContainer
{
    private static ServerContainer singleInstance = new ServerContainer();
    private final Map<String, BasicServer> servers = new LinkedHashMap<String, BasicServer>();

    public static ServerContainer getSingleInstance()
    {
        return singleInstance;
    }

    public synchronized void addServer(BasicServer server)
    {
        servers.put(server.getServerName(), server);
    }

    public synchronized BasicServer getServer(String name)
    {
        return servers.get(name);
    }

    /**
     * Creates, names, registers and starts each server of the config in order; false when one
     * failed to start.
     */
    public boolean startServers(InputStream config) throws Exception
    {
        NodeList list = XmlParser.parse(config).getElementsByTagName("server");
        boolean allStarted = true;
        for (int i = 0; i < list.getLength(); i++)
        {
            Element e = (Element) list.item(i);
            BasicServer server = (BasicServer) Class.forName(e.getAttribute("class")).getDeclaredConstructor().newInstance();
            server.setServerName(e.getAttribute("name"));
            NodeList paras = e.getElementsByTagName("para");
            for (int j = 0; j < paras.getLength(); j++)
            {
                Element p = (Element) paras.item(j);
                server.addPara(p.getAttribute("name"), p.getAttribute("value"));
            }
            addServer(server);
            boolean started = server.startServer();
            System.out.println("Server " + server.getServerName() + (started ? " started" : " failed to start"));
            allStarted &= started;
        }
        return allStarted;
    }

    /**
     * Stops the servers in the reverse of their start order.
     */
    public synchronized void stopServers()
    {
        List<BasicServer> list = new ArrayList<BasicServer>(servers.values());
        for (int i = list.size() - 1; i >= 0; i--)
        {
            if (list.get(i).isRunning())
            {
                list.get(i).stopServer();
            }
        }
    }

    /**
     * args[0]: the config file; without it server_config.xml from the class path. Runs until the
     * process is ended, then stops the servers.
     */
    public static void main(String[] args) throws Exception
    {
        InputStream in = args.length > 0 ? new FileInputStream(new File(args[0]))
                : ServerContainer.class.getResourceAsStream("/server_config.xml");
        Runtime.getRuntime().addShutdownHook(new Thread()
        {
            public void run()
            {
                getSingleInstance().stopServers();
            }
        });
        try
        {
            getSingleInstance().startServers(in);
        }
        finally
        {
            in.close();
        }
        Thread.currentThread().join();
    }
}
