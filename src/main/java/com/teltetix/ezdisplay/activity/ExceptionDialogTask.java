/*
 * Runs on the Handler thread that YuvEncodeTask.reportError posts it to, and shuts down the live
 * camera feed before it reports the failure.
 */
package com.teltetix.ezdisplay.activity;

import com.teltetix.ezdisplay.R;

class ExceptionDialogTask implements Runnable {

		final Exception exception;
		final YuvEncodeTask task;
		
		ExceptionDialogTask(YuvEncodeTask task, Exception exception) {
			this.task = task;
			this.exception = exception;
		}
		
  		public void run() {
    		task.fragment.stopCameraPreview();
    		task.fragment.stopStreaming();
    		// The title is the exception-dialog string, then " - ", then the full class name, such
    		// as "... - java.io.IOException".
    		ExceptionAlertDialogFragment.newInstance(task.fragment.getString(R.string.title_exception_dialog) + " - " + exception.getClass().getName(), exception).show(task.fragment.getFragmentManager(), "ExceptionAlertDialogFragment");
    	}
    }
