/*
 * Dialog fragment whose alert shows only the paused_by_projector message, with no title or
 * buttons; the framework rebuilds it through onCreateDialog when recreated.
 */
package com.teltetix.ezdisplay.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.teltetix.ezdisplay.R;

public class PausedByProjectorAlert extends DialogFragment {

	public static PausedByProjectorAlert newInstance(Activity activity) {
		return new PausedByProjectorAlert();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setMessage(R.string.paused_by_projector).create();
	}
}
