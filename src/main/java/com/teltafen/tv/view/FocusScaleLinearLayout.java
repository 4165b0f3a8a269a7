package com.teltafen.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Grows while it has focus. page is the home page it stands on.
 */
public class FocusScaleLinearLayout extends LinearLayout {
	public int page;

	public FocusScaleLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		FocusScaleButton.scale(this, focused);
	}
}
