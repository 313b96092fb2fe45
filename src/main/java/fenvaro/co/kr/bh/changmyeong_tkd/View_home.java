/*
 * Shows a paged list of posts fetched as text from the server, and lets the user search, open and
 * delete them. db loads page one of either the full list or a search, and resets the shared list,
 * the raw-row buffer Clist and page_num. onScroll then calls ChangePage to append later pages once
 * the bottom is reached. Each response is split on <br> into rows and each row on commas, and each
 * parsed row becomes a MysItem for the adapter and is also kept raw in Clist, so click handlers
 * find its fields by list position. mLockListView keeps a new page load from starting until the
 * pending one has been parsed.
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

public class View_home extends Activity implements AbsListView.OnScrollListener {
	ListView list;
	ArrayAdapter<MysItem> MysListAdapter;
	ArrayList<MysItem> arGeneral;
	MysListAdapter MyAdapter;
	/**
	 * Static so re() can reach the most recently created instance; onCreate overwrites it each
	 * time.
	 */
	public static Context this_class;
	Button btn_icon_search;
	LinearLayout lay_search;
	int mPackage;
	WordDBHelper mHelper;
	String txt_name = "가정통신문";
	TextView title_name;
	/**
	 * Filled from the PrefName preferences in onCreate; Result is compared with a row's second
	 * field and MyLevel with "3" to decide who may delete.
	 */
	String Result, MyName, MyLevel, MyDepartment = "";
	/**
	 * Raw rows joined by <br> in the same order they were added to arGeneral, so one list position
	 * indexes both; db replaces it and ChangePage appends to it.
	 */
	StringBuffer Clist;
	String[] Alist, Blist, user_arr;
	/**
	 * db_mode records whether the last db call loaded the full list or a search, so ChangePage
	 * requests the same kind of page; search holds the query text read when db ran.
	 */
	String search, db_mode, first = "";
	/**
	 * True from onCreate until the first successful parse and again while a page is pending;
	 * onScroll starts no load while it is set.
	 */
	private boolean mLockListView;
	/**
	 * page_num is the server page last requested; db resets it to 1 and onScroll increments it
	 * before each ChangePage.
	 */
	int page_num = 1, diag_check;
	EditText f_item;
	ImageView refresh;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.suda_listview);
		this_class = this;
		arGeneral = new ArrayList<MysItem>();
		mHelper = new WordDBHelper(this);
		title_name = (TextView) findViewById(R.id.suda_title);

		title_name.setText(txt_name);
		SharedPreferences mPref = getSharedPreferences("PrefName", MODE_PRIVATE);
		Result = mPref.getString("code", "");
		MyName = mPref.getString("name", "");
		MyDepartment = mPref.getString("department", "");
		MyLevel = mPref.getString("level", "");
		lay_search = (LinearLayout) findViewById(R.id.lay_search);
		/** ACTIONBAR의 검색 버튼 액션 */
		btn_icon_search = (Button) findViewById(R.id.btn_icon_search);
		btn_icon_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				lay_search.setVisibility(View.VISIBLE);
			}
		});
		/** LIST-DB 연결 */
		mLockListView = true;
		MyAdapter = new MysListAdapter(this, R.layout.suda_view, arGeneral);
		list = (ListView) findViewById(R.id.ListView01);
		list.setOnScrollListener(this);// 리스트가 스크롤 될때 작동
										// OnScrollListener 구현
		list.setAdapter(MyAdapter);

		// 리프레쉬
		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				db("전체");
			}
		});
		/** LIST-DB 연결 */
		db("전체");
		/** ACTION-BAR 하단 버튼 */
		Button write = (Button) findViewById(R.id.suda_write_bt);
		// The button is hidden, but its listener still opens Write_compose with the user fields
		// joined by commas plus a trailing 3, then closes this screen.
		write.setVisibility(View.INVISIBLE);
		write.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent its = new Intent(View_home.this, Write_compose.class);
				its.putExtra("userinfo", Result + "," + MyName + ","
						+ MyDepartment + "," + MyLevel + "," + 3);

				startActivity(its);
				finish();
			}
		});
	}

	// 강제 새로고침
	public void re() {
		((View_home) this_class).db("전체");
	}

	// 디비 연결
	public void db(CharSequence title) {
		// Clearing happens before the request, and the error branch still notifies the adapter, so
		// a failed load leaves an empty list on screen.
		arGeneral.clear();
		db_mode = title.toString();

		final Button btn_search = (Button) findViewById(R.id.btn_search);
		final EditText edt_search = (EditText) findViewById(R.id.edt_search);
		search = edt_search.getText().toString();
		// The listener is replaced on every db call. It hides the keyboard; a query that is empty
		// after removing spaces and newlines, e.g. "  \n ", only shows a toast and a zero count.
		// Otherwise db("검색") rereads the field into search.
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);

				if (edt_search.getText().toString().trim().replace(" ", "")
						.replace("\n", "").equals("")) {
					Toast.makeText(View_home.this,
							"검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT)
							.show();

					title_name.setText(txt_name + "(" + 0 + "개)");

				} else {
					// 검색행동
					arGeneral.clear();
					db("검색");
					Log.e("search", "검색");
				}
				// The search bar closes on both outcomes.
				lay_search.setVisibility(View.GONE);
			}
		});

		Clist = new StringBuffer();
		// A fresh load always starts from page 1.
		page_num = 1;

		String cate1 = null;
		// 전체 페이지 변환
		if (title.equals("전체")) {
			cate1 = func_opt.DownloadHtml(
					func_opt.k_html
							+ "/m_Home_Contents_list.php?m_Page=" + page_num)
					.trim();
		}
		// 검색 페이지 변환
		else if (title.equals("검색")) {
			Log.e("db_search", "db_search");
			cate1 = func_opt.DownloadHtml(
					func_opt.k_html
							+ "/m_Home_search.php?n="
							+ func_opt.myEncoder(search) + "&m_Page="
							+ page_num).trim();
			Log.e("sssssss", search);
			Log.e("search",
					func_opt.k_html + "/m_Home_search.php?n="
							+ func_opt.myEncoder(search));

			Log.e("cate1", cate1);
		}
		// String.split drops trailing empty pieces, so a response ending in <br> yields no empty
		// last row.
		Blist = cate1.trim().split("<br>");
		user_arr = null;
		// Newlines and any "null" substrings are removed before comparing, so the error word is
		// still recognised; this branch offers a dialog that retries the full list.
		if (cate1.replace("\n", "").replace("null", "").trim().equals("error")) {
			Toast.makeText(this,
					"접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT)
					.show();
			new AlertDialog.Builder(this)
					.setTitle(txt_name + " 새로고침")
					.setPositiveButton("새로고침",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									db("전체");
								}
							}).setNegativeButton("취소", null).show();
			MyAdapter.notifyDataSetChanged();
		} else {
			// 등록된 글이 없는 경우
			if (cate1.replace("\n", "").replace("null", "").trim().equals("")) {
				Toast.makeText(this, "등록된 " + txt_name + "이 없습니다.",
						Toast.LENGTH_SHORT).show();
				title_name.setText(txt_name + "(" + 0 + "개)");
			}
			// 검색 내용이 없는경우
			else if (cate1.replace("\n", "").replace(" ", "").replace("null",
					"").trim().equals("nosearch")) {
				Log.e("nosearch", "nosearch");
				Log.e("sssssss", func_opt.myEncoder(search));
				Toast.makeText(this,
						"검색 된 내용이 없습니다.\n" + "검색하실 내용을 정확히 입력해주세요.",
						Toast.LENGTH_SHORT).show();

			}
			// 정상적으로 가져온 경우.
			else {
				Log.e("else_Blist.length",
						Blist.length + "");
				int count;

				// Exactly 11 pieces means ten rows plus one extra piece, which is skipped here;
				// onScroll also loads another page only when the last split had 11 pieces. Any
				// other length is parsed whole, e.g. 7 pieces gives 7 rows.
				if (Blist.length == 11) {
					count = Blist.length - 1;
				} else {
					count = Blist.length;
				}

				for (int i = 0; i < count; i++) {

					// Each row needs at least eleven comma fields here (index 10 is read), and the
					// item click reads index 11.
					user_arr = Blist[i].trim().split(",");
					Log.e("fffff",
							user_arr[1] + "," + user_arr[2]
									+ ","
									+ user_arr[5].replace("||", "\n")
									+ "," + user_arr[4] + ","
									+ user_arr[3] + "," + user_arr[6]
									+ ","
									+ 0 + ","
									+ user_arr[0] + ","
									+ "/Home" + "," + user_arr[7]
									+ "," + user_arr[8] + ","
									+ user_arr[10]);

					// MysItem gets fields 1, 2, 5 (|| turned into line breaks) and 4, plus one
					// string joining fields 3 and 6, a literal 0, field 0, /Home and fields 7 to
					// 9; e.g. 3=a, 6=b, 0=c, 7=d, 8=e, 9=f give a,b,0,c,/Home,d,e,f.
					MysItem mi = new MysItem(user_arr[1], user_arr[2],
							user_arr[5].replace("||", "\n"),
							user_arr[4],

							user_arr[3] + "," + user_arr[6] + ","
									+ 0 + ","
									+ user_arr[0] + ","
									+ "/Home" + "," + user_arr[7]
									+ "," + user_arr[8]
									+ "," + user_arr[9]
					);
					arGeneral.add(mi);
					// 불러온 항목을 Clist에 추가
					Clist.append(Blist[i]).append("<br>");

					// The total shown in the title as name(N개) comes from field 10 of the first
					// row.
					if (i == 0) {
						title_name.setText(txt_name + "("
								+ user_arr[10] + "개)");
					}
				}
			}
			list.clearChoices();
			MyAdapter.notifyDataSetChanged();
			// Unlocked only after a normal, empty or no-match response, which lets onScroll start
			// paging.
			mLockListView = false;

			// 서브 메뉴 리스트 클릭이벤트
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View v,
						int position, long id) {
					Alist = Clist.toString().split("<br>");
					String[] arr_Acode = Alist[position].split(",");
					Intent its = new Intent(View_home.this,
							View_home_reply.class);
					// The reply screen gets fields 0 to 7 (field 5 with || as line breaks), then
					// Result, MyName, a literal 4, and fields 9 and 11; fields 8 and 10 are not
					// passed.
					its.putExtra("msg",
							arr_Acode[0] + "," + arr_Acode[1] + ","
									+ arr_Acode[2] + "," + arr_Acode[3]
									+ "," + arr_Acode[4] + ","
									+ (arr_Acode[5]).replace("||", "\n") + ","
									+ arr_Acode[6] + "," + arr_Acode[7] + ","
									+ Result + ","
									+ MyName + ",4," + arr_Acode[9] + ","
									+ arr_Acode[11]);

					startActivity(its);
				}
			});

			// 롱클릭시 삭제
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					Alist = Clist.toString().split("<br>");
					final String[] arr_Acode = Alist[position].split(",");
					Log.e("level", MyLevel);
					// Only the row's author (second field equal to the stored code) or a level-3
					// user gets the manage dialog; otherwise the long press is still consumed with
					// no effect.
					if (arr_Acode[1].equals(Result)
							|| MyLevel.equals("3")) {
						new AlertDialog.Builder(View_home.this)
								.setTitle(txt_name + " 관리")
								.setNeutralButton("삭제하기",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// 글 삭제
												new AlertDialog.Builder(
														View_home.this)
														.setTitle("삭제 하시겠습니까?")
														.setPositiveButton(
																"삭제하기",
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int whichButton) {

																		// The row's first field is sent as m_Code, the
																		// response is ignored, and then the full list is
																		// reloaded, not any active search.
																		func_opt.DownloadHtml(func_opt.k_html
																				+ "/m_Home_del.php?m_Code="
																				+ arr_Acode[0] + "&m_Type=" + 1);
																		
																		db("전체");
																		Toast.makeText(
																				View_home.this,
																				txt_name
																						+ " 삭제가 완료 되었습니다.",
																				Toast.LENGTH_SHORT)
																				.show();
																	}
																})
														.setNegativeButton(
																"취소",
																null).show();
											}
										}).setNegativeButton("취소", null).show();
					}
					return true;
				}
			});
		}
	}
	// 페이지 체인지
	public void ChangePage() {
		// Locked at once so scroll callbacks during the 500 ms delay and the download do not start
		// more pages.
		mLockListView = true;
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 전체 또는 검색 페이지 변환
				String cate1 = func_opt.DownloadHtml(db_mode.equals("검색")
						? func_opt.k_html
								+ "/m_Home_search.php?n="
								+ func_opt.myEncoder(search) + "&m_Page="
								+ page_num
						: func_opt.k_html
								+ "/m_Home_Contents_list.php?m_Page="
								+ page_num).trim();

				Blist = cate1.split("<br>");
				// Unlike db, an empty response counts as a failure here; the lock stays set, and
				// the retry requests the same page_num again.
				if (cate1.replace("\n", "").replace("null", "").trim()
						.equals("error")
						|| cate1.replace("\n", "").replace("null", "").trim()
								.equals("")) {
					func_opt.pdialog_off();
					Toast.makeText(View_home.this,
							"접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT)
							.show();
					new AlertDialog.Builder(View_home.this)
							.setTitle(txt_name + " 새로고침")
							.setPositiveButton("새로고침",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											func_opt.pdialog_on(
													View_home.this,
													"로딩 중");
											ChangePage();
										}
									}).setNegativeButton("취소", null).show();
				} else {
					Log.e("Blist.length", Blist.length + "");
					int count;
					// Same 11-piece rule as db: ten rows are appended and the eleventh piece is
					// dropped.
					if (Blist.length == 11) {
						count = Blist.length - 1;
					} else {
						count = Blist.length;
					}
					for (int i = 0; i < count; i++) {
						user_arr = Blist[i].trim().split(",");
						Log.e("user_arr[0].length",
								"-" + user_arr[0].length() + "-");
						MysItem mi = new MysItem(user_arr[1], user_arr[2],
								user_arr[5].replace("||", "\n"),
								user_arr[4],

								user_arr[3] + "," + user_arr[6] + ","
										+ 0 + ","
										+ user_arr[0] + ","
										+ "/Home" + "," + user_arr[7]
										+ "," + user_arr[8]
										+ "," + user_arr[9]
						);
						// Rows are appended rather than replaced, keeping arGeneral and Clist
						// aligned by position.
						arGeneral.add(mi);
						Clist.append(Blist[i]).append("<br>");

					}

					MyAdapter.notifyDataSetChanged();
					mLockListView = false;
					// Pairs with the pdialog_on call made before ChangePage.
					func_opt.pdialog_off();
				}
			}
		};
		// 넉넉하게 0.5초 이후 핸들러. (딜레이)
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper, the UI thread when called from
		// onScroll or the retry dialog, so download and parsing run there after the delay.
		handler.postDelayed(runnable, 500L);
	}

	// =============================================
	// 스크롤리스너 구현
	// =============================================
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// 리스트 카운트 - 맨아래 아이템
		int count = totalItemCount - visibleItemCount;
		Log.e("firstVisivleItem", firstVisibleItem + "-" + count + "-" + 0 + "");
		// firstVisibleItem - 현재 첫번재 아이템
		// 맨아래에 닿았을 때 리스트 추가.
		if (firstVisibleItem >= count && totalItemCount != 0 && mLockListView == false) {
			Log.e("pass", "pass");
			// page_num is raised before ChangePage builds its URL from it.
			if (Blist.length == 11) {
				Log.e("pass2", "pass2");
				page_num++;
				func_opt.pdialog_on(this, "로딩 중");

				ChangePage();
			}
		}
	}

	/**
	 * Required by OnScrollListener; state changes are not used.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
