/*
 * Gives tasks a null flag and their class name as description.
 */
package com.lorvazo.util.pool.thread;

public abstract class BasicTask implements ITask
{
    public Object getFlag()
    {
        return null;
    }

    public String getDesc()
    {
        return getClass().getName();
    }
}
