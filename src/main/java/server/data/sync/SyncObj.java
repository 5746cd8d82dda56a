package server.data.sync;

/**
 * 数据同步对象
 */
public class SyncObj
{
}
