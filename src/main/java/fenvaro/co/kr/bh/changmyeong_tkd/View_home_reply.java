/*
 * Shows one post from one of several boards and lets the user read, write, edit, delete and copy
 * its replies. The post arrives as a single comma-separated intent extra; onCreate splits it into
 * who_is, picks the server image folder (img_room) and reply script prefix (reply_room) from the
 * board type, sets up the main image or attachment button, and calls db() to fetch the reply list.
 * db() rebuilds the adapter and calls ChangePackage, which attaches the click (edit or delete) and
 * long-press (copy) handlers to the list rows. Attachments are saved on daemon threads: img_down
 * saves a picture, and img_down1 saves a file with progress and then posts to handler, which shows
 * the saved image or offers a viewer. who_is, img_room, aURL, conn, mPath, progressDialog and
 * conn_check are shared between the UI thread and these workers.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * All network requests for the reply list and reply changes go through func_opt.DownloadHtml and
 * are called directly from click handlers and onCreate. Only the two attachment downloads run on
 * their own threads.
 */
public class View_home_reply extends Activity {
	TextView name_tx,title_tx,content_tx,date_tx;
	ImageButton btnDownload;
	EditText editHtml,f_item;
	/**
	 * my_level comes from shared preferences. The value "3" lets the user manage every reply, not
	 * just their own.
	 */
	String Result,call,my_level;
	ListView editHtml2,cl;
	Button reple_bt,attach_bt;
	/**
	 * Blist holds the raw reply rows from the last db() call, split on "<br>". ChangePackage
	 * indexes it by list position, so it must stay in the same order as the adapter.
	 */
	String[] Blist,klist;
	LinearLayout cw;
	String blist="";
	ImageView b_img,suda_img_main;
	/**
	 * conn is opened on the UI thread by the attachment click and then read by img_down1. A new
	 * download replaces it before the thread starts.
	 */
	HttpURLConnection conn;
	private ProgressDialog progressDialog = null;
    /**
     * conn_check is 1 from the start of an attachment download until img_down1 finishes or the
     * handler's WebView finishes loading. The back key reads it together with record field 12.
     */
    int mPackage,conn_check=0;
    /**
     * mPath is the local file that img_down1 writes and the handler later opens. img_room and
     * reply_room are path fragments appended to func_opt.k_html.
     */
    String mPath,img_room,reply_room,file_name;
    ListView list;
	WordDBHelper mHelper;
    ArrayList<MysItemr> arGeneral;	
    TextView tv;
    InputMethodManager mImm;
    MysListAdapterr MyAdapter;
    EditText msg_text;
    String who="";
    ArrayAdapter<MysItemr> MysListAdapter;
    boolean net;
    /**
     * reply_check is 0 while the original post is shown and 1 while the reply view is shown.
     * reply_mode flips it.
     */
    int reply_check;
    private ClipboardManager clipboard;
    /**
     * who_is is the split intent record. Every handler and worker in this activity reads from it,
     * and none of them writes to it.
     */
    String[] who_is;
    String sajin_name,reply_list,reply_num;
    /**
     * aURL is set on the UI thread before img_down starts, and img_down opens it.
     */
    URL aURL = null;
    WebView WebView_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {               
        super.onCreate(savedInstanceState);
        setContentView(R.layout.suda_home_view);
        name_tx = (TextView)findViewById(R.id.myname);
        cw = (LinearLayout)findViewById(R.id.chatWrite);
        list = (ListView)findViewById(R.id.chatListview);
        content_tx = (TextView)findViewById(R.id.content);
		date_tx = (TextView)findViewById(R.id.mytime);
		msg_text = (EditText)findViewById(R.id.msg_text);       
        reple_bt = (Button) findViewById(R.id.reple_bt);                  
        attach_bt = (Button) findViewById(R.id.attach_bt);  
        suda_img_main =(ImageView)findViewById(R.id.suda_img);
    	mHelper = new WordDBHelper(View_home_reply.this);
		// The "reply" preference set to "1" makes the reply button and list visible at start. For
		// any other value they keep the visibility given in the layout.
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
		my_level = prefs.getString("level", "");
		if(prefs.getString("reply", "").equals("1")){
			reple_bt.setVisibility(View.VISIBLE);
			list.setVisibility(View.VISIBLE);
		}                      		
    	
    	Intent ir = getIntent();
        who = ir.getStringExtra("msg");  
        // The "msg" extra is one comma-separated record, and commas inside text arrive as "&#44;"
        // so this split keeps field positions. Fields read below: 0 post code, 1 profile image
        // name, 2 name, 4 date and time, 5 content, 6 attachment mode, 8 and 9 user code and name,
        // 10 board type, 11 file extension and 12 back-key mode. The record needs at least 13
        // fields or a later index throws.
        who_is=who.split(",");   
        
        // The board type in field 10 selects both server paths. For example, type "2" loads images
        // from k_html + "/Board_img/" and posts replies to k_html + "/m_Board_reply.php", and db()
        // reads from k_html + "/m_BoardReply_list.php".
        if (who_is[10].equals("1")) {
        	reply_num=who_is[10];
        	img_room = "/suda_img/";
        	reply_room = "/m_suda";
        	sajin_name = "앨범방";
        } else if (who_is[10].equals("2")){
        	reply_num=who_is[10];
        	img_room = "/Board_img/";
        	reply_room = "/m_Board";
        	sajin_name = "게시판";  
        }
        else if (who_is[10].equals("3")){
        	reply_num=who_is[10];
        	img_room = "/Notice_img/";
        	reply_room = "/m_Notice";
        	sajin_name = "알림장";
        }        
        else if (who_is[10].equals("6")){
        	reply_num=who_is[10];
        	// Document extensions are fetched through a download script that takes the post code
        	// after "c=". The attachment URL then becomes ".../download_file.php?c=" followed by
        	// field 0, and every other extension is read from a plain folder.
        	if(who_is[11].equals("hwp") || who_is[11].equals("gul")||who_is[11].equals("pdf")||
                   who_is[11].equals("xls") || who_is[11].equals("doc") || who_is[11].equals("pptx")
                   || who_is[11].equals("ppt") || who_is[11].equals("xlsx")){
                    img_room = "/notification/weekend_study/download_file.php?c=";
                 }else{            
            	img_room = "/weekend_study_file/";
                 }      	
        	reply_room = "/m_weekend_study";
        	sajin_name = "교육계획";
        	file_name = "교육계획";
        }
        else if (who_is[10].equals("9")){
        	reply_num=who_is[10];
        	img_room = "/Media_file/";
        	reply_room = "/m_Media";
        	sajin_name = "미디어";
        	file_name = "미디어";
        }
        else if (who_is[10].equals("8")){//도장소개
        	Log.e("showkids", "showkids");
        	reply_num=who_is[10];
        	reply_room = "/m_showkids";
        	sajin_name = "도장소개";
        	file_name = "도장소개";
              
               // Same extension rule as type "6", but pointing at this board's download script or
               // image folder.
               if(who_is[11].equals("hwp") || who_is[11].equals("gul")||who_is[11].equals("pdf")||
                       who_is[11].equals("xls") || who_is[11].equals("doc") || who_is[11].equals("pptx")
                       || who_is[11].equals("ppt") || who_is[11].equals("xlsx")){
                	   Log.e("if", who_is[11]);
                    img_room = "/notification/showkids/download_file.php?c=";
                 }else{      
                	 Log.e("else", who_is[11]);
                img_room = "/showkids_img/";      
                 }
            }
        else if (who_is[10].equals("10")){//어플소식
        	Log.e("document", "document");
        	reply_num=who_is[10];
        	reply_room = "/m_document";
        	sajin_name = "어플소식";
        	file_name = "어플소식";
              
               // Same extension rule for type "10", with its own script and folder.
               if(who_is[11].equals("hwp") || who_is[11].equals("gul")||who_is[11].equals("pdf")||
                       who_is[11].equals("xls") || who_is[11].equals("doc") || who_is[11].equals("pptx")
                       || who_is[11].equals("ppt") || who_is[11].equals("xlsx")){
                	   Log.e("if", who_is[11]);
                    img_room = "/notification/document/download_file.php?c=";
                 }else{      
                	 Log.e("else", who_is[11]);
                img_room = "/Document_file/";      
                 }
            }
        else if (who_is[10].equals("13")){//관장게시판
        	Log.e("boss", "boss");
        	reply_num=who_is[10];
        	reply_room = "/m_boss";
        	sajin_name = "관장게시판";
        	file_name = "관장게시판";
              
               // Same extension rule for type "13", with its own script and folder.
               if(who_is[11].equals("hwp") || who_is[11].equals("gul")||who_is[11].equals("pdf")||
                       who_is[11].equals("xls") || who_is[11].equals("doc") || who_is[11].equals("pptx")
                       || who_is[11].equals("ppt") || who_is[11].equals("xlsx")){
                	   Log.e("if", who_is[11]);
                    img_room = "/notification/boss/download_file.php?c=";
                 }else{      
                	 Log.e("else", who_is[11]);
                img_room = "/boss_img/";      
                 }
            }
        else{ //가정통신문
        	// Every type value not matched above, including an empty one, falls back to this
        	// board's paths.
        	reply_num=who_is[10];
        	
        	   if(who_is[11].equals("hwp") || who_is[11].equals("gul")||who_is[11].equals("pdf")||
	                   who_is[11].equals("xls") || who_is[11].equals("doc") || who_is[11].equals("pptx")
	                   || who_is[11].equals("ppt") || who_is[11].equals("xlsx")){
                img_room = "/notification/home_correspondence/download_file.php?c=";
               }
               else{
               img_room = "/Home_file/";
               }             	
        	reply_room = "/m_Home";        	
        	sajin_name = "가정통신문";
        	file_name = "문서";
        }		
        // A png or jpg extension shows the main image at folder + code + "." + ext and hides the
        // attachment button. The mode check below may reload it from a different file.
        if (who_is[11].equals("png") || who_is[11].equals("jpg")) {
    		suda_img_main.setVisibility(View.VISIBLE);
            ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+img_room+who_is[0]+"."+who_is[11], suda_img_main);
    		attach_bt.setVisibility(View.GONE);
    	}
    	
