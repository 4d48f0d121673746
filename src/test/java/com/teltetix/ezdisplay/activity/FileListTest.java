/*
 * Tests MainActivity's file list and gallery screens. The first test opens the list from the
 * streaming screen's menu, checks that it shows only the video files sorted by name, and checks
 * that pressing one streams that file to a TestProjector. The second test opens each screen on a
 * folder and checks its item count and that its top margin tracks the overlay action bar.
 */
package com.teltetix.ezdisplay.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltetix.ezdisplay.TestProjector;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileListTest {

	/**
	 * Creates the folder when needed, overwrites any file of that name, and returns the written
	 * file.
	 */
	static File write(File folder, String name, byte[] data) throws Exception {
		folder.mkdirs();
		return Files.write(new File(folder, name).toPath(), data).toFile();
	}

	/* The view's top margin follows the overlay action bar. */
	static void assertKeptBelowTheActionBar(Activity activity, View view) {
		// Runs pending main-looper work first so the margin has been applied before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(0, activity.getActionBar().getHeight());
		assertEquals(activity.getActionBar().getHeight(), ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
		activity.getActionBar().hide();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin);
	}

	@Test
	public void streamingScreenOpensAListOfVideosAndStreamsThePressedOne() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		write(storage, "b.txt", new byte[1]);
		write(storage, "c.webm", "clip c".getBytes());
		write(storage, "a.mp4", "clip a".getBytes());
		TestProjector projector = new TestProjector();
		Activity activity = Robolectric.buildActivity(MainActivity.class,
				projector.intent(MediaStreamingFragment.class.getName()).putExtra("show_open_file_menu_item", true)).setup().get();
		shadowOf(activity).clickMenuItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		FileListFragment list = (FileListFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
		AdapterView<?> listView = list.listView;
		// Of the three files only the .mp4 and .webm are listed. a.mp4 comes first although it was
		// written last, so order follows the name, not the writing.
		assertEquals(2, listView.getCount());
		assertEquals("a.mp4", listView.getItemAtPosition(0));
		assertEquals("c.webm", listView.getItemAtPosition(1));

		shadowOf(listView).performItemClick(1);
		// The chosen file's bytes arrive in one MEDIA message, and an empty MEDIA message then
		// ends the stream.
		assertArrayEquals("clip c".getBytes(), projector.await("MEDIA", 5));
		assertEquals(0, projector.await("MEDIA", 5).length);
	}

	@Test
	public void listAndGalleryStayBelowTheOverlayActionBar() throws Exception {
		File folder = Files.createTempDirectory("pictures").toFile();
		// A real JPEG from the app's raw resources gives the gallery one picture, and the .txt
		// file must not count there.
		write(folder, "b.jpg", Files.readAllBytes(new File("src/main/res/raw/start_streaming_web.jpg").toPath()));
		write(folder, "a.txt", new byte[1]);
		for (String screen : new String[] { FileListFragment.class.getName(), GalleryFragmentBase.class.getName() }) {
			Activity activity = Robolectric.buildActivity(MainActivity.class, new TestProjector().intent(screen)
					.putExtra("folder", folder.getPath())).setup().get();
			Object fragment = activity.getFragmentManager().findFragmentById(android.R.id.content);
			AdapterView<?> view = fragment instanceof FileListFragment ? ((FileListFragment) fragment).listView : ((GalleryFragmentBase) fragment).gallery;
			// The list shows both files, the .txt one included, while the gallery shows only the
			// picture.
			assertEquals(fragment instanceof FileListFragment ? 2 : 1, view.getCount());
			assertKeptBelowTheActionBar(activity, view);
		}
	}
}
