/*
 * Runs a member sign-up screen: on creation it fetches a gallery of content entries and queues
 * loading of two choice lists, class and relationship, through `handler`. A four-character key is
 * checked against the server before the form is shown. After the terms box is checked, name,
 * phone, relationship and, when needed, class are sent to a join URL, and the returned code is
 * stored in a local SQLite table and in preferences before moving to DB_check. Gallery clicks show
 * images in a WebView popup, hand audio and video to an external viewer, or download document
 * files through `img_down`, which shares `conn`, `code_arr` and `progressDialog` with the click
 * listener.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.List;

public class Join extends Activity {
	/**
	 * Queried twice per successful join, once for the request URL and once for the local row.
	 */
	private String getMyDeviceId() {
		TelephonyManager mTelephonyMgr = (TelephonyManager)        getSystemService(Context.TELEPHONY_SERVICE);
		    return mTelephonyMgr.getDeviceId();
		}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join);
		// Must be assigned before ImageAdapter is built, because the adapter's constructor
		// registers its item click listener on this field.
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(this));

		
		//데이터 불러옴
		BackRunnable m_runnable = new BackRunnable();
		Thread m_thread = new Thread(m_runnable);
		m_thread.setDaemon(true);
		m_thread.start();
		
		//데이터 불러옴
		BackRunnable1 m_runnable1 = new BackRunnable1();
		Thread m_thread1 = new Thread(m_runnable1);
		m_thread1.setDaemon(true);
		m_thread1.start();
		

		TextView title_name = (TextView) findViewById(R.id.main_title);
		title_name.setText(func_opt.k_name + "(회원가입)");

		
		
		func_opt.getDeviceModel();
		// 인증번호
		check();
	
		Adapter = new ArrayAdapter<String>(this, R.layout.textview, arGeneral);

		dep_view = (LinearLayout) findViewById(R.id.department_lay);

		// A single list shared by both choice dialogs; each dialog clears and refills it, so a
		// dialog's `which` index refers to whichever list filled it last.
		arGeneral = new ArrayList<String>();
		mHelper = new WordDBHelper(this);

		TextView j_tx = (TextView) findViewById(R.id.join_text);
		j_tx.setText("\n      - 약관 \n\n" + "      - 본 '" 
						+ func_opt.k_name 
						+ "'어플리케이션에서  \n"+"         제공하는 쪽지 시스템은 C2DM서비스\n         (메시지 수신 서비스)를 이용함으로 \n         안드로이드 2.2버전 이상부터 \n         이용 하실 수 있습니다. \n\n"+"      - 가입 및 입력된 모든 데이터는 \n         (주)예시회사 서버에 저장되며\n         " 
						+ func_opt.k_name + "을 위한 수단 \n         이외에는 사용하지 않습니다.\n\n"+"      - 무선인터넷(Wi-Fi)을 이용한 전송은\n         무료이며,3G/4G를 이용한 전송의 경우 \n         요금제에 따라 별도의 데이터 \n         요금이 발생할 수 있습니다.\n"
				);

		name = (EditText) findViewById(R.id.EditText01);
		PH = (EditText) findViewById(R.id.EditText02);
		// The reply is a comma-separated list of model names; if the device model matches any
		// entry, verify becomes 1 and the phone field is left empty for manual entry instead of
		// being filled from the SIM.
		model_list = func_opt
				.DownloadHtml("http://www.vendor.example/smartkids/model_name_list.php");
		String[] ph_model = model_list.trim().split(",");
		for (int i = 0; i < ph_model.length; i++) {

				if (ph_model[i].equals(func_opt.model_name)) {
					PH.setText("");
					verify=1;
				}
		}

		if(verify==0){
			TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (phone.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
				PH.setText("");
				 Toast.makeText(getBaseContext(),
						 "USIM이 없으므로 전화기능이 제한됩니다.",
							Toast.LENGTH_LONG).show();
			}else if(phone.getLine1Number() != null){
				// Turns an international number into local form, e.g. "+8210…" becomes "010…";
				// every other occurrence of "+82" in the string is replaced too.
				PH.setText(phone.getLine1Number().replace("+82", "0"));
			}
		}
		dep_tx = (TextView) findViewById(R.id.dep_tx);
		gd_tx = (TextView) findViewById(R.id.gd_tx);

		gd_search = (Button) findViewById(R.id.Grade_jbt);
		dep_search = (Button) findViewById(R.id.Department_jbt);
		dep_tx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				arGeneral.clear();

				mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(tx_key.getWindowToken(), 0);
				// schoollist is filled by message 0 of `handler`, so it holds nothing until that
				// load succeeds.
				for (int i = 0; i < schoollist.length; i++) {
					arGeneral.add(schoollist[i]);
				}
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(
						Join.this);
				chooseDlg.setTitle("자녀반 선택");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(
						Join.this, android.R.layout.select_dialog_singlechoice,
						arGeneral);
				chooseDlg.setAdapter(arrayAdt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dep_tx.setText(arGeneral.get(which));
							}
						});
				chooseDlg.setCancelable(true);
				chooseDlg.show();
				Adapter.notifyDataSetChanged();
			}

		});

		gd_tx.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				arGeneral.clear();

				mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mImm.hideSoftInputFromWindow(tx_key.getWindowToken(), 0);
				for (int i = 0; i < gradelist.length; i++) {
					arGeneral.add(gradelist[i]);
				}
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(
						Join.this);
				chooseDlg.setTitle("자녀와의 관계선택");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(
						Join.this, android.R.layout.select_dialog_singlechoice,
						arGeneral);
				chooseDlg.setAdapter(arrayAdt,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								gd_tx.setText(arGeneral.get(which));
								Log.e("gdgdgdgdgdg", "" + gd_tx);

								// Only the two listed relationship values show the class row and
								// set gradea_check to 1; any other value hides the row and clears
								// the class text, so the join button then stops requiring a class.
								gd_stx = gd_tx.getText().toString();
								if (!gd_stx.equals("학부모")
										&& !gd_stx.equals("관원")) {
									Log.e("zzzzzzzzzzzzzzzzzz", gd_stx);
									dep_view.setVisibility(View.GONE);
									gradea_check = 0;
									dep_tx.setText("");
								} else {
									Log.e("gggggggggggggggg", gd_stx);
									dep_view.setVisibility(View.VISIBLE);
									gradea_check = 1;
								}
							}
						});
				chooseDlg.setCancelable(true);
				chooseDlg.show();
				Adapter.notifyDataSetChanged();
			}

		});

		final CheckBox check_button = (CheckBox) findViewById(R.id.join_info);
		check_button.setText("동의합니다.");
		// Both branches set the same label; only the checked state matters, and next_bt reads it.
		check_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (check_button.isChecked()) {
					check_button.setText("동의합니다.");
				} else {
					check_button.setText("동의합니다.");
				}

			}

		});

		final LinearLayout nextview = (LinearLayout) findViewById(R.id.next_view);
		final LinearLayout endview = (LinearLayout) findViewById(R.id.end_view);

		next_bt = (Button) findViewById(R.id.next_btn);

		next_bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!check_button.isChecked()) {
					Toast.makeText(getBaseContext(), "약관에 동의하지 않았습니다.",
							Toast.LENGTH_LONG).show();
				} else {
					// Switches from the terms page to the form and hides the class row, so that
					// row reappears only after a relationship that needs it is chosen.
					nextview.setVisibility(View.GONE);
					endview.setVisibility(View.VISIBLE);
					dep_view.setVisibility(View.GONE);
				}

			}
		});

		Button join_bt = (Button) findViewById(R.id.Button01);
		join_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Name, phone and relationship are always required; the class is required only
				// when gradea_check is 1, so the second branch is checked only after the first
				// passes.
				if (name.getText().toString().trim().equals("")
						|| PH.getText().toString().trim().equals("")
						|| gd_tx.getText().toString().trim().equals("")) {
					Toast.makeText(getBaseContext(), "이름 및 전화번호 및 반 및 관계가 입력되지 않았습니다.",
							Toast.LENGTH_LONG).show();
				} else if(gradea_check == 1
						&& dep_tx.getText().toString().trim().equals("")) {
					Toast.makeText(getBaseContext(), "'반' 정보를 입력해 주세요.",
							Toast.LENGTH_LONG).show();
					
				} else{

				// Commas in the name become periods, e.g. "a,b" is sent as "a.b".
				String na = name.getText().toString().replace(",",".");
				String call = PH.getText().toString();
				department = dep_tx.getText().toString();
				String gd = gd_tx.getText().toString();

				na.replaceAll(",", " ");

				
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 진동 객체 생성
				vibe.vibrate(50); // 50ms 동안 진동한다.


				// Each user value passes through func_opt.myEncoder before going into the query,
				// while the device id is appended as returned and m_Section is fixed at 0.
				String tmp_url = func_opt.k_html + "/m_join.php?m_Name="
						+ func_opt.myEncoder(na) + "&m_PH="
						+ func_opt.myEncoder(call) + "&m_Device="
						+ getMyDeviceId() + "&m_Section=0" + "&m_dep="
						+ func_opt.myEncoder(department) + "&m_gd="
						+ func_opt.myEncoder(gd);
				Log.e("device_id",  func_opt.k_html + "/m_join.php?m_Name="
						+ func_opt.myEncoder(na) + "&m_PH="
						+ func_opt.myEncoder(call) + "&m_Device="
						+ getMyDeviceId() + "&m_Section=0" + "&m_dep="
						+ func_opt.myEncoder(department) + "&m_gd="
						+ func_opt.myEncoder(gd));
				// The trimmed reply is taken as the member code; any non-empty reply that does not
				// contain "error" counts as success.
				String code = func_opt.DownloadHtml(tmp_url).trim();

				if (!code.equals("") && !code.matches(".*error.*")) {
					db = mHelper.getReadableDatabase();
					// Stores the server code with ka_Flag fixed at 0 and ka_Level at "1"; the
					// database and helper are closed right after, so this insert is the only use
					// of `db` here.
					db.execSQL("INSERT INTO kn_access "
							+ "(ka_Code, ka_PH, ka_Device, ka_Name, ka_Flag,ka_Department,ka_Grade,ka_Level) "
							+ "VALUES (?,?,?,?,0,?,?,?)", new Object[] { code, call,
							getMyDeviceId(), na, department, gd, "1" });
					db.close();
					mHelper.close();
					Toast.makeText(getBaseContext(), "회원가입이 완료되었습니다.",
							Toast.LENGTH_LONG).show();
					
					// Saves the chosen relationship and resets both background settings to "0" for
					// the screens that follow.
					SharedPreferences prefs = getSharedPreferences("PrefName",MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("grade", gd);
					editor.putString("img_bg", "0");
					editor.putString("ring_bg", "0");
					editor.commit();
					
					
					Intent intent = new Intent(Join.this, DB_check.class);
					startActivity(intent);
					// Finishing here keeps the back key from returning to the sign-up form.
					finish();
				} else {
					Toast.makeText(getBaseContext(),
							"오류로 인하여 신청이 되지 않았습니다. 다시 신청해주세요.",
							Toast.LENGTH_LONG).show();
				}
				}
			}

		});

	}

	/**
	 * Masks the key field and wires its button: a key whose length is not 4 is rejected without a
	 * request; otherwise reply "1" reveals the form layout and hides the key layout, reply "2"
	 * means a wrong key, and any other reply is treated as a network problem; both failure cases
	 * clear the field and key_s.
	 */
	public void check() {
		tx_key = (EditText) findViewById(R.id.tx_key);
		tx_key.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		Button bt_key = (Button) findViewById(R.id.bt_key);
		bt_key.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				key_s = tx_key.getText().toString();

				mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				if (key_s.length() == 4) {
					String reply = func_opt.DownloadHtml(func_opt.k_html
							+ "/m_auth_check.php?auth_key=" + key_s).trim();
					if (reply.equals("1")) {

						RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.relativeLayout2);
						RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.relativeLayout3);
						rl1.setVisibility(View.VISIBLE);
						rl2.setVisibility(View.GONE);
						mImm.hideSoftInputFromWindow(tx_key.getWindowToken(), 0);
						Toast.makeText(Join.this, "인증번호 확인 완료.", 50)
								.show();
					} else if (reply.equals("2")) {
						Toast.makeText(Join.this, "인증번호가 틀립니다.", 50).show();
						key_s = "";
						tx_key.setText("");
					} else {
						Toast.makeText(Join.this,
								"통신이 원활하지 않습니다. 다시 시도해주세요.", 50).show();
						key_s = "";
						tx_key.setText("");
					}

				} else {
					Toast.makeText(Join.this, "인증번호가 틀립니다.", 50).show();
					key_s = "";
					tx_key.setText("");
				}
			}
		});

	}

	// 백키 클릭 시 이벤트 발생 메소드
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A second back press within 2000 ms exits the process: the first press records the time,
		// shows a hint and starts a thread that resets the counter after 2 seconds. For example,
		// presses at t=0 and t=1500 give gapTime 1500 and exit; if the reset thread already ran,
		// the next press counts as a first press again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long currentTime = System.currentTimeMillis();
			long gapTime = currentTime - func_opt.backKeyClickTime;

			func_opt.backKeyClick++;
			if (func_opt.backKeyClick == 1) {
				func_opt.backKeyClickTime = System.currentTimeMillis();
				Toast t = Toast
						.makeText(
								getBaseContext(),
								"'" + func_opt.k_name + "'"
										+ "을 종료하려면 '뒤로'버튼을  \n한번 더 누르세요.",
								Toast.LENGTH_SHORT);
				t.setDuration(2000);
				t.show();
				
				Thread mThread = new Thread(new Runnable() {
					public void run() {
					try {
					Thread.sleep(2000);
					} catch (InterruptedException e) {
					e.printStackTrace();
					}
					func_opt.backKeyClick = 0;
					}
				});
				mThread.start();
				
				
			} else if (func_opt.backKeyClick == 2) {
				if (gapTime <= 2000) {
					System.exit(0);
				}
				func_opt.backKeyClick = 0;
			}

			// Returning true consumes every back press, so default back handling never finishes
			// this activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	ArrayAdapter<String> Adapter;
	Gallery gallery;
	WebView WebView_img;
	ImageView imageView[];
	WordDBHelper mHelper;
	SQLiteDatabase db;
	InputMethodManager mImm;
	EditText name, PH, tx_key;
	TextView dep_tx, gd_tx;
	Button gd_search, dep_search, next_bt;
	ArrayList<String> arGeneral;
	String department, model_list, gd_stx, img_room, grade_check, school_check,
			key_s;
	String cate1, Blist[], user_arr[], code_arr[], extraArray[];
	ArrayAdapter<CharSequence> adspin, adspin1;
	LinearLayout dep_view;
	
	/**
	 * Filled by `handler` from comma-separated server replies; schoollist feeds the class dialog
	 * and gradelist feeds the relationship dialog.
	 */
	String schoollist[] ,gradelist[];
	

	/**
	 * Gallery adapter whose constructor downloads the content list synchronously: entries are
	 * separated by "<br>" and fields by commas, with field 0 used as the file id and field 9 as
	 * the extension. mImageIds keeps one item per entry in the same order as Blist, so a gallery
	 * position indexes both lists.
	 */
	public class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		List<Object> mImageIds = new ArrayList<Object>();

		public ImageAdapter(Join c) {
			mContext = c;

			TypedArray a = c.obtainStyledAttributes(R.styleable.GalleryTheme);
			mGalleryItemBackground = a.getResourceId(R.styleable.GalleryTheme_android_galleryItemBackground, 0);
			a.recycle();

			
			
			// For an entry whose field 9 is "mp4" the item is "icon_mp4"; for "jpg" it is k_html +
			// "/showkids_img/" + id + ".jpg", which getView later downloads.
			cate1 = func_opt.DownloadHtml(func_opt.k_html+"/m_showkids_Contents_list.php").trim();
			Blist = cate1.split("<br>");			
			if(!cate1.equals("") && !cate1.equals("error")){
				Log.e("bliset",Blist + "--");
				for (int i = 0; i < Blist.length; i++) {
					// After the loop user_arr still holds the last entry's fields, and handler1
					// reads its extension later.
					user_arr = Blist[i].trim().split(",");
					if(user_arr[9].equals("hwp")){
						mImageIds.add("icon_hwp");
					}else if(user_arr[9].equals("mp4")){
						mImageIds.add("icon_mp4");
					}else if(user_arr[9].equals("mp3")){
						mImageIds.add("icon_mp3");
					}else{
					mImageIds.add(func_opt.k_html+"/showkids_img/"+ user_arr[0] + "."
					+ user_arr[9]);
					}
				}
			}
			

			// Chooses the action by the clicked entry's extension: jpg or png opens a WebView
			// popup, mp4 or mp3 starts ACTION_VIEW with type video/mp4, and hwp starts a download;
			// any other extension does nothing.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView parent, View v,
						int position, long id) {

					code_arr = Blist[position].trim().split(",");
					if(code_arr[9].equals("jpg")||code_arr[9].equals("png")){
						LinearLayout linear;
						linear = (LinearLayout) View.inflate(Join.this,
								R.layout.webview_popup, null);
						
						WebView_img = (WebView) linear.findViewById(R.id.WebView_img);
						img_room="/showkids_img/";
			            new AlertDialog.Builder(Join.this).setView(linear).show();
			            WebView_img.getSettings().setJavaScriptEnabled(true);
			   			WebView_img.getSettings().setLightTouchEnabled(true);
			   			WebView_img.getSettings().setBuiltInZoomControls(true);
			   			WebView_img.setWebViewClient(new WebViewClient() {
			   				
			   				@Override
			   				public void onReceivedError(WebView view, int errorCode,
			   						String description, String failingUrl) {
			   					Toast.makeText(Join.this, "로딩오류:" + description, Toast.LENGTH_SHORT)
			   							.show();
			   				}

			   			});
			   			
			   			 WebView_img.loadUrl(func_opt.k_html+img_room+code_arr[0]+"."+code_arr[9]);
					}else if(code_arr[9].equals("mp4")||code_arr[9].equals("mp3")){
						
						
						Intent intent = new Intent();
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(
							Uri.parse(func_opt.k_html+"/showkids_img/"+ code_arr[0] + "."+ code_arr[9]),"video/mp4");
						startActivity(intent);
					
					}
					else if(code_arr[9].equals("hwp")){
						// Stays 1 while a download is running and is reset in img_down's finally
						// block.
						conn_check=1;
						try {
							aURL = new URL(func_opt.k_html+"/showkids_img/"+ code_arr[0] + "."+ code_arr[9]);
						} catch (MalformedURLException e1) {
							
							e1.printStackTrace();
						}
						try {
							conn = (HttpURLConnection) aURL.openConnection();
							conn.setDoInput(true);
							conn.connect();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// -1 when the connection failed or the server sent no length.
						int file_size = conn.getContentLength();
						progressDialog = new ProgressDialog(Join.this);
						progressDialog.setProgressStyle(progressDialog.STYLE_HORIZONTAL);
						progressDialog.setMessage("파일을 다운로드 중입니다." + "\n"+ "  잠시만 기다려 주세요~");
						// The bar's maximum is the reported size in bytes, and img_down reports
						// progress in bytes every 10000 bytes.
						progressDialog.setMax(file_size);
						progressDialog.show();
						// 파일 다운로드 시작 (after the dialog exists: the thread reports to it and dismisses it)
						img_down m_runnable = new img_down();
						Thread m_thread = new Thread(m_runnable);
						m_thread.setDaemon(true);
						m_thread.start();
					}
					
				

				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
		}

		/**
		 * Zero when the list reply was empty or "error", since nothing is added then.
		 */
		public int getCount() {
			return mImageIds.size();
		}

		/**
		 * Returns the position itself rather than the stored entry.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a fresh ImageView on every call without reusing convertView: icon keys map to
		 * bundled drawables, and any other item is treated as an image URL and decoded on the
		 * calling thread. An IOException shows the black icon, and every view gets a fixed 500 by
		 * 600 size.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			try {
				if (mImageIds.get(position).toString().equals("icon_mp4")) {
					i.setImageResource(R.drawable.icon_mp4);
				}else if(mImageIds.get(position).toString().equals("icon_hwp")){
					i.setImageResource(R.drawable.icon_hwp);
				}else if(mImageIds.get(position).toString().equals("icon_mp3")){
					i.setImageResource(R.drawable.icon_mp3);
				}else{
				aURL = new URL(func_opt.k_html+"/showkids_img/"+ user_arr[0] + "."
						+ user_arr[9]);
				URL aURL = new URL(mImageIds.get(position).toString());
				URLConnection conn = aURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				Bitmap bm = BitmapFactory.decodeStream(bis);
				bis.close();
				is.close();
				i.setImageBitmap(bm);
				}
			} catch (java.io.IOException e) {

				i.setImageResource(R.drawable.icon_black);

			}
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setLayoutParams(new Gallery.LayoutParams(500,
					600));
			return i;
		}

		private Context mContext;
	}

	/**
	 * Requests the class list (message 0); BackRunnable1 requests the relationship list (message
	 * 1).
	 */
	class BackRunnable implements Runnable {
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}
	class BackRunnable1 implements Runnable {
		public void run() {
			handler.sendEmptyMessage(1);
		}
	}
	/**
	 * retryCount is shared by both list loads, so failures of either list count toward the same
	 * limit.
	 */
	int conn_check = 0,gradea_check = 0,retryCount = 0;
	/**
	 * Message 0 loads the class list and message 1 the relationship list. A reply equal to "error"
	 * after removing "null" and newlines reposts the same message and raises retryCount: failures
	 * at counts 0, 1 and 2 retry, and the failure at count 3 shows a dialog whose refresh button
	 * resets the count and reposts, while its close button finishes the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==0){
			arGeneral.clear();
			
			school_check = func_opt.DownloadHtml(func_opt.k_html+"/m_department_list.php").trim();
			if (school_check.trim().replace("null", "").replace("\n", "").equals("error")) {
				// 소켓접속이실패했다면재접속을3회시도
				if (retryCount == 3) {
					// 더이상 무한반복이아닌 재접속 여부를 선택.
					new AlertDialog.Builder(Join.this).setTitle("통신이 원활하지 않습니다. \n새로고침 버튼을 터치 해주세요.")
					.setCancelable(false).setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						retryCount = 0;
						handler.sendEmptyMessage(0);
					}
					}).setNegativeButton("종료", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
					}).show();
					Toast.makeText(Join.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					handler.sendEmptyMessage(0);
					retryCount++;
				}
			} else {
				// Any reply other than "error" is split as is; an empty reply yields a one-item
				// list holding an empty string.
				schoollist = school_check.trim().split(",");
			}
			}else if(msg.what==1){
			arGeneral.clear();			
			grade_check = func_opt.DownloadHtml(func_opt.k_html+"/m_grade_list.php").trim();
			
			if (grade_check.trim().replace("null", "").replace("\n", "").equals("error")) {
				// 소켓접속이실패했다면재접속을3회시도
				if (retryCount == 3) {
					// 더이상 무한반복이아닌 재접속 여부를 선택.
					new AlertDialog.Builder(Join.this).setTitle("통신이 원활하지 않습니다. \n새로고침 버튼을 터치 해주세요.")
					.setCancelable(false).setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						retryCount = 0;
						handler.sendEmptyMessage(1);
					}
					}).setNegativeButton("종료", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
					}).show();
					Toast.makeText(Join.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
				} else {
					handler.sendEmptyMessage(1);
					retryCount++;
				}
			} else {
				gradelist = grade_check.trim().split(",");
			}
			}
		}
	};
	
	/**
	 * Receives message 0 when opening a downloaded file fails; it tests the extension of the last
	 * gallery entry in user_arr, not of the clicked entry, and offers a store page for a viewer
	 * through a market URI.
	 */
	Handler handler1 = new Handler()	{
		public void handleMessage(Message msg) {
			
			if(msg.what==0){
		
			if(user_arr[9].equals("hwp")){
								
				new AlertDialog.Builder(Join.this)
				.setTitle("뷰어 다운 받기")
				.setMessage("해당 파일은 한컴 뷰어가 설치되어 있어야  확인하실 수 있습니다.")
				.setPositiveButton("다운",  new DialogInterface.OnClickListener(){
					public void onClick( DialogInterface dialog, final int position){
						Uri uri = Uri.parse("market://details?id=kr.co.hancom.hancomviewer.androidmarket"); 
			            Intent its = new Intent("android.intent.action.VIEW", uri); 
			            startActivity(its); 
					}
					}).setNegativeButton("취소", null).show();
				
			}else if(user_arr[9].equals("hwp")||user_arr[9].equals("pdf")||user_arr[9].equals("xls")||user_arr[9].equals("doc")||user_arr[9].equals("pptx")||user_arr[9].equals("ppt")||user_arr[9].equals("xlsx")){
				new AlertDialog.Builder(Join.this)
				.setTitle("뷰어 다운 받기")
				.setMessage("해당 파일은 Kingsoft office 뷰어가 설치되어 있어야  확인하실 수 있습니다.")
				.setPositiveButton("다운",  new DialogInterface.OnClickListener(){
					public void onClick( DialogInterface dialog, final int position){
						Uri uri = Uri.parse("market://details?id=cn.wps.moffice_eng&feature"); 
			            Intent its = new Intent("android.intent.action.VIEW", uri); 
			            startActivity(its); 
					}
					}).setNegativeButton("취소", null).show();
			}
			
			}
			
			
		}
		
	};
	
	URL aURL = null;
	 HttpURLConnection conn;
	 String mPath;
	 int verify=0;
	 // 진행상황을 출력할 대화상자
     private ProgressDialog progressDialog = null;
	 
	 /**
	  * Reads the response of the connection the click listener opened and writes it one byte at a
	  * time to sdcard/<k_market>/m_showkids/<id>.<ext>. The canonical path check rejects names
	  * that resolve outside that folder, e.g. an id of "../x" throws IOException before anything
	  * is written.
	  */
	 class img_down implements Runnable {

     	public void run() {
				try {
				InputStream is = conn.getInputStream();
				String dirPath = "sdcard//"+func_opt.k_market+"/m_showkids/";
				
				mPath = dirPath + code_arr[0] + "." + code_arr[9];
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File f = new File(mPath);
				if (!f.getCanonicalPath().startsWith(
						dir.getCanonicalPath() + File.separator)) {
					throw new IOException("Invalid file name: " + mPath);
				}
				// createNewFile returns false when the file already exists; the else branch
				// deletes it and rewrites it, so both paths end with a freshly written file.
				if (f.createNewFile()) {
					
					FileOutputStream fos = new FileOutputStream(mPath);
					int mValue =0;
					while(true) {
					    //조금씩 읽어서 읽는다.
					    int i = is.read();
					    if(i == -1) {
					        break;
					    }    
					    //파일에 쓴다.
					    fos.write(i);
					    //작업의 진행상황을 표시한다.
					    if(++mValue % 10000 == 0) {
					    	progressDialog.setProgress(mValue);
					    }
					}
					fos.close();
					
				} else {
					File file = new File(mPath);
					file.delete();
					
					FileOutputStream fos = new FileOutputStream(mPath);
					int mValue =0;
					while(true) {
					    //조금씩 읽어서 읽는다.
					    int i = is.read();
					    if(i == -1) {
					        break;
					    }    
					    //파일에 쓴다.
					    fos.write(i);
					    //작업의 진행상황을 표시한다.
					    if(++mValue % 10000 == 0) {
					    	progressDialog.setProgress(mValue);
					    }
					}
					fos.close();
				}
				}catch (IOException e) {
					
					Thread.interrupted();
					progressDialog.dismiss();
					
				    
					System.out.println("IOException 예외 발생");
                } finally {
                	// Runs after both success and IOException, so the dialog is dismissed here
                	// even when the catch block already dismissed it.
                	conn_check=0;
                	progressDialog.dismiss();
                	if(code_arr[9].equals("hwp")){
                		try {
                			Uri uri = Uri.parse("file:///"+mPath); 
                			Intent its = new Intent("android.intent.action.VIEW", uri); 
                			startActivity(its);
						} catch (Exception e) {
							handler1.sendEmptyMessage(0);
							e.printStackTrace();
						}
            		}
                	
                	Thread.interrupted();
                }
		}
	
	 }
	
	
	
}
