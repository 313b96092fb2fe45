/*
 * Edits an existing post: the launching intent's "msg" extra is a comma-separated record whose
 * fields fill the form, and its fifth field picks the board's server paths, title and return
 * screen. A new image can come from the camera or the album; onActivityResult routes either one
 * through a crop, a downscale and a Base64 PNG string kept in photoText, with img_check set to
 * "1". Voice input can also add text to the form, and board "11" adds geocoded coordinates. On
 * confirm, postData or postData2 store a form POST in the shared httpclient and httppost fields,
 * and a daemon img_view thread sends it. On a status line containing "OK", that thread opens the
 * board's view screen and finishes; Cancel and Back lead to the same screen, chosen by
 * content_num.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Fields hold state shared between onCreate, the click listeners, onActivityResult and the upload
 * thread, so each callback reads what an earlier one left behind.
 */
public class Write_recompose extends Activity {

	/**
	 * Backing list for Adapter_f; the voice result clears it and notifies the adapter, while the
	 * choices the user actually sees come from a separate adapter built over the recognizer
	 * matches.
	 */
	ArrayList<String> arGeneral_f = null;
	ArrayAdapter<String> Adapter_f;

	WordDBHelper mHelper;

	CheckBox check_button;
	TextView group_tx;
	EditText content_et;
	String[] re_userinfo;
	/**
	 * img_check is sent as m_IC: "0" until a crop finishes, then "1" to tell the server that
	 * photoText carries a new image.
	 */
	String group_s = "", img_check = "0";
	/**
	 * content_num comes from userinfo[4] and selects the board in onCreate, in the Cancel and Back
	 * handlers, and in img_view after a successful upload.
	 */
	String group_y = "", content_num = "", re_num = ""; // url 셋팅
	/**
	 * k_content is joined as func_opt.k_html + k_content + "_update.php" to form the POST target;
	 * k_img is the folder that image() loads the current picture from.
	 */
	String k_content = "", k_img = ""; // url 셋팅
	String my_level = ""; // 권한

	/**
	 * Parsed "msg" fields: [0] is the post serial, sent as m_UC and used as the image file name;
	 * [1] is sent as m_Department; [2] is the body text; [4] is the board code; board "11" also
	 * reads [5] and [6] as latitude and longitude.
	 */
	String[] userinfo;

	// 사진
	private static final int PICK_FROM_CAMERA = 0;
	/**
	 * Request codes for startActivityForResult, switched on in onActivityResult; camera (0) and
	 * album (1) both lead to a crop request (2), and voice (3) leads to the speech results.
	 */
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private static final int VOICE_FROM_CHECK = 3;

	/**
	 * Temp file Uri that the camera writes into, that an album pick is copied into, and that the
	 * crop overwrites before it is decoded and deleted; it is saved in onSaveInstanceState so it
	 * survives recreation while another app is in front.
	 */
	private Uri mImageCaptureUri;
	private ImageView mPhotoImageView;
	/**
	 * Base64 text of the cropped PNG, sent as "filename"; it stays null until a crop completes.
	 */
	private String photoText;

	// 글수정
	HttpResponse response;
	/**
	 * Written by postData/postData2 on the UI thread and read by the img_view thread, which also
	 * stores response; a new submit replaces both objects.
	 */
	HttpClient httpclient;
	HttpPost httppost;
	ProgressBar pro;
	/**
	 * 0 or 1, toggled by voice_bt; while it is 1, tapping the content field hides the keyboard and
	 * starts speech recognition instead.
	 */
	int voice_check = 0;
	Button voice_bt;

	// 소다_위치정보
	String str_lat, str_long; // 위도/경도
	/**
	 * For board "11", Str_address is "lat,long" built from userinfo[5] and userinfo[6]; str_lat
	 * and str_long hold geocoded coordinates as text for postData2 and stay null until a geocode
	 * finds a match.
	 */
	String Str_address;// 주소
	TextView tx_storeaddress;
	EditText edt_storeaddress;
	LinearLayout lay_storeaddress;

