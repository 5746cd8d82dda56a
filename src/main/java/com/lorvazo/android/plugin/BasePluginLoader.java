/*
 * Loads plugin classes from a dex path and creates them from an XML list. The constructor
 * normalises the path and builds one DexClassLoader. load then reads entry_class from each plug-in
 * element and creates that class through the loader with its no-argument constructor.
 */
package com.lorvazo.android.plugin;

import com.lorvazo.base.xml.XmlParser;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class BasePluginLoader implements PluginLoader{
	private String pluginListFile ;
	private String output ;
	boolean initialSuccess = false ;
	/**
	 * Built once in init and reused for every class load, so all plugins from one list share this
	 * loader.
	 */
	private DexClassLoader loader ;
	
	public BasePluginLoader(String pluginListFile){
		initialSuccess = init(pluginListFile) ;
	}
	
	private boolean init(String pluginListFile){
		this.pluginListFile = pluginListFile ;
		// The path always ends with File.separator. The output directory is derived from that
		// form.
		if(!pluginListFile.endsWith(File.separator)){
			this.pluginListFile = this.pluginListFile + File.separator ;
		}
		// For a path such as /sdcard/plugins, the output directory becomes
		// /sdcard/plugins/output/, which is handed to the dex loader as its optimised-output
		// directory.
		this.output = this.pluginListFile + "output" + File.separator ;
		// The dex loader's parent is the framework's own class loader, so plugin classes see
		// Plugin and the application's classes.
		this.loader = new DexClassLoader(this.pluginListFile, output, 
				null, BasePluginLoader.class.getClassLoader()) ;
		return true ;
	}

	public List<Plugin> load() {
		List<Plugin> plugins = new ArrayList<Plugin>() ;
		if(!initialSuccess){
			System.out.println("initial loader fail,can not load plug-ins");
		}else{
	        try{
	        	org.w3c.dom.Element e = XmlParser.parse(new File(pluginListFile)) ;
	        	org.w3c.dom.NodeList nodeList = e.getElementsByTagName("plug-in") ;
		        int lenght = nodeList.getLength() ;
		        for(int i = 0 ; i < lenght ; i ++){
		        	org.w3c.dom.Node node = nodeList.item(i) ;
		        	String pluginClass = node.getAttributes().getNamedItem("entry_class").getTextContent() ;
		        	Class c = loader.loadClass(pluginClass) ;
					Plugin p = (Plugin)c.newInstance() ;
					plugins.add(p) ;
		        }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
		}
		return plugins ;
	}

	
}
