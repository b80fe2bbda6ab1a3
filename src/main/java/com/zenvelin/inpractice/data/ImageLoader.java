/*
 * Shows images in ImageViews without blocking the main thread, keeping each download as a file in
 * a shared cache directory. load wraps the URL, view and tag in a request and starts an AsyncTask.
 * Its background step downloads the URL only when the cache file is missing and then decodes that
 * file. The result is handed to the view on the main thread.
 */
package com.zenvelin.inpractice.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
	/**
	 * Static state used by cacheFileFor, so loads and deletes work in the directory last passed to
	 * setCacheDir.
	 */
	private static File cacheDir;
	
	public static void setCacheDir(File dir)
	{
		cacheDir = dir;
	}
	
	public static File cacheFileFor(String fullUrl)
	{
		// The cache file is named by the whole URL's hash and the text after the last "/", so
		// a/x/logo.png and b/logo.png get files of their own.
		return new File(cacheDir, Integer.toHexString(fullUrl.hashCode()) + "-" + fullUrl.substring(fullUrl.lastIndexOf("/") + 1));
	}
	
	public static void load(String imageUrl, ImageView targetView, Integer tag)
	{
		ImageRequest req = new ImageRequest();
		req.url = imageUrl;
		req.tag = tag;
		req.targetView = new WeakReference<ImageView>(targetView);
		
		// AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread.
		new ImageLoadTask(req).execute(null, null);
	}
	
	public static void deleteCached(String imageUrl)
	{
		File cachedFile = cacheFileFor(imageUrl);
		if (cachedFile.exists())
		{
			cachedFile.delete();
		}
	}
	
	private static class ImageRequest
	{
		String url;
		/**
		 * Held weakly so a pending load does not keep a discarded view alive; showBitmap skips the
		 * view once it is gone.
		 */
		WeakReference<ImageView> targetView;
		Integer tag;
	}
	
	private static class ImageLoadTask extends AsyncTask<Void, Void, Bitmap>
	{
		ImageRequest request;
		
		public ImageLoadTask(ImageRequest imageRequest)
		{
			request = imageRequest;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			return loadBitmap(params);
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			showBitmap(result);
		}
		
		protected Bitmap loadBitmap(Void... params)
		{
			File imgFile = cacheFileFor(request.url);
			
			// Only a missing cache file triggers a download; otherwise the stored bytes are
			// decoded directly.
			if (!imgFile.exists())
			{
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(request.url).openConnection();
					connection.setDoInput(true);
					connection.connect();
					try (InputStream bmp = connection.getInputStream();
							FileOutputStream output = new FileOutputStream(imgFile)) {
						byte[] temp = new byte[2048];
						int bytesRead;
						
						// Copies in 2048-byte chunks until read returns -1 at the end of the
						// stream.
						while ((bytesRead = bmp.read(temp)) != -1)
						{
							output.write(temp, 0, bytesRead);
						}
						output.flush();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A download cut short leaves no file behind, so the next load tries again.
					imgFile.delete();
				} finally {
					if (connection != null)
						connection.disconnect();
				}
			}
			
			// result stays null if the file cannot be opened. BitmapFactory.decodeStream also
			// returns null for data it cannot decode.
			Bitmap result = null;
			try (FileInputStream input = new FileInputStream(imgFile)) {
				result = BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
		
		protected void showBitmap(Bitmap bitmap)
		{
			ImageView tv = request.targetView.get();
			// The bitmap is set unless both the request and the view carry tags and they are not
			// the same object. A view reused for another image under a new tag therefore ignores
			// this late result. A null bitmap is still passed through and clears the view.
			if (tv != null && (request.tag == null || tv.getTag() == null || tv.getTag() == request.tag))
			{
				tv.setImageBitmap(bitmap);
			}
		}
	}
	
}
