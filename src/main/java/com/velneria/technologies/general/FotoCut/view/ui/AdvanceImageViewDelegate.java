/*
 * Lets a view ask its owner to perform blending or to run postMove work.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

public interface AdvanceImageViewDelegate {

	public void performBlending();
	
	public void postMove();
}
