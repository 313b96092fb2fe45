/*
 * Shows a paged list of board posts fetched from the server as text, with search, refresh,
 * writing, replying, editing and deleting. db() loads page one of either the full list or a
 * search. It splits the reply on "<br>" into rows and each row on commas into fields, fills
 * arGeneral for the adapter, and keeps the raw rows in Clist so a tapped position maps back to its
 * fields. onScroll asks ChangePage for the next page at the bottom of the list, using the db_mode,
 * search and page_num left by db(), while mLockListView keeps loads from overlapping. The user's
 * code, name, department and level come from shared preferences and go into the intents and the
 * ownership check.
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

public class View_freeboard extends Activity implements AbsListView.OnScrollListener {
	/**
	 * Set in onCreate; re() reaches db() through it.
	 */
	public static Context this_class;
	ArrayList<MysItem> arGeneral;
	ArrayAdapter<MysItem> MysListAdapter;
	MysListAdapter MyAdapter;
	WordDBHelper mHelper;
	ListView list;
	Button btn_icon_search;
	LinearLayout lay_search;
	/**
	 * Pieces of the most recent reply; onScroll loads another page only while this holds exactly
	 * 11 pieces.
	 */
	String[] Blist;
	String[] Alist;
	String[] user_arr;
	/**
	 * User code from preferences; long-click management is offered when it equals field 1 of a
	 * row.
	 */
	String Result;
	String MyName;
	String MyDepartment = "";
	/**
	 * Level from preferences; "3" lets the user manage any row.
	 */
	String MyLevel;
	int mPackage;
	int diag_check;
	/**
	 * Raw rows appended in display order, each followed by "<br>", so splitting it again gives the
	 * row at a list position; only db() resets it.
	 */
	StringBuffer Clist;
	String first = "";
	String cate1;
	String search;
	/**
	 * "전체" or "검색" from the last db() call; ChangePage picks its endpoint from it.
	 */
	String db_mode;
	EditText f_item;
	TextView title_name;
	/**
	 * Page last requested; db() resets it to 1 and onScroll raises it before ChangePage.
	 */
	int page_num = 1;
	String txt_name = "자유게시판";
	/**
	 * True while a page load is pending or after a failed page load, which stops onScroll from
	 * starting another one.
	 */
	private boolean mLockListView;
    /**
     * Reads the user from preferences, wires the search, refresh and write buttons, attaches the
     * adapter and scroll listener, then loads the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.suda_listview);
          this_class = this;
          arGeneral = new ArrayList<MysItem>();
 	     mHelper = new WordDBHelper(this);
 	     
 	    title_name = (TextView) findViewById(R.id.suda_title);
		title_name.setText(txt_name);
		SharedPreferences prefs = getSharedPreferences("PrefName",
				MODE_PRIVATE);
		Result = prefs.getString("code", "");
		MyName = prefs.getString("name", "");
		MyDepartment = prefs.getString("department", "");
		MyLevel = prefs.getString("level", "");
		
		lay_search = (LinearLayout) findViewById(R.id.lay_search);
		btn_icon_search = (Button) findViewById(R.id.btn_icon_search);
		btn_icon_search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				lay_search.setVisibility(View.VISIBLE);
			}
			
		});
		
 	     
		// Stays locked until db() has finished a load.
		mLockListView = true;
		MyAdapter = new MysListAdapter(this, R.layout.suda_view, arGeneral);		
		list = (ListView) findViewById(R.id.ListView01);
		list.setOnScrollListener(this);
		list.setAdapter(MyAdapter);
		
	     ImageView refresh = (ImageView) findViewById(R.id.refresh);
	     refresh.setOnClickListener(new View.OnClickListener(){
	   	   @Override
	   	   public void onClick(View arg0) {
	 		  db("전체");
	   	   }});

	     db("전체");

	     Button write = (Button) findViewById(R.id.suda_write_bt);
			write.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent its = new Intent(View_freeboard.this,
							Write_compose.class);

					// Sends the user's code, name, department and level plus 12 as one
					// comma-joined string, and this screen closes.
					its.putExtra("userinfo", Result + "," + MyName + ","
							+ MyDepartment + "," + MyLevel + "," + "12");// 고유코드,이름//
					startActivity(its);
					finish();
				}
			});
		     
     	   }
     	public void re(){
   	    	
   	    	  ((View_freeboard) this_class).db("전체");

   	     }
	/**
	 * Reloads page one for mode "전체" or "검色" and rebuilds the list from scratch; each call also
	 * registers the search button and item listeners again.
	 */
	public void db(final CharSequence charSequence){
		arGeneral.clear();
		db_mode = charSequence.toString();
		final Button btn_search = (Button) findViewById(R.id.btn_search);
		final EditText edt_search = (EditText) findViewById(R.id.edt_search);		
		// Read on every call, so the db("검색") started by the search button uses the current text.
		search = edt_search.getText().toString();
		btn_search.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				InputMethodManager mImm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0); //키패드 강제 종료
				// Text made only of spaces and newlines counts as empty: a toast is shown and no
				// query runs. The keyboard and search bar are hidden either way.
				if (edt_search.getText().toString().trim().replace(" ", "").replace("\n", "").equals("")) {

					Toast.makeText(View_freeboard.this,
							"검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT)
							.show();
				} else {
					arGeneral.clear();
					db("검색");
					Log.e("search", "검색");
				}
				lay_search.setVisibility(View.GONE);
			}
			
		});
		
		Clist = new StringBuffer();
		page_num = 1;
		if (charSequence.equals("전체")) {
			cate1 = func_opt.DownloadHtml(
					func_opt.k_html + "/m_freeboard_Contents_list.php?m_Page=" + page_num)
					.trim();
		} else if (charSequence.equals("검색")) {
			Log.e("db_search", "db_search");
			cate1 = func_opt.DownloadHtml(
					func_opt.k_html + "/m_freeboard_search.php?n=" + func_opt.myEncoder(search)
							+ "&m_Page=" + page_num).trim();
			
			Log.e("sssssss", search);
			Log.e("search", func_opt.k_html + "/m_freeboard_search.php?n="
					+ func_opt.myEncoder(search));
			Log.e("cate1", cate1);
		}

		Blist = cate1.split("<br>");
		user_arr = null;
		// The checks run on the reply with newlines and the text "null" removed: empty means no
		// posts, "error" offers a refresh, "nosearch" means no match, and anything else is parsed
		// as rows.
		if (cate1.replace("\n", "").replace("null", "").trim().equals("")) {
			Toast.makeText(View_freeboard.this,
							"등록된 " +txt_name+"글이 없습니다.",
					Toast.LENGTH_SHORT).show();
		} else if (cate1.replace("\n", "").replace("null", "").trim()
				.equals("error")) {
			
			Toast.makeText(View_freeboard.this,
					"접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
					Toast.LENGTH_SHORT).show();
				new AlertDialog.Builder(View_freeboard.this)
						.setTitle(txt_name+" 새로고침")
						.setPositiveButton("새로고침",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int position) {
										db("전체");
									}
								}).setNegativeButton("취소", null).show();
			// This branch returns before the click listeners are set again and leaves
			// mLockListView unchanged.
			MyAdapter.notifyDataSetChanged();
			return;
		} else if (cate1.replace("\n", "").replace(" ", "")
				.replace("null", "").trim()
				.equals("nosearch")) {
			Log.e("nosearch", "nosearch");
			Log.e("sssssss", func_opt.myEncoder(search));
			Toast.makeText(View_freeboard.this,
							"검색 된 내용이 없습니다.\n"
							+ "검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT)
					.show();

		} else {
			int Blist_check;
			// When the split gives exactly 11 pieces, the last one is not parsed, so rows 0 to 9
			// become items.
			if (Blist.length == 11)
				Blist_check = Blist.length - 1;
			else
				Blist_check = Blist.length;
			for (int i = 0; i < Blist_check; i++) {
				// A row needs at least 11 comma fields here; "||" in field 5 becomes a line break,
				// and field 9 is read only from the first row, as the count shown in the title.
				user_arr = Blist[i].trim().split(",");
					MysItem mi = new MysItem(user_arr[1], user_arr[2],
						user_arr[5].replace("||", "\n"), 
						user_arr[4], user_arr[3] + "," + user_arr[6] + ",0," 
							+ user_arr[0] + ",/freeboard,"+ user_arr[7] + ","+ 	
							user_arr[8] + "," + user_arr[10]);
				arGeneral.add(mi);
				// Clist gets the same raw row, so its index matches the item's list position.
				Clist.append(Blist[i]).append("<br>");
				if(i==0){
					title_name.setText(txt_name+"(" + user_arr[9] + "개)");
				}
			}
		}
		list.clearChoices();
		MyAdapter.notifyDataSetChanged();
		mLockListView = false;
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// The tapped row is split again from Clist. Fields 0 to 7, 10 and 11 are sent
            	// along with the user's code, name and 12, so a row here needs 12 fields.
            	Alist = Clist.toString().split("<br>");
            	final String[] arr_Acode = Alist[position].split(",");
	       		Intent its = new Intent(View_freeboard.this,Write_reply.class);
					its.putExtra(
							"msg",
							arr_Acode[0] + "," + arr_Acode[1] + ","
									+ arr_Acode[2] + "," + arr_Acode[3] + ","
									+ arr_Acode[4] + ","
									+ arr_Acode[5].replace("||", "\n") + ","
									+ arr_Acode[6] + ","+ arr_Acode[7] + "," + Result 
									+ "," + MyName + "," + 12 + ","
									+ arr_Acode[10] + "," + arr_Acode[11]);
				
					startActivity(its);
            }
            });
            
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                	Alist = Clist.toString().split("<br>");
                	final String[] arr_Acode = Alist[position].split(",");
        			// Only the row's author (field 1 equals the user's code) or a level "3" user
        			// gets the menu; the long click is consumed either way.
        			if(arr_Acode[1].equals(Result)||MyLevel.equals("3")){
							new AlertDialog.Builder(View_freeboard.this)
									.setTitle(txt_name+" 관리")

									.setPositiveButton("수정하기",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {

													Intent its = new Intent(
															View_freeboard.this,
															Write_recompose.class);
													// The edit screen gets fields 0, 3, 5 (with line
													// breaks restored) and 6, plus 12, and this screen
													// closes.
													its.putExtra(
															"msg",
															arr_Acode[0]
																	+ ","
																	+ arr_Acode[3]
																	+ ","
																	+ arr_Acode[5]
																			.replace(
																					"||",
																					"\n")
																	+ ","
																	+ arr_Acode[6]
																	+ "," + 12);

													startActivity(its);
													finish();
												}

											})

									.setNeutralButton("삭제하기",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
							new AlertDialog.Builder(View_freeboard.this).setTitle(
									"삭제 하시겠습니까?").setPositiveButton("삭제하기",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// The delete request sends field 0 as the code with
											// type 1; the list then reloads from page one without
											// checking the reply.
											func_opt
													.DownloadHtml(func_opt.k_html
															+ "/m_freeboard_del.php?m_Code="
															+ arr_Acode[0]
															+ "&m_Type=1");
											db("전체");
											Toast
													.makeText(
															View_freeboard.this,
															txt_name+"글이 삭제가 완료 되었습니다.",
															Toast.LENGTH_SHORT)
													.show();

										}
									}).setNegativeButton("취소", null).show();
								}
							}).setNegativeButton("취소", null).show();
				}
			return true;
           }});
	}

	/**
	 * Loads page_num for the mode of the last db() call and appends its rows to arGeneral and
	 * Clist without clearing them, so positions keep lining up with the list.
	 */
	public void ChangePage() {
		mLockListView = true;
		Runnable run1 = new Runnable() {
			@Override
			public void run() {

				String cate1 = func_opt
						.DownloadHtml(db_mode.equals("검색")
								? func_opt.k_html + "/m_freeboard_search.php?n=" + func_opt.myEncoder(search) + "&m_Page=" + page_num
								: func_opt.k_html + "/m_freeboard_Contents_list.php?m_Page=" + page_num)
						.trim();

				Blist = cate1.split("<br>");
				// Unlike db(), an empty reply counts as an error here. The retry reopens the
				// progress dialog and requests the same page_num, and the early return leaves
				// mLockListView true so scrolling cannot page in the meantime.
				if (cate1.replace("\n", "").replace("null", "").trim()
						.equals("error")
						|| cate1.replace("\n", "").replace("null", "").trim()
								.equals("")) {
					func_opt.pdialog_off();
					Toast.makeText(
								View_freeboard.this,
									"접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
									Toast.LENGTH_SHORT).show();
					new AlertDialog.Builder(View_freeboard.this).setTitle(
											txt_name+" 새로고침").setPositiveButton(
											"새로고침",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int position) {
													func_opt
															.pdialog_on(
																	View_freeboard.this,
																	"로딩 중");
													ChangePage();
												}
											}).setNegativeButton("취소", null)
							.show();
					return;
				} else {
					int Blist_check;
					// Same rule as db(): with exactly 11 pieces, only the first 10 are parsed.
					if (Blist.length == 11)
						Blist_check = Blist.length - 1;
					else
						Blist_check = Blist.length;
					for (int i = 0; i < Blist_check; i++) {
						user_arr = Blist[i].trim().split(",");
						MysItem mi = new MysItem(user_arr[1], user_arr[2],
								user_arr[5].replace("||", "\n"), user_arr[4],
								user_arr[3] + "," + user_arr[6] + ",0,"
										+ user_arr[0] + ",/freeboard,"
										+ user_arr[7] + "," + user_arr[8] + ","
										+ user_arr[10]);
						arGeneral.add(mi);
						Clist.append(Blist[i]).append("<br>");
					}
				}
				MyAdapter.notifyDataSetChanged();
				
				mLockListView = false;
				
				func_opt.pdialog_off();
			}
		};
		Handler mHandler1 = new Handler();
		// The work runs 500 ms later on a handler for the calling thread. The progress dialog
		// opened by onScroll closes at the end, or on error.
		mHandler1.postDelayed(run1, 500);
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Pages once the first visible index reaches total minus visible. With 10 items and 6
		// visible, count is 4, so scrolling to item 4 loads the next page, provided nothing is
		// loading and the last reply had 11 pieces.
		int count = totalItemCount - visibleItemCount;
		 if(firstVisibleItem >= count && totalItemCount != 0
		 && mLockListView == false && Blist.length == 11) {
			 page_num++;
			 func_opt.pdialog_on(View_freeboard.this,"로딩 중");
			 ChangePage();
		 }
	}

	/**
	 * Required by the listener interface; scroll state changes need no handling here.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
}
