/*
 * Exercises the post screens of several boards, their comment lists, attachments and photo
 * picking, and the push receiver's notifications, under Robolectric against the stub school
 * server. A test opens a post either by starting a board and tapping a row (open) or by starting
 * the post screen with a comma-joined "msg" extra. Pushes go straight into C2dm_BroadcastReceiver
 * with a faked top task and a silent ringer (push). Background work is awaited with waitFor, and
 * running() checks whether a screen's worker class is still on any thread's stack. removeDownloads
 * runs after each test and deletes the pdf and folders that the attachment tests create under the
 * working directory.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static fenvaro.co.kr.bh.changmyeong_tkd.BoardTest.shown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BoardEndpoints;
import stubs.server.BoardEndpoints.Post;
import stubs.server.Member;
import stubs.server.SchoolServer;

/** Reading a post, its comments and attachment, and the board pushes. */
public class PostTest extends AppTestBase {

	@After
	public void removeDownloads() {
		// The file comes before its folders because File.delete fails on a non-empty directory, so
		// the order 1.pdf, changmyeong_tkd, sdcard matters. A failed delete returns false and is
		// ignored.
		for (File f : new File[] { new File("sdcard/changmyeong_tkd/1.pdf"), new File("sdcard/changmyeong_tkd"), new File("sdcard") })
			f.delete();
	}

	@Test
	public void aPostOpensWithItsTextWriterDateAndPicture() {
		logIn("이은희", "학부모", "초등1부");
		// The assertions below take row 0 of View_home to be post 2 of board 4.
		Activity read = open(View_home.class, 0, View_home_reply.class);
		assertEquals(List.of("관장님", "6월 승급 심사 일정입니다. 도복을 준비해 주세요.", "2024-06-03 09:00:00", "가정통신문"),
				texts(read, R.id.myname, R.id.content, R.id.mytime, R.id.chat_you));
		assertEquals(View.GONE, read.findViewById(R.id.attach_bt).getVisibility());
		assertArrayEquals(BoardEndpoints.board(server, 4).post(2).file, shown(read.findViewById(R.id.suda_img)));
		// The log must hold both the thumbnail and its "-org" original.
		assertEquals(true, server.log.containsAll(List.of("/Home_file/2.png", "/Home_file/2-org.png")));

		Member coach = addMember("박사범", "사범님", "초등1부");
		Post post = BoardEndpoints.board(server, 3).add(coach.code, coach.name, "전체", "2024-07-01 17:30:00", "내일은 휴관, 모레 봬요",
				"1", "png", SchoolServer.png(30, 20, 0x884422));
		// The new board 3 post is row 0 of View_notice and opens in Write_reply.
		read = open(View_notice.class, 0, Write_reply.class);
		// This screen shows two spaces between date and time, while View_home_reply above shows
		// one.
		assertEquals(List.of("박사범", "내일은 휴관, 모레 봬요", "2024-07-01  17:30:00", "박사범님의 소식알림"),
				texts(read, R.id.myname, R.id.content, R.id.mytime, R.id.chat_you));
		assertArrayEquals(post.file, shown(read.findViewById(R.id.suda_img)));
		assertEquals(true, server.log.contains("/Notice_img/" + post.code + "-org.png"));
	}

