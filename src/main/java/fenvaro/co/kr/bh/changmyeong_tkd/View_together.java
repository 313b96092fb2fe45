/*
 * Shows a paged list of posts downloaded from a server, where each response is text with rows
 * separated by "<br>" and fields by commas. db loads the first page, either the full list or a
 * search, and parses each row into a MysItem for the adapter. It also keeps the raw rows in Clist,
 * so the click handlers can re-split the row at a given position. onScroll asks ChangePage for the
 * next page when the last load split into 11 pieces, and ChangePage appends that page after a
 * delay. The methods share arGeneral, Clist, Blist, page_num, db_mode, search and the
 * mLockListView flag.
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

public class View_together extends Activity implements AbsListView.OnScrollListener {

	ArrayList<MysItem> arGeneral;
	WordDBHelper mHelper;
	MysListAdapter MyAdapter;
	ArrayAdapter<MysItem> MysListAdapter;
	String[] Alist,Blist;
	StringBuffer  Clist;
	ProgressDialog dialog;
	EditText f_item;
	String Result;
	ListView list;
	TextView title_name;
	Button btn_icon_search;
	LinearLayout lay_search;	
	String[] user_arr;
	ImageView refresh;
	/**
	 * Page number sent as m_Page. db resets it to 1, and onScroll increments it before each
	 * ChangePage.
	 */
	int page_num=1;
	String search, db_mode;
	int mPackage;
	int diag_check;
	String txt_name="함께하는세상",MyName,MyLevel;
	String MyDepartment="";
	/**
	 * True while a load is pending or has not yet succeeded; onScroll ignores reaching the bottom
	 * while it is set.
	 */
	private boolean mLockListView;
	/**
	 * Holds the most recently created instance, which re() uses to reload page 1 of the full list.
	 */
	public static Context this_class;
	String first = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suda_listview);
		this_class=this;
		arGeneral = new ArrayList<MysItem>();
		mHelper = new WordDBHelper(this);
		title_name=(TextView)findViewById(R.id.suda_title);
		title_name.setText(txt_name);

		Button write=(Button)findViewById(R.id.suda_write_bt);
		write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent its=new Intent(View_together.this, Write_compose.class);
				// Passes the stored code, name, department and level plus a fixed "11" as one
				// comma-joined string, so none of these values may contain a comma.
				its.putExtra("userinfo", Result+","+MyName+","+MyDepartment+","+MyLevel+",11");
				startActivity(its);
				finish();
			}
		});

		SharedPreferences prefs = getSharedPreferences("PrefName",MODE_PRIVATE);
		Result=prefs.getString("code","");
		MyName=prefs.getString("name","");
		MyDepartment=prefs.getString("department","");
		MyLevel=prefs.getString("level","");

		lay_search=(LinearLayout)findViewById(R.id.lay_search);
		btn_icon_search=(Button)findViewById(R.id.btn_icon_search);
		btn_icon_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				lay_search.setVisibility(View.VISIBLE);
			}
		});
		mLockListView=true;//첫 로딩이 끝나기전에는 막아놓는다.
		MyAdapter = new MysListAdapter(this, R.layout.suda_view, arGeneral);
		list=(ListView)findViewById(R.id.ListView01);
		list.setOnScrollListener(this);
		list.setAdapter(MyAdapter);

		refresh=(ImageView)findViewById(R.id.refresh);
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				db("전체");
			}
		});
		db("전체");

		// Levels 1, 2 and 5 hide the write button; any other level, including an empty one, keeps
		// it visible.
		if(MyLevel.equals("1")||MyLevel.equals("2")||MyLevel.equals("5")){
			write.setVisibility(View.INVISIBLE);
		}
	}
	public void re(){
		
		((View_together)this_class).db("전체");
		
	}
	/**
	 * Clears the items, records the mode, rebinds the search button, downloads page 1 for the mode
	 * and rebuilds both arGeneral and Clist from it; categories other than "전체" and "검색" leave
	 * cate1 null and fail at the split.
	 */
	public void db(CharSequence category){
		arGeneral.clear();
		db_mode = category.toString();
		Button btn_search=(Button)findViewById(R.id.btn_search);
		final EditText edt_search=(EditText)findViewById(R.id.edt_search);
		// The query is read when db runs, so the search button's call to db("검색") picks up the
		// text typed at that moment.
		search = edt_search.getText().toString();
		btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 키패드 없애기
				InputMethodManager mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(edt_search.getWindowToken(),0);	

				// Input made only of spaces and line breaks counts as empty and triggers no
				// download.
				if(edt_search.getText().toString().trim().replace(" ", "").replace("\n", "").equals("")){
					Toast.makeText(View_together.this, "검색하실 내용을 입력해주세요.",Toast.LENGTH_SHORT).show();
				}
				else{
					arGeneral.clear();
					db("검색");
					Log.e("search", "검색");
				}
				lay_search.setVisibility(View.GONE);

			}
		});
		// Clist is rebuilt in the same row order as arGeneral, so an adapter position is also an
		// index into Clist's rows.
		Clist = new StringBuffer();
		page_num=1;
		String cate1=null;

		if(category.equals("전체")){
			cate1=func_opt.DownloadHtml(func_opt.k_html+"/m_together_Contents_list.php?m_Page="+page_num).trim();
		}
		else if(category.equals("검색")){
			Log.e("db_search", "db_search");
			cate1=func_opt.DownloadHtml(func_opt.k_html+"/m_together_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num).trim();
			Log.e("sssssss", search);
			Log.e("search", func_opt.k_html+"/m_together_search.php?n="+func_opt.myEncoder(search));
			Log.e("cate1", cate1);
		}
		// Blist is set before the response checks, so onScroll sees its length even after an empty
		// or failed load; those usually split into a single piece and do not trigger paging.
		Blist=(cate1.trim()).split("<br>");
		user_arr=null;
		// The literal text "null" is removed before the test, so a "null" response counts as no
		// posts.
		if(cate1.replace("\n", "").replace("null", "").trim().equals("")){
			Toast.makeText(this, "등록된 "+txt_name+"이 없습니다.",Toast.LENGTH_SHORT).show();
			title_name.setText(txt_name+"(0개)");
		}
		else if(cate1.trim().replace("\n", "").replace("null", "").trim().equals("error")){
			Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
			new AlertDialog.Builder(this)
			.setTitle(txt_name+" 새로고침")
			.setPositiveButton("새로고침", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int position){
					db("전체");
				}
			}).setNegativeButton("취소",null).show();
			MyAdapter.notifyDataSetChanged();
			return;
		}else if(cate1.replace("\n", "").replace(" ", "").replace("null", "").trim().equals("nosearch")){
			Log.e("nosearch", "nosearch");
			Log.e("sssssss",func_opt.myEncoder(search));
			Toast.makeText(this, "검색 된 내용이 없습니다.\n검색하실 내용을 정확히 입력해주세요.", Toast.LENGTH_SHORT).show();
		}


		else{
			int Blist_check;
			// For example, 11 pieces give items from indices 0 to 9, while 7 pieces give all 7.
			if(Blist.length==11){//11개로 나뉜 경우 마지막 항목은 제외
				Blist_check=Blist.length-1;
			}
			else{
				Blist_check=Blist.length;
			}

			for(int i=0;i<Blist_check;i++){
				// Fields 1, 2, 5 (with "||" turned into line breaks) and 4 go into MysItem
				// directly; fields 3, 6, 0, 7, 8 and 10, plus a fixed "0" and "/together", are
				// packed into one comma string. Each row therefore needs at least 11 fields.
				user_arr=Blist[i].trim().split(",");

				MysItem mi = new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||","\n"),
						user_arr[4],user_arr[3]+","+user_arr[6]+",0,"+user_arr[0]+",/together,"+user_arr[7]+","+user_arr[8]+","+user_arr[10]);
				arGeneral.add(mi);
				Clist.append(Blist[i]).append("<br>");
				if(i==0){
					// Field 9 of the first row is shown as the total post count in the title.
					title_name.setText(txt_name+"("+user_arr[9]+"개)");
				}
			}
		}
		list.clearChoices();
		MyAdapter.notifyDataSetChanged();
		mLockListView=false;
		// Re-splits Clist on every click rather than reading the MysItem, and needs at least 12
		// fields in the clicked row because field 11 is used.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Alist = Clist.toString().split("<br>");
				final String[] arr_Acode = Alist[position].split(",");
				Intent its=new Intent(View_together.this, Write_reply.class);
				its.putExtra("msg", arr_Acode[0]+","+arr_Acode[1]+","+arr_Acode[2]+","+arr_Acode[3]
						+","+arr_Acode[4]+","+arr_Acode[5].replace("||", "\n")+","+arr_Acode[6]+","+arr_Acode[7]
								+","+Result+","+MyName+","+"11"+","+arr_Acode[10]+","+arr_Acode[11]);
				startActivity(its);
			}
		});

		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v,
					int position, long id) {

				Alist = Clist.toString().split("<br>");
				final String[] arr_Acode = Alist[position].split(",");
				// 작성자 본인이거나 레벨 3인 경우에만 관리 메뉴 표시
				if(arr_Acode[1].equals(Result)||MyLevel.equals("3")){

					// The edit extra uses fields 12 and 13, so this menu expects rows with at
					// least 14 fields.
					new AlertDialog.Builder(View_together.this)
					.setTitle(txt_name+" 관리")
					.setPositiveButton("수정하기", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
							Intent its=new Intent(View_together.this, Write_recompose.class);
							its.putExtra("msg", arr_Acode[0]+","+arr_Acode[3]+","+arr_Acode[5].replace("||", "\n")
									+","+arr_Acode[6]+","+"11"+","+arr_Acode[12]+","+arr_Acode[13]);
							startActivity(its);
							finish();
						}
					})
					.setNeutralButton("삭제하기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

							new AlertDialog.Builder(View_together.this)
							.setTitle("삭제 하시겠습니까?")
							.setPositiveButton("삭제하기", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									func_opt.DownloadHtml(func_opt.k_html+"/m_together_del.php?m_Code="+arr_Acode[0]+"&m_Type=1");
									// Reloading page 1 after the delete request resets paging and
									// the list to the full view, even when a search was shown.
									db("전체");
									Toast.makeText(View_together.this, "게시물 삭제가 완료 되었습니다.",Toast.LENGTH_SHORT).show();
								}
							})
							.setNegativeButton("취소", null)
							.show();
						}       
					}).setNegativeButton("취소", null).show();
				}

				return true;
			}
		});
	}
	public void ChangePackage(int Package){
		mPackage=Package;
	}
	/**
	 * Locks paging, then after 500 ms downloads page_num for the current db_mode and appends its
	 * rows to arGeneral and Clist without clearing them. The Runnable runs on the thread that
	 * created the Handler.
	 */
	public void ChangePage(){
		mLockListView=true;//중간에 접근불가능하도록 적용
		Runnable run = new Runnable() {
			@Override
			public void run() {
				String cate1 = func_opt.DownloadHtml(db_mode.equals("검색")
						? func_opt.k_html+"/m_together_search.php?n="+func_opt.myEncoder(search)+"&m_Page="+page_num
						: func_opt.k_html+"/m_together_Contents_list.php?m_Page="+page_num).trim();
				Blist=(cate1.trim()).split("<br>");
				// An error or empty page leaves the lock set; the retry button calls ChangePage
				// again with the same page_num.
				if(cate1.replace("\n", "").replace("null", "").trim().equals("error")||cate1.replace("\n", "").replace("null", "").trim().equals("")){
					func_opt.pdialog_off();
					Toast.makeText(View_together.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
					new AlertDialog.Builder(View_together.this)
					.setTitle("함께사는세상 새로고침")
					.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							func_opt.pdialog_on(View_together.this, "로딩 중");
							ChangePage();
						}
					}).setNegativeButton("취소", null).show();
					return;
				}

				Log.e("fffff", Blist.length+"");
				int Blist_check;
				if(Blist.length==11){//11개로 나뉜 경우 마지막 항목은 제외
					Blist_check=Blist.length-1;
				}
				else{
					Blist_check=Blist.length;
				}
				for(int i=0;i<Blist_check;i++){
					user_arr=Blist[i].trim().split(",");
					Log.e("fffff", "-"+user_arr[0].length()+"-");
					MysItem mi = new MysItem(user_arr[1],user_arr[2],user_arr[5].replace("||","\n"),
							user_arr[4],user_arr[3]+","+user_arr[6]+",0,"+user_arr[0]+",/together,"+user_arr[7]+","+user_arr[8]+","+user_arr[10]);
					arGeneral.add(mi);
					Clist.append(Blist[i]).append("<br>");
				}
				// Runs only after all rows have been appended, so the adapter and Clist stay the
				// same length.
				MyAdapter.notifyDataSetChanged();
				mLockListView=false;//중간에 접근불가능하도록 해제
				func_opt.pdialog_off();
			}
		};
		Handler h = new Handler();
		h.postDelayed(run, 500);
	}


	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// With 10 items and 6 visible, count is 4, and the condition holds once the first visible
		// index reaches 4, that is, when the last item is on screen.
		int count=totalItemCount - visibleItemCount;
		Log.e("xxxxxxxxxxxxxx", firstVisibleItem+"-"+count+"-"+0);
		if(firstVisibleItem>=count && totalItemCount!=0 && mLockListView==false){//로딩이 끝난 상태라면
			Log.e("xxxxxxxxxxxxxx",Blist.length+" -pass- "+Clist.length());
			// Only a previous load that split into exactly 11 pieces is taken to have a following
			// page; fewer pieces end paging.
			if(Blist.length==11){//다음 페이지가 있는 경우
				Log.e("xxxxxxxxxxxxxx","pass2");
				page_num=page_num+1;
				func_opt.pdialog_on(View_together.this, "로딩 중");
				ChangePage();
			}
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}
}
