/*
 * A single stateless instance offering file helpers. unzip writes each zip entry under a target
 * directory and skips entries whose canonical path would fall outside it. copyDir walks a
 * directory tree and calls copyFile for each file; the stream version of copyFile does the byte
 * copying and closes both streams. unzip prints failures instead of throwing them.
 */
package com.lorvazo.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipUtil {
	private UnZipUtil(){}
	
	/**
	 * The instance is created eagerly and holds no state, so any caller can share it.
	 */
	private static UnZipUtil instance = new UnZipUtil();
	
	public static UnZipUtil getInstance(){
		return instance;
	}
	
	/**
	 * Returns null for null input; on Unix, for example, "a/b" becomes "a/b/".
	 */
	public String appendSeparator(String filepath){
		if(null == filepath){
			return null;
		}
		else{
			if(!filepath.endsWith(File.separator)){
				return filepath + File.separator;
			}
			else{
				return filepath;
			}
		}
	}
	
	/**
	 * @param zipFileName
	 * 		获取zip文件名
	 * @param extPlace
	 * 		设置解压后文件资源存放的文件夹
	 */
	public void unzip(String zipFileName,String extPlace){
		try{
			//创建解压目标目录
			createDir(extPlace);
			
			ZipFile		zipFile			= new ZipFile(new File(zipFileName),ZipFile.OPEN_READ);
			Enumeration en				= zipFile.entries(); 
			ZipEntry 	entry			= null;
			File		file			= null;
			InputStream input 			= null;
			OutputStream output 		= null;
			File		baseDir			= new File(appendSeparator(extPlace));
			
			while(en.hasMoreElements()){
				entry = (ZipEntry)en.nextElement();
				String sourceName = entry.getName();
				// A leading ';' is removed from the entry name before the output path is built.
				if(sourceName.startsWith(";")){
					sourceName = sourceName.substring(1);
				}
				String outputName = appendSeparator(extPlace)+sourceName;
				// Entries such as "../x" that would resolve outside the extraction directory are
				// skipped without any message.
				if(!isInsideDir(baseDir, new File(outputName))){
					continue;
				}
				//如果是文件夹
				if(entry.isDirectory()){
					file = new File(outputName);
					file.mkdirs();
					continue;
				}
				else{
					//复制资源
					input = zipFile.getInputStream(entry);
					// A file entry is written straight to its path, so its parent directory must
					// already exist (made by an earlier directory entry). Otherwise the exception
					// ends the extraction of all remaining entries.
					output = new FileOutputStream(outputName);
					copyFile(input,output);
					input.close();
					output.close();
				}
			}
			
			System.out.println("unzip file " + zipFileName + " to " + extPlace + " finished.");
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Canonical paths resolve ".." and links. The separator is appended so that a base of "/out"
	 * does not accept "/out2/f".
	 */
	private boolean isInsideDir(File baseDir, File target) throws IOException{
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if(targetPath.equals(basePath)){
			return true;
		}
		if(!basePath.endsWith(File.separator)){
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}
	
	public void createDir(String destDir){
		File file = new File(destDir);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	/**
	 * With targeturl "/" the result is destDir/sourceurl. With "a/b" it becomes
	 * destDir/a/b/sourceurl, after the slashes are replaced by the platform separator.
	 */
	public String getDest(String sourceurl,String targeturl,String destDir){
		String destF = appendSeparator(destDir);
		if(targeturl.equals("/")){
			destF = destF + sourceurl;
		}else{
			targeturl 	=  targeturl.replaceAll("/", File.separator);
			destF 		=  destF + targeturl;
			destF = appendSeparator(destF);
			destF = destF + sourceurl;
		}
		return destF;
	}
	/**
	 * 复制文件
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public void copyFile(String source,String dest)throws IOException{
		File sourceFile = new File(source);
		File destFile = new File(dest);
		// If the source does not exist, nothing is copied and no error is raised.
		if(sourceFile.exists()){
			FileInputStream input = new FileInputStream(sourceFile);
			FileOutputStream output = new FileOutputStream(destFile);
			copyFile(input,output);
		}
	}
	/**
	 * 复制文件夹
	 * @param source
	 * @param dest
	 * @throws IOException
	 */
	public void copyDir(String source,String dest)throws IOException{
		File sourceFile = new File(source);
		File destFile = new File(dest);
		if(!destFile.exists()){
			destFile.mkdirs();
		}
		if(sourceFile.exists()){
			// Recursion keeps the tree's shape, with each child mapped to dest plus its own name.
			File[] file = sourceFile.listFiles();
			for(int i=0; i<file.length;i++){
				File subFile = file[i];
				System.out.println("Processing file " + subFile.getAbsolutePath());
				if(subFile.isDirectory()){
					copyDir(subFile.getAbsolutePath(),dest + File.separator + subFile.getName());
				}
				else if(subFile.isFile()){
					copyFile(subFile.getAbsolutePath(),dest + File.separator + subFile.getName());
				}
			}
		}
		
	}
	
	/**
	 * 复制资源
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	public void copyFile(InputStream input,OutputStream output)throws IOException{
		// Reads in chunks of at most 1024 bytes while available() reports data, and cuts each
		// short read down to its real size. A 2500-byte stream, for example, is written as 1024,
		// 1024 and 452 bytes.
		while(input.available() > 0){
			int available = input.available();
			byte[] data	= new byte[available >= 1024 ? 1024 : available];
			int readedSize = input.read(data);
			if(readedSize != 1024){
				byte[] finalData = new byte[readedSize];
				System.arraycopy(data, 0, finalData, 0, readedSize);
				data = finalData;
			}
			output.write(data);
		}
		input.close();
		output.close();
	}
}
