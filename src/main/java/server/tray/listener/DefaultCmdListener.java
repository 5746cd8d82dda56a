/*
 * Exits the JVM with status 0 on the exit command and ignores every other command.
 */
package server.tray.listener;

public class DefaultCmdListener extends CmdAdapter {

	public void cmdHappened(String cmd) {
		if(cmd != null && cmd.equals(SYSTEM_EXIT_CMD)){
			System.exit(0);			
		}
	}
}
