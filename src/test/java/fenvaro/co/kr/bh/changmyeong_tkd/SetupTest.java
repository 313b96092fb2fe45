/*
 * Drives the settings screen and the screens it opens in Robolectric, checking that each action
 * lands both on the school server stub and on the phone's own state. A typical test logs a member
 * in, starts Setup, clicks an entry, and takes the screen that click started. It then plays the
 * outside apps (camera, crop, album, ringtone picker, link handler) by writing files and handing
 * back results through the activity shadow. Results are read from the server's members, files and
 * questions, from the WordDBHelper tables and from the "PrefName" preferences.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Member;
import stubs.server.SchoolServer;
import stubs.server.SetupEndpoints;

/** The settings tab (Setup) and its screens: profile, photo, version, account, question, sound, background, sharing. */
public class SetupTest extends AppTestBase {

	/**
	 * Returns the bitmap an ImageView on the screen is showing; it only works when that view's
	 * drawable is a BitmapDrawable, which holds for the profile picture checked here.
	 */
	private static Bitmap picture(Activity screen, int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	/**
	 * Counts a table's rows through a fresh WordDBHelper, so it sees whatever the app has
	 * committed; count(*) always gives exactly one row, so moveToFirst needs no check.
	 */
	private int count(String table) {
		Cursor c = new WordDBHelper(app).getReadableDatabase().rawQuery("SELECT count(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void eachSetupEntryOpensItsScreenAndMemberManagementIsForStaff() {
		// Logged in as the staff member from this call, so the member-management entry starts out
		// visible.
		logIn("박사범", "사범님", "");
		Setup setup = start(Setup.class);
		assertEquals(func_opt.k_name + "(설정)", text(setup, R.id.main_title));
		assertEquals("[Ver. 1.0.0]", text(setup, R.id.txt_version));
		// The two lists are matched by index: the entry at position i must start the screen class
		// at position i.
		int[] entries = { R.id.lay_profile, R.id.lay_defence, R.id.lay_func, R.id.lay_ver, R.id.lay_member, R.id.lay_group };
		List<Class<?>> screens = Arrays.asList(Setup_profile.class, Setup_people_block.class, Setup_update_info.class,
				Setup_version.class, member_list.class, Grup_list.class);
		// Each click should start exactly one activity; the next started intent is compared by
		// class name, so a missing or extra start shifts every later check.
		for (int i = 0; i < entries.length; i++) {
			click(setup, entries[i]);
			assertEquals(screens.get(i).getName(), nextStartedActivity().getComponent().getClassName());
		}
		// Level "1" is the level a new parent gets after joining (see StartTest). With it, a fresh
		// Setup hides the member-management entry.
		app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit().putString("level", "1").commit();
		assertEquals(View.GONE, start(Setup.class).findViewById(R.id.lay_member).getVisibility());
	}

	@Test
	public void profileShowsTheServersProfileAndSavesTheChanges() {
		Member m = logIn("이서연", "학부모", "초등1부");
		// The memo is changed on the server after log-in, so the profile screen must show the
		// server's copy rather than anything stored on the phone.
		m.memo = "서준 엄마, 초등1부";
		click(start(Setup.class), R.id.lay_profile);
		Setup_profile profile = follow(Setup_profile.class);
		assertEquals(Arrays.asList("이서연", "서준 엄마, 초등1부", "초등1부", m.phone, "학부모"), Arrays.asList(text(profile, R.id.Name),
				text(profile, R.id.Memo), text(profile, R.id.Departmentt), text(profile, R.id.PH), text(profile, R.id.Gradet)));

		type(profile, R.id.Name, "이서윤");
		type(profile, R.id.Memo, "서준이 엄마");
		click(profile, R.id.Dp_bt);
		// The class (department) is picked from a list dialog, not typed; "초등2부" must be one of
		// the dialog's items.
		pick(shownDialog(), "초등2부");
		((Spinner) profile.findViewById(R.id.Grades)).setSelection(1);
		// The spinner reports its selection through a posted callback, so the main looper has to
		// run before the grade label shows the new grade.
		idle();
		assertEquals("관원", text(profile, R.id.Gradet));
		// Modify must send the edits to the server, update the local kn_access row and the name
		// and department preferences, then close the screen; the three checks below cover each of
		// these.
		click(profile, R.id.Modify);

		assertEquals("정보 수정이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(profile.isFinishing());
		// The level stays "1": editing the profile changes name, memo, class and grade but not the
		// level.
		assertEquals(Arrays.asList("이서윤", "서준이 엄마", "초등2부", "관원", "1"), Arrays.asList(m.name, m.memo, m.department, m.grade, m.level));
		Cursor me = new WordDBHelper(app).getReadableDatabase().rawQuery("SELECT ka_Name, ka_Memo, ka_Department, ka_Grade FROM kn_access", null);
		me.moveToFirst();
		assertEquals(Arrays.asList("이서윤", "서준이 엄마", "초등2부", "관원"),
				Arrays.asList(me.getString(0), me.getString(1), me.getString(2), me.getString(3)));
		me.close();
		SharedPreferences prefs = app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		assertEquals("이서윤/초등2부", prefs.getString("name", "") + "/" + prefs.getString("department", ""));
	}

	@Test
	public void aNewPhotoFromTheCameraIsUploadedAndShown() throws Exception {
		Member m = logIn("이서연", "학부모", "초등1부");
		click(start(Setup.class), R.id.lay_profile);
		Setup_profile profile = follow(Setup_profile.class);
		// Gives the app a media scanner to call after it handles the photo file.
		installMediaScanner();
		click(profile, R.id.btn);
		// The positive button of the photo dialog chooses the camera; the neutral one, used later,
		// chooses the album.
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent camera = nextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes to the file the app named in EXTRA_OUTPUT. The test writes a PNG there
		// itself and returns no data intent, as a real camera does when an output is given.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(shot.toPath(), SchoolServer.png(200, 150, 0xCC6633));
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);

		Intent crop = nextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is told to write back over the same file, so only one file holds the photo
		// through both steps.
		assertEquals(shot.getPath(), ((Uri) crop.getParcelableExtra("output")).getPath());
		// Overwriting the file plays the crop app: the app must upload what the crop left
		// (120x120), not the first shot.
		Files.write(shot.toPath(), SchoolServer.png(120, 120, 0x33AA55));
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);

		byte[] uploaded = server.files.get("/image/" + m.code + ".png");
		Bitmap onServer = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		// The asserted numbers pin the scaling: a 120x120 crop goes up as 60x60 under
		// /image/<member code>.png, and the screen shows that same 60-wide picture.
		assertEquals(Arrays.asList(60, 60), Arrays.asList(onServer.getWidth(), onServer.getHeight()));
		assertEquals(60, picture(profile, R.id.my_img).getWidth());
		// The photo file is gone once the upload is done.
		assertFalse(shot.exists());
	}

	@Test
	public void theProfilePhotoKeepsItsShapeAcrossARecreatedScreenAndBackAsksBeforeLeaving() throws Exception {
		Member m = logIn("이서연", "학부모", "초등1부");
		installMediaScanner();
		ActivityController<Setup_profile> controller = Robolectric.buildActivity(Setup_profile.class).setup();
		click(controller.get(), R.id.btn);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent camera = nextStartedActivity();
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A wide 3000x1500 shot, written before the screen is rebuilt, so the file path must
		// outlive the recreation.
		Files.write(shot.toPath(), SchoolServer.png(3000, 1500, 0xCC6633));
		// The system drops and rebuilds the screen while the camera is in front.
		controller.recreate();
		Setup_profile profile = controller.get();
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStartedActivity();
		// The crop still targets the shot's path after recreate, so the path was kept across the
		// rebuild rather than lost with the old instance.
		assertEquals(shot.getPath(), ((Uri) crop.getParcelableExtra("output")).getPath());
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		// Here the crop left the file as shot (3000x1500), and the upload keeps its 2:1 shape at
		// 960x480. remove() clears the upload so the checks below can tell whether anything new
		// arrives.
		byte[] uploaded = server.files.remove("/image/" + m.code + ".png");
		Bitmap onServer = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
		assertEquals(Arrays.asList(960, 480), Arrays.asList(onServer.getWidth(), onServer.getHeight()));

		// A crop that leaves no picture, and an album item the media store has no file for, change nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
		click(profile, R.id.btn);
		press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
		// A media-store URI with no row behind it: the app finds no file to crop.
		shadowOf(profile).receiveResult(nextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/404")));
		// Neither case started a crop or anything else.
		assertNull(shadowOf(app).getNextStartedActivity());
		// Nothing was uploaded again after the first upload was removed.
		assertNull(server.files.get("/image/" + m.code + ".png"));

		// Back is sent as a full down-and-up pair; the screen must ask before leaving, and stays
		// open until the dialog's positive button is pressed.
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		profile.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("프로필 수정 취소", shadowOf(shownDialog()).getTitle());
		assertFalse(profile.isFinishing());
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(profile.isFinishing());
	}

	@Test
	public void versionShowsBothVersionsTheUpdateAndTheTerms() {
		// The server reports 1.0.3 while the installed app is 1.0.0, so the update button is shown
		// and links to the market page of this package.
		server.settings.setProperty("version", "1.0.3");
		logIn("이서연", "학부모", "초등1부");
		click(start(Setup.class), R.id.lay_ver);
		Setup_version version = follow(Setup_version.class);
		assertEquals(Arrays.asList(func_opt.k_name, "1.0.0", "1.0.3"), Arrays.asList(text(version, R.id.tx_appname),
				text(version, R.id.tx_thisversion), text(version, R.id.tx_maketversion)));
		click(version, R.id.bt_update);
		assertEquals("market://details?id=" + app.getPackageName(), nextStartedActivity().getDataString());
		click(version, R.id.bt_info);
		// The terms dialog's text must mention the terms (약관).
		assertTrue(((TextView) shownDialog().findViewById(R.id.tx_text)).getText().toString().contains("약관"));

		// With the stored web version equal to the installed 1.0.0, a fresh version screen hides
		// the update button.
		app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit().putString("webversion", "1.0.0").commit();
		assertEquals(View.GONE, start(Setup_version.class).findViewById(R.id.bt_update).getVisibility());
	}

	@Test
	public void updateInfoOpensItsPageAndCloses() {
		logIn("이서연", "학부모", "초등1부");
		click(start(Setup.class), R.id.lay_func);
		Setup_update_info info = follow(Setup_update_info.class);
		assertEquals("업데이트 기능설명", text(info, R.id.web_title));
		// The page comes from the vendor's board URL, fixed in the app rather than taken from the
		// server settings.
		assertEquals("http://m.vendor.example/bbs/board.php?bo_table=fillyou_kids",
				shadowOf((WebView) info.findViewById(R.id.web)).getLastLoadedUrl());
		click(info, R.id.Button01);
		assertTrue(info.isFinishing());
	}

	@Test
	public void accountDeleteRemovesTheMemberEverywhereAndOpensJoin() {
		Member m = logIn("이서연", "학부모", "초등1부");
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		// Rows for another member in the friend and chat tables, so the deletion can be seen to
		// clear them too.
		db.execSQL("INSERT INTO kn_list (kl_Acode, kl_Name, kl_Mode) VALUES ('7', '김하늘', 1)");
		db.execSQL("INSERT INTO chat_list (chat_Acode, chat_msg, chat_ind) VALUES ('7', '안녕', 2)");
		db.close();
		Setup setup = start(Setup.class);
		click(setup, R.id.lay_init);
		AlertDialog confirm = shownDialog();
		assertEquals("계정 삭제", shadowOf(confirm).getTitle());
		press(confirm, AlertDialog.BUTTON_POSITIVE);

		assertNull(server.member(m.code));
		// The server's friend check answers "no" for the deleted code, the same result as for any
		// unknown member.
		assertEquals("no", func_opt.DownloadHtml(func_opt.k_html + "/m_Frend_Check.php?sf_Code=" + m.code).trim());
		// The account, friend and chat tables end up empty, while the setup table is left with a
		// single row.
		assertEquals(Arrays.asList(0, 0, 0, 1), Arrays.asList(count("kn_access"), count("kn_list"), count("chat_list"), count("setup")));
		// Every preference under PrefName is cleared, not only the member's own keys.
		assertTrue(app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(Join.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void aQuestionGoesToTheSchoolAndAnEmptyOneIsRefused() {
		Member m = logIn("이서연", "학부모", "초등1부");
		Setup setup = start(Setup.class);
		click(setup, R.id.lay_qa);
		// Pressing OK with nothing typed is refused with the "unstable connection" toast, and
		// nothing is stored; the later count of one question proves it.
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("접속이 불안정하여"));

		click(setup, R.id.lay_qa);
		AlertDialog question = shownDialog();
		assertEquals("개발자 문의", shadowOf(question).getTitle());
		((TextView) question.findViewById(R.id.f_item)).setText("차량 시간표는 어디서 보나요?");
		press(question, AlertDialog.BUTTON_POSITIVE);
		assertEquals("질문이 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
		List<SetupEndpoints.Question> questions = SetupEndpoints.questions(server);
		assertEquals(1, questions.size());
		SetupEndpoints.Question q = questions.get(0);
		// The question carries the member's code, name and phone as well as its text.
		assertEquals(Arrays.asList(m.code, "이서연", "01055512345", "차량 시간표는 어디서 보나요?"), Arrays.asList(q.code, q.name, q.phone, q.text));

		// A phone that has no number stored asks all the same.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		setup = start(Setup.class);
		click(setup, R.id.lay_qa);
		question = shownDialog();
		((TextView) question.findViewById(R.id.f_item)).setText("도복 사이즈 교환 되나요?");
		press(question, AlertDialog.BUTTON_POSITIVE);
		assertEquals("질문이 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
		// Index 1, because the first sent question is still held on the server.
		q = SetupEndpoints.questions(server).get(1);
		assertEquals(Arrays.asList(m.code, "", "도복 사이즈 교환 되나요?"), Arrays.asList(q.code, q.phone, q.text));
	}

	@Test
	public void theChosenSoundOrSilenceIsKept() {
		logIn("이서연", "학부모", "초등1부");
		Setup setup = start(Setup.class);
		click(setup, R.id.lay_ringtone);
		Intent picker = nextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		// The picker is opened for notification sounds, with Uri "0" passed as the current choice.
		assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		assertEquals(Uri.parse("0"), picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		Uri sound = Uri.parse("content://media/internal/audio/media/12");
		shadowOf(setup).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
		SharedPreferences prefs = app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		// The picked sound is stored as its URI string under ring_bg.
		assertEquals(sound.toString(), prefs.getString("ring_bg", ""));

		click(setup, R.id.lay_ringtone);
		// A result without a picked URI (the picker's silent choice) is stored as the literal
		// string "null", not as an empty value.
		shadowOf(setup).receiveResult(nextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals("null", prefs.getString("ring_bg", ""));
	}

	@Test
	public void aPickedPictureCroppedBecomesTheGroupChatBackground() throws Exception {
		logIn("이서연", "학부모", "초등1부");
		// The phone's /sdcard, where Setup saves the background and Grup_chat reads it; the host has none.
		File sdcard = new File("/sdcard");
		// /sdcard is made only when it is missing, and made records that, so the finally block
		// removes only what this test created.
		boolean made = !sdcard.exists() && sdcard.mkdir();
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "DCIM_0001.png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// The picture is inserted into the media store and its DATA path read back; writing a
			// 60x90 PNG there makes the album pick resolve to a real file.
			Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Cursor stored = app.getContentResolver().query(picked, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			stored.moveToFirst();
			File photo = new File(stored.getString(0));
			stored.close();
			photo.getParentFile().mkdirs();
			Files.write(photo.toPath(), SchoolServer.png(60, 90, 0xCC6633));

			ActivityController<Setup> controller = Robolectric.buildActivity(Setup.class).setup();
			Setup setup = controller.get();
			// An album item the media store has no file for is not cropped; a crop the user cancels changes nothing.
			click(setup, R.id.lay_bg);
			press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
			// A URI with no media-store row starts no crop.
			shadowOf(setup).receiveResult(nextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/404")));
			assertNull(shadowOf(app).getNextStartedActivity());
			click(setup, R.id.lay_bg);
			press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
			shadowOf(setup).receiveResult(nextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
			// A cancelled crop leaves no bg.png on /sdcard.
			shadowOf(setup).receiveResult(nextStartedActivity(), Activity.RESULT_CANCELED, null);
			assertFalse(new File(sdcard, "bg.png").exists());

			click(setup, R.id.lay_bg);
			press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
			Intent album = nextStartedActivity();
			assertEquals(Intent.ACTION_PICK, album.getAction());
			shadowOf(setup).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

			Intent crop = nextStartedActivity();
			assertEquals("com.android.camera.action.CROP", crop.getAction());
			// The crop works on a copy of the picked photo whose path is in the "output" extra.
			// Its 60-pixel width shows it starts as the original.
			File copy = new File(((Uri) crop.getParcelableExtra("output")).getPath());
			assertEquals(60, BitmapFactory.decodeFile(copy.getPath()).getWidth());
			// Plays the crop app: the 30x40 PNG is what should become the background.
			Files.write(copy.toPath(), SchoolServer.png(30, 40, 0x3366CC));
			// The system drops and rebuilds the screen while the crop app is in front.
			controller.recreate();
			shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_OK, null);
			// After the rebuilt screen takes the crop result, the copy is deleted, so the path
			// must have been kept across recreate.
			assertFalse(copy.exists());

			// Grup_chat reads the saved background and must show the cropped 30x40 picture, not
			// the 60x90 original.
			Grup_chat chat = start(Grup_chat.class, new Intent(app, Grup_chat.class).putExtra("msg", "0,안녕하세요,전체"));
			Bitmap background = ((BitmapDrawable) chat.findViewById(R.id.chat_bg).getBackground()).getBitmap();
			assertEquals(Arrays.asList(30, 40), Arrays.asList(background.getWidth(), background.getHeight()));
		} finally {
			// Removes the saved background whatever the outcome, so no later test finds it.
			new File(sdcard, "bg.png").delete();
			if (made)
				sdcard.delete();
		}
	}

	@Test
	public void kakaoTalkShareStartsOnlyWhenAnAppTakesIt() throws Exception {
		logIn("이서연", "학부모", "초등1부");
		Setup setup = start(Setup.class);
		click(setup, R.id.lay_kaka);
		// No installed app handles the link yet, so the click starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Registers an activity with a VIEW/DEFAULT filter for the kakaolink scheme so the package
		// manager can resolve the share intent.
		ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.activity.SplashActivity");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(kakao);
		IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme("kakaolink");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(kakao, links);
		click(setup, R.id.lay_kaka);
		Intent share = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, share.getAction());
		// Both parameters are URL-encoded as UTF-8: msg is the app's blurb and url is a label
		// followed by the market link for this package.
		assertTrue(share.getDataString().startsWith("kakaolink://sendurl?msg=" + URLEncoder.encode("샘플도장을 위한 App", "UTF-8")
				+ "&url=" + URLEncoder.encode("안드로이드 : https://market.android.com/details?id=" + app.getPackageName(), "UTF-8")));
	}
}
