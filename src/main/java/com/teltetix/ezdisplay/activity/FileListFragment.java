/*
 * Each new view rescans the folder and keeps accepted files and their names in two lists filled in
 * the same order, so a list position picks the matching File. The view is a ListView inside a
 * FrameLayout whose global layout listener is added on creation and removed on destruction. The
 * acceptor must be set before the view is made and the selection listener before a press;
 * otherwise all files are listed and presses do nothing.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Lists, by name, the files of the folder named by the "folder" argument (external storage when none)
 * that its FileAcceptor accepts, and reports a press to its FileSelectionListener.
 */
public class FileListFragment extends Fragment implements AdapterView.OnItemClickListener {

	ListView listView;
	private FileAcceptor fileAcceptor;
	private FileSelectionListener fileSelectionListener;
	private final List<File> files = new ArrayList<File>();
	private final FileListTopMarginListener layoutListener = new FileListTopMarginListener(this);

	public void setFileAcceptor(FileAcceptor fileAcceptor) {
		this.fileAcceptor = fileAcceptor;
	}

	public void setFileSelectionListener(FileSelectionListener fileSelectionListener) {
		this.fileSelectionListener = fileSelectionListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Cleared first so a recreated view does not repeat the files of an earlier scan.
		files.clear();
		List<String> names = new ArrayList<String>();
		// listFiles returns null for a missing or unreadable folder, which leaves the list empty.
		File[] all = folder(this).listFiles();
		if (all != null) {
			// Files sort by path name, case-sensitively, so "B.txt" comes before "a.txt".
			Arrays.sort(all);
			for (File f : all) {
				if (fileAcceptor == null || fileAcceptor.accept(f)) {
					files.add(f);
					names.add(f.getName());
				}
			}
		}
		FrameLayout layout = new FrameLayout(getActivity());
		listView = new ListView(getActivity());
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(this);
		layout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		return layout;
	}

	/**
	 * Shared with GalleryFragmentBase: missing arguments or no "folder" key fall back to external
	 * storage.
	 */
	static File folder(Fragment fragment) {
		String folder = fragment.getArguments() == null ? null : fragment.getArguments().getString("folder");
		return folder != null ? new File(folder) : Environment.getExternalStorageDirectory();
	}

	@Override
	public void onDestroyView() {
		// Removes the same listener instance added in onCreateView, so it is not left on a
		// discarded view tree.
		getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		listView = null;
		super.onDestroyView();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (fileSelectionListener != null)
			fileSelectionListener.onFileSelected(this, files.get(position));
	}
}
