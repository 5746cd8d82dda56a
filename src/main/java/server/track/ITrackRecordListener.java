package server.track;

import com.lorvazo.base.InfoContainer;

/**
 * Told the outcome of a stored track point: errorCode 0 ok, 1 server or database unavailable, 2
 * coordinates out of range.
 */
public interface ITrackRecordListener
{
    public void result(boolean isSuccess, InfoContainer trackInfo, int errorCode);
}
