package com.lorvazo.util.pool.db.redis;

/**
 * A record of a "table" kept as a Redis hash: the hash is the table name, the field the uid (null
 * for the whole table) and the value the record's JSON text.
 */
public abstract class RedisTableBean implements Cloneable
{
    public abstract String getTableName();

    public abstract String getUid();

    public abstract String toJSONString();

    public abstract void parseJSONString(String json) throws Exception;

    /**
     * An empty record of the same table, filled by parseJSONString.
     */
    public RedisTableBean clone() throws CloneNotSupportedException
    {
        return (RedisTableBean) super.clone();
    }
}
