/*
 * Defines order state codes 0 to 3 and their display labels. getOrderStateString returns the
 * Chinese label for a known code and an empty string for any other value.
 */
package com.lorvazo.bluebirddriver.util;

public class Constant {
	public static final int ORDER_FINISH_JOB_OFF = 0;	//	订单完成
	public static final int ORDER_FINISH_CANCEL = 1;		//	订单取消
	public static final int ORDER_CURRENT_VACANT = 2;	//	当前订单
	public static final int ORDER_CURRENT_ENGAGE = 3;	//	有客订单
	
	public static String getOrderStateString(int orderState){
		String ret = "";
		switch (orderState){
			case ORDER_FINISH_JOB_OFF:
				ret = "乘客已下车（完成）";
				break;
			case ORDER_FINISH_CANCEL:
				ret = "订单已取消（完成）";
				break;
			case ORDER_CURRENT_VACANT:
				ret = "乘客未上车（当前）";
				break;
			case ORDER_CURRENT_ENGAGE:
				ret = "乘客已上车（当前）";
				break;
		}
		return ret;
	}
}
