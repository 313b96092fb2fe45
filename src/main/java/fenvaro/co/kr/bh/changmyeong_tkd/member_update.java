/*
 * Edits an existing member from a comma-separated record passed in the "msg" extra: it fills the
 * form, loads the member's current photo from the server, and sends the edited fields to the
 * update page. Two dialogs fill fields from server lists: one sets the class, and the other picks
 * a parent account, which supplies the phone and ACode. A photo goes through camera or album, then
 * crop, then downscaling, and ends as Base64 PNG text in photoText. postData builds the POST, and
 * img_view runs it on a background thread, returning to member_list on an OK status. If there is
 * no active network at start, the screen goes straight back to member_list.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

public class member_update extends Activity implements RadioGroup.OnCheckedChangeListener {
	ArrayList<String> arGeneral;
	ArrayList<String> ardepat;
	ArrayAdapter<String> Adapter;
	String Result;
	String[] Blist;

	/**
	 * Parent account code sent as m_ACode; "0" means SMS mode with a typed phone number, otherwise
	 * it comes from field 7 of the record or from the parent picked in match_f.
	 */
	String ACode="0";

	URL aURL;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;

	TextView dep_tx;
	Button add_bt,cancel_bt,dep_bt;
	/**
	 * Fields of the incoming record: 0 member code, 1 name, 2 phone, 3 class, 5 memo, 6 image id
	 * or "0", 7 parent code or "0"; at least eight fields are needed, and split(",") drops
	 * trailing empty ones.
	 */
	String[] get_msg;
	EditText name_et,memo_et,phone_et;
	
	SharedPreferences prefs;   
	String level;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_plus);
		
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		// Without an active network every later step would fail, so the screen is left before any
		// field is read.
		if (cm.getActiveNetworkInfo() == null) {
			Toast.makeText(this, "네트워크 연결이 안되었습니다.\n 다시 시도해 주세요", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, member_list.class);
			startActivity(intent);
			finish();

		} else {
			Intent intent = new Intent(getIntent());
			get_msg = intent.getStringExtra("msg").split(",");

			Button img_bt=(Button)findViewById(R.id.img_bt);
			dep_bt=(Button)findViewById(R.id.dep_bt);
			cancel_bt=(Button)findViewById(R.id.cancel_bt);
			add_bt=(Button)findViewById(R.id.add_bt);
			name_et=(EditText)findViewById(R.id.name_et);
			memo_et=(EditText)findViewById(R.id.memo_et);
			phone_et=(EditText)findViewById(R.id.phone_et);
			dep_tx=(TextView)findViewById(R.id.dep_tx);

			TextView main_title=(TextView)findViewById(R.id.main_title);
			mPhotoImageView = (ImageView)findViewById(R.id.my_img);

			Adapter = new ArrayAdapter<String>(this, R.layout.textview, arGeneral);
			arGeneral = new ArrayList<String>();

			main_title.setText("관원수정");
			dep_tx.setText(get_msg[3]);
			name_et.setText(get_msg[1]);
			memo_et.setText(get_msg[5]);
			phone_et.setText(get_msg[2]);
			
			RadioGroup ColGroup=(RadioGroup)this.findViewById(R.id.radioGroup1);
			
			
			Log.e("zzzzzzzzzzzzzzzz",intent.getStringExtra("msg"));
			
			// An image id of "0" means the photo is stored under the member code, e.g. code 17
			// gives /member_img/17.png; otherwise /image/<id>.png is used. img_src must be set
			// first because image() reads that field.
			if (get_msg[6].equals("0"))
			{
				img_src=func_opt.k_html+"/member_img/"+ get_msg[0] + ".png";
				image(get_msg[0]); //이미지 설정		
				
			} else
			{
				img_src=func_opt.k_html+"/image/"+ get_msg[6] + ".png";
				image(get_msg[6]); //이미지 설정					
			}

			// A member already linked to a parent opens in PUSH mode with the phone locked, and
			// ColGroup_check keeps radio1 from reopening the parent list.
			if (!get_msg[7].equals("0"))
			{
				ColGroup_check=1;
				ACode=get_msg[7];
				ColGroup.check(R.id.radio1);
				phone_et.setEnabled(false);
				
			}
			// The listener is attached after the preset check, so restoring the saved mode does
			// not clear the phone or start match_f.
			ColGroup.setOnCheckedChangeListener(this);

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
					new AlertDialog.Builder(member_update.this).setTitle("앨범 선택")
					.setPositiveButton("사진 촬영", cameraListener)
					.setNeutralButton("사진 앨범", albumListener)
					.setNegativeButton("취소", cancelListener).show();
				}
			});

			// Same chooser as the photo view's, so tapping either the button or the image starts a
			// camera or album pick.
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
					new AlertDialog.Builder(member_update.this).setTitle("앨범 선택")
					.setPositiveButton("사진 촬영", cameraListener)
					.setNeutralButton("사진 앨범", albumListener)
					.setNegativeButton("취소", cancelListener).show();
				}
			});	


			prefs=getSharedPreferences("PrefName",MODE_PRIVATE);   

			level=prefs.getString("level", "");   
			Result=prefs.getString("code", "");   	
			
			add_bt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Commas become periods because member records like the msg extra are split on
					// commas.
					name_s=name_et.getText().toString().replace(",", ".");
					memo_s=memo_et.getText().toString().replace(",", ".");
					Department_s=dep_tx.getText().toString();
					ph_s=phone_et.getText().toString();

					if (name_s.equals(""))
					{
						Toast.makeText(member_update.this,"이름이 입력되지 않았습니다. \n 이름을 입력해 주세요.", Toast.LENGTH_SHORT).show();
					} else if (Department_s.equals(""))
					{
						Toast.makeText(member_update.this,"반 정보가 선택되지 않았습니다. \n 반을 선택해 주세요.", Toast.LENGTH_SHORT).show();
					} else if ((ph_s.length()>1 && ph_s.length()< 10) || ph_s.length()> 12)
					{
						Toast.makeText(member_update.this,"잘못 된 폰 번호를 입니다.", Toast.LENGTH_LONG).show();
					} else {
						   Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						   vibe.vibrate(50);	
						    
						// Validation passed: a 50 ms vibration, then the request is built and
						// started.
						postData();
					}
				}
			});

			cancel_bt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					// Leaves without sending anything; nothing typed here is kept.
					Intent intent = new Intent(member_update.this, member_list.class);
					startActivity(intent);
					finish();
				}
			});

			dep_bt.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Department_f();
				}
			});
		}
	}

	/**
	 * Values captured from the form on each save tap and read by postData.
	 */
	String name_s="",memo_s="",Department_s="",ph_s="";
	/**
	 * Sent as m_img; becomes "1" only after a cropped photo has been encoded into photoText.
	 */
	String img_check="0";
	/**
	 * 1 while the member's saved parent link is shown; radio0 resets it to 0, so a later radio1
	 * choice opens the parent list again.
	 */
	int ColGroup_check=0;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		if (group.getId() == R.id.radioGroup1)
		{
			switch(checkedId) {
			// SMS mode: the phone is cleared and editable, and ACode returns to "0".
			case R.id.radio0:
				phone_et.setText("");
				ACode="0";
				ColGroup_check=0;
				phone_et.setEnabled(true );					
				
				Toast.makeText(getBaseContext(),"SMS 알림\n부모님 휴대폰 번호를 입력 해주세요.",Toast.LENGTH_SHORT).show();
				break;
				
				
			case R.id.radio1:
				
				// PUSH mode: the phone is locked and filled only by the parent picked in match_f;
				// cancelling that list leaves it empty and ACode unchanged.
				if (ColGroup_check==0)
				{
				phone_et.setText("");
				phone_et.setEnabled(false );	
				match_f();
					
				Toast.makeText(getBaseContext(),"PUSH 알림\n학부모님을 선택 해주세요.",Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
	
	/**
	 * Downloads the parent list synchronously and shows it as a single-choice dialog; choosing a
	 * row copies that parent's phone and code into the form.
	 */
	public void match_f()
	{
		Adapter = new ArrayAdapter<String>(this, R.layout.textview, ardepat);
		ardepat = new ArrayList<String>();
		ardepat.clear();



		String school=func_opt.DownloadHtml(func_opt.k_html + "/m_Taekwondo_MatchList.php").replace("null", "").replace("\n", "").trim();

		if (school.equals("error"))
		{
			Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
			ardepat.clear();
			Adapter.notifyDataSetChanged();
		} else
		{
			// Records are separated by "<br>" and hold name, phone and code, e.g.
			// "Kim,01012345678,17<br>Lee,01098765432,22" gives two rows.
			final String[] schoollist = school.trim().split("<br>");

			// An empty reply still splits into one empty string, which is how "no parents" is
			// detected.
			if (schoollist.length == 1 &&  schoollist[0].length()==0)
			{

				Toast.makeText(this, "가입 된 학부모가 없습니다. ",Toast.LENGTH_SHORT).show();
				ardepat.clear();
				Adapter.notifyDataSetChanged();
			}	else
			{
				for (int i = 0; i < schoollist.length; i++)
				{
					String[] PList = schoollist[i].split(",");
					// Each row shows the name with the phone in brackets on a second line.
					ardepat.add(PList[0] + "\n[" + PList[1] + "]");
				}
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(this);
				chooseDlg.setTitle("조회 결과");
				// 버튼 대신 RadioButton 을 설정

				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(this,
						android.R.layout.select_dialog_singlechoice, ardepat);
				// 리스트 어댑터 생성
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// The raw record is split again here because the display text no longer
						// holds the code; choosing Lee above sets phone 01098765432 and ACode 22.
						final String[] PList = schoollist[which].split(",");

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
	 * Downloads the comma-separated class names and lets the user pick one into dep_tx, which the
	 * save check requires to be non-empty.
	 */
	public void Department_f()
	{
		// Cleared first so repeated taps do not stack copies of the list.
		arGeneral.clear();
		String school=func_opt.DownloadHtml(func_opt.k_html + "/m_department_list.php").trim();
		if (school.trim().replace("null", "").replace("\n", "").equals("error"))
		{
			Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",Toast.LENGTH_SHORT).show();
		} else
		{
			// E.g. "Red,Blue" gives two choices; an empty reply gives one empty string and the
			// error toast instead.
			final String[] schoollist = school.trim().split(",");

			if (schoollist.length == 1 &&  schoollist[0].length()==0)
			{

				Toast.makeText(this, "잘못된 입력이거나 학교정보가 없습니다.",Toast.LENGTH_SHORT).show();
			} else
			{
				for (int i = 0; i < schoollist.length; i++)
				{
					arGeneral.add(schoollist[i]);
				}
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(this);
				chooseDlg.setTitle("조회 결과");
				// 버튼 대신 RadioButton 을 설정

				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice, arGeneral);
				// 리스트 어댑터 생성
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {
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
	/**
	 * Only the back key is intercepted; other keys keep their default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(this)
			.setTitle("관원 수정취소")
			.setMessage("관원 수정을 취소 하시겠습니까?")

			.setPositiveButton("확인",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {

					Intent intent = new Intent(member_update.this, member_list.class);
					startActivity(intent);
					finish();

				}
			})
			.setNegativeButton("취소", null)
			.show();
			// Consumed: the dialog's buttons decide whether the screen closes.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * Request codes that tell onActivityResult which step has returned: camera, album, or crop.
	 */
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;
	private ImageView mPhotoImageView;
	private Uri mImageCaptureUri = null;

	
	private void doTakePhotoAction() {
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

		// A fresh temp file is made for each capture; the camera writes the full image there, and
		// the crop step later reads and overwrites the same URI.
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

		startActivityForResult(intent, PICK_FROM_CAMERA);
	}
	private void doTakeAlbumAction() {
		Intent intent2 = new Intent(Intent.ACTION_PICK);
		intent2.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent2, PICK_FROM_ALBUM);
	}

	/**
	 * Names the file from the current time, e.g. tmp_123456.jpg, in the root of external storage.
	 */
	private Uri createSaveCropFile()
	{
		String file_name = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), file_name));
	}
	/**
	 * Resolves a content URI to a file path through the DATA column, taking the first row of a
	 * newest-modified-first query.
	 */
	private File getImageFile(Uri uri) 
	{
		File file=null;
		String[] projection = new String[] 
				{ MediaStore.Images.Media.DATA };
		if (uri == null) 
		{
			// With no URI, the query covers the whole external image collection, so the most
			// recently modified image is chosen.
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = getContentResolver().query(uri, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");

		// The result is null when the query returns no rows, no cursor or no path, and the album
		// pick then stops before the copy and the crop.
		if (mCursor != null && mCursor.getCount() >= 1) 
		{
			int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			mCursor.moveToFirst();
			String path = mCursor.getString(column_index);
			if (mCursor != null)
			{
				mCursor.close();
			}
			if (path != null) file = new File(path);	
		}


		return file;
	}
	/**
	 * Returns true only when the whole copy finished; any IOException, including a missing source,
	 * yields false, and the input stream is closed in every case.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		InputStream oInStream;
		try {
			oInStream = new FileInputStream(srcFile);
			try {
				return copyToFile(oInStream, destFile);
			} finally {
				oInStream.close();
			}
		} catch (IOException e) {
		}
		return false;
	}
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[4096]; 
				int len;
				// read returns -1 at end of stream, which ends the loop; the 4096-byte buffer
				// bounds each write.
				while ((len = inputStream.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Base64 text of the last cropped photo, posted as "filename"; it stays null if no photo was
	 * chosen.
	 */
	private String photoText;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, album or crop step changes nothing.
		if (resultCode != RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) 
		{
		case CROP_FROM_CAMERA:
			// 크롭이 된 이후의 이미지를 넘겨 받습니다. 
			// 이미지뷰에 이미지를 보여준다거나 부가적인 작업 이후에 
			// 임시 파일을 삭제합니다.					
		{

			String  full_path = mImageCaptureUri.getPath();


			Log.e("crop_from_camera","181818181818181818181"+full_path);

			File fs = new File(mImageCaptureUri.getPath());
			Log.v("zzzzzzzzzzz", "------ "+fs.length()+"  ----------");
			int sample_size=2;

			// The file is decoded at half size, or quarter size above 2,000,000 bytes; e.g. a 2.5
			// MB 4000x3000 image decodes as 1000x750.
			if (fs.length()>2000000)
			{	sample_size=4;
			Log.v("zzzzzzzzzzz", "--------- 11111111111111111111");
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample_size;

			Bitmap photo = BitmapFactory.decodeFile(full_path, options);
			int h=photo.getHeight();
			int w=photo.getWidth();

			Log.v("zzzzzzzzzzz", h+"--"+w);

			// Either side over 1280 forces 640 wide by 960 high whatever the aspect ratio, e.g.
			// 1500x2000 becomes 640x960; smaller images are rescaled to their own size.
			if (photo.getWidth()> 1280 || photo.getHeight() > 1280)
			{
				h=960;
				w=640;

				Log.v("zzzzzzzzzzz", "zzzzzzzzzzzzzzzzzzzzzzzz");
			}
			photo = Bitmap.createScaledBitmap(photo, w, h,true);		



			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT breaks the
			// text into lines.
			photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
			photoText = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);


			// Marks the post as carrying a new image.
			img_check="1";

			mPhotoImageView.setImageBitmap(photo);	

			final File f = new File(mImageCaptureUri.getPath());
			// The temp file is no longer needed once the bitmap and text are in memory.
			if (f.exists()) f.delete();

			break;
		}
		case PICK_FROM_ALBUM:
		{
			// 이후의 처리가 카메라와 같으므로 일단  break없이 진행합니다.

			Log.d("--------", "PICK_FROM_ALBUM");
			mImageCaptureUri = data.getData();
			File original_file = getImageFile(mImageCaptureUri);
			// No resolvable file path means no copy and no crop.
			if (original_file == null) break;
			mImageCaptureUri = createSaveCropFile();
			File copy_file = new File(mImageCaptureUri.getPath());
			// The album image is copied to a temp file so the crop works on a copy; the copy
			// result is not checked.
			copyFile(original_file, copy_file);
		}

		case PICK_FROM_CAMERA:
		{
			// 이후에 이미지 크롭 어플리케이션을 호출하게 됩니다.

			Log.d("--------", "PICK_FROM_CAMERA");
			Intent intent = new Intent("com.android.camera.action.CROP");

			intent.setDataAndType(mImageCaptureUri, "image/*");
			// The crop output is written back over its input URI, which CROP_FROM_CAMERA then
			// decodes.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, CROP_FROM_CAMERA);
			break;
		}
		}//swrch end
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * URL of the member's current photo, built in onCreate and read by image().
	 */
	String img_src;
	/**
	 * Builds the form POST and shows the progress dialog, then hands execution to img_view, which
	 * closes the dialog and navigates.
	 */
	public void postData()
	{
		StringBuilder html = new StringBuilder();
		httpclient = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();
		// 3000 ms limit for opening the connection only.
		HttpConnectionParams.setConnectionTimeout(params, 3000);	
		httppost = new HttpPost(func_opt.k_html + "/m_Taekwondo_update.php");
		httppost.setParams(params);	
		try
		{
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("m_Mode","0"));
			nameValuePairs.add(new BasicNameValuePair("m_ACode",ACode));
			nameValuePairs.add(new BasicNameValuePair("m_Code",get_msg[0]));
			// Text is turned into EUC-KR bytes held one per char as ISO-8859-1, the form entity's
			// default charset, so the bytes are percent-encoded unchanged; a two-byte Korean
			// syllable goes out as two %XX pairs.
			nameValuePairs.add(new BasicNameValuePair("m_Name",new String(name_s.getBytes("euc-kr"),"ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_Memo",new String(memo_s.getBytes("euc-kr"),"ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_Dep",new String(Department_s.getBytes("euc-kr"),"ISO-8859-1")));
			nameValuePairs.add(new BasicNameValuePair("m_img",img_check));
			nameValuePairs.add(new BasicNameValuePair("m_PH",ph_s));

			// Null when no new photo was picked this session; m_img "0" goes with it.
			nameValuePairs.add(new BasicNameValuePair("filename",photoText));


			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			html.append("" + nameValuePairs);

			func_opt.pdialog_on(this, "글을 등록중입니다");


			// The request runs off the UI thread; as a daemon it does not keep the process alive.
			img_view runnable = new img_view();
			// 쓰레드 생성
			Thread thread = new Thread(runnable);

			// 쓰레드를 백그라운드로 설정
			thread.setDaemon(true);
			// 쓰레드 시작
			thread.start();

		} catch (IOException ie) 
		{
			Toast.makeText(this,"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.",Toast.LENGTH_LONG).show();

		}
	}
	
	
	/**
	 * Downloads img_src on the calling thread and shows it; the argument is not part of the URL.
	 */
	public void image(String Result) 
	{
		try 
		{

			aURL = new URL(img_src);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			Bitmap bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			mPhotoImageView.setImageBitmap(bm);
		} catch (IOException e)
		{
			// Any read or connect failure shows the built-in placeholder icon.
			mPhotoImageView.setImageResource(R.drawable.icon_black);

		}
	}
	/**
	 * Runs the prepared request and reacts to its status line.
	 */
	class img_view implements Runnable
	{
		public void run()
		{
			boolean http_flag=false;
			// The request is executed once. A failed request closes the dialog and ends the thread;
			// otherwise the loop only waits in 1-second steps until response is non-null.
			while (true) 
			{
				if (http_flag==false)
				{
					try 
					{

						response = httpclient.execute(httppost);
					} catch (ClientProtocolException e)
					{
						e.printStackTrace();
						func_opt.pdialog_off();
						return;

					} catch (IOException e) 
					{
						e.printStackTrace();
						func_opt.pdialog_off();
						return;
					}
					http_flag=true;
				}

				if (response != null)
				{
					// E.g. "HTTP/1.1 200 OK" matches, so the dialog closes and member_list opens;
					// any other status only closes the dialog, keeping the form for another try.
					if (response.getStatusLine().toString().matches(".*OK.*")) 
					{

						func_opt.pdialog_off();
						Intent intent = new Intent(member_update.this, member_list.class);
						startActivity(intent);
						finish();
						// Clears the current thread's interrupt flag before the loop exits.
						Thread.interrupted(); //혹시나

					} else
					{


						func_opt.pdialog_off();
						Thread.interrupted(); //혹시나

					}
					break;
				} else {
					try
					{
						// 1초간Sleep에 들어간다.
						Thread.sleep(1000);
					} catch (InterruptedException e) 
					{
						Thread.interrupted();
						func_opt.pdialog_off();

					}
				}
			}
		}
	}


}
