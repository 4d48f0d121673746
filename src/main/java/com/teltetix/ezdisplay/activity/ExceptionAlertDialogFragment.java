/*
 * Builds a titled alert showing an exception's message, keeping both strings in the fragment's
 * arguments rather than in fields.
 */
package com.teltetix.ezdisplay.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ExceptionAlertDialogFragment extends DialogFragment {

	public static ExceptionAlertDialogFragment newInstance(String title, Exception exception) {
		ExceptionAlertDialogFragment f = new ExceptionAlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", exception.getMessage());
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Read from the arguments, which the framework restores when it recreates the fragment, so
		// the dialog survives rotation.
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
				.setMessage(getArguments().getString("message")).create();
	}
}
