/*
 * Runnable that carries one script string and hands it to the web viewer's runJavascript when run.
 */
package com.teltetix.ezdisplay.activity;

class ScriptRunnable implements Runnable {

	final WebViewerFragment fragment;
	final String script;

	ScriptRunnable(WebViewerFragment fragment, String script) {
		this.fragment = fragment;
		this.script = script;
	}

	public void run() {
		fragment.runJavascript(script);
	}
}
