/*
 * Starts an Apache FtpServer on a free local port with one user who may write into a temporary
 * home folder. It then uses FtpUtil to upload, check existence, download and close. Results are
 * checked on disk through the home folder. A missing file and a wrong password must both raise
 * FTPRuntimeException.
 */
package com.lorvazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

import com.lorvazo.android.util.ftp.FTPRuntimeException;
import com.lorvazo.android.util.ftp.FtpUtil;

import it.sauronsoftware.ftp4j.FTPClient;

/**
 * Upload, existence, download and close through FtpUtil against an FTP server on this
 * machine (Apache FtpServer, in the test).
 */
public class FtpTest {

	@Test
	public void uploadCheckDownloadClose() throws Exception {
		File home = Files.createTempDirectory("ftp").toFile();
		// The upload target folder has to exist on the server.
		new File(home, "apk").mkdir();
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ftpuser");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		// Without WritePermission the server refuses the upload.
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		users.save(user);
		int port;
		// Opening port 0 finds a free port, which is released again for the server. Another
		// process could take it in between.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		try {
			File local = File.createTempFile("driver", ".txt");
			Files.write(local.toPath(), "order 601".getBytes());
			FTPClient client = FtpUtil.makeFtpConnection("127.0.0.1", port, "ftpuser", "secret");
			FtpUtil.upload(client, local, "/apk");
			assertEquals("order 601", new String(Files.readAllBytes(new File(home, "apk/" + local.getName()).toPath())));
			// isExist returns 0 for a file, 1 for a folder and -1 when nothing is there.
			assertEquals(0, FtpUtil.isExist(client, "/apk/" + local.getName()));
			assertEquals(1, FtpUtil.isExist(client, "/apk"));
			assertEquals(-1, FtpUtil.isExist(client, "/nothing"));

			File downloads = Files.createTempDirectory("down").toFile();
			assertTrue(FtpUtil.download(client, "/apk/" + local.getName(), downloads.getPath()));
			assertEquals("order 601", new String(Files.readAllBytes(new File(downloads, local.getName()).toPath())));
			try {
				FtpUtil.download(client, "/nothing.txt", downloads.getPath());
				// Reaching this line means the download returned without an exception.
				throw new AssertionError("a missing file downloads nothing");
			} catch (FTPRuntimeException expected) {
			}
			assertTrue(FtpUtil.closeConnection(client));
			// After closing, the client reports that it is disconnected.
			assertTrue(!client.isConnected());
			try {
				FtpUtil.makeFtpConnection("127.0.0.1", port, "ftpuser", "wrong");
				throw new AssertionError("a wrong password logs in");
			} catch (FTPRuntimeException expected) {
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
