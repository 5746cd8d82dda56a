/*
 * Reads up to 8192 bytes from the connection into one reused buffer and drops them, always
 * reporting no commands.
 */
package server.socket.help;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import server.socket.inter.CmdInfo;
import server.socket.inter.ConnectSocketInfo;
import server.socket.inter.ICmdReader;

// Reads and discards whatever the connection sends.
public class UnvalidCmdReader implements ICmdReader {
    private ByteBuffer buff = ByteBuffer.allocate(8192);

	public void init(Object caller) {
	}

	public CmdInfo[] readCmd(ConnectSocketInfo connInfo) throws Exception {
        ((Buffer) buff).clear();
        connInfo.read(buff);
        // Null tells the caller that no commands were found.
        return null;
	}

}
