/*
 * Shows and edits the signed-in member's profile: it reads the member code from shared
 * preferences, fetches the profile from the server, fills the form, and on save sends the edited
 * fields back before updating the local kn_access table and preferences. The photo button starts a
 * chain of activity results. A camera shot or an album pick goes to the crop activity, and the
 * cropped file is scaled, Base64-encoded and posted by postData, which then reloads the server
 * copy through image. mImageCaptureUri is shared state across these steps, so each step reads the
 * file the previous one wrote. All network calls run directly inside the UI callbacks.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class Setup_profile extends Activity {
	SQLiteDatabase dbselect;
	EditText Name_e, Memo_e, PH_e;
	WordDBHelper mHelper;
	TextView Departmentt, Gradet, auth_tx, authuri_tx, master;
	LinearLayout dep_view, auth_lay, auth_lay2;
	private ImageView mPhotoImageView;
	Button Departmentbt;
	/**
	 * Member code from the "code" preference; it keys every server request and the profile image
	 * file name.
	 */
	String Result;
	SharedPreferences prefs;
	/**
	 * Department names from the last Department_f call; the department dialog's adapter and its
	 * click handler both index into this same list.
	 */
	ArrayList<String> arGeneral;
	ArrayAdapter<String> Adapter;
	Spinner Grades;
	ArrayAdapter<CharSequence> adspin1;
	/**
	 * Comma-split profile fields from the server: 0 name, 1 phone, 2 department, 3 nickname, 4
	 * grade. The grade spinner reads index 4 again later.
	 */
	String[] Blist;
	String ph_s;
	String level, device;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_profile);
		// The capture path must be restored because the activity can be recreated while the camera
		// or crop screen is in front; otherwise onActivityResult would have no file to read.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
		}
		// 인터넷 연결 확인
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen closes at once, since every field is loaded from the
		// server.
		if (cm.getActiveNetworkInfo() == null) {
			Toast.makeText(this, "네트워크 연결이 안되었습니다.", Toast.LENGTH_SHORT).show();
			finish();
		} else {

			mHelper = new WordDBHelper(this);

			dep_view = (LinearLayout) findViewById(R.id.pro_dep_lay);
			auth_lay = (LinearLayout) findViewById(R.id.auth_lay);
			auth_lay2 = (LinearLayout) findViewById(R.id.auth_lay2);
			Departmentbt = (Button) findViewById(R.id.Dp_bt);
			Grades = (Spinner) findViewById(R.id.Grades);
			Name_e = (EditText) findViewById(R.id.Name);
			Memo_e = (EditText) findViewById(R.id.Memo);
			PH_e = (EditText) findViewById(R.id.PH);
			Departmentt = (TextView) findViewById(R.id.Departmentt);
			Gradet = (TextView) findViewById(R.id.Gradet);

			auth_tx = (TextView) findViewById(R.id.auth_tx);
			authuri_tx = (TextView) findViewById(R.id.authuri_tx);
			master = (TextView) findViewById(R.id.master);

			Adapter = new ArrayAdapter<String>(this, R.layout.textview,
					arGeneral);
			arGeneral = new ArrayList<String>();
			mPhotoImageView = (ImageView) findViewById(R.id.my_img);
		
			// 이미지
			Button img_bt = (Button) findViewById(R.id.btn);
			img_bt.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doTakePhotoAction();
						}
					};

					DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doTakeAlbumAction();
						}
					};

					DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					};

					new AlertDialog.Builder(Setup_profile.this)
							.setTitle("앨범 선택")
							.setPositiveButton("사진 촬영", cameraListener)
							.setNeutralButton("사진 앨범", albumListener)
							.setNegativeButton("취소", cancelListener).show();

				}
			});
			prefs = getSharedPreferences("PrefName", MODE_PRIVATE);
			level = prefs.getString("level", "");
			Result = prefs.getString("code", "");
			// The "device" preference falls back to a fixed default, and only its first eight
			// characters are shown.
			device = prefs.getString("device", "18992017");
			device = device.substring(0, 8);
			// Only a level of exactly "3" reveals the master label.
			if (level.equals("3")) {
				master.setVisibility(View.VISIBLE);
			}
			auth_tx.setText(device);
			authuri_tx.setText(func_opt.k_html);
			authuri_tx.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					ph_s = PH_e.getText().toString();
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(50);
					Uri uri = Uri.parse(func_opt.k_html
							+ "/notification/member/login_form.php");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);

				}
			});

			String cate1 = "";
			Blist = null;
			cate1 = func_opt.DownloadHtml(func_opt.k_html
					+ "/m_modifyCheck.php?m_Code=" + Result);
			// The response counts as valid only if, once newlines and the text "null" are removed,
			// it contains no "error" and is not blank. For example, "null\n" reduces to "" and
			// closes the screen.
			if (!cate1.trim().replace("\n", "").replace("null", "")
					.matches(".*error.*")
					&& !cate1.replace("\n", "").replace("null", "").trim()
							.equals("")) {

				// An encoded comma "&#44;" in a name or nickname is turned back into ",", which
				// keeps it from shifting the comma-split fields.
				Blist = cate1.trim().split(",");
				image(Result);
				// 회원이름
				Name_e.setText(Blist[0].replace("&#44;", ","));

				// 회원 닉네임
				Memo_e.setText(Blist[3].replace("&#44;", ","));

				// 회원의 수련관 소속
				Departmentt.setText(Blist[2]);

				// 회원 연락처
				PH_e.setText(Blist[1]);

				// 회원 계급
				Gradet.setText(Blist[4]);

				// 수정버튼
				Button modify = (Button) findViewById(R.id.Modify);
				modify.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						String cate = "";

						// Commas in the name and nickname are replaced with "." so that later
						// profile responses still split into five fields.
						String name_s = Name_e.getText().toString()
								.replace(",", ".");
						String memo_s = Memo_e.getText().toString()
								.replace(",", ".");
						String Department_s = Departmentt.getText().toString();
						ph_s = PH_e.getText().toString();
						String Grade_s = Gradet.getText().toString();

						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);

						cate = func_opt.DownloadHtml(func_opt.k_html
								+ "/m_modify.php?m_Code=" + Result + "&m_Name="
								+ func_opt.myEncoder(name_s) + "&m_Memo="
								+ func_opt.myEncoder(memo_s) + "&m_Department="
								+ func_opt.myEncoder(Department_s) + "&m_PH="
								+ func_opt.myEncoder(ph_s) + "&m_Grade="
								+ func_opt.myEncoder(Grade_s));

						// Only a reply that is exactly "error" (after trimming and removing
						// "null") counts as failure; any other reply is treated as success.
						if (cate.trim().replace("null", "").equals("error")) {
							Toast.makeText(Setup_profile.this,
									"접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
									Toast.LENGTH_SHORT).show();
						} else {
							SQLiteDatabase dbinsert = mHelper
									.getWritableDatabase();
							// The statement has no WHERE clause, so every row of kn_access
							// receives these values.
							dbinsert.execSQL("UPDATE kn_access SET ka_Name=?, ka_Memo=?"
									+ ", ka_Grade =?, ka_Department =?, ka_PH =?",
									new Object[] { name_s, memo_s, Grade_s,
											Department_s, ph_s });
							// Department and name are also kept in preferences so that other
							// screens can read them without the database.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("department", Department_s);
							editor.putString("name", name_s);
							editor.commit();
							Toast.makeText(Setup_profile.this.getBaseContext(),
									"정보 수정이 완료되었습니다.", Toast.LENGTH_SHORT)
									.show();
							finish();
						}

					}
				});

				Button cansel = (Button) findViewById(R.id.Cansel);
				cansel.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);
						finish();
					}
				});

				Departmentbt.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(50);
						Department_f();
					}
				});

				// 회원 계급
				adspin1 = ArrayAdapter.createFromResource(Setup_profile.this,
						R.array.Gradea, android.R.layout.simple_spinner_item);
				adspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Grades.setAdapter(adspin1);

				Grades.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?>adapterView, View view, int position, long id) {

						// Position 0 restores the grade the server returned; any other position
						// shows the chosen entry of the Gradea array.
						if (position == 0) {
							Gradet.setText(Blist[4]);
						} else {
							Gradet.setText(adspin1.getItem(position));
						}
					}
					public void onNothingSelected(AdapterView<?>parent) {
						
					}
				});

			} else {
				Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
						Toast.LENGTH_SHORT).show();
				finish();

			}


		}
	}

	// 자신의 도장 검색
	public void Department_f() {

		// The list is cleared first, so repeated taps do not stack duplicate departments.
		arGeneral.clear();

		String school = func_opt.DownloadHtml(func_opt.k_html
				+ "/m_department_list.php");
		school = school.trim();
		if (school.trim().replace("null", "").replace("\n", "")
				.equals("error")) {
			Toast.makeText(this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
					Toast.LENGTH_SHORT).show();
		} else {
			String[] schoollist = school.trim().split(",");
			// split on an empty string gives one empty element, and that is how an empty server
			// list is detected.
			if (schoollist.length == 1 && schoollist[0].length() == 0) {
				Toast.makeText(this, "잘못된 입력이거나 학교정보가 없습니다.",
						Toast.LENGTH_SHORT).show();
			} else {
				for (int i = 0; i < schoollist.length; i++)
					arGeneral.add(schoollist[i]);

				AlertDialog.Builder chooseDlg = new AlertDialog.Builder(
						Setup_profile.this);
				chooseDlg.setTitle("조회 결과");
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(
						Setup_profile.this,
						android.R.layout.select_dialog_singlechoice, arGeneral);

				// which is an index into arGeneral, which is the list the dialog adapter shows.
				chooseDlg.setAdapter(arrayAdt, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Departmentt.setText(arGeneral.get(which));
					}

				});
				chooseDlg.setCancelable(true);
				chooseDlg.show();

				Adapter.notifyDataSetChanged(); // 새롭게 리스트를 갱신하라는 것

			}
		}

	}

	// 회원 수정 취소
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed and only asks for confirmation; the screen closes only on the positive
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new AlertDialog.Builder(Setup_profile.this)
					.setTitle("프로필 수정 취소")
					.setMessage("프로필 수정을 취소 하시겠습니까?")
					.setPositiveButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									finish();
								}

							}).setNegativeButton("취소", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 이미지
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int CROP_FROM_CAMERA = 2;

	private Uri mImageCaptureUri = null;

	private void doTakePhotoAction() // 카메라 촬영
	{

		// The photo is written to a new timestamped PNG on external storage, and its URI is kept
		// so the crop step can open it.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String url = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".png";
		mImageCaptureUri = Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), url));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PICK_FROM_CAMERA);
	}

	private void doTakeAlbumAction() // 앨범 호출
	{

		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
		startActivityForResult(intent, PICK_FROM_ALBUM);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so that the pending file URI survives recreation.
		outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
	}

	/**
	 * Gives the crop step a fresh timestamped JPG target on external storage, so an album original
	 * is never cropped in place.
	 */
	private Uri createSaveCropFile() {
		String file_name = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";

		return Uri.fromFile(new File(Environment
				.getExternalStorageDirectory(), file_name));

	}

	private String photoText;

	/**
	 * Returns false if the source cannot be opened or closed; otherwise it returns copyToFile's
	 * result. The input stream is closed even when copying fails.
	 */
	public static boolean copyFile(File srcFile, File destFile) {
		boolean success = true;
		try {
			InputStream in = new FileInputStream(srcFile);
			try {
				success = copyToFile(in, destFile);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return false;
		}
		return success;
	}

	/**
	 * Copies in 8 KB chunks until read returns -1; any IOException, including one from closing the
	 * output, yields false.
	 */
	private static boolean copyToFile(InputStream inputStream, File destFile) {
		try {
			OutputStream out = new FileOutputStream(destFile);
			try {
				byte[] buffer = new byte[8192];
				int bytesRead;
				// Start copying
				while ((bytesRead = inputStream.read(buffer)) >= 0) {
					out.write(buffer, 0, bytesRead);
				}
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * A null URI queries the whole external image table, newest modification first, so the most
	 * recently modified image is returned. The result is null when the query returns no cursor or
	 * no rows.
	 */
	private File getImageFile(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		if (uri == null) {
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}

		Cursor mCursor = getContentResolver().query(uri, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (mCursor == null || mCursor.getCount() < 1) {
			return null; // no cursor or no record
		}
		int column_index = mCursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		// Only the first row is used; the cursor is closed before the File is built.
		mCursor.moveToFirst();

		String path = mCursor.getString(column_index);

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}

		return new File(path);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored, so mImageCaptureUri keeps its previous value.
		if (resultCode != RESULT_OK)

		{
			return;
		}

		switch (requestCode) 
		{
			case CROP_FROM_CAMERA:
			{
				String full_path = mImageCaptureUri.getPath();
				Log.e("crop_from_camera", "181818181818181818181"+full_path);
				File fs = new File(mImageCaptureUri.getPath());
				
				
				Log.v("zzzzzzzzzzz" ,"------ "+fs.length()+"  ----------");
				
				// Large files are decoded at a smaller size. A 3,000,000-byte file is over
				// 2,000,000, so inSampleSize becomes 4 and a 4000x3000 image decodes to 1000x750.
				int sample_size = 2;
				
				if(fs.length() > 2000000)
				{
					sample_size = 4;
					Log.v("zzzzzzzzzzz" ,"---------"+" 11111111111111111111");
				}
				
				
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = sample_size;
				Bitmap photo = BitmapFactory.decodeFile(full_path, options);
				if (photo == null) {
					break;
				}
				int h = photo.getHeight();
				int w = photo.getWidth();
				Log.v("zzzzzzzzzzz" ,""+h+"--"+w);
				// Images over 1280 on either side are scaled so the longer side becomes 960. For
				// example, 2000x1500 gives side 2000, w = 960 and h = 1500*960/2000 = 720.
				if(photo.getWidth() > 1280 || photo.getHeight() > 1280)
				{
					int side = Math.max(w, h);
					h = h * 960 / side;
					w = w * 960 / side;
					Log.v("zzzzzzzzzzz" ,"zzzzzzzzzzzzzzzzzzzzzzzz");
					
				}
				
				Bitmap Fixed_Im = Bitmap.createScaledBitmap(photo, w, h,
						true);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The PNG bytes are Base64-encoded and uploaded; the preview is then set to the
				// scaled bitmap, and the temporary crop file is deleted.
				Fixed_Im.compress(Bitmap.CompressFormat.PNG, 100, stream);
				photoText = Base64.encodeToString(stream.toByteArray(),
						Base64.DEFAULT);
				postData(photoText);

				mPhotoImageView.setImageBitmap(Fixed_Im);
				File f = new File(mImageCaptureUri.getPath());
				if (f.exists()) {
					f.delete();
				}

				break;

			}

			case PICK_FROM_ALBUM: {

				Log.d("--------", "PICK_FROM_ALBUM");
				// The picked image is copied into a new temp file, so the crop output does not
				// overwrite the gallery original.
				mImageCaptureUri = data.getData();
				File original_file = getImageFile(mImageCaptureUri);
				if (original_file == null) {
					break;
				}
				mImageCaptureUri = createSaveCropFile();
				File copy_file = new File(mImageCaptureUri.getPath());
				// There is no break here on purpose: control falls into the camera case, which
				// sends the copy to the crop activity.
				copyFile(original_file, copy_file);

			}

			case PICK_FROM_CAMERA: {
				Log.d("--------", "PICK_FROM_CAMERA");
				Intent intent = new Intent("com.android.camera.action.CROP");

				intent.setDataAndType(mImageCaptureUri, "image/*");

				// The crop writes back to the same URI, which the CROP_FROM_CAMERA case then
				// decodes.
				intent.putExtra("output", mImageCaptureUri);

				startActivityForResult(intent, CROP_FROM_CAMERA);
				break;

			}

		}

	}
	
	/**
	 * Posts the member code as "file" and the Base64 image as "filename" to m_lists.php, with a
	 * 3000 ms connection timeout. After the request it reloads the stored image; on a protocol or
	 * I/O error it shows a toast instead.
	 */
	public void postData(String photoText) {

		StringBuilder html = new StringBuilder();
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 3000);
		HttpPost httppost = new HttpPost(func_opt.k_html + "/m_lists.php");
		httppost.setParams(params);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("file", Result));
			nameValuePairs.add(new BasicNameValuePair("filename", photoText));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			html.append("" + nameValuePairs);

			httpclient.execute(httppost);

			image(Result);

		} catch (ClientProtocolException e) {
			Toast.makeText(Setup_profile.this,
					"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.",
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(Setup_profile.this,
					"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.",
					Toast.LENGTH_LONG).show();
		}

	}
	/**
	 * Loads the member's PNG from the server's image folder into the photo view. Any IOException,
	 * such as a missing image, shows the icon_black drawable instead.
	 */
	public void image(String Result) {

		try {
			URL aURL = new URL(func_opt.k_html + "/image/" + Result + ".png");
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
