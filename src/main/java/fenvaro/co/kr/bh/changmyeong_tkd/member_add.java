/*
 * Registers a new member. onCreate checks for a network and wires the form, and add_bt checks the
 * name, class and phone fields before postData sends them. Department_f supplies the class list,
 * and match_f supplies a parent's phone and code; both fill dialogs from comma-separated server
 * text. A photo goes from the camera or album through an external crop step in onActivityResult,
 * which leaves Base64 text in photoText and sets img_check to "1". postData builds the form and
 * hands the request to an img_view thread, which reads the shared response field and returns to
 * member_list on an OK status.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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
 * The activity is also its own listener for radioGroup1, which chooses between typing a phone
 * number and picking a registered parent.
 */
public class member_add extends Activity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Filled from the "code" preference in onCreate.
	 */
	String Result;

	LinearLayout ph_Layout;
	Button dep_bt;
	Button cancel_bt;
	Button add_bt;
	EditText name_et,memo_et,phone_et;
	TextView dep_tx;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	/**
	 * Filled from the "level" preference in onCreate.
	 */
	String level;
	SharedPreferences prefs;
	ArrayAdapter<String> Adapter;
	String [] Blist;


	/**
	 * These values are copied from the widgets when add_bt is pressed and read by postData;
	 * img_check stays "0" until a cropped photo is decoded.
	 */
	String name_s="";
	String memo_s="";
	String Department_s="";
	String ph_s="0";
	String img_check="0";

	ArrayList<String> arGeneral;
	ArrayList<String> ardepat;

	/**
	 * Sent as m_ACode. It is "0" for typed phone entry; otherwise it holds the third field of the
	 * parent row picked in match_f.
	 */
	String ACode="0";
	//체육관 SMS 설정

	// 카메라 & 앨범
	private static final int PICK_FROM_CAMERA = 0;
	/**
	 * Request codes that onActivityResult switches on; the album and camera codes both lead to a
	 * crop request under CROP_FROM_CAMERA.
	 */
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;
	/**
	 * Shared across the photo steps: it names the temp file the camera writes, which is then the
	 * crop input and output, and is deleted after decoding.
	 */
	private Uri mImageCaptureUri = null;
	private ImageView mPhotoImageView;
	/**
	 * Base64 of the PNG-compressed photo, sent as the "filename" field; it stays null until a crop
	 * result is decoded.
	 */
	private String photoText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_plus);


		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// With no active network the form is never wired: a toast shows, member_list starts and
		// this screen finishes.
		if(null == cm.getActiveNetworkInfo()){
			Toast.makeText(this, "네트워크 연결이 안되었습니다.\n 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
			Intent intent2 = new Intent(member_add.this, member_list.class);
			startActivity(intent2);
			finish();
		}else{
			// 버튼 listener 구현
			Button img_bt = (Button) findViewById(R.id.img_bt);
			dep_bt = (Button) findViewById(R.id.dep_bt);
			cancel_bt = (Button) findViewById(R.id.cancel_bt);
			add_bt = (Button) findViewById(R.id.add_bt);

			// 에디토리얼 설정
			name_et = (EditText) findViewById(R.id.name_et);
			memo_et = (EditText) findViewById(R.id.memo_et);
			phone_et = (EditText) findViewById(R.id.phone_et);
			dep_tx = (TextView) findViewById(R.id.dep_tx);
			mPhotoImageView = (ImageView) findViewById(R.id.my_img);
			ph_Layout = (LinearLayout) findViewById(R.id.ph_Layout);

			Adapter = new ArrayAdapter<String>(this, R.layout.textview, arGeneral);
			arGeneral = new ArrayList<String>();

			
			// The photo view and img_bt open the same three-button dialog: camera, album, or
			// dismiss.
			mPhotoImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

					new AlertDialog.Builder(member_add.this).setTitle("앨범 선택").setPositiveButton("사진 촬영", cameraListener).setNeutralButton("사진 앨범", albumListener).setNegativeButton("취소", cancelListener).show();
				}
			});

			img_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

					new AlertDialog.Builder(member_add.this).setTitle("앨범 선택").setPositiveButton("사진 촬영", cameraListener).setNeutralButton("사진 앨범", albumListener).setNegativeButton("취소", cancelListener).show();
				}
			});


			// Both preferences default to empty strings when unset.
			prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
			level=prefs.getString("level", "");

			Result= prefs.getString("code", "");

			add_bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {

					// Commas in the name and memo become dots, so neither value carries a comma to
					// the server.
					name_s= name_et.getText().toString().replace(",", ".");
					memo_s=memo_et.getText().toString().replace(",", ".");
					Department_s=dep_tx.getText().toString();
					ph_s=phone_et.getText().toString();
					if(name_s.equals("")){
						Toast.makeText(member_add.this, "이름이 입력되지 않았습니다. \n 이름을 입력해 주세요.",Toast.LENGTH_SHORT).show();
					}else if(Department_s.equals("")){
						Toast.makeText(member_add.this, "반 정보가 선택되지 않았습니다. \n 반을 선택해 주세요." ,Toast.LENGTH_SHORT).show();
					}else if((ph_s.length()> 1 &&ph_s.length()<10) || ph_s.length()>12) {
						Toast.makeText(member_add.this, "잘못 된 폰 번호를 입니다.",Toast.LENGTH_LONG).show();
					}else {

						// A 50 ms vibration confirms the tap before posting.
						Vibrator vibe = (Vibrator) getSystemService(VIBRATOR_SERVICE);
						vibe.vibrate(50);
						postData();

					}
				}
			});

			cancel_bt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent2 = new Intent(member_add.this, member_list.class);
					startActivity(intent2);
					finish();
				}
			});


			dep_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dropdown
					Department_f();
				}
			});
		}
		
		
		// Registered after the network branch, so it runs even when the screen is finishing.
		RadioGroup ColGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		ColGroup.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only radioGroup1 is handled. radio0 keeps typed phone entry with ACode "0", while radio1
		// locks the field and lets match_f fill both values.
		switch(group.getId()){
		case R.id.radioGroup1:
			switch (checkedId) {
			case R.id.radio0:
				phone_et.setText("");
				ACode="0";
				phone_et.setEnabled(true);
				ph_Layout.setVisibility(View.VISIBLE);
				Toast.makeText(getBaseContext(), "SMS 알림\n부모님 휴대폰 번호를 입력 해주세요.",Toast.LENGTH_SHORT).show();
				break;
			case R.id.radio1:
				// ACode keeps its previous value until a parent row is picked in the dialog.
				phone_et.setText("");
				phone_et.setEnabled(false);
				match_f();

				Toast.makeText(getBaseContext(), "PUSH 알림\n학부모님을 선택 해주세요.",Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}


	/**
	 * Downloads the list of registered parents and shows it as a single-choice dialog; picking a
	 * row fills phone_et and ACode.
	 */
	public void match_f(){

		Adapter = new ArrayAdapter<String>(this, R.layout.textview, ardepat);
		ardepat = new ArrayList<String>();
		ardepat.clear();



		String school = func_opt.DownloadHtml(func_opt.k_html+"/m_Taekwondo_MatchList.php");
		// Literal "null" text and newlines are stripped before the "error" check, so a response of
		// "error\n" also counts as failure.
		school = school.replace("null", "");
		school = school.replace("\n", "");
		school=school.trim();

		if (school.equals("error")) {
			Toast.makeText(member_add.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
			ardepat.clear();
			Adapter.notifyDataSetChanged();
		}else{

			// Rows are separated by "<br>" and fields by commas. A row "P,01012345678,7" is listed
			// as "P" over "[01012345678]", and picking it sets the phone to 01012345678 and ACode
			// to "7".
			final String[] schoollist = school.trim().split("<br>");

			// An empty response splits into one empty string, which is treated as no parents.
			if(schoollist.length==1&&schoollist[0].length()==0){
				Toast.makeText(member_add.this, "가입 된 학부모가 없습니다. ",Toast.LENGTH_SHORT).show();
				ardepat.clear();
				Adapter.notifyDataSetChanged();

			}else{
				for(int i=0; i<schoollist.length; i++){
					String[] PList= schoollist[i].split(",");	
					ardepat.add(PList[0]+"\n["+PList[1]+"]");
				}
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(member_add.this);
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String>  arrayAdt = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, ardepat);
				chooseDlg.setAdapter(arrayAdt,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The dialog index matches schoollist because ardepat was filled in the
						// same order.
						String[] PList= schoollist[which].split(",");
						phone_et.setText(PList[1]);
						ACode=PList[2];
						ardepat.clear();
						Adapter.notifyDataSetChanged();
					}
				});
				chooseDlg.setCancelable(true);
				chooseDlg.show();
				Adapter.notifyDataSetChanged();
			}
		}

	}




	/**
	 * Downloads the class names as one comma-separated line and shows them in a dialog; picking
	 * one sets dep_tx, which add_bt requires to be non-empty.
	 */
	public void Department_f(){
		// Cleared first so that a repeated press does not append a second copy of the list.
		arGeneral.clear();

		String school = func_opt.DownloadHtml(func_opt.k_html+"/m_department_list.php");
		school=school.trim();

		// The "error" test ignores literal "null" text and newlines, but the split below does not.
		if (school.trim().replace("null", "").replace("\n", "").equals("error")) {
			Toast.makeText(member_add.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
		}else{
			// "A,B,C" becomes three entries; "" splits into one empty string, which the next check
			// treats as no data.
			String[] schoollist = school.trim().split(",");


			if(schoollist.length==1&&schoollist[0].length()==0){
				Toast.makeText(member_add.this, "잘못된 입력이거나 학교정보가 없습니다.",Toast.LENGTH_SHORT).show();
			}else{
				for(int i=0; i<schoollist.length; i++){
					arGeneral.add(schoollist[i]);
				}

				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(member_add.this);
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String>  arrayAdt = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, arGeneral);
				chooseDlg.setAdapter(arrayAdt,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dep_tx.setText(arGeneral.get(which));
					}
				});
				chooseDlg.setCancelable(true);
				chooseDlg.show();

				Adapter.notifyDataSetChanged();

			}
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			new AlertDialog.Builder(this)
			.setTitle("관원 추가취소")
			.setMessage("관원 추가를 취소 하시겠습니까?")
			.setPositiveButton("확인",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(member_add.this, member_list.class);
					startActivity(intent);
					finish();
				}
			})
			.setNegativeButton("취소", null)
			.show();
			// Consumed: the dialog's buttons decide whether the screen closes.
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}

	//******************************사진 촬영

	/**
	 * 카메라에서 사진 촬영
	 */
	private void doTakePhotoAction(){
		// The camera writes the full picture to the temp file given as EXTRA_OUTPUT, and
		// onActivityResult then passes that same Uri to the crop step.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, PICK_FROM_CAMERA);



	}

	/**
	 * 앨범에서 이미지 가져오기
	 */
	private void doTakeAlbumAction(){
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The result arrives under PICK_FROM_ALBUM, with the picked item's Uri in data.
		intent.setType("vnd.android.cursor.dir/image");
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	/**
	 * Uri 셋팅
	 */

	private Uri createSaveCropFile(){
		// The millisecond count keeps the names distinct; a call at millisecond 12345 yields
		// tmp_12345.jpg in the external storage root.
		String file_name = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), file_name));
	}

	/**
	 * Uri에 해당하는 이미지 파일 찾기
	 * @param uri
	 * @return 이미지 파일, 없으면 null
	 */
	private File getImageFile(Uri uri){
		// With no Uri it queries all external images newest first, so the most recently modified
		// image is returned.
		if(uri == null){
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		File file = null;
		String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };
		Cursor mCursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

		// Returns null when the query yields no rows or the DATA column is null.
		if (mCursor != null && mCursor.getCount() >= 1) { 
			int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA); 
			mCursor.moveToFirst();
			String path = mCursor.getString(column_index);
			if (mCursor != null)   mCursor.close(); 
			if (path != null) file = new File(path);
		}
		return file;
	}

	/**
	 * Returns true only when the whole copy finished. Any IOException while opening or copying
	 * yields false, and the input stream is closed either way.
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
				byte[] buffer = new byte[4096];
				int bytesRead;
				// read returns -1 at the end of the stream, which ends the loop; the output is
				// closed even when a write fails.
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {

		}
		return false;
	}


	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed steps end here, so no crop starts and photoText is unchanged.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode){
		case CROP_FROM_CAMERA:{
			// 크롭된 이미지를 리턴 받습니다.
			String full_path = mImageCaptureUri.getPath();

			Log.e("crop_from_camera", "181818181818181818181" + full_path);

			File fs = new File(mImageCaptureUri.getPath());

			Log.v("zzzzzzzzzzz","------ "+ fs.length()+"  ----------");

			// Files over 2,000,000 bytes decode at a quarter of each dimension; smaller files
			// decode at half.
			int sample_size=2;

			if(fs.length()> 2000000){
				sample_size=4;
				Log.v("zzzzzzzzzzz","--------- 11111111111111111111");
			}


			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample_size;
			Bitmap photo = BitmapFactory.decodeFile(full_path, options);



			int h=photo.getHeight();
			int w=photo.getWidth();

			Log.v("zzzzzzzzzzz",h+"--"+w);


			int newW,newH;
			// If either side is still over 1280, the image is forced to 640x960; otherwise its
			// size is kept. A 1.5 MB 3000x4000 image decodes at 1500x2000 and becomes 640x960,
			// while a 2.5 MB one decodes at 750x1000 and stays that size.
			if(photo.getWidth()> 1280 || photo.getHeight() >1280){
				newW=640;
				newH=960;
				Log.v("zzzzzzzzzzz","zzzzzzzzzzzzzzzzzzzzzzzz");
			}else{
				newW=w;
				newH=h;
			}

			Bitmap resizedBitmap = Bitmap.createScaledBitmap(photo, newW, newH, true);




			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// PNG ignores the quality value 100; the bytes are Base64-encoded for the form post.
			resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] photoBytes = baos.toByteArray();
			this.photoText = Base64.encodeToString(photoBytes, Base64.DEFAULT);

			img_check="1";

			mPhotoImageView.setImageBitmap(resizedBitmap);

			// The temp file is removed once its pixels are held in memory.
			File f = new File(mImageCaptureUri.getPath());
			if(f.exists()){
				f.delete();
			}
			break;
		}
		// With no break, this case falls through into PICK_FROM_CAMERA, so the copied album image
		// goes to the same crop request.
		case PICK_FROM_ALBUM: {
			// 이후의 처리가 카메라와 같으므로 일단  break없이 진행합니다.


			Log.d("--------", "PICK_FROM_ALBUM");


			mImageCaptureUri = data.getData();
			File original_file = getImageFile(mImageCaptureUri);  
			// An album item with no file path is left as a failed result: nothing to crop.
			if (original_file == null) break;
			
			// The album file is copied to a fresh temp file, so the crop reads and writes that
			// copy rather than the album original.
			mImageCaptureUri = createSaveCropFile(); 
			File copy_file = new File(mImageCaptureUri.getPath());

			// SD카드에 저장된 파일을 이미지 Crop를 위해 복사한다.
			copyFile(original_file, copy_file);
			
		}


		case PICK_FROM_CAMERA:{
			// 이미지 크롭 어플리케이션을 호출합니다.
			Log.d("--------", "PICK_FROM_CAMERA");

			// Crop output goes to the same Uri as the input, so CROP_FROM_CAMERA reads the file it
			// started from.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(mImageCaptureUri, "image/*");

			intent.putExtra("output", mImageCaptureUri);	// 크롭 결과를 같은 파일에 저장
			startActivityForResult(intent, CROP_FROM_CAMERA);	// CROP_FROM_CAMERA case문 이동
			break;
		}


		}


		super.onActivityResult(requestCode, resultCode, data);
	}


	//****************************통신 처리


	// 서버로 데이터 전송
	public void postData() {

		// Sends mode "0", ACode, the three text fields, img_check, the phone and the photo text to
		// m_Taekwondo_add.php under func_opt.k_html.
		StringBuilder html = new StringBuilder();
		httpclient = new DefaultHttpClient();


		HttpParams params = new BasicHttpParams();
		// Only the connection timeout, 3000 ms, is set.
		HttpConnectionParams.setConnectionTimeout(params, 3000);  
		httppost = new HttpPost(func_opt.k_html+"/m_Taekwondo_add.php");
		httppost.setParams(params);


		// Add your data
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("m_Mode", "0"));
			nameValuePairs.add(new BasicNameValuePair("m_ACode", ACode));
			// Each Korean text is turned into EUC-KR bytes held one per char in an ISO-8859-1
			// string. The form entity, whose default charset is ISO-8859-1, then percent-encodes
			// exactly those EUC-KR bytes. An UnsupportedEncodingException here is an IOException
			// and is caught below.
			nameValuePairs.add(new BasicNameValuePair("m_Name", new String(name_s.getBytes("euc-kr"), "ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_Memo", new String(memo_s.getBytes("euc-kr"), "ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_Dep", new String(Department_s.getBytes("euc-kr"),"ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_img", img_check));
			nameValuePairs.add(new BasicNameValuePair("m_PH", ph_s));
			nameValuePairs.add(new BasicNameValuePair("filename", photoText));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 

			html.append("" + nameValuePairs);
			// The progress dialog stays open until img_view closes it; the network call runs on
			// the daemon thread, not the UI thread.
			func_opt.pdialog_on(member_add.this, "관원을 등록중입니다");
			img_view runnable = new img_view();
			Thread t = new Thread(runnable);
			t.setDaemon(true);
			t.start(); 
		} catch (IOException e) {
			Toast.makeText(member_add.this, "잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.",Toast.LENGTH_LONG).show();    	
		}  


		// Shown right after the thread starts, whatever the outcome of the post.
		if(ph_s.length()==0){
			Toast.makeText(member_add.this, "부모님 폰 번호를 입력 하셔야 SMS서비스가 됩니다.",Toast.LENGTH_LONG).show();
		}
	}




	/**
	 * Runs the prepared post once and acts on the shared response field; the thread exits after an
	 * OK or non-OK status or a failed request.
	 */
	class img_view implements Runnable {
		public void run(){

			int http_flag=0;
			while (true) {
				// http_flag makes execute() run only once per thread; a failed request closes the
				// dialog and ends the thread. Later loop passes only poll response once a second.
				if(http_flag==0){
					try {

						response = httpclient.execute(httppost);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
						func_opt.pdialog_off();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						func_opt.pdialog_off();
						return;
					}

					http_flag=1;
				}
				if(response!=null){
					// Any status line containing "OK", such as "HTTP/1.1 200 OK", counts as
					// success.
					if(response.getStatusLine().toString().matches(".*OK.*")){
						func_opt.pdialog_off();
						Intent intent = new Intent(member_add.this, member_list.class);
						startActivity(intent);  
						finish();
						// Thread.interrupted only reads and clears this thread's interrupt flag.
						Thread.interrupted();
					}else{

						Thread.interrupted();
						func_opt.pdialog_off();
					}
					break;
				}else{
					// Reached only while response is null; it waits a second and checks again.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Thread.interrupted();
						func_opt.pdialog_off();
					}
				}
			}
		}

	}

	/**
	 * Downloads the image at func_opt.k_html plus "/image/" plus the given Result plus ".png" and
	 * shows it, or shows icon_black on an IOException. Result here is the parameter, not the
	 * field.
	 */
	public void image(String Result){
		URL aURL;
		try {
			aURL = new URL(   func_opt.k_html+"/image/"+Result+".png"  );
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			mPhotoImageView.setImageBitmap(bm);
		} catch (IOException e) {
			mPhotoImageView.setImageResource(R.drawable.icon_black);
		}
	}

}
