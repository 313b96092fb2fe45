/*
 * Shows a paged list of album posts downloaded from a server as text rows separated by "<br>" with
 * comma-separated fields, in one of four modes: the user's own class ("우리반"), all posts ("전체"), a
 * chosen class ("반별") or a keyword search ("검색"). onCreate reads the user's code, name, department
 * and level from shared preferences and calls db with a mode chosen by level. db fetches page 1,
 * fills arGeneral (shown through MyAdapter) and keeps the raw rows in Clist so that tap handlers
 * can rebuild a post's fields by list position. Scrolling to the bottom raises page_num and calls
 * ChangePage, which repeats the mode saved in dep_select and appends rows. mLockListView blocks
 * further paging until a load succeeds.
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
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class View_album extends Activity implements AbsListView.OnScrollListener{
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suda_listview);
		// Static handle to this activity so that re() can reload the "전체" list through it.
		this_class=this;

		arGeneral = new ArrayList<MysItem>();
		
		title_name = (TextView)findViewById(R.id.suda_title);
		title_name.setText(txt_name);
		
		Button write=(Button)findViewById(R.id.suda_write_bt);		
		refresh=(ImageView)findViewById(R.id.refresh);
		
		btn_search=(Button)findViewById(R.id.btn_search);
		edt_search=(EditText)findViewById(R.id.edt_search);
		lay_search=(LinearLayout)findViewById(R.id.lay_search);
		
		btn_icon_search=(Button)findViewById(R.id.btn_icon_search);
		
		btn_icon_search.setOnClickListener(new View.OnClickListener() { 
			@Override  
			public void onClick(View v) { 	
				// Reveals the search bar; the search button's handler, set inside db, hides it
				// again.
				lay_search.setVisibility(v.VISIBLE);
			}  
		}); 
			
		write.setOnClickListener(new View.OnClickListener() { 
	     @Override  
	     public void onClick(View v) { 
	    	  Intent its= new Intent(View_album.this,Write_compose.class); 
	    	  // Sends the user's code, name, department and level plus a trailing 1 as one
	    	  // comma-joined string, then finishes this screen.
	    	  its.putExtra("userinfo", Result+","+MyName+","+MyDepartment+","+MyLevel+","+1);
	    	  startActivity(its); 
	    	  finish(); 
	     }  
	    });   
	    // Starts locked so onScroll requests no next page until db has loaded a first page
	    // successfully.
	    mLockListView = true;
	    MyAdapter = new MysListAdapter(this, R.layout.suda_view, arGeneral);
	    list=(ListView)findViewById(R.id.ListView01); //기본

	    list.setOnScrollListener(this);
	    
	    list.setAdapter(MyAdapter);
	    
		// Preferences must be read before the db call below, since db's URLs and title use
		// MyDepartment and MyLevel.
		prefs = getSharedPreferences("PrefName", MODE_PRIVATE); 
		Result=prefs.getString("code",""); 
		
		MyName=prefs.getString("name","");
		MyDepartment=prefs.getString("department","");
	    MyLevel=prefs.getString("level","");//회원레벨
	    view_check=prefs.getString("view_check","");
		Log.e("start","start");
		
		refresh.setOnClickListener(new View.OnClickListener() { 
			 @Override  
			 public void onClick(View v) { 
				 // Level "1" users refresh only their own class, everyone else refreshes all
				 // posts; either way the list is cleared and the device vibrates for 50 ms.
				 if(MyLevel.equals("1")){					 				
					 arGeneral.clear();
					 db("우리반");
					 Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					 vibe.vibrate(50); 
					
				 }else{					 
					 arGeneral.clear();
					 db("전체");
					 Vibrator vibe = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					 vibe.vibrate(50); 
				 }
				} 
		});  
		 // Same level rule for the first load; levels "1" and "5" also lose the write button.
		 if(prefs.getString("level","").equals("1"))
			 db("우리반");
		 else
			 db("전체");
		 if(prefs.getString("level","").equals("1")||prefs.getString("level","").equals("5"))
				write.setVisibility(View.INVISIBLE);
	}  
	
	    @Override 
	    public boolean onCreateOptionsMenu(Menu menu) { 
	      MenuInflater inflater = getMenuInflater(); 
	      
	          // Levels "2" and "3" get menu3, and level "1" gets menu2 only when view_check is
	          // "1"; any other user gets no menu entries from here.
	          if	(MyLevel.equals("3")||MyLevel.equals("2")) 
		    		inflater.inflate(R.menu.menu3, menu);
		    	else if(MyLevel.equals("1")&&view_check.equals("1")) 
		    		inflater.inflate(R.menu.menu2, menu);

	      return super.onCreateOptionsMenu(menu); 
	    } 
	 
	    @Override 
	    public boolean onOptionsItemSelected(MenuItem item) { 
	      // menu_item1 loads all posts, menu_item2 opens the class picker and menu_item3 loads the
	      // user's own class.
	      switch(item.getItemId()){ 
	      case R.id.menu_item1: 
	         db("전체");	
	        break; 
	      case R.id.menu_item2: 
	         Department_f();
	         break; 
	      case R.id.menu_item3: 
	    	  db("우리반");
	    	  break;
	      } 
	        return super.onOptionsItemSelected(item); 
	    } 
		
		/**
		 * Downloads a comma-separated department list and shows it in a single-choice dialog;
		 * picking one saves it in SelectDepartment and loads that class's posts in "반별" mode. For
		 * example, a response of "A,B" gives two choices, and choosing the second sets
		 * SelectDepartment to "B".
		 */
		public void Department_f(){
			Adapter = new ArrayAdapter<String>(this, R.layout.textview, ardepat);
			ardepat = new ArrayList<String>(); 
		    ardepat.clear();
			String dep_list = func_opt.DownloadHtml(func_opt.k_html+"/m_department_list.php");
	    	// Literal "null" text and newlines are removed, so a response holding only these
	    	// becomes empty; splitting "" gives one empty element, which the check below treats as
	    	// no data.
	    	dep_list=dep_list.replace("null", "").replace("\n","").trim();
			if	(dep_list.equals("error")){
		 		Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
		 		ardepat.clear();
		 		Adapter.notifyDataSetChanged();
		 		
		 	}else{
		 		String[] schoollist = dep_list.trim().split(",");
		 		if ((schoollist.length == 1) && (schoollist[0].length() == 0)){
		 			Toast.makeText(this, "잘못된 입력이거나 학교정보가 없습니다.", Toast.LENGTH_SHORT).show();
		 			ardepat.clear();
		 			Adapter.notifyDataSetChanged();
		 		}else{
			    
			        for(int i=0;i<schoollist.length;i++){
			        	ardepat.add(schoollist[i]);
			        }//for end
			        AlertDialog.Builder chooseDlg = new AlertDialog.Builder(this);
			        chooseDlg.setTitle("조회 결과");
			        ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(View_album.this,
							android.R.layout.select_dialog_singlechoice, ardepat);
					
			        chooseDlg.setAdapter( arrayAdt, new DialogInterface.OnClickListener(){
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
								// which indexes ardepat directly because arrayAdt lists the same
								// entries in the same order.
								SelectDepartment=ardepat.get(which);
								
								db("반별");
							}
						});
					
					chooseDlg.setCancelable(true);
					chooseDlg.show();
			        Adapter.notifyDataSetChanged();
	
		 		}//if end
		 	}//if end
		}//function end
	    
		public void re(){
			((View_album)this_class).db("전체");
	    }
	    
		/**
		 * Every call restarts at page 1 with an empty Clist and arGeneral, stores the mode in
		 * dep_select for ChangePage, and registers the search button's listener again.
		 */
		public void db(final CharSequence charSequence){
			 Log.e("db","db");
			 arGeneral.clear();
			 // The search text is captured here; the search button calls db("검색"), which reads the
			 // box again at that moment.
			 search=edt_search.getText().toString();
			 btn_search.setOnClickListener(new View.OnClickListener() { 
				 @Override  
				 public void onClick(View v) { 	
					 InputMethodManager mImm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					 mImm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);			 
					 if(edt_search.getText().toString().trim().replace(" ", "").replace("\n","").equals("")){				 
						 Toast.makeText(View_album.this, "검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
					 }else{
						 arGeneral.clear();
						 db("검색");
						 Log.e("search","검색");
					 }
					 lay_search.setVisibility(View.GONE);
					}  
			});  
			 Clist = new StringBuffer();
			 page_num=1;
			 // Callers pass String literals, so equals compares the text of the mode name.
			 CharSequence name = charSequence;
			 dep_select=name.toString();
	    	if	(name.equals("우리반")) {//우리반 게시물 보기
	    		title_name.setText(MyDepartment+txt_name);
	    		cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+ func_opt.myEncoder(MyDepartment)+"&m_Mode=2&m_Page="+page_num);
	    	}else if(name.equals("전체")) {//전체 게시물 보기
	    		title_name.setText("전체"+txt_name+" (0)개");
	    		// Level "3" asks for m_Mode=3 when listing all posts, other levels use m_Mode=1;
	    		// class views use m_Mode=2 with the department as a parameter.
	    		if(MyLevel.equals("3"))
	    		{
		    		Log.e("db_search","aaaaaaaaaaaa");
		    		cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+ func_opt.myEncoder(MyDepartment)+"&m_Mode=3&m_Page="+page_num);
			       
	    		}else 
	    			cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+func_opt.myEncoder(MyDepartment)+"&m_Mode=1&m_Page="+page_num);
			    
	    	}else if (name.equals("반별")){//반별 게시물 보기
	    		Log.e("db_search","zzzzzzzzz");
	    		
	    		title_name.setText(SelectDepartment+txt_name);
	    		cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+ func_opt.myEncoder(SelectDepartment)+"&m_Mode=2&m_Page="+page_num);
	    	} else if (name.equals("검색")){//검색
	    		
	    		Log.e("db_search","db_search");
	    		
	    		title_name.setText(SelectDepartment+txt_name);
	    		
	    		// The first search request carries no page number; ChangePage adds m_Page for
	    		// later pages.
	    		cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_suda_search.php?n="+ func_opt.myEncoder(search));
	    		Log.e("sssssss",search);
	    	  	 Log.e("search",func_opt.DownloadHtml(func_opt.k_html+"/m_suda_search.php?n="+ func_opt.myEncoder(search)));
	    	  	 Log.e("cate1",cate1);
	    	}
	    	
	    	// After newlines and "null" are stripped, an empty response means no posts, "error"
	    	// opens a dialog that retries db with the same mode, "nosearch" means the search found
	    	// nothing, and anything else is parsed as rows.
	    	if (cate1.replace("\n","").replace("null", "").trim().equals("")) {
	    		title_name.setText(SelectDepartment+txt_name+" (0개)");
				Toast.makeText(View_album.this, "등록된 앨범글이 없습니다.", Toast.LENGTH_SHORT).show();
				arGeneral.clear();
				MyAdapter.notifyDataSetChanged();
	    	}else if (cate1.replace("\n","").replace("null", "").trim().equals("error")) {
	    		Toast.makeText(View_album.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
			 	   arGeneral.clear(); 
			 	  list.setAdapter(MyAdapter);	
			 	  MyAdapter.notifyDataSetChanged();
			 	  
		          	new AlertDialog.Builder(this)
		          	.setTitle(txt_name+" 새로고침")
		          	.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
		          		public void onClick(DialogInterface dialog, int position) {  
		          			
		          			db(charSequence);
		          			
		           	}})
		           	.setNegativeButton("취소", null)
		           	.show();
			}else if (!cate1.replace("\n","").replace(" ","").replace("null", "").trim().equals("nosearch")){
	    		
		    	 	// When the split yields exactly 11 parts the last one is not made into a row,
		    	 	// and onScroll treats that same count as a sign that another page may follow;
		    	 	// with 7 parts, all 7 become rows and paging stops.
		    	 	Blist=cate1.trim().split("<br>");   		
				    user_arr = null;
					int Blist_check;
					if(Blist.length==11){
						Blist_check=Blist.length-1;
					}else Blist_check= Blist.length;	
				    for(int i=0;i<Blist_check;i++){
				    	// Rows are read by comma position: field 0 is the post code used for
				    	// deletion, 1 is the author code compared with Result, 5 is the text with
				    	// "||" standing for line breaks, and 9 is the total post count.
				    	user_arr = Blist[i].trim().split(",");
				    	if	(user_arr.length > 0 ){
					    		// The item takes fields 1, 2, 5 and 4, and one comma-joined string
					    		// of fields 3 and 6, a "0", field 0, "/suda", and fields 7, 8 and
					    		// 10.
					    		MysItem mi =new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||", "\n"),user_arr[4],user_arr[3]+","+user_arr[6]+",0,"+user_arr[0]+",/suda,"+user_arr[7]+","+user_arr[8]+","+user_arr[10]);
							        arGeneral.add(mi);
							        // Raw rows are kept in list order, so a tapped position
							        // indexes the matching row of Clist once it is split again.
							        Clist.append(Blist[i]).append("<br>");

							        if	(i==0)
									    {
							        		 // Only the first row's field 9 is used, as the total
							        		 // shown in the title.
							        		 title_name.setText(SelectDepartment+txt_name+" ("+user_arr[9]+"개)");
									    }
					    }//if	end
				    }
				    
				    list.clearChoices();
				  
				    MyAdapter.notifyDataSetChanged();
					mLockListView = false;
				  // Both handlers split Clist at tap time, so rows that ChangePage appends later
				  // are found by their positions too.
				  list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
				    	@Override
				    	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				    	  Alist=Clist.toString().split("<br>");
				    		String[] array_str = Alist[position].split(",");
				    		Intent myIntent = new Intent(View_album.this, Write_reply.class);
				    		// Passes fields 0 to 7 (field 5 with line breaks restored), the
				    		// viewer's code and name, a 1, and fields 10 and 11.
				    		myIntent.putExtra("msg", array_str[0]+","+array_str[1]+","+array_str[2]+","+array_str[3]+","+array_str[4]+","+array_str[5].replace("||", "\n")+","+array_str[6]+","+array_str[7]+","+Result+","+MyName+","+1+","+array_str[10]+","+array_str[11]);
				        	startActivity(myIntent);
				          }
				        });

				      list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				    	   
				    	  @Override
					        public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				    		  
				    		  Alist=Clist.toString().split("<br>");
				    		  final String[] array_str= Alist[position].split(",");
				            	// The manage dialog opens only for the post's author (field 1
				            	// equals Result) or for level "3"; otherwise the long press is
				            	// still consumed and does nothing.
				            	if	((array_str[1].equals(Result)) || (MyLevel.equals("3"))){
							    	new AlertDialog.Builder(View_album.this)
					    			.setTitle(txt_name+" 관리")
					    			.setPositiveButton("수정하기", new DialogInterface.OnClickListener(){
					    				public void onClick(DialogInterface dialog, int whichButton){
					    					
					    					Intent myIntent = new Intent(View_album.this, Write_recompose.class);
					    		           
					    		           	// The edit screen receives fields 0, 3, 5 (with line
					    		           	// breaks), 6, a 1 and field 2; this list then
					    		           	// finishes.
					    		           	myIntent.putExtra("msg",array_str[0]+","+array_str[3]+","+array_str[5].replace("||", "\n")+","+array_str[6]+",1,"+array_str[2]);
					    		           	startActivity(myIntent);
					    		        	finish();
					    		            
					    				}
					    			})
					    			.setNeutralButton("삭제하기", new DialogInterface.OnClickListener(){
					    				public void onClick(DialogInterface dialog, int whichButton) {
					    					new AlertDialog.Builder(View_album.this)
							    			.setTitle("삭제 하시겠습니까?")
							    			.setPositiveButton("삭제하기", new DialogInterface.OnClickListener(){
							    				public void onClick(DialogInterface dialog, int whichButton){
							    					// Deletes by post code with m_Type=1, then reloads
							    					// in "전체" mode whatever mode was showing.
							    					func_opt.DownloadHtml(func_opt.k_html+"/m_suda_del.php?m_Code="+array_str[0]+"&m_Type=1");
							    				
							    					db("전체");
							    					Toast.makeText(View_album.this, "앨범글 삭제가 완료 되었습니다.", Toast.LENGTH_SHORT).show();
							    				}
							    			})
							    			.setNegativeButton("취소", null).show();
					    				}
					    			})
					    			.setNegativeButton("취소", null).show();
				            	}       
					          // Returning true consumes the long press so the item's click handler
					          // does not fire as well.
					          return true;
				           } });   
				     
			}else {   Log.e("nosearch","nosearch");
			Log.e("sssssss",func_opt.myEncoder(search));
			Toast.makeText(View_album.this, "검색 된 내용이 없습니다."+"\n검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
			title_name.setText(SelectDepartment+txt_name+" (0개)");
		 	  }
	    }
		
		public void ChangePackage(int Package){mPackage=Package;}
		
		/**
		 * Loads page page_num (already raised by onScroll) in the mode stored in dep_select and
		 * appends it to the list after a 500 ms delay on a Handler bound to the calling thread.
		 * The list stays locked from here until the page is added, so scrolling cannot queue
		 * another page meanwhile.
		 */
		public void ChangePage(){
			
			mLockListView = true;
			
		Runnable run = new Runnable() {
		        public void run() {
		        	String cate=null;
						if(dep_select.equals("우리반")){//우리반 게시물 보기
				    		title_name.setText(MyDepartment+txt_name);	
				    		cate = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+ func_opt.myEncoder(MyDepartment)+"&m_Mode=2&m_Page="+page_num).trim();
				    	}else if(dep_select.equals("전체")) {//전체 게시물 보기
				    		title_name.setText("전체"+txt_name);
				    		if(MyLevel.equals("3"))
				    		{    		
				    			cate = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+ func_opt.myEncoder(MyDepartment)+"&m_Mode=3&m_Page="+page_num).trim();
						       
				    		}else 
				    			cate = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+func_opt.myEncoder(MyDepartment)+"&m_Mode=1&m_Page="+page_num).trim();
						    
				    	}else if	(dep_select.equals("반별")){//반별 게시물 보기
				    		title_name.setText(SelectDepartment+txt_name);	
				    		cate = func_opt.DownloadHtml(func_opt.k_html+"/m_sudaContents_list.php?m_Department="+ func_opt.myEncoder(SelectDepartment)+"&m_Mode=2&m_Page="+page_num).trim();
				    	}else if	(dep_select.equals("검색")){//검색 결과의 다음 쪽
				    		cate = func_opt.DownloadHtml(func_opt.k_html+"/m_suda_search.php?n="+ func_opt.myEncoder(search)+"&m_Page="+page_num).trim();
				    	}
						// Blist is replaced by this page's parts, so onScroll's 11-part check
						// always reflects the latest page.
						Blist = cate.split("<br>");
		            	
			            // An empty or "error" response closes the progress dialog and offers a
			            // retry that reopens it and calls ChangePage with the same page_num; the
			            // list stays locked until a retry succeeds.
			            if (cate.replace("\n","").replace("null", "").trim().equals("error") || cate.replace("\n","").replace("null", "").trim().equals("")) {
			            	func_opt.pdialog_off();
			    			Toast.makeText(View_album.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
						 	new AlertDialog.Builder(View_album.this)
			          	.setTitle("새로고침")
			          	.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
			          		public void onClick(DialogInterface dialog, int position) {  
			          			func_opt.pdialog_on( View_album.this, "로딩 중");
			   		    		
			          			ChangePage();		          			
			          			
			           	}})
			           	.setNegativeButton("취소", null)
			           	.show();
			    		}else{
			    			int Blist_check;
							if(Blist.length == 11)
							{
								Blist_check= Blist.length - 1;
							}else Blist_check= Blist.length;	
						    // Unlike db, rows here are appended to the existing list and the
						    // title's count is not updated.
						    for(int i=0;i<Blist_check;i++){
						    	user_arr = Blist[i].trim().split(",");
						    		MysItem mi =new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||", "\n"),user_arr[4],user_arr[3]+","+user_arr[6]+",0,"+user_arr[0]+",/suda,"+user_arr[7]+","+user_arr[8]+","+user_arr[10]);
								        arGeneral.add(mi);
								        // Appending to Clist in the same order as arGeneral keeps
								        // tap positions aligned across pages.
								        Clist.append(Blist[i]).append("<br>");
								}
						    MyAdapter.notifyDataSetChanged();
						    mLockListView = false;
						    func_opt.pdialog_off();
			            }
		        }//run	end
		};
		
		 Handler h = new Handler();
		 h.postDelayed(run,500);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// count is the number of items not on screen, so firstVisibleItem reaching it means the
		// last item is visible. For example, with 10 items and 6 visible, count is 4; at first
		// visible item 4, if the list is unlocked and the last page split into 11 parts, page_num
		// goes from 1 to 2 and the next page loads.
		int count=totalItemCount-visibleItemCount;
		 if(firstVisibleItem>=count && totalItemCount!=0 && mLockListView == false){
			 if(Blist.length==11){
				 page_num=page_num+1; 
				 func_opt.pdialog_on( View_album.this, "로딩 중");
				 ChangePage();			 			
			 }
		 }				
	}
	 
		public static Context this_class;

		/**
		 * True while a load is pending or has failed, and set false only after a page has been
		 * added.
		 */
		private boolean mLockListView;
		
		String MyName;
		String Result;
		String[] Alist;
		String[] Blist;	
		/**
		 * Raw rows of every loaded page, each followed by "<br>", in the same order as arGeneral.
		 */
		StringBuffer Clist;
		int diag_check;
//View
		ListView list;
		TextView title_name;
		ImageView refresh;
		EditText edt_search,f_item;
		Button btn_search,btn_icon_search;
		LinearLayout lay_search;
		SharedPreferences prefs;
		/**
		 * One-based page number sent as m_Page; db resets it to 1 and onScroll raises it.
		 */
		int page_num=1;
		String cate1 = null;

//사용자 변수
		MysListAdapter MyAdapter;
		String MyDepartment="",MyLevel;
	    String SelectDepartment="";
	    
		 String first="";
			ArrayList<MysItem> arGeneral;
			/**
			 * Mode name of the last db call, which ChangePage repeats for later pages.
			 */
			String dep_select="";
			String txt_name="앨범방";
		    int mPackage;
		    String search;
	    String view_check;
  	    HttpClient httpclient;
	    HttpPost httppost;
	    String[] user_arr;
	    ArrayAdapter<String> Adapter;
	    ArrayAdapter<MysItem> MysListAdapter;
	    ProgressDialog dialog;
	    
	    /**
	     * Department names from the server, in the order shown in the class picker.
	     */
	    ArrayList<String> ardepat; 

}
