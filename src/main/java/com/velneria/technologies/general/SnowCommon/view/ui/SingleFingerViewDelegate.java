/*
 * Callback pair signalling when an action starts and when it finishes.
 */
package com.velneria.technologies.general.SnowCommon.view.ui;

public interface SingleFingerViewDelegate {

	public void actionDone();
	
	public void actionStart();
}
