/*
 * Logs every tray command to standard output with a "TrayCmd:" prefix.
 */
package server.tray.listener;

public class PrintCmdListener extends CmdAdapter {
	public void cmdHappened(String cmd) {
		System.out.println("TrayCmd:" + cmd);
	}

}
