package server.tray.listener;

import server.tray.WindowTrayServer;

/**
 * Keeps the tray server; subclasses act on the commands.
 */
public abstract class CmdAdapter implements ICmdListener {
	protected WindowTrayServer trayServer;

	public void setTrayServer(WindowTrayServer server) {
		this.trayServer = server;
	}

	public void init() {
	}
}
