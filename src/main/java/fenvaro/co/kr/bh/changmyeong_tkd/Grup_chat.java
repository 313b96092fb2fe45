/*
 * Shows the stored notes of one message group and sends new notes to that group's recipients.
 * onCreate takes the group code and title from the comma-separated "msg" extra, and refreshList
 * fills alist from the grup_chat_list rows whose ce_target equals that code. The send button
 * copies the text into msg_data and starts a daemon BackRunnable, which posts message 0 to
 * handler. handler was created on the thread that built the activity, so the recipient lookups,
 * func_opt.DownloadHtml calls and saveMessage all run on that thread. saveMessage stores the sent
 * note and reloads the list.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Grup_chat extends Activity implements View.OnClickListener{

	ChatListAdapters adapter;
    ArrayList<ChatBeans> alist;    
    ListView msglistview;
    EditText msg_text;
    Button msg_send;
    /**
     * Text captured by onClick just before the worker thread starts, then read by handler and
     * passed to saveMessage.
     */
    String msg_data;
    /**
     * db is reassigned by handler and saveMessage and dbselect by refreshList; both come from
     * mHelper.
     */
    SQLiteDatabase db;
    SQLiteDatabase dbselect;
    WordDBHelper mHelper;
    String Result = "";
    String my_Code;  // 나의 고유코드
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static Context mc;
    /**
     * Group code from the first field of the msg extra; it picks the recipient query in handler,
     * the ce_target filter in refreshList and the header label.
     */
    String g_n;
    String my_level;
    String my_department;
    String other_dep;
    
	@Override
	  public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.chat_main);       
	   mHelper = new WordDBHelper(this);
	   
	   // Uses the default drawable when setup has no row or s_img is null; otherwise it decodes
	   // /sdcard/bg.png and falls back to the default if decoding returns null.
	   LinearLayout chat_bg = (LinearLayout)findViewById(R.id.chat_bg);	
		SQLiteDatabase dbSetBg = mHelper.getWritableDatabase();
	  	Cursor selectcursor = dbSetBg.rawQuery("SELECT s_img FROM setup", null);
		selectcursor.moveToFirst();
		  
		if(selectcursor.getCount() == 0){
			 chat_bg.setBackgroundResource(R.drawable.view_bg);
		}else{
	
			if(selectcursor.getString(0) == null){
				chat_bg.setBackgroundResource(R.drawable.view_bg);
			}else{
				Bitmap bitmap = BitmapFactory.decodeFile("/sdcard/bg.png");
				if (bitmap == null) { 
					chat_bg.setBackgroundResource(R.drawable.view_bg);		 
				}else{
					Drawable d = new BitmapDrawable(bitmap);
					chat_bg.setBackgroundDrawable(d);
				}
		    }		
			selectcursor.close();
			dbSetBg.close();
		}
		
	    mc = this;
	    
	    SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
	    my_level = prefs.getString("level","");
	    my_department =  prefs.getString("department","");
	    other_dep =  prefs.getString("other_dep","");
		
		Intent it = new Intent(getIntent());
		String msg = it.getStringExtra("msg");
		
		// The extra must be present and hold at least three comma-separated fields, or the
		// indexing below fails. For example "2,x,Parents" gives g_n "2" and the title "Parents";
		// field 1 is not read here.
		String g_v[] = msg.split(",");
		
		g_n = g_v[0];
		
		  LinearLayout chat_lay = (LinearLayout)findViewById(R.id.chat_lay);
	      // Group code 1 hides the chat_lay layout.
	      if (g_n.equals("1")) {	    	 
	    	  chat_lay.setVisibility(View.GONE);	    	 
	      }
		
		TextView name = (TextView)findViewById(R.id.Text_name);
        name.setText(g_v[2]);
        
	    alist = new ArrayList<ChatBeans>();
	    adapter = new ChatListAdapters(this, alist, R.layout.chatcell);
	    msglistview = (ListView)this.findViewById(R.id.chatListview);
	    msglistview.setAdapter(adapter);
	    
	    msg_text = (EditText)findViewById(R.id.msg_text);
	    msg_send = (Button)findViewById(R.id.msg_send);
	    msg_send.setOnClickListener(this);
	    
	    // Clears the notification that was posted with id 1.
	    NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    notificationManager.cancel(1);
	    
		  Result = my_level;
		  refreshList();
		
	  }
	
    /**
     * Binds alist entries to R.layout.chatcell. The list object is shared with the activity, so
     * refreshList edits it in place and then calls notifyDataSetChanged.
     */
    class ChatListAdapters extends BaseAdapter{
	    private final ImageDownloader imageDownloader = new ImageDownloader();
	    protected Context context;
	    protected ArrayList<ChatBeans> list;
	    protected LayoutInflater inflater;
	    protected int layout;
	    protected  int cell_width;   
        	
        public ChatListAdapters(Context context, ArrayList<ChatBeans> list, int layout){
    	    this.context = context;
    	    this.list = list;
    	    this.layout = layout;
    	    this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount(){
    	    return list.size();
        }
        
        @Override
        public Object getItem(int position){
    	    return list.get(position);
        }
        
        @Override
        public long getItemId(int position){
    	    return position;
        }
	  
        /**
         * Reuses convertView when one is given. Every row goes into the "my" bubble with its
         * message and date, and the "your" views are hidden on each call so a recycled view never
         * keeps them visible.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
     
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(layout, parent, false);
          }
        	RelativeLayout mymsglayout = (RelativeLayout)view.findViewById(R.id.mymsglayout);
			TextView mymsg = (TextView)view.findViewById(R.id.mymsg);
			TextView mydate = (TextView)view.findViewById(R.id.mytime);
			
			RelativeLayout yourmsglayout = (RelativeLayout)view.findViewById(R.id.yourmsglayout);
			TextView yourmsg = (TextView)view.findViewById(R.id.yourmsg);
			
			yourmsglayout.setVisibility(View.GONE);
			yourmsg.setVisibility(View.GONE);
			
			mymsglayout.setVisibility(View.VISIBLE);
			mymsg.setVisibility(View.VISIBLE);
			 
			mymsg.setText(list.get(position).getMsg());
			mydate.setText(list.get(position).getDate());
			

	        return view;
        }


        public ImageDownloader getImageDownloader() {
            return imageDownloader;
        }
    }
	  
      /**
       * One list row: the display text and the ce_date string.
       */
      class ChatBeans {
			private String Msg;
			private String Date;


			public ChatBeans(String msg, int ind, String date) {
				Msg = msg;
				Date = date;	
		    }
			
			public String getMsg() {
				return Msg;
			}
			
			public String getDate() {
				return Date;
			}
      }	  
      
	  Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            	   // BackRunnable posts what 0; any other value shows the enter-content toast
            	   // instead.
            	   if (msg.what == 0){	
            		   
			   		   try{
			   			   
			    	       // Reads the sender code from the first kn_access row. If that table is
			    	       // empty, getString throws, the outer catch absorbs it, and nothing is
			    	       // sent.
			    	       db = mHelper.getWritableDatabase();
			    	   	   Cursor MC = db.rawQuery("SELECT ka_Code FROM kn_access", null);
			    	   	   MC.moveToFirst();		   		
			    	   	   my_Code = MC.getString(0);	
			    	   	   
			    	   	   MC.close();
			    	   	   db.close();
			    	   	  
					       db = mHelper.getWritableDatabase();
			    	   	   
			    		   String result = null;
			    		   Cursor GC = null;
			    	   	   // Each group code chooses its recipients from kn_list, all limited to
			    	   	   // kl_Mode = 1. Codes 0 and 3 take every such row, code 1 also requires
			    	   	   // kl_Eflag = 1, and code 2 also requires kl_Grade '학부모'. One request is
			    	   	   // made per recipient, and result keeps only the last reply.
			    	   	   if(g_n.equals("0")) {
			    	   		   
			    	   		   GC = db.rawQuery("SELECT kl_Acode FROM kn_list WHERE  kl_Mode = 1",null);
			    	   		   while (GC.moveToNext()) {
			    	   			
			    	   			   // msg_data goes through func_opt.myEncoder before it is
			    	   			   // appended to the query string.
			    	   			   result = func_opt.DownloadHtml(func_opt.k_html + "/school_push.php?myid="+my_Code+"&uid="+ GC.getString(0) + "&msg="+ func_opt.myEncoder(msg_data));
			    	   			   msg_text.setText("");
			    	   			 
			    	  		   }

			    	   		   // The note is stored once per send, not once per recipient, under
			    	   		   // target 0 with the fixed label 전체 in ce_you.
			    	   		   saveMessage(msg_data,0,"전체");
			    	   	   }
			    	   	   
			
			    	   	   if(g_n.equals("1")) {			    	   		   

			    	   		   GC = db.rawQuery("SELECT kl_Acode FROM kn_list WHERE kl_Eflag = 1 and kl_Mode = 1",null);
			    	   		   while (GC.moveToNext()) {
			    	   			
			    	   			   result = func_opt.DownloadHtml(func_opt.k_html + "/school_push.php?myid="+my_Code+"&uid="+ GC.getString(0) + "&msg="+ func_opt.myEncoder(msg_data));
			    	   			 
			    	  		   }					    		   
					    	

					    	   // Stored with the user's department as ce_you; refreshList later
					    	   // appends that label to each target-1 row.
					    	   saveMessage(msg_data,1,my_department);
			    	   	   }		    	   	
			    	   	   
			    	   	   
			    	   	   
			    	   	   if(g_n.equals("2")) {
			    	   		   
			    	   		   GC = db.rawQuery("SELECT kl_Acode FROM kn_list WHERE kl_Grade = '학부모' and kl_Mode = 1",null);
			    	   		   while (GC.moveToNext()) {
			    	   			
			    	   			   result = func_opt.DownloadHtml(func_opt.k_html + "/school_push.php?myid="+my_Code+"&uid="+ GC.getString(0) + "&msg="+ func_opt.myEncoder(msg_data));
			    	   			 
			    	  		   }					    		   
					    		   							    	   		 			    	   		 
					    	

					    	 saveMessage(msg_data,2,"학부모");
			    	   	   }
			    	   	   
			    	   	   
			    	   	   if(g_n.equals("3")) {			 
					    	
					    		   GC = db.rawQuery("SELECT kl_Acode FROM kn_list WHERE kl_Mode = 1",null);
					    		   while (GC.moveToNext()) {
					    			
					    			   result = func_opt.DownloadHtml(func_opt.k_html + "/school_push.php?myid="+my_Code+"&uid="+ GC.getString(0) + "&msg="+ func_opt.myEncoder(msg_data));
					    			 
					    	  	   }					    		   
					    	 					    					    
					    	   saveMessage(msg_data,3,"전체");
			    	   	  
			    	   	   }		    	   	   
			    	   	
			    	   	   // Only the last recipient's reply decides the toast. A reply of 1 or 0
			    	   	   // reports GC.getCount() recipients, and 2, error or blank reports a
			    	   	   // failure. If no branch ran or no recipient existed, result is still
			    	   	   // null, trim throws, and the catch skips the toast, the refresh and the
			    	   	   // closes.
			    	   	   if(result.trim().equals("1") || result.trim().equals("0") ) {
			    	   		   
			    	   		   Toast.makeText(Grup_chat.this,  GC.getCount() + "명에게 쪽지를 전송 하였습니다." , Toast.LENGTH_SHORT).show();
			    	   		    				
			    	   	   } else if(result.trim().equals("2") || result.trim().equals("error") || result.trim().equals("") ){
			    	   		   
			    	   		   Toast.makeText(Grup_chat.this, "네트워크가 불안정 합니다.\n쪽지 전송 실패" , Toast.LENGTH_SHORT).show();	    				
			    	   	   }    	   		 	    	   		   			    	   		
					
			    	   	   
					    	   // Reloads the list on this thread so the saved note appears.
					    	   refreshList();
					    	   GC.close();
					    	   db.close();
					    	   
		   		   }catch(Exception e){}	
  
             }else{            	 
            	 Toast.makeText(Grup_chat.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();            	
        	 }
         }
        
	  };	  
	  /**
	   * Runs on the new thread only to post message 0; the work itself happens in handler.
	   */
	  class BackRunnable implements Runnable {
			public void run() {	
				
				handler.sendEmptyMessage(0);
			}
	  }	  
	  

	  
	    /**
	     * Stamps the note with the current time as MM/dd HH:mm in the Korean locale, so 14:05 on 3
	     * March becomes "03/03 14:05". It stores ind as text in ce_target so that refreshList's
	     * string comparison with g_n matches, then reloads the list.
	     */
	    private void saveMessage(String msg_data, int ind, String msg_you){
	    	
	    	   SimpleDateFormat formatter = new SimpleDateFormat ( "MM/dd HH:mm", Locale.KOREA );
	    	   Date currentTime = new Date ( );
	    	   String dTime = formatter.format ( currentTime );   
	    	   	
		       db = mHelper.getWritableDatabase();
		       db.execSQL("INSERT INTO grup_chat_list (ce_msg,ce_target,ce_date,ce_you) VALUES (?,?,?,?)", new Object[]{msg_data, String.valueOf(ind), dTime, msg_you});
		       
		       refreshList();    

	    }

	   
	    /**
	     * Reloads the list each time the activity comes back to the foreground, so notes saved
	     * meanwhile show up.
	     */
	    protected void onResume() {
	    	refreshList();    	
	        super.onResume();
	    }
	    
		@Override
		public void onClick(View view) {
			
			// Moves the caret to the end of the field before the click is handled.
			msg_text.setSelection(msg_text.length());			
			
			if(view.getId() == msg_send.getId()) {
				msg_data = msg_text.getText().toString();
				
				msg_text.setText("");			
				
	             // Empty input starts no thread, so nothing is sent or saved.
	             if(msg_data.length() > 0) {
	            	 BackRunnable runnable = new BackRunnable();
	            	 Thread tr = new Thread(runnable);
	            	 tr.setDaemon(true);
	            	 tr.start();
	             }
			} 				
		}	  
		
	  /**
	   * Rebuilds alist from the grup_chat_list rows for g_n and then notifies the adapter. The
	   * title shows func_opt.k_name and the row count, so 5 rows gives "(5건)" at the end.
	   */
	  public void refreshList() {
		alist.clear();

			dbselect = mHelper.getReadableDatabase();
			dbselect.beginTransaction();
			
			// g_n is inserted directly into the SQL text, and ce_target is compared as a string.
			Cursor cr = dbselect.rawQuery("select ce_Code, ce_target, ce_msg, ce_date, ce_you from grup_chat_list where ce_target ='"+ g_n +"'",null);	
			
			TextView your_name = (TextView)findViewById(R.id.chat_you);	
			TextView title_name = (TextView)findViewById(R.id.main_title);	
			title_name.setText(func_opt.k_name+"(그룹쪽지함)"+"("+cr.getCount()+"건)");
	
			
			while (cr.moveToNext()) {
				  
				// Department notes (target 1) show the stored ce_you label in parentheses after
				// the message text.
				if(cr.getString(1).equals("1")){		
					
					alist.add(new ChatBeans(cr.getString(2) + " - (" + cr.getString(4) +")", cr.getInt(1) , cr.getString(3)));	
				 
				}else{
					alist.add(new ChatBeans(cr.getString(2), cr.getInt(1) , cr.getString(3)));	
	  
				}
				
			try{
			      // The header label is set inside the row loop, so with no rows it keeps its
			      // layout default. Codes 0 and 3 share a label, and code 4 has its own.
			      if(g_n.equals("0")){			  
			    			  
			    	    your_name.setText("전체 그룹쪽지");
			      }
						

						
			      if(g_n.equals("1")) {				 
			    		  
			    	    your_name.setText("반별 그룹쪽지");
			      }	
			       

			      if(g_n.equals("2")) {
						 
			    	     your_name.setText("학부모님 그룹쪽지");
			      }
						
						
			      if(g_n.equals("3")) {
						 
			    	     your_name.setText("전체 그룹쪽지");
			      }
			      
			      if(g_n.equals("4")) 			      
			    	  your_name.setText("사용자모임 그룹쪽지");

			}catch(Exception e){}

			}
				

			// Marks the read transaction successful before ending it, then closes the cursor and
			// the helper before the adapter is told to redraw.
			dbselect.setTransactionSuccessful();
			dbselect.endTransaction();
			cr.close();
			mHelper.close();	  
			adapter.notifyDataSetChanged();
	}
	    
 
	      public boolean onKeyDown(int keyCode, KeyEvent event) {
                
	        	boolean result;
	        	
           	  // A first back press finishes the activity and consumes the key; repeated presses
           	  // and other keys get the default handling.
           	  if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
           		  
           		  finish();
           		  
           		  result = true;
           		  
           		  return result;
           	  }	        	
	        	       
                 result = super.onKeyDown(keyCode, event);
                 return result;
            }		
}
