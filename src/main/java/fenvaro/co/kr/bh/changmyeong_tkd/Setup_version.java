/*
 * Shows the app name, the installed version and the market version read from the "PrefName"
 * preferences, and offers an update button and a terms dialog. Both version strings have their
 * dots removed and are parsed as integers so they can be compared as numbers. The update button
 * becomes visible only when the market number is larger than the installed one and is not 1. The
 * info button inflates a text layout into an AlertDialog. The update button opens the store
 * details page for the app's package.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Setup_version extends Activity {
	Button  bt_update ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_version);
		
		TextView main_title = (TextView)findViewById(R.id.main_title);	
		TextView tx_appname = (TextView)findViewById(R.id.tx_appname);
		TextView tx_thisversion = (TextView)findViewById(R.id.tx_thisversion);
		TextView tx_maketversion = (TextView)findViewById(R.id.tx_maketversion);
		bt_update = (Button)findViewById(R.id.bt_update);
		Button bt_info = (Button)findViewById(R.id.bt_info);
		
		SharedPreferences prefs = getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		String maketversion =  prefs.getString("webversion", "");//마켓버전 
		String thisversion =  prefs.getString("thisversion", "");//현제버전
		Log.e("maketversion",maketversion);
		
		main_title.setText("버전 정보");
		tx_appname.setText(func_opt.k_name);
		
		
		tx_thisversion.setText(thisversion);
		// Dots are stripped before parsing, so "1.2.3" becomes 123 and "1.3.0" becomes 130. The
		// check below then treats 130 > 123 as a newer market version.
		int web_version = Integer.valueOf(maketversion.replace(".", "")); //마켓버전
		int this_check = Integer.valueOf(thisversion.replace(".", ""));// 현재버전  
		Log.e("web_version-this_check",web_version+"-"+this_check);
		
		
		// A market value of 1 is handled as a special case: the installed version is displayed in
		// its place, and the branch below offers no update.
		if(web_version == 1){
			tx_maketversion.setText(thisversion);
		}else{
			tx_maketversion.setText(maketversion);
		}
		
		
		
		// The update button is only ever revealed here; otherwise it keeps the visibility defined
		// in the layout.
		if (web_version > this_check) {	
			if(web_version== 1){
				
			}else{
				bt_update.setVisibility(View.VISIBLE);
			}
			 
		}

		bt_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RelativeLayout linear = (RelativeLayout) View.inflate(Setup_version.this,
						R.layout.text, null);
				TextView tx_text = (TextView) linear.findViewById(R.id.tx_text);
				// The terms text is built by concatenation so the app name from func_opt.k_name
				// appears in two places.
				tx_text.setText("\n      - 약관 \n\n"
						+ "      - 본 '"+func_opt.k_name+"'어플리케이션에서  \n"
						+ "         제공하는 쪽지 시스템은 C2DM서비스\n"
						+ "         (메시지 수신 서비스)를 이용함으로 \n"
						+ "         안드로이드 2.2버전 이상부터 \n"
						+ "         이용 하실 수 있습니다. \n\n"
						+ "      - 가입 및 입력된 모든 데이터는 \n"
						+ "         (주)예시회사 서버에 저장되며\n"
						+ "         "+func_opt.k_name+"을 위한 수단 \n"
						+ "         이외에는 사용하지 않습니다.\n\n"
						+ "      - 무선인터넷(Wi-Fi)을 이용한 전송은\n"
						+ "         무료이며,3G/4G를 이용한 전송의 경우 \n"
						+ "         요금제에 따라 별도의 데이터 \n"
						+ "         요금이 발생할 수 있습니다.\n");
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(Setup_version.this);
				chooseDlg.setTitle("");
				chooseDlg.setView(linear);
				// With a null listener, the confirm button just closes the dialog.
				chooseDlg.setPositiveButton("확인",null);
				chooseDlg.show();
			}
		});
		
		
		bt_update.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {			
				// A market: URI carrying the package id, sent with ACTION_VIEW, opens the store's
				// details page for this app.
				Uri uri = Uri.parse("market://details?id="+func_opt.k_package);    
				Intent it = new Intent(Intent.ACTION_VIEW,uri);  
				startActivity(it);
			}

		});	
	}
}