    		// The clipboard must be set here before any long press, because copyToClipboard uses
    		// it without a check.
    		clipboard = (ClipboardManager)this.getSystemService(CLIPBOARD_SERVICE);

    		Log.e("who_is[6]", who_is[6] + "------" +who_is[1]+"---"+who_is[0]+"---"+who_is[11]);  	
    		
    		ImageView yourimg = (ImageView)findViewById(R.id.myimg);
    	    // The writer's profile picture is loaded from k_html + "/image/" + field 1 + ".png".
    	    ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html+"/image/"+who_is[1]+".png", yourimg);

        	// The attachment mode in field 6 decides the display. Mode "2" with an image uses the
        	// plain file. Mode "1" with an image uses the "-org" file, e.g. code 57 and jpg gives
        	// folder + "57-org.jpg". Mode "0" hides both the image and the button. Any other mix
        	// shows the button labelled with the extension.
        	if (who_is[6].equals("2") && (who_is[11].equals("jpg") || who_is[11].equals("png"))){
        		Log.e("if",  func_opt.k_html + img_room + who_is[0] + "."+ who_is[11]);
        		suda_img_main.setVisibility(View.VISIBLE);
                ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html + img_room + who_is[0] + "." + who_is[11], suda_img_main);
        		attach_bt.setVisibility(View.GONE);
        	}else if (who_is[6].equals("1") && (who_is[11].equals("jpg") || who_is[11].equals("png"))){
        		Log.e("if",  func_opt.k_html + img_room + who_is[0] + "-org."+ who_is[11]);
        		suda_img_main.setVisibility(View.VISIBLE);
                ImageRepository.INSTANCE.setImageBitmap(func_opt.k_html + img_room + who_is[0] + "-org." + who_is[11], suda_img_main);
        		attach_bt.setVisibility(View.GONE);
        	}else if(who_is[6].equals("0")){
        		Log.e("else if", "else if");
        		attach_bt.setVisibility(View.GONE);
        		suda_img_main.setVisibility(View.GONE);
        	}else{
        		Log.e("else", "else");
        		Log.e("else_who_is[11]", who_is[11]);
        		attach_bt.setVisibility(View.VISIBLE);
        		attach_bt.setText(file_name +" 보기(터치)\n["+who_is[11]+"]");
        	}

	    // The comma escape "&#44;" is turned back into real commas only for display. The split
	    // above has already happened.
	    name_tx.setText(who_is[2].replace("&#44;", ","));
        content_tx.setText(who_is[5].replace("&#44;", ","));
        // Field 4 must hold at least one space, because the date and time parts are joined back
        // and date_set[1] throws without a second part.
        String[] date_set = who_is[4].split(" ");      
        date_tx.setText(date_set[0] + " " + date_set[1]);  
        
        TextView stitle_tx = (TextView)findViewById(R.id.chat_you);
        stitle_tx.setText(sajin_name);

        // The activity always starts in the original-post view, whatever state the button had
        // before.
        reply_check=0;
        reple_bt.setText("댓글 쓰기/보기");       
        
        reple_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				reply_mode();
			}
		});

        // Tapping the main image opens a zoomable WebView dialog on the same URL rule as the
        // display: "-org" for mode "1" with jpg or png, the plain file otherwise. Its Download
        // button saves that image through img_down.
        suda_img_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			          LinearLayout linear = (LinearLayout) View.inflate(View_home_reply.this, R.layout.webview_popup, null);
			          WebView_img = (WebView)linear.findViewById(R.id.WebView_img);
			          AlertDialog.Builder chooseDlg = new AlertDialog.Builder(View_home_reply.this);
			          chooseDlg.setTitle(sajin_name +" 사진");
			          chooseDlg.setView(linear);
			          chooseDlg.setPositiveButton("다운로드",
			                  new DialogInterface.OnClickListener() {
			              public void onClick(DialogInterface dialog, int whichButton) {
			                  try{
									// This choice must match the URL loaded into the WebView
									// below, so the saved file is the one the user sees.
									if(who_is[6].equals("1") && (who_is[11].equals("jpg") || who_is[11].equals("png"))){
							              Log.e("try_if", ""+aURL);
										   aURL = new URL(func_opt.k_html+img_room+who_is[0]+"-org."+who_is[11]);
									}else{
						              Log.e("try_else", ""+aURL);
									   aURL = new URL(func_opt.k_html+img_room+who_is[0]+"."+who_is[11]);
									}
								
			                  } catch (MalformedURLException e1) {
			                      e1.printStackTrace();
			                  }
			                  // This progress dialog is closed by img_down, in both its catch and
			                  // its finally.
			                  func_opt.pdialog_on(View_home_reply.this, "사진다운로드 중입니다.\n 잠시 기다려주세요");
			                  // The thread is a daemon, so a slow download does not keep the
			                  // process alive after the activity's other threads end.
			                  Runnable runnable = new img_down();
			                  Thread thread=new Thread(runnable);
			                  thread.setDaemon(true);
			                  thread.start();
			                  }
			              });
			          chooseDlg.setNegativeButton("취소",null);
			          chooseDlg.show();
					  // The WebViewClient turns this dialog off when the page finishes. A load
					  // error only shows a toast.
					  func_opt.pdialog_on(View_home_reply.this, "사진 로드 중입니다.\n 잠시 기다려주세요");
					    
					  WebView_img.getSettings().setJavaScriptEnabled(true);
					  WebView_img.getSettings().setLightTouchEnabled(true);
					  WebView_img.getSettings().setBuiltInZoomControls(true);
					  WebView_img.setWebViewClient(new WebViewClient(){
					     
					      public void onPageFinished(WebView view, String url) {
					          try{
					             func_opt.pdialog_off();
					          } catch (Exception e) {
					          }
					         }

							public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {

								Toast.makeText(View_home_reply.this, "로딩오류:" + description, Toast.LENGTH_SHORT).show();								
							}
					      
					  });
				      if(who_is[6].equals("1") && (who_is[11].equals("jpg") || who_is[11].equals("png"))){
			     		 WebView_img.loadUrl(func_opt.k_html + img_room + who_is[0] +"-org."+ who_is[11]);  
				      }
				      else{
				    	  WebView_img.loadUrl(func_opt.k_html + img_room + who_is[0] +"."+ who_is[11]);  
				      }
			}
		});
        
        // Audio and video are handed to an external player by their remote URL with type
        // "video/mp4". Every other extension is downloaded to the device by img_down1 and then
        // opened.
        attach_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {    
	            if(who_is[11].equals("mp4") || who_is[11].equals("mp3")){
	                Intent intent = new Intent();
	                intent.setAction(Intent.ACTION_VIEW);
	                intent.setDataAndType(Uri.parse(func_opt.k_html+img_room+who_is[0]+"."+who_is[11]), "video/mp4");
	                startActivity(intent);                                	
	            }else{
	            	// Setting this to 1 marks a download in progress. The back key checks it, and
	            	// img_down1's finally clears it.
	            	conn_check=1;
					try {
						 // This URL has no extension. With a document img_room it ends in
						 // "download_file.php?c=" + code, while for the other folders it is folder
						 // + code.
						 aURL = new URL(func_opt.k_html+img_room+who_is[0]);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					try {
						 // The connection is opened here, before the worker starts, because
						 // img_down1 reads directly from conn without opening one.
						 conn = (HttpURLConnection) aURL.openConnection();
						 conn.setDoInput(true);            
		                    //연결합니다.
		                    conn.connect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The Content-length header sets the progress bar maximum in bytes, the same
					// unit img_down1 reports; without it (-1) the dialog keeps its default maximum.
					int file_size = conn.getContentLength();
		    	    progressDialog = new ProgressDialog(View_home_reply.this);
		    	       // 프로그래스 다이얼로그의 스타일을 막대로..
		    	    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    	       // 다이얼로그의 설정 메세지
		    	    progressDialog.setMessage("파일을 다운로드 중입니다.\n  잠시만 기다려 주세요~");
		    	    // Progress values set by img_down1 are byte counts, measured against this
		    	    // maximum.
		    	    progressDialog.setMax(file_size);
		    	    progressDialog.show();   
                    // progressDialog must already exist when the thread starts, because img_down1
                    // updates and dismisses it.
                    Runnable runnable = new img_down1();
                    Thread thread = new Thread(runnable);
                    thread.setDaemon(true);
                    thread.start();
	            }
			}
		});

        // This button only reloads the reply list, with no other effect.
        Button re = (Button)findViewById(R.id.re);
        re.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				db();
			}
		});
   
        // Sending hides the keyboard first. Empty text gets a toast and no request.
        Button reply_in =(Button)findViewById(R.id.msg_send);
        reply_in.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				msg_text.setSelection(msg_text.length());
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(msg_text.getWindowToken(), 0);
				String msg_data = msg_text.getText().toString();
				if (msg_data.length() > 0) {      			    
					try {
				    	// The request carries the post code (field 0), the user code (field 8),
				    	// the encoded user name (field 9) and the encoded reply. A reply counts as
				    	// saved only when the response, after removing "null", newlines and
				    	// surrounding spaces, is exactly "1".
				    	String cate1 = func_opt.DownloadHtml(func_opt.k_html+reply_room+"_reply.php?m_MC="+who_is[0]+"&m_UC="+who_is[8]+"&m_UN="+func_opt.myEncoder(who_is[9])+"&m_Reply="+func_opt.myEncoder(msg_data));	
		        		if(cate1.replace("null", "").replace("\n", "").trim().equals("1")){ 
		        		db();
		        		Toast.makeText(View_home_reply.this, "댓글이 등록 되었습니다.", Toast.LENGTH_SHORT).show();
		        			}	
		        			// The text is cleared after any response, whether or not it was "1".
		        			// An exception from the request is swallowed and leaves the typed text
		        			// in place.
		        			msg_text.setText("");
						} catch (Exception e) {
						}

				}else{ Toast.makeText(View_home_reply.this, "내용을 입력해 주세요.", Toast.LENGTH_SHORT).show();}
			}
		});
        // This is the first load of replies. If the server answers "error", db() closes the
        // activity right away.
        db();
    }//온크리에이트 끝

    /**
     * image() synchronously loads the "-org.png" file for the given post code and decodes it into
     * b_img. An IOException shows the icon_black drawable instead.
     */
    public void image(String post_code){
		try {
		    URL aURL = new URL(func_opt.k_html+img_room+post_code+"-org.png");
		    URLConnection conn = aURL.openConnection();
		    conn.connect();
   
		    InputStream is = conn.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    Bitmap bm = BitmapFactory.decodeStream(bis);
   
		    bis.close();
		    is.close();          
		    b_img.setImageBitmap(bm);
   
		} catch (IOException e) {
			b_img.setImageResource(R.drawable.icon_black);
		}
	}
    
    /**
     * db() rebuilds arGeneral and a new adapter on every call, so edits and deletions take effect
     * by calling it again. It runs on the caller's thread.
     */
    public void db(){
        arGeneral = new ArrayList<MysItemr>();
        // The list script is reply_room + "Reply_list.php", e.g. "/m_NoticeReply_list.php" for
        // board type "3", with the post code as m_Code.
        String cate1 = func_opt.DownloadHtml(func_opt.k_html + reply_room + "Reply_list.php?m_Code="+ who_is[0]);
        Log.e("Reply_list.php", func_opt.k_html + reply_room + "Reply_list.php?m_Code="+ who_is[0]);
        Log.e("db_cate1", cate1);
    	// Blist is split before the error check, so ChangePackage always sees the rows of the
    	// latest response.
    	Blist=cate1.split("<br>");
    	// A response of "error", after removing newlines and "null", shows a toast and closes the
    	// activity.
    	if(!cate1.replace("\n", "").replace("null", "").trim().equals("error")){	
	        arGeneral.clear();
	        // The adapter wraps arGeneral itself, so rows added in the loop show up once
	        // notifyDataSetChanged runs.
	        MyAdapter = new MysListAdapterr(this, R.layout.suda_reply_content, arGeneral);    	        		 
		        // The loop skips the last element of the split. For example, "r1<br>r2<br>\n"
		        // gives three pieces and shows r1 and r2.
		        for(int i=0;i<Blist.length-1;i++){
		        // Each row is comma-separated and needs at least seven fields. Fields 2 to 6 fill
		        // the item, and the last argument is built as field 6 + "," + field 5 + ",0".
		        String[] user_arr=Blist[i].trim().split(",");
			        MysItemr mi = new MysItemr(user_arr[2],user_arr[3],user_arr[4],user_arr[5],user_arr[6] + ","+user_arr[5]+",0");
	                arGeneral.add(mi);
		        }
	        list.setAdapter(MyAdapter);
	        list.clearChoices();
	        MyAdapter.notifyDataSetChanged();    	        
	        // The click listeners are attached again after each reload, so they see the current
	        // Blist.
	        ChangePackage(0);
    	}
        else{
        	Toast.makeText(View_home_reply.this, "접속이 지연되었습니다. \n 다시 한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
        	finish();
        }
    }

    /**
     * Package is only stored in mPackage. The method's effect is to attach the two row listeners.
     */
    public void ChangePackage(int Package){
    mPackage = Package;
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
        // A position maps straight to Blist because db adds rows in the same order. The untrimmed
        // row is split here, unlike in db.
        final String[] arr_Acode = Blist[position].split(",");
        
        // Only the reply's writer (row field 2 equal to record field 8) or a level "3" user gets
        // the management dialog. For anyone else a tap does nothing.
        if (arr_Acode[2].equals(who_is[8]) || my_level.equals("3")) {
            new AlertDialog.Builder(View_home_reply.this)
                    .setTitle("댓글 관리")
                    .setPositiveButton("수정하기",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    LinearLayout linear = (LinearLayout) View
                                            .inflate(
                                                    View_home_reply.this,
                                                    R.layout.grop_chat,
                                                    null);
                                    f_item = (EditText) linear
                                            .findViewById(R.id.f_item);
                                    // The edit box is filled with the current reply text (row
                                    // field 4), with escaped commas restored.
                                    f_item.setText(arr_Acode[4].replace("&#44;", ","));

                                    new AlertDialog.Builder(
                                            View_home_reply.this)
                                            .setTitle("댓글 수정")
                                            .setView(linear)
                                            .setPositiveButton("수정하기",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int position) {
                                                            String reply_content = f_item
                                                                    .getText()
                                                                    .toString();
                                                            // The update script receives the reply code (row
                                                            // field 0), m_Type=0 and the encoded new text.
                                                            String cate1 = func_opt
                                                                    .DownloadHtml(func_opt.k_html
                                                                            + reply_room
                                                                            + "_update.php?m_Code="
                                                                            + arr_Acode[0]
                                                                            + "&m_Type=0"
                                                                            + "&m_Content="
                                                                            + func_opt
                                                                                    .myEncoder(reply_content));
                                                            Log.e("zxzzzzzzzzz",
                                                                    func_opt.k_html
                                                                            + reply_room
                                                                            + "_update.php?m_Code="
                                                                            + arr_Acode[0]
                                                                            + "&m_Type=0"
                                                                            + "&m_Content="
                                                                            + func_opt
                                                                                    .myEncoder(reply_content));
                                                            // The list reloads before the result is checked, so
                                                            // it refreshes whether or not the update succeeded.
                                                            db();
                                                            if (cate1
                                                                    .replace(
                                                                            "\n",
                                                                            "")
                                                                    .replace(
                                                                            "null",
                                                                            "")
                                                                    .trim()
                                                                    .equals("1")) {
                                                                Toast.makeText(
                                                                        View_home_reply.this,
                                                                        "댓글 수정이 완료되었습니다.",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else {
                                                                Toast.makeText(
                                                                        View_home_reply.this,
                                                                        "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton("취소",
                                                    null)
                                            .show();
                                }
                            })
                    .setNeutralButton("삭제하기",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    new AlertDialog.Builder(
                                            View_home_reply.this)
                                            .setTitle("삭제 하시겠습니까?")
                                            .setPositiveButton("삭제하기",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) {
                                                            // m_MCode is "0" followed by row field 1, joined as
                                                            // text. For example, field 1 "57" sends "057".
                                                            String cate1 = func_opt
                                                                    .DownloadHtml(func_opt.k_html
                                                                            + reply_room
                                                                            + "_del.php?m_Code="
                                                                            + arr_Acode[0]
                                                                            + "&m_MCode="
                                                                            + "0"
                                                                            + arr_Acode[1]);
                                                            // As with edits, the list reloads before the success
                                                            // toast decides what to show.
                                                            db();
                                                            if (cate1
                                                                    .replace(
                                                                            "\n",
                                                                            "")
                                                                    .replace(
                                                                            "null",
                                                                            "")
                                                                    .trim()
                                                                    .equals("1")) {
                                                                Toast.makeText(
                                                                        View_home_reply.this,
                                                                        "댓글 삭제가 완료 되었습니다.",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else {
                                                                Toast.makeText(
                                                                        View_home_reply.this,
                                                                        "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton("취소",
                                                    null)
                                            .show();
                                }
                            })
                    .setNegativeButton("취소", null)
                    .show();
        }// 처음 if 끝
    }
    });
        
    // A long press offers to copy the reply text (field 4). It is consumed, so no item click
    // follows it.
    list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    	public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
    		String[] arr_Acode = Blist[position].split(",");
    		popClipfunc(arr_Acode[4].replace("&#44;", ","));
    		return true;
    		}
    	});
    }

    /**
     * reply_mode toggles between the original post and the reply view, using reply_check as the
     * state flag.
     */
    public void reply_mode(){
    	RelativeLayout reple_btview = (RelativeLayout)findViewById(R.id.mymsglayout);
    	Log.e("reply_check", reply_check+"");
    	// Entering reply view hides the post body, image and attachment button, and shows the
    	// write bar and the list.
    	if(reply_check==0){
        	reple_btview.setVisibility(View.GONE);
        	cw.setVisibility(View.VISIBLE);
        	list.setVisibility(View.VISIBLE);
        	suda_img_main.setVisibility(View.GONE);
        	content_tx.setVisibility(View.GONE);
        	attach_bt.setVisibility(View.GONE);
    		reply_check=1;
    		reple_bt.setText("원문 보기");
    	}
    	else{
    		// Going back restores the post using the same mode and extension rules as onCreate.
    		// Field 6 "1" or "2" with png or jpg shows the image, and "0" hides both the image and
    		// the button.
    		content_tx.setVisibility(View.VISIBLE);
        	reple_btview.setVisibility(View.VISIBLE);
        	if (who_is[6].equals("1") && (who_is[11].equals("png") || who_is[11].equals("jpg"))){
        		suda_img_main.setVisibility(View.VISIBLE);
        	}else if (who_is[6].equals("2") && (who_is[11].equals("png") || who_is[11].equals("jpg"))){
        		suda_img_main.setVisibility(View.VISIBLE);
        	}else if(who_is[6].equals("0")){
        		suda_img_main.setVisibility(View.GONE);
        		attach_bt.setVisibility(View.GONE);
        	}else{
        		// Any other mode or extension brings the attachment button back.
        		attach_bt.setVisibility(View.VISIBLE);
        	}
        	cw.setVisibility(View.GONE);
            reple_bt.setText("댓글 쓰기/보기");
        	reply_check=0;
    	}    	
    }
    //클립보드
    private void popClipfunc(final String text) {
          // popClipfunc shows the items of clipboard_items. Only the first item acts, copying the
          // text when it is not null; the other indexes close the dialog without effect.
          new AlertDialog.Builder(this)
             .setItems(R.array.clipboard_items,new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog,int which) {
	                     switch (which) {
		                     case 0:
		                    	   if (text != null)
		                    		   copyToClipboard(text);
			                     break;
		                     case 1:
		                     break;
		                     case 2:
		                     break;
		                     default:
		                     break;
	                     }
                 }
             })
             .show();
    }

    private void copyToClipboard(String s) {
    // copyToClipboard replaces the current clipboard text with s.
    clipboard.setText(s);
    }   

    /**
     * isInsideFolder checks that target lies under base. Canonical paths resolve "." and ".."
     * first. The added separator stops a sibling from passing: for base "/d/sdcard", the target
     * "/d/sdcardX/f" fails because the prefix tested is "/d/sdcard/".
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

  //물리버튼
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {    	
        // Record field 12 selects what the back key does. "0" during a download ends the whole
        // process, "1" opens Tab with arg "4" and finishes, and anything else just finishes.
        if(keyCode == KeyEvent.KEYCODE_BACK ){
        	if(conn_check==1 && who_is[12].equals("0")){
        		System.exit(0);	    			  
        	}
        	else if (who_is[12].equals("1")){
    		    Intent j = new Intent(this, Tab.class);
    			j.putExtra("arg", "4");	
    			startActivity(j);
    			finish();
    		}    			
    		else{
    			finish();
    		}    				            	
        }

        // The default key handling still runs after the branches above, including for the back
        // key.
        return super.onKeyDown(keyCode, event);
    }    
    
	  /**
	   * img_down saves the image at aURL to a relative "sdcard/" path. The file name is field 6 +
	   * a yyMMddHHmm stamp + "." + extension, e.g. mode "1" and png gives "sdcard/1" + ten digits
	   * + ".png".
	   */
	  class img_down implements Runnable{	      
	       public void run(){
	    	   String mPath = null;
	    	   try {
					SimpleDateFormat formatter = new SimpleDateFormat ("yyMMddHHmm", Locale.KOREA );
					Date currentTime = new Date ( );
					String dTime = formatter.format ( currentTime );
//           이미지 스트림
				   HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
				   conn.setDoInput(true); 
                    //연결합니다.
                   conn.connect();
                   InputStream is = conn.getInputStream();
		           // The name uses field 6 (the mode), not the post code, so two saves in the same
		           // minute produce the same path.
		           mPath = "sdcard/" +who_is[6]+ dTime + "." + who_is[11];
		   			File f=new File(mPath);
		   			// The path is checked against the folder before anything is created, so a name
		   			// that resolves outside "sdcard/" raises an IOException instead of writing.
		   			if (!isInsideFolder(new File("sdcard/"), f)) {
		   				throw new IOException("Invalid file name: " + mPath);
		   			}
		   			// createNewFile returns false when the file already exists, and in that case
		   			// nothing is written.
		   			if(f.createNewFile())
		    		{
		    			 FileOutputStream fos = new FileOutputStream(mPath);
	
	                     int readcount;    
	                     while (true)     
	                     {
	                         // The copy reads and writes one byte per call until read returns -1
	                         // at end of stream.
	                         readcount = is.read();
	                         if (readcount == -1)
	                         {
	                             break;
	                         }
	                         fos.write(readcount);
	                     }    	           	               
		                 fos.close();
		    		}    	               

               
            } catch(IOException e) {
                   // An IOException only closes the dialog and logs. The finally block below still
                   // runs.
                   func_opt.pdialog_off();
                   Thread.interrupted();
                   System.out.println("IOException 예외 발생");
            }finally {
                // The finally block always closes the progress dialog, even after a failure, and
                // asks for a media scan only when a path was built.
                func_opt.pdialog_off();
                BroadcastReceiver mReceiver = null;
                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
                intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
                intentFilter.addDataScheme("image");
                registerReceiver(mReceiver, intentFilter);
                // Asks the media scanner to pick up the new file.
                if (mPath != null) sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(mPath))));
                Thread.interrupted();
            }
	       }
	  }
	  
	  /**
	   * img_down1 reads from conn, which the attachment click opened on the UI thread. It saves to
	   * "sdcard//" + k_market + "/" + code + "." + ext, then hands off to handler or an external
	   * viewer.
	   */
	  class img_down1 implements Runnable{	      
	       public void run(){
	    	   try {
//           이미지 스트림
				   InputStream is = conn.getInputStream(); 
				   
            	   String mPaths = "sdcard//" + func_opt.k_market +"/";
                   String target = mPaths + who_is[0] + "." + who_is[11];
	               File fm = new File(mPaths);
	               // The target is validated against the download folder before mPath is set and
	               // before any folder or file is created.
	               if (!isInsideFolder(fm, new File(target))) {
	            	   throw new IOException("Invalid file name: " + target);
	               }
                   mPath = target;
            	   // The download folder is created on first use.
            	   if(!fm.exists()){
            	    	 fm.mkdirs();
            	     }
		   			File f=new File(mPath);
		   			// A new file is written directly. An existing file with the same name is
		   			// deleted and written again below, so a repeated download replaces the old
		   			// copy.
		   			if(f.createNewFile())
		    		{
		    			Log.e("file", "new");
		   			 FileOutputStream fos = new FileOutputStream(mPath);
                      Log.e("file-", fos.toString());
			           int readcount;
			           int mValue = 0; 
			           while (true)     
	                     {
	                         readcount = is.read();
	                         if (readcount == -1)
	                         {
	                             break;
	                         }
	                         fos.write(readcount);
	                         mValue++;
	                      
			                 // Progress is reported every 10000 bytes. For example, a 25000-byte
			                 // file reports 10000 and 20000, and the last 5000 bytes are never
			                 // shown before the dialog closes.
			                 if (mValue % 10000 == 0)
			                 {
			                      progressDialog.setProgress(mValue);
			                 }//if
	                     }  
                      
			            fos.close();
		    		}//if끝
	
		    		else{
		    			// This branch copies the same way as the one above, after removing the old
		    			// file.
		    			Log.e("file", "del");
		    			File file=new File(mPath);
		   				file.delete();
		    			 FileOutputStream fos = new FileOutputStream(mPath);
	                     Log.e("file-", fos.getChannel().toString());


	                     int readcount;
	                     int mValue = 0; 

	                     while (true)     
	                     {
	                         readcount = is.read();
	                         if (readcount == -1)
	                         {
	                             break;
	                         }
	                         fos.write(readcount);
	                         mValue++;
	                      
			                 if (mValue % 10000 == 0)
			                 {
			                      progressDialog.setProgress(mValue);
			                 }//if
	                     }                       
		                 fos.close();
		    		}    	               
            } catch(IOException e) {
                   Thread.interrupted();
                   progressDialog.dismiss();
                   System.out.println("IOException 예외 발생");
            }finally {
            	// The finally block always ends the download state and closes the dialog, whether
            	// or not the copy succeeded.
            	conn_check=0; 
		        progressDialog.dismiss(); 
                Log.e("finally", "finally");
               // Saved png, jpg or bmp files are shown in a WebView through handler message 1. Any
               // other file is offered to an external app, and when starting that app throws,
               // message 0 prompts for a viewer.
               if (who_is[11].equals("png")|| who_is[11].equals("jpg") || who_is[11].equals("bmp")){
            	   handler.sendEmptyMessage(1);
               } 
               else{
	           	try{
			           Uri uri = Uri.parse("file:///" + mPath);
				       Intent its = new Intent(Intent.ACTION_VIEW, uri);				           
				       startActivity(its);
				       }
			       catch(Exception e) {
			           handler.sendEmptyMessage(0);  
			           e.printStackTrace();
			        }
            }	   
               Thread.interrupted();
            }
	       }
     }
	  
	  /**
	   * The handler is created with the activity on the main thread, so handleMessage runs there.
	   * This lets img_down1 show dialogs after its work.
	   */
	  Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	            // Message 0 offers a store page for a viewer app, with one listing for hwp files
	            // and another for the listed office formats. Other extensions get no prompt.
	            if(msg.what == 0) {
	            	if(who_is[11].equals("hwp")){
		        	       new AlertDialog.Builder(View_home_reply.this)
		        	       .setTitle("뷰어 다운 받기")
		        	       .setMessage("해당 파일은 한컴 뷰어가 설치되어 있어야  확인하실 수 있습니다.")
		        	       .setPositiveButton("다운", new DialogInterface.OnClickListener() {
		        	       public void onClick(DialogInterface dialog, int position) {
		        	      Uri uri = Uri.parse("market://details?id=" + "kr.co.hancom.hancomviewer.androidmarket");
		        	      Intent its = new Intent(Intent.ACTION_VIEW, uri);
		        	     startActivity(its);
		        	} })
		        	.setNegativeButton("취소", null).show();
		        	}
		        	else if(who_is[11].equals("hwp") || who_is[11].equals("pdf")  || who_is[11].equals("xls") || who_is[11].equals("doc") || who_is[11].equals("pptx") || who_is[11].equals("ppt") || who_is[11].equals("xlsx")){
		        	       new AlertDialog.Builder(View_home_reply.this)
		        	       .setTitle("뷰어 다운 받기")
		        	       .setMessage("해당 파일은 Kingsoft office 뷰어가 설치되어 있어야  확인하실 수 있습니다.")
		        	       .setPositiveButton("다운", new DialogInterface.OnClickListener() {
		        	       public void onClick(DialogInterface dialog, int position) {
		             	      Uri uri = Uri.parse("market://details?id=" + "cn.wps.moffice_eng" + "&feature");
		              	      Intent its = new Intent(Intent.ACTION_VIEW, uri);
		              	     startActivity(its);  } })
		        	.setNegativeButton("취소", null).show();
		        	}
	            }
	            else if(msg.what == 1) {
			          LinearLayout linear = (LinearLayout) View.inflate(View_home_reply.this, R.layout.webview_popup, null);
			          WebView_img = (WebView)linear.findViewById(R.id.WebView_img);
			          AlertDialog.Builder chooseDlg = new AlertDialog.Builder(View_home_reply.this);
			          chooseDlg.setTitle(sajin_name +" 사진");
			          chooseDlg.setView(linear);
			          chooseDlg.setPositiveButton("확인",null);
			          chooseDlg.show();
					  func_opt.pdialog_on(View_home_reply.this, "사진 로드 중입니다.\n 잠시 기다려주세요");
					    
					  WebView_img.getSettings().setJavaScriptEnabled(true);
					  WebView_img.getSettings().setLightTouchEnabled(true);
					  WebView_img.getSettings().setBuiltInZoomControls(true);
					  WebView_img.setWebViewClient(new WebViewClient(){
					     
					      public void onPageFinished(WebView view, String url) {
					             func_opt.pdialog_off();
					             conn_check=0; 
					         }

							public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {

								Toast.makeText(View_home_reply.this, "로딩오류:" + description, Toast.LENGTH_SHORT).show();								
							}
					      
					  });
			    
				  
				  WebView_img.loadUrl("file:///"+ mPath);  
	            }
	        }
	    };

}
