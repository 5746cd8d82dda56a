/*
 * Stores arbitrary values in one synchronized map; the typed getters read through getInfo and then
 * convert or cast the stored object.
 */
package com.lorvazo.base;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A bag of values under String or Object keys; the typed getters give null for an absent key.
 */
public class InfoContainer
{
    /**
     * Keys match by equals, so the String "7" and the Integer 7 are separate entries.
     */
    private final Map<Object, Object> infos = new HashMap<Object, Object>();

    public synchronized void setInfo(Object key, Object value)
    {
        infos.put(key, value);
    }

    public synchronized Object getInfo(Object key)
    {
        return infos.get(key);
    }

    public synchronized Object removeInfo(Object key)
    {
        return infos.remove(key);
    }

    public Integer getInteger(Object key)
    {
        Object o = getInfo(key);
        // Any Number is narrowed, so a stored Double 2.7 gives 2; a non-Number value throws
        // ClassCastException.
        return o == null ? null : (o instanceof Integer ? (Integer) o : Integer.valueOf(((Number) o).intValue()));
    }

    public Long getLong(Object key)
    {
        Object o = getInfo(key);
        return o == null ? null : (o instanceof Long ? (Long) o : Long.valueOf(((Number) o).longValue()));
    }

    public Double getDouble(Object key)
    {
        Object o = getInfo(key);
        return o == null ? null : (o instanceof Double ? (Double) o : Double.valueOf(((Number) o).doubleValue()));
    }

    public Date getDate(Object key)
    {
        // Cast only: a stored value that is not a Date throws ClassCastException.
        return (Date) getInfo(key);
    }

    public String getString(Object key)
    {
        Object o = getInfo(key);
        // Works for a value of any type; a stored Integer 7 gives "7".
        return o == null ? null : o.toString();
    }
}
