/*
 * Builds the main activity's intent from system properties and registers one camera before
 * starting the activity. It then keeps the app running by alternating 100 ms of real sleep with
 * 100 ms of main-looper time until the deadline.
 */
package com.teltetix.ezdisplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.teltetix.ezdisplay.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/*
 * The host's part, under Robolectric: starts the app against the projector at 127.0.0.1:-Dport
 * (optionally -Durl=default_url, -Dfragment=class) and runs its main looper for -Dseconds.
 * Not run by the plain test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws InterruptedException {
		// Only the WifiDisplayFragment address and port are set, not the MediaStreamingFragment
		// ones that TestProjector.intent adds.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("com.teltetix.remote.WifiDisplayFragment.server_address", "127.0.0.1")
				.putExtra("com.teltetix.remote.WifiDisplayFragment.server_port_number", Integer.getInteger("port"))
				.putExtra("default_url", System.getProperty("url"))
				.putExtra("fragment", System.getProperty("fragment"));
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the host has no camera: one stands in
		Robolectric.buildActivity(MainActivity.class, intent).setup().windowFocusChanged(true);
		// The real sleep gives socket threads wall-clock time while idleFor moves the looper clock
		// by the same step. seconds defaults to 10.
		for (long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 10); System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
