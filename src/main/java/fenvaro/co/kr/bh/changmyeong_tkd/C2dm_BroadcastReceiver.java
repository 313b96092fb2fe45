/*
 * Handles push broadcasts from Android Cloud to Device Messaging. A REGISTRATION action stores the
 * id in a static field and reports it to the server. A RECEIVE action copies the msg, no and type
 * extras into static fields, alerts by vibration or sound, then dispatches on msg. Fixed board
 * names post a notification that opens that board. The attendance name fetches a record and saves
 * inout_msg. The comment name fetches a post and either toasts or notifies. Any other msg is a
 * sender code whose messages are stored in chat_list and announced according to the sender's
 * kn_list row, the top activity and the keyguard.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.List;

/**
 * Instance fields are overwritten on every call to message. The static c2dm_* fields and
 * registration_id keep the last values received, and other classes can read them without an
 * instance.
 */
public class C2dm_BroadcastReceiver extends BroadcastReceiver {

	/**
	 * The msg extra of the last RECEIVE broadcast. It picks the branch in message, and for chat
	 * pushes it is the sender code used as chat_Acode and as the kn_list lookup key.
	 */
	static String c2dm_msg = "";
	
	/**
	 * The no extra. It is the post number for comment pushes and the m_Code for the attendance
	 * request, and it forms the prefix of the saved inout_msg value.
	 */
	static String c2dm_no = "";
	/**
	 * The type extra. For comment pushes it is a string from "1" to "13" that picks the board. For
	 * attendance, "1" selects the arrive word and any other value the leave word.
	 */
	static String c2dm_type = "";
		
	/**
	 * Preference "code", reloaded at the start of every message call. It is sent as uid and sid to
	 * the server and is embedded in the comment screen extras.
	 */
	String Result = "";
	/**
	 * Preference "name", placed in the comment extras right after Result.
	 */
	String MyName = "";
	
	/**
	 * Preference "ring_bg". The text "null" means no sound, "0" plays the bundled raw sound, and
	 * any other value is parsed as a ringtone Uri.
	 */
	String ring_bg;
	/**
	 * Set from the third comma field of each fetched chat line, with &#44; turned back into
	 * commas. After the loop it holds the last line's value, which names the sender in the
	 * unknown-sender notification.
	 */
	String who_name = "";

	/**
	 * A player is created whenever ring_bg is not "null" and the ring volume is above zero, but it
	 * is started only when ring_bg is "0".
	 */
	private MediaPlayer background;
	
	/**
	 * Written only by the comment branch. Each type case replaces it, and the PendingIntent built
	 * after the type checks uses whichever intent was set last.
	 */
	Intent notificationIntent;
	/**
	 * Also written only by the comment branch. Every other branch declares a local Notification
	 * with the same name, which hides this field.
	 */
	Notification notification;
	
