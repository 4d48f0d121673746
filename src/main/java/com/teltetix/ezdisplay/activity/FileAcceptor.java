/*
 * Decides for each File whether it is kept: true keeps it, false drops it.
 */
package com.teltetix.ezdisplay.activity;

import java.io.File;

/*
 * Implement this interface to filter the files shown to users.
 */
public interface FileAcceptor {
	boolean accept(File f);
}
