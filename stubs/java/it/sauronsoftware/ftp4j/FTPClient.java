/*
 * Stand-in for the ftp4j library (not served by any registry here): the members FtpUtil calls,
 * handing on to Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {

	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();

	public void connect(String host, int port) throws IOException {
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			throw new IOException("FTP server refused connection: " + ftp.getReplyString());
		}
	}

	public void login(String user, String password) throws IOException {
		if (!ftp.login(user, password)) {
			throw new IOException("FTP login failed: " + ftp.getReplyString());
		}
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
	}

	public boolean isConnected() {
		return ftp.isConnected();
	}

	public void changeDirectory(String path) throws IOException {
		if (!ftp.changeWorkingDirectory(path)) {
			throw new IOException("Cannot change directory to " + path + ": " + ftp.getReplyString());
		}
	}

	public FTPFile[] list(String path) throws IOException {
		org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles(path);
		if (files.length == 0 && !FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			throw new IOException("Cannot list " + path + ": " + ftp.getReplyString());
		}
		FTPFile[] out = new FTPFile[files.length];
		for (int i = 0; i < files.length; i++) {
			out[i] = new FTPFile(files[i].getName(), files[i].isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE);
		}
		return out;
	}

	public void upload(File file) throws IOException {
		upload(file, null);
	}

	public void upload(File file, FTPDataTransferListener listener) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			OutputStream out = ftp.storeFileStream(file.getName());
			if (out == null) {
				throw new IOException("Cannot upload " + file + ": " + ftp.getReplyString());
			}
			copy(in, out, listener);
		} finally {
			in.close();
		}
	}

	public void download(String remoteFile, File localFile) throws IOException {
		download(remoteFile, localFile, null);
	}

	public void download(String remoteFile, File localFile, FTPDataTransferListener listener) throws IOException {
		InputStream in = ftp.retrieveFileStream(remoteFile);
		if (in == null) {
			throw new IOException("Cannot download " + remoteFile + ": " + ftp.getReplyString());
		}
		OutputStream out = new FileOutputStream(localFile);
		try {
			copy(in, out, listener);
		} finally {
			in.close();
		}
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		if (sendQuitCommand) {
			ftp.logout();
		}
		ftp.disconnect();
	}

	private void copy(InputStream in, OutputStream out, FTPDataTransferListener listener) throws IOException {
		if (listener != null) {
			listener.started();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (listener != null) {
					listener.transferred(n);
				}
			}
			out.close();
			if (!ftp.completePendingCommand()) {
				throw new IOException("Transfer failed: " + ftp.getReplyString());
			}
		} catch (IOException e) {
			if (listener != null) {
				listener.failed();
			}
			throw e;
		}
		if (listener != null) {
			listener.completed();
		}
	}
}
