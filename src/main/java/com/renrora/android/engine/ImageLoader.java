package com.renrora.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Loads the images of the lists in the background, kept in memory and in the disk cache
 * RenroraImagesCache that ActivityHelper measures and empties.
 */
public class ImageLoader {

	public static final String TAG = "ImageLoader";

	protected Hashtable<String, Bitmap> mCache = new Hashtable<String, Bitmap>();
	protected File mCacheDir;

	public ImageLoader(Context context) {
		// The cache folder lives on external storage; mkdirs changes nothing when it already
		// exists.
		mCacheDir = new File(Environment.getExternalStorageDirectory(), "RenroraImagesCache");
		mCacheDir.mkdirs();
	}

	/** Shows the image of url in imageView, unless the view was given another url (its tag) meanwhile */
	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The view may have been given another url while this one downloaded; only a view
				// whose tag still equals url gets the bitmap.
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	/** The image of url, from the caches or else downloaded into the disk cache; null when it can't be had */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mCache.get(url);
		if (bitmap != null) return bitmap;

		// Files are named by url.hashCode(), so two urls with the same hash share one file.
		File file = new File(mCacheDir, String.valueOf(url.hashCode()));
		try {
			// A file already on disk is decoded without downloading it again.
			if (!file.exists()) {
				try (InputStream is = new URL(url).openStream(); OutputStream os = new FileOutputStream(file)) {
					byte[] buffer = new byte[4096];
					int count;
					while ((count = is.read(buffer)) != -1) {
						os.write(buffer, 0, count);
					}
				}
			}
			bitmap = BitmapFactory.decodeFile(file.getPath());
		}
		catch (Exception e) {
			Log.w(TAG, "image not loaded: " + url + " " + e);
			// A partial or failed download is deleted so the next call downloads it again.
			file.delete();
		}
		if (bitmap != null) mCache.put(url, bitmap);
		return bitmap;
	}
}
