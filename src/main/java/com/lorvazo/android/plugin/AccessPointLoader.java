/*
 * Source that produces the list of access points to register.
 */
package com.lorvazo.android.plugin;

import java.util.List;

public interface AccessPointLoader {
	public List<AccessPoint> load() ;
}
