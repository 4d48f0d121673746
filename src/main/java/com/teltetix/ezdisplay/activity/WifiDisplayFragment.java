/*
 * Base fragment that links a projector connection to a CaptureView. onCreate reads the server
 * version, address and port from the arguments; onCreateView inflates the subclass layout from
 * getLayoutId, points capture_view at the server and creates a connection through
 * ConnectionFactory with this fragment as connection and state listener. Projector pause and
 * resume stop or start capture and show or dismiss an alert, while errors and closure stop capture
 * and release the connection. onDestroyView releases the capture view and the connection.
 */
package com.teltetix.ezdisplay.activity;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltetix.connection.ConnectionFactory;
import com.teltetix.connection.ConnectionListener;
import com.teltetix.connection.ProjectorConnection;
import com.teltetix.connection.StateListener;
import com.teltetix.ezdisplay.R;
import com.teltetix.ezdisplay.view.CaptureView;
import com.teltetix.util.Log2;

import java.io.IOException;

public abstract class WifiDisplayFragment extends Fragment implements ConnectionListener, StateListener {
	protected CaptureView captureView;
	/**
	 * Null before onCreateView and after releaseConnection.
	 */
	private ProjectorConnection connection;
	private String serverAddress;
	private int serverPort;
	private String serverVersion;

	protected abstract int getLayoutId();

	@Override
	public void onProjectorResumed(ProjectorConnection connection, int width, int height) {
		if (captureView != null)
			captureView.start();
		FragmentManager fm = getFragmentManager();
		DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("pausedByProjectorAlert");
		if (dialogFragment != null)
			dialogFragment.dismiss();
	}
	
	@Override
	public void onProjectorEvent(ProjectorConnection connection, int command, int value) {
		try {
			connection.reply();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onProjectorPaused(ProjectorConnection connection) {
		captureView.pause();
		// The alert is shown only while the activity has window focus.
		if (getActivity().hasWindowFocus()) {
			PausedByProjectorAlert.newInstance(getActivity()).show(getFragmentManager(), "pausedByProjectorAlert");
		}
	}
	

	@Override
	public void onConnectionError(ProjectorConnection connection, Exception e) {
		connection.removeConnectionListener(this);
		if (captureView != null)
			captureView.stop();
		releaseConnection();
	}

	@Override
	public void onConnectionClosed(ProjectorConnection connection) {
		if (captureView != null)
			captureView.stop();
		releaseConnection();
	}

	/**
	 * Called from onCreate before any view exists, so onCreateView applies the values to the
	 * capture view again.
	 */
	public final void setServerInfo(String serverVersion, String serverAddress, int serverPort) {
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.serverVersion = serverVersion;
		applyServerInfo();
	}


	public String getServerVersion() {
		return serverVersion;
	}

	public final String getServerAddress() {
		return serverAddress;
	}

	public final int getServerPort() {
		return serverPort;
	}
	
	protected void applyServerInfo() {
		if (captureView != null)
			captureView.setServerAddr(getServerVersion(), getServerAddress(), getServerPort());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		setServerInfo(args.getString("com.teltetix.remote.WifiDisplayFragment.server_version"),
				args.getString("com.teltetix.remote.WifiDisplayFragment.server_address"),
				args.getInt("com.teltetix.remote.WifiDisplayFragment.server_port_number"));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(getLayoutId(), container, false);
		captureView = (CaptureView) view.findViewById(R.id.capture_view);
		// The capture view is configured only when a server address was supplied.
		if (captureView != null && getServerAddress() != null) {
			captureView.setServerAddr(getServerVersion(), getServerAddress(), getServerPort());
			captureView.setDrawingCacheEnabled(false);
		}
		
		Bundle args = getArguments();
		// The connection is built from the arguments, not the fields, so later setServerInfo calls
		// do not change it.
		String serverVersion = args.getString("com.teltetix.remote.WifiDisplayFragment.server_version");
		String serverAddress = args.getString("com.teltetix.remote.WifiDisplayFragment.server_address");
		int serverPort = args.getInt("com.teltetix.remote.WifiDisplayFragment.server_port_number");
		
		connection = ConnectionFactory.create(serverVersion, serverAddress, serverPort);
		connection.addConnectionListener(this);
		connection.addStateListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The capture view is cleared before the connection is released; callbacks that check it
		// for null then skip it.
		if (captureView != null) {
			captureView.release();
			captureView = null;
		}
		releaseConnection();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Log2.debug("WifiDisplayFragment", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log2.debug("WifiDisplayFragment", "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		captureView.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		captureView.stop();

	}
	

	/**
	 * Both listeners are removed before the connection goes back to the factory, and clearing the
	 * field makes a second call do nothing.
	 */
	private void releaseConnection() {
		if (connection != null) {
			connection.removeConnectionListener(this);
			connection.removeStateListener(this);
			ConnectionFactory.release(connection);
			connection = null;
		}
	}
}
