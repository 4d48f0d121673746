/*
 * Draws the layout into a bitmap, compresses it to JPEG at quality 70 and sends it over a
 * ProjectorConnection, from a task that reposts itself on the main looper every interval
 * milliseconds. setServerAddr gets the connection from ConnectionFactory, releasing any earlier
 * one first. sendFrame skips the frame while there is no connection or the view has no size yet.
 * start posts the task, stop and pause remove it, and release also hands the connection back and
 * clears the field.
 */
package com.teltetix.ezdisplay.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.teltetix.connection.ConnectionFactory;
import com.teltetix.connection.ProjectorConnection;
import com.teltetix.util.Log2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/*
 * A layout that draws itself into a JPEG every interval and sends it to the projector.
 */
public class CaptureView extends FrameLayout {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProjectorConnection connection;
	private int interval = 1000;

	private final Runnable frameTask = new Runnable() {
		public void run() {
			sendFrame();
			// interval is read on each repost, so setInterval takes effect from the next frame.
			handler.postDelayed(this, interval);
		}
	};

	public CaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setServerAddr(String version, String address, int port) {
		if (connection != null)
			ConnectionFactory.release(connection);
		connection = ConnectionFactory.create(version, address, port);
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	private void sendFrame() {
		if (connection == null || getWidth() == 0 || getHeight() == 0)
			return;
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, jpeg);
		bitmap.recycle();
		try {
			connection.sendImage(jpeg.toByteArray());
		} catch (IOException e) {
			Log2.error("CaptureView", "cannot send frame: " + e.getMessage());
			stop();
		}
	}

	public void start() {
		// Removing the task first keeps a second start from running two copies of the loop.
		stop();
		handler.post(frameTask);
	}

	/*
	 * Holds frames back until start() is called again.
	 */
	public void pause() {
		stop();
	}

	public void stop() {
		handler.removeCallbacks(frameTask);
	}

	public void release() {
		stop();
		if (connection != null) {
			ConnectionFactory.release(connection);
			connection = null;
		}
	}
}
