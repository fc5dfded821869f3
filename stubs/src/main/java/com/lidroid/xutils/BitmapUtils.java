// Stand-in for xUtils 2 BitmapUtils: display(view, uri) downloads (http/https) or reads (file path) the image and decodes it
// with BitmapFactory on a worker thread, then sets it on the main thread (ImageView bitmap, background for other views).
// Decoded bitmaps are kept in a small memory cache; the last uri asked for a view wins.
package com.lidroid.xutils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});
	/**
	 * Memory cache only, fixed at 8 MB; xUtils BitmapUtils can also keep downloads in a disk cache
	 * and lets the caller size its caches.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final Map<View, String> WANTED = new WeakHashMap<View, String>(); // touched on the main thread only
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	public <T extends View> void display(final T container, final String uri) {
		if (container == null) return;
		WANTED.put(container, uri);
		if (uri == null || uri.length() == 0) return;
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int maxSide = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 480);
		LOADER.execute(() -> {
			final Bitmap bm = load(uri, maxSide);
			if (bm == null) return;
			CACHE.put(uri, bm);
			main.post(() -> {
				if (uri.equals(WANTED.get(container))) show(container, bm);
			});
		});
	}

	private void show(View view, Bitmap bm) {
		if (view instanceof ImageView) ((ImageView) view).setImageBitmap(bm);
		else view.setBackground(new BitmapDrawable(context.getResources(), bm));
	}

	private static Bitmap load(String uri, int maxSide) {
		try {
			byte[] data;
			if (uri.startsWith("/")) {
				data = HttpUtils.readAll(new FileInputStream(uri));
			} else {
				HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
				c.setConnectTimeout(15000);
				c.setReadTimeout(15000);
				int status = c.getResponseCode();
				if (status < 200 || status > 299) {
					c.disconnect();
					return null;
				}
				InputStream in = c.getInputStream();
				data = HttpUtils.readAll(in);
				c.disconnect();
			}
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
			o.inJustDecodeBounds = false;
			o.inSampleSize = 1;
			while (Math.max(o.outWidth, o.outHeight) / (o.inSampleSize * 2) >= maxSide) o.inSampleSize *= 2;
			return BitmapFactory.decodeByteArray(data, 0, data.length, o);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
