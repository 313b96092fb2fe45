/*
 * Shows a paged list of study posts fetched from a web endpoint, with keyword search, detail view
 * on tap and owner-or-admin deletion on long press. db() resets to page 1, downloads either the
 * full list or the search results, parses the "<br>"-separated, comma-separated rows into
 * arGeneral for the adapter, and keeps the raw rows in Clist so a list position can be mapped back
 * to the row's fields. When the user scrolls to the bottom, onScroll calls ChangePage() to fetch
 * the next page. ChangePage() appends to the same two collections. mLockListView prevents
 * overlapping page requests.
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

public class View_weekend_study extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Set in onCreate to the most recently created instance; re() reaches db() through it.
	 */
	public static Context this_class;

	MysListAdapter MyAdapter;
	/**
	 * Blist holds the last response split on "<br>". Its length also tells onScroll whether
	 * another page may exist.
	 */
	String[] Alist, Blist, user_arr;
	/**
	 * Raw rows appended in the same order as arGeneral, so a list position indexes both.
	 */
	StringBuffer Clist;
	String MyName, MyLevel;
	ArrayList<MysItem> arGeneral;
	ArrayAdapter<MysItem> MysListAdapter;
	String Result;
	ListView list;
	ImageView refresh;

	TextView title_name;

	int mPackage;

	WordDBHelper mHelper;

	/**
	 * True while a load is pending or has not yet succeeded; onScroll requests no page while it is
	 * set.
	 */
	private boolean mLockListView;
	int diag_check;
	Button btn_icon_search;
	LinearLayout lay_search;
	/**
	 * db_mode keeps "전체" or "검색" so ChangePage fetches more of the same list. search is the query
	 * text captured when db() runs.
	 */
	String search, db_mode;

	EditText f_item;

	int page_num = 1;
	String txt_name = "교육계획";
	String MyDepartment = "";
	String first = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.suda_listview); // 레이아웃 설정과 매칭 시킴

		this_class = this;

		arGeneral = new ArrayList<MysItem>();

		// DB
		mHelper = new WordDBHelper(this);

		// 액션 타이틀 설정
		title_name = (TextView) findViewById(R.id.suda_title);
		title_name.setText(txt_name);

		// Result is compared with field 1 of a row to decide whether the user owns it. All four
		// values go into the write screen's extra.
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		Result = prefs.getString("code", "");
		MyName = prefs.getString("name", "");
		MyDepartment = prefs.getString("department", "");
		MyLevel = prefs.getString("level", "");

		lay_search = (LinearLayout) findViewById(R.id.lay_search);
		btn_icon_search = (Button) findViewById(R.id.btn_icon_search);
		btn_icon_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				lay_search.setVisibility(LinearLayout.VISIBLE);
			}
		});

		// 화면 및 리스트 설정
		mLockListView = true;

		MyAdapter = new MysListAdapter(this, R.layout.suda_view, arGeneral);

		list = (ListView) findViewById(R.id.ListView01);

		list.setOnScrollListener(this);
		list.setAdapter(MyAdapter);

		refresh = (ImageView) findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				db("전체");

			}
		});

		db("전체");

		// 액션 글작성 버튼 설정
		Button write = (Button) findViewById(R.id.suda_write_bt);
		// Hidden, so this click listener only runs if the button is made visible elsewhere.
		write.setVisibility(View.INVISIBLE);
		write.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent its = new Intent(View_weekend_study.this, Write_compose.class);
				its.putExtra("userinfo", Result + "," + MyName + "," + MyDepartment + "," + MyLevel + ",6");
				startActivity(its);
				finish();
			}
		});

	} // 액티비티 생성

	public void re() {
		((View_weekend_study) this_class).db("전체");
	}

	/**
	 * Reloads from page 1 in the mode given by cat. It clears arGeneral, fetches and parses rows,
	 * updates the title count, then rebinds the item click handlers.
	 */
	public void db(CharSequence cat) {

		arGeneral.clear();
		db_mode = cat.toString();

		Button btn_search = (Button) findViewById(R.id.btn_search);

		final EditText edt_search = (EditText) findViewById(R.id.edt_search);

		// Read before the search button is bound, so a search click reaches db("검색") and the
		// current text is read again here.
		search = edt_search.getText().toString();
		// Rebound on every db() call; each call replaces the previous listener.
		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				InputMethodManager mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);

				// Text made only of spaces or newlines counts as empty, and no search is run.
				if (edt_search.getText().toString().trim().replace(" ", "").replace("\n", "").equals("")) {
					Toast.makeText(View_weekend_study.this, "검색하실 내용을 입력해주세요.", Toast.LENGTH_SHORT).show();

				} else {
					arGeneral.clear();
					db("검색");
					Log.e("search", "검색");

				}
				lay_search.setVisibility(LinearLayout.GONE);
			}
		});

		this.Clist = new StringBuffer();

		// Clist is recreated just above, so page numbering and stored rows restart together.
		page_num = 1;

		String cate1 = null;

		if (cat.equals("전체")) {
			cate1 = func_opt.DownloadHtml(func_opt.k_html + "/m_weekend_study_Contents_list.php?m_Page=" + page_num).trim();

		} else if (cat.equals("검색")) {

			Log.e("db_search", "db_search");

			cate1 = func_opt.DownloadHtml(func_opt.k_html + "/m_weekend_study_search.php?n=" + func_opt.myEncoder(search) + "&m_Page=" + page_num).trim();

			Log.e("sssssss", search);

			Log.e("search", func_opt.k_html + "/m_weekend_study_search.php?n=" + func_opt.myEncoder(search));

			Log.e("cate1", cate1);

		}

		Blist = cate1.split("<br>"); // 한줄 선택
		user_arr = null;

		// "error" is what DownloadHtml returns when the request throws.
		if (cate1.replace("\n", "").replace("null", "").trim().equals("error")) {

			Toast.makeText(View_weekend_study.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
			AlertDialog.Builder diag = new AlertDialog.Builder(View_weekend_study.this);
			diag.setTitle(txt_name + " 새로고침");
			diag.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int position) {
					db("전체");
				}
			});
			diag.setNegativeButton("취소", null);
			diag.show();
			MyAdapter.notifyDataSetChanged();

		} else {

			// An empty string comes back from DownloadHtml when the response is not HTTP 200 or
			// has no body.
			if (cate1.replace("\n", "").replace("null", "").trim().equals("")) { // 글이
																				// 없을때

				Toast.makeText(View_weekend_study.this, "등록된 " + txt_name + "이 없습니다.", Toast.LENGTH_SHORT).show();

				title_name.setText(txt_name + "(0개)");

			} else if (cate1.replace("\n", "").replace(" ", "").replace("null", "").trim().equals("nosearch")) {
				Log.e("nosearch", "nosearch");

				Log.e("sssssss", func_opt.myEncoder(search));

				Toast.makeText(View_weekend_study.this, "검색 된 내용이 없습니다.\n검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();

			} else {

				Log.e("fffff", Blist.length + "");

				int Blist_check;

				// With exactly 11 pieces, the last piece is skipped and 10 rows are built (indices
				// 0–9). With any other count, every piece is parsed.
				if (Blist.length == 11) {
					Blist_check = Blist.length - 1;

				} else {
					Blist_check = Blist.length;
				}

				for (int i = 0; i < Blist_check; i++) {

					// Each row needs at least 11 comma fields: indices 0–9 are read here and index
					// 10 for the first row.
					user_arr = Blist[i].trim().split(",");

					Log.e("fffff", "-" + user_arr[0].length() + "-");

					MysItem mi = new MysItem(user_arr[1], user_arr[2], user_arr[5].replace("||", "\n"), user_arr[4],
							user_arr[3] + "," + user_arr[6] + ",0," + user_arr[0] + ",/weekend_study," + user_arr[7] + "," + user_arr[8] + "," + user_arr[9]

					);
					arGeneral.add(mi);

					Clist.append(Blist[i] + "<br>");

					if (i == 0) {

						// Field 10 of the first row supplies the total shown in the title, for
						// example "교육계획(25개)".
						title_name.setText(txt_name + "(" + user_arr[10] + "개)");

					}

				}

			}

			list.clearChoices();
			MyAdapter.notifyDataSetChanged();
			// Unlocked in the empty, nosearch and parsed cases. After an "error" response the list
			// stays locked.
			mLockListView = false;
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View arg1, final int position, long id) {

					// Re-splitting Clist gives the raw row at the tapped position. This handler
					// reads up to field 11, so rows need 12 fields here.
					Alist = Clist.toString().split("<br>");

					String[] arr_Acode = Alist[position].split(",");

					Intent its = new Intent(View_weekend_study.this, View_home_reply.class);

					its.putExtra("msg", arr_Acode[0] + "," + arr_Acode[1] + "," + arr_Acode[2] + "," + arr_Acode[3] + "," + arr_Acode[4] + "," + arr_Acode[5].replace("||", "\n") + "," + arr_Acode[6] + "," + arr_Acode[7] + ","

							+ Result + "," + MyName + ",6,"

							+ arr_Acode[9] + "," + arr_Acode[11]);

					startActivity(its);

				}
			});

			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View arg1, final int position, long id) {

					Alist = Clist.toString().split("<br>");

					final String[] arr_Acode = Alist[position].split(",");

					Log.e("level", MyLevel);

					// Management is offered only to the row's owner (field 1 equals the stored
					// code) or to level "3".
					if (arr_Acode[1].equals(Result) || MyLevel.equals("3")) {

						AlertDialog.Builder diag = new AlertDialog.Builder(View_weekend_study.this);
						diag.setTitle(txt_name + " 관리");
						diag.setNeutralButton("삭제하기", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

								AlertDialog.Builder data_check = new AlertDialog.Builder(View_weekend_study.this);
								data_check.setTitle("삭제 하시겠습니까?");
								data_check.setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

										// The response is ignored; the list is then reloaded from
										// page 1.
										func_opt.DownloadHtml(func_opt.k_html + "/m_weekend_study_del.php?m_Code=" + arr_Acode[0] + "&m_Type=1");

										db("전체");

										Toast.makeText(View_weekend_study.this, txt_name + " 삭제가 완료 되었습니다.", Toast.LENGTH_SHORT).show();

									}
								});
								data_check.setNegativeButton("취소", null);
								data_check.show();

							}

						});
						diag.setNegativeButton("취소", null);

						diag.show();
					}

					// Returning true consumes the long press, so the item click does not also
					// fire.
					return true;

				}
			});

		}

	} // 디비

	/**
	 * Loads page_num after a 0.5 s delay and appends its rows. The caller has already incremented
	 * page_num and shown the progress dialog.
	 */
	public void ChangePage() {

		mLockListView = true;

		Runnable run = new Runnable() {

			public void run() {

				String cate1 = func_opt.DownloadHtml(db_mode.equals("검색")
						? func_opt.k_html + "/m_weekend_study_search.php?n=" + func_opt.myEncoder(search) + "&m_Page=" + page_num
						: func_opt.k_html + "/m_weekend_study_Contents_list.php?m_Page=" + page_num).trim();

				Blist = cate1.split("<br>"); // 한줄 선택

				// 오류 또는 빈 응답이면 새로고침 안내
				if (cate1.replace("\n", "").replace("null", "").trim().equals("error")
						|| cate1.replace("\n", "").replace("null", "").trim().equals("")) {

					func_opt.pdialog_off();
					Toast.makeText(View_weekend_study.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
					AlertDialog.Builder diag = new AlertDialog.Builder(View_weekend_study.this);
					diag.setTitle(txt_name + " 새로고침");
					diag.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							func_opt.pdialog_on(View_weekend_study.this, "로딩 중");
							// Retries the same page_num, because onScroll already advanced it.
							ChangePage();
						}
					});
					diag.setNegativeButton("취소", null);
					diag.show();

				} else {

					Log.e("fffff", Blist.length + "");

					int Blist_check;

					if (Blist.length == 11) {
						Blist_check = Blist.length - 1;

					} else {
						Blist_check = Blist.length;
					}

					// Appended without clearing, so positions continue after earlier pages and
					// still line up with Clist.
					for (int i = 0; i < Blist_check; i++) {

						user_arr = Blist[i].trim().split(",");

						Log.e("fffff", "-" + user_arr[0].length() + "-");

						MysItem mi = new MysItem(user_arr[1], user_arr[2], user_arr[5].replace("||", "\n"), user_arr[4],
								user_arr[3] + "," + user_arr[6] + ",0," + user_arr[0] + ",/weekend_study," + user_arr[7] + "," + user_arr[8] + "," + user_arr[9]);
						arGeneral.add(mi);

						Clist.append(Blist[i] + "<br>");

					}

					MyAdapter.notifyDataSetChanged();

					mLockListView = false;

					func_opt.pdialog_off();

				}

			}
		};

		new Handler().postDelayed(run, 500); // 0.5초 시간차이를 둠

	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The bottom is reached when the first visible index is at least count. For example, 20
		// items with 8 visible gives count 12, which triggers at firstVisibleItem 12.
		int count = totalItemCount - visibleItemCount;

		Log.e("xxxxxxxxxxxxxx", firstVisibleItem + "-" + count + "-" + 0);

		if (firstVisibleItem >= count && totalItemCount != 0 && mLockListView == false) {

			Log.e("xxxxxxxxxxxxxx", "pass");

			// A next page is requested only if the last response split into 11 pieces, meaning a
			// full page of 10 rows.
			if (Blist.length == 11) {

				Log.e("xxxxxxxxxxxxxx", "pass2");

				page_num++;

				func_opt.pdialog_on(this, "로딩 중");

				ChangePage();
			}

		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
