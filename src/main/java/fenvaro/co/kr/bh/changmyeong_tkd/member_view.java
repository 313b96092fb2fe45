/*
 * Shows one member's attendance card, built from a comma-separated "userinfo" string passed in the
 * launching Intent. onCreate loads the saved greeting and splits that string into checkin_list. A
 * first field of "1" sends it to send_checkin, which offers check-in and check-out buttons; any
 * other value sends it to receiver_checkin, which only displays a saved message. The check-in and
 * check-out buttons call the server's InCheck page, and on the expected reply they update the
 * screen and may text a family number through sms_check.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class member_view extends Activity{
	TextView dep_tx,name_tx,info_tx,txt_num;
	ImageView my_img;
	Button cancel_bt,in_bt,out_bt,ok_bt;
	/**
	 * say_setting is shown inside single quotes as the first line of info_tx, so an unset
	 * preference displays as ''.
	 */
	String check_info="",say_setting="";
	/**
	 * Fields are read by position: the send path reads up to index 8, so it needs nine or more
	 * fields, while the receive path reads index 1.
	 */
	String [] checkin_list;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_check);
		dep_tx=(TextView)findViewById(R.id.dep_tx);
		name_tx=(TextView)findViewById(R.id.name_tx);
		info_tx=(TextView)findViewById(R.id.info_tx);
		txt_num=(TextView)findViewById(R.id.txt_num);
		my_img=(ImageView)findViewById(R.id.my_img);
		cancel_bt=(Button)findViewById(R.id.cancel_bt);
		in_bt=(Button)findViewById(R.id.in_bt);
		out_bt=(Button)findViewById(R.id.out_bt);
		ok_bt=(Button)findViewById(R.id.ok_bt);
		
		SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
	    say_setting = pref.getString("say_setting", "");
	    
	    dep_tx.setText(func_opt.k_name);
	    Intent intent = new Intent(getIntent()); // 손님정보 받기
	    check_info = intent.getStringExtra("userinfo");
	    Log.e("school", check_info);
	    // Trimming first keeps a trailing newline out of the last field, and split drops trailing
	    // empty fields, so "1,a," gives only two elements.
	    checkin_list=check_info.trim().split(",");
	    if(checkin_list[0].equals("1")){
	    	send_checkin();
	    }
	    else{
	    	receiver_checkin();
	    }
	    
	}
	
	public void receiver_checkin(){
		SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
		String inout_msg = pref.getString("inout_msg", "");
		// inout_msg is read as "memberCode,message": element 0 picks the photo and the member
		// lookup, and element 1 is the displayed text.
		String[] inout_msglist=inout_msg.split(",");
		Log.e("xxxxxxxx",inout_msglist[0]+"---"+checkin_list[1]);
	    //image 불러오기...
		if(checkin_list[1].equals("0")){
			ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/member_img/"+inout_msglist[0]+".png",my_img);
		}
		else{
		    ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/image/"+checkin_list[1]+".png", my_img);
		}
	    // Only OK remains, and it just closes the screen without touching View_InCheck.
	    out_bt.setVisibility(View.INVISIBLE);
	    in_bt.setVisibility(View.INVISIBLE);
	    cancel_bt.setVisibility(View.INVISIBLE);
	    ok_bt.setVisibility(View.VISIBLE);
	    
	    String my_htm = func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_mylist.php?m_Code="+inout_msglist[0]);
	    String[] my_info = my_htm.trim().split(",");//s_Code,s_Nick,s_Text,s_Grup,s_Phon,s_MasterPhon
	    // With no member data (an empty or "error" reply) the name line stays empty.
	    if(my_info.length>3) name_tx.setText("["+my_info[3]+"] "+my_info[1]);
	    info_tx.setText(inout_msglist[1]);
	    ok_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				member_view.this.finish();
			}
	    });
	}

	public void send_checkin(){
		// checkin_list[5]->*문자메세지전송-가족전화번호, checkin_list[6]->0->출석,1->귀가,2->자녀출석안내
		if(checkin_list[7].equals("0")){
			ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/member_img/"+checkin_list[1]+".png", my_img);
		}
		else{
		    ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/image/"+checkin_list[7]+".png", my_img);
		}
	    name_tx.setText("["+checkin_list[3]+"] "+checkin_list[2]+"님");
	    
	    txt_num.setText("ID : "+checkin_list[8]);
	    
	    // Field 6 picks the buttons: 0 hides check-out, 1 hides check-in, and 2 leaves only OK.
	    // Any other value keeps the layout's own visibility.
	    if(checkin_list[6].equals("0")) {
	    	info_tx.setText("'"+say_setting+"'");
		    out_bt.setVisibility(View.INVISIBLE);
	    }
	    else if (checkin_list[6].equals("1")){
	    	info_tx.setText("'"+say_setting+"'");
		    in_bt.setVisibility(View.INVISIBLE);
	    }
	    else if (checkin_list[6].equals("2")){
	    	info_tx.setText("'"+say_setting+"'");
		    in_bt.setVisibility(View.INVISIBLE);
		    out_bt.setVisibility(View.INVISIBLE);
		    cancel_bt.setVisibility(View.INVISIBLE);
		    ok_bt.setVisibility(View.VISIBLE);
	    }
	    in_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// m_MC=1 marks check-in and 2 marks check-out, and both send field 4 as m_ACode
				// and field 1 as m_Code.
				String inout_htm = func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_InCheck.php?m_MC=1&m_ACode="+checkin_list[4]+"&m_Code="+checkin_list[1]);
				// Every space is removed before comparing, so " in_ok\n" still matches, and any
				// other reply only shows a retry toast.
				if(inout_htm.trim().replace(" ", "").equals("in_ok")){
					sms_check(checkin_list[5],func_opt.k_name+"에서 알려드립니다.\n 귀하의 자녀 "
							+checkin_list[2]+"님이 출석 하였습니다.");
					info_tx.setText("'"+say_setting+"'"+"\n\n출석 처리가 되었습니다.");
				    in_bt.setVisibility(View.INVISIBLE);
				    out_bt.setVisibility(View.INVISIBLE);
				    cancel_bt.setVisibility(View.INVISIBLE);
				    ok_bt.setVisibility(View.VISIBLE);
				}else{
					Toast.makeText(member_view.this, "잘못된 입력입니다 \n 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    out_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				String inout_htm = func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_InCheck.php?m_MC=2&m_ACode="+checkin_list[4]+"&m_Code="+checkin_list[1]);
				if(inout_htm.trim().replace(" ", "").equals("out_ok")){
					info_tx.setText("'"+say_setting+"'"+"\n\n귀가 처리가 되었습니다.");
				    in_bt.setVisibility(View.INVISIBLE);
				    out_bt.setVisibility(View.INVISIBLE);
				    cancel_bt.setVisibility(View.INVISIBLE);
				    ok_bt.setVisibility(View.VISIBLE);
				    sms_check(checkin_list[5],func_opt.k_name+"에서 알려드립니다.\n 귀하의 자녀 "
							+checkin_list[2]+"님이 귀가 하였습니다.");
				}else{
					Toast.makeText(member_view.this, "잘못된 입력입니다 \n 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    cancel_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Both Cancel and OK clear View_InCheck's shared tx_num before closing.
				View_InCheck.tx_num.setText("");
				member_view.this.finish();
			}
	    });
	    ok_bt.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				View_InCheck.tx_num.setText("");
				member_view.this.finish();
			}
	    });
	}
	
	// 문자보내기
	public void sms_check(String phoneNumber, String message){
		// phoneNumber itself is never checked here; the guard reads checkin_list directly, which
		// matches because both callers pass field 5.
		Log.e("wwwwww",checkin_list[4]+"-"+checkin_list[5]);
		// A text goes out only when field 4 is "0" and field 5 has at least ten characters, so an
		// 11-digit number passes and a 9-digit one is skipped.
		if(checkin_list[4].equals("0") && checkin_list[5].length()>9){
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";
			
			// The sent and delivered outcomes come back as broadcasts with the SMS_SENT and
			// SMS_DELIVERED actions.
			PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
			PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0, new Intent(DELIVERED),0);
			 
			 SmsManager sms = SmsManager.getDefault();
			 sms.sendTextMessage(phoneNumber, null, message, sentPI, deliveredPI);
		}
	}
	

}
