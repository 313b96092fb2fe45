/*
 * Holds app-wide static settings and helpers shared by the screens. It provides the server base
 * URL and database name, a blocking HTTP GET that returns the body decoded as EUC-KR, EUC-KR URL
 * encoding for query text, and one shared progress dialog. Callers compare DownloadHtml's result
 * with "error" and "" to tell failure from no content.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class func_opt {

	public static String k_name = "샘플도장";
	public static String k_alias = "changmyeong";
	public static String k_market = k_alias + "_tkd";
	public static String k_db_name = k_alias + "_tkd.db";
	/**
	 * Base address that every endpoint path is appended to.
	 */
	public static String k_html = "http://sample-tkd.example";
	public static String k_end = "'을 종료하려면 '뒤로'버튼을 한번 더 누르세요.";
	public static String k_package = "fenvaro.co.kr.bh." + k_alias + "_tkd";

	// 어드민 바 색
	public static String admin_bar_color;

	// 종료시 다시한번 누르기 확인 변수
	public static long backKeyClickTime;
	public static long backKeyClick = 0;

	// 디바이스 모델
	public static String model_name = null;

	public static String getDeviceModel() {

		// Caches the model in model_name as well as returning it.
		model_name = Build.MODEL;

		return model_name;
	}

	// Web 상의 html을 읽어오기
	public static String DownloadHtml(String addr) {

		StringBuilder html = new StringBuilder();
		// Returned only when an exception is thrown; otherwise the collected body is returned.
		String result = "error";

		try {

			URL url = new URL(addr);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if (conn != null) {
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				// For a non-200 status nothing is read, so the method returns an empty string, not
				// "error".
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// Each line is re-joined with "\n", which is why callers trim and strip
					// newlines before comparing.
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "euc-kr")); // binary소스면 InputStream사용

					for (;;) {
						String line = br.readLine(); // 한줄씩 읽어옴
						if (line == null)
							break;
						html.append(line + "\n");
					}
					br.close();
				}
				conn.disconnect();
			}

			result = html.toString();

		} catch (Exception ex) {

			return result;
		}

		return result;
	}

	// 한글 검색을 위한 부분
	public static String myEncoder(String text) {
		// Stays null and is returned if EUC-KR is unsupported.
		String returnencoder = null;
		try {

			returnencoder = URLEncoder.encode(text, "euc-kr");

		} catch (UnsupportedEncodingException e) {

			return returnencoder;
		}
		return returnencoder;
	}

	/**
	 * One dialog is shared by all screens. pdialog_on replaces the reference without dismissing
	 * any dialog already shown.
	 */
	public static ProgressDialog p_dialog;

	public static void pdialog_on(Context cont, String message) {

		p_dialog = new ProgressDialog(cont);
		p_dialog.setMessage(message);
		p_dialog.setCancelable(true);
		p_dialog.show();

	}

	public static void pdialog_off() {
		try {
			// When no dialog exists, the NullPointerException is caught and ignored, so
			// pdialog_off can be called at any time.
			if (p_dialog.isShowing()) {

				p_dialog.dismiss();
				p_dialog = null;

			}

		} catch (Exception e) {

		}
	}

}
