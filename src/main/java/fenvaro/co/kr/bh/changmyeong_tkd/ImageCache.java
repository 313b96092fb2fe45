package fenvaro.co.kr.bh.changmyeong_tkd;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Pictures by URL, kept as the downloaded bytes so that the cache can be written to a file and read
 * back.
 */
public class ImageCache {
	private HashMap<String, byte[]> images = new HashMap<String, byte[]>();

	public ImageCache() {
	}

	synchronized byte[] get(String url) {
		return images.get(url);
	}

	synchronized void put(String url, byte[] data) {
		images.put(url, data);
	}

	/**
	 * Reads a cache written by fromImageCache. A missing or unreadable file gives an empty cache.
	 */
	@SuppressWarnings("unchecked")
	public static ImageCache toImageCache(String path) {
		ImageCache cache = new ImageCache();
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
			Object saved = in.readObject();
			if (saved instanceof HashMap) {
				cache.images = (HashMap<String, byte[]>) saved;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cache;
	}

	/**
	 * Writes the cache to path; a failed write is only logged.
	 */
	public static void fromImageCache(String path, ImageCache cache) {
		synchronized (cache) {
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
				out.writeObject(cache.images);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
