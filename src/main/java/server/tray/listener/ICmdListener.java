/*
 * Contract for tray command listeners: each is given the tray server, initialised, and fed command
 * strings such as the three codes below.
 */
package server.tray.listener;

import server.tray.WindowTrayServer;

public interface ICmdListener {
	final static String SYSTEM_EXIT_CMD = "_EXIT";
	final static String HIDE_WINDOW_CMD = "_HIDE";
	final static String SHOW_WINDOW_CMD = "_SHOW";	
	
	public void setTrayServer(WindowTrayServer server);
	public void init();
	public void cmdHappened(String cmd);
}
