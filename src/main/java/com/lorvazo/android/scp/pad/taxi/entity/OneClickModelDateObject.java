/*
 * Bundles a list of dispatched-taxi strings with an int array of counts so both travel as one
 * value through plain getters and setters.
 */
package com.lorvazo.android.scp.pad.taxi.entity;

import java.util.ArrayList;

public class OneClickModelDateObject {
	
	private ArrayList<String> dispatchedTaxisList;
	private int[] dateCount;
	
	/**
	 * Keeps the caller's list and array themselves, not copies, so later changes made through
	 * either show up through the getters.
	 */
	public OneClickModelDateObject(ArrayList<String> dispatchedTaxisList,int[] dateCount){
		this.dispatchedTaxisList=dispatchedTaxisList;
		this.dateCount = dateCount;
	}

	public ArrayList<String> getDispatchedTaxisList() {
		return dispatchedTaxisList;
	}

	public void setDispatchedTaxisList(ArrayList<String> dispatchedTaxisList) {
		this.dispatchedTaxisList = dispatchedTaxisList;
	}

	public int[] getDateCount() {
		return dateCount;
	}

	public void setDateCount(int[] dateCount) {
		this.dateCount = dateCount;
	}

	

}