	@Test
	public void commentsAreListedAddedEditedDeletedAndCopied() {
		Member me = logIn("이은희", "학부모", "초등1부");
		Member coach = addMember("박사범", "사범님", "초등1부");
		BoardEndpoints.Board notice = BoardEndpoints.board(server, 3);
		Post post = notice.add(coach.code, coach.name, "전체", SchoolServer.now(), "내일 수련은 2시부터", "0", "", null);
		notice.comment(post, coach.code, coach.name, "준비물은 도복입니다");
		Activity read = open(View_notice.class, 0, Write_reply.class);
		// The comment list only fills after reple_bt is clicked.
		click(read, R.id.reple_bt);
		ListView comments = read.findViewById(R.id.chatListview);
		assertEquals(List.of("박사범", "준비물은 도복입니다"), texts(comments, 0, R.id.myname, R.id.suda_title));
		// A parent clicking the coach's comment gets no dialog. Only a comment the user may manage
		// opens 댓글 관리, as the parent's own comment does below.
		comments.performItemClick(null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());

		// An empty message is refused with a toast before anything is sent.
		click(read, R.id.msg_send);
		assertEquals("내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		type(read, R.id.msg_text, "네, 알겠습니다");
		click(read, R.id.msg_send);
		assertEquals("댓글이 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
		// The parent's comment is stored at index 1, after the coach's.
		BoardEndpoints.Comment mine = post.comments.get(1);
		assertEquals(List.of(me.code, me.name, "네, 알겠습니다"), List.of(mine.writer, mine.name, mine.text));
		assertEquals(List.of("이은희", "네, 알겠습니다"), texts(comments, 1, R.id.myname, R.id.suda_title));

		comments.performItemClick(null, 1, 1);
		assertEquals("댓글 관리", shadowOf(shownDialog()).getTitle());
		// In the 댓글 관리 dialog the positive button opens the edit box, which is filled with the
		// current text.
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		AlertDialog edit = shownDialog();
		EditText field = edit.findViewById(R.id.f_item);
		assertEquals("네, 알겠습니다", field.getText().toString());
		field.setText("네, 2시에 갈게요");
		press(edit, AlertDialog.BUTTON_POSITIVE);
		assertEquals("댓글 수정이 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("네, 2시에 갈게요", mine.text);
		assertEquals(List.of("네, 2시에 갈게요"), texts(comments, 1, R.id.suda_title));

		assertTrue(comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1));
		pick(shownDialog(), "복사하기");
		assertEquals("네, 2시에 갈게요", ((ClipboardManager) read.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

		comments.performItemClick(null, 1, 1);
		// The neutral button starts a delete, and the positive button on the next dialog confirms
		// it.
		press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("댓글 삭제가 완료 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, post.comments.size());
		assertEquals(1, comments.getCount());
		ListView rows = start(View_notice.class).findViewById(R.id.ListView01);
		// The board row's counts must follow the delete (댓글수 1). All whitespace, including
		// non-breaking spaces, is collapsed to one space so layout spacing does not matter.
		assertEquals("조회수 0 댓글수 1", text(rows.getAdapter().getView(0, null, rows), R.id.myinfo).replaceAll("[\\s\u00a0]+", " "));
	}

	@Test
	public void theHeadManagesAnyCommentAndWithoutTheReplySettingNoneAreShown() {
		// The head has an empty department and may delete a parent's comment, which user 이은희 could
		// not do for the coach's comment.
		logIn("최관장", "관장님", "");
		Member parent = addMember("이은희", "학부모", "초등1부");
		Post letter = BoardEndpoints.board(server, 4).post(1);
		BoardEndpoints.board(server, 4).comment(letter, parent.code, parent.name, "참가 신청합니다");
		Activity read = open(View_home.class, 1, View_home_reply.class);
		click(read, R.id.reple_bt);
		ListView comments = read.findViewById(R.id.chatListview);
		comments.performItemClick(null, 0, 0);
		press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, letter.comments.size());
		assertEquals(0, comments.getCount());

		// The reply setting is changed before the second login, and the screen opened after it
		// hides both the comment button and the list.
		server.settings.setProperty("reply", "0");
		logIn("박부모", "학부모", "유아부");
		read = open(View_home.class, 1, View_home_reply.class);
		assertEquals(View.GONE, read.findViewById(R.id.reple_bt).getVisibility());
		assertEquals(View.GONE, read.findViewById(R.id.chatListview).getVisibility());
	}

	@Test
	public void aFilePostDownloadsItsAttachmentAndOpensIt() throws Exception {
		logIn("이은희", "학부모", "초등1부");
		Activity read = open(View_home.class, 1, View_home_reply.class);
		assertEquals("문서 보기(터치)\n[pdf]", texts(read, R.id.attach_bt).get(0));
		click(read, R.id.attach_bt);
		Intent view = nextStartedActivity();
		// The expected path has a double slash after sdcard and is compared literally.
		assertEquals(List.of(Intent.ACTION_VIEW, "file:///sdcard//changmyeong_tkd/1.pdf"), List.of(view.getAction(), view.getDataString()));
		assertArrayEquals(BoardEndpoints.board(server, 4).post(1).file, Files.readAllBytes(new File("sdcard/changmyeong_tkd/1.pdf").toPath()));
	}

	@Test
	public void aNewPostPushPostsTheNotificationThatOpensItsBoard() {
		logIn("이은희", "학부모", "초등1부");
		// Each entry pairs the board name that opens the push message with the screen its
		// notification must open.
		Object[][] pushes = { { "소식알림", View_notice.class }, { "분실물센터", View_board.class }, { "가정통신문", View_home.class },
				{ "체험캠프", View_spot_study.class }, { "교육계획", View_weekend_study.class }, { "도장소개", View_showkids.class },
				{ "단체앨범", View_photo.class }, { "미디어", View_media.class }, { "앨범방", View_album.class }, { "어플", View_document.class },
				{ "함께하는세상", View_together.class }, { "자유게시판", View_freeboard.class } };
		for (Object[] p : pushes) {
			// A launcher on top means the app is not in front, so the receiver posts a
			// notification rather than a toast.
			push(p[0] + "소식", null, null, "com.android.launcher");
			Notification shown = notifications().get(0);
			// Only the 어플 push changes its name in the ticker, to 어플소식; every other board name is
			// used as given.
			String board = "어플".equals(p[0]) ? "어플소식" : (String) p[0];
			assertEquals(board + "에 새글이 등록 되었습니다.\n 확인해주세요.", shown.tickerText.toString());
			assertEquals(((Class<?>) p[1]).getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void aCommentPushOpensThePostOrToastsWhenTheAppIsInFront() {
		logIn("이은희", "학부모", "초등1부");
		Member coach = addMember("박사범", "사범님", "초등1부");
		Post post = BoardEndpoints.board(server, 5).add(coach.code, coach.name, "전체", SchoolServer.now(), "여름 캠프 사진입니다", "1", "png",
				SchoolServer.png(30, 20, 0x228844));
		// A 댓글소식 push carries the post code and board type 5, which the ticker names 체험캠프.
		push("댓글소식", "" + post.code, "5", "com.android.launcher");
		Notification shown = notifications().get(0);
		assertEquals("체험캠프에 댓글이 등록 되었습니다.\n 확인해주세요.", shown.tickerText.toString());
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Write_reply.class.getName(), open.getComponent().getClassName());
		Activity read = start(Write_reply.class, open);
		assertEquals(List.of("여름 캠프 사진입니다", "박사범님의 체험캠프"), texts(read, R.id.content, R.id.chat_you));
		assertArrayEquals(post.file, shown(read.findViewById(R.id.suda_img)));

		// Clearing first means the count of 0 below proves that the in-front push posted nothing.
		notifier().cancelAll();
		push("댓글소식", "" + post.code, "5", app.getPackageName());
		assertEquals("체험캠프에 댓글이 등록 되었습니다.\n 확인해주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, notifications().size());
	}

	@Test
	public void aSendThatFailsEndsItsThreadAndBackAsksBeforeLeaving() {
		Member me = logIn("최관장", "관장님", "");
		Post post = BoardEndpoints.board(server, 12).add(me.code, me.name, "전체", SchoolServer.now(), "줄넘기 대회", "0", "", null);
		// Each screen gets the extra format it is started with: userinfo for a new post, and msg
		// describing the existing post for an edit.
		Activity[] screens = { start(Write_compose.class, new Intent(app, Write_compose.class).putExtra("userinfo", me.code + "," + me.name + ",,3,12")),
				start(Write_recompose.class, new Intent(app, Write_recompose.class).putExtra("msg", post.code + ",전체,줄넘기 대회,0,12")) };
		for (Activity screen : screens) {
			// A back press asks before leaving, and the negative answer keeps the screen open.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
			assertFalse(screen.isFinishing());

			type(screen, R.id.content_et, "줄넘기 대회는 토요일입니다");
			clickWithTheSchoolOutOfReach(screen, R.id.ok_bt);
			// The send runs in a nested class named img_view on a worker thread, and running()
			// looks for that class name.
			String sending = screen.getClass().getName() + "$img_view";
			// The progress dialog being cleared and the worker gone together mark the end of the
			// failed send.
			waitFor("the failed send to end", () -> func_opt.p_dialog == null && !running(sending));
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void aPhotoKeepsItsShapeAcrossARecreatedScreenAndAPickOrCropWithoutAPictureChangesNothing() throws Exception {
		Member me = logIn("최관장", "관장님", "");
		Post post = BoardEndpoints.board(server, 12).add(me.code, me.name, "전체", SchoolServer.now(), "줄넘기 대회", "0", "", null);
		installMediaScanner();
		List<ActivityController<? extends Activity>> screens = List.of(
				Robolectric.buildActivity(Write_compose.class, new Intent(app, Write_compose.class).putExtra("userinfo", me.code + "," + me.name + ",,3,12")).setup(),
				Robolectric.buildActivity(Write_recompose.class, new Intent(app, Write_recompose.class).putExtra("msg", post.code + ",전체,줄넘기 대회,0,12")).setup());
		for (ActivityController<? extends Activity> controller : screens) {
			click(controller.get(), R.id.img_bt);
			press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
			Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
			// The camera intent names the output file, and the test writes a 3000×1500 picture
			// there in place of the camera.
			File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Files.write(shot.toPath(), SchoolServer.png(3000, 1500, 0x3366CC));
			// The system drops and rebuilds the screen while the camera is in front.
			controller.recreate();
			Activity screen = controller.get();
			// The result reaches the recreated instance, which must still know the file chosen
			// before recreation.
			shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
			Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
			// The crop writes back over the same file.
			assertEquals(Uri.fromFile(shot), crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
			Bitmap photo = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.my_img)).getDrawable()).getBitmap();
			// 3000×1500 is scaled to 960×480, keeping the 2:1 shape.
			assertEquals(List.of(960, 480), List.of(photo.getWidth(), photo.getHeight()));

			// A crop that leaves no picture, and an album item the media store has no file for, change nothing.
			ShadowBitmapFactory.setAllowInvalidImageData(false);
			shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
			assertSame(photo, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.my_img)).getDrawable()).getBitmap());
			click(screen, R.id.img_bt);
			press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
			Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
			// The album returns a media id with no file behind it, so no crop may be started.
			shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/404")));
			assertNull(shadowOf(screen).getNextStartedActivityForResult());
		}
	}

	@Test
	public void aSavedPictureGoesToTheMediaScannerAndAnAttachmentThatCannotBeReachedCanBeRetried() throws Exception {
		Member me = logIn("이은희", "학부모", "초등1부");
		Member coach = addMember("박사범", "사범님", "초등1부");
		// The phone's storage, where the app saves pictures ("sdcard/" from the phone's root).
		new File("sdcard").mkdir();
		for (Class<? extends Activity> screen : List.of(View_home_reply.class, Write_reply.class)) {
			String board = screen == View_home_reply.class ? "4" : "3";
			Post post = BoardEndpoints.board(server, Integer.parseInt(board)).add(coach.code, coach.name, "전체", SchoolServer.now(),
					"승급 심사 사진", "1", "png", SchoolServer.png(30, 20, 0x884422));
			// The msg extra is a thirteen-field comma-joined record. Here the board number and
			// file type vary with the screen.
			Activity read = start(screen, new Intent(app, screen).putExtra("msg", String.join(",", "" + post.code, coach.code, coach.name,
					"전체", post.date, post.text, "1", "0", me.code, me.name, board, "png", "0")));
			shadowOf(app).clearBroadcastIntents();
			// Only dialogs shown after this count are new, so the index picks the save dialog this
			// click opens.
			int shown = ShadowDialog.getShownDialogs().size();
			click(read, R.id.suda_img);
			press((AlertDialog) ShadowDialog.getShownDialogs().get(shown), AlertDialog.BUTTON_POSITIVE);
			waitFor("the picture saved", () -> !shadowOf(app).getBroadcastIntents().isEmpty());
			// The saved file is announced through a media scanner broadcast whose data is the
			// file's path.
			Intent told = shadowOf(app).getBroadcastIntents().get(0);
			assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, told.getAction());
			File saved = new File(told.getData().getPath());
			// The file must be non-empty, and deleting it keeps the next loop pass and other tests
			// clean.
			assertTrue(saved.length() > 0 && saved.delete());
		}

		View_home_reply read = start(View_home_reply.class, new Intent(app, View_home_reply.class).putExtra("msg",
				String.join(",", "1", "0", "관장님", "", "2024-05-02 09:00:00", "5월 가정통신문", "2", "0", me.code, me.name, "4", "pdf", "0")));
		clickWithTheSchoolOutOfReach(read, R.id.attach_bt);
		// The failed download ends when conn_check is back to 0 and no img_down1 worker remains.
		waitFor("the failed download to end", () -> read.conn_check == 0 && !running(View_home_reply.img_down1.class.getName()));
		shadowOf(app).clearNextStartedActivities();
		// With the server reachable again, a second tap downloads the file and opens it.
		click(read, R.id.attach_bt);
		assertEquals("file:///sdcard//changmyeong_tkd/1.pdf", nextStartedActivity().getDataString());
	}

	/** Whether a thread of the app is still running this job (a Runnable class). */
	private static boolean running(String job) {
		// Takes one snapshot of every live thread's stack. A job that has not started yet, or has
		// just ended, reads as not running.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().equals(job))
					return true;
		return false;
	}

	/** Taps row i of the board and follows to the post's screen. */
	private <T extends Activity> T open(Class<? extends Activity> board, int i, Class<T> post) {
		ListView list = start(board).findViewById(R.id.ListView01);
		// The row index is passed as both position and id.
		list.performItemClick(null, i, i);
		return follow(post);
	}

	/** The push C2DM delivers, with this app (package) on top, the ringer silent. */
	private void push(String msg, String no, String type, String top) {
		// Fakes the running task list so the receiver sees the top package as given. The ringer is
		// set to 0 before delivery.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(top, top + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		// The receiver is called directly with the msg, no and type extras. The new-post pushes
		// pass null for no and type.
		new C2dm_BroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg)
				.putExtra("no", no).putExtra("type", type));
		idle();
	}

	private NotificationManager notifier() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private List<Notification> notifications() {
		return shadowOf(notifier()).getAllNotifications();
	}

	private static List<String> texts(Activity screen, int... ids) {
		return texts(screen.getWindow().getDecorView(), ids);
	}

	private static List<String> texts(ListView list, int row, int... ids) {
		// Builds a fresh view for the row with no convertView, so it reflects the adapter's
		// current data rather than the views on screen.
		return texts(list.getAdapter().getView(row, null, list), ids);
	}

	private static List<String> texts(View view, int[] ids) {
		List<String> texts = new java.util.ArrayList<String>();
		for (int id : ids)
			texts.add(text(view, id));
		return texts;
	}
}
