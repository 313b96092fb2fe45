/*
 * Tests group messages against the stub school server. From the friend list, a chain of dialogs
 * picks a kind (전체, 학부모, or 반별 with a class) and then the text. The app pushes to each matching
 * member and keeps one grup_chat_list row per kind. The tests count school_push requests in the
 * server log, read what each recipient has queued, and compare stored rows through boxes().
 * Grup_list and Grup_chat are then started to list, open, delete and send from those rows.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Member;

/** Group messages (People_list's 그룹쪽지, Grup_list, Grup_chat) against the school's server. */
public class GroupTest extends AppTestBase {

	/**
	 * me is the 관장님 with no department; kim and lee are parents in different classes, and coach is
	 * a 사범님 in a third class, all befriended.
	 */
	Member me, kim, lee, coach;

	@Before
	public void setUp() {
		me = logIn("최관장", "관장님", "");
		kim = addMember("김엄마", "학부모", "초등1부");
		lee = addMember("이아빠", "학부모", "중등부");
		coach = addMember("박사범", "사범님", "초등2부");
		befriend(kim, 1);
		befriend(lee, 1);
		befriend(coach, 1);
	}

	@Test
	public void groupSendFromTheFriendListReachesTheClassesParents() {
		// Empty text only toasts and leaves the dialog open, so the next send types into the same
		// dialog.
		groupSend("반별", "초등1부", "");
		assertEquals("내용을 입력해 주세요.", ShadowToast.getTextOfLatestToast());
		send(shownDialog(), "내일은 띠 심사, 도복 챙겨 주세요");
		// Only kim is a parent in 초등1부 (lee is 중등부, coach 초등2부), so exactly one push goes out.
		waitFor("the push to 김엄마", () -> pushes() == 1);
		assertTrue(queued(kim).startsWith("내일은 띠 심사&#44; 도복 챙겨 주세요,"));
		assertEquals("", queued(lee));
		// The kept row stores the comma as a period, while the server received it as &#44;.
		assertEquals(List.of("1|초등1부|내일은 띠 심사. 도복 챙겨 주세요"), boxes());
	}

	@Test
	public void everyoneAndParentsReachTheirRecipientsAndTheBoxOpens() {
		groupSend("전체", null, "이번 주 토요일은 휴관입니다");
		// The screen spaces the sends one a second, so right after groupSend fewer than all three
		// have gone out.
		assertTrue("the screen waited for the sends, one a second", pushes() < 3);
		waitFor("the pushes to all three", () -> pushes() == 3);
		groupSend("학부모", null, "회비 안내");
		// Only kim and lee are parents, so two more pushes give 5.
		waitFor("two more to the parents", () -> pushes() == 5);
		// Each queued record ends with ",MM/dd HH:mm,최관장"; stripping that leaves the two texts
		// joined by <br>.
		assertEquals("이번 주 토요일은 휴관입니다<br>회비 안내", queued(kim).replaceAll(",\\d\\d/\\d\\d \\d\\d:\\d\\d,최관장", ""));
		assertEquals("이번 주 토요일은 휴관입니다", queued(coach).split(",")[0]);
		// The label kept for the parents' kind is 학부모님, not the 학부모 that was picked.
		assertEquals(List.of("0|전체|이번 주 토요일은 휴관입니다", "2|학부모님|회비 안내"), boxes());

		Grup_list list = start(Grup_list.class);
		ListView rows = list.findViewById(R.id.ListView01);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Grup_chat box = follow(Grup_chat.class);
		assertTrue(texts(box).containsAll(List.of("전체", "전체 그룹쪽지", "이번 주 토요일은 휴관입니다")));
	}

	@Test
	public void groupBoxesListOneRowPerKindOpenAndDelete() {
		stored("0", "전체", "설 연휴 휴관 안내");
		stored("2", "학부모님", "참관 수업 안내");
		Setup setup = start(Setup.class);
		// lay_group on Setup leads to Grup_list.
		click(setup, R.id.lay_group);
		Grup_list list = follow(Grup_list.class);
		assertTrue(texts(list).containsAll(List.of("학부모님 내역", "참관 수업 안내", "전체 내역", "설 연휴 휴관 안내")));
		ListView rows = list.findViewById(R.id.ListView01);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// The box opens with "msg" as target,latest text,label.
		assertEquals("2,참관 수업 안내,학부모님", nextStartedActivity().getStringExtra("msg"));

		// Row 1 here is the 전체 box; confirming its delete removes its row.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(1), 1, 1));
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("쪽지함 삭제 완료", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("2|학부모님|참관 수업 안내"), boxes());
		assertFalse(texts(list).contains("전체 내역"));
	}

