package com.teltetix.ezdisplay.activity;

import java.io.File;

/*
 * A callback when user presses any file shown in FileListFragment.
 */
public interface FileSelectionListener {

	/*
	 * fragment is FileListFragment that triggers the callback.
	 */
	public void onFileSelected(FileListFragment fragment, File file);
}
