/*
 * The constructor registers the cache for four methods on the path, start binds the loopback
 * socket, and getUrl works only after start, once the socket exists. stop posts the socket's stop
 * to the server thread, then shuts the cache down at once without waiting for that stop.
 */
package com.teltetix.ezdisplay.cache;

import android.content.Context;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.net.InetAddress;

/*
 * An HTTP server on the loopback address that hands the requests on its path to the cache.
 * Port 0 takes a free port.
 */
public class LocalServer {

	private final AsyncHttpServer server = new AsyncHttpServer();
	private final int port;
	private final String path;
	private final ResponseCache cache;
	private AsyncServerSocket socket;

	public LocalServer(Context context, int port, String path, ResponseCache cache) {
		this.port = port;
		this.path = path;
		this.cache = cache;
		// The cache answers GET and POST, and refuses the other methods.
		for (String method : new String[] { "GET", "POST", "PUT", "DELETE" })
			server.addAction(method, path, cache);
	}

	public void start() {
		socket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), port, server.getListenCallback());
	}

	public void stop() {
		// on the server's thread, whose next select closes the socket
		AsyncServer.getDefault().post(new Runnable() {
			public void run() {
				socket.stop();
			}
		});
		cache.shutdown();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + socket.getLocalPort() + path;
	}
}