	/**
	 * Binds views, parses msg and runs the board branch before image(userinfo[0]), because image()
	 * builds its URL from the k_img that the branch sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suda_write);
		// Restoring the Uri lets a camera or crop result that arrives after the activity is
		// recreated still find its temp file.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}

		group_tx = (TextView) findViewById(R.id.group_tx);

		Button groupset_bt = (Button) findViewById(R.id.groupset_bt);

		Button img_bt = (Button) findViewById(R.id.img_bt);
		Button cancel = (Button) findViewById(R.id.Cansel_bt);
		Button Call = (Button) findViewById(R.id.ok_bt);

		// 내위치
		tx_storeaddress = (TextView) findViewById(R.id.tx_storeaddress);
		edt_storeaddress = (EditText) findViewById(R.id.edt_storeaddress);
		lay_storeaddress = (LinearLayout) findViewById(R.id.lay_storeaddress);

		Button btn_storeaddress = (Button) findViewById(R.id.btn_storeaddress);

		voice_bt = (Button) findViewById(R.id.voice_bt);

		// 배열 어탭터 선언
		arGeneral_f = new ArrayList<String>();
		Adapter_f = new ArrayAdapter<String>(this, R.layout.textview,
				arGeneral_f);

		// 주소 검색
		btn_storeaddress.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 입력된 주소 값으로 위도/경도 값을 얻어온다.
				getAddress1(edt_storeaddress.getText().toString());
			}

		});

		Intent intent = new Intent(getIntent());
		// The split is on every comma, so msg needs at least five fields here; board "11" reads
		// two more.
		userinfo = intent.getStringExtra("msg").split(",");
		content_num = userinfo[4];

		TextView title_name = (TextView) findViewById(R.id.title_name);// 컨텐츠 이름

		// Only board "1" keeps userinfo[1] here, because every other branch below overwrites
		// group_tx with "전체".
		group_tx.setText(userinfo[1]);

		check_button = (CheckBox) findViewById(R.id.notice_check);
		check_button.setVisibility(View.GONE);
		content_et = (EditText) findViewById(R.id.content_et);
		// 사진 이미지뷰
		mPhotoImageView = (ImageView) findViewById(R.id.my_img);

		// 권한
		SharedPreferences pref = getSharedPreferences("PrefName", MODE_PRIVATE);
		my_level = pref.getString("level", "");

		content_et.setText(userinfo[2]);

		// Maps the board code to its title and server paths; for example, "2" posts to k_html +
		// "/m_Board_update.php" and loads k_html + "/Board_img/" + userinfo[0] + ".png". Any code
		// not listed, such as "4", falls to the last branch with "/m_Home".
		if (content_num.equals("1")) {// 앨범글수정
			title_name.setText("앨범글수정");
			k_content = "/m_suda";
			k_img = "/suda_img/";
		} else if (content_num.equals("2")) {// 분실물 센터수정

			title_name.setText("분실물센터수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			group_tx.setText("전체");
			k_content = "/m_Board";
			k_img = "/Board_img/";
		} else if (content_num.equals("3")) {
			title_name.setText("소식알림수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_Notice";
			k_img = "/Notice_img/";
		} else if (content_num.equals("11")) {// 소다수정
			title_name.setText("함께하는세상수정");
			// Board "11" shows the address row and reverse-geocodes its stored coordinates, which
			// fills the address fields and gives str_lat and str_long values before any submit.
			lay_storeaddress.setVisibility(View.VISIBLE);
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_together";
			k_img = "/together_img/";
			Intent intent2 = new Intent(getIntent());
			userinfo = intent2.getStringExtra("msg").split(",");
			content_num = userinfo[4];
			Str_address = userinfo[5] + "," + userinfo[6];
			Log.e("ge", Str_address.toString());
			getAddress(Str_address.toString());

		} else if (content_num.equals("5")) {
			title_name.setText("체험캠프 자료수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_spot_study";
			k_img = "/spot_study_img/";
		} else if (content_num.equals("6")) {
			title_name.setText("교육계획 자료수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_weekend_study";
			k_img = "/weekend_study_file/";
		} else if (content_num.equals("7")) {
			title_name.setText("단체앨범 수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_photo";
			k_img = "/photo_img/";
		} else if (content_num.equals("12")) {// 자유게시판
			title_name.setText("자유게시판 수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_freeboard";
			k_img = "/freeboard_img/";

		} else if (content_num.equals("13")) {// 관장게시판

			title_name.setText("관장게시판 수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			check_button.setVisibility(View.GONE);
			group_tx.setText("전체");
			k_content = "/m_boss";
			k_img = "/boss_img/";

		}

		else {// 가정통신문
			title_name.setText("가정통신문 수정");
			groupset_bt.setVisibility(View.INVISIBLE);
			group_tx.setText("전체");
			k_content = "/m_Home";
			k_img = "/Home_file/";

		}

		mHelper = new WordDBHelper(this);
		// Shows the post's current image from the server so the user sees what an edit would
		// replace.
		image(userinfo[0]);

		img_bt.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// 내용 : 다이얼로그 창 생성^^
				DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doTakePhotoAction();
					}
				};

				DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doTakeAlbumAction();
					}
				};

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};

				// Positive button goes to the camera, neutral to the album; both results continue
				// in onActivityResult.
				new AlertDialog.Builder(Write_recompose.this)
						.setTitle("업로드할 이미지 선택")
						.setPositiveButton("사진촬영", cameraListener)
						.setNeutralButton("앨범선택", albumListener)
						.setNegativeButton("취소", cancelListener).show();
			}
		});

		// The group button stays hidden for every board, whatever the branch above did.
		groupset_bt.setVisibility(View.INVISIBLE);
		groupset_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		cancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent it = null;
				// Same code-to-screen mapping as Back and img_view: codes "3", "6" and any
				// unlisted code return to View_notice.
				if (content_num.equals("1")) {
					it = new Intent(Write_recompose.this, View_album.class);
				} else if (content_num.equals("2")) {
					it = new Intent(Write_recompose.this, View_board.class);
				} else if (content_num.equals("7")) {
					it = new Intent(Write_recompose.this, View_photo.class);
				} else if (content_num.equals("5")) {
					it = new Intent(Write_recompose.this, View_spot_study.class);
				} else if (content_num.equals("11")) {
					it = new Intent(Write_recompose.this, View_together.class);
				} else if (content_num.equals("12")) {
					it = new Intent(Write_recompose.this, View_freeboard.class);
				} else if (content_num.equals("13")) {
					it = new Intent(Write_recompose.this, View_boss.class);
				} else {
					it = new Intent(Write_recompose.this, View_notice.class);
				}
				startActivity(it);
				finish();
			}
		});

		Call.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Board "11" posts with coordinates through postData2; every other board uses
				// postData. Both require userinfo[1], group_tx and the body to be non-blank after
				// trim.
				if (content_num.equals("11") && !userinfo[1].trim().equals("")
						&& !group_tx.getText().toString().trim().equals("")
						&& !content_et.getText().toString().trim().equals("")) {
					// 소다일 경우 추가 로케이션 함수
					postData2();
				}

				// 클릭시 비어 있는 값이 있는지 체크함
				else if (!userinfo[1].trim().equals("")
						&& !group_tx.getText().toString().trim().equals("")
						&& !content_et.getText().toString().trim().equals("")) {

					postData();
				} else if (group_tx.getText().toString().trim().equals("")) {
					Toast.makeText(getBaseContext(),
							"그룹이 선택 되지 않았습니다.", Toast.LENGTH_LONG).show();
				}

				else {
					Toast.makeText(getBaseContext(), "내용이 입력되지 않았습니다.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		content_et.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// In voice mode the tap replaces typing: the keyboard is dismissed before the
				// recognizer opens.
				if (voice_check == 1) {
					InputMethodManager imm;
					imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content_et.getWindowToken(), 0);
					startVoiceRecognitionActivity();
				}
			}
		});

		voice_bt.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A 50 ms vibration and the button's image confirm each toggle between the two
				// modes.
				Vibrator vibe = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				vibe.vibrate(50);

				if (voice_check == 0) {
					voice_bt.setBackgroundResource(R.drawable.btn_speak_o);
					voice_check = 1;
				} else {
					voice_bt.setBackgroundResource(R.drawable.btn_speak);
					voice_check = 0;
				}

			}
		});

	}

	/**
	 * Reverse-geocodes "lat,long" and uses the first of up to 10 matches. str_lat and str_long
	 * take that match's coordinates, the label shows the input values, and the edit box gets
	 * sub-locality, thoroughfare and sub-thoroughfare joined by spaces. Only IOException is
	 * caught, which shows a toast.
	 */
	public void getAddress(String str_address) {
		try {
			Geocoder geo = new Geocoder(Write_recompose.this, Locale.KOREAN);

			String[] atr_geo = str_address.split(",");
			List<Address> addr = geo.getFromLocation(
					Double.valueOf(atr_geo[0]), Double.valueOf(atr_geo[1]), 10);

			if (addr.size() > 0) {
				// 위도
				double add_lat = addr.get(0).getLatitude();
				str_lat = Double.toString(add_lat);
				// 경도
				double add_long = addr.get(0).getLongitude();
				str_long = Double.toString(add_long);

				android.location.Address address = addr.get(0);

				tx_storeaddress.setText("위치 : " + atr_geo[0] + "/" + atr_geo[1]);
				edt_storeaddress.setText(address.getSubLocality() + " "
						+ address.getThoroughfare() + " "
						+ address.getSubThoroughfare());

			}

			else {
				tx_storeaddress.setText("위치 : 주소를 찾지 못했습니다.");
				Toast toast = Toast.makeText(
						this,
						"주소 입력이 잘못 되었습니다.\n주소입력을 똑바로 해주시기바랍니다.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 35, 280);
				toast.show();
			}
		} catch (IOException e) {
			Toast toast = Toast.makeText(this,
					"    Failed to bringing location    ", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.LEFT, 29, 280);
			toast.show();
		}
	}

	/**
	 * Forward-geocodes the typed address and keeps the first of up to 10 matches; for example, a
	 * match at 37.5, 127.0 sets str_lat "37.5", str_long "127.0" and the label "위치 : 37.5/127.0".
	 * No match leaves str_lat and str_long as they were.
	 */
	public void getAddress1(String str_address) {
		try {
			List<Address> addr = new Geocoder(Write_recompose.this,
					Locale.KOREAN).getFromLocationName(str_address, 10);
			if (addr.size() > 0) {
				// 위도
				double add_lat = addr.get(0).getLatitude();
				str_lat = Double.toString(add_lat);
				// 경도
				double add_long = addr.get(0).getLongitude();
				str_long = Double.toString(add_long);
				tx_storeaddress.setText("위치 : " + add_lat + "/" + add_long);

				Toast.makeText(this, "주소검색이 완료 되었습니다.", Toast.LENGTH_SHORT)
						.show();

			} else {
				tx_storeaddress.setText("위치 : 주소를 찾지 못했습니다.");
				Toast toast = Toast.makeText(
						this,
						"주소 입력이 잘못 되었습니다.\n주소입력을 똑바로 해주시기바랍니다.",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP, 35, 280);
				toast.show();
			}
		} catch (IOException e) {
			Toast toast = Toast.makeText(this,
					"    Failed to bringing location    ", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.LEFT, 29, 280);
			toast.show();
		}
	}

	// 카메라에서 사진 촬영
	private void doTakePhotoAction() {
		// 임시로 사용할 파일의 경로를 생성
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture to this temp Uri, and the PICK_FROM_CAMERA
		// result then crops that same file.
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	// 앨범에서 사진 가져오기
	private void doTakeAlbumAction() {
		// 앨범 호출
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Any image picker answers with a content Uri that onActivityResult resolves to a file
		// path.
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	public void postData() {
		StringBuilder html = new StringBuilder();
		String content_s = content_et.getText().toString();
		// One non-overlapping pass, so "a\n\n\nb" becomes "a\n\nb" rather than "a\nb".
		content_s = content_s.replaceAll("\n\n", "\n");

		httpclient = new DefaultHttpClient();// 이전읽은값 삭제
		HttpParams params = new BasicHttpParams();
		// Connection timeout of 10000 ms; a new client is built on each submit.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		httppost = new HttpPost(func_opt.k_html + k_content + "_update.php");

		httppost.setParams(params);
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m_UC", userinfo[0]));// 일련번호
			nameValuePairs.add(new BasicNameValuePair("m_type", "1"));// 구분
			// The text's EUC-KR bytes are wrapped one byte per char as ISO-8859-1;
			// UrlEncodedFormEntity, whose default charset is ISO-8859-1, writes those same bytes
			// back, so the server receives EUC-KR.
			nameValuePairs.add(new BasicNameValuePair("m_Department",
					new String(userinfo[1].getBytes("euc-kr"), "ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_Content", new String(
					content_s.replace("\\|\\|\\|\\|", "\\|\\|").getBytes(
							"euc-kr"), "ISO-8859-1")));

			// m_IC tells the server whether "filename" carries new Base64 image data or is empty.
			nameValuePairs.add(new BasicNameValuePair("m_IC", img_check));
			nameValuePairs.add(new BasicNameValuePair("filename", photoText));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			html.append("" + nameValuePairs);
			// The progress dialog stays up until img_view dismisses it on success, on a non-OK
			// status or on a failed request.
			func_opt.pdialog_on(this, "글을 수정중입니다");
			img_view g1 = new img_view();
			Thread thread = new Thread(g1);
			// As a daemon thread, the upload cannot keep the process alive on its own.
			thread.setDaemon(true);
			thread.start();

		} catch (IOException e) {
			func_opt.pdialog_off();
			Toast.makeText(this,
					"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.", Toast.LENGTH_LONG).show();

		}
	}

	// 위도/경도를 함께 전송
	public void postData2() {
		// Same request as postData plus add_lat and add_long, which are sent as null when no
		// geocode has succeeded.
		StringBuilder html = new StringBuilder();
		String content_s = content_et.getText().toString();
		content_s = content_s.replaceAll("\n\n", "\n");

		httpclient = new DefaultHttpClient();// 이전읽은값 삭제
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		httppost = new HttpPost(func_opt.k_html + k_content + "_update.php");

		httppost.setParams(params);
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("m_UC", userinfo[0]));// 일련번호
			nameValuePairs.add(new BasicNameValuePair("m_type", "1"));// 구분
			nameValuePairs.add(new BasicNameValuePair("m_Department",
					new String(userinfo[1].getBytes("euc-kr"), "ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_Content", new String(
					content_s.replace("\\|\\|\\|\\|", "\\|\\|").getBytes(
							"euc-kr"), "ISO-8859-1")));

			nameValuePairs.add(new BasicNameValuePair("m_IC", img_check));
			nameValuePairs.add(new BasicNameValuePair("filename", photoText));
			nameValuePairs.add(new BasicNameValuePair("add_lat", str_lat));
			nameValuePairs.add(new BasicNameValuePair("add_long", str_long));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			html.append("" + nameValuePairs);
			func_opt.pdialog_on(this, "글을 수정중입니다");
			img_view g1 = new img_view();
			Thread thread = new Thread(g1);
			thread.setDaemon(true);
			thread.start();

		} catch (IOException e) {
			func_opt.pdialog_off();
			Toast.makeText(this,
					"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.", Toast.LENGTH_LONG).show();

		}
	}

	/**
	 * Back opens a confirmation; "예" leaves to the board's view screen and "아니오" just closes the
	 * dialog. Other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new AlertDialog.Builder(this).setTitle("수정 취소")
					.setMessage("수정을 취소 하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						// 예 버튼을 누르면 다음 이벤트 발생
						public void onClick(DialogInterface dialog,
								int position) {

							Intent it = null;
							if (content_num.equals("1")) {
								it = new Intent(Write_recompose.this,
										View_album.class);
							} else if (content_num.equals("2")) {
								it = new Intent(Write_recompose.this,
										View_board.class);
							} else if (content_num.equals("7")) {
								it = new Intent(Write_recompose.this,
										View_photo.class);
							} else if (content_num.equals("5")) {
								it = new Intent(Write_recompose.this,
										View_spot_study.class);
							} else if (content_num.equals("11")) {
								it = new Intent(Write_recompose.this,
										View_together.class);
							} else if (content_num.equals("12")) {
								it = new Intent(Write_recompose.this,
										View_freeboard.class);
							} else if (content_num.equals("13")) {
								it = new Intent(Write_recompose.this,
										View_boss.class);
							} else {
								it = new Intent(Write_recompose.this,
										View_notice.class);
							}
							startActivity(it);
							finish();
						}
					})
					.setNegativeButton("아니오", null).show();
			// The dialog's buttons decide; the key goes no further.
			return true;
		}// end switch-case
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads k_html + k_img + post_code + ".png" and shows it; an IOException leaves the image
	 * view unchanged.
	 */
	public void image(String post_code) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(func_opt.k_html + k_img + post_code + ".png");
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// decodeStream returns null for data it cannot decode, and setImageBitmap(null) then
			// shows no image.
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();

			mPhotoImageView.setImageBitmap(bm);
		} catch (IOException e) {

		}
	}

