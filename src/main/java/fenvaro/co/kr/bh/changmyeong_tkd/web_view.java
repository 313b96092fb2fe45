/*
 * Shows the school's web site from func_opt.k_html in a WebView with JavaScript enabled, under a
 * progress dialog until the first page completes. Load errors only raise a toast with the
 * description; the page stays as the WebView left it.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the school's web site, with a progress dialog up until the first page finishes loading.
 */
public class web_view extends Activity {
	WebView mWeb;
	private ProgressDialog progressDialog;
	TextView tx;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);

		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("잠시만 기다려주세요");
		progressDialog.show();

		tx = (TextView) findViewById(R.id.web_title);
		tx.setText(func_opt.k_name + " 홈페이지");

		Button backs = (Button) findViewById(R.id.Button01);
		backs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar button closes the screen at once, unlike Back, which walks the
				// page history first.
				finish();
			}
		});

		mWeb = (WebView) findViewById(R.id.web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					// Nulling the field makes later onPageFinished calls, from links followed
					// inside the site, skip the dialog entirely.
					progressDialog = null;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(web_view.this, "로딩오류:" + description, Toast.LENGTH_SHORT).show();
			}
		});
		mWeb.loadUrl(func_opt.k_html);
	}

	@Override
	protected void onDestroy() {
		// When the screen closes before any page finishes, the dialog is still showing, so it is
		// dismissed along with its activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
