/*
 * Runs the whole app against a TestProjector. It waits for a first IMAGE whose bytes start with
 * the JPEG start-of-image marker. PAUSE must then show the paused alert and hold back frames for
 * three seconds. RESUME 1280 720 must bring frames back and take the alert away. EVENT must be
 * answered, and closing the projector must close the connection.
 */
package com.teltetix.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;

import com.teltetix.ezdisplay.TestProjector;
import com.teltetix.ezdisplay.activity.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MirroringTest {

	@Test
	public void mirrorsUntilPausedAndRepliesToEventsUntilClosed() throws Exception {
		TestProjector projector = new TestProjector();
		Activity activity = Robolectric.buildActivity(MainActivity.class, projector.intent(null)).setup().windowFocusChanged(true).get();
		ProjectorConnection connection = ConnectionFactory.create(null, "127.0.0.1", projector.server.getLocalPort());
		byte[] frame = projector.await("IMAGE", 5);
		assertNotNull(frame);
		assertArrayEquals(new byte[] { (byte) 0xff, (byte) 0xd8 }, Arrays.copyOf(frame, 2));

		projector.send("PAUSE");
		// Awaiting a type that never comes only runs the main looper for a second, which lets the
		// app handle PAUSE before the alert is looked up.
		projector.await("none", 1);
		assertTrue(activity.getFragmentManager().findFragmentByTag("pausedByProjectorAlert").isAdded());
		assertNull(projector.await("IMAGE", 3));

		projector.send("RESUME 1280 720");
		assertNotNull(projector.await("IMAGE", 3));
		DialogFragment alert = (DialogFragment) activity.getFragmentManager().findFragmentByTag("pausedByProjectorAlert");
		assertTrue(alert == null || !alert.isAdded());

		// An EVENT with its two numbers must be answered by a REPLY message.
		projector.send("EVENT 3 7");
		assertNotNull(projector.await("REPLY", 3));

		projector.close();
		projector.await("none", 1);
		assertTrue(connection.isClosed());
		// the web viewer let its connection go; the capture view and this test still hold theirs
		assertEquals(2, connection.holders);
	}
}