	// //////////////음성인식 소스////////////////////
	private void startVoiceRecognitionActivity() {
		// Free-form Korean recognition; the candidate list comes back under VOICE_FROM_CHECK.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
		// 입력값 관련 Toast 메시지 변경하는 부분
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "내용을 말씀해주세요. 청취중!");

		startActivityForResult(intent, VOICE_FROM_CHECK);
	}

	/**
	 * Keeps the temp Uri across recreation, because the camera and crop apps write to it while
	 * this activity may be destroyed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	/*
	 * 임시로 사용할 파일의 이름을 지정한다. 임시 파일 이름은 tmp_ 로 시작하고 중복되지 않게 하기위해 뒤에는
	 * 현재시간의 시간값을 붙인다. 생성될 파일의 Uri를 구하는 부분이다.
	 */
	private Uri createSaveCropFile() {
		Uri uri;
		String file_name = "tmp_" + String.valueOf(System.currentTimeMillis())
				+ ".jpg";

		// Only the Uri is built here; the file itself is created later by the camera, copyFile or
		// the crop.
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
				file_name));
		return uri;
	}

	/*
	 * 이미지 갤러리의 URI를 인풋으로 받아, 실제 이미지의 경로인 File 형식의 값을 리턴한다.
	 */
	private File getImageFile(Uri uri) {
		// Reads the DATA path column, newest first; a null uri queries the whole external image
		// table, so the most recently modified image is returned.
		String[] projection = { MediaStore.Images.Media.DATA };

		if (uri == null) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = getContentResolver().query(uri, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// Returns null when there is no cursor or no row, and the album branch then skips the
		// crop.
		if (mCursor == null || mCursor.getCount() < 1) {
			return null; // no cursor or no record
		}
		int column_index = mCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row is used, which is the single picked item, or the newest image in the
		// fallback case.
		mCursor.moveToFirst();

		String path = mCursor.getString(column_index);

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

		return new File(path);
	}

	/**
	 * Returns true only when the source opened and every byte was written; any IOException gives
	 * false.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				result = copyToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			result = false;
		}
		return result;
	}

	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[8192];
				int bytesRead;
				// read returns -1 at end of stream, so a read of 0 bytes just loops again.
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results skip all handling, which leaves img_check and photoText as
		// they were.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {

		case PICK_FROM_ALBUM: {
			Log.d("--------", "PICK_FROM_ALBUM");
			// The picked content Uri is replaced by a temp file copy below, because the crop then
			// writes its output back into that same file.
			mImageCaptureUri = data.getData();

			// 갤러리 파일의 정보를 가져오는 과정에서 실제 이미지 File 정보를 가져오기 위해 만들어 놓은 메소드에 갤러리 파일의
			// URI 값을 인자로 넣어 실행한다. 여기서 오리지널 파일은 앨범에 있는 것이 아니라 사용자가 선택한 파일이다.
			File original_file = getImageFile(mImageCaptureUri);
			if (original_file == null) {
				break;
			}
			mImageCaptureUri = createSaveCropFile();
			File copy_file = new File(mImageCaptureUri.getPath());

			// SD카드에 저장된 파일을 이미지 Crop를 위해 복사한다.
			copyFile(original_file, copy_file);
		}

		// No break above for a picked file: an album pick, once copied into the temp file, falls
		// into this crop request, so images from both the camera and the album are cropped through
		// mImageCaptureUri.
		case PICK_FROM_CAMERA: {
			// after taken a picture.
			Log.d("--------", "PICK_FROM_CAMERA");

			// picture crop.
			Intent intent = new Intent("com.android.camera.action.CROP");
			// Input and output are the same temp Uri, so after the crop the file holds the cropped
			// image.
			intent.setDataAndType(mImageCaptureUri, "image/*");

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

			startActivityForResult(intent, CROP_FROM_CAMERA);

			break;
		}

		// Sample size halves each side, or quarters it for files over 2000000 bytes; for example,
		// a 3 MB 4000x3000 file decodes at 1000x750, which is under 1280 and keeps that size.
		case CROP_FROM_CAMERA: {

			// After crop.
			// 임시 파일 경로를 가져온다.
			String full_path = mImageCaptureUri.getPath();

			File fs = new File(mImageCaptureUri.getPath());

			int sample_size = 2;

			if (fs.length() > 2000000) {
				sample_size = 4;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();

			// 원래크기의 1/sample_size 사이즈로 이미지 가져오기
			options.inSampleSize = sample_size;

			// SD카드의 경로로부터 이미지 가져오기
			Bitmap photo = BitmapFactory.decodeFile(full_path, options);
			// A file that cannot be decoded ends handling with no image change.
			if (photo == null) {
				break;
			}

			// 이미지의 크기를 확인해서 너무 크면 이미지 사이즈를 조절해 준다.
			int h = photo.getHeight();
			int w = photo.getWidth();
			// If either side still exceeds 1280 pixels, the longer side is scaled to 960 and the
			// aspect ratio kept; otherwise the decoded size is kept.
			if (photo.getWidth() > 1280 || photo.getHeight() > 1280) {
				// Integer scaling by the longer side: 2000x1500 gives side 2000, w = 2000*960/2000
				// = 960 and h = 1500*960/2000 = 720.
				int side = Math.max(w, h);
				h = h * 960 / side;
				w = w * 960 / side;

				Log.v("zzzzzzzzzzz", "zzzzzzzzzzzzzzzzzzzzzzzz");
			}
			Bitmap resized = Bitmap.createScaledBitmap(photo, w, h, true);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument of 100 has no effect.
			resized.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArrayencode = stream.toByteArray();

			// 파일을 전송하기 위해 인코딩
			photoText = Base64.encodeToString(byteArrayencode,
					Base64.DEFAULT);
			// From here the image lives only in photoText and the shown bitmap, since the temp
			// file is deleted next.
			img_check = "1";
			mPhotoImageView.setImageBitmap(resized);

			File f = new File(mImageCaptureUri.getPath());
			if (f.exists()) {
				f.delete();
			}

			break;
		}

		case VOICE_FROM_CHECK: {
			// 음성인식.
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			arGeneral_f.clear();

			// 다이얼로그화면 띄우는 부분
			AlertDialog.Builder chooseDlg = new AlertDialog.Builder(this);
			chooseDlg.setTitle("조회 결과");
			ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice, matches);
			chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String first_word = content_et.getText().toString();
					content_et.setText(first_word + " " + matches.get(which));
				}
			});
			chooseDlg.setCancelable(true);
			chooseDlg.show();
			Adapter_f.notifyDataSetChanged();
			break;
		}

		}

		// Successful results also reach the superclass after handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Upload worker started by postData and postData2; it reads the shared httpclient and httppost
	 * and stores the reply in response.
	 */
	class img_view implements Runnable {
		public void run() {
			// http_flag makes the post go out once; after that, the loop only checks response once
			// a second. A post that throws ends the loop.
			int http_flag = 0;// 전송 전
			while (true) {
				if (http_flag == 0) {
					try {
						// Runs on this background thread and blocks until the server answers or
						// the connection fails.
						response = httpclient.execute(httppost);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						func_opt.pdialog_off();
						break;
					} catch (IOException e) {
						e.printStackTrace();
						func_opt.pdialog_off();
						break;
					}
					http_flag = 1;// 전송끝
				}

				if (response != null)

				{
					// Matches any status line containing "OK", such as "HTTP/1.1 200 OK"; the
					// activity is switched and finished from this thread.
					if (response.getStatusLine().toString().matches(".*OK.*")) {

						func_opt.pdialog_off();

						// 성공후 글읽기 화면으로 전환
						Intent it = null;
						if (content_num.equals("1")) {
							it = new Intent(Write_recompose.this,
									View_album.class);
						} else if (content_num.equals("2")) {
							it = new Intent(Write_recompose.this,
									View_board.class);
						} else if (content_num.equals("7")) {
							it = new Intent(Write_recompose.this,
									View_photo.class);
						} else if (content_num.equals("5")) {
							it = new Intent(Write_recompose.this,
									View_spot_study.class);
						} else if (content_num.equals("11")) {
							it = new Intent(Write_recompose.this,
									View_together.class);
						} else if (content_num.equals("12")) {
							it = new Intent(Write_recompose.this,
									View_freeboard.class);
						} else if (content_num.equals("13")) {
							it = new Intent(Write_recompose.this,
									View_boss.class);
						} else {
							it = new Intent(Write_recompose.this,
									View_notice.class);
						}

						startActivity(it);
						finish();
						Thread.interrupted();
					} else {
						// On any other status the dialog closes and the user stays on the form
						// with their edits.
						func_opt.pdialog_off();
						Thread.interrupted();
					}

					break;
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					func_opt.pdialog_off();
					Thread.interrupted();
				}
			}
		}
	}

	/**
	 * Sends httppost once on the shared client into response and closes the progress dialog only
	 * when the request throws.
	 */
	class suda_ok implements Runnable {
		public void run() {

			try {
				response = httpclient.execute(httppost);

			} catch (ClientProtocolException e) {
				func_opt.pdialog_off();
				e.printStackTrace();
			} catch (IOException e) {
				func_opt.pdialog_off();
				e.printStackTrace();
			}
			Thread.interrupted();

		}
	}
}
