package com.velneria.technologies.general.FotoCut.view.ui;

/**
 * Told the colour that was picked.
 */
public interface OnColorChangedListener {
	/**
	 * source is the dialog that picked; color is an ARGB value, not a resource id.
	 */
	void colorChanged(Object source, ColorChooserType type, int color);
}
