/*
 * Drives 1:1 messaging end to end under Robolectric against the stub school server. The send and
 * receive helpers act for another member through func_opt.DownloadHtml. push broadcasts a C2DM
 * RECEIVE intent, so the app fetches what is queued for it. The tests then check the app's
 * chat_list table through WordDBHelper, along with notifications, toasts and started activities.
 * setUp logs in a parent, adds a befriended coach, registers the push sound and puts the launcher
 * in front. onTop and locked change that phone state before a push, and the tests show each state
 * leading to a different reaction: a notification, a reloaded chat, a toast or a lock-screen
 * popup.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.server.Member;

/** 1:1 messages (Messages, Message_list, Message_popup, C2dm_BroadcastReceiver) against the school's server. */
public class ChatTest extends AppTestBase {

	/**
	 * me is the logged-in owner of the phone; coach is the befriended member most tests exchange
	 * messages with.
	 */
	Member me, coach;

	@Before
	public void setUp() {
		me = logIn("이은희", "학부모", "초등1부");
		coach = addMember("박사범", "사범님", "초등1부");
		// Mode 1 is the state the blocking tests move away from when they set kl_Mode to 2.
		befriend(coach, 1);
		// What a phone has: the push sound (R.raw.ting) to play, the app in the background, the screen unlocked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ting),
				new ShadowMediaPlayer.MediaInfo(300, 0));
		// With the launcher as the top activity, no screen of the app is showing, which is the
		// background case where a push ends in a notification.
		onTop("com.android.launcher", "com.android.launcher.Launcher");
	}

	@Test
	public void chatFromTheFriendListSendsToTheServerAndKeepsItAsMine() {
		// The message is queued on the server first, and the push makes the app fetch and store it
		// before the chat is opened.
		send(coach, me, "토요일에도 수련 있나요?");
		push(coach);
		People_list friends = start(People_list.class);
		ListView list = friends.findViewById(R.id.list);
		// Clicking a friend shows a choice dialog; picking 쪽지 there is what starts Messages for
		// that friend.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(shownDialog(), "쪽지");
		Messages chat = follow(Messages.class);
		assertTrue(texts(chat).containsAll(List.of("박사범", "토요일에도 수련 있나요?")));
		// chat_check=1 marks an unread row (stored() writes its unread flag there), so opening the
		// chat has marked the fetched message read.
		assertEquals(0, count("chat_check=1"));

		type(chat, R.id.msg_text, "네, 10시에 있습니다");
		click(chat, R.id.msg_send);
		// Sending finishes off the calling thread, so the screen is polled until the text appears.
		waitFor("my message on the screen", () -> texts(chat).contains("네, 10시에 있습니다"));
		// chat_ind=1 marks my own messages, while received ones use 2. The comma is kept as &#44;
		// because the server's queued record uses commas between its fields, as the next assertion
		// shows.
		assertEquals(1, count("chat_ind=1 AND chat_msg='네&#44; 10시에 있습니다'"));
		String queued = receive(me, coach);
		assertTrue(queued, queued.startsWith("네&#44; 10시에 있습니다,") && queued.endsWith(",이은희"));

		// The successful send emptied the input, so pressing again only toasts, and the log still
		// holds a single push request from me.
		click(chat, R.id.msg_send);
		assertEquals("내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.log.stream().filter(l -> l.startsWith("/school_push.php?{myid=" + me.code)).count());
	}

	@Test
	public void pushFetchesTheQueuedMessagesOnceAndNotifiesInTheBackground() {
		// The server answers "1" when it accepts and queues a message.
		assertEquals("1", send(coach, me, "차량이 5분 늦습니다, 죄송합니다"));
		push(coach);
		// The second push finds nothing left, because the first fetch emptied the queue; there is
		// still one stored row, and receive returns "".
		push(coach);
		assertEquals(1, count("chat_ind=2 AND chat_check=1 AND chat_Name='박사범'"));
		assertEquals("", receive(coach, me));

		Notification n = notification();
		assertEquals("박사범님에게 쪽지가 왔습니다.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// The notification's "msg" extra is code,name,title,phone,department, the form Messages is
		// then started with.
		assertEquals(coach.code + ",박사범,사범님," + coach.phone + ",초등1부", open.getStringExtra("msg"));
		Messages chat = start(Messages.class, open);
		assertTrue(texts(chat).contains("차량이 5분 늦습니다, 죄송합니다"));
	}

	@Test
	public void theNotificationOpensTheChatOfTheLatestWriter() {
		Member other = addMember("오세영", "학부모", "초등1부");
		befriend(other, 1);
		send(coach, me, "내일 봬요");
		push(coach);
		send(other, me, "감사합니다");
		push(other);
		// Each push posts its own notification, so the last one in the list belongs to the latest
		// writer.
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		Notification latest = all.get(all.size() - 1);
		assertEquals("오세영님에게 쪽지가 왔습니다.", latest.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue(shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("msg").startsWith(other.code + ",오세영,"));
	}

	@Test
	public void pushReloadsAnOpenChatEvenWhenLockedAndToastsOverTheTabs() {
		// Three fields in "msg" are enough to open the chat.
		Messages chat = start(Messages.class, new Intent(app, Messages.class).putExtra("msg", coach.code + ",박사범,사범님"));
		onTop(app.getPackageName(), Messages.class.getName());
		// Locked with the chat in front: the push reloads the open chat, and no popup is started.
		locked(true);
		send(coach, me, "지금 출발합니다");
		push(coach);
		assertTrue(texts(chat).contains("지금 출발합니다"));
		assertNull("no popup over the open chat", shadowOf(app).getNextStartedActivity());

		locked(false);
		// Unlocked with Tab in front, the push only toasts.
		onTop(app.getPackageName(), Tab.class.getName());
		send(coach, me, "도착했습니다");
		push(coach);
		assertEquals("쪽지가 왔습니다.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushFromAStrangerAsksToAddThemAndABlockedFriendStaysQuiet() {
		Member stranger = addMember("최민수", "관원", "중등부");
		send(stranger, me, "안녕하세요");
		push(stranger);
		// The sender is not in the friend list, so the app toasts, and its notification opens Tab
		// with arg "2" instead of a chat.
		assertEquals("친구추가 안된 사용자 입니다.\n 찾기에서 친구 추가를 해주세요", ShadowToast.getTextOfLatestToast());
		Notification n = notification();
		assertEquals("최민수님을 친구추가 해주세요.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Tab.class.getName(), open.getComponent().getClassName());
		assertEquals("2", open.getStringExtra("arg"));

		notifications().cancelAll();
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		// kl_Mode=2 blocks the coach; after the next push, neither the notification list nor the
		// toast count changes.
		db.execSQL("UPDATE kn_list SET kl_Mode=2 WHERE kl_Acode=?", new Object[] { coach.code });
		db.close();
		int toasts = ShadowToast.shownToastCount();
		send(coach, me, "연락 주세요");
		push(coach);
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void registrationSendsTheTokenToTheServer() {
		// The category must be the app's package for the receiver to get the broadcast; the new
		// registration_id ends up as the member's token on the server.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "APA91bE-new_token_2"));
		idle();
		assertEquals("APA91bE-new_token_2", me.token);
	}

	@Test
	public void inboxListsConversationsWithTheUnreadMarkOpensAndDeletes() {
		Member office = addMember("정실장", "실장님", "유아부");
		befriend(office, 1);
		// Coach's message is read (0) and office's is unread (1); office's conversation is the
		// first row, the one with the unread mark shown.
		stored(coach, "내일 봬요", 0);
		stored(office, "회비 안내입니다", 1);
		Message_list inbox = start(Message_list.class);
		// The header counts conversations, here 2개.
		assertTrue(texts(inbox).containsAll(List.of("샘플도장(쪽지함)(2개)", "정실장", "회비 안내입니다", "박사범", "내일 봬요")));
		ListView list = inbox.findViewById(R.id.ListView01);
		assertTrue(list.getChildAt(0).findViewById(R.id.m_check).isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.m_check).isShown());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = nextStartedActivity();
		assertEquals(Messages.class.getName(), open.getComponent().getClassName());
		assertEquals(office.code + ",정실장,실장님," + office.phone + ",유아부", open.getStringExtra("msg"));

		// Long-clicking the coach's row and confirming deletes every chat_list row for that
		// member, and the header drops to 1개.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1));
		AlertDialog ask = shownDialog();
		assertTrue(texts(ask).contains("쪽지를 삭제 하시겠습니까?"));
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertEquals("쪽지함 삭제 완료", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(inbox).contains("샘플도장(쪽지함)(1개)"));
		assertEquals(0, count("chat_Acode='" + coach.code + "'"));
	}

	@Test
	public void lockScreenPopupOpensTheChat() {
		locked(true);
		send(coach, me, "문 앞에 도착했어요");
		push(coach);
		// Because the screen is locked, the push starts Message_popup rather than posting a
		// notification.
		Message_popup popup = follow(Message_popup.class);
		AlertDialog ask = shownDialog();
		assertTrue(texts(ask).containsAll(List.of("샘플도장 쪽지 알림", "쪽지를 확인 하시겠습니까?.")));
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(popup.isFinishing());
		Messages chat = follow(Messages.class);
		assertTrue(texts(chat).containsAll(List.of("박사범", "문 앞에 도착했어요")));
	}

	@Test
	public void aPopupForAFriendBlockedMeanwhileClosesWithoutAChat() {
		locked(true);
		send(coach, me, "문 앞에 도착했어요");
		push(coach);
		Message_popup popup = follow(Message_popup.class);
		AlertDialog ask = shownDialog();
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		// The friend is blocked after the popup is shown but before it is confirmed. Confirming
		// then finishes the popup without starting Messages, so the block is read again at confirm
		// time.
		db.execSQL("UPDATE kn_list SET kl_Mode=2 WHERE kl_Acode=?", new Object[] { coach.code });
		db.close();
		press(ask, AlertDialog.BUTTON_POSITIVE);
		assertTrue(popup.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aMessageTheServerRefusesStaysInTheInput() {
		// Without the member on the server, the send is refused: the failure toast shows, the text
		// stays in the input and no sent row is stored.
		server.members.remove(coach.code);
		Messages chat = start(Messages.class, new Intent(app, Messages.class).putExtra("msg", coach.code + ",박사범,사범님"));
		type(chat, R.id.msg_text, "잘 지내시죠?");
		click(chat, R.id.msg_send);
		waitFor("the failure toast", () -> "네트워크가 불안정 합니다.\n쪽지 전송 실패".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("잘 지내시죠?", ((android.widget.TextView) chat.findViewById(R.id.msg_text)).getText().toString());
		assertEquals(0, count("chat_ind=1"));
	}

	/** The other member's phone sends a message (as Messages does); the server's answer. */
	private String send(Member from, Member to, String text) {
		// The server's answer is trimmed so it can be compared with "1".
		return func_opt.DownloadHtml(func_opt.k_html + "/school_push.php?myid=" + from.code + "&uid=" + to.code + "&msg="
				+ func_opt.myEncoder(text)).trim();
	}

	/** What the server still holds from one member to another (and hands out now). */
	private String receive(Member from, Member to) {
		return func_opt.DownloadHtml(func_opt.k_html + "/school_recieve.php?myid=" + from.code + "&uid=" + to.code).trim();
	}

	/** The push C2DM delivers to this phone when a member sent it a message. */
	private void push(Member from) {
		// The extra carries only the sender's code. idle() runs the queued broadcast, so the
		// receiver's effects are visible once push returns.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("msg", from.code));
		idle();
	}

	/** A message kept on the phone from this member (received), read or not. */
	private void stored(Member from, String text, int unread) {
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		// chat_ind is fixed at 2 (received) and the date is fixed, so only sender, text and read
		// state vary.
		db.execSQL("INSERT INTO chat_list (chat_Acode, chat_msg, chat_ind, chat_date, chat_Name, chat_check) VALUES (?,?,2,'05/02 09:00',?,?)",
				new Object[] { from.code, text, from.name, unread });
		db.close();
	}

	private int count(String where) {
		SQLiteDatabase db = new WordDBHelper(app).getReadableDatabase();
		// where is pasted into the SQL as written, so callers quote strings themselves and match
		// text in its stored &#44; form.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM chat_list WHERE " + where, null);
		// COUNT(*) returns exactly one row, even when nothing matches.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		db.close();
		return n;
	}

	private void onTop(String pkg, String screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, screen);
		// The stubbed task list holds this single task, and its top activity is what counts as in
		// front.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	private void locked(boolean on) {
		// Restricted input mode on the keyguard stands for a locked screen.
		shadowOf((android.app.KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(on);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification notification() {
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		// Expects exactly one notification, so a second one would make the test fail.
		assertEquals(1, all.size());
		return all.get(0);
	}
}
