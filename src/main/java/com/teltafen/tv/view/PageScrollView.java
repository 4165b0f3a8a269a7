/*
 * Lays out every added page side by side in one horizontal LinearLayout, the single direct child a
 * HorizontalScrollView allows. The constructor attaches that row, and the addView overrides then
 * send each child into it.
 */
package com.teltafen.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal scroll view of pages: every view added to it is laid out in one row.
 */
public class PageScrollView extends HorizontalScrollView {
	private final LinearLayout pages;

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new LinearLayout(context);
		// Calls super so that the row itself is attached to the scroll view; the overridden
		// addView would try to add the row into itself.
		super.addView(pages, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addView(View child) {
		pages.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		pages.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		pages.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		pages.addView(child, index, params);
	}
}
