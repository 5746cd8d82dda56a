/*
 * Extension slot that is keyed by its identification and receives plugins through plug.
 */
package com.lorvazo.android.plugin;

public interface AccessPoint {
	public Object getIdentification() ;
	public void plug(Plugin plugin) ;
}
