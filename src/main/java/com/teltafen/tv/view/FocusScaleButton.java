package com.teltafen.tv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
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
		scale(this, focused);
	}

	/** Grows a focus view while it has focus. */
	static void scale(View view, boolean focused) {
		float scale = focused ? 1.1f : 1f;
		view.setScaleX(scale);
		view.setScaleY(scale);
	}
}
