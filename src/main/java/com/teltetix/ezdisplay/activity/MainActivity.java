/*
 * Builds the fragment by class name with Fragment.instantiate, copying every intent extra into its
 * arguments.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/*
 * Shows the fragment whose class the intent's "fragment" extra names (the web viewer when it names none),
 * with the intent's extras as its arguments.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after recreation the fragment manager restores the fragment, and
		// replacing it again would build a second one.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			if (getIntent().getExtras() != null)
				args.putAll(getIntent().getExtras());
			String name = args.getString("fragment", WebViewerFragment.class.getName());
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, Fragment.instantiate(this, name, args)).commit();
		}
	}
}
