/*
 * Names the kinds of FTP operation, each with a display name that getOptname returns.
 */
package com.lorvazo.android.util.ftp;

/**
 * ftp操作类型
 *
 */
public enum FTPOptType {
	UP("上传"),DOWN("下载"),LIST("浏览"),DELFILE("删除文件"),DELFOD("删除文件夹"),RENAME("重命名");
	
	private String optname;
	
	private FTPOptType(String optname){
		this.optname = optname;
	}
	
	public String getOptname(){
		return optname;
	}
}
