/*
 * Lists blocked friends, which are the kn_list rows with kl_Mode 2, and lets the user unblock one
 * by tapping it. db() queries the rows, fills the adapter's list and builds a parallel array of
 * comma-joined row text whose index matches the list position. The click handler reads the Acode
 * from that array, deletes the row and calls db() again to refresh.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Setup_people_block  extends Activity{
	
	ListView list; 
	/**
	 * One entry per listed row, in list order, each holding the first nine query columns joined by
	 * commas.
	 */
	String[] arr_Acode;
	String buslist;
	ArrayList<MyItem> arGeneral;	//arGeneral 어레이리스트 선언 	
	SQLiteDatabase db;
	WordDBHelper mHelper;
	Cursor cursor = null;
	ArrayAdapter<MyItem> MyListAdapter;
	String Result;
	
	int list_row;

	String mode_list;
	String blist = "";
	
	int mBackValue = 0;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview);
		
		TextView title_name = (TextView)findViewById(R.id.main_title);
		title_name.setText(func_opt.k_name+"(친구차단관리)");
		
		mHelper = new WordDBHelper(this);	
		
		list = (ListView) findViewById(R.id.list);

		list_row = 0;
		arGeneral = new ArrayList<MyItem>();
		
		db();
	}

	/**
	 * Can run repeatedly: each call clears arGeneral and blist before refilling, so a refresh
	 * after an unblock does not duplicate rows.
	 */
	public void db()
	{		
		//DB 연결
		db = mHelper.getReadableDatabase();			
		cursor = db.rawQuery("SELECT kl_Code, kl_Acode, kl_Name, kl_PH, kl_Udate , kl_Memo, kl_Mode, kl_Section, kl_Grade, kl_Department from kn_list WHERE kl_Mode = 2 ORDER BY kl_Name", null);
		
		MyListAdapter MyAdapter = new MyListAdapter(this,R.layout.listview_search, arGeneral);

		arGeneral.clear();

		buslist = "";
		
		mode_list = "";

		blist = "";

		while(cursor.moveToNext())
		{

			// Only columns 0 to 8 are joined; a row with code C1 and Acode A7 starts "C1,A7,", so
			// field 1 is the Acode.
			for(int i=0; 9>i ;i++)
			{
				if(i>0)
				{									
					blist +=",";
				}	

				blist += cursor.getString(i);
			}

			Result = cursor.getString(1);
			blist += "<br>";
			
			MyItem mi = new MyItem(cursor.getString(1),cursor.getString(2),cursor.getString(5),cursor.getString(8)+",0,"+cursor.getString(9));

			//배열에 값을 추가함
			arGeneral.add(mi);
		}

		// Splitting on the row separator gives arr_Acode[i] for the row at list position i.
		arr_Acode = blist.split("<br>");
		
		list.setAdapter(MyAdapter);		
		list.clearChoices();
		MyAdapter.notifyDataSetChanged();

		cursor.close();
		mHelper.close();

		//리스트 클릭 시 차단해제 이벤트
		ChangePackage();		
	}
	
	//리스트 클릭 시 차단해제 이벤트
	public void ChangePackage()
	{						
		// Each refresh calls this again, and the new listener replaces the previous one.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{			
			@Override 
			public void onItemClick(AdapterView parent,View view, final int position,long id) 
			{		
				new AlertDialog.Builder(Setup_people_block.this)
				.setTitle("친구 차단해제")
				.setMessage("친구 차단을 해제 하시겠습니까?")
				.setPositiveButton("차단해제", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{		

						// Field 1 of the joined row is kl_Acode, and deleting by it removes the
						// block entry from kn_list.
						String Acode = arr_Acode[position].split(",")[1].trim();

						//DB 연결
						db = mHelper.getWritableDatabase();		

						db.execSQL("DELETE FROM kn_list WHERE kl_Acode=?", new Object[]{Acode});
						mHelper.close();

						Toast.makeText(Setup_people_block.this.getBaseContext(), "친구 차단해제  완료", Toast.LENGTH_SHORT).show();

						db();

					}
				})
				.setNegativeButton("취소", null).show();				
			}          	
		}); 
	}
		
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// 뒤로가기 버튼이 눌려졌을 경우

		if (keyCode== event.KEYCODE_BACK) 
		{
			Setup_people_block.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
