/*
 * Each new view scans the folder once, keeps the files whose extension is a known picture type,
 * and shows them in a Gallery whose adapter decodes the image file for every item view it builds.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Fragment;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * A gallery of the pictures in the folder named by the "folder" argument.
 */
public class GalleryFragmentBase extends Fragment {

	/**
	 * Compared with the lowercased extension, so "PHOTO.JPG" matches "jpg".
	 */
	private static final List<String> PICTURE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

	Gallery gallery;
	private final GalleryLayoutListener layoutListener = new GalleryLayoutListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		List<File> pictures = new ArrayList<File>();
		// Uses the same folder rule as FileListFragment, including its external-storage default.
		File[] all = FileListFragment.folder(this).listFiles();
		if (all != null) {
			Arrays.sort(all);
			for (File f : all) {
				if (PICTURE_EXTENSIONS.contains(WebViewerFragment.getFileExtension(f.getName()).toLowerCase()))
					pictures.add(f);
			}
		}
		RelativeLayout layout = new RelativeLayout(getActivity());
		gallery = new Gallery(getActivity());
		// Resource 0 is never inflated because getView builds every view itself.
		gallery.setAdapter(new ArrayAdapter<File>(getActivity(), 0, pictures) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored, so each call makes a new view and decodes the whole
				// file; decodeFile returns null for an undecodable file, which leaves the image
				// empty.
				ImageView view = new ImageView(getContext());
				view.setImageBitmap(BitmapFactory.decodeFile(getItem(position).getPath()));
				return view;
			}
		});
		layout.addView(gallery, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		return layout;
	}

	@Override
	public void onDestroyView() {
		// Removes the listener added in onCreateView from this view's tree.
		getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
		gallery = null;
		super.onDestroyView();
	}
}
