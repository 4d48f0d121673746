/*
 * onCreate takes a shared projector connection from the arguments. onResume opens camera 0, sizes
 * the frame buffer from its preview size, and hands the camera, the surface holder and this
 * fragment to CameraPreviewHelper. Each frame is copied into yuvData under yuvLock and a
 * YuvEncodeTask is queued on the single-thread encoder; YuvSender turns an image into a JPEG for
 * the connection. onDestroy shuts the encoder down and releases the connection, matching the
 * create.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Fragment;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.teltetix.connection.ConnectionFactory;
import com.teltetix.connection.ProjectorConnection;
import com.teltetix.ezdisplay.cache.CameraPreviewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/*
 * Shows the camera's preview and streams its frames to the projector as JPEG pictures.
 */
public class LiveCamViewerFragment extends Fragment implements Camera.PreviewCallback {

	final FrameTimer frameTimer = new FrameTimer();
	final ReentrantLock yuvLock = new ReentrantLock();
	final YuvSender yuvSender = new YuvSender();
	byte[] yuvData;
	Camera.Size previewSize;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService encoder = Executors.newSingleThreadExecutor();
	private ProjectorConnection connection;
	private SurfaceView surfaceView;
	Camera camera;
	private CameraPreviewHelper previewHelper;
	private LiveCamOrientationListener orientationListener;
	/**
	 * volatile so a change made by the lifecycle methods is seen by whichever thread delivers
	 * preview frames.
	 */
	private volatile boolean streaming;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		connection = ConnectionFactory.create(args.getString("com.teltetix.remote.WifiDisplayFragment.server_version"),
				args.getString("com.teltetix.remote.WifiDisplayFragment.server_address"),
				args.getInt("com.teltetix.remote.WifiDisplayFragment.server_port_number"));
		orientationListener = new LiveCamOrientationListener(this, getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		surfaceView = new SurfaceView(getActivity());
		return surfaceView;
	}

	@Override
	public void onResume() {
		super.onResume();
		camera = Camera.open(0);
		previewSize = camera.getParameters().getPreviewSize();
		// Twelve bits per pixel, the size of a YUV 4:2:0 frame: 640 by 480 gives 460800 bytes.
		yuvData = new byte[previewSize.width * previewSize.height * 3 / 2];
		previewHelper = new CameraPreviewHelper(camera, surfaceView.getHolder(), this);
		orientationListener.enable();
		updateOrientation();
		// Enabled only after the camera, the size and the buffer exist, so a frame never copies
		// into a missing buffer.
		streaming = true;
	}

	@Override
	public void onPause() {
		orientationListener.disable();
		stopCameraPreview();
		stopStreaming();
		camera.release();
		// With the field null, updateOrientation returns early until the next onResume.
		camera = null;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		encoder.shutdown();
		ConnectionFactory.release(connection);
		super.onDestroy();
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame that comes while one is being sent is dropped.
		if (!streaming || !yuvLock.tryLock())
			return;
		// Math.min keeps a frame larger than the buffer from overflowing it; the encoder then
		// works on this copy, not on the camera's array.
		System.arraycopy(data, 0, yuvData, 0, Math.min(data.length, yuvData.length));
		yuvLock.unlock();
		encoder.execute(new YuvEncodeTask(this, handler));
	}

	void updateOrientation() {
		if (camera == null || getActivity() == null)
			return;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		// getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270 degrees.
		int degrees = getActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
		// Example: camera orientation 90 on a display turned 90 gives 0, and on an unturned one
		// 90; adding 360 keeps 0 minus 270 at 90 rather than negative.
		camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
	}

	void stopCameraPreview() {
		if (previewHelper != null) {
			previewHelper.release();
			previewHelper = null;
		}
	}

	void stopStreaming() {
		streaming = false;
	}

	class YuvSender {
		void sendImage(YuvImage image, int quality) throws IOException {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), quality, jpeg);
			// Compresses the whole image at the given quality and queues the JPEG without waiting
			// for it to be written.
			connection.sendImage(jpeg.toByteArray());
		}
	}

	static class FrameTimer {
		private long startNanos;
		private long totalNanos;
		private int count;

		synchronized void start() {
			startNanos = System.nanoTime();
		}

		synchronized void stop() {
			totalNanos += System.nanoTime() - startNanos;
			count++;
		}

		synchronized double averageMillis() {
			// Example: three frames totalling 45000000 ns average 15.0 ms; with no frames it
			// returns 0 rather than dividing by zero.
			return count == 0 ? 0 : totalNanos / 1e6 / count;
		}
	}
}
