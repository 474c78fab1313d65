/*
 * Inflates a group of five image buttons into this LinearLayout and turns each tap into a code
 * passed to a BlendingClickDelegate. Buttons one to four send F1, F2, F3 and COLOR (1 to 4), and
 * the fifth sends FLIP (5). Every constructor runs init, so the buttons exist before any setter is
 * called.
 */
package com.velneria.technologies.general.FotoCut.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velneria.technologies.general.FotoCut.R;
import com.velneria.technologies.general.FotoCut.util.BlendingClickDelegate;

public class BlendingView extends LinearLayout implements View.OnClickListener {

	public static int NONE = 0;
	public static int F1 = 1;
	public static int F2 = 2;
	public static int F3 = 3;
	public static int COLOR = 4;

	public static int FLIP = 5;

	/**
	 * Must be set through setBlendingClickDelegate before the first tap, because onClick calls it
	 * without a null check.
	 */
	BlendingClickDelegate delegate;

	View flipButton;

	public BlendingView(Context context) {
		super(context);
		init();
	}

	public BlendingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BlendingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setBlendingClickDelegate(BlendingClickDelegate ddd) {
		delegate = ddd;
	}

	private void init() {
		// Inflated with a null parent and then attached with addView, so the group becomes this
		// layout's single child.
		View view = View.inflate(getContext(), R.layout.blending_view_group,
				null);
		View b1 = view.findViewById(R.id.imageButton1);
		View b2 = view.findViewById(R.id.imageButton2);
		View b3 = view.findViewById(R.id.imageButton3);
		View b4 = view.findViewById(R.id.imageButton4);
		flipButton = view.findViewById(R.id.imageButton5);

		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b4.setOnClickListener(this);
		flipButton.setOnClickListener(this);

		addView(view);
	}

	/**
	 * GONE removes the flip button from the layout as well as hiding it, so the other buttons take
	 * up its space.
	 */
	public void setFlipGone() {
		flipButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Dispatch compares view ids, so a click from a view with any other id sends nothing.
		if (v.getId() == R.id.imageButton1) {
			delegate.doBlendingClick(F1);
		} else if (v.getId() == R.id.imageButton2) {
			delegate.doBlendingClick(F2);
		} else if (v.getId() == R.id.imageButton3) {
			delegate.doBlendingClick(F3);
		} else if (v.getId() == R.id.imageButton4) {
			delegate.doBlendingClick(COLOR);
		} else if (v.getId() == R.id.imageButton5) {
			delegate.doBlendingClick(FLIP);
		}
	}
}
