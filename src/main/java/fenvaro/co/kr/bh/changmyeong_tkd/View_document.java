/*
 * Downloads a page of lines from a list or search endpoint, turns each comma-separated line into a
 * list item and shows them with the server's total count in the title. db resets everything and
 * loads page 1, in either the full or the search mode. onScroll then calls ChangePage to append
 * the following pages of the same mode while the list is scrolled to the bottom. mLockListView
 * keeps a second request from starting while one is pending. Clist keeps the raw lines in item
 * order so that a click can pass the chosen line's fields on to the detail screen.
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

public class View_document extends Activity implements AbsListView.OnScrollListener{
	  
	  /**
	   * Set in onCreate to the running instance, so re() can reload through this static reference
	   * from outside the activity.
	   */
	  public static Context this_class;
	  /**
	   * Backing list of the adapter; index i here must match line i of Clist, which the item click
	   * relies on.
	   */
	  ArrayList<MysItem> arGeneral;
	  MysListAdapter MyAdapter;
	  
	  ListView list;
	  ArrayAdapter<MysItem> MysListAdapter;
	   
	  
	  
	  int mPackage;
	  int diag_check;
	  	 
	  String txt_name = "어플소식";
	  
	  
	  String MyDepartment="";
	  String MyName, MyLevel,Result;
	    
	    
	  /**
	   * While true, onScroll requests no page. ChangePage sets it before downloading and clears it
	   * only on success, so a failed page blocks further scroll loads until a retry succeeds. db
	   * clears it after any response other than "error".
	   */
	  private boolean mLockListView;
	  
	  /**
	   * Raw server lines for every item shown, each followed by "<br>", so the click handler can
	   * split them back and index them by list position.
	   */
	  StringBuffer Clist;
	  /**
	   * Page last requested, starting at 1; db resets it and onScroll increments it before calling
	   * ChangePage.
	   */
	  int page_num = 1;
	  /**
	   * db_mode records whether the last db call listed everything or searched; ChangePage uses
	   * it, with search, to keep paging the same query.
	   */
	  String search, db_mode;
	  EditText f_item;
	  String first = "";
	    
	  LinearLayout lay_search;
	  Button btn_icon_search;
	  /**
	   * Blist holds the lines of the most recent response; onScroll reads its length to decide
	   * whether another page exists.
	   */
	  String[] Alist,Blist;
	  
	  TextView title_name;
	  
	  ImageView refresh;
	   WordDBHelper mHelper;
	  
	  String[] user_arr;
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.suda_listview);
	       
	        this_class = this;
	        arGeneral = new ArrayList<MysItem>();
	        
	               
	        mHelper = new WordDBHelper(this);
	        title_name = (TextView)findViewById(R.id.suda_title);
	         
	        
	         
	        title_name.setText(txt_name);
	        
	    	  // User identity read from preferences; it is forwarded to the compose screen and
	    	  // into the detail intent.
	    	  SharedPreferences prefs = getSharedPreferences("PrefName",MODE_PRIVATE);
	    	   Result      = prefs.getString("code", "");
	    	   MyName      = prefs.getString("name", "");
	    	   MyDepartment = prefs.getString("department", "");
	    	   MyLevel = prefs.getString("level", "");
	    	  
	    	   // Stays locked until the db call below has parsed its first response.
	    	   mLockListView = true;
	    	   MyAdapter = new MysListAdapter(this,R.layout.suda_view, arGeneral);
	           list = (ListView)findViewById(R.id.ListView01);
	           list.setOnScrollListener(this);
	           list.setAdapter(MyAdapter);
	        
	           lay_search = (LinearLayout)findViewById(R.id.lay_search);
	           btn_icon_search = (Button)findViewById(R.id.btn_icon_search);
	  	        btn_icon_search.setOnClickListener(new View.OnClickListener() {
	  			
	  			@Override
	  			public void onClick(View v) {
	  				lay_search.setVisibility(View.VISIBLE);
	  			}
	  		});
	  	        
	  	      refresh = (ImageView)findViewById(R.id.refresh);
	  	    refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					db("전체");
				}
			});
	  	    // The first page is fetched here, inside onCreate, because db downloads before it
	  	    // returns.
	  	    db("전체");
	        
	        Button write =(Button) findViewById(R.id.suda_write_bt);
	        // The compose button is hidden, though its handler still passes the comma-joined user
	        // info and then finishes this activity.
	        write.setVisibility(View.INVISIBLE);
	        
	        
	        write.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent its = new Intent(View_document.this,Write_compose.class);
					its.putExtra("userinfo", Result+","+MyName+","+MyDepartment+","+MyLevel+",10");
					startActivity(its);
					finish();
					
				}
			});
	        
	        
	    }
	    
	    /**
	     * Reloads the full list through the static instance, so it acts on whichever View_document
	     * was created most recently.
	     */
	    public void re()
	    {
	    	((View_document)this_class).db("전체");
	    }
	    
	    /**
	     * Empties the list and loads page 1: "전체" fetches the full listing, "검색" runs the current
	     * search text. Each call also re-attaches the search and item click handlers, replacing
	     * the earlier ones.
	     */
	    public void db(CharSequence charSequence)
	    {
	    	arGeneral.clear();
	    	db_mode = charSequence.toString();
	    	 Button btn_search = (Button)findViewById(R.id.btn_search);	 
	 	     final EditText edt_search = (EditText)findViewById(R.id.edt_search);
	 	     
	 	     // The search button calls db("검색") again, which re-reads this field, so the query
	 	     // sent is the text present when the button was pressed.
	 	     search = edt_search.getText().toString();
	 	        
	 	     btn_search.setOnClickListener(new View.OnClickListener() {
	 	 	    
	 			@Override
	 			public void onClick(View v) {
	 				
	 				
	 				InputMethodManager mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	 				mImm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);  //키보드입력창 없애기
	 							
	 				
	 				// Spaces and newlines are stripped first, so input made only of whitespace
	 				// shows the prompt and zeroes the title count instead of searching.
	 				if(edt_search.getText().toString().trim().replace(" ", "").replace("\n", "").equals(""))
	 				{
	 					Toast.makeText(View_document.this, "검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
	 					title_name.setText(txt_name+"(0개)");
	 				}
	 				else
	 				{
	 					arGeneral.clear();
	 					db("검색");
	 					Log.e("search","검색");
	 				}
	 				lay_search.setVisibility(View.GONE);
	 			}
	 		});
	    	// Clist is reset together with arGeneral so that list positions and raw lines stay
	    	// aligned.
	    	Clist = new StringBuffer();
	      	
		    page_num = 1;
	      	String cate1 = null;
			if(charSequence.equals("전체"))
			{
				cate1 = func_opt.DownloadHtml("http://app.example/m_document_Contents_list.php?m_Page="+page_num).trim();
			}
			else if(charSequence.equals("검색"))
			{
				Log.e("db_search","db_search");
				cate1 = func_opt.DownloadHtml("http://app.example/m_document_search.php?n="+func_opt.myEncoder(search)).trim();	
				
				Log.e("sssssss",search);	
				Log.e("cate1",cate1);	
			}
			// String.split drops trailing empty strings, so a response ending in "<br>" leaves no
			// empty last element.
			Blist = cate1.split("<br>");
			
			user_arr = null; 
			// The server reports failure with the text "error"; newlines and any "null" text are
			// removed first so that the reply still matches.
			if(cate1.replace("\n", "").replace("null", "").trim().equals("error"))
			{
				Toast.makeText(View_document.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
				new AlertDialog.Builder(View_document.this)
		    	.setTitle(txt_name+" 새로고침")
		    	.setPositiveButton("새로고침",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int position) {
						db("전체");
						
					}
				})
		    	.setNegativeButton("취소",null)
		    	.show();
				MyAdapter.notifyDataSetChanged();
			}
			else
			{
			// An empty body means nothing is registered. "nosearch" below is the search endpoint's
			// no-match reply, and it leaves the title unchanged.
			if(cate1.replace("\n", "").replace("null", "").trim().equals("")){
				Toast.makeText(View_document.this, "등록된 "+txt_name+"이 없습니다.", Toast.LENGTH_SHORT).show();
				title_name.setText(txt_name+"(0개)");
			}
			else if(cate1.replace("\n", "").replace(" ", "").replace("null", "").trim().equals("nosearch")){
				
				Log.e("nosearch","nosearch");
				Log.e("sssssss",func_opt.myEncoder(search));
				Toast.makeText(View_document.this, "검색 된 내용이 없습니다.\n검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
			}
			else{
				int Blist_check;
				Log.e("fffff",Blist.length+"");
				// a full page of 11 lines carries a trailing extra line that is not an item
				if(Blist.length==11 )Blist_check = Blist.length-1;
				else Blist_check = Blist.length;
				
			for(int i=0; i <Blist_check; i++)
				{
					
					// Items read fields 0 to 9, so each line needs at least 10 comma fields. The
					// first line needs 11, because its field 10 is the total shown in the title.
					user_arr = Blist[i].trim().split(",");
					Log.e("fffff","-"+user_arr[0].length()+"-");
					// Fields 1, 2, 5 and 4 go in directly, with "||" in field 5 turned into
					// newlines. The last argument packs fields 3 and 6, a literal 0, field 0,
					// "/Document" and fields 7 to 9 into one comma string.
					MysItem mi = new MysItem(
						 user_arr[1]
						 ,user_arr[2]
						 ,user_arr[5].replace("||", "\n")
						 ,user_arr[4]
						 , user_arr[3]+","+user_arr[6]+",0,"+user_arr[0]+",/Document,"+user_arr[7]+","+user_arr[8]+","+user_arr[9]);
					 
					 arGeneral.add(mi);
					 Clist.append(Blist[i]+"<br>");
				
					 // The count comes from the server's total, not from this page. For example, a
					 // first line whose field 10 is 37 shows 37 even when only 10 items are
					 // listed.
					 if(i == 0)	title_name.setText(txt_name+"("+user_arr[10]+"개)");
				}
			}
			
			
			list.clearChoices();
			MyAdapter.notifyDataSetChanged();
			mLockListView = false;
		
			list.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {
				@SuppressWarnings("unchecked")
				public void onItemClick(AdapterView parent, View v, int position, long id)
				{
					
					// Clist is split on each click, so items appended later by ChangePage are
					// included; position i maps to line i because both lists are filled in the
					// same loops.
					Alist = Clist.toString().split("<br>");
					
					String[] arr_Acode = Alist[position].split(",");
					
					Intent its = new Intent(View_document.this,View_home_reply.class);
					// Forwards fields 0 to 7, then the user's code and name, "10", and then fields
					// 9 and 11, so a clicked line must have at least 12 fields.
					its.putExtra("msg", arr_Acode[0]+","+arr_Acode[1]+","+arr_Acode[2]+","+arr_Acode[3]+","+arr_Acode[4]+","+arr_Acode[5].replace("||", "\n")+","+arr_Acode[6]+","+arr_Acode[7]+","+Result+","+MyName+",10,"+arr_Acode[9]+","+arr_Acode[11]);
					
					startActivity(its);
							
				}
			});
			}
			
			
		
	    }

	    
	    /**
	     * Appends page page_num of the list, or of the search when db() last searched, without
	     * clearing it. The caller increments page_num and shows the progress dialog. Both
	     * outcomes here close the dialog.
	     */
	    public void ChangePage()
	    {
	    	 
	    	mLockListView = true;
	    	// Posted with a 500 ms delay on a Handler of the calling thread, so the download and
	    	// list update run there later. The lock is already set, so scrolling in the meantime
	    	// starts no second request.
	    	Runnable run = new Runnable() {
				
				@Override
				public void run() {
					
				      	
			      	
			      	// Search paging reuses the query saved by the last db call and adds m_Page;
			      	// page 1 of a search came from the same URL without m_Page.
			      	String cate1 = func_opt.DownloadHtml(db_mode.equals("검색")
			      			? "http://app.example/m_document_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num
			      			: "http://app.example/m_document_Contents_list.php?m_Page="+page_num).trim();
					
					Blist = cate1.split("<br>");
					// Unlike db, an empty reply also counts as a failure here. Retry reopens the
					// progress dialog and fetches the same page_num again, and the lock stays set
					// until a page succeeds.
					if(cate1.replace("\n", "").replace("null", "").trim().equals("error")
							|| cate1.replace("\n", "").replace("null", "").trim().equals(""))
					{
						func_opt.pdialog_off();
						Toast.makeText(View_document.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
						new AlertDialog.Builder(View_document.this)
				    	.setTitle(txt_name+" 새로고침")
				    	.setPositiveButton("새로고침",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int position) {
								func_opt.pdialog_on(View_document.this,"로딩 중");
								ChangePage();
								
							}
						})
				    	.setNegativeButton("취소",null)
				    	.show();
					}
					else
					{
						int Blist_check;
						Log.e("fffff",Blist.length+"");
						if(Blist.length==11 )Blist_check = Blist.length-1;
						else Blist_check = Blist.length;
						
		    		// Same parsing as db, but items are appended and the title count is left
		    		// alone. Blist now describes this page for the next onScroll check.
		    		for(int i=0; i <Blist_check; i++)
		    			
				    	{
				    		   		            
				    		user_arr = Blist[i].trim().split(",");
				    		Log.e("fffff","-"+user_arr[0].length()+"-");
				    		 MysItem mi = new MysItem(
				    				 user_arr[1]
									 ,user_arr[2]
									 ,user_arr[5].replace("||", "\n")
									 ,user_arr[4]
									 , user_arr[3]+","+user_arr[6]+",0,"+user_arr[0]+",/Document,"+user_arr[7]+","+user_arr[8]+","+user_arr[9]);
							 
							 arGeneral.add(mi);
							 Clist.append(Blist[i]+"<br>");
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
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    	
	    }

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// count is the first visible index once the list reaches the bottom. For example, 25
			// items with 8 visible gives 17, so the test passes when row 17 or later is first
			// visible.
			int count = totalItemCount - visibleItemCount;
			Log.e("xxxxxxxxxxxxxx",firstVisibleItem+"-"+count+"-"+0);
			if(firstVisibleItem>=count && totalItemCount!=0 && mLockListView==false)
			{
				Log.e("xxxxxxxxxxxxxx","pass");
				// only a full page means more pages may follow
				if(Blist.length==11)
				{
				// With 11 lines, page_num goes from 1 to 2 and ChangePage fetches it; with 7 lines
				// the last page has arrived and further scrolling does nothing.
				Log.e("xxxxxxxxxxxxxx","pass2");
				page_num =page_num+1;
				func_opt.pdialog_on(this,"로딩 중");
				ChangePage();
				}
				
			
				
			}
		      }
		

	
	    
	}
