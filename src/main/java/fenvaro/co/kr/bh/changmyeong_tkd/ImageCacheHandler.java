package fenvaro.co.kr.bh.changmyeong_tkd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sets pictures from the web on ImageViews. A picture is downloaded once, off the UI thread, and
 * kept in the ImageCache by its URL. A failed load (bad URL, no host, not 200, not a picture)
 * leaves the view as it was.
 */
public class ImageCacheHandler {
	private static final ExecutorService loader = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "image-loader");
		t.setDaemon(true);
		return t;
	});

	private final ImageCache imageCache;
	// The URL each view asked for last, so that a recycled list row does not get an older picture.
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public ImageCacheHandler(ImageCache imageCache) {
		this.imageCache = imageCache;
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	/**
	 * Called on the UI thread (getView, onCreate). A cached picture is set at once; otherwise it is
	 * downloaded on a worker and set on the UI thread.
	 */
	public void setImageBitmap(final String url, final ImageView imageView) {
		synchronized (wanted) {
			wanted.put(imageView, url);
		}
		byte[] data = url == null ? null : imageCache.get(url);
		if (data != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		loader.execute(new Runnable() {
			public void run() {
				byte[] data = download(url);
				if (data == null) {
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return;
				}
				imageCache.put(url, data);
				handler.post(new Runnable() {
					public void run() {
						synchronized (wanted) {
							if (!url.equals(wanted.get(imageView))) {
								return;
							}
						}
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	// The body of a 200 answer, or null.
	private static byte[] download(String addr) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(addr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
