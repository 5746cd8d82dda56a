/*
 * Reads an XML file that lists access points and creates each one by reflection. The constructor
 * only records the path. load then parses the file, reads the imp_class attribute of every
 * access-point element, and builds that class with its no-argument constructor.
 */
package com.lorvazo.android.plugin;

import com.lorvazo.base.xml.XmlParser;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseAccessPointLoader implements AccessPointLoader{
	private String accessPointFile ;
	boolean initialSuccess = false ;
	
	public BaseAccessPointLoader(String accessPointFile){
		initialSuccess = init(accessPointFile) ;
	}
	
	private boolean init(String accessPointFile){
		this.accessPointFile = accessPointFile ;
		return true ;
	}

	public List<AccessPoint> load() {
		List<AccessPoint> accessPoints = new ArrayList<AccessPoint>() ;
		if(!initialSuccess){
			System.out.println("initial loader fail,can not load plug-ins");
		}else{
	        try{
	        	org.w3c.dom.Element e = XmlParser.parse(new FileInputStream(
                    accessPointFile)) ;
	        	org.w3c.dom.NodeList nodeList = e.getElementsByTagName("access-point") ;
		        int lenght = nodeList.getLength() ;
		        for(int i = 0 ; i < lenght ; i ++){
		        	org.w3c.dom.Node node = nodeList.item(i) ;
		        	String impClass = node.getAttributes().getNamedItem("imp_class").getTextContent() ;
		        	// Class.forName resolves through this class's own loader, so imp_class must
		        	// name a class already on the application classpath.
		        	Class c = Class.forName(impClass) ;
		        	AccessPoint accessPoint = (AccessPoint)c.newInstance();
					accessPoints.add(accessPoint) ;
		        }
	        }catch(Exception e){
	        	e.printStackTrace();
	        }
		}
		
		return accessPoints;
	}
	
	

}
