/*
 * Shows one board post handed over as a comma-joined "msg" extra and lets the user read its
 * replies, add new ones, and edit, delete or copy existing ones. onCreate splits the extra into
 * who_is, picks the image folder and reply page prefix from the board kind in who_is[10], fills
 * the views, then calls db(). db() fetches the reply list, keeps the raw rows in Blist and
 * rebuilds the adapter, and ChangePackage then attaches click handlers that look rows up in Blist
 * by list position. who_is, img_room and reply_room must be set before db() runs. Posting a reply
 * reloads through db() on success; edit and delete always reload. Image saving runs on a
 * background thread through img_down, which reads the aURL field set by the dialog's download
 * button.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Screen for one post and its replies; every server call builds its URL from func_opt.k_html plus
 * reply_room or img_room.
 */
public class Write_reply extends Activity {
	
		Button map;
 		String[] mappoint2;
 		TextView title_tx;
 		String call;
 		WebView WebView_img;
 		boolean net;
	 	private ClipboardManager clipboard;
	 	
		 String my_level;
		 /**
		  * Board kind code copied from who_is[10]; it is set on every branch of the board switch.
		  */
		 String reply_num; 
		 TextView date_tx,content_tx,name_tx;
		 String sajin_name;
		 
	     /**
	      * 0 while the original post is shown, 1 while the reply pane is shown; reply_mode flips
	      * it.
	      */
	     int reply_check=0; 
	     /**
	      * who_is indices used here: 0 post code, 1 author image name, 2 author name, 4 "date
	      * time", 5 content, 6 "1" when the post has an image, 8 and 9 user code and name, 10
	      * board kind, 11 image extension, 12 back target. Blist holds the raw reply rows from the
	      * last db() call.
	      */
	     String[] who_is,Blist,klist;
	 	 String who="",blist="";
	 	 TextView tv;
	 	 ImageView yourimg,b_img,suda_img_main;
	 	 ListView list,cl; 
	 	 ListView editHtml2;
	 	 EditText editHtml;
	 	 WordDBHelper mHelper; 
	 	 LinearLayout cw;  
	 	 EditText msg_text,f_item;
	 	 Button reple_bt;
		 /**
		  * img_room is the path prefix for post images and reply_room is the prefix for every
		  * reply page; both are chosen in onCreate.
		  */
		 String img_room,reply_room,Result,reply_list; 
		 MysListAdapterr MyAdapter;
		 int mPackage; 
		 ArrayAdapter<MysItemr> MysListAdapter;
		 ArrayList<MysItemr> arGeneral;
		 ImageButton btnDownload;
		 InputMethodManager mImm;
		 
		 /**
		  * Written on the UI thread by the download button and read by the img_down thread.
		  */
		 URL aURL=null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
 		setContentView(R.layout.suda_reply_view);
 		name_tx=(TextView)findViewById(R.id.myname);
 		cw=(LinearLayout)findViewById(R.id.chatWrite); 
 		list=(ListView)findViewById(R.id.chatListview); 
 		content_tx = (TextView)findViewById(R.id.content); 
		date_tx = (TextView)findViewById(R.id.mytime);
  		msg_text = (EditText)findViewById(R.id.msg_text);
  		reple_bt = (Button)findViewById(R.id.reple_bt);  
  		map = (Button)findViewById(R.id.map);
  		suda_img_main = (ImageView)findViewById(R.id.suda_img);
  		  
 	 	mHelper=new WordDBHelper(this);
 	 	SharedPreferences prefs = getSharedPreferences("PrefName",
				Activity.MODE_PRIVATE);
		// A level of "3" lets this user edit or delete any reply, not only their own.
		my_level = prefs.getString("level", "");
		String m_reple = prefs.getString("reply", "");
 		
		
		// The reply button and the list are made visible only when the stored "reply" preference
		// is "1"; otherwise they keep their layout visibility.
		if(m_reple.equals("1")){
 			reple_bt.setVisibility(View.VISIBLE); 
 			list.setVisibility(View.VISIBLE);
 		}
  		
  		
 		Intent intent=new Intent(getIntent());
		who = intent.getStringExtra("msg");
		// The split is on every comma, so commas inside text must arrive as "&#44;", which is
		// turned back into "," before display. The log below reads index 11, so a message with
		// fewer than 12 fields throws before anything is shown.
		who_is = who.split(",");
		
