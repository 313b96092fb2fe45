/*
 * Shows the member list of a Taekwondo gym, loaded from the server and optionally filtered by
 * department. Network work for the list and for the department list runs on daemon threads started
 * by db() and Department_f(). Those threads leave their parsed results in the shared fields Blist
 * and arGenerals and post a what-code to handler, which updates the UI on the main thread. From
 * there, taps link an unlinked member to a parent entry, and long-presses open the edit screen or
 * delete the member; both paths finish by calling db() again to reload.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class member_list extends Activity {
	
	EditText f_item;
	TextView dep_tx;
	Button cansel, dep_bt, add_bt;
	
	int mPackage;

	/**
	 * Backing list of MyAdapter; it is rebuilt from Blist in the same order, so a list position
	 * also indexes Blist.
	 */
	ArrayList<MysItem_member> arGeneral;
	ListView list;
	MysListAdapter_member MyAdapter;
	ProgressDialog dialog;
	/**
	 * Blist holds the raw comma-separated member rows from the last successful load, and the click
	 * listeners split them again by position.
	 */
	String[] Alist, Blist, schoollist, user_arr;

	public static Context this_class;
	/**
	 * SelectDepartment is the department shown after a filter choice; it starts with the value
	 * onCreate passes to the first db() call.
	 */
	String Result, MyName, MyLevel, MyDepartment = "", SelectDepartment = "전체",first="";
	String view_check;

	TextView title_name;
	int diag_check;
	
	// 찾고자 하는 학부로 필터링하기위한 쿼리전송 ---------------------------------------------------
	String dep_select="",SelectParents="";
	ArrayAdapter<String> Adapter,Adapters;
	ArrayList<String> ardepat;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);

		Adapters = new ArrayAdapter<String>(this, R.layout.textview,
				arGenerals);
		arGenerals = new ArrayList<String>();
		
		// Runs a blocking server call before the views are bound; a trimmed "error" reply shows a
		// toast and closes the activity.
		auto_add();
		
		cansel = (Button) findViewById(R.id.cancel);
		dep_bt = (Button) findViewById(R.id.dep_bt);
		dep_tx = (TextView) findViewById(R.id.dep_tx);		
		add_bt = (Button) findViewById(R.id.add_bt);
		
		this_class = this;

		arGeneral = new ArrayList<MysItem_member>();

		title_name = (TextView) findViewById(R.id.main_title);

		title_name.setText("관원 목록");
		
		add_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent its = new Intent(member_list.this, member_add.class);
				startActivity(its);
				// Finishing here means this list must be started again to be seen after the add
				// screen.
				finish();
			}
		});
		
		dep_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Department_f();
			}
		});
		
		
		
		//adapter 선언
		MyAdapter = new MysListAdapter_member(this, R.layout.member_find,
				arGeneral);
		list = (ListView) findViewById(R.id.son_list);
		list.setAdapter(MyAdapter);

		// Reads the login values stored under "PrefName", each defaulting to an empty string.
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		Result = prefs.getString("code", "");
		MyName = prefs.getString("name", "");
		MyDepartment = prefs.getString("department", "");
		MyLevel = prefs.getString("level", "");
		view_check = prefs.getString("view_check", "");

		// Starts the first background load; its results arrive as handler message 0, 2 or 3.
		db(SelectDepartment);

	}
	
	public void auto_add() {
		
		String cate1 = func_opt.DownloadHtml(func_opt.k_html+ "/m_Taekwondo_AutoAdd.php");
		// Removes every "null" substring and newline so the reply can be compared with "error" or
		// split directly.
		cate1 = cate1.replace("null", "").replace("\n", "").trim();
		
		if(cate1.equals("error")){
			Toast.makeText(member_list.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}

	/**
	 * Shows the shared progress dialog and fetches department names on a daemon thread; handler
	 * message 1 then opens the chooser and closes the dialog.
	 */
	public void Department_f() {

		//1. 대화상자 인스턴스 (프로그래스바 시작)
		func_opt.pdialog_on(member_list.this, "로딩 중...");

		//2. 쓰레드 객체 생성(db 연결)
		dep_se runnable = new dep_se();
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
		
	}

	class dep_se implements Runnable {

		

		@Override
		public void run() {

			
			// arGenerals is cleared on the worker thread and refilled before message 1 is posted,
			// so the chooser reads a complete list.
			arGenerals.clear();
			
			String chulsal =
					func_opt.DownloadHtml(func_opt.k_html + "/m_department_list.php");
			chulsal = chulsal.replace("null", "").replace("\n", "").trim();
			
			// An empty reply and "error" both go to message 0, which clears the member list. The
			// progress dialog is closed here, because handler message 0 does not close it.
			if(chulsal.equals("error") || chulsal.equals("")){
				func_opt.pdialog_off();
				handler.sendEmptyMessage(0);
				Thread.interrupted();
				
			}else{
				
				// For example, "A,B,C" yields three chooser entries in that order.
				schoollist = chulsal.trim().split(",");
				
				for(int i=0;i<schoollist.length;i++){				
					arGenerals.add(schoollist[i]);
				}
				
				handler.sendEmptyMessage(1);
				Thread.interrupted();
				
			}
			

		}
	}
	
	ArrayList<String> arGenerals;
	
	/**
	 * Fetches the parent candidates for the member with code mi_Code and lists them in a
	 * single-choice dialog. Choosing one sends that entry's third and second fields to the match
	 * call, and an "ok" reply reloads the list.
	 */
	public void match_f(final String mi_Code)
	{
		Adapter = new ArrayAdapter<String>(this, R.layout.textview,ardepat);
		ardepat = new ArrayList<String>();
		ardepat.clear();
	
		String school=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_MatchList.php");
		school = school.replace("null", "").replace("\n", "").trim();
		
		if(school.equals("error"))
		{
			Toast.makeText(member_list.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
			ardepat.clear();
			Adapter.notifyDataSetChanged();
		}
		else
		{
			final String[] schoollist = school.trim().split("<br>");
			
			// Splitting an empty string in Java yields one empty element, so this is the "no
			// entries" case.
			if(schoollist.length==1 && schoollist[0].length()==0)
			{
				Toast.makeText(member_list.this, "가입 된 학부모가 없습니다. ", Toast.LENGTH_SHORT).show();
				ardepat.clear();
				Adapter.notifyDataSetChanged();
			}
			else
			{
				for(int i=0;i<schoollist.length;i++){				
					String[] PList = schoollist[i].split(",");
					// Each entry needs at least three comma fields. The dialog shows the first
					// field, with the second in brackets on the next line.
					ardepat.add(PList[0]+"\n["+PList[1]+"]");
					}

				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(member_list.this);
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(member_list.this, android.R.layout.select_dialog_singlechoice, ardepat);
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
												
						String[] PList = schoollist[which].split(",");
						
						String school=func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_match.php?m_Code="+mi_Code+"&m_ACode="+PList[2]+"&m_PH="+PList[1]);
						school = school.replace("null", "").replace("\n", "").trim();
						
						// Any reply other than "ok" leaves the dialog closed with no message.
						if(school.trim().equals("ok"))
						{
							Toast.makeText(member_list.this, "연결 되었습니다.", Toast.LENGTH_SHORT).show();
							ardepat.clear();
							Adapter.notifyDataSetChanged();
							db(SelectDepartment);
						}
												
					}
				});
				chooseDlg.setCancelable(true);
				chooseDlg.show();
				Adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Runs on the main thread and dispatches on msg.what. 0 is an empty list or failed load, 1 is
	 * department names ready, 2 is member rows ready in Blist, and 3 is a connection error
	 * offering a retry.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				arGeneral.clear();
				MyAdapter.notifyDataSetChanged();
				Toast.makeText(member_list.this, "접속이 지연되었거나. \n 내용이 없습니다.", Toast.LENGTH_SHORT)
						.show();
			}
			else if(msg.what==1){
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(member_list.this);
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(member_list.this, android.R.layout.select_dialog_singlechoice, arGenerals);
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
												
						// Saves the choice before reloading so later reloads, such as after a
						// match or delete, keep this filter.
						SelectDepartment = arGenerals.get(which);
						db(SelectDepartment);
						dep_tx.setText(SelectDepartment);
												
					}
				});
				chooseDlg.setCancelable(true);
				chooseDlg.show();
				Adapters.notifyDataSetChanged();
				
				func_opt.pdialog_off();
				
			}
			else if (msg.what == 2) {
				
				user_arr = null;
				
				// Each row must have at least ten comma fields because index 9 is read. db()
				// clears arGeneral before each load, so rows are not appended twice.
				for (int i = 0; i < Blist.length; i++) {

					user_arr = Blist[i].trim().split(",");
					// user_arr[0] : 회원코드 // user_arr[1] : 이름 // user_arr[2] : 소속
					// (사용중지)// user_arr[3] : 순번 // user_arr[4] : 학부모 인증 // user_arr[5] : 관원 인증 // user_arr[6] : 검색 카운트

					MysItem_member mi = new MysItem_member(user_arr[0], user_arr[1],
							user_arr[3], user_arr[2] + "," + user_arr[4] + "," + user_arr[5] + ","+ user_arr[9]);
					arGeneral.add(mi);
					
					
					// The count in field 6 is taken from the first row only, replacing the
					// department name that db() placed in the title.
					if (i == 0) {
						title_name.setText("관원 목록 (" + user_arr[6] + "명)");
					}
				}

				list.clearChoices();
				MyAdapter.notifyDataSetChanged();
				
				/*변수에 값을주기위해 onItemClick에서 선언*/
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String[] arr_Acode = Blist[position].split(",");	
						
						Log.e("zzzzzz", arr_Acode[0].toString());
						
						// Only rows whose field 4 is "0" react to a tap, and they open the parent
						// matching dialog with the member code.
						if(arr_Acode[4].equals("0"))
						{
							match_f(arr_Acode[0]);
						}
							
					}
					         
				});
								
				// 관원 롱클릭 시 수정/삭제 메뉴
				list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,	View view, int position, long id) {
						
						// Field 8 must exist, since both the edit extra and the delete call read
						// it.
						final String[] arr_Acode = Blist[position].split(",");
						
						new AlertDialog.Builder(member_list.this).setTitle("관원 관리").setPositiveButton("수정하기",	new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

										// 수정하기
										Intent its = new Intent(member_list.this,
												member_update.class);
										
										// Passes the fields in the order 0,1,2,3,4,7,5,8, with
										// "||" in field 2 turned back into line breaks.
										its.putExtra("msg", arr_Acode[0] + ","
												+ arr_Acode[1] + "," + arr_Acode[2].replace("||", "\n") + ","
												+ arr_Acode[3] + "," + arr_Acode[4] + "," + arr_Acode[7] + "," + arr_Acode[5] + "," + arr_Acode[8]);

										startActivity(its);
										finish();

									}
								}).setNeutralButton("삭제하기",new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int whichButton) {

										// 삭제하기
										new AlertDialog.Builder(member_list.this)
												.setTitle("출첵 정보도 삭제 하시겠습니까?").setPositiveButton(
														"삭제",
														new DialogInterface.OnClickListener() {

															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																// Passes flag 0 and field 8 along with the member
																// code.
																member_del(arr_Acode[0],  0, arr_Acode[8].toString());
																
															}
														}).setNegativeButton("취소",	null).show();
									}
								}).setNegativeButton("취소", null).show();
					
						// Returning true consumes the long press so the tap handler does not also
						// run.
						return true;
					}
				});
			}
			else if(msg.what==3){
				
				arGeneral.clear();
				MyAdapter.notifyDataSetChanged();
				
				new AlertDialog.Builder(member_list.this)
	            .setTitle("접속이 지연되었습니다.")
	            .setPositiveButton("새로고침", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Retries with dep_select, the department of the last request made through
						// db().
						db(dep_select);
					}
				}).setNegativeButton("취소", null).show();
				
			}

		}

	};

	/**
	 * Reloads through the static this_class set in onCreate, so a caller needs no reference to
	 * this activity.
	 */
	public void re() {

		((member_list) this_class).db(SelectDepartment);

	}

	// 관원 정보를 DB에서 가져온다.
	public void db(CharSequence dep) {

		// Clears the backing list before the thread starts so message 2 rebuilds it from scratch.
		arGeneral.clear();
		dep_select = dep.toString();
		title_name.setText(dep_select);
		//1. 대화상자 인스턴스 (프로그래스바 시작)
		func_opt.pdialog_on(member_list.this, "로딩 중...");

		//2. 쓰레드 객체 생성(db 연결)
		db_se runnable = new db_se();
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();

	}

	class db_se implements Runnable {

		@Override
		public void run() {
			
			// Only the department name is URL-encoded before it is added to the query.
			String cate1 = func_opt.DownloadHtml(func_opt.k_html + "/m_Taekwondo_list.php?m_Dep=" + func_opt.myEncoder(dep_select));
			cate1 = cate1.replace("\n", "").replace("null", "").trim();

			// An empty reply is checked before "error". It posts message 0, while "error" posts 3,
			// which offers a retry.
			if (cate1.trim().equals("")) { // 내용이 없는 경우

				func_opt.pdialog_off();
				handler.sendEmptyMessage(0);
				Thread.interrupted();

			} else if(cate1.trim().equals("error")) { // 접속 오류
				func_opt.pdialog_off();
				handler.sendEmptyMessage(3);
				Thread.interrupted();
			}
			else {
					func_opt.pdialog_off();
					// Rows are separated by "<br>". Blist is set before message 2 is posted so the
					// handler reads the new rows.
					Blist = cate1.trim().split("<br>");
					handler.sendEmptyMessage(2);
					Thread.interrupted();
			}
			
		}
	}
	
	// 회원 삭제
	public void member_del(String del_Code, int del_type, String del_ACode) {
		
		String cate1 = func_opt.DownloadHtml(func_opt.k_html+ "/m_Taekwondo_del.php?m_Code=" + del_Code + "&m_Flag="
				+ del_type + "&m_ACode=" + del_ACode);
		
		if(cate1.trim().equals("ok"))
		{
			Toast.makeText(member_list.this, "출첵 맴버가 삭제 되었습니다.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(member_list.this, "오류가 발생했습니다. \n다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
		}
		
		// Reloads with the current filter whether or not the delete reply was "ok".
		db(SelectDepartment);

	}


}
