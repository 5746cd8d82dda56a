/*
 * Holds the version string and the command values 0 and 1 used for version reports.
 */
package com.lorvazo.bluebirddriver.util;

public class SoftwareVersionManager {
	public static String VERSION = "1.0.9";// 当前软件版本号
	public static final int REPORT_VERSION = 0; // 报告当前软件版本
	public static final int UPGRADE_SOFTWARE = 1; // 报告软件升级
}