		Log.e("who_is",who_is[0] + "--"+who_is[1] + "--"+who_is[2] + "--"+who_is[3] + "--"+who_is[4] + "--"+who_is[5] 
				+ "--"+who_is[6] + "--"+who_is[7] + "--"+who_is[8] + "--"+who_is[9] + "--"+who_is[10] + "--"+who_is[11]);
 		
		//게시판 종류(who_is[10])에 따라 이미지 경로와 댓글 페이지를 정한다
		if(who_is[10].equals("1")){
 			reply_num=who_is[10];
 	 		img_room="/suda_img/";
 	 		reply_room="/m_suda";
 	 		sajin_name="앨범방";
 		}else if(who_is[10].equals("2")){
 			reply_num=who_is[10];
 	 		img_room="/Board_img/";
 	 		reply_room="/m_Board";
 	 		sajin_name="분실물센터";
 		}else if(who_is[10].equals("11")){
 			// Only board "11" shows the map button.
 			map.setVisibility(View.VISIBLE);
 			reply_num=who_is[10];
 	 		img_room="/together_img/";
 	 		reply_room="/m_together";
 	 		sajin_name="함께하는세상";
 		}else if(who_is[10].equals("3")){
 			reply_num=who_is[10];
 	 		img_room="/Notice_img/";
 	 		reply_room="/m_Notice";
 	 		sajin_name="소식알림";
 		}else if(who_is[10].equals("7")){
 			reply_num=who_is[10];
 	 		img_room="/photo_img/";
 			reply_room="/m_photo";
 			sajin_name="단체앨범";
 		}else if(who_is[10].equals("5")){
 			reply_num=who_is[10];
 	 		img_room="/spot_study_img/";
 			reply_room="/m_spot_study";
 			sajin_name="체험캠프";
 		}
 		else if(who_is[10].equals("6")){
 			reply_num=who_is[10]; 	 		
 			// For board "6" and the fallback branch, img_room is a download script query, so the
 			// image URL becomes ".../download_file.php?c=<post code>-org.<ext>".
 			img_room="/notification/weekend_study/download_file.php?c=";
 			reply_room="/m_weekend_study";
 			sajin_name="교육계획";
  		}else if(who_is[10].equals("12")){
 			reply_num=who_is[10]; 	 		
 			img_room="/freeboard_img/";
  			reply_room="/m_freeboard";
  			sajin_name="자유게시판";  			 
 		}else if(who_is[10].equals("13")){
 			reply_num=who_is[10]; 	 		
 			img_room="/boss_img/";
  			reply_room="/m_boss";
  			sajin_name="관장게시판";  			 
 		}else{ 
 			reply_num=who_is[10]; 	 		
 			img_room="/notification/home_correspondence/download_file.php?c=";
  			reply_room="/m_Home";
  			sajin_name="가정통신문";
 			
 		}
		
  		clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
 		yourimg=(ImageView) findViewById(R.id.myimg);
 		// The author picture comes from "/image/<who_is[1]>.png".
 		ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/image/"+who_is[1]+".png",yourimg);
 		
 		//글의 위치를 지도로 보기
 		map.setOnClickListener(new View.OnClickListener(){
 			@Override
 			public void onClick(View arg0) {
 				// Fetches the post's content row and splits it on commas; fields 12, 13 and 5 are
 				// joined and passed to kid_location as "arr_map", together with "life" set to "2".
 				String cate1= func_opt.DownloadHtml(func_opt.k_html+reply_room+"_Contents_list.php?m_Contents_no="+who_is[0]);
 				Log.e("dddd",func_opt.k_html+reply_room+"_Contents_list.php");
 				String[] mappoint=cate1.split(",");
 				Intent j=new Intent(Write_reply.this,kid_location.class);
 				j.putExtra("life", "2");
 				j.putExtra("arr_map",mappoint[12]+","+mappoint[13]+","+mappoint[5]);
 				startActivity(j);
 			}
 		});
 		
