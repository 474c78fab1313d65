/*
 * Hooks on the owner: its busy state, its container view, and setting or resetting that view's
 * translation.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

import android.view.View;

public interface MaskCanvasDelegate {

	boolean isBusy();
	
	View getViewContainer();
	
	void resetViewContainerTranslate();
	
	void setViewContainerTranslate(float x, float y);
}
