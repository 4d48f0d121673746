/*
 * Handles one camera preview frame on a worker thread. Under yuvLock it wraps the fragment's
 * shared NV21 buffer, sized by previewSize, in a YuvImage and passes it to yuvSender. frameTimer
 * times the whole run. Argument and I/O failures are posted to the given Handler as an
 * ExceptionDialogTask.
 */
package com.teltetix.ezdisplay.activity;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.os.Handler;

import com.teltetix.util.Log2;

import java.io.IOException;

class YuvEncodeTask implements Runnable {
	
	final LiveCamViewerFragment fragment;
	final Handler handler;

	YuvEncodeTask(LiveCamViewerFragment fragment, Handler handler) {
		this.fragment = fragment;
		this.handler = handler;
	}
	
    private void reportError(final Handler handler, final Exception e) {
    	e.printStackTrace();
        handler.post(new ExceptionDialogTask(this, e));
        
    }

    public void run() {
	    try {
			fragment.frameTimer.start();
			Log2.debug("LiveCamViewerFragment", "yuvThread start");
			// While the frame is read and sent, yuvData is kept from every other holder of
			// yuvLock.
			fragment.yuvLock.lock();
			YuvImage yuvimage = new YuvImage(
			   fragment.yuvData,
			   ImageFormat.NV21,
			   fragment.previewSize.width,
			   fragment.previewSize.height,
			   null);
			
			fragment.yuvSender.sendImage(yuvimage,70);
		    }
		catch (IllegalArgumentException ae) { reportError(handler, ae); }
		catch ( IOException  oe ) { reportError(handler, oe); }
		finally {
			fragment.yuvLock.unlock();
			fragment.frameTimer.stop();
			// Frames per second are taken from the mean frame time, so 50 ms gives 1000.0 / 50 =
			// 20 fps.
			Log2.debug("LiveCamViewerFragment", "yuvThread done. avg fps:" + 1000.0 / fragment.frameTimer.averageMillis());
		}
    }
}
