package com.velneria.technologies.general.SnowCommon.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons shown as one segmented control; its look comes from the buttons'
 * backgrounds.
 */
public class SegmentedRadioGroup extends RadioGroup {

	/**
	 * Only the inflation constructor exists, so the view is built from XML.
	 */
	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
