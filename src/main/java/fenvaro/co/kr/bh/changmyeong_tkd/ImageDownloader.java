package fenvaro.co.kr.bh.changmyeong_tkd;

/**
 * Held by the list adapters, which call nothing on it: their pictures load through
 * ImageRepository.INSTANCE.setImageBitmap.
 */
public class ImageDownloader {

	public ImageDownloader() {
	}
}
