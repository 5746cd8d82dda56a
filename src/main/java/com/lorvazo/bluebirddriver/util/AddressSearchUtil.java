/*
 * Looks up a place name with Android's Geocoder and returns the first address line of each match,
 * up to maxRecord results. The two methods differ only in locale: the first takes it from the
 * caller, the second uses the device default. On an IOException the stack trace is printed and an
 * empty list is returned, so callers see no matches rather than an error.
 */
package com.lorvazo.bluebirddriver.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddressSearchUtil {
	public static List<String> getAddressByName(Context ctx,String addressName,int maxRecord,Locale locale){
		Geocoder geoCoder = new Geocoder(ctx,locale);
		List<String> retList = new ArrayList<String>();
		
		try {
			List<Address> addrList = geoCoder.getFromLocationName(addressName, maxRecord);
			for (Address addr : addrList){
				retList.add(addr.getAddressLine(0));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retList;
	}
	public static List<String> getAddressByNameByHttp(Context ctx,String addressName,int maxRecord){
		Geocoder geoCoder = new Geocoder(ctx);
		List<String> retList = new ArrayList<String>();
		
		try {
			List<Address> addrList = geoCoder.getFromLocationName(addressName, maxRecord);
			for (Address addr : addrList){
				retList.add(addr.getAddressLine(0));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retList;
	}
}
