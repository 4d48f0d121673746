/*
 * Answered separately, so menu item and exit button may differ.
 */
package com.teltetix.ezdisplay.activity;

/*
 * Whether the full-screen menu item and the exit button are offered.
 */
interface FullScreenState {

	boolean isMenuVisible();

	boolean isExitButtonVisible();
}
