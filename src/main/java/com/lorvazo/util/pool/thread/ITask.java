/*
 * Work run by ThreadPool; getDesc names it in the log when execute throws.
 */
package com.lorvazo.util.pool.thread;

public interface ITask
{
    public Object getFlag();

    public String getDesc();

    public boolean execute() throws Exception;
}
