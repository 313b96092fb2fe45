/*
 * Settings screen: it opens sub-screens for profile, blocked friends, update info, version, groups
 * and, for level 2 or 3 users, members. It also handles account deletion, developer questions,
 * notification-sound choice, app sharing and a chat background image itself. Login values come
 * from the PrefName preferences, local tables are reached through WordDBHelper, and server calls
 * go through func_opt. The background image is a chain of external activities linked by request
 * codes in onActivityResult: an album pick (2) or a camera capture (3) leads to a crop (1), whose
 * output becomes bg.png. mImageCaptureUri carries the working file through that chain and across
 * recreation.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Setup extends Activity{

	/**
	 * Opened in onCreate and used by the delete handler and the crop result to write local tables.
	 */
	WordDBHelper mHelper;
	/**
	 * Working image file shared by the camera, album-copy and crop steps; saved in
	 * onSaveInstanceState and restored in onCreate so it survives recreation while an external app
	 * is in front.
	 */
	private Uri mImageCaptureUri = null;

	String m_KName = "";
	String m_Contents = "";
	String m_Code = "";	
	String m_Name = "";	
	String m_Phone = "";
	/**
	 * Level string from preferences; only "2" or "3" makes the member list entry visible.
	 */
	String my_level = "";
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);
		// A non-null bundle means the activity is being recreated, for example after the camera
		// app ran, so the pending image URI is restored before any result arrives.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		
		//프리퍼런스 초기화
		SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

		m_KName = func_opt.k_name;
		m_Code = prefs.getString("code", "");
		m_Name = prefs.getString("name", "");
		my_level = prefs.getString("level", "");

		prefs.getString("webversion", "");
		String thisversion = prefs.getString("thisversion", "");

		TextView title_name = (TextView)findViewById(R.id.main_title);
		title_name.setText(func_opt.k_name+"(설정)");

		mHelper = new WordDBHelper(this);
		
		
		RelativeLayout lay_profile = (RelativeLayout)findViewById(R.id.lay_profile);	
		RelativeLayout lay_defence = (RelativeLayout)findViewById(R.id.lay_defence);	
		RelativeLayout lay_member = (RelativeLayout)findViewById(R.id.lay_member);	
		RelativeLayout lay_group = (RelativeLayout)findViewById(R.id.lay_group);	
		RelativeLayout lay_kaka = (RelativeLayout)findViewById(R.id.lay_kaka);	
		RelativeLayout lay_init = (RelativeLayout)findViewById(R.id.lay_init);	
		RelativeLayout lay_ringtone = (RelativeLayout)findViewById(R.id.lay_ringtone);	
		RelativeLayout lay_bg = (RelativeLayout)findViewById(R.id.lay_bg);	
		RelativeLayout lay_func = (RelativeLayout)findViewById(R.id.lay_func);	
		RelativeLayout lay_qa = (RelativeLayout)findViewById(R.id.lay_qa);	
		RelativeLayout lay_ver = (RelativeLayout)findViewById(R.id.lay_ver);	
		
		TextView txt_version = (TextView)findViewById(R.id.txt_version);	

		// For example, a stored thisversion of "1.2" shows "[Ver. 1.2]", and an empty preference
		// shows "[Ver. ]".
		txt_version.setText("[Ver. "+thisversion+"]");

		// For any other level the member row keeps whatever visibility the layout gives it.
		if(my_level.equals("2") || my_level.equals("3"))
		{
			lay_member.setVisibility(View.VISIBLE);
		}
	
		lay_group.setVisibility(View.VISIBLE);
		lay_group.setOnClickListener(new View.OnClickListener() {   
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, Grup_list.class);
				startActivity(intent);
			}
		});
		
		lay_profile.setOnClickListener(new View.OnClickListener() {   
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, Setup_profile.class);
				startActivity(intent);
			}
		});
		
		lay_defence.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, Setup_people_block.class);
				startActivity(intent);		
			}
		});

		lay_func.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, Setup_update_info.class);
				startActivity(intent);		
			}
		});
		
		lay_ver.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, Setup_version.class);
				startActivity(intent);		
			}
		});
		
		lay_member.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Setup.this, member_list.class);
				startActivity(intent);		
			}
		});

		lay_init.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				//진동
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(50);						

				// Nothing is deleted unless the positive button is pressed; the negative button
				// just closes the dialog.
				new AlertDialog.Builder(Setup.this)
				.setTitle("계정 삭제")
				.setMessage("계정 삭제를 하시겠습니까?")
				.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						//삭제
						SQLiteDatabase dbdelete = mHelper.getWritableDatabase();
						
						// Server-side deletion is requested first with the stored code, and its
						// response is not checked, so local data is wiped whatever the server
						// answers.
						func_opt.DownloadHtml(func_opt.k_html+"/m_delete.php?m_Code="+m_Code);
						
						dbdelete.execSQL("DELETE FROM kn_access");
						dbdelete.execSQL("DELETE FROM kn_list");
						dbdelete.execSQL("DELETE FROM chat_list");
						dbdelete.execSQL("DELETE FROM grup_chat_list");
						dbdelete.execSQL("DELETE FROM setup");
						// After setup is emptied, one default row is inserted so the table is left
						// with a single row for later UPDATE statements, such as the crop
						// handler's s_img update, to change.
						dbdelete.execSQL("INSERT INTO setup (s_location,s_item3) VALUES ('0','0.0.1')");
						
						dbdelete.close();
						mHelper.close();  

						//프리퍼런스에 저장된 정보 삭제
						SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
						SharedPreferences.Editor editor = prefs.edit();

						// Clearing removes every value stored under PrefName, including code,
						// name, level and ring_bg.
						editor.clear();					
						editor.commit();

						//가입 화면으로 이동
						Intent its = new Intent(Setup.this, Join.class);
						startActivity(its);

						// Finishing keeps this settings screen from being reached by going back
						// from the join screen.
						Setup.this.finish();

					}
				})
				.setNegativeButton("취소", null).show();				
			}
		});

		lay_qa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The inflated view supplies the f_item text box that holds the question text.
				final LinearLayout linear = (LinearLayout) View.inflate(Setup.this, R.layout.grop_chat, null);

				new AlertDialog.Builder(Setup.this)
				.setTitle("개발자 문의")
				.setMessage("궁금한 점이나 불편하신 사항이 있으시면 언제든지 물어봐주세요~")
				.setView(linear)
				.setPositiveButton("신고", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						//텔레폰 메니저
		    			TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    			// Checked because getLine1Number can return null; when a number is
		    			// present, +82 is replaced by 0, so "+8210..." becomes "010...".
		    			if (telephony.getLine1Number() != null) {
		    				m_Phone = telephony.getLine1Number().replace("+82", "0");
		    			}
						
						EditText f_item = (EditText)linear.findViewById(R.id.f_item);

						// The name fields and the question text pass through func_opt.myEncoder
						// before going into the query string; code and phone are appended as they
						// are.
						String send_str = func_opt.DownloadHtml(func_opt.k_html+"/m_qna_singo.php?m_KName="+func_opt.myEncoder(m_KName.toString())+"&m_Code="+m_Code+"&m_Name="+func_opt.myEncoder(m_Name.toString())+"&m_Phone="+m_Phone+"&m_Contents="+func_opt.myEncoder(f_item.getText().toString())+"&m_Section=0");
						 
						// Newlines and any literal text null are stripped, so a reply like "1\n"
						// reduces to "1"; anything else, including an empty reply, is treated as
						// failure.
						send_str = send_str.replace("\n", "").replace("null", "").trim();

						//1이면 성공  
						if(send_str.equals("1"))
						{
							Toast.makeText(Setup.this, "질문이 등록 되었습니다.", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(Setup.this, "접속이 불안정하여 등록이 안되었습니다.\n 다시 등록해 주세요.", Toast.LENGTH_SHORT).show();
						}

					}
				})
				.setNegativeButton("취소", null).show();				
			}
		});
		

		lay_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {  //사진촬영
						doTakePhotoAction();
					}
				};

				DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {  //앨범 선택
						doTakeAlbumAction();
					}
				};

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {  //취소
						dialog.dismiss();
					}
				};

				// Choosing the album button runs doTakeAlbumAction, which starts the pick with
				// request code 2; cancel only dismisses the dialog.
				new AlertDialog.Builder(Setup.this)
				.setTitle("앨범 선택")
				.setNeutralButton("사진 앨범", albumListener)
				.setNegativeButton("취소", cancelListener)
				.show();                
			}
		});


		lay_ringtone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				//프리퍼런스 초기화
				final SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);

				// The previously saved sound is passed as the picker's current selection; when
				// nothing is saved, this parses an empty string.
				String ring_bg = prefs.getString("ring_bg", "");

				Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
						"쪽지 알림음 선택");
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_NOTIFICATION);

				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ring_bg));
				// Silent is offered and the default entry is hidden, so the result is either a
				// specific notification sound or the silent choice.
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);


				// Request code 0 routes the chosen sound to the ringtone branch of
				// onActivityResult.
				startActivityForResult(intent, 0);                
			}
		});		

		
		
		lay_kaka.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String  strMessage = func_opt.k_name+"을 위한 App";			// 원하는 메세지 입력
				String  strURL = "안드로이드 : https://market.android.com/details?id="+func_opt.k_package;        	// 원하는 URL 입력
				String  strAppId = "com.kakao.android.image";
				String  strAppVer = "2.0";
				String  strAppName = func_opt.k_name;
				String  strId ;
				String  strEncoding;
				Kakaotalk link;

				// 파라미터 id와 encoding or null
				strId = null;
				strEncoding = "UTF-8";
				link = null;

				//UTF-8
				try {
					// Any failure while building the link is caught and only printed; nothing
					// opens unless isAvailable reports true.
					link = new Kakaotalk(Setup.this, strURL, strAppId, strAppVer, strMessage, strAppName, strId, strEncoding);
					if (link.isAvailable()) {
						startActivity(link.getIntent());
					} 
				} catch (Exception e) { 
					e.printStackTrace(); 
				}

			}
		});

	}//컨트롤 종료
	

	/**
	 * Back is consumed here to implement press-twice-to-exit, using a counter and a timestamp kept
	 * as fields of func_opt rather than of this activity.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK) {

			long currentTime = System.currentTimeMillis();

			func_opt.backKeyClick++;

			// First press: record the time, show the exit hint, and start a thread that resets the
			// counter after 2000 ms so a single press expires.
			if(func_opt.backKeyClick==1)
			{
				func_opt.backKeyClickTime = System.currentTimeMillis();
				Toast t = Toast.makeText(getBaseContext(),"'"+func_opt.k_name+func_opt.k_end, Toast.LENGTH_SHORT);
				t.setDuration(2000);
				t.show();

				new Thread(new Runnable(){ 
					@Override 
					public void run() { 

						try {
							Thread.sleep(2000);
						}
						catch (InterruptedException e) {
							e.printStackTrace();
						}             

						func_opt.backKeyClick=0;
					}
				}).start(); 
			}
			else if(func_opt.backKeyClick==2)
			{
				// For example, a first press at 0 ms and a second at 1500 ms gives 1500 <= 2000,
				// so the process exits; a second press at 2500 ms resets the counter instead.
				long backKeyClickTime = currentTime - func_opt.backKeyClickTime ;

				//2초안에 2번 누를 경우 종료
				if(backKeyClickTime<=2000)
				{
					System.exit(0); 
				}
				else
				{
					func_opt.backKeyClick = 0;
				}
			}					
			// Returning true stops the default back handling, so back never simply closes this
			// screen.
			return true; 

		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	/**
	 * The name is unique per millisecond; a clock value of 123 gives tmp_123.jpg in the external
	 * storage root.
	 */
	private Uri createSaveCropFile(){
		String file_name = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), file_name));
	}  

	//사진이나 앨범에서 선택된 이미지의 full path 를 리턴
	private File getImageFile(Uri uri) {     
		String[] projection = new String[]{ 
				MediaStore.Images.Media.DATA
		};

		// A null URI falls back to the whole external image collection, and the DATE_MODIFIED desc
		// order makes the first row the most recently modified image.
		if(uri == null)
		{
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");

		// Null is returned when the query fails or matches nothing, so callers must check for it.
		if(mCursor == null || mCursor.getCount() < 1)
		{
			return null; // no cursor or no record
		}

		int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		mCursor.moveToFirst(); 

		//full path
		String path = mCursor.getString(column_index);

		if(mCursor!=null ){ 
			mCursor.close();
			mCursor = null;
		}

		// The File is built from the DATA column path; this method does not check whether that
		// file exists.
		return new File(path);        
	}     

	/**
	 * Returns false if the source cannot be opened or if any read or write fails; the input stream
	 * is closed in finally even when copying fails.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean result = false;

		try {
			InputStream in = new FileInputStream(srcFile);

			try {
				result = copyToFile(in, destFile);
			} 
			finally {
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
				// Transfer bytes from in to out
				byte[] buf = new byte[8192];
				int len;

				// read returns -1 only at the end of the stream, so chunks of up to 8192 bytes are
				// written until then; the output is closed in finally.
				while ((len = inputStream.read(buf)) >= 0) {
					out.write(buf, 0, len);
				}
			} 
			finally {
				out.close();
			}
		} 
		catch (IOException e) {
			return false;
		}

		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for every request code.
		if (resultCode != RESULT_OK) {
			return;
		}

		File file = null;
		Uri originalUri = null;

		switch (requestCode) {

		// Ringtone picker result: the chosen URI is stored as text under ring_bg, and a null URI
		// is stored through concatenation as the text null.
		case 0:
			if (data != null) {
				Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				// storing this into shared preferences.
				final SharedPreferences prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ring_bg", uri+"");
				editor.commit();
			}
			break;

		// Crop result: the crop wrote its output back to mImageCaptureUri, so that file is decoded
		// and saved again as bg.png.
		case 1:

			String full_path = mImageCaptureUri.getPath(); 

			String path = null; 

			path = "/sdcard/bg.png";

			File bgFile = new File(path);

			FileOutputStream fout = null;
			Bitmap photo;
			try
			{
				bgFile.createNewFile();
				fout = new FileOutputStream(bgFile);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes the image without downscaling.
				options.inSampleSize = 1;
				photo = BitmapFactory.decodeFile(full_path, options);
				photo.compress(Bitmap.CompressFormat.PNG, 100, fout); 
				// Grup_chat shows bg.png only while setup.s_img is set.
				mHelper.getWritableDatabase().execSQL("UPDATE setup SET s_img=?", new Object[] { path });

			}catch (FileNotFoundException e) {
				// Failures in this block are only printed, and the flow continues to the stream
				// close and temp-file cleanup below.
				System.out.println("FileNotFoundException 예외 발생");
			} catch (Exception e) {
				System.out.println("Exception 예외 발생");
			} finally {                     
				try {
					if (fout != null) {
						fout.close();
					}
				} catch (IOException e) {
					System.out.println("IOException 예외 발생");
				}
			}


			// The tmp_ working file is removed after its contents have been saved, or the save was
			// attempted, as bg.png.
			file = new File(mImageCaptureUri.getPath());

			if( file.exists())

			{
				file.delete();
			}

			break;
		// Album result: a null intent means nothing was picked, and a null from getImageFile means
		// no path was found; either one stops the flow.
		case 2: //사진 선택

			// 선택이 취소된 경우
			if (data == null) {
				break;
			}

			originalUri = data.getData();
			file = getImageFile(originalUri); 
			if (file == null) {
				break;
			}

			// The picked image is copied to a fresh temp file, so the crop works on the copy and
			// the album original is kept.
			mImageCaptureUri = createSaveCropFile();//크롭된 이미지를 저장하기위한 FILE 경로         


			File copy_file = new File(mImageCaptureUri.getPath());

			//기존의 파일을 복사(기존의 파일은 지우지 않고...)
			copyFile(file,copy_file);

		// The album branch has no break and falls through into here, so album and camera results
		// both launch the same crop on mImageCaptureUri.
		case 3: //사진 촬영

			Intent intent = new Intent("com.android.camera.action.CROP"); //Crop기능을 갖는 인텐트 호출 

			intent.setDataAndType(mImageCaptureUri, "image/*");

			Intent intent1 = new Intent("com.android.camera.action.CROP");
			intent1.setDataAndType(mImageCaptureUri, "image/*");
			// The crop output is written back over the same temp file, which the request code 1
			// branch then reads.
			intent1.putExtra("output", mImageCaptureUri);

			intent1.putExtra("outputX", 300);
			intent1.putExtra("outputY", 400);

			intent1.putExtra("aspectX", 1);
			intent1.putExtra("aspectY", 2);
			intent1.putExtra("scale", true);

			// Request code 1 brings the cropped result back to the crop branch above.
			startActivityForResult(intent1, 1);	//crop된 이미지 받기
			break;

		default:
			break;        
		}

	}

	private void doTakePhotoAction() {  //카메라 촬영을 위한 코드
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");//기본 카메라 앱을 구동하여 사진을 촬영할 인텐트
		// A fresh temp file is chosen before launch and given to the camera as EXTRA_OUTPUT, so
		// the photo lands there and case 3 can crop it without reading the result intent.
		mImageCaptureUri = createSaveCropFile();//크롭된 이미지를 저장하기위한 FILE 경로

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, 3); //카메라 촬영된 이미지 받기
	}

	private void doTakeAlbumAction() {  //앨범 선택을 위한 코드
		Intent intent = new Intent("android.intent.action.PICK");//앨범을 호출하여 사진을 선택할 인텐트
		// Limits the picker to images; the chosen content URI comes back through data.getData() in
		// case 2.
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);

		startActivityForResult(intent, 2);//이미지 선택한 이미지 URI값 받기
	}


}
