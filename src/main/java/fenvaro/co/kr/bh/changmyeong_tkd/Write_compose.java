/*
 * Lets a user compose a post for one of several boards and upload it as a form POST. The board is
 * picked by a code in the comma-separated "userinfo" extra, and that code sets the screen title,
 * the server endpoint and the list screen opened afterwards. An image can be attached from the
 * camera or the album; either way it goes through the crop activity and ends up as Base64 PNG text
 * in photoText. Voice input and geocoding of a typed address also feed the form. postData or
 * postData2 store the client and request in fields, and the img_view thread then sends them and
 * navigates on success.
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
import android.view.View.OnClickListener;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

public class Write_compose extends Activity {
	/**
	 * Request codes that tell onActivityResult which launched activity is returning.
	 */
	private static final int CROP_FROM_CAMERA = 2;
	private static final int PICK_FROM_CAMERA = 0;
	private static final int PICK_FROM_ALBUM = 1;
	private static final int VOICE_FROM_CHECK = 3;

	/**
	 * Backing list for Adapter_f; it is cleared whenever a voice result arrives.
	 */
	ArrayList<String> arGeneral_f;
	ArrayAdapter<String> Adapter_f;

	EditText content_et, edt_storeaddress;
	TextView group_tx, tx_storeaddress;
	LinearLayout lay_storeaddress;
	Button voice_bt;
	/**
	 * img_check is sent as m_IC and becomes "1" once a cropped image has been encoded; group_tx's
	 * text, not group_s, is what gets posted as the department.
	 */
	String  group_s = "", img_check = "0", group_f = "", group_y = "";
	String[] userinfo;
	/**
	 * content_num is the board code taken from userinfo[4]. str_lat and str_long are filled only
	 * by a successful getAddress and stay null until then.
	 */
	String content_num = "", k_content,str_lat,str_long;
	WordDBHelper mHelper;
	/**
	 * Shared between postData/postData2, which build the request, and the img_view thread, which
	 * executes it and reads the response.
	 */
	HttpResponse response;
	HttpClient httpclient;
	HttpPost httppost;
	CheckBox check_button;
	/**
	 * "1" or "0" mirroring the notice checkbox; sent as m_PC.
	 */
	String check_push="0";
	/**
	 * 1 while voice mode is on; a tap on the content field then starts speech recognition instead
	 * of typing.
	 */
	int voice_check = 0;

	private Uri mImageCaptureUri;
	private ImageView mPhotoImageView;
	/**
	 * Base64 text of the last cropped image, sent as "filename"; null until a crop succeeds.
	 */
	private String photoText;

	String school_check, my_level;
	ProgressBar pro;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.suda_write );
		// The capture URI is restored here so that a camera or crop result arriving after the
		// activity was recreated can still find its file.
		if( savedInstanceState != null ){
			mImageCaptureUri = savedInstanceState.getParcelable( "mImageCaptureUri" );
		}

		group_tx = (TextView)findViewById( R.id.group_tx );
		Button Call, cancel, groupset_bt, img_bt,btn_storeaddress;
		groupset_bt = (Button)findViewById( R.id.groupset_bt );
		btn_storeaddress= (Button)findViewById( R.id.btn_storeaddress );
		cancel = (Button)findViewById( R.id.Cansel_bt );
		Call = (Button)findViewById( R.id.ok_bt );
		img_bt = (Button)findViewById( R.id.img_bt );
		tx_storeaddress= (TextView)findViewById( R.id.tx_storeaddress );
		edt_storeaddress=(EditText)findViewById( R.id.edt_storeaddress );
		lay_storeaddress=(LinearLayout)findViewById( R.id.lay_storeaddress );
		voice_bt = (Button)findViewById( R.id.voice_bt );
		arGeneral_f = new ArrayList<String>();
		Adapter_f = new ArrayAdapter<String>( Write_compose.this, R.layout.textview, arGeneral_f );
		
		Intent intent = new Intent( getIntent() );
		
		btn_storeaddress.setOnClickListener( new OnClickListener(){
			@Override
			public void onClick( View v ) {
			getAddress(edt_storeaddress.getText().toString());			
			}}
				);
		// The extra must be present and split into at least five fields: index 0 is the user code,
		// 1 the name, 3 the level and 4 the board code.
		userinfo = intent.getStringExtra( "userinfo" ).split( "," );
	content_num = userinfo[4];
		TextView title_name = (TextView)findViewById( R.id.title_name );
		SharedPreferences pref = getSharedPreferences( "PrefName", MODE_PRIVATE );
      my_level = pref.getString( "level", "" );

		// Loads the comma-separated department list into school_check before group_set can use it;
		// this download runs during onCreate.
		web_check();
		check_button =(CheckBox)findViewById( R.id.notice_check );
		// Each board code sets its own title and notice checkbox. Every code except "1" hides the
		// department button and fixes the department to the preset text. Code "11" also shows the
		// address row, and codes "12" and "13" keep the checkbox hidden.
		if( content_num.equals( "1" ) ){
			title_name.setText( "앨범글등록" );
		}else if( content_num.equals( "2" ) ){
			title_name.setText( "분실물센터등록" );
			groupset_bt.setVisibility( View.INVISIBLE );
			check_button.setVisibility( View.VISIBLE );
			group_tx.setText( "전체" );
			check_button.setText( "전체 알림" );
		}else if( content_num.equals( "7" ) ){
			title_name.setText( "단체앨범등록" );			
			groupset_bt.setVisibility( View.INVISIBLE );
			check_button.setVisibility( View.VISIBLE );
			group_tx.setText( "전체" );
			check_button.setText( "전체 알림" );
		}else if( content_num.equals( "5" ) ){
			title_name.setText( "체험캠프 등록" );
			groupset_bt.setVisibility( View.INVISIBLE );
			check_button.setVisibility( View.VISIBLE );
			group_tx.setText( "전체" );
			check_button.setText( "전체 알림" );
		}else if( content_num.equals( "11" ) ){
			title_name.setText( "함께하는세상 등록" );
			lay_storeaddress.setVisibility( View.VISIBLE );
			groupset_bt.setVisibility( View.INVISIBLE );
			check_button.setVisibility( View.VISIBLE );
			group_tx.setText( "전체" );
			check_button.setText( "전체 알림" );
		}else if( content_num.equals( "12" ) ){
			title_name.setText( "자유게시판 등록" );
			groupset_bt.setVisibility( View.INVISIBLE );
			group_tx.setText( "전체" );
		}else if( content_num.equals( "13" ) ){
			title_name.setText( "관장게시판 등록" );
			groupset_bt.setVisibility( View.INVISIBLE );
			group_tx.setText( "전체" );
		}else{
			title_name.setText( "소식알림등록" );
			groupset_bt.setVisibility( View.INVISIBLE );
			check_button.setVisibility( View.VISIBLE );
			group_tx.setText( "전체" );
			check_button.setText( "전체 알림" );
		}
		
		check_button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (check_button.isChecked()) {
                	check_push="1";
                } else {
                	check_push="0";
                }
            }
        });
       
		// Created here but not read elsewhere in this class.
		mHelper = new WordDBHelper( Write_compose.this );
		
		
			content_et = (EditText)findViewById( R.id.content_et );
		

		mPhotoImageView = (ImageView)findViewById( R.id.my_img );
		img_bt.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				DialogInterface.OnClickListener cameraListener = new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						doTakePhotoAction();
					}
				};

				DialogInterface.OnClickListener albumListener = new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						doTakeAlbumAction();
					}
				};

				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						dialog.dismiss();
					}
				};

				// Three-button chooser: capture goes to doTakePhotoAction, album goes to
				// doTakeAlbumAction, and cancel just closes the dialog.
				new AlertDialog.Builder( Write_compose.this).setTitle( "업로드할 이미지 선택" )
						.setPositiveButton( "사진촬영", cameraListener )
						.setNeutralButton( "앨범선택", albumListener )
						.setNegativeButton( "취소", cancelListener ).show();
			}
		} );

		groupset_bt.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				group_set();
			}
		} );

		cancel.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				// Cancel always returns to View_album with "arg" = "4", whatever the board code;
				// the back key instead returns to the board's own list.
				Intent intent = new Intent( Write_compose.this, View_album.class );
				intent.putExtra( "arg", "4" );
				startActivity( intent );
				finish();
			}
		} );

		Call.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				// This warning does not stop submission, because the next test starts a new if
				// rather than an else-if, so the post can still be sent unchecked.
				if( ( content_num.equals( "3" ) || content_num.equals( "7" ) || content_num.equals( "5" ) )
						&& !( check_button.isChecked() ) ){
					Toast.makeText( getBaseContext(), "알림 기능을 체크 하지 않았습니다.", Toast.LENGTH_LONG )
							.show();
				}if(content_num.equals( "11" )&&!userinfo[1].trim().equals( "" )
						&& !group_tx.getText().toString().trim().equals( "" )
						&& !content_et.getText().toString().trim().equals( "" )&&!edt_storeaddress.getText().toString().trim().equals( "" ))
				{
					postData2();
					
				}else if( content_num.equals( "11" )&&!userinfo[1].trim().equals( "" )
						&& !group_tx.getText().toString().trim().equals( "" )
						&& !content_et.getText().toString().trim().equals( "" )&&edt_storeaddress.getText().toString().trim().equals( "" ))
				{
					Toast.makeText( getBaseContext(), "주소가 입력 되지 않았습니다.", Toast.LENGTH_LONG )
					.show();
				}else if( !userinfo[1].trim().equals( "" )
						&& !group_tx.getText().toString().trim().equals( "" )
						&& !content_et.getText().toString().trim().equals( "" ) ){								
					
					postData();
				}else if( group_tx.getText().toString().trim().equals( "" ) ){
					Toast.makeText( getBaseContext(), "반이 선택 되지 않았습니다.", Toast.LENGTH_LONG )
							.show();
				}else{
					Toast.makeText( getBaseContext(), "내용이 입력되지 않았습니다.", Toast.LENGTH_LONG )
							.show();
				}
			}
		} );

		content_et.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				// In voice mode the soft keyboard is hidden first so it does not cover the
				// recognizer prompt.
				if( voice_check == 1 ){
					InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.hideSoftInputFromWindow( content_et.getWindowToken(), 0 );
					startVoiceRecognitionActivity();
				}
			}
		} );
		voice_bt.setOnClickListener( new OnClickListener() {
			public void onClick( View v ) {
				// Each press vibrates for 50 ms and flips voice_check between 0 and 1, swapping
				// the button background to show the current mode.
				Vibrator vibrator = (Vibrator)getSystemService( VIBRATOR_SERVICE );
				vibrator.vibrate( 50 );
				if( voice_check == 0 ){
					voice_bt.setBackgroundResource( R.drawable.btn_speak_o );
					voice_check = 1;
				}else{
					voice_bt.setBackgroundResource( R.drawable.btn_speak );
					voice_check = 0;
				}
			}
		} );
	}
	
	    /**
	     * Geocodes the typed address with a Korean-locale Geocoder and keeps only the first of up
	     * to 10 matches. Its latitude and longitude are stored as strings for postData2 and shown
	     * in tx_storeaddress. With no match, the coordinates keep their previous values.
	     */
	    public void getAddress(String str_address){
	        
	        Geocoder gecod=new Geocoder(this,Locale.KOREAN);        
	        try{
	         
	            List<Address> addr=gecod.getFromLocationName(str_address, 10);
	            if(addr.size()>0){
	             
	                double  add_lat=addr.get(0).getLatitude();
	                String  add_la=Double.toString( add_lat);
	                double  add_long=addr.get(0).getLongitude();
	                String  add_lo = Double.toString(add_long);
	                
	                  str_lat=add_la;
	                  str_long=add_lo;
	                  tx_storeaddress.setText( "위치 : " +add_lat+"/"+ add_long );
	              
	                Toast.makeText(this, "주소검색이 완료되었습니다.", Toast.LENGTH_SHORT).show();
	            }
	            else{
	             tx_storeaddress.setText( "위치 : " +"주소를 찾지 못했습니다." );
	                Toast toast= Toast.makeText(this, "주소 입력이 잘못 되었습니다.\n올바른 주소를 입력해주세요.", Toast.LENGTH_SHORT);
	                toast.setGravity(Gravity.TOP, 35, 280);
	                toast.show();
	            }
	        }catch(IOException e){
	           Toast toast= Toast.makeText(this, "    Failed to bringing location    ", Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.TOP|Gravity.LEFT, 29, 280);
	            toast.show();
	        }
	    }
	/**
	 * Fetches the department list synchronously and caches it in school_check. If the reply is
	 * "error" or blank, it shows a refresh dialog whose button calls this method again, as many
	 * times as the user asks.
	 */
	public void web_check() {

		school_check = func_opt.DownloadHtml( func_opt.k_html + "/m_department_list.php" )
				.trim();
		
		if( school_check.equals( "error" ) || school_check.equals( "" ) ){
			Toast.makeText( Write_compose.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.",
					Toast.LENGTH_SHORT ).show();
			new AlertDialog.Builder( Write_compose.this ).setTitle( "새로고침" )
					.setPositiveButton( "새로고침", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int position ) {
							web_check();
						}
					} ).setNegativeButton( "취소", null ).show();
		}

	}

	public void group_set() {
		// The cached list is split on commas. For "A,B,C" the dialog offers three rows, and
		// tapping row 1 sets group_tx to "B".
		final String[] group_list = school_check.split( "," );

		AlertDialog.Builder chooseDlg = new AlertDialog.Builder( Write_compose.this );
		chooseDlg.setTitle( "반 설정" );
		ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(
				Write_compose.this, android.R.layout.select_dialog_singlechoice,
				group_list );

		chooseDlg.setAdapter( arrayAdt, new DialogInterface.OnClickListener() {
			public void onClick( DialogInterface dialog, int which ) {
				group_tx.setText( group_list[ which ] );
			}
		} );

		chooseDlg.setCancelable( true );
		chooseDlg.show();
	}
	
	/**
	 * The camera writes its full-size image to a new temp file, and onActivityResult later sends
	 * that same URI to the crop step.
	 */
	private void doTakePhotoAction() {

		Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE" );
		mImageCaptureUri = createSaveCropFile();
		intent.putExtra( MediaStore.EXTRA_OUTPUT, mImageCaptureUri );
		startActivityForResult( intent, PICK_FROM_CAMERA );
	}

	private void doTakeAlbumAction() {

		Intent intent = new Intent( Intent.ACTION_PICK );
		intent.setType( MediaStore.Images.Media.CONTENT_TYPE );
		startActivityForResult( intent, PICK_FROM_ALBUM );
	}

	/**
	 * Builds the form POST for every board except the address variant, then hands it to a daemon
	 * img_view thread. httpclient and httppost must be assigned before the thread starts, because
	 * the thread reads them from the fields.
	 */
	public void postData() {
		StringBuilder html = new StringBuilder();
		// Together with the replace below, this makes two passes. For example, four newlines
		// become two and then one, and five become three and then two.
		final String content_s = content_et.getText().toString().replaceAll(
				"\n\n", "\n" );

		userinfo[ 3 ].equals( "3" );

		httpclient = new DefaultHttpClient();
		HttpParams httpParams = new BasicHttpParams();
		// Only the connection timeout is set, at 10 seconds. The params go on the request below,
		// because the client is created without them.
		HttpConnectionParams.setConnectionTimeout( httpParams, 10000 );
		
		k_content = "";
		// Board code to endpoint path. For code "5" the URL becomes k_html +
		// "/m_spot_study_content.php"; unknown codes use the notice endpoint.
		if( content_num.equals( "1" ) ){
			k_content = "/m_suda_content";
		}else if( content_num.equals( "2" ) ){
			k_content = "/m_Board_content";
		}else if( content_num.equals( "7" ) ){
			k_content = "/m_photo_content";
		}else if( content_num.equals( "5" ) ){
			k_content = "/m_spot_study_content";
		}else if( content_num.equals( "11" ) ){
			k_content = "/m_together_content";
		}else if( content_num.equals( "12" ) ){
			k_content = "/m_freeboard_content";
		}else if( content_num.equals( "13" ) ){
			k_content = "/m_boss_content";
		}else{
			k_content = "/m_Notice_content";
		}
		httppost = new HttpPost( func_opt.k_html + k_content + ".php" );
		Log.e("html",func_opt.k_html + k_content + ".php");
		httppost.setParams( httpParams );
		try{
			
			Log.e("html11111",func_opt.k_html + k_content + ".php");
			Log.e("write_compose",userinfo[0]+"---"+check_push+"----"+group_tx.getText().toString());
			// Korean text is sent as EUC-KR bytes carried in a Latin-1 string
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "m_UC", userinfo[ 0 ] ) );
			nameValuePairs.add( new BasicNameValuePair( "m_PC", check_push ) );
			nameValuePairs.add( new BasicNameValuePair( "m_UN", new String(
					userinfo[ 1 ].getBytes( "euc-kr" ), "ISO-8859-1" ) ) );
			nameValuePairs.add( new BasicNameValuePair( "m_Department", new String(
					group_tx.getText().toString().getBytes( "euc-kr" ), "ISO-8859-1" ) ) );
			nameValuePairs.add( new BasicNameValuePair( "m_Userlevel", userinfo[ 3 ] ) );
			nameValuePairs.add( new BasicNameValuePair( "m_Content", new String(
					content_s.replace( "\n\n", "\n" ).getBytes( "euc-kr" ), "ISO-8859-1" ) ) );
			nameValuePairs.add( new BasicNameValuePair( "m_IC", img_check ) );
			nameValuePairs.add( new BasicNameValuePair( "filename", photoText ) );
			// UrlEncodedFormEntity defaults to ISO-8859-1, which turns each Latin-1 character back
			// into its original EUC-KR byte before percent-encoding.
			httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			html.append( nameValuePairs );
			// The progress dialog is dismissed by img_view, or by the catch below if building the
			// entity fails.
			func_opt.pdialog_on( this, "글을 등록중입니다" );
			Runnable r = new img_view();
			Thread tr = new Thread( r );
			tr.setDaemon( true );
			tr.start();

		}catch( IOException e1 ){
			func_opt.pdialog_off();
			Toast.makeText( Write_compose.this,
					"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.", Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Same as postData, plus add_lat and add_long from the last successful getAddress; only board
	 * code "11" reaches it.
	 */
	public void postData2() {
		StringBuilder html = new StringBuilder();
		final String content_s = content_et.getText().toString().replaceAll(
				"\n\n", "\n" );

		userinfo[ 3 ].equals( "3" );

		httpclient = new DefaultHttpClient();
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout( httpParams, 10000 );
		
		k_content = "";
		if( content_num.equals( "1" ) ){
			k_content = "/m_suda_content";
		}else if( content_num.equals( "2" ) ){
			k_content = "/m_Board_content";
		}else if( content_num.equals( "7" ) ){
			k_content = "/m_photo_content";
		}else if( content_num.equals( "5" ) ){
			k_content = "/m_spot_study_content";
		}else if( content_num.equals( "11" ) ){
			k_content = "/m_together_content";
		}else if( content_num.equals( "12" ) ){
			k_content = "/m_freeboard_content";
		}else if( content_num.equals( "13" ) ){
			k_content = "/m_boss_content";
		}else{
			k_content = "/m_Notice_content";
		}
		httppost = new HttpPost( func_opt.k_html + k_content + ".php" );
		Log.e("html",func_opt.k_html + k_content + ".php");
		httppost.setParams( httpParams );
		try{
			
			Log.e("html11111",func_opt.k_html + k_content + ".php");
			Log.e("add",str_lat+"--"+str_long);
			Log.e("write_compose",userinfo[0]+"---"+check_push+"----"+group_tx.getText().toString());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair( "m_UC", userinfo[ 0 ] ) );
			nameValuePairs.add( new BasicNameValuePair( "m_PC", check_push ) );
			nameValuePairs.add( new BasicNameValuePair( "m_UN", new String(
					userinfo[ 1 ].getBytes( "euc-kr" ), "ISO-8859-1" ) ) );
			nameValuePairs.add( new BasicNameValuePair( "m_Department", new String(
					group_tx.getText().toString().getBytes( "euc-kr" ), "ISO-8859-1" ) ) );
			nameValuePairs.add( new BasicNameValuePair( "m_Userlevel", userinfo[ 3 ] ) );
			nameValuePairs.add( new BasicNameValuePair( "m_Content", new String(
					content_s.replace( "\n\n", "\n" ).getBytes( "euc-kr" ), "ISO-8859-1" ) ) );
			nameValuePairs.add( new BasicNameValuePair( "m_IC", img_check ) );
			nameValuePairs.add( new BasicNameValuePair( "filename", photoText ) );
			nameValuePairs.add( new BasicNameValuePair( "add_lat", str_lat ) );
			nameValuePairs.add( new BasicNameValuePair( "add_long", str_long ) );
			httppost.setEntity( new UrlEncodedFormEntity( nameValuePairs ) );
			html.append( nameValuePairs );
			func_opt.pdialog_on( this, "글을 등록중입니다" );
			Runnable r = new img_view();
			Thread tr = new Thread( r );
			tr.setDaemon( true );
			tr.start();

		}catch( IOException e1 ){
			func_opt.pdialog_off();
			Toast.makeText( Write_compose.this,
					"잘못된 입력으로 취소 되었습니다.\n 다시 입력해 주시기 바랍니다.", Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Consumes the back key and asks for confirmation. On confirm it opens the list screen for the
	 * current board code and finishes, using the same mapping as img_view uses after a successful
	 * post.
	 */
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			new AlertDialog.Builder( this ).setTitle( "등록 취소" )
					.setMessage( "글 등록을 취소 하시겠습니까?" )
					.setPositiveButton( "확인", new DialogInterface.OnClickListener() {
						public void onClick( DialogInterface dialog, int whichButton ) {
							Intent intent;
							if( content_num.equals( "1" ) ){
								intent = new Intent( Write_compose.this, View_album.class );
							}else if( content_num.equals( "2" ) ){
								intent = new Intent( Write_compose.this, View_board.class );
							}else if( content_num.equals( "7" ) ){
								intent = new Intent( Write_compose.this, View_photo.class );
							}else if( content_num.equals( "5" ) ){
								intent = new Intent( Write_compose.this, View_spot_study.class );
							}else if( content_num.equals( "11" ) ){
								intent = new Intent( Write_compose.this, View_together.class );
							}else if( content_num.equals( "12" ) ){
								intent = new Intent( Write_compose.this, View_freeboard.class );
							}else if( content_num.equals( "13" ) ){
								intent = new Intent( Write_compose.this, View_boss.class );
							}else{
								intent = new Intent( Write_compose.this, View_notice.class );
							}
							startActivity( intent );
							finish();
						}
					} ).setNegativeButton( "취소", null ).show();
			return true;
		}

		return super.onKeyDown( keyCode, event );
	}

	/**
	 * Free-form Korean recognition; the candidate phrases come back to onActivityResult under
	 * VOICE_FROM_CHECK.
	 */
	private void startVoiceRecognitionActivity() {
		Intent intent = new Intent( RecognizerIntent.ACTION_RECOGNIZE_SPEECH );
		intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM );
		intent.putExtra( RecognizerIntent.EXTRA_LANGUAGE, "ko-KR" );
		intent.putExtra( RecognizerIntent.EXTRA_PROMPT, "내용을 말씀해주세요. 청취중!" );
		startActivityForResult( intent, VOICE_FROM_CHECK );
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		// Saved so that onCreate can restore the temp-file URI, which the camera and crop results
		// depend on.
		outState.putParcelable( "mImageCaptureUri", mImageCaptureUri );
	}

	private Uri createSaveCropFile() {
		Uri uri;
		// The name is "tmp_" plus the current millisecond count and ".jpg", placed at the external
		// storage root. Only the URI is built here; the file is created by whoever writes to it.
		String file_name = "tmp_" + String.valueOf( System.currentTimeMillis() ) + ".jpg";
		uri = Uri.fromFile( new File( Environment.getExternalStorageDirectory(), file_name ) );
		return uri;
	}

	@SuppressWarnings( "deprecation" )
	private File getImageFile( Uri uri ) {
		// Resolves a media URI to a file path through the DATA column. The newest-modified row
		// comes first, so a null URI queries the whole external image collection and returns the
		// most recently modified image.
		String[] projection = { MediaStore.Images.Media.DATA };
		Uri Url = uri;
		if( uri == null ){
			Url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		Cursor mCursor = getContentResolver().query( Url, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc" );
		// No cursor or no rows means no file; the album branch then stops without cropping.
		if( mCursor == null || mCursor.getCount() < 1 ){
			return null;
		}
		int column_index = mCursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
		mCursor.moveToFirst();
		String path = mCursor.getString( column_index );
		if( mCursor != null ){
			mCursor.close();
		}
		return new File( path );
	}

	/**
	 * Returns true only if the source opened and copyToFile succeeded. Any IOException, including
	 * a missing source, yields false, and the input stream is closed in every case once opened.
	 */
	public static boolean copyFile( File srcFile, File destFile ) {
		boolean result = false;
		try{

			InputStream in = new FileInputStream( srcFile );
			try{

				result = copyToFile( in, destFile );
			}finally{
				in.close();
			}
		}catch( IOException e ){

			result = false;
		}
		return result;
	}

	private static boolean copyToFile( InputStream inputStream, File destFile ) {
		try{
			OutputStream out = new FileOutputStream( destFile );
			try{

				byte[] buffer = new byte[ 8192 ];
				int bytesRead;
				// Copies in 8 KB chunks until read returns -1; the output stream is closed even
				// when a write throws.
				while( ( bytesRead = inputStream.read( buffer ) ) >= 0 ){
					out.write( buffer, 0, bytesRead );
				}
			}finally{
				out.close();
			}
			return true;
		}catch( IOException e ){
			return false;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		File original_file, copy_file;
		// Cancelled or failed results skip all handling, so an earlier photoText and img_check
		// stay as they were.
		if( resultCode != RESULT_OK ){
			super.onActivityResult( requestCode, resultCode, data );
			return;
		}

		switch( requestCode ){
			case CROP_FROM_CAMERA:{
				// The crop activity wrote its output over mImageCaptureUri, so this path holds the
				// cropped image.
				String full_path = mImageCaptureUri.getPath();
				Log.e( "crop_from_camera",
						"181818181818181818181" + String.valueOf( full_path ) );

				Bitmap photo = null;
				File fs = new File( mImageCaptureUri.getPath() );
				Log.e( "zzzzzzzzzzz", "------ " + fs.length() + "  ----------" );
				// Files over 2,000,000 bytes are decoded at quarter size, others at half size. For
				// example, a 3 MB 4000x3000 image decodes to 1000x750.
				int sample_size = 2;
				if( fs.length() > 2000000 ){
					sample_size = 4;
					Log.e( "zzzzzzzzzzz", "--------- 11111111111111111111" );
				}

				BitmapFactory.Options options;
				options = new BitmapFactory.Options();
				options.inSampleSize = sample_size;

				photo = BitmapFactory.decodeFile( full_path, options );
				// An undecodable file leaves photoText and img_check untouched and keeps the temp
				// file.
				if( photo == null ){
					break;
				}

				int h = photo.getHeight();
				int w = photo.getWidth();

				Log.e( "zzzzzzzzzzz", h + "--" + w );
				// If either side exceeds 1280, the longer side is scaled to 960 with the aspect
				// ratio kept. For example, 1500x1000 gives side 1500, w = 1500*960/1500 = 960 and
				// h = 1000*960/1500 = 640.
				if( photo.getWidth() > 1280 || photo.getHeight() > 1280 ){
					int side = Math.max( w, h );
					h = h * 960 / side;
					w = w * 960 / side;
					Log.e( "zzzzzzzzzzz", "zzzzzzzzzzzzzzzzzzzzzzzz" );
				}

				photo = Bitmap.createScaledBitmap( photo, w, h, true );

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value is ignored; the Base64 text below is what
				// gets posted as "filename".
				photo.compress( Bitmap.CompressFormat.PNG, 100, stream );
				byte[] byteArrayencode = stream.toByteArray();
				photoText = Base64.encodeToString( byteArrayencode, Base64.DEFAULT );

				img_check = "1";

				mPhotoImageView.setImageBitmap( photo );

				// The temp file is deleted once its bytes are in memory, because the posted data
				// comes from photoText.
				File f = new File( mImageCaptureUri.getPath() );
				if( f.exists() ){
					f.delete();
				}

				break;
			}

			case PICK_FROM_ALBUM:{

				Log.d( "--------", "PICK_FROM_ALBUM" );
				// The picked image is copied into a fresh temp file so that the crop step works on
				// a private file URI rather than the gallery original.
				mImageCaptureUri = data.getData();
				original_file = getImageFile( mImageCaptureUri );
				if( original_file == null ){
					break;
				}

				mImageCaptureUri = createSaveCropFile();
				copy_file = new File( mImageCaptureUri.getPath() );

				// The copy result is ignored. There is no break, so control falls through into the
				// crop launch below with the new temp URI.
				copyFile( original_file, copy_file );
			}
			case PICK_FROM_CAMERA:{

				Log.d( "--------", "PICK_FROM_CAMERA" );
				// Both camera and album paths end here: crop in place on mImageCaptureUri, with
				// the result coming back as CROP_FROM_CAMERA.
				Intent intent = new Intent( "com.android.camera.action.CROP" );
				intent.setDataAndType( mImageCaptureUri, "image/*" );
				intent.putExtra( MediaStore.EXTRA_OUTPUT, mImageCaptureUri );
				startActivityForResult( intent, CROP_FROM_CAMERA );
				break;
			}
			case VOICE_FROM_CHECK:{

				final ArrayList<String> matches = data.getStringArrayListExtra(
						RecognizerIntent.EXTRA_RESULTS );
				// arGeneral_f and Adapter_f are reset here, but the dialog below lists the
				// recognizer's matches through its own adapter.
				arGeneral_f.clear();
				AlertDialog.Builder chooseDlg = new AlertDialog.Builder( Write_compose.this );
				chooseDlg.setTitle( "조회 결과" );
				ArrayAdapter<String> arrayAdt = new ArrayAdapter<String>(
						Write_compose.this, android.R.layout.select_dialog_singlechoice,
						matches );

				chooseDlg.setAdapter( arrayAdt, new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int which ) {
						// The chosen phrase is appended after a space, so repeated dictation
						// builds up the text rather than replacing it.
						String first_word = content_et.getText().toString();
						content_et.setText( first_word + " " + matches.get( which ) );
					}
				} );

				chooseDlg.setCancelable( true );
				chooseDlg.show();
				Adapter_f.notifyDataSetChanged();
			}
			// The voice case falls through into this break, so every handled case reaches the
			// super call below.
			default:
				break;
		}
		super.onActivityResult( requestCode, resultCode, data );
	}

	/**
	 * Background sender started by postData/postData2. The first pass executes the request; a
	 * thrown exception dismisses the progress dialog and ends the loop. A response whose status
	 * line contains "OK" opens the board's list screen and finishes this activity, while any other
	 * status only dismisses the dialog. The one-second sleep repeats only while response is still
	 * null.
	 */
	class img_view implements Runnable {
		public void run() {
			int http_flag = 0;
			while( true ){
				if( http_flag == 0 ){
					try{
						response = httpclient.execute( httppost );
					}catch( ClientProtocolException e ){
						e.printStackTrace();
						func_opt.pdialog_off();
						break;
					}catch( IOException e ){
						e.printStackTrace();
						func_opt.pdialog_off();
						break;
					}
					http_flag = 1;
				}
				if( response != null ){
					// The match is on the text of the status line, for example "HTTP/1.1 200 OK",
					// not on the numeric code.
					if( response.getStatusLine().toString().matches( ".*OK.*" ) ){

						func_opt.pdialog_off();

						Intent intent;

						if( content_num.equals( "1" ) ){
							intent = new Intent( Write_compose.this, View_album.class );
						}else if( content_num.equals( "2" ) ){
							intent = new Intent( Write_compose.this, View_board.class );
						}else if( content_num.equals( "7" ) ){
							intent = new Intent( Write_compose.this, View_photo.class );
						}else if( content_num.equals( "5" ) ){
							intent = new Intent( Write_compose.this, View_spot_study.class );
						}else if( content_num.equals( "11" ) ){
							intent = new Intent( Write_compose.this, View_together.class );
						}else if( content_num.equals( "12" ) ){
							intent = new Intent( Write_compose.this, View_freeboard.class );
						}else if( content_num.equals( "13" ) ){
							intent = new Intent( Write_compose.this, View_boss.class );
						}else{
							intent = new Intent( Write_compose.this, View_notice.class );
						}
						startActivity( intent );
						finish();
						Thread.interrupted();
					}else{
						Thread.interrupted();

						func_opt.pdialog_off();
					}
					break;
				}
				try{
					Thread.sleep( 1000 );
				}catch( InterruptedException e ){
					Thread.interrupted();

					func_opt.pdialog_off();
				}
			}
		}
	}

	/**
	 * Executes the shared httppost once and stores the result in the response field. It dismisses
	 * the progress dialog only on failure and does no navigation.
	 */
	class suda_ok implements Runnable {
		public void run() {
			try{
				response = httpclient.execute( httppost );
			}catch( ClientProtocolException e ){
				func_opt.pdialog_off();
				e.printStackTrace();
			}catch( IOException e ){
				func_opt.pdialog_off();
				e.printStackTrace();
			}
			Thread.interrupted();
		}
	}
}
