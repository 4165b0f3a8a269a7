package com.teltafen.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Grows while it has focus. page is the home page it stands on.
 */
public class FocusScaleButton extends Button {
	public int page;

	public FocusScaleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		float scale = focused ? 1.1f : 1f;
		setScaleX(scale);
		setScaleY(scale);
	}
}
