/*
 * Holds the region setting as a mutable static, defaulting to SHANG_HAI (1).
 */
package com.lorvazo.android.configure;

/**
 * 全局配置
 */
public class GlobalConfigure {
	 public static final int SHANG_HAI=1;
	 public static final int WU_XI=2;
	 //目前系统针对的区域：1：上海 2：无锡
	 public static int area=SHANG_HAI;
}
