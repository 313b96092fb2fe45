/*
 * Robolectric tests of attendance and the roster: the check-in pad, the member view it opens, the
 * roster list with its add and edit forms, and the notice shown after a check-in push. Tests seed
 * members by posting the app's own add form (enrol), drive the screens, and then read the server's
 * rows back to check what was stored. Those rows have comma-separated fields and are split by
 * <br>. Server answers arrive off the main thread, so checks wait with waitFor or the dialog
 * helper instead of assuming a screen has already updated. The helpers at the end read the
 * roster's ListView, step through started intents and answer the camera, crop and speech
 * recognizer.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Member;
import stubs.server.SchoolServer;

/**
 * Attendance and the roster: the check-in pad (View_InCheck), member_view, the roster (member_list,
 * member_add, member_update) and the parent's notice of a check-in (the attendance push).
 */
public class MemberTest extends AppTestBase {

	/**
	 * Indexed by digit value, so DIGITS[c - '0'] is the key for character c; for example, '7' -
	 * '0' = 7 gives R.id.bt_7.
	 */
	private static final int[] DIGITS = { R.id.bt_0, R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5, R.id.bt_6,
			R.id.bt_7, R.id.bt_8, R.id.bt_9 };

	@Test
	public void theRosterListsAllOrAClassLinksAParentByATapAndDeletesByALongPress() throws IOException {
		logIn("최관장", "관장님", "");
		// The parent account is not listed, so the roster counts the two other members.
		Member parent = addMember("박부모", "학부모", "");
		addMember("이도윤", "관원", "초등1부");
		enrol("김민수", "유아부", "", "0");
		View_InCheck pad = start(View_InCheck.class);
		// The roster is reached from the pad's first menu item.
		shadowOf(pad).clickMenuItem(R.id.menu_item1);
		member_list roster = follow(member_list.class);
		waitFor("the roster", () -> title(roster).equals("관원 목록 (2명)"));
		assertEquals(Arrays.asList("김민수", "이도윤"), names(roster));

		// Filtering by class narrows the list to 유아부, whose only member has no parent yet.
		click(roster, R.id.dep_bt);
		pick(dialog("조회 결과"), "유아부");
		waitFor("the class", () -> title(roster).equals("관원 목록 (1명)"));
		assertEquals(Arrays.asList("김민수", "미 등록"), rowTexts(row(roster, 0)).subList(0, 2));

		// Tapping a row offers the parents as name plus bracketed phone; choosing one links it,
		// and the server row keeps the parent's code as field 8.
		roster.list.performItemClick(row(roster, 0), 0, 0);
		pick(dialog("조회 결과"), "박부모\n[" + parent.phone + "]");
		assertEquals("연결 되었습니다.", ShadowToast.getTextOfLatestToast());
		waitFor("the linked member", () -> rowTexts(row(roster, 0)).contains("등록 완료"));
		assertTrue(rowTexts(row(roster, 0)).contains("[ 박부모 ]"));
		assertEquals(parent.code, field(rosterRows("유아부").get(0), 8));

		// A long press opens member management; its neutral button and the confirmation delete the
		// member together with its check-in data.
		longPress(roster, 0);
		press(dialog("관원 관리"), AlertDialog.BUTTON_NEUTRAL);
		press(dialog("출첵 정보도 삭제 하시겠습니까?"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast("출첵 맴버가 삭제 되었습니다."));
		waitFor("the emptied class", () -> names(roster).isEmpty());
		// Only the other member is left in the whole roster; field 1 is the name.
		assertEquals(1, rosterRows("전체").size());
		assertEquals("이도윤", field(rosterRows("전체").get(0), 1));
	}

	@Test
	public void aMemberAddedWithAPhotoAppearsInTheRoster() throws IOException {
		logIn("최관장", "관장님", "");
		member_list roster = start(member_list.class);
		click(roster, R.id.add_bt);
		member_add add = follow(member_add.class);
		type(add, R.id.name_et, "김민수");
		type(add, R.id.memo_et, "노란띠, 7세");
		click(add, R.id.dep_bt);
		pick(dialog("조회 결과"), "유아부");
		type(add, R.id.phone_et, "01098765432");

		installMediaScanner();
		// Choosing the camera starts an image capture whose EXTRA_OUTPUT is a file, which the test
		// then fills with a 60×80 picture the way a camera would.
		click(add, R.id.img_bt);
		press(dialog("앨범 선택"), AlertDialog.BUTTON_POSITIVE);
		Intent camera = startedWith(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new FileOutputStream(photo.getPath())) {
			out.write(SchoolServer.png(60, 80, 0xC03030));
		}
		// The camera result makes the app start the crop action, whose result comes back with an
		// empty intent.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = startedWith("com.android.camera.action.CROP");
		shadowOf(add).receiveResult(crop, Activity.RESULT_OK, new Intent());

		click(add, R.id.add_bt);
		member_list after = follow(member_list.class);
		waitFor("the new member", () -> names(after).equals(Collections.singletonList("김민수")));
		String row = rosterRows("유아부").get(0);
		// Fields 1 to 4 of the server row are name, phone, class and 0; field 0 is the member
		// code, which also names the uploaded picture.
		assertEquals(Arrays.asList("김민수", "01098765432", "유아부", "0"), Arrays.asList(row.split(",")).subList(1, 5));
		// The comma in the memo is stored as a period; rows are comma-separated, so a stored comma
		// would shift every later field.
		assertEquals("노란띠. 7세", field(row, 7));
		byte[] picture = server.files.get("/member_img/" + field(row, 0) + ".png");
		Bitmap uploaded = BitmapFactory.decodeByteArray(picture, 0, picture.length);
		assertEquals(30, uploaded.getWidth()); // the photo as the app decodes it, at half size
		assertEquals(40, uploaded.getHeight());
	}

	@Test
	public void addRefusesAnEmptyNameNoClassAndAWrongPhoneLength() {
		logIn("최관장", "관장님", "");
		member_add add = start(member_add.class);
		// The checks run in order (name, then class, then phone), and each one stops the save with
		// its own toast.
		click(add, R.id.add_bt);
		assertEquals("이름이 입력되지 않았습니다. \n 이름을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		type(add, R.id.name_et, "김민수");
		click(add, R.id.add_bt);
		assertEquals("반 정보가 선택되지 않았습니다. \n 반을 선택해 주세요.", ShadowToast.getTextOfLatestToast());
		click(add, R.id.dep_bt);
		pick(dialog("조회 결과"), "유아부");
		// Nine and thirteen digits are both refused, while the eleven-digit numbers used elsewhere
		// pass.
		for (String phone : new String[] { "010123456", "0101234567890" }) {
			ShadowToast.reset();
			type(add, R.id.phone_et, phone);
			click(add, R.id.add_bt);
			assertEquals("잘못 된 폰 번호를 입니다.", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(add.isFinishing());
		// Nothing reached the server.
		assertTrue(rosterRows("전체").isEmpty());

		// Back asks whether to cancel the add; the negative answer keeps the form open.
		back(add);
		press(dialog("관원 추가취소"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(add.isFinishing());
	}

	@Test
	public void anEditedMemberKeepsItsParentAndTheChangeShowsInTheRoster() throws IOException {
		logIn("최관장", "관장님", "");
		Member parent = addMember("박부모", "학부모", "");
		enrol("김민수", "유아부", parent.phone, parent.code);
		member_list roster = start(member_list.class);
		waitFor("the roster", () -> names(roster).size() == 1);
		// After the first load the test calls re() and waits for the title with the count of one.
		roster.re();
		waitFor("the roster again", () -> title(roster).equals("관원 목록 (1명)"));
		longPress(roster, 0);
		// The positive button of the management dialog opens the edit form, filled from the
		// member's row.
		press(dialog("관원 관리"), AlertDialog.BUTTON_POSITIVE);
		member_update edit = follow(member_update.class);
		back(edit);
		press(dialog("관원 수정취소"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(edit.isFinishing());
		assertEquals("관원수정", text(edit, R.id.main_title));
		assertEquals("김민수", text(edit, R.id.name_et));
		assertEquals("유아부", text(edit, R.id.dep_tx));
		assertEquals(parent.phone, text(edit, R.id.phone_et));
		assertTrue(((RadioButton) edit.findViewById(R.id.radio1)).isChecked());

		type(edit, R.id.name_et, "김민준");
		type(edit, R.id.memo_et, "주 3회");
		// Saving keeps the parent link even though only the name and memo changed; field 8 still
		// holds the parent's code.
		click(edit, R.id.add_bt);
		member_list after = follow(member_list.class);
		waitFor("the changed member", () -> names(after).equals(Collections.singletonList("김민준")));
		assertTrue(rowTexts(row(after, 0)).containsAll(Arrays.asList("등록 완료", "[ 박부모 ]")));
		String row = rosterRows("유아부").get(0);
		assertEquals("주 3회", field(row, 7));
		assertEquals(parent.code, field(row, 8));
	}

	@Test
	public void aCodeOnThePadRecordsTheArrivalAndTextsTheParent() throws IOException {
		logIn("정사범", "사범님", "");
		// enrol returns { member code, check-in code }; the check-in code is typed digit by digit
		// on the pad's keys.
		String[] kid = enrol("김민수", "유아부", "01098765432", "0");
		Life life = start(Life.class);
		click(life, R.id.bt_checkin);
		View_InCheck pad = follow(View_InCheck.class);
		for (char digit : kid[1].toCharArray())
			click(pad, DIGITS[digit - '0']);
		click(pad, R.id.bt_ok);
		member_view view = follow(member_view.class);
		assertEquals("[유아부] 김민수님", text(view, R.id.name_tx));
		assertEquals("ID : " + kid[1], text(view, R.id.txt_num));
		assertEquals("'[샘플도장]'", text(view, R.id.info_tx));
		// Before an arrival, only the arrival button is offered.
		assertEquals(View.INVISIBLE, view.findViewById(R.id.out_bt).getVisibility());

		// The arrival is recorded on the server (field 5 becomes 1), and because this member has a
		// phone but no linked parent, that phone gets a text message.
		click(view, R.id.in_bt);
		assertEquals("'[샘플도장]'\n\n출석 처리가 되었습니다.", text(view, R.id.info_tx));
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("01098765432", sms.getDestinationAddress());
		assertEquals("샘플도장에서 알려드립니다.\n 귀하의 자녀 김민수님이 출석 하였습니다.", sms.getText());
		assertEquals("1", field(ask("/m_Taekwondo_pass.php?m_passworld=" + kid[1]), 5));

		// Closing the member view clears the pad's code field for the next member.
		click(view, R.id.ok_bt);
		assertTrue(view.isFinishing());
		assertEquals("", text(pad, R.id.tx_nn));
	}

	@Test
	public void thePadRefusesWrongCodesAndTheServerASecondArrival() throws IOException {
		logIn("정사범", "사범님", "");
		Member parent = addMember("박부모", "학부모", "");
		String[] kid = enrol("김민수", "유아부", parent.phone, parent.code);
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		View_InCheck pad = start(View_InCheck.class);
		// A code missing its first digit is refused with a toast the test reads without waiting.
		type(pad, R.id.tx_nn, kid[1].substring(1));
		click(pad, R.id.bt_ok);
		assertEquals("잘못된 입력이거나 등록 된 관원이 없습니다.", ShadowToast.getTextOfLatestToast());
		// This code gets past that first check, the server's refusal arrives later, and no member
		// view opens.
		type(pad, R.id.tx_nn, "0000000");
		click(pad, R.id.bt_ok);
		waitFor("the refusal", () -> "접속이 지연되었습니다. \n 다시한번 시도해 주세요.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Two views are opened on the same code: the second records the arrival, so the first's
		// later attempt is refused and its arrival button stays visible.
		member_view first = checkIn(pad, kid[1]);
		member_view second = checkIn(pad, kid[1]);
		click(second, R.id.in_bt);
		click(first, R.id.in_bt);
		assertEquals("잘못된 입력입니다 \n 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, first.findViewById(R.id.in_bt).getVisibility());
		// With a parent account linked, no text message is sent for the arrival.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		// A third view sees the arrival and offers only going home; after that, a fourth view
		// offers just the close button.
		member_view later = checkIn(pad, kid[1]);
		assertEquals(View.INVISIBLE, later.findViewById(R.id.in_bt).getVisibility());
		click(later, R.id.out_bt);
		assertEquals("'[샘플도장]'\n\n귀가 처리가 되었습니다.", text(later, R.id.info_tx));
		member_view done = checkIn(pad, kid[1]);
		assertEquals(View.VISIBLE, done.findViewById(R.id.ok_bt).getVisibility());
		assertEquals(View.INVISIBLE, done.findViewById(R.id.out_bt).getVisibility());
	}

	@Test
	public void findingByClassOrByVoiceFillsTheCodeAndOpensTheMember() throws IOException {
		logIn("정사범", "사범님", "");
		String[] kid = enrol("김민수", "유아부", "", "0");
		String[] other = enrol("이서연", "초등1부", "", "0");
		View_InCheck pad = start(View_InCheck.class);
		// Class search: pick a class, then one of its members; the member's check-in code fills
		// the pad and the member view opens.
		click(pad, R.id.bt_dep_se);
		pick(dialog("조회 결과"), "초등1부");
		AlertDialog members = dialog("조회 결과");
		assertEquals(Collections.singletonList("이서연"), items(members));
		pick(members, "이서연");
		assertEquals(other[1], text(pad, R.id.tx_nn));
		assertEquals("[초등1부] 이서연님", text(follow(member_view.class), R.id.name_tx));

		// In voice mode the search button starts the speech recognizer instead of the class list.
		click(pad, R.id.voice_bt);
		speak(pad, "홍길동");
		// A name no member has is reported back with the heard words in brackets.
		assertEquals("[홍길동]으로 검색된 이름이 없습니다.", text(pad, R.id.tx_num));
		// With these two candidates the member 김민수 is found, and the name and its code fill the
		// pad.
		speak(pad, "김민수 왔어요", "김민 수 왔어요");
		assertEquals("김민수", text(pad, R.id.tx_num));
		assertEquals(kid[1], text(pad, R.id.tx_nn));
		assertEquals("[유아부] 김민수님", text(follow(member_view.class), R.id.name_tx));
	}

	@Test
	public void thePadsMenuSetsTheGreetingShownOnMemberView() throws IOException {
		Member staff = logIn("최관장", "관장님", "");
		String[] kid = enrol("김민수", "유아부", "", "0");
		View_InCheck pad = start(View_InCheck.class);
		// The second menu item opens the greeting editor, prefilled with the current greeting.
		shadowOf(pad).clickMenuItem(R.id.menu_item2);
		AlertDialog set = shownDialog();
		EditText words = (EditText) set.findViewById(R.id.f_item);
		assertEquals("[샘플도장]", words.getText().toString());
		words.setText("오늘도 힘차게 태권!");
		press(set, AlertDialog.BUTTON_POSITIVE);
		assertEquals("메시지가 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
		// The greeting is saved as field 15 of the staff member's setup row, and the member view
		// then shows it in quotes.
		assertEquals("오늘도 힘차게 태권!", field(ask("/m_setup_check.php?m_Code=" + staff.code), 15));

		assertEquals("'오늘도 힘차게 태권!'", text(checkIn(pad, kid[1]), R.id.info_tx));
	}

	@Test
	public void anAttendancePushPostsTheNoticeThatOpensMemberView() throws IOException {
		Member parent = logIn("박부모", "학부모", "");
		String[] kid = enrol("김민수", "유아부", parent.phone, parent.code);
		// Records the arrival directly on the server, so the push below refers to a real check-in.
		assertEquals("in_ok", ask("/m_Taekwondo_InCheck.php?m_MC=1&m_ACode=" + parent.code + "&m_Code=" + kid[0]));
		// The phone's state the push meets: this app on top, the ringer silent.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, Tab.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 0, 0);

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
		push.putExtra("msg", "출첵소식").putExtra("no", kid[0]).putExtra("type", "1");
		// The receiver is called directly with a push intent carrying the message, the member code
		// as no and type 1.
		new C2dm_BroadcastReceiver().onReceive(app, push);
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		assertEquals("[샘플도장]\n\n자녀가 출석 하였습니다.", notice.tickerText.toString());

		// The notice's content intent opens the member view for that member, offering only the
		// close button.
		member_view view = start(member_view.class, shadowOf(notice.contentIntent).getSavedIntent());
		assertEquals("[유아부] 김민수", text(view, R.id.name_tx));
		assertEquals("[샘플도장]\n\n자녀가 출석 하였습니다.", text(view, R.id.info_tx));
		assertEquals(View.VISIBLE, view.findViewById(R.id.ok_bt).getVisibility());
		assertEquals(View.INVISIBLE, view.findViewById(R.id.in_bt).getVisibility());

		// With the member lookup route answering null, the view still opens with the notice text
		// but an empty name.
		server.route("/m_Taekwondo_mylist.php", r -> null);
		member_view offline = start(member_view.class, shadowOf(notice.contentIntent).getSavedIntent());
		assertEquals("", text(offline, R.id.name_tx));
		assertEquals("[샘플도장]\n\n자녀가 출석 하였습니다.", text(offline, R.id.info_tx));
	}

	@Test
	public void aSaveTheServerDropsEndsAndAnAlbumPictureWithoutAFileIsLeft() throws IOException {
		logIn("최관장", "관장님", "");
		String[] kid = enrol("김민수", "유아부", "", "0");
		// Both save routes fail with an IOException, as a dropped connection would.
		server.route("/m_Taekwondo_add.php", r -> { throw new IOException("dropped"); });
		server.route("/m_Taekwondo_update.php", r -> { throw new IOException("dropped"); });
		// Registers the album provider under the authority the picked URI uses below.
		Robolectric.setupContentProvider(Album.class, "album.example");
		member_add add = start(member_add.class);
		member_update edit = start(member_update.class,
				new Intent(app, member_update.class).putExtra("msg", kid[0] + ",김민수,,유아부,0,,0,0"));
		for (Activity form : new Activity[] { add, edit }) {
			click(form, R.id.img_bt);
			press(dialog("앨범 선택"), AlertDialog.BUTTON_NEUTRAL);
			// Picking from the album returns a picture without a file path, and the app then
			// starts no crop.
			Intent pick = startedWith(Intent.ACTION_PICK);
			shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album.example/1")));
			assertNull(shadowOf(app).getNextStartedActivity());

			type(form, R.id.name_et, "김민준");
			type(form, R.id.dep_tx, "유아부");
			click(form, R.id.add_bt);
			// The save runs on a thread with a frame of the form's inner class img_view; the wait
			// ends once no live thread shows such a frame, meaning the failed save has finished.
			String saving = form.getClass().getName() + "$img_view";
			waitFor("the failed save to end", () -> Thread.getAllStackTraces().values().stream()
					.noneMatch(frames -> frames.length > 0 && Arrays.stream(frames).anyMatch(f -> f.getClassName().equals(saving))));
			// A failed save leaves the form open.
			assertFalse(form.isFinishing());
		}
	}

	/** A photo app's album: its pictures have no file path. */
	public static class Album extends MediaScanner {
		/**
		 * Answers every query with one row whose single value is null, so the picture's path
		 * column reads null; because the row has one value, a projection of more than one column
		 * makes addRow throw.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor pictures = new MatrixCursor(projection);
			pictures.addRow(new Object[] { null });
			return pictures;
		}
	}

	@Test
	public void thePadsCloseButtonOpensTheSchoolsSite() {
		logIn("정사범", "사범님", "");
		View_InCheck pad = start(View_InCheck.class);
		// The close button opens the school's site and leaves the pad open.
		click(pad, R.id.bt_close);
		web_view site = follow(web_view.class);
		assertEquals("샘플도장 홈페이지", text(site, R.id.web_title));
		assertEquals(func_opt.k_html, shadowOf((WebView) site.findViewById(R.id.web)).getLastLoadedUrl());
		// Downloads the same page through func_opt.DownloadHtml to check for the school's name
		// heading, the notice setting and the phone line.
		String page = func_opt.DownloadHtml(func_opt.k_html);
		assertTrue(page, page.contains("<h1>샘플도장</h1>") && page.contains(server.setting("notice")) && page.contains("전화 031-123-4567"));
		assertFalse(pad.isFinishing());
	}


	/** Types the code on the pad, presses 확인 and follows to member_view. */
	private member_view checkIn(View_InCheck pad, String code) {
		type(pad, R.id.tx_nn, code);
		click(pad, R.id.bt_ok);
		// follow returns the member view that the pad started.
		return follow(member_view.class);
	}

	/** Presses 찾기 in voice mode and answers the recognizer with these candidates. */
	private void speak(View_InCheck pad, String... heard) {
		// In voice mode this button starts the recognizer; the candidates go back in order, and
		// idle() lets the pad handle them.
		click(pad, R.id.bt_dep_se);
		Intent listen = startedWith(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(heard)));
		shadowOf(pad).receiveResult(listen, Activity.RESULT_OK, result);
		idle();
	}

	/** The next screen the app started with this action (the screens started before it passed over). */
	private Intent startedWith(String action) {
		// Each intent it skips is consumed, so later lookups will not see it; if none matches, the
		// test fails.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;)
			if (action.equals(next.getAction()))
				return next;
		throw new AssertionError("nothing was started with " + action);
	}

	/** A member put on the roster with the school's own form (m_Taekwondo_add.php): { code, check-in code }. */
	private String[] enrol(String name, String department, String phone, String parent) throws IOException {
		// The fixed fields include a bare filename with no value; the member's fields follow,
		// URL-encoded as EUC-KR, so the bytes sent are plain ASCII.
		StringBuilder form = new StringBuilder("m_Mode=0&m_img=0&m_Memo=&filename");
		String[] fields = { "m_ACode", parent, "m_Name", name, "m_Dep", department, "m_PH", phone };
		for (int i = 0; i < fields.length; i += 2)
			form.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "EUC-KR"));
		HttpURLConnection post = (HttpURLConnection) new URL(func_opt.k_html + "/m_Taekwondo_add.php").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		post.getOutputStream().write(form.toString().getBytes("ISO-8859-1"));
		assertEquals(200, post.getResponseCode());
		// Match-list rows read name, member code and check-in code; the first row with this name
		// wins, so of two members with the same name in one class, the first is returned.
		for (String row : ask("/m_Taekwondo_MatchList.php?m_Flag=2&m_Dep=" + func_opt.myEncoder(department)).split("<br>"))
			if (field(row, 0).equals(name))
				return new String[] { field(row, 1), field(row, 2) };
		throw new AssertionError(name + " is not on the roster");
	}

	private static List<String> rosterRows(String department) {
		String rows = ask("/m_Taekwondo_list.php?m_Dep=" + func_opt.myEncoder(department));
		// "".split("<br>") would give one empty row, so an empty answer maps to an empty list.
		return rows.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(rows.split("<br>"));
	}

	private static String field(String row, int index) {
		// split drops trailing empty fields, so an index past the last non-empty field throws; for
		// example, "a,b,," yields only two fields.
		return row.split(",")[index];
	}

	private static String title(member_list roster) {
		return text(roster, R.id.main_title);
	}

	/** The row view the roster shows at this position. */
	private static View row(member_list roster, int position) {
		ListView list = roster.list;
		// populateItems lays out the adapter's rows as children, and the position counts from the
		// first child.
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	/** The names the roster shows. */
	private static List<String> names(member_list roster) {
		List<String> names = new ArrayList<String>();
		shadowOf(roster.list).populateItems();
		for (int i = 0; i < roster.list.getChildCount(); i++)
			names.add(((TextView) roster.list.getChildAt(i).findViewById(R.id.text)).getText().toString());
		return names;
	}

	private static List<String> rowTexts(View row) {
		List<String> texts = new ArrayList<String>();
		// The order is name, parent, number and class, each trimmed, so subList(0, 2) gives the
		// name and the parent status.
		for (int id : new int[] { R.id.text, R.id.parents_tx, R.id.txt_num, R.id.dep_txt })
			texts.add(((TextView) row.findViewById(id)).getText().toString().trim());
		return texts;
	}

	private static void longPress(member_list roster, int position) {
		// Calls the long-click listener directly with the populated row; it must return true,
		// meaning it took the press, and idle() lets its dialog show.
		assertTrue(roster.list.getOnItemLongClickListener().onItemLongClick(roster.list, row(roster, position), position, position));
		idle();
	}

	/** Presses and releases the back key. */
	private static void back(Activity screen) {
		// Sends both the press and the release, so a screen acting on either key event sees the
		// back key.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The dialog with this title, once the app shows it (a progress dialog may come first). */
	private static AlertDialog dialog(String title) {
		waitFor("the dialog " + title, () -> {
			Dialog shown = ShadowDialog.getLatestDialog();
			// String.valueOf turns a missing title into "null", which never equals a real title,
			// so the wait goes on until the titled dialog shows.
			return shown instanceof AlertDialog && shown.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()));
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
