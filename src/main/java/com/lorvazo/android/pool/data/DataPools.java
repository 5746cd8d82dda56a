/*
 * Process-wide singleton map from each Data's name to the latest Data with that name. updateData
 * replaces any earlier entry, and a name must hash properly to work as a map key.
 */
package com.lorvazo.android.pool.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局数据空间,所有需要存储全局数据的都可以存放在这里面,数据需要继承Data抽象类
 * 数据的name类必须是可以在哈希中使用存储的类
 *
 */
public class DataPools {
	private static final DataPools instance = new DataPools() ;
	
	private Map<Object,Data> datas = new HashMap<Object,Data>() ;
	private DataPools(){ }
	
	public static final DataPools getInstance(){
		return instance ;
	}
	
	public synchronized void updateData(Data data){
		datas.put(data.name(), data) ;
	}
	
	public synchronized Data removeData(Object name){
		return datas.remove(name) ;
	}

	public Data getData(Object name){
		return datas.get(name) ;
	}
}
