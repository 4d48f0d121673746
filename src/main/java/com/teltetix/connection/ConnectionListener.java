/*
 * Main-thread callbacks for a connection's failure, or for the projector ending the stream.
 */
package com.teltetix.connection;

public interface ConnectionListener {

	void onConnectionError(ProjectorConnection connection, Exception e);

	void onConnectionClosed(ProjectorConnection connection);
}