	@Test
	public void groupBoxShowsItsMessagesAndSendsToTheGroup() {
		stored("2", "학부모님", "참관 수업 안내");
		Grup_chat box = start(Grup_chat.class, new Intent(app, Grup_chat.class).putExtra("msg", "2,참관 수업 안내,학부모님"));
		assertTrue(texts(box).containsAll(List.of("샘플도장(그룹쪽지함)(1건)", "학부모님 그룹쪽지", "학부모님", "참관 수업 안내")));
		type(box, R.id.msg_text, "차량 시간이 바뀝니다");
		click(box, R.id.msg_send);
		// The 학부모님 box reaches the two parents, kim and lee, and not the coach.
		waitFor("the toast", () -> "2명에게 쪽지를 전송 하였습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(box).containsAll(List.of("샘플도장(그룹쪽지함)(2건)", "차량 시간이 바뀝니다")));
		assertTrue(queued(kim).startsWith("차량 시간이 바뀝니다,") && queued(lee).startsWith("차량 시간이 바뀝니다,"));
		assertEquals("", queued(coach));
	}

	@Test
	public void classBoxIsReadOnlyAndARefusedSendSaysSo() {
		stored("1", "초등1부", "승급 심사 안내");
		Grup_chat classBox = start(Grup_chat.class, new Intent(app, Grup_chat.class).putExtra("msg", "1,승급 심사 안내,초등1부"));
		// A class box (target 1) shows "text - (class)" and hides the send button.
		assertTrue(texts(classBox).contains("승급 심사 안내 - (초등1부)"));
		assertFalse(classBox.findViewById(R.id.msg_send).isShown());

		// Removing lee from the server makes one of the parents' sends fail, which brings up the
		// failure toast.
		server.members.remove(lee.code);
		Grup_chat parents = start(Grup_chat.class, new Intent(app, Grup_chat.class).putExtra("msg", "2,참관 수업 안내,학부모님"));
		type(parents, R.id.msg_text, "확인 부탁드립니다");
		click(parents, R.id.msg_send);
		waitFor("the failure toast", () -> "네트워크가 불안정 합니다.\n쪽지 전송 실패".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From the friend list: a friend's 그룹쪽지, the kind, the class (반별), then the text sent. */
	private void groupSend(String kind, String department, String text) {
		People_list friends = start(People_list.class);
		ListView list = friends.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(shownDialog(), "그룹쪽지");
		pick(shownDialog(), kind);
		if (department != null)
			pick(shownDialog(), department);
		send(shownDialog(), text);
	}

	/** Types the text into the 그룹쪽지 dialog and presses 쪽지 보내기. */
	private static void send(AlertDialog write, String text) {
		((EditText) write.findViewById(R.id.f_item)).setText(text);
		press(write, AlertDialog.BUTTON_POSITIVE);
	}

	private long pushes() {
		// Counts push requests from any sender.
		return server.log.stream().filter(l -> l.startsWith("/school_push.php")).count();
	}

	/** What the server holds from me to this member, "<br>" between messages (and hands out now). */
	private String queued(Member to) {
		return func_opt.DownloadHtml(func_opt.k_html + "/school_recieve.php?myid=" + me.code + "&uid=" + to.code).trim();
	}

	/** A group message kept on the phone, as People_list and Grup_chat keep them. */
	private void stored(String target, String label, String text) {
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		// ce_target holds the kind's code (0, 1 or 2) and ce_you its label.
		db.execSQL("INSERT INTO grup_chat_list (ce_msg, ce_target, ce_date, ce_you) VALUES (?,?,'05/02 09:00',?)", new Object[] { text, target, label });
		db.close();
	}

	/** The kept group messages: target|label|text. */
	private List<String> boxes() {
		SQLiteDatabase db = new WordDBHelper(app).getReadableDatabase();
		// Ordering by ce_Code keeps the comparison independent of query order.
		Cursor c = db.rawQuery("SELECT ce_target, ce_you, ce_msg FROM grup_chat_list ORDER BY ce_Code", null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext())
			rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		c.close();
		db.close();
		return rows;
	}
}
