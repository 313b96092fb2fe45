/*
 * Downloads a member list from the server, compares each record with the local SQLite table
 * kn_list, and lists the records that are not yet stored so the user can insert one or all of
 * them. onCreate wires the views and listeners, then calls reset(), which counts the local rows
 * and starts BackRunnable on a background thread. BackRunnable fetches the text and posts message
 * 1 (nothing usable) or 2 to handler. On message 2, handler parses the records, updates stored
 * rows whose date field changed, and fills arItem and blist. Every insert ends by calling reset()
 * again, so the list is rebuilt from a fresh download.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class People_search extends Activity {
	/**
	 * Read from the "PrefName" preferences in onCreate and sent as the m_Code and m_Mode
	 * parameters of the download URL.
	 */
	String my_code, my_level;

	TextView title_name;
	ListView MyList;
	ArrayList<MyItem> arItem;
	MyListAdapter MyAdapter;

	/**
	 * Number of downloaded records shown in the list; it sets the title count and hides btn_all
	 * when zero.
	 */
	int found_count;
	/**
	 * The listed records re-joined as eight comma-separated fields, each record ending in "<br>",
	 * in the same order as arItem, so a list position indexes both.
	 */
	String blist = "";
	
	/**
	 * Raw server response, written on BackRunnable's thread and read by handler only after message
	 * 2 is posted.
	 */
	String cate1;
	WordDBHelper mHelper;
	
	Button btn_all;
	/**
	 * Every downloaded record; the click handlers use it when the local table was empty and blist
	 * was never built.
	 */
	String[] Blist;
	/**
	 * Row count of kn_list taken in reset(); zero means every downloaded record counts as new and
	 * no per-record lookup is done.
	 */
	int cnt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		title_name = (TextView) findViewById(R.id.main_title);
		
		MyList = (ListView) findViewById(R.id.list);
		btn_all = (Button) findViewById(R.id.btn_all);

		mHelper = new WordDBHelper(this);

		arItem = new ArrayList<MyItem>();
		MyAdapter = new MyListAdapter(this, R.layout.listview_search, arItem);
		MyList.setAdapter(MyAdapter);
		
        SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
        my_code = pref.getString("code", "");
        my_level = pref.getString("level", "");
        
        reset();
		
        // Bulk insert: with flag 2 only the not-yet-stored records in blist are inserted,
        // otherwise every record in Blist; each row gets kl_Mode 1, and fields 6 and 5 go to
        // kl_Section and kl_Grade in that order.
        btn_all.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(People_search.this)
						.setTitle("전체 등록").setMessage("전체 등록 하시겠습니까?").setPositiveButton("등록",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										SQLiteDatabase frendAllAdd_db = mHelper.getWritableDatabase();
										if (flag == 2) {
											String[] records = blist.split("<br>");
											
											title_name.setText(func_opt.k_name + "(찾기)(" + (records.length - 1) + "명)");
											for (int i = 0; i < records.length; i++) {
												String[] arr_Acode = records[i].split(",");
												String sql = "INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo,kl_Mode, kl_Section, kl_Grade, kl_Department) VALUES (?,?,?,?,?,1,?,?,?)";
												frendAllAdd_db.execSQL(sql, new Object[] { arr_Acode[0],
														arr_Acode[1], arr_Acode[2],
														arr_Acode[3], arr_Acode[4],
														arr_Acode[6], arr_Acode[5],
														arr_Acode[7] });
											}
											Toast.makeText(getBaseContext(), "친구 등록 완료", Toast.LENGTH_SHORT).show();

										} else {
											for (int i = 0; i < Blist.length; i++) {
												
												String[] arr_Acode = Blist[i].split(",");
												title_name.setText(func_opt.k_name + "(찾기)(" + (Blist.length - 1) + "명)");
												String sql = "INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo,kl_Mode, kl_Section, kl_Grade, kl_Department) VALUES (?,?,?,?,?,1,?,?,?)";
												frendAllAdd_db.execSQL(sql, new Object[] { arr_Acode[0],
														arr_Acode[1], arr_Acode[2],
														arr_Acode[3], arr_Acode[4],
														arr_Acode[6], arr_Acode[5],
														arr_Acode[7] });
											}
											Toast.makeText(getBaseContext(), "친구 등록 완료", Toast.LENGTH_SHORT).show();
										}

										frendAllAdd_db.close();
										
										// A fresh download now finds the inserted rows in kn_list,
										// so they drop out of the list.
										reset();

									}
								}).setNegativeButton("취소", null);
				builder.show();
			}
		});

		
		MyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						People_search.this).setTitle("친구 등록").setMessage(
						"친구 등록 하시겠습니까?").setPositiveButton("등록",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SQLiteDatabase frendAdd_db = mHelper.getWritableDatabase();

								// With flag 2 the list shows only new records and blist holds them
								// in the same order, so position picks the tapped record; with
								// flag 0 the list mirrors Blist one to one.
								if (flag == 2) {
									String[] records = blist.split("<br>");
									
									title_name.setText(func_opt.k_name + "(찾기)(" + (records.length - 1) + "명)");
									String[] arr_Acode = records[position].split(",");

									String sql = "INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo,kl_Mode, kl_Section, kl_Grade, kl_Department) VALUES (?,?,?,?,?,1,?,?,?)";
									frendAdd_db.execSQL(sql, new Object[] { arr_Acode[0],
											arr_Acode[1], arr_Acode[2],
											arr_Acode[3], arr_Acode[4],
											arr_Acode[6], arr_Acode[5],
											arr_Acode[7] });
									Toast.makeText(getBaseContext(), "친구 등록 완료", Toast.LENGTH_SHORT).show();

								} else {
									
									String[] arr_Acode = Blist[position].split(",");
									title_name.setText(func_opt.k_name + "(찾기)(" + (Blist.length- 1) + "명)");
									String sql = "INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo,kl_Mode, kl_Section, kl_Grade, kl_Department) VALUES (?,?,?,?,?,1,?,?,?)";
									frendAdd_db.execSQL(sql, new Object[] { arr_Acode[0],
											arr_Acode[1], arr_Acode[2],
											arr_Acode[3], arr_Acode[4],
											arr_Acode[6], arr_Acode[5],
											arr_Acode[7] });
									Toast.makeText(getBaseContext(), "친구 등록 완료", Toast.LENGTH_SHORT).show();
								
								}

								frendAdd_db.close();

								reset();
						

							}
						}).setNegativeButton("취소", null);
				builder.show();
			}
		});
		
		// A long press on any item offers the same insert-everything dialog as btn_all, whatever
		// item was pressed.
		MyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				AlertDialog.Builder builder = new AlertDialog.Builder(People_search.this)
						.setTitle("전체 등록").setMessage("전체 등록 하시겠습니까?").setPositiveButton("등록",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										SQLiteDatabase frendAllAdd_db = mHelper.getWritableDatabase();
										if (flag == 2) {
											String[] records = blist.split("<br>");
											
											title_name.setText(func_opt.k_name + "(찾기)(" + (records.length - 1) + "명)");
											for (int i = 0; i < records.length; i++) {
												String[] arr_Acode = records[i].split(",");
												String sql = "INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo,kl_Mode, kl_Section, kl_Grade, kl_Department) VALUES (?,?,?,?,?,1,?,?,?)";
												frendAllAdd_db.execSQL(sql, new Object[] { arr_Acode[0],
														arr_Acode[1], arr_Acode[2],
														arr_Acode[3], arr_Acode[4],
														arr_Acode[6], arr_Acode[5],
														arr_Acode[7] });
											}
											Toast.makeText(getBaseContext(), "친구 등록 완료", Toast.LENGTH_SHORT).show();

										} else {
											for (int i = 0; i < Blist.length; i++) {
												
												String[] arr_Acode = Blist[i].split(",");
												title_name.setText(func_opt.k_name + "(찾기)(" + (Blist.length - 1) + "명)");
												String sql = "INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo,kl_Mode, kl_Section, kl_Grade, kl_Department) VALUES (?,?,?,?,?,1,?,?,?)";
												frendAllAdd_db.execSQL(sql, new Object[] { arr_Acode[0],
														arr_Acode[1], arr_Acode[2],
														arr_Acode[3], arr_Acode[4],
														arr_Acode[6], arr_Acode[5],
														arr_Acode[7] });
											}
											Toast.makeText(getBaseContext(), "친구 등록 완료", Toast.LENGTH_SHORT).show();
										}

										frendAllAdd_db.close();
										
										reset();

									}
								}).setNegativeButton("취소", null);
				builder.show();
				
				// The long press is consumed, so no item click follows it.
				return true;
			}
		});

	}
	
	/**
	 * Clears the shown items and blist, counts the local rows into cnt before the download starts,
	 * and opens the progress dialog that handler closes on message 1 or 2.
	 */
	public void reset(){
	
		blist="";
		arItem.clear();
		SQLiteDatabase frendCheck_db = mHelper.getReadableDatabase();
	    Cursor cursor = frendCheck_db.rawQuery("SELECT * FROM kn_list", null);
	    cnt = cursor.getCount();
	    cursor.close();
	    
	    frendCheck_db.close();
	    
	    func_opt.pdialog_on(this, "잠시만 기다려주세요...");
		BackRunnable runnable = new BackRunnable();
		Thread thread = new Thread(runnable);
		// A daemon thread does not keep the JVM running once the non-daemon threads end.
		thread.setDaemon(true);
		thread.start();
	}

	int flag = 0;
	/**
	 * Built during field setup on the UI thread, so handleMessage runs there and can touch the
	 * views and adapter that BackRunnable's thread must not.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				Log.e("00", "00");
			} else if (msg.what == 1) {
				title_name.setText(func_opt.k_name + "(찾기)(" + found_count + "명)");
				Log.e("11", "11");
				// reset() emptied the list; the adapter must know.
				MyAdapter.notifyDataSetChanged();
				func_opt.pdialog_off();
			} else if (msg.what == 2) {
				Log.e("22", "22");

				// Newlines are removed before splitting, so a record broken across lines is joined
				// back before its fields are read by index 0 to 7.
				Blist = cate1.replace("\n", "").split("<br>");

				SQLiteDatabase frendAdd_db = mHelper.getWritableDatabase();
				
				// flag and found_count start from zero on every download, so counts from an
				// earlier pass never carry over.
				flag = 0;
				found_count = 0;
				for (int i = 0; i < Blist.length; i++) {
					
					String[] ds = Blist[i].split(",");
					
					if(cnt!=0){
						// Looks up the record's code; one match means it is already stored, so it
						// is checked for changes instead of listed.
						Cursor cursor = frendAdd_db.rawQuery("select kl_Acode, kl_Udate from kn_list where kl_Acode = ? limit 1", new String[] { ds[0] });
					    int num = cursor.getCount();
					
					    if (num == 1) {
					    	while (cursor.moveToNext()) {
					    		// already registered: refresh only when the update date changed
					    		if(!cursor.getString(1).equals(ds[3])){
					    			// Field order in a record is code, name, phone, date, memo,
					    			// grade, section, department, as this statement binds them.
					    			String a_sql = "UPDATE kn_list SET kl_Name=?, kl_PH=?, kl_Udate=?, kl_Memo=?, kl_Grade=?, kl_Department=?, kl_Section=? WHERE kl_Acode=?";
					    			frendAdd_db.execSQL(a_sql, new Object[] { ds[1], ds[2],
					    					ds[3], ds[4], ds[5], ds[7], ds[6], ds[0] });
					    		}
					    		
					    	}
					    }else{
					    	found_count++;
							// The fourth argument joins grade and department around a literal 0;
							// grade "3" and department "A" give "3,0,A".
							MyItem mi = new MyItem(ds[0], ds[1], ds[4], ds[5]
									+ ",0," + ds[7]);
							arItem.add(mi);
							
							// Rebuilds exactly the first eight fields, so any fields past index 7
							// are dropped from blist.
							for (int s = 0; s < 8; s++) {
								if (s > 0) {
									blist += ",";
								}
								blist += ds[s];
							}
							blist += "<br>";
					    }
					    cursor.close();
					    flag = 2;
					}else{
						// With an empty local table every record is listed and blist stays empty,
						// so flag 0 sends the click handlers to Blist.
						found_count++;
						MyItem mi = new MyItem(ds[0], ds[1], ds[4], ds[5]
								+ ",0," + ds[7]);
						arItem.add(mi);
						flag = 0;
					}
					
				}
				
				
				
				btn_all.setVisibility(View.VISIBLE);
				// With nothing new to insert, the bulk button is hidden.
				if (found_count == 0) {
					btn_all.setVisibility(View.GONE);
				}
				
				title_name.setText(func_opt.k_name + "(찾기)(" + found_count + "명)");
				MyList.clearChoices();
				MyAdapter.notifyDataSetChanged();
				frendAdd_db.close();
				
				func_opt.pdialog_off();
			}
		}
	};
	
	class BackRunnable implements Runnable {
		public void run() {
			// my_code and my_level are appended without URL encoding.
			String mlist_url = func_opt.k_html + "/m_list.php?m_Code="
					+ my_code + "&m_Mode=" + my_level;
			cate1 = func_opt.DownloadHtml(mlist_url);
			cate1 = cate1.trim();

			// The response counts as empty when only newlines, the text "null" or spaces remain,
			// or when it is exactly "error"; "null\n" therefore posts message 1.
			if (cate1.replace("\n", "").replace("null", "").trim().equals(
					"")
					|| cate1.replace("\n", "").replace("null", "").trim()
							.equals("error")) {

				handler.sendEmptyMessage(1);
			} else {
			
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Back must be pressed twice within two seconds to exit; the counter lives in func_opt, so it
	 * is shared with other screens that use it.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			long curTime = System.currentTimeMillis();

			func_opt.backKeyClick++;
			if (func_opt.backKeyClick == 1) {
				func_opt.backKeyClickTime = System.currentTimeMillis();
				Toast toast = Toast.makeText(getBaseContext(), "'"
						+ func_opt.k_name + func_opt.k_end, Toast.LENGTH_SHORT);
				toast.setDuration(2000);
				toast.show();
				
				// reset the back-press counter after two seconds
				new Thread(new Runnable(){
					public void run(){
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						func_opt.backKeyClick = 0;
					}
				}).start();
				
			} else if (func_opt.backKeyClick == 2) {

				// First press at 0 ms and second at 1500 ms gives 1500, which exits; a second
				// press at 2500 ms only resets the counter.
				if ((curTime - func_opt.backKeyClickTime) <= 2000)
					System.exit(0);
				func_opt.backKeyClick = 0;
			}
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}
}
