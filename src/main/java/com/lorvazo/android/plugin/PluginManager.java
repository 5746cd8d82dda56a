/*
 * Keeps one shared registry that links plugins to access points. Access points are stored by
 * identification, and the first one for each key is kept. To install a plugin, the manager looks
 * up the point named by plugTo, hands the plugin over through plug, and records it in a list for
 * that point. Access points must be registered before their plugins, or the plugin is skipped with
 * a console message.
 */
package com.lorvazo.android.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginManager {
	private static PluginManager instance = new PluginManager() ;
	private Map<Object,AccessPoint> accessPoints = new HashMap<Object,AccessPoint>() ;
	private Map<Object,List<Plugin>> plugins = new HashMap<Object,List<Plugin>>() ;
	private PluginManager(){ 
		
	}
	
	public void loadOutPlugins(String pluginListFile){
		BasePluginLoader pl = new BasePluginLoader(pluginListFile) ;
		List<Plugin> l = pl.load() ;
		if(l != null){
			for(int i = 0 ; i < l.size() ; i ++){
				this.installPlugin(l.get(i)) ;
			}
		}
	}
	
	public void loadInPlugins(String xmlFile){
		BasePluginLoader pl = new BasePluginLoader(xmlFile) ;
		List<Plugin> l = pl.load() ;
		if(l != null){
			for(int i = 0 ; i < l.size() ; i ++){
				this.installPlugin(l.get(i)) ;
			}
		}
	}
	
    public void loadAccessPoints(String xmlFile){
		BaseAccessPointLoader pl = new BaseAccessPointLoader(xmlFile) ;
		List<AccessPoint> l = pl.load() ;
		if(l != null){
			for(int i = 0 ; i < l.size() ; i ++){
				this.registerAccessPoint(l.get(i)) ;
			}
		}
	}
	
	public static PluginManager getInstance(){
		return instance ;
	}
	
	public void registerAccessPoint(AccessPoint accessPoint){
		synchronized(accessPoints){
			if(!accessPoints.containsKey(accessPoint.getIdentification())){
				accessPoints.put(accessPoint.getIdentification(), accessPoint) ;
			}
		}
	}
	
	public void installPlugin(Plugin plugin){
		synchronized(accessPoints){
			// The lookup and plug run under the same lock as registerAccessPoint, so registration
			// cannot change the map in between.
			AccessPoint accessPoint = accessPoints.get(plugin.plugTo()) ;
			if(accessPoint == null){
				System.out.println("can not find the access point '" + plugin.plugTo()
						+ "' for plug-in:" + plugin.getIdentification()) ;
				return ;
			}
			accessPoint.plug(plugin);
		}
		synchronized(plugins){
			List<Plugin> pluginList = this.plugins.get(plugin.plugTo()) ;
			if(pluginList == null){
				pluginList = new ArrayList<Plugin>() ;
				this.plugins.put(plugin.plugTo(), pluginList) ;
			}
			// contains uses equals, so with BasePlugin a second plugin with the same
			// identification is not listed again, though it was still plugged above.
			if(!pluginList.contains(plugin)){
				pluginList.add(plugin) ;
			}
		}
	}
	
	public List<Plugin> installedPlugins(Object access){
		synchronized(plugins){
			// Returns the stored list itself, or null when nothing was installed under that key.
			return this.plugins.get(access) ;
		}
	}

}
