package com.teltafen.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button that comes to the front of its overlapping neighbours while it has focus.
 */
public class FocusToFrontButton extends Button {

	public FocusToFrontButton(Context context) {
		super(context);
		setFocusable(true);
	}

	public FocusToFrontButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused)
			bringToFront();
	}
}
