/*
 * Connections are keyed by the text "address:port" in a static map guarded by the class lock, and
 * each connection's holders field counts its users. create reuses a live entry or replaces a
 * closed one and adds a holder; each create must be balanced by exactly one release.
 */
package com.teltetix.connection;

import java.util.HashMap;
import java.util.Map;

/*
 * Hands out one shared ProjectorConnection per address and port,
 * and closes it once its last holder releases it.
 */
public class ConnectionFactory {

	private static final Map<String, ProjectorConnection> connections = new HashMap<String, ProjectorConnection>();

	public static synchronized ProjectorConnection create(String version, String address, int port) {
		String key = address + ":" + port;
		ProjectorConnection connection = connections.get(key);
		// A closed entry is replaced, so a caller never gets back a connection that has already
		// failed or ended.
		if (connection == null || connection.isClosed()) {
			connection = new ProjectorConnection(version, address, port);
			connections.put(key, connection);
		}
		connection.holders++;
		return connection;
	}

	public static synchronized void release(ProjectorConnection connection) {
		if (--connection.holders > 0)
			return;
		String key = connection.address + ":" + connection.port;
		// Checked because a closed connection may already have been replaced under the same key by
		// a newer one, which must stay in the map.
		if (connections.get(key) == connection)
			connections.remove(key);
		connection.close();
	}
}
