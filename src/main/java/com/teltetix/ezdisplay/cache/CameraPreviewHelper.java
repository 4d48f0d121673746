/*
 * Ties an android Camera preview to a SurfaceHolder. The constructor registers the helper as the
 * holder's callback, so the preview starts when the surface is created and restarts whenever the
 * surface changes. release stops the preview, unregisters and clears the holder and callback. The
 * Camera itself is not released here, so whoever owns it still has to release it.
 */
package com.teltetix.ezdisplay.cache;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.teltetix.util.Log2;

import java.io.IOException;

public class CameraPreviewHelper implements SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	private Camera.PreviewCallback previewCallback;
	
	public CameraPreviewHelper(Camera camera, SurfaceHolder holder, Camera.PreviewCallback callback) {
		this.camera = camera;
		this.holder = holder;
		this.previewCallback = callback;
		holder.addCallback(this);
	}
	public void stopPreview() {
		camera.stopPreview();
	}
	public void release() {
		stopPreview();
		holder.removeCallback(this);
		holder = null;
		previewCallback = null;
	}
	public void startPreview() {
		try {
            // The preview display has to be attached before startPreview, so the camera has a
            // surface to draw into.
            camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
            camera.startPreview();
        } catch (IOException e) {
        	// When attaching fails, the failure is only logged and the preview stays off.
        	Log2.debug("CameraPreviewHelper", "Error setting camera preview: " + e.getMessage());
        }
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log2.debug("CameraPreviewHelper", "surfaceChanged width:" + width + " height:" + height);
        // This checks the stored holder, not the argument; with no surface the preview stays
        // stopped.
        if (this.holder.getSurface() == null){
          // preview surface does not exist
          return;
        }

        // stop preview before making changes
        try {
          camera.stopPreview();
        } catch (Exception e) {
          // ignore: tried to stop a non-existent preview
        }
        startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
		Log2.debug("CameraPreviewHelper", "surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log2.debug("CameraPreviewHelper", "surfaceDestroyed");
	}
	
	
}
