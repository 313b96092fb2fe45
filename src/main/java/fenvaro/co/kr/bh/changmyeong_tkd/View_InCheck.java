/*
 * Runs an attendance check-in screen. A numeric keypad builds a member number in tx_num, and a
 * seven-character number is sent to the server on a daemon thread whose reply opens member_view.
 * Members can also be found by picking a department and then a member from server lists. When
 * voice mode is on, speech recognition results are instead matched against names on the server.
 * Worker threads fill the shared fields arGeneral, schoollist and checkin_list and report back
 * through handler, while match_f, the voice lookup and say_set download on the UI thread. The
 * department and voice paths both end by filling tx_num and calling send_checkin, so the
 * seven-character rule applies to them too.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class View_InCheck extends Activity
{
	Button bt_re;
	String say_setting;

	ArrayAdapter<String> Adapter;
	/**
	 * Display list shared by the department lookup and by match_f. dep_se fills it on a worker
	 * thread and handler shows it; match_f clears and refills it with member names, in the same
	 * order as the reply lines.
	 */
	ArrayList<String> arGeneral;
	
	ArrayAdapter<String> Adapter_f;
	ArrayList<String> arGeneral_f;
	/**
	 * schoollist holds the department names from the last dep_se run and is indexed by the dialog
	 * choice in handler. checkin_list holds the comma fields of the last successful check-in
	 * reply.
	 */
	String[] schoollist,checkin_list;
	String[] user_arr;
	/**
	 * tx_num carries the number that send_checkin checks and send_msg sends; tx_name shows a
	 * matched name or a no-match message.
	 */
	static TextView tx_num,tx_name;
	/**
	 * 0 means keypad mode and 1 means voice mode; voice_bt toggles it, and the bt_dep_se case
	 * reads it to choose speech recognition over the department list.
	 */
	int voice_check=0;
	Button voice_bt;
	/** Called when the activity is first created. */ 
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.member_pad);

		tx_num=(TextView)this.findViewById(R.id.tx_nn); //번호 입력창
		tx_name=(TextView)this.findViewById(R.id.tx_num); //이름 입력창
		voice_bt=(Button)this.findViewById(R.id.voice_bt);
		
		//키패드 이벤트 처리 달기		
		findViewById(R.id.bt_1).setOnClickListener(mClickListener);
		findViewById(R.id.bt_2).setOnClickListener(mClickListener);
		findViewById(R.id.bt_3).setOnClickListener(mClickListener);
		findViewById(R.id.bt_4).setOnClickListener(mClickListener);
		findViewById(R.id.bt_5).setOnClickListener(mClickListener);
		findViewById(R.id.bt_6).setOnClickListener(mClickListener);
		findViewById(R.id.bt_7).setOnClickListener(mClickListener);
		findViewById(R.id.bt_8).setOnClickListener(mClickListener);
		findViewById(R.id.bt_9).setOnClickListener(mClickListener);
		findViewById(R.id.bt_0).setOnClickListener(mClickListener);
		findViewById(R.id.bt_ok).setOnClickListener(mClickListener);
		findViewById(R.id.bt_re).setOnClickListener(mClickListener);
		
		findViewById(R.id.bt_dep_se).setOnClickListener(mClickListener);
		
		findViewById(R.id.bt_close).setOnClickListener(mClickListener);

		this.Adapter = new ArrayAdapter<String>(this, R.layout.textview, arGeneral);	
		
		arGeneral = new ArrayList<String>();
		arGeneral_f = new ArrayList<String>(); //리스트 어레이 생성
		this.Adapter_f = new ArrayAdapter<String>(this, R.layout.textview, arGeneral_f);	

		// Read with an empty default so say_set can prefill its edit box even before anything was
		// saved.
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

		say_setting = prefs.getString("say_setting", "");	
		
		
		
		voice_bt.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A 50 ms vibration confirms the press, then the mode flips and the button
				// background shows which mode is active.
				Vibrator vibe =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ;
					vibe.vibrate(50);
				if(voice_check==0){
					voice_bt.setBackgroundResource(R.drawable.btn_speak_o);
					voice_check=1;
				}else{
					voice_bt.setBackgroundResource(R.drawable.btn_speak);
					voice_check=0;
				}
			}
		});
    }
    
    /**
     * Example: after seven key presses 1234567 the length is 7, and a daemon send_msg thread
     * starts behind a progress dialog. Six or eight characters only show a toast, and no request
     * is made.
     */
    public void send_checkin(){
    	if(tx_num.getText().length()==7){
			func_opt.pdialog_on(View_InCheck.this, "로딩 중...");
			send_msg runnable = new send_msg();
			Thread mThread = new Thread(runnable);
			// A daemon thread does not keep the process alive; send_msg closes the progress dialog
			// itself in both outcomes.
			mThread.setDaemon(true);
			mThread.start();
    	}else{
    		Toast.makeText(View_InCheck.this, "잘못된 입력이거나 등록 된 관원이 없습니다." , Toast.LENGTH_SHORT).show();	
    	}
    }
    
    /**
     * Starts dep_se behind a progress dialog, which dep_se closes on failure or handler closes
     * after showing the department list.
     */
    public void Department_f(){
    	func_opt.pdialog_on(View_InCheck.this, "로딩 중...");
		dep_se dep_s = new dep_se();
		Thread mThread = new Thread(dep_s);
		mThread.setDaemon(true);
		mThread.start();  
    }
    
	//1.관원 출석확인 문자 설정
	public void say_set(){
		final LinearLayout linear = (LinearLayout) View.inflate(this, R.layout.grop_chat, null);
		final EditText f_item = (EditText) linear.findViewById(R.id.f_item);
		f_item.setText(say_setting);
		new AlertDialog.Builder(this)
		.setMessage("명언이나 전달하실 메시지를 입력해 주세요.")
		.setView(linear)
		.setPositiveButton("설정", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {
				// Runs on the UI thread and sends the URL-encoded text. Only when the trimmed
				// reply is ok is the text stored in say_setting and in the PrefName preferences,
				// so a failed request leaves the saved message unchanged.
				String str_o=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_say_set.php?m_Contents="+func_opt.myEncoder(f_item.getText().toString())).replace("\n","").replace("null","").trim();
				if(str_o.equals("ok")){
					say_setting=f_item.getText().toString();
					SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("say_setting",f_item.getText().toString() );
					edit.commit();

					Toast.makeText(View_InCheck.this, "메시지가 등록 되었습니다." , Toast.LENGTH_SHORT).show();	
				}else{
					Toast.makeText(View_InCheck.this, "접속이 불안정하여 등록이 안되었습니다.\n 다시 등록해 주세요." , Toast.LENGTH_SHORT).show();	
				}
			}
		}).setNegativeButton("취소", null).show();
		
	}
	
    /**
     * Loads one department's members on the UI thread: lines are split on <br> and fields on
     * commas, field 0 is listed and field 2 becomes the number. Example: reply A,B,C<br>D,E,F
     * lists A and D; picking D puts F into tx_num and calls send_checkin.
     */
    public void match_f(String Dep){
    	
		// Clearing first keeps department names or an earlier department's members out of this
		// result.
		this.arGeneral.clear();
		
		String school=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_MatchList.php?m_Flag=2&m_Dep="+func_opt.myEncoder(Dep)).replace("null","").replace("\n","").trim();
		Log.e("aaaaaaaaaa",func_opt.k_html+"/m_Taekwondo_MatchList.php?m_Flag=2&m_Dep="+Dep);
		if(school.equals("error")){
			Toast.makeText(View_InCheck.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();	
			this.arGeneral.clear();
			this.Adapter.notifyDataSetChanged();
			
		}else{
			//처리 코드
			final String[] schoollist=school.trim().split("<br>");
			
			// Splitting an empty reply yields one empty element, which is how an empty member list
			// is detected.
			if (schoollist.length==1 && schoollist[0].length()==0){
				Toast.makeText(View_InCheck.this, "등록된 관원정보가 없습니다.", Toast.LENGTH_SHORT).show();	
				this.arGeneral.clear();
				this.Adapter.notifyDataSetChanged();
			}else{
				for(int i=0;schoollist.length>i;i++){
					String[] sc=schoollist[i].split(",");
					this.arGeneral.add(sc[0]);
				}
				
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(this); 
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,this.arGeneral); 
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
						tx_num.setText("");
						String[] so=schoollist[which].split(",");
						tx_num.setText(so[2]);
						send_checkin();
						} 
					}); 
				chooseDlg.setCancelable(true); 
				chooseDlg.show(); 
				this.Adapter.notifyDataSetChanged();
			}
		}
    }	
	/**
	 * Requests free-form Korean speech; the result comes back to onActivityResult with request
	 * code 0.
	 */
	private void startVoiceRecognitionActivity()
	{
	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); 
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
	intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR"); 
	intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "내용을 말씀해주세요. 청취중!"); 
	startActivityForResult(intent, 0);
	}
	
	

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both fields are cleared even when recognition is cancelled.
		tx_num.setText("");
		tx_name.setText("");
		// On RESULT_CANCELED it returns before reading data, which may be null then.
		if (resultCode == RESULT_CANCELED) {
		    return;
		  }

		ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

		Log.e("requestCoderequestCode = ", requestCode+"-"+resultCode+"-"+matches.toArray().length);
		
		//음성 인식 결과를 최대 세 개까지 조합하여 이름 검색
		int matches_length=matches.toArray().length;
		// Each candidate is URL-encoded, then has null, newlines and spaces stripped. The query
		// grows cumulatively, so with two results it reads m_vmsg1=...&m_vmsg2=..., and any result
		// past the third is ignored.
		String vmatchs1="m_vmsg1="+func_opt.myEncoder(matches.get(0)).replace("null","").replace("\n","").replace(" ","").trim();
		String vmatchs2=matches_length>1 ? vmatchs1+"&m_vmsg2="+func_opt.myEncoder(matches.get(1)).replace("null","").replace("\n","").replace(" ","").trim() : vmatchs1;
		String vmatchs3=matches_length>2 ? vmatchs2+"&m_vmsg3="+func_opt.myEncoder(matches.get(2)).replace("null","").replace("\n","").replace(" ","").trim() : vmatchs2;
		
		String vmatch="";
		String[] vmatchs_arr;
		// Picks the query that carries every available candidate, up to three.
		if(matches_length==1){
			vmatch=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_vmatch.php?"+vmatchs1).trim();
			vmatchs_arr=vmatch.split("<br>");
		}else if(matches_length==2){
			vmatch=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_vmatch.php?"+vmatchs2).trim();
			vmatchs_arr=vmatch.split("<br>");
		}else{
			vmatch=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_vmatch.php?"+vmatchs3).trim();
			vmatchs_arr=vmatch.split("<br>");
		}
		
		
		
		// An empty or error reply shows the first recognised phrase in tx_name, and nobody is
		// checked in.
		if(vmatch.equals("") || vmatch.equals("error")){
			tx_name.setText("["+matches.get(0)+"]으로 검색된 이름이 없습니다.");
		}else{
			// Each reply line is name,number. Several lines open a chooser listing the raw lines,
			// while one line is applied directly. Example: A,1234567 sets tx_name to A and tx_num
			// to 1234567 before send_checkin.
			if(vmatchs_arr.length>1){
				arGeneral_f.clear();
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(this); 
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice,vmatchs_arr); 
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
						String[] vmatch_arr=vmatchs_arr[which].split(","); 
							tx_num.setText(vmatch_arr[1]);
							tx_name.setText(vmatch_arr[0]);
							send_checkin();
						} 
					}); 
				chooseDlg.setCancelable(true); 
				chooseDlg.show(); 
				Adapter_f.notifyDataSetChanged();
				
			}else if(vmatchs_arr.length==1){
				
				String[] vmatch_arr=vmatchs_arr[0].split(",");
					tx_num.setText(vmatch_arr[1]);
					tx_name.setText(vmatch_arr[0]);
					send_checkin();
			}
		}
	      // Reached only for non-cancelled results, because of the early return above.
	      super.onActivityResult(requestCode, resultCode, data);	
	}
	
	
	
	
	
	
    /**
     * Every key vibrates and clears tx_name before acting, so a name from an earlier lookup
     * disappears once the number is edited. Digit keys append a digit, bt_re clears the number and
     * bt_ok submits it.
     */
    View.OnClickListener mClickListener = new View.OnClickListener()
    {
		public void onClick(View v)
		{
			Vibrator vibe =  (Vibrator) getSystemService(Context.VIBRATOR_SERVICE) ;
			vibe.vibrate(50);
			tx_name.setText("");
			switch (v.getId())
			{
				case R.id.bt_1: tx_num.append("1");break;
				case R.id.bt_2: tx_num.append("2");break;
				case R.id.bt_3: tx_num.append("3");break;
				
				case R.id.bt_4: tx_num.append("4");break;
				case R.id.bt_5: tx_num.append("5");break;
				case R.id.bt_6: tx_num.append("6");break;
				
				case R.id.bt_7: tx_num.append("7");break;
				case R.id.bt_8: tx_num.append("8");break;
				
				case R.id.bt_9: tx_num.append("9");break;
				case R.id.bt_re: tx_num.setText("");break;
				
				case R.id.bt_0: tx_num.append("0");break;
				
				case R.id.bt_ok:
					send_checkin();
				break;

				case R.id.bt_dep_se: //음성 모드면 음성 검색, 아니면 부서 목록 조회
					if(voice_check == 1){
						// The soft keyboard is hidden before the speech screen opens.
						InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(tx_num.getWindowToken(), 0);
						startVoiceRecognitionActivity();	
					}else{
						Department_f();
					}
				break;
				
				// Opens web_view on top of this screen rather than finishing it.
				case R.id.bt_close:
					Intent its = new Intent(View_InCheck.this, web_view.class);
					startActivity(its);
                break;
				
			}
		}
    };
