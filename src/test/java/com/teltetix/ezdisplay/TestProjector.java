/*
 * A background thread accepts connections on a free loopback port one after another. It reads each
 * connection's newline-ended ASCII headers and their payloads and puts them on a queue. await,
 * called on the test thread, drains that queue while advancing the main looper. send and close act
 * on the socket accepted last. intent() points the app at this server.
 */
package com.teltetix.ezdisplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.teltetix.ezdisplay.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/*
 * The test's own projector: a server socket on 127.0.0.1 that queues each header it gets with its payload.
 */
public class TestProjector {

	/**
	 * Port 0 picks a free port, with a backlog of 1; tests read the chosen port through
	 * getLocalPort.
	 */
	public final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	private final LinkedBlockingQueue<Map.Entry<String, byte[]>> received = new LinkedBlockingQueue<>();
	/**
	 * Volatile because the accept thread writes it and the test thread reads it in send and close.
	 * It stays null until the app connects.
	 */
	private volatile Socket socket;

	public TestProjector() throws IOException {
		new Thread(() -> {
			try {
				// read returns only when that connection ends, so a later connection is not
				// accepted before then.
				while (true)
					read(socket = server.accept());
			} catch (IOException e) {
				// the test closed the server
			}
		}).start();
	}

	private void read(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			StringBuilder header = new StringBuilder();
			for (int c; (c = in.read()) != -1; ) {
				if (c != '\n') {
					header.append((char) c);
					continue;
				}
				String[] words = header.toString().split(" ");
				// The header's second word, if there is one, is the payload length: "IMAGE 1234"
				// is followed by 1234 bytes, and a one-word header by none.
				byte[] payload = new byte[words.length > 1 ? Integer.parseInt(words[1]) : 0];
				in.readFully(payload);
				received.add(new AbstractMap.SimpleEntry<>(header.toString(), payload));
				header.setLength(0);
			}
		} catch (IOException e) {
			// the app or the test closed the connection
		}
	}

	/* The start activity's intent, pointed at this projector. */
	public Intent intent(String fragment) {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("com.teltetix.remote.WifiDisplayFragment.server_address", "127.0.0.1")
				.putExtra("com.teltetix.remote.WifiDisplayFragment.server_port_number", server.getLocalPort())
				.putExtra("com.teltetix.remote.MediaStreamingFragment.server_address", "127.0.0.1")
				.putExtra("com.teltetix.remote.MediaStreamingFragment.server_port_number", server.getLocalPort())
				.putExtra("fragment", fragment);
	}

	/* Runs the main looper until a message whose header starts with type comes; null after the seconds given
	 * (a type that never comes, such as "none", just runs the looper that long). */
	public byte[] await(String type, int seconds) throws InterruptedException {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Each poll waits up to 100 ms on an empty queue. Messages of other types are removed
			// and lost, so a later await cannot find them.
			for (Map.Entry<String, byte[]> m; (m = received.poll(100, TimeUnit.MILLISECONDS)) != null; ) {
				if (m.getKey().startsWith(type))
					return m.getValue();
			}
		}
		return null;
	}

	public void send(String line) throws IOException {
		socket.getOutputStream().write((line + "\n").getBytes("US-ASCII"));
	}

	public void close() throws IOException {
		socket.close();
		server.close();
	}
}
