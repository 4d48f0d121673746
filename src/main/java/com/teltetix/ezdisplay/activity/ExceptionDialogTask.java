package com.teltetix.ezdisplay.activity;

import com.teltetix.ezdisplay.R;

class ExceptionDialogTask implements Runnable {

		final Exception exception;
		final YuvEncodeTask thread;
		
		ExceptionDialogTask(YuvEncodeTask thread, Exception exception) {
			this.thread = thread;
			this.exception = exception;
		}
		
  		public void run() {
    		thread.fragment.stopCameraPreview();
    		thread.fragment.stopStreaming();
    		ExceptionAlertDialogFragment.newInstance(thread.fragment.getString(R.string.title_exception_dialog) + " - " + exception.getClass().getName(), exception).show(thread.fragment.getFragmentManager(), "ExceptionAlertDialogFragment");
    	}
    };
