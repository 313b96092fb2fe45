/*
 * Drives the member search, friend list and blocked list screens under Robolectric against the
 * stub school server, and checks both what each screen shows and what it writes to the kn_list
 * table. Each test logs in, seeds members with addMember and befriend, starts a screen, then taps
 * or long-presses rows and answers the dialog that follows. The helpers friends, names, tap and
 * title turn the database, the list adapter and the title view into plain strings for the
 * assertions. tap idles the main looper after each click, so a dialog or toast it causes exists
 * before the next line checks it.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Member;

/** Finding members (People_search), the friend list (People_list), blocking and unblocking. */
public class PeopleTest extends AppTestBase {

	/** kn_list as "name/mode/class", by name. */
	private List<String> friends() {
		List<String> rows = new ArrayList<String>();
		// A new helper is opened on every call, so the rows show whatever the screens have written
		// so far. Ordering by kl_Name makes the expected lists independent of insert order. Each
		// row comes out like "김하늘/1/초등1부".
		Cursor c = new WordDBHelper(app).getReadableDatabase().rawQuery("SELECT kl_Name, kl_Mode, kl_Department FROM kn_list ORDER BY kl_Name", null);
		while (c.moveToNext())
			rows.add(c.getString(0) + "/" + c.getInt(1) + "/" + c.getString(2));
		c.close();
		return rows;
	}

	/** The names the list shows, in order. */
	private static List<String> names(Activity screen) {
		ListView list = screen.findViewById(R.id.list);
		List<String> names = new ArrayList<String>();
		// Reads the adapter rather than child views, so rows that are not laid out still count.
		// Each item is cast to String, and any other item type throws ClassCastException.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add((String) list.getAdapter().getItem(i));
		return names;
	}

	private static void tap(Activity screen, String name) {
		// A name that is not in the list gives index -1. idle() then runs the queued main-looper
		// work so the dialog or toast from the click is in place.
		shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(names(screen).indexOf(name));
		idle();
	}

	private static String title(Activity screen) {
		// The title carries counts such as "(찾기)(2명)", and the tests wait on these to know that a
		// list load has finished.
		return ((TextView) screen.findViewById(R.id.main_title)).getText().toString();
	}

	@Test
	public void searchListsNewMembersUpdatesKnownOnesAndAddsOneThenAll() {
		logIn("이서연", "학부모", "초등1부");
		addMember("박사범", "사범님", "");
		addMember("김하늘", "학부모", "초등1부");
		addMember("최준", "학부모", "중등부");
		// Status "0" keeps 정대기 out of the search results, and the expected list below leaves him
		// out.
		addMember("정대기", "관원", "초등1부").status = "0";
		// 정민 is already a friend. Renaming him and moving updated forward on the server lets the
		// search refresh the stored row, which friends() then shows as 정민호.
		Member known = addMember("정민", "관원", "초등1부");
		befriend(known, 1);
		known.name = "정민호";
		known.updated = "2030-01-01 09:00:00";

		People_search search = start(People_search.class);
		// Of the five members, only 박사범 (staff, shown with class 전체) and 김하늘 (the parent's own
		// class) qualify. 최준 is in another class, 정대기 has status 0 and 정민 is already a friend, so
		// the count is 2.
		waitFor("the search list", () -> title(search).endsWith("(찾기)(2명)"));
		assertEquals(Arrays.asList("박사범", "김하늘"), names(search));
		assertTrue(texts(search).containsAll(Arrays.asList("박사범", "사범님", "전체", "김하늘", "초등1부")));
		assertEquals(Arrays.asList("정민호/1/초등1부"), friends());

		tap(search, "김하늘");
		AlertDialog add = shownDialog();
		assertEquals("친구 등록", shadowOf(add).getTitle());
		press(add, AlertDialog.BUTTON_POSITIVE);
		assertEquals("친구 등록 완료", ShadowToast.getTextOfLatestToast());
		waitFor("the list without 김하늘", () -> names(search).equals(Arrays.asList("박사범")));

		ListView rows = search.findViewById(R.id.list);
		// Calls the long-click listener directly on child 0 (박사범) and checks that it consumed the
		// event; the dialog it opens is then closed with the negative button.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0));
		press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
		click(search, R.id.btn_all);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		// 전체 등록 sets the title before the list is loaded again; the load hides the button.
		waitFor("an empty list without 전체 등록", () -> title(search).endsWith("(찾기)(0명)")
				&& search.findViewById(R.id.btn_all).getVisibility() == View.GONE);
		// 박사범 is stored with class 전체 because his own department is empty, as his search row
		// already showed.
		assertEquals(Arrays.asList("김하늘/1/초등1부", "박사범/1/전체", "정민호/1/초등1부"), friends());
	}

	@Test
	public void aSearchTheServerNoLongerAnswersEmptiesTheList() {
		logIn("이서연", "학부모", "초등1부");
		addMember("김하늘", "학부모", "초등1부");
		People_search search = start(People_search.class);
		waitFor("the search list", () -> title(search).endsWith("(찾기)(1명)"));
		// From here the server returns null for the member list. The reload after adding 김하늘 must
		// therefore empty the list, while the friend row written before the reload stays.
		server.route("/m_list.php", r -> null);
		tap(search, "김하늘");
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		ListView list = search.findViewById(R.id.list);
		waitFor("the emptied list", () -> list.getCount() == 0);
		assertEquals(Arrays.asList("김하늘/1/초등1부"), friends());
	}

