/*
 * Static helpers built on an ftp4j FTPClient. A caller gets a logged-in client from
 * makeFtpConnection, passes it to upload, download or isExist, and ends with closeConnection.
 * Failures are rethrown as the unchecked FTPRuntimeException, except in isExist and
 * closeConnection, which return codes or flags. upload changes the remote working directory, and
 * download depends on isExist classifying the remote path as a file.
 */
package com.lorvazo.android.util.ftp;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;

public class FtpUtil {
	/**
	 * 建立FTP连接
	 * @param ip
	 * @param port
	 * @param username
	 * @param password
	 * @return
	 */
	public static FTPClient makeFtpConnection(String ip,int port, String username, String password){
		// connect must come before login. A failure in either step is wrapped and thrown.
		FTPClient client = new FTPClient();
    	try {
			client.connect(ip, port);
			client.login(username, password);
		} catch (Exception e) {
			throw new FTPRuntimeException(e);
		}
    	return client;
	}
	
	/**
	 * 文件上传
	 * @param client
	 * @param localfile
	 * @param remoteFolderPath
	 */
	public static void upload(FTPClient client,File localfile,String remoteFolderPath) {
		String remoteFilePath = PathToolkit.formatPath4FTP(remoteFolderPath);
		MyFtpListener listener = MyFtpListener.instance(FTPOptType.UP);
		try {
			// The remote directory change comes first, so a missing remote folder fails before the
			// local file is checked.
			client.changeDirectory(remoteFilePath);
			if (!localfile.exists()) {
				throw new FTPRuntimeException("所要上传的FTP文件" + localfile.getPath() + "不存在！");
			}
			if (!localfile.isFile()) {
				throw new FTPRuntimeException("所要上传的FTP文件" + localfile.getPath()+ "是一个文件夹！");
			}
			// Without a listener, the upload runs without progress callbacks.
			if(listener!=null){
				client.upload(localfile, listener);
			}else{
				client.upload(localfile);
			}
			// The working directory goes back to root only on success; after an exception the
			// client stays in the remote folder.
			client.changeDirectory("/");

		} catch (Exception e) {
			// The local-file errors thrown above are also caught here and wrapped in a new
			// FTPRuntimeException.
			throw new FTPRuntimeException(e);
		}
	}
	
	/**
     * 文件上传
     * 
     * @param localfilepath
     *            本地文件路径
     * @param remoteFolderPath
     *            上传至的 文件夹路径目录
     */
    public static void upload(FTPClient client, String localfilepath,String remoteFolderPath) {
        File localfile = new File(localfilepath);
        upload(client,localfile,remoteFolderPath);
    }
	
	/**
	 * 下载文件
	 * @param client
	 * @param remoteFileName
	 * @param localFolderPath
	 * @return
	 */
	public static boolean download(FTPClient client, String remoteFileName, String localFolderPath){
		// Only a result of 0 (a plain file) leads to a download. Failures throw rather than return
		// false, so any return is true.
		int x = isExist(client, remoteFileName);
		MyFtpListener listener = MyFtpListener.instance(FTPOptType.DOWN);
		File localFolder = new File(localFolderPath);
		if(localFolder.isFile()){
			throw new FTPRuntimeException("所要的下载保存的地方是一个文件，无法保存！");
		}
		if(localFolder.exists()==false){
			localFolder.mkdirs();
		}
		if(x==0){
			// The local name is the last part of the remote path, so "/a/b/x.apk" is saved as
			// localFolderPath/x.apk.
			String localfilepath = PathToolkit.formatPath4File(localFolderPath+File.separator+new File(remoteFileName).getName());
			try {
				if (listener != null) {
					client.download(remoteFileName, new File(localfilepath),listener);
				} else {
					client.download(remoteFileName, new File(localfilepath));
				}
			} catch (Exception e) {
				throw new FTPRuntimeException(e);
			}
		}else{
			throw new FTPRuntimeException("所要下载的文件"+remoteFileName+"不存在！");
		}
		
		return true;
	}
	
	/**
	 * 判断文件或文件夹,是否存在
	 * @param client
	 * @param remotePath
	 * @return 1 文件夹存在，0 文件存在，-1 都不存在
	 */
	public static int isExist(FTPClient client,String remotePath){
		// Classifies the path by listing it. More than one entry, or a single directory entry,
		// means a folder. A single file entry leads to a second listing, and zero entries to a
		// directory change (which also moves the client's working directory). A failed first
		// listing returns -1.
		int info = 1;
		String realRemotePath = PathToolkit.formatPath4FTP(remotePath);
		FTPFile[] f= null;
		try{
			f =  client.list(realRemotePath);
		}catch(Exception ex){
			return -1;
		}
		  if(f.length>1){
			  return 1;//文件夹存在
		  }else if(f.length==1){
			  FTPFile singleFile = f[0];
			  if(singleFile.getType()==FTPFile.TYPE_DIRECTORY){
				  return 1;//文件夹存在
			  }else{
				  /**再列出该条目下的路径，判断remotePath是文件夹还是文件*/
				  String _path = realRemotePath+"/"+singleFile.getName();
				 try{
					 // For a folder holding one file, "/d" lists "f" and "/d/f" then lists one
					 // entry, giving 1. For a file "/d/f", the path "/d/f/f" lists zero entries or
					 // throws, giving 0.
					 int y= client.list(_path).length;
					 if(y==1){
					 	return 1;//文件夹下只有这一个文件，认为文件夹存在
					  }else{
						  return 0;//文件存在
					  }
				 }catch(Exception ex){
					 return 0;
				 }
			  }
		  }else{
			  try{
				  client.changeDirectory(realRemotePath);
			  }catch(Exception ex){
				  return -1;//都不存在
			  }
			  return 1;  //这是一个空的文件夹,因为文件不可能为空，这里认为是文件夹
		  }
	}
	
	/**
	 * 断开客户端并关闭
	 * 
	 * @return true 服务器成功断开连接
	 */
	public static boolean closeConnection(FTPClient client) {
		boolean flag = true;
		// A null or disconnected client returns true without doing anything. false comes back only
		// when both the normal and the forced disconnect throw.
		if (null != client && client.isConnected()) {
			try {
				client.disconnect(true); // 正常断开
			} catch (Exception e1) {
				try {
					client.disconnect(false); // 如果断开不成功则强制断开
				} catch (Exception e) {
					e.printStackTrace();
					flag = false;
				}
			}
 		} 
		return flag;
	}
	
 	/**
 	 * Demo that downloads and uploads, each on its own connection that is closed afterwards.
 	 */
 	public static void main(String[] args) {
		// -Dftp.host and -Dftp.port point the demo at another server
		String ftpip=System.getProperty("ftp.host", "192.168.0.22");
		int ftpport = Integer.getInteger("ftp.port", 21);
		String ftpuser = "ftpuser";
		String ftppswd = "<FTP_PASSWORD>";
		
		
		FTPClient client = FtpUtil.makeFtpConnection(ftpip, ftpport,ftpuser, ftppswd);
		FtpUtil.download(client, "/opt/web/html/AndroidTest.apk", "/home/user/Desktop/");
		FtpUtil.closeConnection(client);
		
		FTPClient client1 = FtpUtil.makeFtpConnection(ftpip, ftpport,ftpuser, ftppswd);
		FtpUtil.upload(client1, "/home/user/upload.sh", "/opt/web/html/customer/");
		FtpUtil.closeConnection(client1);
	}
}
