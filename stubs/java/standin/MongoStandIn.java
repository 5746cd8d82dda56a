/*
 * Stand-in for a MongoDB server (none is served for this machine): mongo-java-server keeping
 * everything in memory, speaking MongoDB's wire protocol. It has no $near, so route queries find
 * nothing here. Start: java standin.MongoStandIn PORT
 */
package standin;

import java.net.InetSocketAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

	/** Listens on 127.0.0.1:port (0 for a free port) and returns where. */
	public static InetSocketAddress start(int port) {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		return server.getLocalAddress();
	}

	public static void main(String[] args) throws Exception {
		System.out.println("MongoDB stand-in on " + start(Integer.parseInt(args[0])));
		Thread.currentThread().join();
	}
}
