/*
 * A one-method filter contract over an InfoContainer that answers with one of three flag
 * constants.
 */
package com.lorvazo.track;

import com.lorvazo.base.InfoContainer;

public interface TrackFilter{
	static final public int CONTINUE_FLAG=1;
	static final public int IGNORE_FLAG=2;
	static final public int BREAK_FLAG=3;
	
	public int filterTrack(InfoContainer data);
}
