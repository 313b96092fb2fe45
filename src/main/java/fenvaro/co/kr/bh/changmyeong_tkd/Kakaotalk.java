package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A KakaoTalk link: a kakaolink: intent carrying the message, the URL and the sending app, each
 * value encoded with the given encoding. id is sent only when it is not null.
 */
public class Kakaotalk {
	private Activity activity;
	private Intent intent;

	public Kakaotalk(Activity activity, String url, String appId, String appVer, String message, String appName, String id, String encoding) throws UnsupportedEncodingException {
		this.activity = activity;
		String link = "kakaolink://sendurl?msg=" + URLEncoder.encode(message, encoding)
				+ "&url=" + URLEncoder.encode(url, encoding)
				+ "&appid=" + URLEncoder.encode(appId, encoding)
				+ "&appver=" + URLEncoder.encode(appVer, encoding)
				+ "&appname=" + URLEncoder.encode(appName, encoding);
		if (id != null) {
			link += "&id=" + URLEncoder.encode(id, encoding);
		}
		intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	}

	// True when an installed app (KakaoTalk) takes the link.
	public boolean isAvailable() {
		return !activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public Intent getIntent() {
		return intent;
	}
}
