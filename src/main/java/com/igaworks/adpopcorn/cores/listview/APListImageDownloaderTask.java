/*
 * Downloads one image off the main thread, rounds its corners, and on the main thread caches the
 * result and sets it on the view. The view is set only if the view still carries the URL tag this
 * task was started for.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches one list image (3 s timeouts), rounds its corners, and shows it unless its view was reused for another. */
public class APListImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * A weak reference, so a pending download does not keep a discarded row alive.
	 */
	private final WeakReference<ImageView> view;
	private final String url;

	public APListImageDownloaderTask(ImageView view, String url) {
		this.view = new WeakReference<ImageView>(view);
		this.url = url;
	}

	@Override
	protected Bitmap doInBackground(String... ignored) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			InputStream in = connection.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// Nothing is cached when the stream does not decode to a bitmap.
				return bitmap != null ? getRoundedCornerBitmap(bitmap) : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure yields null: nothing is shown or cached, and the next download call for
			// the URL tries again.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView target = view.get();
		if (bitmap != null) {
			// The bitmap is cached even when its view is gone or reused, so later rows with this
			// URL get it without a request.
			APListImageDownloader.cache.put(url, bitmap);
		}
		// download sets the tag on every call, so a row recycled for another campaign holds a
		// different URL and keeps its own image.
		if (target != null && bitmap != null && url.equals(target.getTag(APListImageDownloader.URL_TAG))) {
			target.setImageBitmap(bitmap);
		}
	}

	/** The bitmap with corners rounded by an eighth of its shorter side. */
	public static Bitmap getRoundedCornerBitmap(Bitmap source) {
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		// For example, a 200x120 image gives min(200,120)/8 = 15 px corner radii.
		float radius = Math.min(source.getWidth(), source.getHeight()) / 8f;
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only inside the rounded rectangle already drawn, leaving the
		// ARGB_8888 corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}
}
