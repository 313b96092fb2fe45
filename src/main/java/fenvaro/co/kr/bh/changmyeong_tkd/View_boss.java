/*
 * Shows a paged list of board posts fetched as text from a server and lets the user search, open,
 * write, edit and delete posts. db() loads page 1, either the full list or a search, and parses
 * the "<br>"-separated records into MysItem rows. It also keeps each record's raw text in Clist,
 * so the click handlers can split it again by list position. When the list is scrolled to its end,
 * onScroll calls ChangePage(), which raises page_num and appends the next page after a 500 ms
 * delay. mLockListView, Blist, page_num, search and db_mode are shared between these steps, and
 * mLockListView stops a second load from starting while one is running.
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

public class View_boss extends Activity implements AbsListView.OnScrollListener{

	public static Context this_class;
	ArrayAdapter<MysItem> MysListAdapter;
	MysListAdapter MyAdapter;
	ArrayList<MysItem> arGeneral;
	ListView list;

	Button btn_icon_search;
	LinearLayout lay_search;
	
	/**
	 * Stays true from onCreate until a load finishes successfully, so scrolling cannot start
	 * paging before the first list is in place.
	 */
	private boolean mLockListView;
	int page_num=1;
	int diag_check;

	String search, db_mode, cate1, Result, MyName,MyLevel;
	int mPackage;
	String[] user_arr, Alist, Blist;
	String txt_name="관장게시판",MyDepartment = "", first = "";
	TextView title_name;
	StringBuffer Clist;
	EditText f_item;
	ImageView refresh;

	WordDBHelper mHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suda_listview);

		this_class = this;

		arGeneral = new ArrayList<MysItem>();
		mHelper = new WordDBHelper(this);
		title_name = (TextView) findViewById(R.id.suda_title);

		title_name.setText(txt_name);
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

		Result = prefs.getString("code", "");
		MyName = prefs.getString("name", "");

		MyDepartment = prefs.getString("department", "");
		MyLevel = prefs.getString("level", "");

		mLockListView=true;
		MyAdapter = new MysListAdapter(this,R.layout.suda_view, arGeneral);
		list = (ListView)findViewById(R.id.ListView01);
		list.setOnScrollListener(this);
		list.setAdapter(MyAdapter);


		lay_search = (LinearLayout) findViewById(R.id.lay_search);
		btn_icon_search = (Button) findViewById(R.id.btn_icon_search);
		btn_icon_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				lay_search.setVisibility(View.VISIBLE);
			}
		});

		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				db("전체");
			}
		});
		db("전체");

		Button write = (Button)findViewById(R.id.suda_write_bt);

		// Users at level "1" or "5" cannot see the write button.
		if(MyLevel.equals("1")||MyLevel.equals("5")){
			write.setVisibility(View.INVISIBLE);
		}

		write.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent its = new Intent(View_boss.this,Write_compose.class);
				// Passes the user's fields joined by commas with board number 13, then finishes
				// this screen.
				its.putExtra("userinfo", Result+","+MyName +","+ MyDepartment +","+MyLevel+","+13);
				startActivity(its);		        
				finish();
			}} );
	}

	/**
	 * Reloads the full list on the most recently created instance held in this_class, not
	 * necessarily on this.
	 */
	public void re(){

		((View_boss)this_class).db("전체");

	}

	/**
	 * Reads the search text when the call starts and registers the search button handler again on
	 * each call. The result is a first page of "전체" (all posts) or "검색" (search results); other
	 * category values leave cate1 as it was.
	 */
	public void db(final CharSequence category){
		arGeneral.clear();
		db_mode = category.toString();
		Button btn_search = (Button) findViewById(R.id.btn_search);
		final EditText edt_search = (EditText) findViewById(R.id.edt_search);
		search = edt_search.getText().toString();
		btn_search.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager mImm;
				mImm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(edt_search.getWindowToken(),0);      
				// Input made only of spaces or newlines counts as empty, so no search request is
				// sent.
				if(edt_search.getText().toString().trim().replace(" ", "").replace("\n", "").equals("")){
					Toast.makeText(View_boss.this, "검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();
					title_name.setText(txt_name+"(0개)");
				}
				else{
					arGeneral.clear();
					db("검색");
					Log.e("search", "검색");
				}
				lay_search.setVisibility(View.GONE);
			}
		});
		// Clist and page_num are reset here so that positions in Clist match the new first page,
		// which ChangePage later extends.
		Clist = new StringBuffer();
		page_num=1;

		if(category.equals("전체")){
			cate1 = null;

			cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_boss_Contents_list.php?m_Page="+page_num).trim();
		}
		else if(category.equals("검색")){
			Log.e("db_search", "db_search");
			cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_boss_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num).trim();
			Log.e("sssssss", search);
			Log.e("search", func_opt.k_html+"/m_boss_search.php?n="+func_opt.myEncoder(search));
			Log.e("cate1", cate1);
		}
		Blist = cate1.split("<br>");
		user_arr=null;
		// On "error" this returns early, before mLockListView is released and before the click
		// handlers are bound to the new Clist.
		if(cate1.replace("\n", "").replace("null","").trim().equals("error")){

			Toast.makeText(View_boss.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
			new AlertDialog.Builder(View_boss.this)
			.setTitle(txt_name+" 새로고침")
			.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) { 
					db("전체");
				}
			})
			.setNegativeButton("취소",null).show();
			MyAdapter.notifyDataSetChanged();
			return;
		}

		else if(cate1.replace("\n", "").replace("null","").trim().equals("")){

			Toast.makeText(View_boss.this, "등록된 "+txt_name+"이 없습니다.", Toast.LENGTH_SHORT).show();
			title_name.setText(txt_name+"(0개)");
		}
		else if(cate1.replace("\n", "").replace(" ", "").replace("null","").trim().equals("nosearch")){
			Log.e("nosearch", "nosearch");
				Log.e("sssssss", func_opt.myEncoder(search));
				Toast.makeText(View_boss.this, "검색 된 내용이 없습니다.\n" +
						"검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Each record is split on commas: field 0 is the post code, field 1 is compared with
			// the user code, and field 10 holds the total count shown in the title.
			int Blist_check=Blist.length;
			
			// a full page comes with one extra trailing piece that is not an item
			if(Blist.length==11){
				Blist_check=Blist.length-1;
			}
			for (int i = 0; i<Blist_check; i++)
			{				
				// Assumes at least 11 comma fields per record; a shorter record throws
				// ArrayIndexOutOfBoundsException.
				user_arr = Blist[i].trim().split(",");
				MysItem mi = new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||", "\n"),user_arr[4],
						user_arr[3]+","+user_arr[6]+","+0 +","+user_arr[0]+",/boss,"+user_arr[7]+","+user_arr[8]+","+user_arr[9]

						);			

				arGeneral.add(mi);			
				// Each record is appended once per list row, so index i in Clist matches position
				// i in arGeneral.
				Clist.append(Blist[i]+"<br>");
				if(i==0){
					title_name.setText(txt_name+"("+user_arr[10]+"개)");
				}
			}
		}


		list.clearChoices();
		MyAdapter.notifyDataSetChanged();
		mLockListView=false;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id){


				// String.split drops the empty piece left after the trailing "<br>", so Alist has
				// exactly one entry per row.
				Alist = Clist.toString().split("<br>");
				final String[] arr_Acode = Alist[position].split(",");

				Intent its = new Intent(View_boss.this,View_home_reply.class);
				// Forwards raw fields 0–7, 9 and 11 together with the user code, user name and
				// board 13; field 5 has its "||" turned into newlines.
				its.putExtra("msg", arr_Acode[0]+","+arr_Acode[1]+","+arr_Acode[2]+","+arr_Acode[3]+","+
						arr_Acode[4]+","+arr_Acode[5].replace("||", "\n")+","+arr_Acode[6]+","+arr_Acode[7]+","+Result+","+MyName+","+13+","+arr_Acode[9]+","+arr_Acode[11]);
				startActivity(its);




			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					final int position, long id) {
				Alist = Clist.toString().split("<br>");
				final String[] arr_Acode = Alist[position].split(",");
				Log.e("level", MyLevel);
				// Only the post's author (field 1 equal to the stored code) or a level "3" user
				// gets the manage dialog; for anyone else the long click is still consumed.
				if(arr_Acode[1].equals(Result)||MyLevel.equals("3"))
				{

					new AlertDialog.Builder(View_boss.this)

					.setTitle(txt_name+" 관리")
					.setPositiveButton("수정하기",new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							Intent its = new Intent(View_boss.this,Write_recompose.class);
							// Editing passes the post code, fields 3, 5 and 6, and board 13, then
							// finishes this screen.
							its.putExtra("msg", arr_Acode[0]+","+arr_Acode[3]+","+arr_Acode[5].replace("||", "\n")+","+arr_Acode[6]+","+13);

							startActivity(its);
							finish();
						}

					})

					.setNeutralButton("삭제하기", new DialogInterface.OnClickListener() {  

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							new AlertDialog.Builder(View_boss.this)
							.setTitle("삭제 하시겠습니까?")
							.setPositiveButton("삭제하기",new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {


									// The delete response is ignored, and the full list is
									// reloaded from page 1 right away.
									func_opt.DownloadHtml(func_opt.k_html+"/m_boss_del.php?m_Code="+arr_Acode[0]+"&m_Type=1");
									db("전체");


									Toast.makeText(View_boss.this, txt_name+" 삭제가 완료 되었습니다.", Toast.LENGTH_SHORT).show();

								}})
								.setNegativeButton("취소",null).show();
						}  } 
							)

					.setNegativeButton("취소",null)

					.show();

				}


				return true;
			}
		});


	}

	/**
	 * The fetch runs on a Handler bound to the calling thread after 500 ms; onScroll calls this on
	 * the UI thread, so the UI updates inside are allowed.
	 */
	public void ChangePage(){
		mLockListView=true;
		Runnable run = new Runnable(){

			@Override
			public void run() {
				// Chooses the search or list URL from db_mode, so paging continues whichever mode
				// db() last loaded.
				String cate1 = func_opt.DownloadHtml(db_mode.equals("검색")
						? func_opt.k_html+"/m_boss_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num
						: func_opt.k_html+"/m_boss_Contents_list.php?m_Page="+page_num).trim();
				Blist = cate1.split("<br>");
				// On failure the lock stays set, so scrolling cannot trigger another load;
				// retrying requests the same page_num again, which was already increased.
				if(cate1.replace("\n", "").replace("null","").trim().equals("error")||cate1.replace("\n", "").replace("null","").trim().equals("")){


					func_opt.pdialog_off();
					Toast.makeText(View_boss.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
					new AlertDialog.Builder(View_boss.this)
					.setTitle(txt_name+" 새로고침")
					.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) { 
							func_opt.pdialog_on(View_boss.this,"로딩 중");
							ChangePage();
						}
					})
					.setNegativeButton("취소",null).show();
				

				}

				else
				{
					Log.e("Blist.length", Blist.length+"");
					int Blist_check=Blist.length;
				
					if(Blist.length==11){
						Blist_check=Blist.length-1;
						
					}
					for (int i = 0; i<Blist_check; i++)
					{				
						user_arr = Blist[i].trim().split(",");
						MysItem mi = new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||", "\n"),user_arr[4],
								user_arr[3]+","+user_arr[6]+","+0 +","+user_arr[0]+",/boss,"+user_arr[7]+","+user_arr[8]+","+user_arr[9]

								);			

						arGeneral.add(mi);			
						// Appending to Clist rather than resetting it keeps the row positions of
						// earlier pages valid.
						Clist.append(Blist[i]+"<br>");

					}
					MyAdapter.notifyDataSetChanged();
					mLockListView=false;
					// The progress dialog that onScroll opened is closed only after the rows are
					// added.
					func_opt.pdialog_off();
				}

			}};

			Handler handler = new Handler();
			handler.postDelayed(run, 500);


	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 30 rows and 8 visible, count is 22, so a first visible index of 22 or more
		// means the last row is on screen.
		int count = totalItemCount - visibleItemCount;


		// load the next page when the end is reached and the last page was full
		if(firstVisibleItem >= count && totalItemCount != 0 && mLockListView == false&&Blist.length==11) {
			Log.e("pass2", "pass2");


			// page_num is increased before the fetch, so ChangePage requests the next page.
			page_num++;
			func_opt.pdialog_on(this,"로딩 중");
			ChangePage();
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
