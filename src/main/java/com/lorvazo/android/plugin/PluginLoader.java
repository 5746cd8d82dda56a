/*
 * Source that produces a list of plugin instances.
 */
package com.lorvazo.android.plugin;

import java.util.List;

public interface PluginLoader {
	public List<Plugin> load() ;
}
