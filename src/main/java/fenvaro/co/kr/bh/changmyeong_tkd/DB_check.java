/*
 * Runs at startup to decide where the app goes next: it fetches a notice from the server and shows
 * it if flagged, then checks the local kn_access table and the server's setup reply. logincheck
 * validates that reply and compares versions, and next saves the reply's fields to shared
 * preferences, may request push registration and opens Tab. Every dialog is raised through handler
 * by a message code, so logincheck can run from the background thread or from a dialog button.
 * logincheck fills setupFields and school_check, and next reads them.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DB_check extends Activity {

	/**
	 * Package versionName, for example "1.2.3"; logincheck strips its dots to compare it as an
	 * integer.
	 */
	String this_version;
	/**
	 * Goes up by one on each pass of the BackRunnable loop; logincheck runs only when it reaches
	 * 2.
	 */
	int mBackValue = 0;
	/**
	 * Notice reply split on commas: field 0 equal to "1" turns the notice on and field 1 is its
	 * text.
	 */
	String[] gongjisahan_check;
	WordDBHelper mHelper;
	/**
	 * Trimmed department-list reply, saved unparsed under "other_dep".
	 */
	String school_check;
	String   gongjisahang ;
	/**
	 * Setup reply split on commas; logincheck requires at least 17 fields before next reads
	 * indices up to 16.
	 */
	String setupFields[];
	
	private String getMyDeviceId() {
        TelephonyManager mTelephonyMgr= (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
       return mTelephonyMgr.getDeviceId();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		gongjisahang = func_opt.DownloadHtml("http://service.example/m_gongjisahang.php");
		
		// A reply with no comma gives a one-element array, so both checks below need a length
		// above 1 before reading index 1.
		gongjisahan_check = gongjisahang.split(",");
		if (gongjisahan_check.length > 1) {
			Log.e("gongjisahan_check", gongjisahan_check[0]+","+gongjisahan_check[1]);
		}
		mHelper = new WordDBHelper(this);
		// 버젼 정보 얖기
		try{
			this_version = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
		}catch(PackageManager.NameNotFoundException e1){
			e1.printStackTrace();
		}
		// 공지사항 확인
		if(gongjisahan_check.length > 1 && gongjisahan_check[0].equals("1")){
			// With the notice on, its confirm button calls logincheck and the background thread is
			// not started.
			handler.sendEmptyMessage(4);
		}else{
		// 로그인 체크 하기.
		BackRunnable runnable = new BackRunnable();
        Thread thread = new Thread(runnable);
        // Marked as a daemon so this thread alone does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
		}
        			
        
	}

	/**
	 * Message codes: 0 offers an update, 1 shows the server's refusal text, 2 asks for a retry
	 * after a failed exchange, 3 stops use and wipes local data, and 4 shows the notice.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 0){
				// update
				
				new AlertDialog.Builder(DB_check.this)
				.setTitle("업데이트 확인")
				.setMessage("업데이트가 있습니다. 업데이트를 하시겠습니까?")			
				.setCancelable(false)
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Opens the store page for func_opt.k_package and closes this
								// screen; declining goes on through next.
								Uri uri = Uri
										.parse("https://market.android.com/details?id="
												+ func_opt.k_package);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
								finish();
							}
						})
				.setNegativeButton("취소",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								next();
							}
						}).show();
				
			}else if(msg.what == 1){
				// 사용중지 또는 승인 거부시
				
				new AlertDialog.Builder(DB_check.this) 
		          .setTitle("메세지 창") 
		          .setMessage(setupFields[6]) 
		          .setCancelable(false) 
		          .setPositiveButton("문의", new DialogInterface.OnClickListener() { 
		            // setupFields[6] is the message shown and setupFields[7] the number dialled,
		            // so this code needs a parsed setup reply.
		            public void onClick(DialogInterface dialog, int whichButton){
		              Intent i = new Intent("android.intent.action.DIAL");
		          	  i.setData(Uri.parse("tel:"+setupFields[7]));
		          	  startActivity(i); 	  
		          	  finish();
		          }
		                }) 
		          .setNegativeButton("취소", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int whichButton){
		        		finish();
		          }
		          }).show();
			}else if(msg.what == 2){
				// 로그인 불안정
				
				
				new AlertDialog.Builder(DB_check.this) 
		          .setTitle("통신이 원활하지 않습니다. \n새로고침 버튼을 터치 해주세요.") 

		          .setCancelable(false) 
		          .setPositiveButton("새로고침", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int position) {
		            	logincheck();
		          }
		                }) 
		          .setNegativeButton("취소", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int position) {
		        		finish();
		          }
		          }).show();
			}else if(msg.what == 3){
				// 사용중지: 로컬 데이터 삭제 후 종료
				new AlertDialog.Builder(DB_check.this) 
		          .setTitle("알림") 
		          .setCancelable(false) 
		          .setMessage("회원님은 해당 원에 요청에 의해 사용이 중지 되었습니다. \n 계속 사용 하시려면 새로가입을 해주시기 바랍니다.") 
		          .setPositiveButton("확인", new DialogInterface.OnClickListener() { 
		            public void onClick(DialogInterface dialog, int position) {
		    			// Empties each listed local table, then inserts one default setup row so
		    			// that later reads of setup find a row; System.exit then ends the process.
		    			SQLiteDatabase  dbdelete = mHelper.getWritableDatabase();
		    			dbdelete.execSQL("DELETE FROM kn_access");	
		    			dbdelete.execSQL("DELETE FROM kn_list");
		    			dbdelete.execSQL("DELETE FROM chat_list");
		    			dbdelete.execSQL("DELETE FROM grup_chat_list");
		    			dbdelete.execSQL("DELETE FROM setup");
		    			dbdelete.execSQL("INSERT INTO setup (s_location,s_item3) VALUES ('0','0.0.1')");
		    			dbdelete.close();
		    			mHelper.close();
		    			System.exit(0);
		          }
		                })
		          .show();
			}else if(msg.what == 4){
				// 공지사항 처리
				
				
				new AlertDialog.Builder(DB_check.this) 
		          .setTitle("공지사항") 
		          .setMessage(gongjisahan_check[1].replace("&#44;", ",")) 
		          .setCancelable(false) 
		          .setPositiveButton("확인", new DialogInterface.OnClickListener() { 
		            // The notice path never starts BackRunnable, so this button is its only way
		            // into logincheck.
		            public void onClick(DialogInterface dialog, int whichButton) {	
		            	logincheck();
		          }
		                })
		          .show();
				
				
			}
		}
	};	
	
	public void logincheck(){

		// 로그린 체크.
	// 데이터에 디비 입력 되어 있는지 확인 
	SQLiteDatabase  db = mHelper.getWritableDatabase();
	// Column 0 of the first kn_access row is the member code sent to the server; with no row the
	// user is sent to Join instead.
	Cursor accessCursor = db.rawQuery("select * from kn_access", null);
	accessCursor.moveToFirst();
	int count = accessCursor.getCount();
	String reply_setup;
	
	if(count == 0){
		// 등록 페이지로 고
    	Intent intent = new Intent(this, Join.class);
        startActivity(intent);  
        finish();
	}else{
        reply_setup = func_opt.DownloadHtml(func_opt.k_html+"/m_setup_check.php?m_Code=" + accessCursor.getString(0)).trim();
        school_check = func_opt.DownloadHtml(func_opt.k_html+"/m_department_list.php").trim();

        
        
        setupFields = reply_setup.split(",");
        // Newlines and the word "null" are removed before comparing, so a reply of just "null"
        // counts as empty and leads to message 2.
        if (reply_setup.replace("\n", "").replace("null", "").trim().equals("") == false && 
        		school_check.replace("\n", "").replace("null", "").trim().equals("")== false  ) {
        	if (reply_setup.replace("\n", "").replace("null", "").trim().equals("error") == false && 
        			school_check.replace("\n", "").replace("null", "").trim().equals("error")== false ) {


                // A whole reply of just "1" means use is stopped; it is checked before the field
                // count because such a reply has only one field.
                if (reply_setup.replace("\n", "").replace("null", "").trim().equals("1")) {
                	//사용중지
                	handler.sendEmptyMessage(3);
                } else if (setupFields.length < 17) {
                	// 통신 오류
                	handler.sendEmptyMessage(2);
                } else {

                

              
                		        		
                		//  업데이트 체크
                		
                		Cursor cursor= db.rawQuery("select * from setup",null);
                		cursor.moveToFirst();
                		
                		
                		int web_version;
                		int this_check;
                		try {
                			// Dots are dropped and the rest is parsed, so "1.2.3" becomes 123; a
                			// non-numeric version leads to the retry dialog.
                			web_version = Integer.valueOf(setupFields[8].replace(".", ""));
                			this_check = Integer.valueOf(this_version.replace(".", ""));
                		} catch (NumberFormatException e) {
                			// 통신 오류
                			handler.sendEmptyMessage(2);
                			return;
                		}
                		
                		// 업데이트 체크 
                		if (web_version > this_check) {
                		// A server version of 1, such as "0.0.1", can only exceed a local version
                		// of 0, and in that case no update dialog is shown.
                		if(web_version == 1){
                			next();
                        	
                		}else{
                			handler.sendEmptyMessage(0);
                		}
                		} else {
                			
                			next();
                			
                    	} // if 끝
                		
                		
                		
                		
             
                	
                	
                } // if 끝

        	} else {
        		// 통신 오류
        		handler.sendEmptyMessage(2);
        	}
        } else {
       	 // 통신 오류
			handler.sendEmptyMessage(2);
        }
		
		
	}
	
	
	
	
	
	
	

	
}
	
/**
 * Runs after the version check or when the update is declined; it reads setupFields indices 0 to
 * 16, which logincheck has confirmed exist.
 */
public void next(){
	

	// A field 5 of "0" shows the refusal dialog instead of entering the app.
	if(setupFields[5].equals("0")){
		// 사용중지
		handler.sendEmptyMessage(1);
	}else{
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE); 
		SQLiteDatabase  SELECT_db = mHelper.getWritableDatabase();

		Cursor accessCursor = SELECT_db.rawQuery("select * from kn_access", null);
		accessCursor.moveToFirst();
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// Each key maps to a fixed reply index, and indices 3, 5, 6 and 12 are not stored; code
		// and name come from kn_access columns 0 and 3.
		editor.putString("reply", setupFields[0]);
		editor.putString("msg", setupFields[1]);
		editor.putString("level", setupFields[2]);
		editor.putString("code", accessCursor.getString(0));
		editor.putString("department", setupFields[4]);
		editor.putString("name", accessCursor.getString(3));
		editor.putString("call", setupFields[7]);
		editor.putString("device", getMyDeviceId());
		// Fields 9 and 10 were split apart by the comma split and are joined again into one
		// location value.
		editor.putString("location", setupFields[9]+","+setupFields[10]);
		editor.putString("webversion", setupFields[8]);
		editor.putString("thisversion", this_version);
		editor.putString("other_dep", school_check);
		editor.putString("view_check", setupFields[11]);
		editor.putString("bus_checkan", setupFields[13]); 
		editor.putString("admin_bar_color", setupFields[14]);
		editor.putString("say_setting", setupFields[15]);
		editor.putString("freeboard_Check", setupFields[16]);
		// commit writes synchronously, so the getString below already sees the new color.
		editor.commit();
		
		
		func_opt.admin_bar_color = prefs.getString("admin_bar_color", "");
		
		// 푸시인증 체크
		String check = func_opt.DownloadHtml(func_opt.k_html+"/m_c2dm_check.php?check="+accessCursor.getString(0)).trim();
		// Any answer other than "1" from the push check sends a C2DM registration request.
		if(!check.equals("1")){

			// 푸시 등록
			Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");

			registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0)); 

			registrationIntent.putExtra("sender", "sender@mail.example");

			startService(registrationIntent); 
			
		}
		
		// Column 8 of the stored row is compared with the server level in field 2; the update has
		// no WHERE clause, so every kn_access row gets the new level.
		if(!accessCursor.getString(8).equals(setupFields[2])){
			
			SELECT_db.execSQL("update kn_access set ka_Level = ?", new Object[]{setupFields[2]});
			SELECT_db.close();
			
		}
		
		
		// new 페이지로
    	Intent intent = new Intent(this, Tab.class);
    	// Opens Tab with "arg" set to "4" and closes this screen so Back does not return here.
    	intent.putExtra("arg","4");
        startActivity(intent);  
    	finish();
	}
	
}
	
  
	/**
	 * Loops without end: the first pass raises mBackValue to 1, and the second raises it to 2 and
	 * calls logincheck once, about a second after start; later passes only sleep.
	 */
	class BackRunnable implements Runnable { 

        public void run() { 
        	
        	while(true) {
        		mBackValue++; 
                if (mBackValue == 2) { 
                	logincheck();
                	// Thread.interrupted clears this thread's interrupt flag, so a pending
                	// interrupt does not cut the next sleep short.
                	Thread.interrupted(); 
                } 

                try { 
                	Thread.sleep(1000);
                } catch (InterruptedException e) { 

                        e.printStackTrace(); 

                } 
        	}
        } 

	}
	
	
	
	
	
	
	
	
	
	
}
