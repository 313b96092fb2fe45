/*
 * Lists one entry per message group stored in grup_chat_list and opens or deletes a group's notes.
 * db() runs a grouped query and adds one item per cursor row to arGeneral. In step with that, it
 * appends the row's first eight columns to blist, so the Nth blist record belongs to the Nth list
 * position. ChangePackage installs the click handlers that read blist back: a tap opens Grup_chat
 * with a rebuilt msg extra, and a confirmed long press deletes every row of that target and calls
 * db() again.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Grup_list extends Activity {

	ArrayAdapter<MyItem> MyListAdapter;
	SQLiteDatabase db;
	SQLiteDatabase dbselect;
	WordDBHelper mHelper;
	ListView list;
	ArrayList<MyItem> arGeneral;
	int mPackage; 
	String blist = "";
		  
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.grup_chat_view);

	    mHelper = new WordDBHelper(this);
	    list = (ListView)findViewById(R.id.ListView01);
	    db();
	}	  
	
	  public void db(){
		   arGeneral = new ArrayList<MyItem>();
		   dbselect = mHelper.getReadableDatabase();
		   // GROUP BY ce_target yields one row per target, and SQLite decides which row of each
		   // group supplies the other columns.
		   String query = "SELECT * from grup_chat_list GROUP BY ce_target ORDER BY  ce_Code DESC";
		   
		   Cursor Gcursor = dbselect.rawQuery(query, null);
		   MyListAdapter MyAdapter = new MyListAdapter( this, R.layout.chat_list, arGeneral);
		   MyItem mi = null;
		   arGeneral.clear();
		   blist = "";
			
		   while (Gcursor.moveToNext()) {		
			
			   // Each record is eight comma-joined columns ending in <br>, as in c0,c1,...,c7<br>.
			   // The table needs at least eight columns, and a comma inside a value would shift
			   // the later fields when the record is split.
			   for( int i = 0; i < 8; i++){
				
				   if( i > 0 ){
					blist += ",";
				   }
					blist += Gcursor.getString(i);
			   }
			
			blist += "<br>";
			
			
			Log.e("asdfasdfasdfsadfsadfsadfsadfsdf", Gcursor.getString(3));
			
			 // Column 1 (the target) picks the label. For any other value, mi keeps the previous
			 // row's item, or stays null on the first row.
			 if (Gcursor.getString(1).equals("0")) {
				
		       mi= new MyItem(Gcursor.getString(1),"전체 내역", Gcursor.getString(4), ",0,0,0,0,0,0,0");
			     
			 }else if(Gcursor.getString(1).equals("1")) {
				 
				mi= new MyItem(Gcursor.getString(1),"반별 내역",  Gcursor.getString(4), ",0,0,0,0,0,0,0");
		
			 }else if(Gcursor.getString(1).equals("2")) {
				
		       mi= new MyItem(Gcursor.getString(1),"학부모님 내역",  Gcursor.getString(4), ",0,0,0,0,0,0,0");

			 }else if(Gcursor.getString(1).equals("3")) {
					 
				mi= new MyItem(Gcursor.getString(1),"전체  내역",  Gcursor.getString(4), ",0,0,0,0,0,0,0");
					    
			 }			 
		
		    arGeneral.add(mi);
		   }
	
		   list.setAdapter(MyAdapter);  

		   list.clearChoices();
		   MyAdapter.notifyDataSetChanged();

		   Gcursor.close();
		   mHelper.close();	
		   
		   ChangePackage(0);
	  }
	  
	/**
	 * Package is only stored in mPackage; the listeners do not read it.
	 */
	public void ChangePackage(int Package){

	 mPackage = Package;
		  list.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			    { 
			    	 
	  	   				String[] arr_Acode = blist.split("<br>");
	  	   				// Field 1 of the record is the target, so the extra becomes target, field
	  	   				// 4, field 3, which Grup_chat splits into its group code and title.
	  	   				String[] arr_Acode_data = arr_Acode[position].split(",");
	  	   				String Acode = arr_Acode_data[1].trim();

	    			Intent its = new Intent(Grup_list.this,Grup_chat.class);
	    	  		its.putExtra("msg",Acode + "," +  arr_Acode_data[4].trim()+ "," +  arr_Acode_data[3].trim());
	    			      			
			    	startActivity(its);
			    } });	
		  
		  
		  //롱클릭 메세지삭제
		  list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener () {
			  public boolean  onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
			    { 

				    new AlertDialog.Builder(Grup_list.this) 
				    .setTitle("쪽지 삭제")
				    .setMessage("쪽지를 삭제 하시겠습니까?.")   
				    .setPositiveButton("삭제", new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int whichButton) { 				    	

		  	   				// Uses the same lookup as the tap, resolved when the dialog is
		  	   				// confirmed. Then every row with that target is deleted, and db()
		  	   				// rebuilds both the list and blist.
		  	   				String[] arr_Acode = blist.split("<br>");
		  	   				String[] arr_Acode_data = arr_Acode[position].split(",");
		  	   				String Acode = arr_Acode_data[1].trim();
		  	   				

				    	db = mHelper.getWritableDatabase();
				    	db.execSQL("DELETE FROM grup_chat_list where ce_target='" + Acode + "'");
					    db.close();
					    mHelper.close();				    	
						
					    Toast.makeText(Grup_list.this.getBaseContext(), "쪽지함 삭제 완료", Toast.LENGTH_SHORT).show();	
						db(); 
				    	
				    } }) 
				    .setNegativeButton("취소",null)
				    .show();
				    
					// The long press is consumed, so no item click follows it.
					return true; 
			    } });	
	}	
			  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		      
		    	boolean result;
		    	
		  	  // A first back press finishes the activity; other keys use the default handling.
		  	  if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
		  		  
		  		  finish();
		  		  
		  		  result = true;
		  		  
		  		  return result;
		  	  }	        	
		    	       
		         result = super.onKeyDown(keyCode, event);
		         return result;
	   }		  

}
