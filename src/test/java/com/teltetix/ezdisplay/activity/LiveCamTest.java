/*
 * Runs the live camera screen against a TestProjector. Firing the surface callbacks by hand makes
 * the fragment open and start the camera. The test checks that the preview orientation follows the
 * display rotation and that preview frames become IMAGE messages. A frame whose preview size has
 * zero width must stop the preview and show the exception dialog. After that, frames send nothing
 * until the activity is paused and resumed.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.teltetix.ezdisplay.R;
import com.teltetix.ezdisplay.TestProjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class LiveCamTest {

	@Test
	public void previewFramesGoToTheProjectorUntilAnEncodingError() throws Exception {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		// With the camera at 90, the preview is set to 90 while the display is at rotation 0, and
		// to 0 after the display turns to ROTATION_90.
		ShadowCamera.addCameraInfo(0, info);
		TestProjector projector = new TestProjector();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, projector.intent(LiveCamViewerFragment.class.getName())).setup();
		Activity activity = controller.get();
		LiveCamViewerFragment fragment = (LiveCamViewerFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		SurfaceView surfaceView = (SurfaceView) fragment.getView();
		// Calling every registered callback is how the surface's creation is signalled to the
		// fragment here.
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surfaceView.getHolder());
		Camera camera = fragment.camera;
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		fragment.updateOrientation();
		assertEquals(0, shadowOf(camera).getDisplayOrientation());

		shadowOf(camera).invokePreviewCallback(new byte[fragment.yuvData.length]);
		// Robolectric has no native YUV encoder, so the JPEG that reaches the projector is empty here
		assertNotNull(projector.await("IMAGE", 5));

		// Waits until the previous frame's encoding has let go of yuvLock, so that changing
		// previewSize cannot overlap it.
		while (fragment.yuvLock.isLocked())
			Thread.sleep(10);
		// A zero width with the same buffer size makes the next frame's encoding fail, which is
		// the error under test.
		fragment.previewSize = camera.new Size(0, 480);
		shadowOf(camera).invokePreviewCallback(new byte[fragment.yuvData.length]);
		// Runs the looper for a second so the failure reaches the main thread before the preview
		// state and the dialog are checked.
		projector.await("none", 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(camera).isPreviewing());
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ExceptionAlertDialogFragment");
		assertTrue(shadowOf((AlertDialog) dialog.getDialog()).getTitle().toString().startsWith(activity.getString(R.string.title_exception_dialog)));
		// Once the error has stopped the preview, a further frame must send no IMAGE.
		shadowOf(camera).invokePreviewCallback(new byte[fragment.yuvData.length]);
		assertNull(projector.await("IMAGE", 1));

		// coming back after the error streams again
		controller.pause().resume();
		for (SurfaceHolder.Callback callback : shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(surfaceView.getHolder());
		// fragment.camera is read again rather than reusing the camera variable from before the
		// pause.
		shadowOf(fragment.camera).invokePreviewCallback(new byte[fragment.yuvData.length]);
		assertNotNull(projector.await("IMAGE", 5));
	}
}
