package com.teltafen.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that scrolls its text horizontally by redrawing it at a moving x coordinate.
 */
public class MarqueeText extends TextView {
	private float mCoordinateX;
	private float mTextWidth;
	private String mText;

	private boolean mStopMarquee;
	/**
	 * Each message 0 moves the text one pixel left and reposts itself after 30 ms. Once the text
	 * is more than its width plus 30 px past the origin, it jumps back to x=190 and waits 300 ms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (Math.abs(mCoordinateX) > mTextWidth + 30) {
					mCoordinateX = 190;
					invalidate();
					// A stop request ends the loop here, even for a message that was already being
					// handled.
					if (!mStopMarquee) {
						mHandler.sendEmptyMessageDelayed(0, 300);
					}
				} else {
					mCoordinateX--;
					invalidate();
					if (!mStopMarquee) {
						mHandler.sendEmptyMessageDelayed(0, 30);
					}
				}
				break;
			}
			super.handleMessage(msg);
		};
	};

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param text
	 *            for a new text, we measure it and prepare to start to
	 *            horizontal marquee
	 */
	public void setText(String text) {
		mText = text;
		mTextWidth = getPaint().measureText(mText);
		mCoordinateX = 3;
	}

	/**
	 * according to the coordinate x, we move the text from right to the othen
	 * side
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mText != null && !mText.equals("")) {
			// The baseline is fixed at y=15 px, whatever the view height.
			canvas.drawText(mText, mCoordinateX, 15, getPaint());
		}
	}

	/**
	 * start to marquee, if there is no text to display, do nothing else we
	 * bengin to marquee
	 */
	public void startMarquee() {
		mStopMarquee = false;
		if (mText != null && !mText.equals("")) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 300);
		}
	}

	/**
	 * stop to marquee
	 */
	public void stopMarquee() {
		mStopMarquee = true;
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
	}

}
