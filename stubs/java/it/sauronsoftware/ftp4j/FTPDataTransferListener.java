/*
 * Stand-in for the ftp4j library (not served by any registry here): the listener FtpUtil passes.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {

	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
