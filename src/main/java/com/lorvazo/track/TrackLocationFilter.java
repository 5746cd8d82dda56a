/*
 * Returns IGNORE_FLAG when the container's DEST_LOCATE_FLAG integer equals 1, and CONTINUE_FLAG
 * otherwise.
 */
package com.lorvazo.track;

import com.lorvazo.base.InfoContainer;

public class TrackLocationFilter implements TrackFilter{
	public int filterTrack(InfoContainer data){
		if(data.getInteger(TrackIO.DEST_LOCATE_FLAG).intValue()==1){
			return TrackFilter.IGNORE_FLAG;
		}
		return TrackFilter.CONTINUE_FLAG;
	}
}
