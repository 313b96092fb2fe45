/*
 * Shows the group photo-album list. db() fetches page one of either all posts or a search. The
 * response text is split on "<br>" into rows and on commas into fields, which fill arGeneral for
 * MysListAdapter. The raw rows are also kept in Clist so the click handlers can find a row by its
 * list position. onScroll watches for the bottom of the list and, after a full page, raises
 * page_num and calls ChangePage to append the next page. mLockListView, Blist, page_num, db_mode
 * and search are the state shared between these steps.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class View_photo extends Activity implements AbsListView.OnScrollListener{
		
	private boolean mLockListView; // 화면이 재갱신 될 때 스크롤을 막아줌
	/**
	 * Static handle to the running instance, set in onCreate, so re() can reload the list through
	 * it.
	 */
	public static Context this_class;
	
	WordDBHelper mHelper;	
	/**
	 * Filled from the "PrefName" preferences in onCreate; Result is compared with a row's second
	 * field to decide who may manage that row.
	 */
	String Result="",MyName="",MyDepartment="",MyLevel="";
	ListView list;
	int mPackage;
	EditText f_item;
	TextView title_name;
	String txt_name="단체앨범";
	/**
	 * db_mode remembers "전체" or "검색" so ChangePage asks the same endpoint for later pages; search
	 * holds the query read in db().
	 */
	String search,db_mode,cate1,first="";
	
	String[] user_arr;	
	/**
	 * Blist is the split of the most recent response; onScroll reads its length to decide whether
	 * another page exists.
	 */
	String[] Blist,Alist;
	
	ArrayAdapter<MysItem> MysListAdapter;	
	ArrayList<MysItem> arGeneral;
	/**
	 * Raw rows shown so far, each followed by "<br>", appended in the same order as arGeneral, so
	 * splitting it again gives the row at a list position.
	 */
	StringBuffer Clist;
	int diag_check;
	/**
	 * Page that the next ChangePage call requests; db() resets it to 1 and onScroll raises it
	 * before each append.
	 */
	int page_num=1;	
	
	MysListAdapter MyAdapter;
	LinearLayout lay_search; 
	Button btn_icon_search;
	ImageView refresh;
	
		
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suda_listview);
       
        this_class=this;
        arGeneral= new ArrayList<MysItem>();
        mHelper = new WordDBHelper(this);
        title_name     = (TextView) findViewById(R.id.suda_title);
        title_name.setText(txt_name);
        
        SharedPreferences sharedPref = this.getSharedPreferences("PrefName", MODE_PRIVATE);
        Result=sharedPref.getString("code","");
        MyName=sharedPref.getString("name","");
        MyDepartment=sharedPref.getString("department","");
        MyLevel=sharedPref.getString("level","");
        
              
        lay_search=(LinearLayout) findViewById(R.id.lay_search);
        btn_icon_search=(Button) findViewById(R.id.btn_icon_search);
        btn_icon_search.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				lay_search.setVisibility(View.VISIBLE);
			}
		});     
        
        
        // Keeps onScroll from paging until db() has filled the first page.
        mLockListView = true; 
        MyAdapter = new MysListAdapter(this,R.layout.suda_view,arGeneral);	
		list = (ListView) findViewById(R.id.ListView01);
		list.setOnScrollListener(this);		
		list.setAdapter(MyAdapter);
		
		 refresh=(ImageView)findViewById(R.id.refresh);		 
		 refresh.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {		
					db("전체");				
				}
			});  
		     
        db("전체");
        
        Button write=((Button)findViewById(R.id.suda_write_bt));
    	// Level "1" and "5" users get an invisible write button; its listener is still attached.
    	if(MyLevel.equals("1") || MyLevel.equals("5")){
        	write.setVisibility(View.INVISIBLE);
        }
        
        
        write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent its = new Intent(View_photo.this, Write_compose.class);
				// The user details travel as one comma-joined string ending in "7", and this list
				// activity then finishes.
				its.putExtra("userinfo", Result+","+MyName+","+ MyDepartment + "," + MyLevel + ","+"7");
    			startActivity(its);
    	        finish();
			}
		});
        
    }
    
    
    /**
     * Reloads the first page of all posts on the instance stored in this_class, which need not be
     * this one.
     */
    public void re(){
    	((View_photo)this_class).db("전체");    	
    }
    
    
    /**
     * Replaces the list with page one of all posts ("전체") or of the search text ("검色" excluded) —
     * any other category clears the list and re-parses whatever cate1 held from the previous call.
     */
    public  void db(final CharSequence category){  
    	arGeneral.clear();   
    	db_mode=category.toString();
    	
    	//갤러리 검색
        final Button btn_search     = (Button)   findViewById(R.id.btn_search);
        final EditText edt_search=(EditText) findViewById(R.id.edt_search);
        search=edt_search.getText().toString();            
        
        // The search listener is attached again on every call; a blank or whitespace-only query
        // only shows a toast, otherwise db("검색") reloads using the typed text.
        btn_search.setOnClickListener(new View.OnClickListener(){
        	@Override
            public void onClick(View v) {
                
        		InputMethodManager mImm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                mImm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
                
                if(edt_search.getText().toString().trim().replace(" ","").replace("\n", "").equals("")){
                	Toast.makeText(View_photo.this, "검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
                }else{
                	arGeneral.clear();   
                	db("검색");
                	Log.e("search", "검색");
                }
                lay_search.setVisibility(View.GONE);
            }
        });     			
		
		// A fresh buffer and page 1 mean any reload discards the pages that ChangePage appended.
		Clist=new StringBuffer();
		
		page_num=1;	
			
    	if(category.equals("전체")){
    		cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_photo_Contents_list.php?m_Page="+page_num).trim();
    		Log.e("ffffffff", func_opt.k_html+"/m_photo_Contents_list.php?page="+page_num); 
    	}else if(category.equals("검색")){    		
    		Log.e("db_search", "db_search");
    		cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_photo_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num).trim();
    		Log.e("sssssss", search); 
    		Log.e("search", func_opt.k_html+"/m_photo_search.php?n="+func_opt.myEncoder(search)); 
    		Log.e("cate1", cate1);    		 		
    	}      	
        
        Blist = cate1.trim().split("<br>");
        user_arr=null;
        
        
        // Newlines and the word "null" are stripped before comparing, so a reply of just "null"
        // counts as no posts.
        if(cate1.replace("\n", "").replace("null", "").trim().equals("")){
        	Toast.makeText(View_photo.this, "등록된 "+txt_name+"이 없습니다.", Toast.LENGTH_SHORT).show();
        	title_name.setText(txt_name+"(0개)");
        }else if(cate1.replace("\n", "").replace("null", "").trim().equals("error")){
        	Toast.makeText(View_photo.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
        	
        	new AlertDialog.Builder(this)
			.setTitle(txt_name+" 새로고침") 
		
			.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int position) {
					db("전체");
            			            	            											
				}
			})
			
			.setNegativeButton("취소", null)
			.show();	
			MyAdapter.notifyDataSetChanged();
			// Returns before mLockListView is cleared, so scroll paging stays off until a later
			// load reaches the end of this method.
			return;
			
        }else if(cate1.replace("\n", "").replace(" ","").replace("null", "").trim().equals("nosearch")){
        		Log.e("nosearch", "nosearch"); 
        		Log.e("sssssss", func_opt.myEncoder(search));   
        	
        		Toast.makeText(View_photo.this, "검색 된 내용이 없습니다.\n"+"검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
			
        }else{   
        	Log.e("fffff",Blist.length+"");
        	
        	// A page shows ten rows; an eleventh piece marks that more pages exist and is not
        	// shown. Example: 11 pieces add rows 0–9, while 7 pieces add all 7 and onScroll will
        	// not ask for more.
        	int Blist_check=Blist.length;
        	if(Blist.length==11){
        		Blist_check=Blist.length-1;
        	}
        	
            for(int i=0;i<Blist_check;i++){              	    
                user_arr = Blist[i].trim().split(",");               
                Log.e("fffff", "-"+user_arr[0].length()+"-");
                
                // Field 5 stores line breaks as "||". The last argument packs fields 3, 6, a
                // literal 0, field 0, "/photo", 7, 8 and 10, so each row needs at least 11 fields.
                MysItem  mi = new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||", "\n"),user_arr[4],
                	user_arr[3]+","+user_arr[6]+","+"0"+","+user_arr[0]+","+"/photo"+","+user_arr[7]+","+user_arr[8]+","+user_arr[10]);
            	arGeneral.add(mi);   
            	
            	Clist.append(Blist[i])
		  			.append("<br>");
            	
            	if(i==0){
            		// Field 9 of the first row is the total count shown in the title.
            		title_name.setText(txt_name+"("+user_arr[9]+"개)");
            	}
            } 
            
            Log.e("clist", Clist.toString());
        }
        
        list.clearChoices();
        MyAdapter.notifyDataSetChanged();
        mLockListView = false;
        
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {                 
            	Log.e("position", position+"");             	
            	// The tapped position indexes the re-split Clist rows, which line up with
            	// arGeneral because both were appended in the same loop; arr_Acode[11] needs rows
            	// of at least 12 fields.
            	Alist = Clist.toString().split("<br>");			  
			    String[] arr_Acode = Alist[position].split(",");  			  
			  
            	Intent its = new Intent(View_photo.this, Write_reply.class);             	  
                its.putExtra("msg", arr_Acode[0] + "," + arr_Acode[1] + "," + arr_Acode[2] + "," + arr_Acode[3] + "," + arr_Acode[4] + "," + arr_Acode[5].replace("||", "\n") + "," + arr_Acode[6] + "," + arr_Acode[7] + "," + Result + "," + MyName + ","+"7" + ","+arr_Acode[10]+","+arr_Acode[11]); 
                startActivity(its);                
             }
        
        });    
                

                list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  
			            @Override
			            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			              
			              Alist = Clist.toString().split("<br>");			  
			              final String[] arr_Acode = Alist[position].split(",");
			              
			 
			              // Only the row's author (field 1 equal to the stored code) or a level
			              // "3" user gets the manage dialog; returning true consumes the long
			              // press either way.
			              if (arr_Acode[1].equals(Result) || (MyLevel.equals("3"))) {	            	 
			            		new AlertDialog.Builder(View_photo.this)
				          		.setTitle(txt_name+" 관리")
				      
				          		.setPositiveButton("수정하기", new DialogInterface.OnClickListener() {
				      			@Override
				      			public void onClick(DialogInterface dialog, int whichButton) {
				      			// 글수정	 	            			            	  					  
					              Intent its = new Intent(View_photo.this, Write_recompose.class);             	  
					              // Passes the post code, field 3, the text with "||" turned back
					              // into line breaks and field 6, then closes this list.
					              its.putExtra("msg", arr_Acode[0] + "," + arr_Acode[3] + "," + arr_Acode[5].replace("||", "\n") + "," + arr_Acode[6] + "," +"7");
					              startActivity(its);
					              finish();
				      				            				
				      			}	            		
				              }) 
				
				              .setNeutralButton("삭제하기", new DialogInterface.OnClickListener() {
				            	  
				      			@Override
				      			public void onClick(DialogInterface dialog, int whichButton) {		

				      				
				      				new AlertDialog.Builder(View_photo.this)
				      		          	
				      					.setTitle("삭제 하시겠습니까?")			      					
				      				
				      					.setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
				      						
				      					@Override
				      					public void onClick(DialogInterface dialog, int whichButton) {	
				      						
				      						// The delete reply is not read; the list is reloaded
				      						// from page one right after.
				      						func_opt.DownloadHtml(func_opt.k_html+"/m_photo_del.php?m_Code="+arr_Acode[0]+"&m_Type="+"1");	
				      						
				      						db("전체");
				      						Toast.makeText(View_photo.this, txt_name+" 삭제가 완료 되었습니다.", Toast.LENGTH_SHORT).show();												
				      					}	    				      				
				      				}) 		
				      				
				      				.setNegativeButton("취소", null)
				        			.show();				      				
				      			}           	
				              }) 
				      		
				          		.setNegativeButton("취소", null)
				          		.show(); 
			              
			              }
			              
			              return true;  
			            }      
			  
			  });       
                

        
        
    }
    
      
    
    /**
     * Appends page page_num of the current mode. Scrolling is locked at once, and the fetch runs
     * in a Runnable posted 500 ms later on this thread's Handler, which also closes the progress
     * dialog opened by onScroll or the retry button.
     */
    public void ChangePage(){    	  	
        mLockListView = true;  
        	
    	Runnable run = new Runnable() {  
		  @Override
		  public void run() {
		     		  
			String cate1 = func_opt.DownloadHtml(db_mode.equals("검색")
					? func_opt.k_html+"/m_photo_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num
					: func_opt.k_html+"/m_photo_Contents_list.php?m_Page="+page_num).trim();  	  
					          
			Blist = cate1.split("<br>");
		      
		      // An empty or "error" reply leaves mLockListView set, so paging waits for the retry
		      // button, which refetches the same page_num.
		      if(cate1.replace("\n", "").replace("null", "").trim().equals("error") || cate1.replace("\n", "").replace("null", "").trim().equals("")){
					func_opt.pdialog_off();  
								
					Toast.makeText(View_photo.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
							            	
					new AlertDialog.Builder(View_photo.this)
					.setTitle(txt_name+" 새로고침") 
				
					.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int position) {
					            func_opt.pdialog_on(View_photo.this, "로딩 중");
					            ChangePage();
						}
					})
							
						.setNegativeButton("취소", null)
						.show(); 
					
		        }else{  	
		        	
		        
		        	Log.e("fffff",Blist.length+"");
		        	
		        	int Blist_check=Blist.length;
		        	if(Blist.length==11){
		        		Blist_check=Blist.length-1;
		        	}
		        	
		            for(int i=0;i<Blist_check;i++){              	    
		                user_arr = Blist[i].trim().split(",");               
		                Log.e("fffff", "-"+user_arr[0].length()+"-");
		                
		                MysItem  mi = new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||", "\n"),user_arr[4],
		                	user_arr[3]+","+user_arr[6]+","+"0"+","+user_arr[0]+","+"/photo"+","+user_arr[7]+","+user_arr[8]+","+user_arr[10]);
		            	arGeneral.add(mi);   
		            	
		            	// Appending here keeps Clist aligned with arGeneral for the click
		            	// handlers.
		            	Clist.append(Blist[i])
				  			.append("<br>");
		            	                               		
		            }    
		                         
		            MyAdapter.notifyDataSetChanged();
		            mLockListView = false;
		            func_opt.pdialog_off();    
		        }
		      }
		   };
		  
		 Handler handler = new Handler();
		 handler.postDelayed(run, 500);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	// count is the first index at which the last row is in view. Example: 10 rows with 6
    	// visible gives 4, so firstVisibleItem reaching 4 means the bottom is shown.
    	int count=totalItemCount-visibleItemCount;
    	
    	Log.e("xxxxxxxxxxxxxx", firstVisibleItem+"-"+count+"-"+0);
        // firstVisibleItem+visibleItemCount 리스트의 가장 아래까지 스크롤링 했는가?
        if(firstVisibleItem>=count&&totalItemCount!=0&&mLockListView==false) {
        	
        	Log.e("xxxxxxxxxxxxxx", Blist.length+" - "+"pass");
        	
            // Only a full page (11 pieces) from the last fetch means another page exists; the lock
            // set in ChangePage stops repeat calls while one is pending.
            if(Blist.length==11){
            	Log.e("xxxxxxxxxxxxxx", "pass2");  
            	
	            page_num=page_num+1;
	            func_opt.pdialog_on(this, "로딩 중"); 
	            ChangePage();        		
            }
        }  
    }
    
    /**
     * Required by OnScrollListener; paging relies on onScroll alone.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {    	
        
    }
    
}
