/*
 * onCreate takes a shared connection from the arguments and starts streaming at once if
 * setVideoUrl was called before it. Each stream runs on its own thread, sending the source in 64
 * KiB pieces and posting the running byte count to the status view. The options menu swaps in a
 * FileListFragment offering only video files, and choosing one returns here and streams that file.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltetix.connection.ConnectionFactory;
import com.teltetix.connection.ProjectorConnection;
import com.teltetix.ezdisplay.R;
import com.teltetix.util.Log2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

/*
 * Streams a video, fetched with the page's User-Agent, to the projector as MEDIA pieces.
 */
public class MediaStreamingFragment extends Fragment implements FileAcceptor, FileSelectionListener {

	private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "m4v", "3gp", "webm", "mkv", "avi", "mov", "ts", "m3u8");

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProjectorConnection connection;
	private String videoUrl;
	private String userAgent;
	private TextView statusView;
	/**
	 * Names the thread allowed to keep streaming; clearing it, or starting another stream, makes
	 * the old loop end at its next check.
	 */
	private volatile Thread streamThread;

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Read when a stream opens its source, so it must be set before streaming starts to apply.
	 */
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		connection = ConnectionFactory.create(args.getString("com.teltetix.remote.MediaStreamingFragment.server_version"),
				args.getString("com.teltetix.remote.MediaStreamingFragment.server_address"),
				args.getInt("com.teltetix.remote.MediaStreamingFragment.server_port_number"));
		setHasOptionsMenu(args.getBoolean("show_open_file_menu_item"));
		if (videoUrl != null)
			startStreaming(videoUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		statusView = new TextView(getActivity());
		statusView.setText(videoUrl);
		layout.addView(statusView);
		Button stopButton = new Button(getActivity());
		stopButton.setText(R.string.stop);
		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopStreaming();
			}
		});
		layout.addView(stopButton);
		return layout;
	}

	void startStreaming(final String url) {
		streamThread = new Thread(new Runnable() {
			public void run() {
				stream(url);
			}
		}, "MediaStreaming");
		streamThread.start();
	}

	void stopStreaming() {
		streamThread = null;
	}

	private void stream(final String url) {
		try {
			// URL handles both web addresses and the file: URIs built from chosen files.
			URLConnection source = new URL(url).openConnection();
			if (userAgent != null)
				source.setRequestProperty("User-Agent", userAgent);
			InputStream in = source.getInputStream();
			byte[] buffer = new byte[64 * 1024];
			long sent = 0;
			int n;
			// The thread check comes before each read, so a stop sends no further piece; read
			// returns -1 at the end of the source.
			while (streamThread == Thread.currentThread() && (n = in.read(buffer)) > 0) {
				// Blocks until the piece is written, so reading goes no faster than the projector
				// socket.
				connection.sendMedia(buffer, n);
				sent += n;
				// A final copy of the running total for the posted runnable; after two full
				// 65536-byte pieces it is 131072.
				final long total = sent;
				handler.post(new Runnable() {
					public void run() {
						// The view may be destroyed by the time the post runs, so both conditions
						// are checked.
						if (statusView != null && isAdded())
							statusView.setText(getString(R.string.streaming_progress, url, total));
					}
				});
			}
			in.close();
			// The zero-length piece is sent even after a stop, telling the projector the stream is
			// over.
			connection.sendMedia(buffer, 0);
		} catch (IOException e) {
			// Failures, including a closed connection, are only logged.
			Log2.error("MediaStreamingFragment", "streaming failed: " + e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(R.string.open_file);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FileListFragment f = new FileListFragment();
		// An empty Bundle has no "folder" key, so the list shows external storage.
		f.setArguments(new Bundle());
		f.setFileAcceptor(this);
		f.setFileSelectionListener(this);
		// Added to the back stack so popBackStack in onFileSelected returns to this fragment.
		getFragmentManager().beginTransaction().replace(android.R.id.content, f).addToBackStack(null).commit();
		return true;
	}

	public boolean accept(File f) {
		// Directories are excluded, and the extension is lowercased, so "Clip.MP4" is accepted.
		return f.isFile() && VIDEO_EXTENSIONS.contains(WebViewerFragment.getFileExtension(f.getName()).toLowerCase());
	}

	public void onFileSelected(FileListFragment fragment, File file) {
		getFragmentManager().popBackStack();
		videoUrl = Uri.fromFile(file).toString();
		// Starts a new thread; an earlier stream stops at its next check because streamThread now
		// names the new one.
		startStreaming(videoUrl);
	}

	@Override
	public void onDestroyView() {
		statusView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		stopStreaming();
		ConnectionFactory.release(connection);
		super.onDestroy();
	}
}