	/**
	 * Preference "say_setting". It is put in front of the attendance ticker and content text,
	 * followed by two line breaks.
	 */
	String say_setting = "";
	/**
	 * Created at the start of each message call and closed at its end. The chat insert, the
	 * kn_list lookup and the kl_Mode 1 query all open databases through it.
	 */
	WordDBHelper mHelper;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		 // All handling runs inside this call. Every fetched reply is used right away, so each
		 // fetch and database write in message has completed before onReceive returns.
		 message(context,intent);
	
	}

	/**
	 * Reads all four preferences before looking at the action, so both handleRegistration and the
	 * RECEIVE branches see current values. Any action other than the two C2DM ones does nothing
	 * except close mHelper.
	 */
	public void message(Context context, Intent intent){
		mHelper = new WordDBHelper(context);
			
		// The same private PrefName store is read here and written by the attendance branch, which
		// saves inout_msg into it.
		SharedPreferences settings = context.getSharedPreferences("PrefName", context.MODE_PRIVATE);
		
		Result = settings.getString("code", "");
		MyName = settings.getString("name", "");
		
		ring_bg = settings.getString("ring_bg", "");
		say_setting = settings.getString("say_setting", "");
		
		// Registration is dispatched only after Result is loaded above, because handleRegistration
		// sends Result as the sid value.
		if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
									
				// All three extras come from the same bundle and are stored statically before any
				// alert or fetch, so they stay readable after this call.
				c2dm_msg = intent.getExtras().getString("msg");				
				c2dm_no = intent.getExtras().getString("no");	
				c2dm_type = intent.getExtras().getString("type");	
				
				AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				// Ring stream volume decides the alert. A volume of 0 gives a one-second
				// vibration, and anything above 0 takes the sound path driven by ring_bg.
				int current_volume = manager.getStreamVolume(AudioManager.STREAM_RING);	
				
				// 0이면  진동 모드
				if(current_volume == 0){
					Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
					// The duration is in milliseconds. Every vibration in this class uses the same
					// 1000 ms.
					vibe.vibrate(1000);
				}
				// 아니면 벨소리
				else{					
					// The literal text "null" stored in preferences is the off setting. In that
					// case nothing plays, even at non-zero volume.
					if(!ring_bg.equals("null")){												
						
						background = MediaPlayer.create(context, R.raw.ting);
						
						if(ring_bg.equals("0")){							
							background.start();							
						}
						else{															
							// Any value other than "0" is treated as a Uri string and played once
							// through RingtoneManager as a Ringtone, not through the MediaPlayer
							// created above.
							Uri ringtoneUri = Uri.parse(ring_bg);
							Ringtone mRingtone = RingtoneManager.getRingtone(context, ringtoneUri);
							mRingtone.play();
						}
					}
					else{}
				}
										
				// Only one task is requested, so Info.get(0) is the front task. Its package name
				// later decides toast versus notification, and its class name decides whether
				// Messages or Tab is showing.
				ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);      
				List<ActivityManager.RunningTaskInfo> Info = am.getRunningTasks(1); 
				
				ComponentName topActivity = Info.get(0).topActivity;
				String topPackageName = topActivity.getPackageName();
				
					
				// Compared with func_opt.k_package plus ".Messages" or ".Tab" in the chat branch.
				String className = topActivity.getClassName();
				
					// Each fixed board name gets the same notification. The ticker and content
					// text name the board, the title is func_opt.k_name, and tapping opens that
					// board's activity. Only the texts and the target class differ between these
					// blocks.
					if(c2dm_msg.equals("소식알림소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "소식알림에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             // The old Notification constructor takes icon, ticker text and
				             // timestamp. Title, text and tap action are added by
				             // setLatestEventInfo before posting.
				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "소식알림에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_notice.class);
				             // Request code 0 and flags 0 are used for every board notification.
				             // Android reuses an existing matching PendingIntent for the same
				             // activity.
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             // Posting trace: notify with id 1, add FLAG_AUTO_CANCEL, raise
				             // notificationid from 0 to 1, then notify again. The second call
				             // reuses id 1, so it replaces the first post with a copy that clears
				             // when tapped.
				             int notificationid = 0;

				             // Must run before the first notify, because it attaches the title,
				             // text and tap action that are posted.
				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             // The flag is added after the first post, so only the repost under id
				             // 1 carries auto-cancel.
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("분실물센터소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "분실물센터에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "분실물센터에 새글이 등록 되었습니다.\n 확인해주세요.";

				             // Same posting sequence as the notice block, with tapping opening
				             // View_board.
				             Intent notificationIntent = new Intent(context, View_board.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					
					else if(c2dm_msg.equals("가정통신문소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "가정통신문에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "가정통신문에 새글이 등록 되었습니다.\n 확인해주세요.";

				             // The home-letter board opens View_home, using the same id 1 repost
				             // steps.
				             Intent notificationIntent = new Intent(context, View_home.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("체험캠프소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "체험캠프에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "체험캠프에 새글이 등록 되었습니다.\n 확인해주세요.";

				             // Experience camp pushes open View_spot_study. Weekend study, intro,
				             // photo, media, album, app news, together and free board follow in
				             // the same form.
				             Intent notificationIntent = new Intent(context, View_spot_study.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("교육계획소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "교육계획에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "교육계획에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_weekend_study.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("도장소개소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "도장소개에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "도장소개에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_showkids.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("단체앨범소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "단체앨범에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "단체앨범에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_photo.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("미디어소식")){
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "미디어에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "미디어에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_media.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("앨범방소식")){
						
						// This board and the two after it also log the msg text under the tag
						// "album" before posting.
						Log.e("album",c2dm_msg);
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "앨범방에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "앨범방에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_album.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("어플소식")){
						
						Log.e("album",c2dm_msg);
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "어플소식에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "어플소식에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_document.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("함께하는세상소식")){
						
						Log.e("album",c2dm_msg);
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "함께하는세상에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "함께하는세상에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_together.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
					else if(c2dm_msg.equals("자유게시판소식")){
						
						Log.e("album",c2dm_msg);
						// 확인소식 등록
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "자유게시판에 새글이 등록 되었습니다.\n 확인해주세요.";
				             long when = System.currentTimeMillis();

				             Notification notification = new Notification(icon, tickerText, when);

				             CharSequence contentTitle = func_opt.k_name;
				             CharSequence contentText = "자유게시판에 새글이 등록 되었습니다.\n 확인해주세요.";

				             Intent notificationIntent = new Intent(context, View_freeboard.class);
				             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				             
				             int notificationid = 0;

				             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             mNotificationManager.notify(1, notification);
				             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  	notificationid++;
				   		  	mNotificationManager.notify(notificationid, notification);
				    			
					}
						
					else if(c2dm_msg.equals("출첵소식")){
												
						// Sends c2dm_no as m_Code and c2dm_type as m_Flag, with m_Check=2. The
						// trimmed reply is passed on to member_view after the prefix "2,".
						String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_Taekwondo_recieve.php?m_Check=2&m_Code="+c2dm_no+"&m_Flag="+c2dm_type).trim();
						
						String check_st = "";
						
						// Type "1" picks 출석. Any other value picks 귀가, and that word is used in
						// both the ticker and the content text.
						if(c2dm_type.equals("1")){
							check_st = "출석";
						}
						else{
							check_st = "귀가";
						}
						
						// An editor is opened here so the ticker text built below can be saved
						// before the notification is posted.
						SharedPreferences.Editor editor = settings.edit();
						
						NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

			             int icon = R.drawable.icon_main;
			             // Example: say_setting "Hi" with type "1" gives "Hi", two line breaks,
			             // then the arrive sentence, and the same text is saved next.
			             CharSequence tickerText = say_setting +"\n\n"+ "자녀가 "+ check_st +" 하였습니다.";
			             
			             // The saved form is no, a comma, then the ticker. For example, no "57"
			             // gives "57," followed by the ticker. commit writes it before the
			             // notification is built.
			             editor.putString("inout_msg", c2dm_no +","+ tickerText.toString());
			             editor.commit();
			             long when = System.currentTimeMillis();

			             Notification notification = new Notification(icon, tickerText, when);

			             CharSequence contentTitle = func_opt.k_name;
			             // The content text uses a longer sentence than the ticker and adds a
			             // request to check. It carries the same say_setting prefix.
			             CharSequence contentText = say_setting +"\n\n"+ "귀하의 자녀가 "+ check_st +" 하였습니다.\n 확인해주세요.";

			             Intent notificationIntent = new Intent(context, member_view.class);
			             // member_view receives the literal 2 as its first comma field, followed
			             // by the fields of the server reply.
			             notificationIntent.putExtra("userinfo", "2,"+ sress);
			            
			             // Flags are 0 here, unlike the comment and chat paths. If a matching
			             // PendingIntent for member_view already exists, Android returns it with
			             // the extras it was first given.
			             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			             
			             int notificationid = 0;

			             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
			             mNotificationManager.notify(1, notification);
			             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
			   		  	notificationid++;
			   		  	mNotificationManager.notify(notificationid, notification);
						
						
					}	
					else if(c2dm_msg.equals("댓글소식")){
						
							// The comment branch sets tickerText, contentText and
							// notificationIntent per type, then decides between a toast and a
							// notification. The texts start empty, so a type outside "1" to "13"
							// reaches that decision with empty text and no new intent or
							// notification.
							NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

				             int icon = R.drawable.icon_main;
				             CharSequence tickerText = "";
				             long when = System.currentTimeMillis();

				             CharSequence contentTitle = "";
				             CharSequence contentText = "";

				        
				             Log.e("her~",c2dm_type);
				      //    앨범방
				             if(c2dm_type.equals("1")){
				            	 tickerText = "앨범방에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 // Fetches the post with number c2dm_no and splits it on commas.
				            	 // Field 5 is shown after the board name, and the reply must have
				            	 // at least 12 fields because index 11 is read.
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_sudaContents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode1 = sress.split(",");
					             contentText =  "앨범방 : "+ arr_Acode1[5];

					             notificationIntent = new Intent(context, Write_reply.class);
					             // The extra rebuilds fields 0 to 7, with || in field 5 turned
					             // into line breaks, then adds Result, MyName, a board number, and
					             // fields 10 and 11. The content text keeps field 5 as received.
					             notificationIntent.putExtra("msg", arr_Acode1[0] +","+ arr_Acode1[1] +","+ arr_Acode1[2] +","+ arr_Acode1[3]+","+ arr_Acode1[4] +","+ arr_Acode1[5].replace("||", "\n") +","+ arr_Acode1[6] +","+ arr_Acode1[7] +","+ Result +","+ MyName +","+ 1 +","+ arr_Acode1[10] +","+ arr_Acode1[11]);
				             }
				             else if(c2dm_type.equals("3")){
				            	 tickerText = "분실물센터에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 // Lost-and-found comments are fetched from m_Board_Contents_list
				            	 // and open Write_reply, following the same field layout as the
				            	 // album case.
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_Board_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode2 = sress.split(",");
					             contentText =  "분실물센터 : "+ arr_Acode2[5];
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode2[0] +","+ arr_Acode2[1] +","+ arr_Acode2[2] +","+ arr_Acode2[3]+","+ arr_Acode2[4] +","+ arr_Acode2[5].replace("||", "\n") +","+ arr_Acode2[6] +","+ arr_Acode2[7] +","+ Result +","+ MyName +","+ 2 +","+ arr_Acode2[10] +","+ arr_Acode2[11]);
				             }
				             else if(c2dm_type.equals("2")){
				            	 tickerText = "소식알림에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_Notice_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode3 = sress.split(",");
					             contentText =  "소식알림 : "+ arr_Acode3[5];
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode3[0] +","+ arr_Acode3[1] +","+ arr_Acode3[2] +","+ arr_Acode3[3]+","+ arr_Acode3[4] +","+ arr_Acode3[5].replace("||", "\n") +","+ arr_Acode3[6] +","+ arr_Acode3[7] +","+ Result +","+ MyName +","+ 3 +","+ arr_Acode3[10] +","+ arr_Acode3[11]);
				             }
				             else if(c2dm_type.equals("4")){
				            	 tickerText = "가정통신문에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_Home_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "가정통신문 : "+ arr_Acode4[5];		
					             // Types 4, 6, 8, 9, 10 and 13 use field 9 instead of field 10 as
					             // the twelfth value. Of these, types 4, 6, 8, 9 and 10 open
					             // View_home_reply, while type 13 opens Write_reply.
					             notificationIntent = new Intent(context, View_home_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 4 +","+ arr_Acode4[9] +","+ arr_Acode4[11]);
				             }
				             else if(c2dm_type.equals("5")){
				            	 tickerText = "체험캠프에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 // The camp board uses m_spot_study_Contents_list and the
				            	 // Write_reply layout with field 10.
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_spot_study_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "체험캠프 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 5 +","+ arr_Acode4[10] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("6")){
				            	 tickerText = "교육계획에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_weekend_study_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "교육계획 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, View_home_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 6 +","+ arr_Acode4[9] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("7")){
				            	 tickerText = "단체앨범에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_photo_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "단체앨범 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 7 +","+ arr_Acode4[10] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("8")){
				            	 Log.e("8888888888",c2dm_type);
				            	 tickerText = "도장소개에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 // The intro board uses m_showkids_Contents_list and the
				            	 // View_home_reply layout with field 9.
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_showkids_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "도장소개 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, View_home_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 8 +","+ arr_Acode4[9] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("9")){
				            	 tickerText = "미디어에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_Media_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "미디어 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, View_home_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 9 +","+ arr_Acode4[9] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("10")){
				            	 tickerText = "어플소식에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_document_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "어플소식 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, View_home_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 10 +","+ arr_Acode4[9] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("11")){
				            	 tickerText = "함께하는세상에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_together_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "함께하는세상 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 11 +","+ arr_Acode4[10] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("12")){
				            	 tickerText = "자유게시판에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_freeboard_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "자유게시판 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 12 +","+ arr_Acode4[10] +","+ arr_Acode4[11]);
				             
				             }
				             else if(c2dm_type.equals("13")){
				            	 tickerText = "관장게시판에 댓글이 등록 되었습니다.\n 확인해주세요.";
					             when = System.currentTimeMillis();

					             notification = new Notification(icon, tickerText, when);
					            				          						               
					             contentTitle = func_opt.k_name;
				            	 
				            	 String sress = func_opt.DownloadHtml(func_opt.k_html +"/m_boss_Contents_list.php?m_Contents_no="+c2dm_no).trim().trim();
					             String[] arr_Acode4 = sress.split(",");
					             contentText =  "관장게시판 : "+ arr_Acode4[5];		
					             notificationIntent = new Intent(context, Write_reply.class);
					             notificationIntent.putExtra("msg", arr_Acode4[0] +","+ arr_Acode4[1] +","+ arr_Acode4[2] +","+ arr_Acode4[3]+","+ arr_Acode4[4] +","+ arr_Acode4[5].replace("||", "\n") +","+ arr_Acode4[6] +","+ arr_Acode4[7] +","+ Result +","+ MyName +","+ 13 +","+ arr_Acode4[9] +","+ arr_Acode4[11]);
				             
				             }
							     
							// app in front: show a toast instead of a notification
							if(topPackageName.equals(func_opt.k_package)){
								// When this app's package is on top, no notification is posted and
								// the intent built above goes unused. The phone vibrates again
								// only at ring volume 0, and the ticker is shown as a short toast.
								if(current_volume == 0){
									Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
									vibe.vibrate(1000);
								}
								else{					
										
								}
				                Toast toast = Toast.makeText(context,tickerText, Toast.LENGTH_SHORT);								
								// The toast is centred horizontally and placed 150 pixels below
								// the top edge. The same placement is used for the Tab toast in
								// the chat branch.
								toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,   0, 150);
								toast.show();						
							}
							else{
							
					             // FLAG_UPDATE_CURRENT replaces the extras of an existing matching
					             // PendingIntent, so a tap opens the post from this push rather
					             // than one from an earlier comment.
					             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					             			             
					             // Same id 1 post-then-repost sequence as the board blocks.
					             int notificationid = 0;
					             
					             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
					             mNotificationManager.notify(1, notification);
					             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
					   		  	notificationid++;
					   		  	mNotificationManager.notify(notificationid, notification);
								
							}
					             
										
					}
					// any other msg is a sender code: fetch and store the chat messages
					else{
							
				        	// Here c2dm_msg is a sender code. It and Result are passed through
				        	// func_opt.myEncoder before being used as the myid and uid parameters.
				        	String sress = func_opt.DownloadHtml(func_opt.k_html+"/school_recieve.php?myid="+func_opt.myEncoder(c2dm_msg)+"&uid="+func_opt.myEncoder(Result)).trim();

        				// Line breaks and the text "null" are removed before comparing. For
        				// example, "null\nerror" becomes "nullerror" and then "error", so it takes
        				// this path: a toast only, with nothing stored.
        				if(sress.replace("\n", "").replace("null", "").trim().equals("error")){
        					Toast.makeText(context, "오류로 인해 메시지를 받아오지 못했습니다. 새로고침 버튼을 눌러주세요", Toast.LENGTH_SHORT).show();
        				}
        				else{
        					SQLiteDatabase dbselect = mHelper.getWritableDatabase();

    							        	// Records are separated by <br>. Within each record,
    							        	// comma fields 0, 1 and 2 become chat_msg, chat_date
    							        	// and chat_Name, and chat_Name keeps the &#44; form.
    							        	String[] msg_list = sress.split("<br>");
    							        	// Any exception in the loop, such as a record with
    							        	// fewer than three fields, returns from message at
    							        	// once. Rows already inserted stay, and nothing after
    							        	// the loop runs.
    							        	try{													        	

    												for( int i =0; i<msg_list.length ; i++){
    													
    													String[] msg_d = msg_list[i].split(",");
    													who_name = msg_d[2].replace("&#44;", ",");
    													
    													// Values are bound as parameters. chat_ind is fixed
    													// at 2, chat_check at 1, and the sender code goes
    													// into chat_Acode for every row of this push.
    													dbselect.execSQL("INSERT INTO chat_list (chat_Acode , chat_msg , chat_ind, chat_date, chat_Name, chat_check ) " +
				    		    		    "values(?,?, 2 ,? , ?, 1)", new Object[]{ c2dm_msg, msg_d[0], msg_d[1], msg_d[2] });													
    												}
    											}catch(Exception e){										
    												return;
    											}
    											
                				        // This handle is closed before a new writable one is
                				        // opened for the kn_list lookup.
                				        dbselect.close();
    						

        				SQLiteDatabase db = mHelper.getWritableDatabase();
        				String sql = "SELECT kl_Acode, kl_Name, kl_Mode from kn_list WHERE kl_Acode = ?";											
        				// Looks up the sender by kl_Acode. Column 2 of the result, kl_Mode,
        				// decides below whether the message is announced.
        				Cursor cs = db.rawQuery(sql, new String[]{ c2dm_msg });
        				// The cursor must be on a row before getString is called. When there is no
        				// row, the count check below takes the unknown-sender path instead.
        				cs.moveToFirst();
							
							
        				KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	
        				// A sender missing from kn_list still has its messages stored. The user
        				// then gets a vibration, a long toast, and a notification naming who_name
        				// that opens Tab with arg "2".
        				if(cs.getCount() == 0){
        					Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        					vibe.vibrate(1000);
							
        					Toast.makeText(context, "친구추가 안된 사용자 입니다.\n 찾기에서 친구 추가를 해주세요", Toast.LENGTH_LONG).show();
        					NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        		             int icon = R.drawable.icon_main;
        		             CharSequence tickerText = "친구추가 안된 사람을 친구 추가 해주세요";
        		             long when = System.currentTimeMillis();

        		             Notification notification = new Notification(icon, tickerText, when);

        		             CharSequence contentTitle = func_opt.k_name;
        		             CharSequence contentText = who_name +"님을 친구추가 해주세요.";

        		             Intent notificationIntent = new Intent(context, Tab.class);
        		             notificationIntent.putExtra("arg", "2");
        		             // Flags 0 with request code 0, so an existing matching Tab
        		             // PendingIntent is returned with its first extras.
        		             PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        		             
        		             
        		             int notificationid = 0;
        		             
        		             notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        		             mNotificationManager.notify(1, notification);
        		             notification.flags|= Notification.FLAG_AUTO_CANCEL; 
        		   		  	notificationid++;
        		   		  	mNotificationManager.notify(notificationid, notification);
        		
        					
        				}
        				else{
        					// kl_Mode "2" ends handling with no alert. The messages inserted above
        					// remain in chat_list.
        					String mode = cs.getString(2);
	
	
	
        					if(mode.equals("2")){
        						return;
        	        		}else{
	
        	        			// When Messages is the top activity, re() is called on a new
        	        			// Messages instance before the other checks. The branches below
        	        			// can call re() on yet another instance.
        	        			if(className.equals(func_opt.k_package + ".Messages")){
	
        	        				new Messages().re();
	
        	        			}
	
        	        			// Inside this app with the keyguard up, the phone vibrates and
        	        			// either Messages gets re() or Message_popup starts. With the
        	        			// screen unlocked, Messages gets re(), Tab gets a vibration and
        	        			// toast, and any other screen gets re().
        	        			if(topPackageName.equals(func_opt.k_package)){
		
        	        				// True while the keyguard restricts input, which is how the
        	        				// lock screen is detected in both the in-app and out-of-app
        	        				// paths.
        	        				if(km.inKeyguardRestrictedInputMode()) {
	
        	        					Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
										vibe.vibrate(1000);
	
        	        					if(className.equals(func_opt.k_package + ".Messages")){
	
        	        						new Messages().re();
	
        	        					}else{
	        	        		
        	        						Intent messageIntent = new Intent(context, Message_popup.class);
        	        						messageIntent.putExtra("msg",c2dm_msg);
        	        						// FLAG_ONE_SHOT allows this PendingIntent to be sent
        	        						// once. send() starts Message_popup immediately with
        	        						// the sender code as msg, and a cancelled intent is
        	        						// only printed.
        	        						PendingIntent activity = PendingIntent.getActivity(context, 0, messageIntent, PendingIntent.FLAG_ONE_SHOT);

        	        						try {
        	        							activity.send();
        	        						} catch (PendingIntent.CanceledException e) {
        	        							e.printStackTrace();
        	        						}

        	        					}
        	        				}else{		        		
        	        					if(className.equals(func_opt.k_package + ".Messages")){
	
        	        						new Messages().re();
	
        	        					}else{
	
        	        						if(className.equals(func_opt.k_package + ".Tab")){
											
        	        							Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
												vibe.vibrate(1000);
							        			Toast toast = Toast.makeText(context,"쪽지가 왔습니다.", Toast.LENGTH_SHORT);
												toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL,   0, 150);
												toast.show();	  
	        	        					}
        	        						else{
	
        	        							new Messages().re();
	
        	        						}
        	        					}
        	        				}
	
        	        			}else{		



        	        				// Outside this app, the phone vibrates first. A locked screen
        	        				// then gets Message_popup, and an unlocked screen gets a
        	        				// notification.
        	        				Vibrator vibe = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
									vibe.vibrate(1000);


        	        				if(km.inKeyguardRestrictedInputMode()) {
	
        	        					// The same popup launch as the in-app lock screen path,
        	        					// again sent at once with FLAG_ONE_SHOT.
        	        					Intent messageIntent = new Intent(context, Message_popup.class);
        	        					messageIntent.putExtra("msg",c2dm_msg);
        	        					PendingIntent activity = PendingIntent.getActivity(context, 0, messageIntent, PendingIntent.FLAG_ONE_SHOT);

        	        					try {
        	        						activity.send();
        	        					} catch (PendingIntent.CanceledException e) {
        	        						e.printStackTrace();
        	        					}
        	        				}else{	
	
        	        					SQLiteDatabase dbr2 = mHelper.getReadableDatabase();
        	        					// Only rows with kl_Mode 1 match. Columns are read by
        	        					// position: 1 is kl_Acode, 2 kl_Name, 3 kl_PH, 8 kl_Grade
        	        					// and 9 kl_Department.
        	        					Cursor cursor2 = dbr2.rawQuery("SELECT kl_Code, kl_Acode, kl_Name, kl_PH, kl_Udate , kl_Memo , kl_Mode , kl_Section,kl_Grade,kl_Department from kn_list WHERE kl_Mode = 1 AND kl_Acode = ?", new String[]{ c2dm_msg });
        	        					cursor2.moveToFirst();
	
        	        					NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			
				             		    int icon = R.drawable.icon_main;
				             		    // &#44; in the name is turned back into commas for
				             		    // display. The msg extra below keeps the name in its
				             		    // stored form.
				             		    CharSequence tickerText = cursor2.getString(2).replace("&#44;", ",") +"님에게 쪽지가 왔습니다!";
				             		    long when = System.currentTimeMillis();
			
				             		    Notification notification = new Notification(icon, tickerText, when);
			
				             		    CharSequence contentTitle = func_opt.k_name;
				             		    CharSequence contentText = cursor2.getString(2).replace("&#44;", ",") +"님에게 쪽지가 왔습니다.";
			
				             		    Intent notificationIntent = new Intent(context, Messages.class);
				             		    // The extra order is kl_Acode, kl_Name, kl_Grade, kl_PH
				             		    // and kl_Department, joined with commas.
				             		    notificationIntent.putExtra("msg",cursor2.getString(1) +","+ cursor2.getString(2) +","+ cursor2.getString(8) +","+ cursor2.getString(3)+","+ cursor2.getString(9));
			
				             		    // FLAG_UPDATE_CURRENT makes a tap open Messages for this
				             		    // sender even if an earlier chat notification created the
				             		    // matching PendingIntent.
				             		    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				             		    
				             		    int notificationid = 0;
				      
				             		    notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				             		    // Same id 1 repost sequence as the board blocks, so the
				             		    // last chat notification replaces any earlier one.
				             		    mNotificationManager.notify(1, notification);
				             		    notification.flags|= Notification.FLAG_AUTO_CANCEL; 
				   		  			notificationid++;
				   		  			mNotificationManager.notify(notificationid, notification);
			
				   		  			cursor2.close();
				   		  			dbr2.close();
	
        	        				} // km flg
        	        			} // top
        	        		}// ch	
						} // db 
						}// err
					}
		}
					
	 	// Closes the helper created at the start of this call. It is reached on every path that
	 	// does not return early.
	 	mHelper.close();
	}
	
	/**
	 * Set by handleRegistration from the registration_id extra, so it becomes null when a
	 * REGISTRATION broadcast lacks that extra. Being static, it can be read by other classes.
	 */
	public static String registration_id = null;
	
	
	// Sends a received registration id to the server.
	private void handleRegistration(final Context context, Intent intent) {

		// The id is copied into registration_id before error or unregistered is checked, so even
		// an error broadcast overwrites the stored value.
		final String registrationId = intent.getStringExtra("registration_id");
		registration_id = registrationId;
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");	
		

		// Broadcasts carrying error or unregistered are accepted without any action. Only a
		// broadcast with an id and neither flag is reported to the server.
		if (error != null) {
			// Registration failed
		} else if (unregistered != null) {			
			// Unregistration done

		} else if (registrationId != null) {

			try {
				// Sends Result as sid, the id as svalue and 0 as type. The reply is ignored, and
				// any exception is caught with no action.
				func_opt.DownloadHtml(func_opt.k_html +"/m_c2dm.php?sid="+ Result +"&svalue="+ registrationId +"&type="+ 0);
			
			} catch (Exception e) {
			}	
		}
	}

	class BackRunnabless implements Runnable {
		@Override
		public void run() {
	
		}
	};
	
}
