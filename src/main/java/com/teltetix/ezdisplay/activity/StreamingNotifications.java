/*
 * A single static helper that takes, uses and releases a shared projector connection around one
 * picture.
 */
package com.teltetix.ezdisplay.activity;

import android.content.res.Resources;

import com.teltetix.connection.ConnectionFactory;
import com.teltetix.connection.ProjectorConnection;
import com.teltetix.util.Log2;
import com.teltetix.util.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class StreamingNotifications {

	/*
	 * Sends a raw picture to the projector, for it to show while the screen opens.
	 */
	static void prepare(Resources resources, int rawId, String version, String address, int port) {
		// Holds the connection only for this call; the release below runs whether or not sending
		// fails.
		ProjectorConnection connection = ConnectionFactory.create(version, address, port);
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			// The whole raw resource is read into memory before it is sent.
			StreamUtils.copy(resources.openRawResource(rawId), jpeg);
			connection.sendImage(jpeg.toByteArray());
		} catch (IOException e) {
			Log2.error("StreamingNotifications", "cannot send picture: " + e.getMessage());
		}
		ConnectionFactory.release(connection);
	}
}
