/*
 * Abstract base for servers configured by string parameters. isRunning is a protected flag for
 * subclasses, which implement startServer; stopServer here only clears the flag. Parameters are
 * kept in one map guarded by this object's lock, and the typed getters read through getPara.
 */
package com.lorvazo.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every server: named, configured by paras, started and stopped. A para added twice under
 * one name becomes a List of its values.
 */
public abstract class BasicServer
{
    protected boolean isRunning = false;
    private String serverName;
    private final Map<String, Object> paras = new HashMap<String, Object>();

    public abstract boolean startServer();

    public void stopServer()
    {
        isRunning = false;
    }

    public boolean isRunning()
    {
        return isRunning;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    @SuppressWarnings("unchecked")
    public synchronized void addPara(String name, String value)
    {
        if (!paras.containsKey(name))
        {
            paras.put(name, value);
            return;
        }
        // For example, addPara("port","80") stores "80". A second addPara("port","81") replaces it
        // with the list ["80","81"], and a third call appends to that list.
        Object old = paras.get(name);
        List<Object> list;
        if (old instanceof List)
        {
            list = (List<Object>) old;
        }
        else
        {
            list = new ArrayList<Object>();
            list.add(old);
            paras.put(name, list);
        }
        list.add(value);
    }

    public synchronized Object getPara(String name)
    {
        return paras.get(name);
    }

    public String getStringPara(String name)
    {
        Object o = getPara(name);
        return o == null ? null : o.toString();
    }

    public Integer getIntegerPara(String name)
    {
        String s = getStringPara(name);
        // An absent or blank para gives null. A para given twice yields its list's text "[80,
        // 81]", which Integer.valueOf rejects with NumberFormatException.
        return s == null || s.trim().length() == 0 ? null : Integer.valueOf(s.trim());
    }
}