	@Test
	public void staffWithNoFriendsYetFindEveryClassAndAddOne() {
		// Staff log in with an empty department, so the search covers every class and both 초등1부
		// and 중등부 members appear.
		logIn("박사범", "사범님", "");
		addMember("김하늘", "학부모", "초등1부");
		addMember("최준", "학부모", "중등부");
		People_search search = start(People_search.class);
		waitFor("the search list", () -> title(search).endsWith("(찾기)(2명)"));
		tap(search, "최준");
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("최준/1/중등부"), friends());
		waitFor("the list without 최준", () -> names(search).equals(Arrays.asList("김하늘")));
	}

	@Test
	public void friendListCallsAndOpensMessages() {
		logIn("이서연", "학부모", "초등1부");
		Member sky = addMember("김하늘", "학부모", "초등1부");
		befriend(sky, 1);
		befriend(addMember("최준", "관원", "유아부"), 1);
		// Mode 2 rows are left out of the friend list, so the title counts 2 and 오차단 never shows.
		befriend(addMember("오차단", "학부모", "초등1부"), 2);

		People_list list = start(People_list.class);
		assertEquals(func_opt.k_name + "(목록)(2명)", title(list));
		// The expected order is not insertion order, because 최준 was befriended after 김하늘.
		assertEquals(Arrays.asList("최준", "김하늘"), names(list));
		assertFalse(texts(list).contains("오차단"));

		tap(list, "김하늘");
		AlertDialog menu = shownDialog();
		assertEquals(Arrays.asList("전화", "쪽지"), items(menu));
		pick(menu, "전화");
		Intent dial = nextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + sky.phone, dial.getDataString());

		tap(list, "김하늘");
		pick(shownDialog(), "쪽지");
		Intent messages = nextStartedActivity();
		assertEquals(Messages.class.getName(), messages.getComponent().getClassName());
		// The extra packs code, name, grade, phone and class into one comma-separated string.
		assertEquals(sky.code + ",김하늘,학부모," + sky.phone + ",초등1부", messages.getStringExtra("msg"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void aFriendWhoLeftIsRemovedAndAnUnknownCodeIsANetworkProblem() {
		logIn("이서연", "학부모", "초등1부");
		Member gone = addMember("김하늘", "학부모", "초등1부");
		befriend(gone, 1);
		// 유령 exists only in kn_list, under code 999, which the stub server never created. 김하늘 is
		// then deleted on the server through m_delete.php, which must answer "1".
		Member never = new Member();
		never.code = "999";
		never.name = "유령";
		never.grade = "관원";
		never.department = "초등1부";
		befriend(never, 1);
		assertEquals("1", func_opt.DownloadHtml(func_opt.k_html + "/m_delete.php?m_Code=" + gone.code).trim());

		People_list list = start(People_list.class);
		tap(list, "유령");
		// An unknown code is reported as a network problem, not as a member who left.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("네트워크 문제로"));

		tap(list, "김하늘");
		AlertDialog left = shownDialog();
		assertEquals("탈퇴한 회원", shadowOf(left).getTitle());
		pick(left, "친구 목록에서 삭제");
		assertEquals("친구 목록 삭제 완료", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("유령"), names(list));
		assertEquals(Arrays.asList("유령/1/초등1부"), friends());
	}

	@Test
	public void longPressBlocksAFriend() {
		logIn("이서연", "학부모", "초등1부");
		befriend(addMember("김하늘", "학부모", "초등1부"), 1);
		befriend(addMember("최준", "관원", "유아부"), 1);
		People_list list = start(People_list.class);
		ListView rows = list.findViewById(R.id.list);
		int position = names(list).indexOf("김하늘");
		// The same index is passed as both position and id.
		assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(position), position, position));
		AlertDialog block = shownDialog();
		assertEquals("친구 차단", shadowOf(block).getTitle());
		press(block, AlertDialog.BUTTON_POSITIVE);
		assertEquals("친구 차단 완료", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("최준"), names(list));
		// Blocking keeps the row but sets its mode to 2, and the friend list drops it.
		assertEquals(Arrays.asList("김하늘/2/초등1부", "최준/1/유아부"), friends());
	}

	@Test
	public void blockedListFromSetupUnblocks() {
		logIn("이서연", "학부모", "초등1부");
		befriend(addMember("김하늘", "학부모", "초등1부"), 2);
		befriend(addMember("최준", "관원", "유아부"), 1);
		click(start(Setup.class), R.id.lay_defence);
		Setup_people_block blocked = follow(Setup_people_block.class);
		assertEquals(func_opt.k_name + "(친구차단관리)", title(blocked));
		assertEquals(Arrays.asList("김하늘"), names(blocked));

		tap(blocked, "김하늘");
		AlertDialog unblock = shownDialog();
		assertEquals("친구 차단해제", shadowOf(unblock).getTitle());
		press(unblock, AlertDialog.BUTTON_POSITIVE);
		// The toast text has two spaces before 완료, and the check matches it exactly.
		assertEquals("친구 차단해제  완료", ShadowToast.getTextOfLatestToast());
		assertTrue(names(blocked).isEmpty());
		assertEquals(Arrays.asList("최준/1/유아부"), friends());
	}

	@Test
	public void aRecycledRowHidesTheUnreadMark() {
		ArrayList<MyItem> rows = new ArrayList<MyItem>(Arrays.asList(new MyItem("1", "김하늘", "안녕", "학부모,1,초등1부"),
				new MyItem("2", "최준", "네", "관원,0,유아부")));
		MyListAdapter adapter = new MyListAdapter(app, R.layout.chat_list, rows);
		ListView parent = new ListView(app);
		View row = adapter.getView(0, null, parent);
		assertEquals(View.VISIBLE, row.findViewById(R.id.m_check).getVisibility());
		// Passing the first row as convertView reuses a view whose mark was VISIBLE, so the
		// adapter must set GONE itself for row 1 to pass.
		assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.m_check).getVisibility());
	}
}
