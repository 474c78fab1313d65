package com.velneria.technologies.general.SnowCommon.common;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dims a button, and the label and icon that go with it, while it is pressed. It never consumes
 * the touch, so clicks still reach the view.
 */
public class ButtonHighlighterOnTouchListener implements View.OnTouchListener {
	private static final float PRESSED_ALPHA = 0.5f;

	private final View[] views;

	public ButtonHighlighterOnTouchListener(View view) {
		views = new View[] { view };
	}

	public ButtonHighlighterOnTouchListener(View view, Context context) {
		views = new View[] { view };
	}

	public ButtonHighlighterOnTouchListener(TextView text, ImageView image, Context context) {
		// Only the label and icon are dimmed; the view that receives the touch is not, unless it
		// is one of them.
		views = new View[] { text, image };
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masked action, so pointer bits of a multi-touch event do not hide ACTION_DOWN.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			setAlpha(PRESSED_ALPHA);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setAlpha(1f);
		}
		// False leaves the event to the view, so its click listener still fires.
		return false;
	}

	private void setAlpha(float alpha) {
		for (View view : views) {
			view.setAlpha(alpha);
		}
	}
}
