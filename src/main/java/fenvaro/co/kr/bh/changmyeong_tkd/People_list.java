/*
 * Shows the active entries of a local friend list (kl_Mode 1) from SQLite and acts on them.
 * Tapping a row checks the member with a server, then offers a call, a direct message or a group
 * message, or offers removal when the server replies "no". A long press blocks the row. db() fills
 * both the adapter items and the parallel arr_Acode row strings, and the click handlers pick data
 * by list position, so the two must stay in step. Group messages gather recipient codes from the
 * table, send them on background threads through a push request, and log the text in
 * grup_chat_list.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class People_list extends Activity{
	ListView list;
	/**
	 * Items shown by the list adapter, rebuilt by db() on every load.
	 */
	ArrayList<MyItem> arGeneral;
	ArrayAdapter<MyItem> MyListAdapter;
	int list_row;
	/**
	 * arr_Acode holds one comma-joined string of all ten queried columns per row, and its index
	 * equals the list position.
	 */
	String[] arr_Acode, arr_Acode_data;
	ProgressDialog dialog;
	InputMethodManager mImm;
	
	WordDBHelper mHelper; 
	/**
	 * blist collects the rows of a load, separated by "<br>", before they are split into
	 * arr_Acode.
	 */
	String my_department, my_level,mode_list,my_Code,buslist,blist="";
	String[] grup_msgs;
	SQLiteDatabase db_dep;
	Cursor cursor=null, GC_dep = null;
	TextView title_name;
	ArrayAdapter<String> dep_Adapter;
	/**
	 * Reads the stored level, department and class list first, because the click menus depend on
	 * them. If no level is stored, my_level is empty, which is not "1", so every menu choice is
	 * offered.
	 */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        
        title_name =(TextView)findViewById(R.id.main_title);		
		mHelper = new WordDBHelper(this);
		SharedPreferences prefs1 = getSharedPreferences("PrefName",MODE_PRIVATE);
		my_level = prefs1.getString("level","");
		my_department = prefs1.getString("department","");
		other_dep = prefs1.getString("other_dep","");
		list = (ListView) findViewById(R.id.list);
		list_row = 0;
		arGeneral = new ArrayList<MyItem>();
		db("전체");
	}
	
	public void db(CharSequence str) {	
		// The column order sets the indexes the handlers read: 0 kl_Code, 1 kl_Acode, 2 kl_Name, 3
		// kl_PH, 7 kl_Grade, 9 kl_Department. Blocked rows (mode 2) are left out.
		cursor = mHelper.getReadableDatabase().rawQuery("SELECT kl_Code, kl_Acode, kl_Name, kl_PH, kl_Udate , kl_Memo, kl_Mode, kl_Grade, kl_Section, kl_Department from kn_list WHERE kl_Mode = 1 ORDER BY kl_Department, kl_Name",null);		
		
		MyItem mi = null;				
		MyListAdapter adapter = new MyListAdapter(this,R.layout.list_friend, arGeneral);
		// Clearing before the refill keeps a reload after a delete or a block from repeating rows.
		arGeneral.clear();
	
		// blist must start empty, or rows of an earlier load would come first and shift every
		// position in arr_Acode.
		buslist = "";	mode_list = "";	blist = "";	
		title_name.setText(func_opt.k_name+"(목록)("+cursor.getCount()+"명)");
		
		while(cursor.moveToNext())
		{			
			// Each column is appended in order, so a row reads like
			// "7,A12,name,phone,...,department". A null value becomes the text "null". The later
			// split by comma expects no value to contain a comma.
			for (int i=0; i<10; i++) {	
				if(i>0) blist += ",";
				blist += cursor.getString(i);											
			}			 
			blist += "<br>";
			Log.e("cursor", blist+"");
			// Only the argument "전체" builds an item, and every call in this class passes it.
			if (str.equals("전체") )
			mi = new MyItem(cursor.getString(1),cursor.getString(2),cursor.getString(5),cursor.getString(7)+",0,"+cursor.getString(9));		
			arGeneral.add(mi);	
		}
				
		// split drops the trailing empty piece after the last "<br>", so three rows give three
		// strings, matching positions 0 to 2.
		arr_Acode = blist.split("<br>");
		
		list.setAdapter(adapter);
		list.clearChoices();
		adapter.notifyDataSetChanged();
						
		// Both the cursor and the helper are closed here, after the loop has copied everything it
		// needs.
		cursor.close();
		mHelper.close();
		// Registers the click handlers again after each load. They read arr_Acode when a row is
		// clicked, so they always see the latest rows.
		ChangePackage();
	}
	
	
	String Gmsg;
	public void ChangePackage() {
		list.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// Field 1 is kl_Acode and field 3 is kl_PH, as set by the query column order in
				// db().
				final String[] arr_Acode_data = arr_Acode[position].split(",");
				final String pn = arr_Acode_data[3].trim();
				final String code = arr_Acode_data[1].trim();	
				
				// The server reply is trimmed of newlines and the text "null". If it equals the
				// code, the member exists. If it is "no", the member has left. Anything else is
				// treated as a network failure.
				String cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_Frend_Check.php?sf_Code="+code);		
				if (cate1.replace("null","").replace("\n","").trim().equals(code)) {
					
					final String[] content_list;				
					String message_check = getSharedPreferences("PrefName",MODE_PRIVATE).getString("msg","");		
					Log.e("ssssss",message_check+"ddd"+my_level);
					// Any level other than "1" gets all three choices. Level "1" gets the message
					// choice only when the stored "msg" flag is "1", and otherwise gets only the
					// call choice.
					if (!my_level.equals("1")) {
						content_list = "전화,쪽지,그룹쪽지".split(",");						
					}else if (message_check.equals("1")) {
						content_list = "전화,쪽지".split(",");
					}else {
						content_list = "전화".split(",");
					}
					
					AlertDialog.Builder chooseDlg2 = new AlertDialog.Builder(People_list.this);
					chooseDlg2.setTitle("조회 결과");
					final ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(People_list.this,android.R.layout.select_dialog_item, content_list );
					chooseDlg2.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// ACTION_DIAL opens the dialer with the number filled in. It does
								// not place the call.
								final Intent i = new Intent(Intent.ACTION_DIAL);
								i.setData(Uri.parse("tel:" + pn));
								startActivity(i);
							}
							if (which == 1) {
								Intent intent = new Intent(People_list.this, Messages.class);
								// Passes code, name, grade, phone and department as one
								// comma-joined string, then closes this list.
								intent.putExtra("msg", arr_Acode_data[1]+","+arr_Acode_data[2]+","+arr_Acode_data[7]+","+pn+","+arr_Acode_data[9]);
								startActivity(intent);
								finish();
							}
							// Position 2 exists only in the three-item menu, and the level test
							// matches the one that built it.
							if (!my_level.equals("1")&&which==2) {
								// The three targets map to grup_chat(0), grup_chat(1) and
								// grup_chat(2): everyone, one class's parents, and all parents.
								String[] content_list = { "전체","반별","학부모" };
								dep_ar= new ArrayList<String>();
								AlertDialog.Builder chooseDlgs1 = new AlertDialog.Builder(People_list.this);
								chooseDlgs1.setTitle("그룹 쪽지");
								final ArrayAdapter<String> arrayAdts = new ArrayAdapter<String>( People_list.this, android.R.layout.select_dialog_item, content_list );
								chooseDlgs1.setAdapter(arrayAdts, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										if (which==0) {
											grup_chat(0);
										} else if (which == 1) {
											dep_ar.clear();
											
											// The classes come from the stored comma list. An
											// empty setting yields a single empty choice.
											String[] schoollist=other_dep.trim().split(",");	
											for (int i = 0; i < schoollist.length; i++) 
												dep_ar.add(schoollist[i]);														
											
											AlertDialog.Builder chooseDlg = new AlertDialog.Builder(People_list.this);
											chooseDlg.setTitle("반 선택");
											final ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>( People_list.this, android.R.layout.select_dialog_singlechoice, dep_ar );
											chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													// Kept in a field because both the query in
													// grup_chat(1) and the log in g_save(1) read it.
													select_dep = dep_ar.get(which);
													grup_chat(1);											
												}
											});
											
											chooseDlg.setCancelable(true);
											chooseDlg.show();
											arrayAdt.notifyDataSetChanged();
										} else if (which==2) {
											grup_chat(2);
										} 
									}
								});
								chooseDlgs1.setCancelable(true);
								chooseDlgs1.show();
							}
						}
					});
					
					
					chooseDlg2.setCancelable(true);
					chooseDlg2.show();					
				}else if (cate1.replace("\n","").replace("null","").trim().equals("no")) {
					final String[] content_list = {"친구 목록에서 삭제"};
					AlertDialog.Builder chooseDlg = new AlertDialog.Builder(People_list.this);
					chooseDlg.setTitle("탈퇴한 회원");
					final ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(People_list.this,android.R.layout.select_dialog_item, content_list );
					chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								SQLiteDatabase db = mHelper.getWritableDatabase();						
								// Removes by kl_Acode, the same code the server just reported as
								// gone.
								db.execSQL("DELETE FROM kn_list WHERE kl_Acode=?", new Object[]{code});
								mHelper.close();
								Toast.makeText(getBaseContext(), "친구 목록 삭제 완료", Toast.LENGTH_SHORT).show();
								// Reloading rebuilds both the adapter items and arr_Acode, so
								// positions stay matched.
								db("전체");
							}	
						}
					});	
					
					chooseDlg.setCancelable(true);
					chooseDlg.show();					
				}else {
					Toast.makeText(getBaseContext(), "네트워크 문제로 인하여 선택이 취소 되었습니다. \n 다시 선택해 주세요", Toast.LENGTH_SHORT).show();	
				}					
			}
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {												
				new AlertDialog.Builder(People_list.this).setTitle("친구 차단").setMessage("친구 차단 하시겠습니까?")
				.setPositiveButton("차단", new DialogInterface.OnClickListener(){							
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// Blocking keys on field 0, kl_Code, not on kl_Acode.
						String[] arr_Acode_data = arr_Acode[position].split(",");
						final String code = arr_Acode_data[0].trim();
						SQLiteDatabase db = mHelper.getWritableDatabase();
						// Mode 2 drops the row from the next db() load, which selects only mode 1.
						db.execSQL("UPDATE kn_list SET kl_mode=2 WHERE kl_Code=?", new Object[]{code});
						mHelper.close();
						Toast.makeText(getBaseContext(), "친구 차단 완료", Toast.LENGTH_SHORT).show();
						db("전체");
					}})
				.setNegativeButton("취소", null).show();											
				// The long press is consumed, so no item click follows it.
				return true;
			}			
		});	
		
	}
	
	int g_count = 0;
	String grup_msg;
	ArrayList<String> dep_ar;
	/**
	 * g_n picks the recipients: 0 for every active entry, 1 for parents in select_dep, 2 for all
	 * parents. f_item is replaced each time the dialog is built.
	 */
	public void grup_chat(final int g_n) {
		LinearLayout linear = (LinearLayout) View.inflate(this,	R.layout.grop_chat, null);
		f_item = (EditText) linear.findViewById(R.id.f_item);
		new AlertDialog.Builder(this).setTitle("그룹쪽지").setView(linear)
		.setPositiveButton("쪽지 보내기", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int position) {
				// Commas become periods only in Gmsg, the copy that g_save logs. The text sent
				// later is read again from f_item unchanged.
				Gmsg = f_item.getText().toString().replace(",", ".");				
				if (Gmsg.length() == 0) {
					Toast.makeText(People_list.this, "내용을 입력해 주세요.",Toast.LENGTH_SHORT).show();
					// An empty message reopens the dialog for the same group instead of sending.
					grup_chat(g_n);
				}else {
					db_dep = mHelper.getWritableDatabase();
					// The sender code comes from the first row of kn_access, so that table needs
					// at least one row.
					Cursor MC = db_dep.rawQuery("SELECT ka_Code FROM kn_access", null);
					MC.moveToFirst();
					my_Code =  MC.getString(0);
					MC.close();
					db_dep.close();
					
					// Resets the count and the joined list so that an earlier send does not leak
					// into this one.
					g_count=0; grup_msgs = null; grup_msg = "";
					db_dep = mHelper.getWritableDatabase();
					if (g_n==0) {
						GC_dep = db_dep.rawQuery("SELECT kl_Acode FROM kn_list WHERE kl_Mode = 1",null);						
						while(GC_dep.moveToNext())
						{     if(g_count>0) grup_msg += ",";		                  
							  grup_msg += GC_dep.getString(0);
							  g_count++;
						}														
						// With no matching rows, grup_msg is "" and splits to one empty string.
						// g_count stays 0, so sendToAll starts nothing.
						grup_msgs = grup_msg.split(",");
						sendToAll(grup_msgs, g_count, f_item.getText().toString());
						// The group message is logged once, while the sends go out, without
						// waiting for their replies.
						g_save(0);
						
					}else if (g_n==1) {
						// Bound as a parameter, so the class name is passed as a value and not as
						// SQL text.
						GC_dep = db_dep.rawQuery("SELECT kl_Acode,kl_Department FROM kn_list where kl_Mode=1 and kl_Grade = '학부모' and kl_Department = ?",new String[]{select_dep});						
						while(GC_dep.moveToNext())
						{     if(g_count>0) grup_msg += ",";		                  
							  grup_msg += GC_dep.getString(0);	
							  Log.e("getstring", GC_dep.getString(1));
							  g_count++;
						}														
						grup_msgs = grup_msg.split(",");
						sendToAll(grup_msgs, g_count, f_item.getText().toString());
						g_save(1);
					}else if (g_n==2) {
						GC_dep = db_dep.rawQuery("SELECT kl_Acode FROM kn_list WHERE kl_Grade = '학부모' and kl_Mode = 1",null);						
						while(GC_dep.moveToNext())
						{   if(g_count>0) grup_msg += ",";		                  
							grup_msg += GC_dep.getString(0);
							g_count++;
						}														
						grup_msgs = grup_msg.split(",");
						sendToAll(grup_msgs, g_count, f_item.getText().toString());
						g_save(2);
					}			
					// GC_dep holds whichever of the three cursors ran, and it is closed once here.
					GC_dep.close();
					db_dep.close();					
						
				}
			}
		}).setNegativeButton("취소", null).show();
	}
	
	
	// The sends are started one a second on their own thread, so the screen stays free; each
	// takes its recipient and the text with it.
	void sendToAll(final String[] to, final int n, final String text) {
		new Thread(new Runnable() {
			public void run() {
				// The loop runs once per recipient. With three recipients, the sends start about
				// 0, 1 and 2 seconds after the outer thread begins.
				for (int g = 0; g < n; g++) {
					BackRunnables task = new BackRunnables(to[g], text);
					Thread mythread = new Thread(task);
					// Daemon threads do not keep the process alive while a request is still
					// running.
					mythread.setDaemon(true);
					mythread.start();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// Sends the group message text to one recipient
	class BackRunnables implements Runnable {
		/**
		 * you is the recipient's kl_Acode, and text is the raw message.
		 */
		String you, text;
		BackRunnables(String you, String text) {
			this.you = you;
			this.text = text;
		}
		public void run() {	
			String encoded = null;
			try {
				// Korean text has to be percent-encoded to fit in the query string of the push
				// URL.
				encoded = URLEncoder.encode(text,"euc-kr");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The message is URL-encoded as EUC-KR for the push request. If encoding fails, `encoded`
			// stays null.
			final String result = func_opt.DownloadHtml(func_opt.k_html+"/school_push.php?myid="+my_Code+"&uid="+you+"&msg="+encoded);
			// Each branch only clears the thread's interrupt flag. The reply is not passed back to
			// the screen.
			if (result.replace("\n","").replace("null","").trim().equals("0")) {
				Thread.interrupted();				
			}else if (result.replace("\n","").replace("null","").trim().equals("1")) {
				Thread.interrupted();
			}else {
				Thread.interrupted();
			}		
		}
	}
	
	String other_dep;
	EditText f_item;
	Button img_msg,img_call;
	/**
	 * Logs the last group message with a month/day hour:minute stamp and a group label chosen by
	 * sn.
	 */
	public void g_save(int sn) {
		final SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd HH:mm", Locale.KOREA );
		Date currentTime = new Date();
		String dTime = formatter.format ( currentTime );
		SQLiteDatabase db = mHelper.getWritableDatabase();
		if (sn==0) {
			// ce_target records sn. ce_you holds the label of the group, which for sn 0 is 전체
			// (as Grup_chat writes it; a department may be empty, and Grup_chat needs the label).
			db.execSQL("INSERT INTO grup_chat_list (ce_msg,ce_target,ce_date,ce_you) VALUES (?,?,?,?)", new Object[]{Gmsg, String.valueOf(sn), dTime, "전체"});
		}else if (sn==1) {
			// For a class, the label is the class chosen in the picker.
			db.execSQL("INSERT INTO grup_chat_list (ce_msg,ce_target,ce_date,ce_you) VALUES (?,?,?,?)", new Object[]{Gmsg, String.valueOf(sn), dTime, select_dep});
		}else if (sn==2) {
			// For all parents, the label is the fixed text 학부모님, given inside the SQL.
			db.execSQL("INSERT INTO grup_chat_list (ce_msg,ce_target,ce_date,ce_you) VALUES (?,?,?,'학부모님')", new Object[]{Gmsg, String.valueOf(sn), dTime});
		}else {
			// Any other sn is logged with the label 전체.
			db.execSQL("INSERT INTO grup_chat_list (ce_msg,ce_target,ce_date,ce_you) VALUES (?,?,?,'전체')", new Object[]{Gmsg, String.valueOf(sn), dTime});
		}
	}
	
	String select_dep;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			func_opt.backKeyClick++;
			if (func_opt.backKeyClick == 1) {
				func_opt.backKeyClickTime = System.currentTimeMillis();
				Toast t = Toast.makeText(getBaseContext(), "'"+func_opt.k_name+func_opt.k_end,Toast.LENGTH_SHORT);
		        t.setDuration(2000);
		        t.show();
				new Thread(new Runnable() 
	            {
	                public void run() 
	                {
	                    try 
	                    {
	                        Thread.sleep(2000);
	                    } 
	                    catch (InterruptedException e) 
	                    {
	                        e.printStackTrace();
	                    }
	                    func_opt.backKeyClick = 0;                    
	                }
	            }).start();
			} else if (func_opt.backKeyClick == 2) {				
				// Example: presses at 0 ms and at 1500 ms exit. A second press later than 2000 ms
				// just resets the counter.
				if (currentTime - func_opt.backKeyClickTime <= 2000) {
					System.exit(0);
				}
				func_opt.backKeyClick = 0;
			}
			// Returning true consumes Back, so the activity is not closed the usual way.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			// Messages 0, 1 and 2 fall into cases that do nothing.
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			case 2:
				break;
			}
		}
	};
}
