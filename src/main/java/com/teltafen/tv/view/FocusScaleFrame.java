package com.teltafen.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Grows while it has focus. page is the home page it stands on.
 */
public class FocusScaleFrame extends FrameLayout {
	public int page;

	public FocusScaleFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		FocusScaleButton.scale(this, focused);
	}
}
