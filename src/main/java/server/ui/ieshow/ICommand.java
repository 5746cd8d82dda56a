/*
 * Contract for sending commands with data through an IECanvas and receiving arriving ones.
 */
package server.ui.ieshow;

import nothome.mswindows.IECanvas;

public interface ICommand {
	public void setIECanvas(IECanvas ieCanvas);
	public boolean sendCommand(String command,String data);
	public void commandArrived(String command,String data);
}