 		// Image URL example: board "1", post code "57", extension "jpg" gives k_html +
 		// "/suda_img/57-org.jpg".
 		if(who_is[6].equals("1")){
 		 	ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+img_room+who_is[0]+"-org."+who_is[11],suda_img_main);
 		 }else{
 			suda_img_main.setVisibility(View.GONE);
 		 }
 		
 		name_tx.setText(who_is[2].replace("&#44;",","));
 		content_tx.setText(who_is[5].replace("&#44;",","));
		// who_is[4] must contain a space; without one, date_set[1] throws.
		String[] date_set = who_is[4].split(" ");
		date_tx.setText(date_set[0]+"  "+date_set[1]);
		
 		TextView stitle_tx = (TextView)findViewById(R.id.chat_you);
 		stitle_tx.setText(who_is[2].replace("&#44;",",")+"님의 " + sajin_name);
 		// Starting at 0 matches the button label, so the first tap on reple_bt opens the reply
 		// pane.
 		reply_check=0;   
		reple_bt.setText("댓글 쓰기/보기");
		reple_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View btn) {
				reply_mode();
			}
		});
		
		suda_img_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View btn) { 
 				 
 				final LinearLayout linear = (LinearLayout) View
						.inflate(Write_reply.this,R.layout.webview_popup, null);
 				WebView_img=(WebView)linear.findViewById(R.id.WebView_img);
 				 
 				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(Write_reply.this);
 				chooseDlg.setTitle(sajin_name + " 사진");
 				chooseDlg.setView(linear);
 				chooseDlg.setPositiveButton("다운로드", new DialogInterface.OnClickListener() {
 					@Override
 					 public void onClick(DialogInterface dialog, int whichButton) { 
 						// If the URL is malformed, aURL keeps whatever value it held before and
 						// the thread still starts.
 						try {
							aURL = new URL(func_opt.k_html+img_room+who_is[0]+"-org."+who_is[11]);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
						// This progress dialog is closed in img_down's finally block.
						func_opt.pdialog_on(Write_reply.this, "사진다운로드 중입니다.\n 잠시 기다려주세요");
						img_down runnable = new img_down();
						Thread thread = new Thread(runnable);
						thread.setDaemon(true); 
						thread.start();
 					}
 				});
 				
 				chooseDlg.setNegativeButton("취소", null);
 				
 				chooseDlg.show(); 
 				
 				// This dialog is closed by onPageFinished; any exception from closing it is
 				// ignored.
 				func_opt.pdialog_on(Write_reply.this, "사진 로드 중입니다.\n 잠시 기다려주세요");
 				
 				WebView_img.getSettings().setJavaScriptEnabled(true);
 				WebView_img.getSettings().setLightTouchEnabled(true);
 				WebView_img.getSettings().setBuiltInZoomControls(true);
 				 
 				WebView_img.setWebViewClient(new WebViewClient() {
 					@Override
 					public void onPageFinished(WebView view, String url) {
                        try{
                        	func_opt.pdialog_off();
                        }catch(Exception e){}
                    } 
 					
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) { 
						Toast.makeText(Write_reply.this, "로딩오류:"+description,
								Toast.LENGTH_SHORT).show();
					}
				});

 				WebView_img.loadUrl(func_opt.k_html+img_room+who_is[0]+"-org."+who_is[11]);
				 
			}
		});
		
		//댓글 목록 새로고침
		Button re = (Button)findViewById(R.id.re);
   		re.setOnClickListener(new View.OnClickListener() {
			public void onClick(View btn) {
				db();
			}  
		});
		
		Button reply_in = (Button)findViewById(R.id.msg_send);
   		reply_in.setOnClickListener(new View.OnClickListener() {
			public void onClick(View btn) { 
				
				// The caret is moved to the end and the keyboard is hidden before the text is
				// read.
				msg_text.setSelection(msg_text.length());
	            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(msg_text.getWindowToken(), 0);
	            
				String msg_data = msg_text.getText().toString();
				
				// Only an empty field is rejected; text made only of spaces passes this check.
				if(!(msg_data.length()>0)){ 
					Toast.makeText(Write_reply.this,"내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();
				}else{  
				try {
					
					// The reply is sent as query parameters: m_MC is the post code, m_UC is
					// who_is[8], and m_UN and m_Reply are the encoded name and message.
					String cate1=
					func_opt.DownloadHtml(func_opt.k_html+reply_room+"_reply.php?m_MC="+who_is[0]+"&m_UC="+who_is[8]+"&m_UN="+func_opt.myEncoder(who_is[9])+"&m_Reply="+func_opt.myEncoder(msg_data));
					
					// The response is normalised by removing "null" and newlines; only "1" reloads
					// the list. The field is cleared on any reply without an exception, but an
					// exception leaves the typed text in place.
					if(cate1.replace("null", "").replace("\n", "").trim().equals("1")){
						db();
						Toast.makeText(Write_reply.this, "댓글이 등록 되었습니다.", Toast.LENGTH_SHORT).show(); 
					}
				    msg_text.setText("");
				} catch (Exception e) {
				} 
					
				}
			}  
		});
		// Initial load of the reply list.
		db();
	}
	
	/**
	 * Loads the post's original image over the same URL pattern as the main image, decodes it and
	 * puts it on b_img; on any IOException it shows icon_black instead.
	 */
	public void image(String post_code){
		 
        try  {
            URL aURL = new URL(func_opt.k_html+img_room+post_code+"-org."+who_is[11]);
            URLConnection conn = aURL.openConnection();
            conn.connect();
             
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            Bitmap bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
 
            b_img.setImageBitmap(bm);
 
        } catch (IOException e)  {
        	
        	b_img.setImageResource(R.drawable.icon_black);
  
            }
		
	}	
	
	/**
	 * The list URL has no underscore after reply_room, so "/m_suda" gives
	 * "/m_sudaReply_list.php?m_Code=<post code>". A normalised reply of "error" shows a toast and
	 * closes the screen.
	 */
	public void db(){
		 
		  
	     arGeneral=new ArrayList<MysItemr>();

			String cate1=
			func_opt.DownloadHtml(func_opt.k_html+reply_room+"Reply_list.php?m_Code="+who_is[0]);
			Log.e("fffffffff", func_opt.k_html+reply_room+"Reply_list.php?m_Code="+who_is[0]);
			 
			Log.e("aaa", cate1);
			// Blist is assigned before the error check, so the click handlers always read the rows
			// from the latest response.
			Blist=cate1.split("<br>");
			if(!cate1.replace("\n", "").replace("null", "").trim().equals("error")){
			arGeneral.clear(); 
			MyAdapter = new MysListAdapterr(this, R.layout.suda_reply_content, arGeneral);
	        // The last piece after the final "<br>" is skipped. For example, "r1<br>r2<br>" splits
	        // into three pieces and yields two items, so list positions match Blist indices.
	        for(int i=0;i<Blist.length-1;i++){
	        	  
   				String[] user_arr=Blist[i].trim().split(",");
 				
 				// Each row needs at least seven comma fields. The last argument is built as
 				// "field6,field5,0".
 				MysItemr mi=new MysItemr( user_arr[2],user_arr[3],user_arr[4], user_arr[5],user_arr[6]+","+user_arr[5]+",0");
 				arGeneral.add(mi);
 				
	        }
	        list.setAdapter(MyAdapter);
	        list.clearChoices();
	        MyAdapter.notifyDataSetChanged(); 
	        ChangePackage(0);
			
			}else{
				Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	
	/**
	 * Stores Package in mPackage and re-attaches both list listeners after every reload.
	 */
	public void ChangePackage(int Package) { 
 		mPackage = Package;
 			
 			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {  
	 				
	 				// Row fields used: 0 reply code, 1 sent in the delete call, 2 author user
	 				// code, 4 content.
	 				final String[] arr_Acode  = Blist[position].split(",");
		     
	 					// 작성자 본인이거나 레벨 3 사용자만 수정/삭제 가능
	 					if (arr_Acode[2].equals(who_is[8]) || my_level.equals("3")) { 
 				        		
 								new AlertDialog.Builder(Write_reply.this).setTitle(
										"댓글 관리").setPositiveButton("수정하기",
										new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int whichButton) { 
													
														final LinearLayout linear = (LinearLayout) View.inflate(Write_reply.this,
																R.layout.grop_chat, null);
													
														f_item = (EditText) linear.findViewById(R.id.f_item);			
														// The existing text is prefilled with its escaped
														// commas restored.
														f_item.setText(arr_Acode[4].replace("&#44;", ","));
														new AlertDialog.Builder(Write_reply.this).setTitle("댓글 수정")
																.setView(linear)
																.setPositiveButton("수정하기",
																		new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int position) {
													 
														String reply_content = f_item.getText().toString();
														
														// An edit always sends m_Type=0 along with the reply
														// code and the encoded new text.
														String				cate1 = func_opt.DownloadHtml(func_opt.k_html+reply_room+"_update.php?m_Code="+arr_Acode[0]+"&m_Type=0&m_Content="+func_opt.myEncoder(reply_content)); 
														Log.e("zxzzzzzzzzz", func_opt.k_html+reply_room+"_update.php?m_Code="+arr_Acode[0]+"&m_Type=0&m_Content="+func_opt.myEncoder(reply_content));
														// The list reloads before the result is checked, so
														// it refreshes on both success and failure.
														db();
														if (cate1.replace("\n", "").replace("null", "").trim().equals("1")) {
 															Toast.makeText(Write_reply.this, "댓글 수정이 완료 되었습니다.",
			 																Toast.LENGTH_SHORT).show();
															} else{
 																	Toast.makeText(Write_reply.this,"접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
															}
														}
													})
													.setNegativeButton("취소",null).show();
											
										}
									})
							.setNeutralButton("삭제하기",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int whichButton) {
											
														new AlertDialog.Builder(Write_reply.this).setTitle("삭제 하시겠습니까?")
	.setPositiveButton("삭제하기",new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			
			// m_MCode is the literal "0" followed by field 1, so field 1 "57" is sent as "057".
			String				cate1 = func_opt.DownloadHtml(func_opt.k_html+reply_room+"_del.php?m_Code="+arr_Acode[0]+"&m_MCode=0"+arr_Acode[1]); 
											
 								db();
			
			if (cate1.replace("\n", "").replace("null", "").trim().equals("1")) {
				Toast.makeText(Write_reply.this, "댓글 삭제가 완료 되었습니다.",
						Toast.LENGTH_SHORT).show();
			} else{
				Toast.makeText(Write_reply.this,"접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
	
			}
		}
	})
.setNegativeButton("취소",null).show();
															
										}
									}).setNegativeButton("취소", null).show();
	 			        		  
					        }
 	 			}
				});
 			
 			// A long press offers to copy the reply content. Returning true consumes the event, so
 			// the item click handler does not also run.
 			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
 				 
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					final String[] arr_Acode  = Blist[position].split(",");
					  
					popClipfunc(arr_Acode[4].replace("&#44;", ","));
 	 
					return true;
				}
			});
 	 }
	
	
	/**
	 * Switches between the original post view and the reply pane, keeping the state in
	 * reply_check. On return to the post, the image is shown again only when who_is[6] is "1".
	 */
	public void reply_mode() {
		
		RelativeLayout reple_btview = (RelativeLayout) findViewById(R.id.mymsglayout);
		
		if(reply_check==0){
			reple_btview.setVisibility(View.GONE);
			cw.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
			suda_img_main.setVisibility(View.GONE);
			content_tx.setVisibility(View.GONE);
			reply_check=1;
			reple_bt.setText("원문 보기");
			
		}else {
			if(who_is[6].equals("1")){
				suda_img_main.setVisibility(View.VISIBLE);
			}else{
				suda_img_main.setVisibility(View.GONE);
			}
			content_tx.setVisibility(View.VISIBLE);
			reple_btview.setVisibility(View.VISIBLE);
			cw.setVisibility(View.GONE);
 			reple_bt.setText("댓글 쓰기/보기");
			reply_check=0;
		}
		
	}
	
	
	/**
	 * Only the first entry of R.array.clipboard_items copies; any other choice just closes the
	 * dialog.
	 */
	private void popClipfunc(final String text) {  
		new AlertDialog.Builder(this).setItems(R.array.clipboard_items, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			switch(which)
    			{
    				case 0:	if (text != null) { copyToClipboard(text);
    				}
    					break;
    				default:
    					break;
    			}
    		}
    	}).show();
    }
	
	 
	/**
	 * Uses the android.text.ClipboardManager obtained in onCreate, so this requires onCreate to
	 * have run.
	 */
	private void copyToClipboard(String s) {  
		clipboard.setText(s);  
	}  
 	
	/**
	 * Runs on a daemon thread. It saves the image at aURL to "sdcard/" + who_is[6] + a ten-digit
	 * yyMMddHHmm stamp + ".png", copying one byte at a time.
	 */
	class img_down implements Runnable {

		@Override
		public void run() {
			String mPath = null;
			try  {
	            
				 SimpleDateFormat formatter = new SimpleDateFormat ( "yyMMddHHmm", Locale.KOREA );
				 Date currentTime = new Date ();
				 String dTime = formatter.format ( currentTime );
				 HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
				 conn.setDoInput(true);
				 conn.connect();
				 InputStream is = conn.getInputStream();
				
				 // mPath is set only after the connection opens, so a connection failure leaves it
				 // null and no media scan is requested.
				 mPath ="sdcard/"+who_is[6]+dTime+".png";
				 
				 File f = new File(mPath);
				 // createNewFile returns false when the file already exists, so a second save in
				 // the same minute writes nothing.
				 if (f.createNewFile()) {
				
					 FileOutputStream fos = new FileOutputStream(mPath);
				
					 int ch = 0;
					 while ((ch = is.read()) != -1) {
					 	fos.write(ch);
					 }
					 fos.close();
				 }
			            
			        } catch (IOException e) {
			        	func_opt.pdialog_off();
				        Thread.interrupted();
				            System.out.println("IOException 예외 발생");
				        }finally{
				        	// Runs on success and failure alike, closing the download dialog and
				        	// then asking the media scanner to index the saved file.
				        	func_opt.pdialog_off();
				        	BroadcastReceiver mReceiver = null;
				        	  
						    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
						    intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
						    intentFilter.addDataScheme("image"); 
						    registerReceiver(mReceiver, intentFilter);
						    if (mPath != null) sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPath))));
						    
				        	Thread.interrupted();
				        }

		}

			
		}
	

	/**
	 * Sends a reply using the same _reply.php URL, but encodes the message and who_is[9] as EUC-KR
	 * with URLEncoder instead of func_opt.myEncoder.
	 */
	class BackRunnables implements Runnable {

		@Override
		public void run() {
			String info_s = null;
			String name_s = null;
			try {
				info_s = URLEncoder.encode(msg_text.getText().toString(),"euc-kr");
				name_s = URLEncoder.encode(who_is[9].toString(),"euc-kr");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

				if(func_opt.DownloadHtml(func_opt.k_html+reply_room+"_reply.php?m_MC="+who_is[0]+"&m_UC="+who_is[8]+"&m_UN="+name_s+"&m_Reply="+info_s).replace("null", "").replace("\n", "").trim().equals("1")){
 		Thread.interrupted();
				}else{
 				 		Thread.interrupted();
				}
			}

			
		}

	
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		   if (keyCode == KeyEvent.KEYCODE_BACK) {
			   
			   // who_is[12] requires at least 13 fields. "0" simply closes this screen; any other
			   // value opens Tab with arg "4" and then closes.
			   if(who_is[12].equals("0")){
					finish();
				}else{
					Log.e("whois", who_is[12]);
					Intent j=new Intent(Write_reply.this,Tab.class);
  					j.putExtra("arg","4");
				    startActivity(j);
				    finish();
				}
		   }
		   return super.onKeyDown(keyCode, event);
	 	}
	
}
