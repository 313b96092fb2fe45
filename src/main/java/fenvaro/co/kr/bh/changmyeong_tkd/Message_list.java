/*
 * Lists stored message conversations from the local SQLite database, with one row per chat_Acode
 * that has a matching kn_list entry of kl_Mode 1, newest chat_Code first. db builds the adapter
 * items and, in the same loop, a text copy of each row in blist. The click handlers look rows up
 * in blist by list position, so both must keep the same order. A tap opens Messages with selected
 * columns; a long press deletes the conversation after confirmation and reloads. Two Back presses
 * within 2000 ms end the process.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Message_list extends Activity {
	ArrayAdapter<MyItem> MyListAdapter;
	InputMethodManager mImm;
	WordDBHelper mHelper;
	ArrayList<MyItem> arGeneral;
	boolean net;
	ListView list;
	TextView tv;
	int mPackage = 0;
	String Result, call, my_level;
	/**
	 * Set to the running instance in onCreate, so re can reload the list through a static
	 * reference.
	 */
	static public Context mc;
	EditText editHtml;
	ListView editHtml2;
	String blist = "";
	String Nblist = "";
	String[] klist;
	ImageButton btnDownload;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView( R.layout.message_list );
		list = (ListView)findViewById(R.id.ListView01);
		mHelper = new WordDBHelper(Message_list.this);
		mc = this;
		SharedPreferences sf;
		sf = getSharedPreferences("PrefName", MODE_PRIVATE);
		my_level = sf.getString("level", "");
		db();	

	}
	/**
	 * Reloads whichever instance mc holds, not necessarily the receiver.
	 */
	public void re(){
		((Message_list)Message_list.mc).db();
	}
	/**
	 * Rebuilds everything on each call: the items, blist, the title count and the click listeners.
	 * It closes the cursor and the helper at the end.
	 */
	public void db(){
        arGeneral = new ArrayList<MyItem>();     
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * from chat_list JOIN kn_list ON kn_list.kl_Acode = chat_list.chat_Acode and kn_list.kl_Mode=1 group by chat_list.chat_Acode ORDER BY chat_Code DESC",null);
		MyListAdapter MyAdapter = new MyListAdapter(this, R.layout.chat_list, arGeneral);
		arGeneral.clear();
		blist = "";
		TextView  title_name = (TextView) findViewById(R.id.main_title);
		title_name.setText(func_opt.k_name+"(쪽지함)("+cursor.getCount()+"개)");
		// Each row is kept as its comma-joined columns, rows separated by "<br>"
		while (cursor.moveToNext()) {
			// Stores the first 17 columns of the joined row; the click handlers later read fields
			// 1, 2, 6, 10, 15 and 16 from this text by index.
			for(int i=0;i < 17;i++){
				if(i>0){
					blist += ",";
				}
				blist += cursor.getString(i);
			}
			blist += "<br>";
			// The item gets columns 1, 2 and 3, plus columns 15, 6 and 16 joined with commas.
			MyItem mi = new MyItem(cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor.getString(15)+","+cursor.getString(6)+","+cursor.getString(16));
        	arGeneral.add(mi);
		}
		list.setAdapter(MyAdapter);
		list.clearChoices();
		MyAdapter.notifyDataSetChanged();
		cursor.close();
		mHelper.close();
		// Attaches fresh click listeners after each reload; the listeners read blist when they
		// fire, so they always see the latest rows.
		ChangePackage(0);
	}
	public void ChangePackage(int Package)
	{
		mPackage = Package;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id)
			{
				// The list position indexes the "<br>"-separated rows, because blist and arGeneral
				// are filled in the same cursor order. The extra holds fields 1, 2, 15, 10 and 16,
				// joined with commas.
				String[] arr_Acode = blist.split("<br>");
				String[] arr_Acode_data = arr_Acode[position].split(",");
				Intent its = new Intent(Message_list.this,Messages.class);
				its.putExtra("msg", arr_Acode_data[1]+","+arr_Acode_data[2]+","+arr_Acode_data[15]+","+arr_Acode_data[10]+","+arr_Acode_data[16]);				
				startActivity(its);
				Message_list.this.finish();
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position,long id)
			{	
				new AlertDialog.Builder(Message_list.this)
				.setTitle("쪽지 삭제").setMessage("쪽지를 삭제 하시겠습니까?")
				.setPositiveButton("삭제",new DialogInterface.OnClickListener()
				{
					SQLiteDatabase db;
					@Override
					public void onClick(DialogInterface dialog,	int whichButton)
					{
						String[] arr_Acode = blist.split("<br>");
						String[] arr_Acode_data = arr_Acode[position].split(",");
						// Field 1 is the chat_Acode; every chat_list row with that code is
						// deleted, and db() then rebuilds the list and blist.
						String Acode = arr_Acode_data[1].trim();
						db=mHelper.getWritableDatabase();
						db.execSQL("DELETE FROM chat_list where chat_Acode=?", new Object[]{Acode});
						db.close();
						mHelper.close();
			        	Toast.makeText(Message_list.this.getBaseContext(),"쪽지함 삭제 완료", Toast.LENGTH_SHORT).show();
						Message_list.this.db();
					}
				}).setNegativeButton("취소",null).show();
				return true;
			}
		});
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Same rule as the driver screen: a second press within 2000 ms of the first exits the
            // process. The shared counter is reset 2000 ms after a first press.
            long curTime = System.currentTimeMillis();
            func_opt.backKeyClick += 1;
            if(func_opt.backKeyClick == 1){
                func_opt.backKeyClickTime = System.currentTimeMillis();
                Toast t=Toast.makeText(this.getBaseContext(), "'"+func_opt.k_name+func_opt.k_end, Toast.LENGTH_SHORT);
                t.setDuration(2000); 
                t.show(); 
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        func_opt.backKeyClick = 0;
                    }
                });
                thread.start();
            }else if(func_opt.backKeyClick == 2){
                if(curTime - func_opt.backKeyClickTime <= 2000){
                    //Activity 종료 
                    System.exit(0);
                }
                func_opt.backKeyClick = 0;
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
