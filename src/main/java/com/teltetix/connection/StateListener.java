/*
 * Main-thread callbacks for the projector's PAUSE, RESUME and EVENT lines, with their numbers
 * already parsed.
 */
package com.teltetix.connection;

public interface StateListener {

	void onProjectorPaused(ProjectorConnection connection);

	void onProjectorResumed(ProjectorConnection connection, int width, int height);

	void onProjectorEvent(ProjectorConnection connection, int command, int value);
}
