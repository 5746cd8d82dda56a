/*
 * Gives plugins equality by identification: two plugins are equal only when both identifications
 * are non-null and equal, which PluginManager's duplicate check uses.
 */
package com.lorvazo.android.plugin;

public abstract class BasePlugin implements Plugin {
	 public boolean equals(Object o){
		 if(o instanceof Plugin){
			 Plugin p = (Plugin)o ;
			 if(this.getIdentification() == null || 
					 p.getIdentification() == null){
				 return false ;
			 }
			 return this.getIdentification().equals(((Plugin)o).getIdentification()) ;
		 }
		 return false ;
	 }
	
}
