/*
 * Shows a menu screen whose buttons start other screens, dial a stored number or open a web page,
 * with several buttons shown or hidden by values saved in the "PrefName" preferences and by a
 * server reply. onCreate wires the buttons and starts a daemon thread whose only job is to post
 * message 0 to handler. Because handler is created on the main thread, the bus list download and
 * parse in handleMessage also run there, after onCreate returns. A successful parse fills the
 * type, name and event arrays and builds arGeneral and Adapter, which location_start needs before
 * it can show a pick list and pass the chosen row's type and event to a location screen. onKeyDown
 * ends the process when back is pressed twice within two seconds.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Life extends Activity{
	/**
	 * Parallel arrays filled by handleMessage from one bus list reply, where index i of the type,
	 * event and name arrays describes the same row. Bus_list keeps the raw rows.
	 */
	String [] Bus_typelist, Bus_eventlist, Bus_list, ST_bus_name_list;
	/**
	 * Raw bus list reply plus values read from preferences in onCreate. my_level "1" blocks
	 * check-in and the driver list, and my_call is the number both call buttons dial.
	 */
	String DH_b_bus_list, my_level, my_call, bus_checkan, freeboard_Check;
	/**
	 * Names shown in the bus pick dialog. The list stays null until a bus list parse succeeds, and
	 * location_start uses that as its ready check. Adapter is built over this same list.
	 */
	ArrayList<String> arGeneral;
	ArrayAdapter<String> Adapter;
	
	/**
	 * Index of the last row picked in either bus dialog. It is preselected the next time either
	 * dialog opens, because both dialog types share it.
	 */
	int mSelect=0;
	
	Button bus_bt, driver;		
	
	/**
	 * Comma fields of the m_modifyCheck.php reply for this user's code; only index 4 is read.
	 */
	String [] Blists;
	
	/**
	 * Number of failed bus list downloads in a row. Only the refresh button in the give-up dialog
	 * resets it.
	 */
	int retryCount = 0;
	
	/**
	 * This handler is created during construction on the main thread, so handleMessage runs on the
	 * main thread and the download inside it holds up the screen while it waits.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 0){
				DH_b_bus_list = func_opt.DownloadHtml(func_opt.k_html + "/m_bus_list.php").trim();
				
				// The cleaned copy is used only for the failure test, and rows are later split
				// from DH_b_bus_list itself. A reply that is only "null" counts as empty.
				String sp_bus_list = DH_b_bus_list.trim().replace("\n", "").replace("null", "");
				if(sp_bus_list.matches(".*error.*") || sp_bus_list.trim().equals("")){  //버스리스트가 없을때..			
					func_opt.pdialog_off();
					
					// Failures are retried by posting message 0 again. retryCount starts at 0, and
					// failures one to three repost and raise it to 1, 2 and 3. The fourth failure
					// sees 3 and shows the refresh or exit dialog instead, so four downloads are
					// made before the user is asked.
					if(retryCount==3){
						new AlertDialog.Builder(Life.this)
						.setTitle("통신이 원활하지 않습니다. \n새로고침 버튼을 터치 해주세요.")
						.setCancelable(false)
						.setPositiveButton("새로고침", new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int whichButton){
										// Clearing the count gives the next run three fresh
										// retries before the dialog returns.
										retryCount=0;
										handler.sendEmptyMessage(0);}
								})
								.setNegativeButton("종료", new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialog, int whichButton) {
													finish();
												}
										}).show();						
								
						Toast.makeText(Life.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
					}					
					else{	
						handler.sendEmptyMessage(0);
						retryCount++;
					}			
					// This notice is shown on every failure, so the give-up case shows it on top
					// of the one above.
					Toast.makeText(Life.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
					} else{  //버스리스트가 있을때..				
								
					// Rows are separated by the literal text "<br>", and fields inside a row by
					// commas.
					Bus_list = DH_b_bus_list.split("<br>");
					
					String BT="",BN="",BE="";					
					// Every row must hold three comma fields (type, name, event), of which the event
					// may be empty, or indexing bus_content throws. For example,
					// "A,Bus1,E1<br>B,Bus2,E2" gives BT "A,B", BN "Bus1,Bus2" and BE "E1,E2".
					for(int i=0;i<Bus_list.length;i++){		
						String bus_content [] = Bus_list[i].split(",", -1);
						
						if(i>0){
							BT=BT+",";
							BN=BN+",";
							BE=BE+",";
						}						
						BT=BT+bus_content[0] ;
						BN=BN+bus_content[1];
						BE=BE+bus_content[2];						
					}				
					// Re-splitting the joined text keeps the three arrays aligned only when no
					// field contains a comma. An empty event in the last row stays an empty entry.
					Bus_typelist = BT.split(",");
					Bus_eventlist = BE.split(",", -1);
					ST_bus_name_list = BN.split(",");			
				
					// Each success builds a new empty list and adapter; location_start fills the
					// list just before showing a dialog.
					arGeneral=new ArrayList<String>();
					Adapter = new ArrayAdapter<String>(Life.this,R.layout.bus_chang, arGeneral);	
					
					func_opt.pdialog_off();
			}	
		}
		}		
	};
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.life);
        
        bus_bt = (Button)findViewById(R.id.school_bus);
        driver = (Button)findViewById(R.id.driver);	        
        
        Button auth_refresh = (Button)findViewById(R.id.auth_refresh);	        
        
        Button notice_bt = (Button)findViewById(R.id.notice);
        Button suda_bt = (Button)findViewById(R.id.suda);
        Button school_home_bt = (Button)findViewById(R.id.school_home_bt);	        
        Button call_bt = (Button)findViewById(R.id.call);
        Button location_bt = (Button)findViewById(R.id.school_location);        
        Button btn_icon_map = (Button)findViewById(R.id.btn_icon_map);
        Button btn_icon_call = (Button)findViewById(R.id.btn_icon_call);
        Button weekend_study = (Button)findViewById(R.id.weekend_study);
        Button spot_study = (Button)findViewById(R.id.spot_study);
        Button photo = (Button)findViewById(R.id.photo);
        Button showkids_bt = (Button)findViewById(R.id.showkids);
        Button media = (Button)findViewById(R.id.media);
        Button bt_lost = (Button)findViewById(R.id.bt_lost);
        Button check_in = (Button)findViewById(R.id.bt_checkin);
        Button bt_document = (Button)findViewById(R.id.bt_document);
        Button bt_together = (Button)findViewById(R.id.bt_together);
        Button btn_freeboard = (Button)findViewById(R.id.btn_freeboard);
        Button btn_boss = (Button)findViewById(R.id.btn_boss);
        
        
        
        TextView title_name = (TextView)findViewById(R.id.main_title);
        title_name.setText(String.valueOf(func_opt.k_name)+"(생활)");
        
        
        
        // A missing key reads as empty. An empty freeboard or bus value matches none of the tested
        // values, while an empty level counts as "not 1".
        SharedPreferences pref = getSharedPreferences("PrefName", Activity.MODE_PRIVATE);
    	
    	final String my_code	= 	pref.getString("code", "");
    	my_level = 	pref.getString("level", "");
    	my_call = 	pref.getString("call", "");
    	bus_checkan	= 	pref.getString("bus_checkan", "");
    	freeboard_Check = 	pref.getString("freeboard_Check", "");
    	
    	
    	// The thread is a daemon, so it does not keep the process alive. It only posts message 0,
    	// and the main thread handles that message after onCreate and the download below have
    	// finished.
    	Thread BGthread = new Thread(new BackRunnables());
		BGthread.setDaemon(true);
		BGthread.start();	
		
		
		// Values other than "1" and "0", including empty, keep the visibility set in the layout.
		if(freeboard_Check.equals("1")){
			btn_freeboard.setVisibility(View.VISIBLE);//하부메뉴를 보이게
		}else if(freeboard_Check.equals("0")){
			btn_freeboard.setVisibility(View.GONE);//하부메뉴를 안보이게하기
		}
						
		// This can be undone further down: bus_checkan "0" hides driver whatever the level.
		if(!my_level.equals("1")){
			driver.setVisibility(View.VISIBLE);//하부메뉴를 보이게
		}
		
		
		
		// This download runs synchronously on the main thread inside onCreate, before the bus list
		// message is handled.
		String Url = func_opt.k_html+"/m_modifyCheck.php?m_Code="+my_code.toString(); 
		Blists	=	func_opt.DownloadHtml(Url).trim().split(",");
		
		// Blists[4] is read only when my_level is "1" and the reply has five comma fields, because
		// && stops early. An empty or "error" reply hides the button.
		if(my_level.equals("1") && Blists.length > 4 &&
				(Blists[4].equals("실장님") || Blists[4].equals("사범님") || Blists[4].equals("관장님"))){		
			auth_refresh.setVisibility(View.VISIBLE);
		}else{
			auth_refresh.setVisibility(View.GONE);//하부메뉴를 안보이게하기
		}
		
		// Opens DB_check and finishes this screen, so back does not return here.
		auth_refresh.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)	{
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		    	vibe.vibrate(50);
				Intent j = new Intent(Life.this, DB_check.class);  
				startActivity(j);
				finish();
			}			
		});
		
		
		
		// This runs after the level check above, so it wins for the driver button.
		if(bus_checkan.equals("0")){
			bus_bt.setVisibility(View.GONE);
			driver.setVisibility(View.GONE);//하부메뉴를 안보이게하기
		}		
		
		// Level "3" shows check-in, document and boss, and level "2" shows only check-in. Any
		// other level, "1" included, leaves those buttons as the layout sets them.
		if(my_level.equals("3")){
			check_in.setVisibility(View.VISIBLE);
			bt_document.setVisibility(View.VISIBLE);
			btn_boss.setVisibility(View.VISIBLE);
		}else if(my_level.equals("2")){
			check_in.setVisibility(View.VISIBLE);
		}else{
			if((bus_checkan.equals("1") && 
				(my_level.equals("2") || my_level.equals("3")))){
				driver.setVisibility(View.VISIBLE);//하부메뉴를 보이게
			}
		}
		
		
		// The level is tested again on click, so level "1" gets the notice dialog even if the
		// layout shows this button.
		check_in.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){ 
        		if(!my_level.equals("1")){
        			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        	    	vibe.vibrate(50);
        	    	Intent j = new Intent(Life.this, View_InCheck.class);  
        			startActivity(j);
        		}else{
        			new AlertDialog.Builder(Life.this).setTitle("인증된 사용자만 사용 할 수 있습니다.")     
            		.setMessage("인증이 완료 되어야 실행이 가능합니다.\n 관리자에게 문의해주시기 바랍니다. " )        	
                    .setPositiveButton("확인", null)        	
                    .show();
        		}            	          		            
    		}
		});
		
		
		bt_together.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){  
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_together.class);  
        		startActivity(j);        		            
    		}
		});
		
		btn_boss.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){  
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_boss.class);  
        		startActivity(j);        		            
    		}
		});
		
		btn_freeboard.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){  
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_freeboard.class);  
        		startActivity(j);        		            
    		}
		});
		
		
			
		bt_document.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){  
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_document.class);  
        		startActivity(j);        		            
    		}
		});
		
        showkids_bt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_showkids.class);  
        		startActivity(j);            		            		            
    		}
		});
        
        weekend_study.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_weekend_study.class);  
        		startActivity(j);        		            
    		}
		});
        
        spot_study.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_spot_study.class);  
        		startActivity(j);        		            
    		}
		}); 
        
        media.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_media.class);  
        		startActivity(j);        		            
    		}
		});
        
        photo.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_photo.class);  
        		startActivity(j);        		            
    		}
		});
        
        
        // This button and btn_icon_map below do the same thing: both open kid_location with the
        // extra life set to "1".
        location_bt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
    	    	Intent j = new Intent(Life.this, kid_location.class); 
    	    	j.putExtra("life", "1");
    			startActivity(j);                		            
    		}
		});      
        btn_icon_map.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
    	    	Intent j = new Intent(Life.this, kid_location.class); 
    	    	j.putExtra("life", "1");
    			startActivity(j);                		            
    		}
		});
        
        
        
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. btn_icon_call below does the same.
        call_bt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent i = new Intent(Intent.ACTION_DIAL);  
        		i.setData(Uri.parse("tel:"+my_call)); startActivity(i);        		            
    		}
		});
        
        btn_icon_call.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent i = new Intent(Intent.ACTION_DIAL);  
        		i.setData(Uri.parse("tel:"+my_call)); startActivity(i);        		            
    		}
		});
                
	
        Button fenvaro1 = (Button)findViewById(R.id.fenvaro_bt);        
        // Opens a fixed web page in whatever app handles ACTION_VIEW for it.
        fenvaro1.setOnClickListener(new Button.OnClickListener(){
    		public void onClick(View v){ 
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
    			Uri uri = Uri.parse("http://www.appmaker.example/smartkids/smarttkd.html");
   			 	Intent it = new Intent(Intent.ACTION_VIEW, uri);
   			 	startActivity(it);      		                   		            
    		}
		}); 
        
        Button btn_life_info = (Button)findViewById(R.id.btn_life_info);
        btn_life_info.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){ 
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
    	    	Intent intent = new Intent(Life.this, View_edu_list.class);  
    	    	startActivity(intent);      		                   		            
    		}
		}); 
        
        // View_notice is started with the extra flag set to "1".
        notice_bt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
    	    	Intent intent = new Intent(Life.this, View_notice.class); 
    	    	intent.putExtra("flag", "1"); 
    			startActivity(intent);      		            
    		}
		});       
       
        school_home_bt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
    	    	Intent intent = new Intent(Life.this, View_home.class);  		
    			startActivity(intent);                		            
    		}
		});                
      
        suda_bt.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_album.class);  
        		startActivity(j);
    		}
		});
        
        bt_lost.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    	    	vibe.vibrate(50);
        		Intent j = new Intent(Life.this, View_board.class);  
        		startActivity(j);
    		}
		});
        
        // Type "1" opens the viewer list, which any level may use once the bus list has loaded.
        bus_bt.setOnClickListener(new View.OnClickListener(){
            	public void onClick(View v){
            		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            		vibe.vibrate(50);
            		location_start("1");            		                   		            
            	}
    	});
            
       // Uses the same level gate as check-in: level "1" gets the notice dialog instead of the
       // driver list.
       driver.setOnClickListener(new View.OnClickListener(){
           	public void onClick(View v){
           		Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
           		vibe.vibrate(50);
           		if(!my_level.equals("1")){
           			location_start("2");
           		}else{
           			new AlertDialog.Builder(Life.this).setTitle("인증된 사용자만 사용 할 수 있습니다.")     
                		.setMessage("인증이 완료 되어야 실행이 가능합니다.\n 관리자에게 문의해주시기 바랍니다. " )        	
                        .setPositiveButton("확인", null)        	
                        .show();
           		}           		                            		                   		            
           	}
    	});           
                
    }
    
     /*
      * 쓰레드 클래스 입니다.
      */  
     class BackRunnables implements Runnable { 
		
         /**
          * This only posts a message; the download and parse then run in handleMessage on the main
          * thread.
          */
         public void run(){
        	 handler.sendEmptyMessage(0);	        	  
         }
      } 
      
      
     /**
      * Needs a completed list load, because arGeneral, Adapter and the bus arrays stay null until
      * handleMessage parses one; before that it only shows the delay notice. Type "1" opens the
      * viewer list and "2" the driver list. Any other type only refills the list.
      */
     public void location_start(String type){ 
    	 if(arGeneral == null){
    		 Toast.makeText(Life.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
    		 return;
    	 }
    	 // Adapter wraps arGeneral, so refilling the list here sets what the dialog shows. The
    	 // names come from the last successful parse, for example "Bus1", "Bus2" for rows
    	 // "A,Bus1,E1" and "B,Bus2,E2".
    	 arGeneral.clear();
		 for(int i=0;i<ST_bus_name_list.length;i++){
			 arGeneral.add(ST_bus_name_list[i]);
		 }		  
		       	
		  if(type.equals("1")){
    		  new AlertDialog.Builder(Life.this).setTitle("차량 조회")
    		   .setIcon(R.drawable.icon_buss)
    		      .setSingleChoiceItems(Adapter, mSelect, new DialogInterface.OnClickListener(){
    		         // Picking row 1 stores 1 in mSelect and starts Location_User with bis_type
    		         // "B" and bis_event "E2" for the example rows. bis_name and bis_mode are
    		         // always the same fixed values. The dialog is then cancelled.
    		         public void onClick(DialogInterface dialog, int which){
    	    			mSelect = which; 
    	    			Intent intent = new Intent(Life.this, Location_User.class);	
    	    			intent.putExtra("bis_type", Bus_typelist[mSelect]);
    	    			intent.putExtra("bis_name", "차량");
    	    			intent.putExtra("bis_mode", "1");
    	    			intent.putExtra("bis_event", Bus_eventlist[mSelect]);
    	    			startActivity(intent);
    	    			dialog.cancel();
    		     }
    	      })
    	     .show(); 
    	  } else if(type.equals("2")){
    		 new AlertDialog.Builder(Life.this).setTitle("차량 운행")
    		   .setIcon(R.drawable.icon_buss)
    		      .setSingleChoiceItems(Adapter, mSelect, new DialogInterface.OnClickListener(){
    		         // Passes the same extras as the viewer list, but starts Location_driver.
    		         public void onClick(DialogInterface dialog, int which){
    	    			mSelect = which; 
    	    			Intent intent = new Intent(Life.this, Location_driver.class);	
    	    			intent.putExtra("bis_type", Bus_typelist[mSelect]);
    	    			intent.putExtra("bis_name", "차량");
    	    			intent.putExtra("bis_mode", "1");
    	    			intent.putExtra("bis_event", Bus_eventlist[mSelect]);
    	    			startActivity(intent);
    	    			dialog.cancel();
    		     }
    	      })
    	     .show(); 
    	 }
      }	    
      
      
      /* 더블 클릭시 어플 종료 */
  	 public boolean onKeyDown(int keyCode, KeyEvent event) {
  		// Only the back key is handled here. b is set to true, so the press is consumed and never
  		// reaches super, and back never simply closes this screen.
  		boolean b = false;
  		if(keyCode==KeyEvent.KEYCODE_BACK) 
  		{   

  		long curTime=System.currentTimeMillis();

  		// The counter is kept on func_opt. The timer thread resets it to 0 two seconds after a
  		// first press, and a second press resets it at once.
  		func_opt.backKeyClick++;

  		// Example: a press at 0 ms gives count 1 and the notice. A press at 1500 ms gives count 2,
  		// and since 1500 ≤ 2000 the process exits. A press at 2500 ms comes after the timer reset,
  		// so it counts as a new first press.
  		if(func_opt.backKeyClick==1) 
  		{
  		    func_opt.backKeyClickTime=System.currentTimeMillis();
  		   Toast t = Toast.makeText(this.getBaseContext(),"'"+func_opt.k_name+func_opt.k_end, Toast.LENGTH_SHORT);
  		    // A fixed duration of 2000 is used so the notice lasts about as long as the
  		    // double-press window.
  		    t.setDuration(2000);
  		    t.show();
  		    
  		    // The reset happens on a separate thread, so the two-second wait does not hold up the
  		    // main thread.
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
  		   }else if(func_opt.backKeyClick==2) 
  		   {
  		    // The window is measured from the first press. System.exit ends the whole process, not
  		    // only this activity.
  		    if((curTime-func_opt.backKeyClickTime)<=2000)
  		    {   
  		     System.exit(0);
  		    }
  		    // Reached when a second press comes more than 2000 ms after the first. Counting then
  		    // starts over from zero.
  		    func_opt.backKeyClick = 0;
  		   }
  		  
  		b = true;
  		  
  		}else {
  		 b = super.onKeyDown(keyCode, event);
  		}return b;

  	} 
  	 
}
