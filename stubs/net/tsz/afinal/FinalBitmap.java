/*
 * Stand-in for net.tsz.afinal.FinalBitmap, the picture loader of an Android utility library that
 * is not on the build's class path. It keeps only what the app calls: one shared loader
 * (create), display of a picture file in a view, and clearing a cached picture. Pictures are
 * decoded from their file at once on the calling thread with BitmapFactory (the library decodes
 * in the background and keeps a disk cache as well); decoded pictures are kept in a small
 * in-memory cache keyed by path.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

public class FinalBitmap {

	/** Memory cache size in bytes. */
	private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024;

	private static FinalBitmap sInstance;

	private final Context mContext;

	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private FinalBitmap(Context context) {
		mContext = context;
	}

	/** Returns the loader shared by the whole app. */
	public static synchronized FinalBitmap create(Context context) {
		if (sInstance == null) {
			Context app = context.getApplicationContext();
			sInstance = new FinalBitmap(app != null ? app : context);
		}
		return sInstance;
	}

	/**
	 * Shows the picture file at path: as the picture of an ImageView, or as a BitmapDrawable
	 * background of any other view. A file that cannot be decoded leaves the view unchanged.
	 */
	public void display(View view, String path) {
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return;
			}
			mMemoryCache.put(path, bitmap);
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
		}
	}

	/** Forgets the cached picture of path (this stand-in has no disk cache). */
	public void clearCache(String path) {
		mMemoryCache.remove(path);
	}

	/** Forgets the picture of path kept in memory. */
	public void clearMemoryCache(String path) {
		mMemoryCache.remove(path);
	}
}