// 메뉴 이미지 설정
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu5, menu); //메뉴 이미지 설정
        return super.onCreateOptionsMenu(menu);
    }
    
// 메뉴 이벤트 처리
 
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu_item1 opens member_list and menu_item2 opens the message dialog; the event is still
        // passed on to the superclass.
        switch(item.getItemId()){
        case R.id.menu_item1: //member_list
			Intent its = new Intent(View_InCheck.this, member_list.class);
			startActivity(its);
        	break;
        case R.id.menu_item2: 
        	this.say_set();
        	break;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Runs on the thread that created the activity and turns worker results into UI. what 0 shows
     * the delay toast, 1 shows the department chooser, and 2 shows a non-cancelable dialog whose
     * cancel button finishes the activity.
     */
    Handler handler = new Handler()
    {
    	public void handleMessage(Message msg)
    	{
    			if (msg.what == 0)
    			{
    				Toast.makeText(View_InCheck.this,
						"접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
    			}else if(msg.what==1){
  		      	AlertDialog.Builder chooseDlg = new AlertDialog.Builder(View_InCheck.this); 
    			chooseDlg.setTitle("조회 결과");
    			// The chooser is built on arGeneral, which dep_se filled in the same order as
    			// schoollist, so which selects the matching department name for match_f.
    			ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(View_InCheck.this,android.R.layout.select_dialog_singlechoice,arGeneral); 
    			chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() { 
    		        public void onClick(DialogInterface dialog, int which) { 
    		        		match_f(schoollist[which]);
    		        	} 
    		    	}); 
    			chooseDlg.setCancelable(true); 
    			chooseDlg.show(); 
    			Adapter.notifyDataSetChanged();
    			// For what 1 the progress dialog is closed here; on failure, dep_se closes it
    			// itself before sending 0.
    			func_opt.pdialog_off();
    			}else if(msg.what==2){
    	    		new AlertDialog.Builder(View_InCheck.this)
    		    	.setTitle("통신이 원활하지 않습니다. \n새로고침 버튼을 터치 해주세요.")
    		    	.setCancelable(false)
    		    	.setPositiveButton("새로고침",
    		    			new DialogInterface.OnClickListener() {
    		    				public void onClick(DialogInterface dialog, int position) {
    		    				}
    		    			}).setNegativeButton("취소",
    		    			new DialogInterface.OnClickListener() {
    		    				public void onClick(DialogInterface dialog, int position) {
    		    					finish();
    		    				}
    		    			}).show();
    	    	}
    		}
    	};    
    	
		/**
		 * Fetches the comma-separated department list on a worker thread. Example: reply A,B,C
		 * gives schoollist and arGeneral [A, B, C] and posts 1; an empty or error reply posts 0
		 * instead.
		 */
		class dep_se implements Runnable
		{
			public void run()
			{
				arGeneral.clear();
				String school=func_opt.DownloadHtml(func_opt.k_html+"/m_department_list.php").replace("null","").replace("\n","").trim();

				if(school.equals("error") || school.equals("")){
					func_opt.pdialog_off();
					handler.sendEmptyMessage(0); //접속이 지연되었습니다.. 다시 시도
					Thread.interrupted();
				}else{
					schoollist=school.trim().split(",");
					
					for(int i=0;schoollist.length>i;i++){
						arGeneral.add(schoollist[i]);
					}
					
					handler.sendEmptyMessage(1); //조회 결과 표시
					Thread.interrupted();	
				}
			}
		}

		/**
		 * Sends the number as m_passworld without encoding and checks the reply with spaces
		 * removed. An empty or error reply posts 0. Otherwise the comma fields go into
		 * checkin_list, and member_view starts with userinfo set to 1 followed by the reply, e.g.
		 * 1,X,Y for reply X,Y.
		 */
		class send_msg implements Runnable
		{
			public void run()
			{
				String school=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_pass.php?m_passworld="+tx_num.getText().toString()).trim();
				String check_html=school.trim().replace(" ", "");

				if(check_html.equals("") || check_html.equals("error")){
					func_opt.pdialog_off();
					handler.sendEmptyMessage(0); //접속이 지연되었습니다.. 다시 시도
					Thread.interrupted();
				}else{
					func_opt.pdialog_off();
					checkin_list=school.trim().split(",");
					
					Intent its = new Intent(View_InCheck.this, member_view.class);
			    // 보낼 때 : putExtra(키값, 키값에 대한 데이터)
					its.putExtra("userinfo","1,"+school);
					startActivity(its);
					Thread.interrupted();
				}
			}
		}
		

}
