package com.lorvazo.track;

/**
 * Keys of a track point in an InfoContainer, as MongoTrackServer stores and reads them.
 */
public class TrackIO
{
    public static final String DEST_LO_FLAG = "lo";
    public static final String DEST_LA_FLAG = "la";
    /**
     * 1 when the point has no GPS fix.
     */
    public static final String DEST_LOCATE_FLAG = "locate";
}
