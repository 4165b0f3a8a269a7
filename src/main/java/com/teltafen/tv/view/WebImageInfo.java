/*
 * Holds an image view, its URL, a drawable slot and a no-cache flag, with a remaining-try count
 * that starts at three. toString returns the URL.
 */
package com.teltafen.tv.view;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class WebImageInfo
{
	public WebImageInfo(ImageView imageView, String url)
	{
		this.imageView = imageView;
		this.url = url;
	}
	public int tryNumberRemain = 3;

	public ImageView imageView;

	public String url;

	public Drawable drawable;

	public Boolean noCache = false;

	@Override
	public String toString()
	{
		return url;
	}
}
