package cn.fenvotor.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images from URLs on a background thread and keeps them in a soft-reference cache.
 */
public class AsyncImageLoader {
	/**
	 * Keyed by the full URL. Soft references let the system reclaim images under memory pressure,
	 * after which the URL is downloaded again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached image at once; otherwise returns null, loads the image on a new thread
	 * and hands it to callback on the UI thread (not called when loading fails).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// Locked because loader threads write the map while the caller's thread reads it.
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null)
				return ref.get();
		}
		// A new thread for every cache miss; two calls for the same uncached URL both download it
		// and each gets its callback.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null)
					return;
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// Posted to the main looper so the callback may touch views.
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
