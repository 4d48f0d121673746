/*
 * Construction queues the socket connect as the first task of a single-thread sender, so every
 * later send waits behind it and is written in submission order. A reader thread, started once
 * connected, splits each incoming line into words and posts them to the main thread for the state
 * listeners. Any error, or the end of input, closes the connection once; from then on the closed
 * flag makes queued sends skip and new ones throw. The holders count is changed by
 * ConnectionFactory under its class lock.
 */
package com.teltetix.connection;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/*
 * A connection to the projector at address:port. Sends one header line and the payload it counts:
 * "IMAGE n" (a JPEG), "MEDIA n" (a piece of a media stream), "REPLY"; reads "PAUSE", "RESUME w h"
 * and "EVENT command value". Listeners are called on the main thread.
 */
public class ProjectorConnection {

	final String version;
	final String address;
	final int port;
	int holders;

	private final ExecutorService sender = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
	/**
	 * volatile because it is written by whichever thread closes and read by the sender, the reader
	 * and callers of isClosed.
	 */
	private volatile boolean closed;
	/**
	 * Set on the sender thread by connect, where later send tasks also read them; close reads
	 * socket from whichever thread closes.
	 */
	private Socket socket;
	private OutputStream out;

	ProjectorConnection(String version, String address, int port) {
		this.version = version;
		this.address = address;
		this.port = port;
		sender.execute(new Runnable() {
			public void run() {
				connect();
			}
		});
	}

	private void connect() {
		try {
			// A null address fails through the same path as a refused connection, so listeners
			// hear of it as an error.
			if (address == null)
				throw new IOException("No projector address");
			socket = new Socket(address, port);
			out = socket.getOutputStream();
			// The reader starts only after the socket and its stream exist, so read never sees a
			// null socket.
			new Thread(new Runnable() {
				public void run() {
					read();
				}
			}, "ProjectorConnection").start();
		} catch (IOException e) {
			fail(e);
		}
	}

	private void read() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Example: "RESUME 1280 720" becomes three words, which dispatch passes on as
				// width 1280 and height 720.
				final String[] words = line.trim().split(" ");
				// Each line is posted on its own, so listeners get lines in arrival order on the
				// main thread.
				handler.post(new Runnable() {
					public void run() {
						dispatch(words);
					}
				});
			}
			// End of input while still open means the projector ended the stream, reported as
			// closed rather than as an error; if the connection was closed here first, nothing is
			// reported.
			if (!closed) {
				close();
				handler.post(new Runnable() {
					public void run() {
						for (ConnectionListener l : connectionListeners)
							l.onConnectionClosed(ProjectorConnection.this);
					}
				});
			}
		} catch (IOException e) {
			// A read that fails because the socket was closed locally reaches fail, which returns
			// at once since closed is already set.
			fail(e);
		}
	}

	/**
	 * Lines with any other first word, or RESUME or EVENT without exactly two numbers after it,
	 * are ignored.
	 */
	private void dispatch(String[] words) {
		for (StateListener l : stateListeners) {
			if (words[0].equals("PAUSE"))
				l.onProjectorPaused(this);
			else if (words[0].equals("RESUME") && words.length == 3)
				l.onProjectorResumed(this, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
			else if (words[0].equals("EVENT") && words.length == 3)
				l.onProjectorEvent(this, Integer.parseInt(words[1]), Integer.parseInt(words[2]));
		}
	}

	private void fail(final Exception e) {
		// Only the first failure is reported; close sets closed before the listeners are told.
		if (closed)
			return;
		close();
		handler.post(new Runnable() {
			public void run() {
				for (ConnectionListener l : connectionListeners)
					l.onConnectionError(ProjectorConnection.this, e);
			}
		});
	}

	/**
	 * A write failure is handled inside the task through fail, so the returned future completes
	 * normally rather than with that exception.
	 */
	private Future<?> send(final String header, final byte[] data, final int length) throws IOException {
		try {
			return sender.submit(new Runnable() {
				public void run() {
					// Tasks queued before a close still run after shutdown, and this check makes
					// them write nothing.
					if (closed)
						return;
					try {
						out.write((header + "\n").getBytes("US-ASCII"));
						if (data != null)
							out.write(data, 0, length);
						out.flush();
					} catch (IOException e) {
						fail(e);
					}
				}
			});
		} catch (RejectedExecutionException e) {
			// Once close has shut the sender down, submission is refused and callers get an
			// IOException instead.
			throw new IOException("Connection to the projector is closed");
		}
	}

	/*
	 * Queues a JPEG picture for the projector to show.
	 */
	public void sendImage(byte[] jpeg) throws IOException {
		// Does not wait: the picture is written later on the sender thread.
		send("IMAGE " + jpeg.length, jpeg, jpeg.length);
	}

	/*
	 * Sends the next piece of a media stream and waits until it is written; length 0 ends the stream.
	 */
	public void sendMedia(byte[] data, int length) throws IOException {
		try {
			// Waiting on the future blocks until this piece is written or skipped, which paces the
			// caller to the socket.
			send("MEDIA " + length, data, length).get();
		} catch (InterruptedException e) {
			throw new IOException(e);
		} catch (ExecutionException e) {
			throw new IOException(e);
		}
	}

	/*
	 * Answers the last event.
	 */
	public void reply() throws IOException {
		send("REPLY", null, 0);
	}

	public boolean isClosed() {
		return closed;
	}

	void close() {
		// Set first so the queued tasks and the reader that check it stop acting before the socket
		// goes away.
		closed = true;
		// shutdown lets queued tasks run but refuses new ones; closing the socket also unblocks
		// the reader thread.
		sender.shutdown();
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(ConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void addStateListener(StateListener listener) {
		stateListeners.add(listener);
	}

	public void removeStateListener(StateListener listener) {
		stateListeners.remove(listener);
	}
}
