/*
 * BaseTask for work without database access: createDAO returns null for every class and
 * closeAllDAO does nothing.
 */
package com.lorvazo.android.connection;

import com.lorvazo.android.database.BaseDatabase;
import com.lorvazo.android.pool.thread.BaseTask;

public abstract class NoDatabaseOperationTask extends BaseTask
{

    @Override
    protected BaseDatabase createDAO(Class<?> SQLQueryInfoClass)
    {
        return null;
    }

    @Override
    protected void closeAllDAO()
    {

    }

}
