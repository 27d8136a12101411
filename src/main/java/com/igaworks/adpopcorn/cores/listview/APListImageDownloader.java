/*
 * Shows list images from a shared in-memory cache when it can, and otherwise starts an
 * APListImageDownloaderTask for the view.
 */
package com.igaworks.adpopcorn.cores.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

/** Loads the offerwall's list images lazily, once each, into the rows that show them. */
public class APListImageDownloader {
	static final int URL_TAG = 0x7f0a0001;
	/**
	 * LruCache counts entries by default, so it holds up to 64 bitmaps and evicts the least
	 * recently used one first.
	 */
	static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
	private static Context context;

	public static void setContext(Context c) {
		context = c;
	}

	public static void download(String url, ImageView view) {
		if (url == null || view == null) {
			return;
		}
		// The URL is tagged before the cache check, so a task still running for an earlier URL on
		// this reused view will not overwrite it.
		view.setTag(URL_TAG, url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
		} else {
			new APListImageDownloaderTask(view, url).execute();
		}
	}
}
