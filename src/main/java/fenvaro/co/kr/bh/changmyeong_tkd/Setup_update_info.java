/*
 * Shows a fixed board page in a WebView under an update-description title, with a progress dialog
 * shown from creation until a page finishes loading. onCreate creates the dialog, wires the back
 * button, installs a WebViewClient and then loads the URL. The client's onPageFinished dismisses
 * the dialog and triggers a script on one partner view page. onKeyDown sends the hardware back key
 * through the WebView history before it closes the activity.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Setup_update_info  extends Activity{
	WebView mWeb;
	String URl;
	private ProgressDialog progressDialog;
	TextView tx ;

	 String extraText;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.setup_notice);
		 
		 try{    			
			 // The null check keeps a second dialog from being created. onPageFinished clears the
			 // field again once the dialog is dismissed.
			 if (progressDialog == null) {
		            progressDialog = new ProgressDialog(this);
		            progressDialog.setMessage("잠시만 기다려주세요");
		            progressDialog.show();
		        }    			
		 }catch(Exception e){}	

		 tx = (TextView) findViewById(R.id.web_title);	 
		 URl = "http://m.vendor.example/bbs/board.php?bo_table=fillyou_kids";//  여기 URL수정하면된다;
		 tx.setText("업데이트 기능설명");
		  
		 Button backs = (Button) findViewById(R.id.Button01);
			backs.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {					
					finish();
				}
			});
			
		mWeb = (WebView) findViewById(R.id.web);
		// JavaScript must be enabled so the javascript: URL issued in onPageFinished can run
		// success() on the loaded page.
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Do not load pages whose certificate failed validation
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// onPageFinished can fire for every page or redirect. After the first dismissal
				// the field is null, and the empty catch absorbs the resulting exception so that
				// later loads carry on.
				try{    			
					if(progressDialog.isShowing()){// 프로그래스 바 닫기					    
						progressDialog.dismiss();
						progressDialog = null;
					}					
				}catch (Exception e) {}

				// Splitting on "?" drops the query string. For example, .../03_01_view.jsp?no=7
				// leaves the bare path as element 0, which is what gets compared below.
				String[] pageUrlSubStr1 = url.split("\\?");// URL 확인용
				if (pageUrlSubStr1[0].equals("https://m.partner.example/jsp/sub03/03_01_view.jsp")) {
					String centerURL ="javascript:success()";
					view.loadUrl(centerURL);

				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(Setup_update_info.this, "로딩오류:"+description, Toast.LENGTH_SHORT).show();
			}
		});
		mWeb.loadUrl(URl);	
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back first walks the WebView history. Once the history is empty, the first press (repeat
		// count 0) closes the activity, while auto-repeats and all other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
			mWeb.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}	
}
