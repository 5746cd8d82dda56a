package server.data.sync;

import server.socket.inter.ConnectSocketInfo;

/**
 * 功能说明: 实现该类的类必须能够自动帮数据回收
 */
public interface IDataSync
{
    /**
     * 数据到来的通知，使用完后，必须调用releaseDataObject
     * @param syncObj 数据同步对象
     * @param sender 发送方连接信息
     */
    public void dataArrived(SyncObj syncObj, ConnectSocketInfo sender);

    /**
     * 使用完数据后，必须使用该方法释放
     * @param syncObj 数据同步对象
     * @return 是否找到该数据，用于检测使用完后是否丢失
     */
    public boolean releaseDataObject(SyncObj syncObj);
}
