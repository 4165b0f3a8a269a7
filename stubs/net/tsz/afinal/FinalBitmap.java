// Stand-in for afinal's FinalBitmap (afinal is not served): the two calls the app makes, written
// for this project. It fetches the image over HTTP off the main thread and sets it on the main
// thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {
	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/** Shows the image at url: an ImageView's image, any other view's background. */
	public void display(final View view, final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null)
						return;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							if (view instanceof ImageView)
								((ImageView) view).setImageBitmap(bitmap);
							else
								view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
						}
					});
				} catch (Exception e) {
					Log.e("FinalBitmap", url, e);
				}
			}
		}).start();
	}
}
