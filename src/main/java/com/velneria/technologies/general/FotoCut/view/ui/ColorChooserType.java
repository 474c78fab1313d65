package com.velneria.technologies.general.FotoCut.view.ui;

/**
 * What a picked colour is for.
 */
public enum ColorChooserType {
	/**
	 * The only value; ColorPickerDialog always reports it.
	 */
	BACKGROUND
}
