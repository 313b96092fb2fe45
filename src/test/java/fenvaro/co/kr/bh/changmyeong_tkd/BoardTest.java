/*
 * Robolectric tests that drive the board screens against the stub school server: each test logs a
 * member in through AppTestBase, fills boards through BoardEndpoints, starts a screen and checks
 * its list, title, dialogs, toasts and started intents. BOARDS ties each board number to its list
 * screen, its title text and the screen a post opens in, and most tests loop over it so every
 * board gets the same checks. The helpers at the end wrap repeated gestures: tapping and taking
 * the started intent, holding a finger on a list, searching, the camera-and-crop path, and reading
 * the bytes behind a loaded picture.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BoardEndpoints;
import stubs.server.BoardEndpoints.Post;
import stubs.server.Member;
import stubs.server.SchoolServer;

/** Life and the 13 boards (browse, page, search, delete, write, edit) and the education places. */
public class BoardTest extends AppTestBase {

	/** The boards: number, screen, title, the screen a post opens in. */
	private static final Object[][] BOARDS = { { 1, View_album.class, "앨범방", Write_reply.class },
			{ 2, View_board.class, "분실물센터", Write_reply.class }, { 3, View_notice.class, "소식알림", Write_reply.class },
			{ 4, View_home.class, "가정통신문", View_home_reply.class }, { 5, View_spot_study.class, "체험캠프", Write_reply.class },
			{ 6, View_weekend_study.class, "교육계획", View_home_reply.class }, { 7, View_photo.class, "단체앨범", Write_reply.class },
			{ 8, View_showkids.class, "도장소개", View_home_reply.class }, { 9, View_media.class, "미디어", View_home_reply.class },
			{ 10, View_document.class, "어플소식", View_home_reply.class },
			{ 11, View_together.class, "함께하는세상", Write_reply.class },
			{ 12, View_freeboard.class, "자유게시판", Write_reply.class }, { 13, View_boss.class, "관장게시판", View_home_reply.class } };

	/**
	 * Three logins on one phone in turn: each button of the 관장님 starts its own screen; a 학부모 at a
	 * school with freeboard and bus_checkan at 0 finds the staff, vehicle and check-in buttons
	 * gone and check-in refused; a 사범님 at level 1 gets auth_refresh, which opens DB_check.
	 */
	@Test
	public void lifeShowsWhatTheLevelAndTheSchoolAllowAndEachButtonOpensItsScreen() {
		logIn("최관장", "관장님", "");
		Life life = start(Life.class);
		assertEquals("샘플도장(생활)", ((TextView) life.findViewById(R.id.main_title)).getText().toString());
		Object[][] buttons = { { R.id.notice, View_notice.class }, { R.id.suda, View_album.class },
				{ R.id.school_home_bt, View_home.class }, { R.id.bt_lost, View_board.class }, { R.id.photo, View_photo.class },
				{ R.id.media, View_media.class }, { R.id.showkids, View_showkids.class }, { R.id.spot_study, View_spot_study.class },
				{ R.id.weekend_study, View_weekend_study.class }, { R.id.bt_together, View_together.class },
				{ R.id.btn_boss, View_boss.class }, { R.id.btn_freeboard, View_freeboard.class },
				{ R.id.bt_document, View_document.class }, { R.id.btn_life_info, View_edu_list.class },
				{ R.id.school_location, kid_location.class }, { R.id.btn_icon_map, kid_location.class },
				{ R.id.bt_checkin, View_InCheck.class } };
		// opened takes the next started intent without waiting, so each pair checks that one tap
		// starts exactly that class; a button that starts nothing fails on the null intent.
		for (Object[] b : buttons)
			assertEquals(((Class<?>) b[1]).getName(), opened(life, (Integer) b[0]).getComponent().getClassName());
		// The call buttons start a tel: intent rather than a screen, so the Uri is compared
		// instead of a class.
		assertEquals(Uri.parse("tel:031-123-4567"), opened(life, R.id.call).getData());
		assertEquals(Uri.parse("tel:031-123-4567"), opened(life, R.id.btn_icon_call).getData());
		assertEquals("http://www.appmaker.example/smartkids/smarttkd.html", opened(life, R.id.fenvaro_bt).getDataString());
		// auth_refresh stays hidden for the 관장님; the last case below shows it for staff at level
		// 1.
		assertEquals(View.GONE, life.findViewById(R.id.auth_refresh).getVisibility());

		// A member, at a school without the free board and vehicles: neither, nor the staff's buttons; check-in refused.
		server.settings.setProperty("freeboard", "0");
		server.settings.setProperty("bus_checkan", "0");
		// The settings must change before logIn, which copies freeboard and bus_checkan from the
		// server into the PrefName prefs.
		logIn("이은희", "학부모", "초등1부");
		life = start(Life.class);
		for (int id : new int[] { R.id.btn_freeboard, R.id.school_bus, R.id.driver, R.id.bt_checkin, R.id.bt_document, R.id.btn_boss,
				R.id.auth_refresh })
			assertEquals(View.GONE, life.findViewById(id).getVisibility());
		// performClick runs the listener even on a hidden view, so this reaches the refusal dialog
		// a member would get.
		click(life, R.id.bt_checkin);
		assertEquals("인증된 사용자만 사용 할 수 있습니다.", shadowOf(shownDialog()).getTitle());

		// Staff whose level the school has not raised yet refreshes the authorisation.
		logIn("정사범", "사범님", "초등1부").level = "1";
		app.getSharedPreferences("PrefName", 0).edit().putString("level", "1").commit();
		life = start(Life.class);
		assertEquals(DB_check.class.getName(), opened(life, R.id.auth_refresh).getComponent().getClassName());
		// Opening DB_check also finishes Life.
		assertTrue(life.isFinishing());
	}

	/**
	 * For every board the same screen goes through the first page, a scroll to the second, three
	 * searches, a delete and a tap, in that order, so each step sees the list the step before
	 * left.
	 */
	@Test
	public void eachBoardListsPagesSearchesDeletesAndOpensItsPosts() {
		logIn("최관장", "관장님", "");
		Member coach = addMember("박사범", "사범님", "초등1부");
		for (Object[] b : BOARDS) {
			int no = (Integer) b[0];
			BoardEndpoints.Board board = BoardEndpoints.board(server, no);
			// Dates run 2024-07-11 to 2024-07-22 with i, and each picture's colour differs per
			// board and post, e.g. board 3, post 7 gives 0x030700, so picture bytes never repeat
			// across boards.
			for (int i = 1; i <= 12; i++)
				board.add(coach.code, coach.name, "초등1부", "2024-07-" + (10 + i) + " 18:00:00", b[2] + " 소식 " + i + "호", "1", "png",
						SchoolServer.png(40, 30, no * 0x10000 + i * 0x100));
			board.comment(board.posts().get(0), coach.code, coach.name, "첫 댓글");
			// total is 12 here; posts() lists the newest first, which is why row 0 shows 12호 and
			// get(0) got the comment.
			int total = board.posts().size();
			Activity screen = start((Class<? extends Activity>) b[1]);
			ListView list = screen.findViewById(R.id.ListView01);
			// The title ends with the count, e.g. 소식알림(12개); the message argument prints the title
			// when it does not.
			assertTrue(title(screen), title(screen).endsWith(total + "개)"));
			// Only 10 of the 12 posts load at first; the rest wait for a scroll.
			assertEquals(10, list.getCount());
			View row = list.getAdapter().getView(0, null, list);
			assertEquals(coach.name, text(row, R.id.myname));
			assertEquals(b[2] + " 소식 12호", text(row, R.id.content));
			assertEquals("2024-07-22 18:00:00", text(row, R.id.mytime));
			// The info line may hold non-breaking spaces, so runs of any spaces are folded to one
			// before comparing.
			assertEquals("조회수 0 댓글수 1", text(row, R.id.myinfo).replaceAll("[\\s\u00a0]+", " "));
			// shown waits for the picture and returns the bytes it was decoded from, compared here
			// with the post's stored file.
			assertArrayEquals(board.posts().get(0).file, shown(row.findViewById(R.id.suda_img)));

			// Scrolling to the end loads the next page, its pictures from the board's folder.
			list.setSelection(9);
			// idleFor advances the main looper's clock by 600 ms, so work the scroll posted with a
			// delay runs too; plain idle would leave it queued.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(total, list.getCount());
			row = list.getAdapter().getView(10, null, list);
			assertArrayEquals(board.posts().get(10).file, shown(row.findViewById(R.id.suda_img)));

			// Search: a match, none, an empty query.
			search(screen, "7호");
			// Running a search hides the search bar again.
			assertEquals(View.GONE, screen.findViewById(R.id.lay_search).getVisibility());
			// Among 1호 to 12호 only 7호 contains the query.
			assertEquals(1, list.getCount());
			assertEquals(b[2] + " 소식 7호", text(list.getAdapter().getView(0, null, list), R.id.content));
			search(screen, "없는 글");
			assertEquals("검색 된 내용이 없습니다.\n검색하실 내용을 정확히 입력해주세요.", ShadowToast.getTextOfLatestToast());
			// A query of only spaces gets the empty-query toast, not the no-match one.
			search(screen, "  ");
			assertEquals("검색하실 내용을 입력해주세요.", ShadowToast.getTextOfLatestToast());

			// Level 3 deletes the newest post (어플소식 is the app maker's: no management there).
			click(screen, R.id.refresh);
			Post newest = board.posts().get(0);
			if (no != 10) {
				// The listener is called directly with row 0; in the management dialog NEUTRAL
				// deletes and the second dialog's POSITIVE confirms.
				list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
				press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
				press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
				assertNull(board.post(newest.code));
				assertTrue(ShadowToast.getTextOfLatestToast().contains("삭제가 완료"));
				assertEquals(b[2] + " 소식 11호", text(list.getAdapter().getView(0, null, list), R.id.content));
				// newest is now 11호, the post the tap below must open.
				newest = board.posts().get(0);
			} else
				assertNull(list.getOnItemLongClickListener());

			// A tap opens the post with the 13 fields.
			list.performItemClick(null, 0, 0);
			// nextStartedActivity waits up to 10 s for the started intent and takes it off the
			// list.
			Intent post = nextStartedActivity();
			assertEquals(((Class<?>) b[3]).getName(), post.getComponent().getClassName());
			// msg is a comma-joined record of 13 fields; fields 0, 1, 5, 10 and 11 must match the
			// post code, writer code, text, board number and file type.
			String[] msg = post.getStringExtra("msg").split(",");
			assertEquals(13, msg.length);
			assertEquals(List.of("" + newest.code, coach.code, newest.text, "" + no, "png"),
					List.of(msg[0], msg[1], msg[5], msg[10], msg[11]));
		}
	}

	/**
	 * Fifteen posts on board 1 of which 4 to 15 contain 승급; after the search and a scroll the list
	 * must hold exactly those 12, newest first, with no 수련 post appended.
	 */
	@Test
	public void aSearchOfManyHitsListsThemAllAndNothingElseAfterAScroll() {
		logIn("최관장", "관장님", "");
		Member coach = addMember("박사범", "사범님", "초등1부");
		for (int i = 1; i <= 15; i++)
			BoardEndpoints.board(server, 1).add(coach.code, coach.name, "초등1부", "2024-07-" + (10 + i) + " 18:00:00",
					(i > 3 ? "승급 심사 " : "수련 ") + i, "0", "", null);
		View_album album = start(View_album.class);
		ListView list = album.findViewById(R.id.ListView01);
		search(album, "승급");
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Twelve hits cannot fit a page of 10, so the scroll must add the remaining hits and
		// nothing else.
		assertEquals(12, list.getCount());
		for (int i = 0; i < 12; i++)
			assertEquals("승급 심사 " + (15 - i), text(list.getAdapter().getView(i, null, list), R.id.content));
	}

	/**
	 * Eleven hits per board, one more than a first page of 10, so the scroll must fetch the
	 * eleventh hit rather than the board's next unfiltered page.
	 */
	@Test
	public void aFullPageOfHitsGoesOnWithTheSearchAfterAScrollOnEveryBoard() {
		logIn("최관장", "관장님", "");
		List<String> hits = new ArrayList<String>();
		// Expected order is newest first, 품새 대회 11 down to 1; posts 12 to 15 are 수련 and must stay
		// out.
		for (int i = 11; i >= 1; i--)
			hits.add("품새 대회 " + i);
		for (Object[] b : BOARDS) {
			for (int i = 1; i <= 15; i++)
				BoardEndpoints.board(server, (Integer) b[0]).add("0", "관장님", "전체", "2024-07-" + (10 + i) + " 18:00:00",
						(i <= 11 ? "품새 대회 " : "수련 ") + i, "0", "", null);
			Activity screen = start((Class<? extends Activity>) b[1]);
			ListView list = screen.findViewById(R.id.ListView01);
			search(screen, "품새 대회");
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < list.getCount(); i++)
				shown.add(text(list.getAdapter().getView(i, null, list), R.id.content));
			assertEquals(b[2].toString(), hits, shown);
		}
	}

	/**
	 * A real touch held past the tap and long-press timeouts must bring up the management dialog
	 * and start no post screen, which the direct listener calls in other tests cannot show.
	 */
	@Test
	public void aLongPressOnAPostOpensItsManagementAndNotThePost() {
		logIn("최관장", "관장님", "");
		for (Object[] b : BOARDS) {
			if ((Integer) b[0] == 10)
				continue; // 어플소식 has no management
			BoardEndpoints.board(server, (Integer) b[0]).add("0", "관장님", "전체", SchoolServer.now(), b[2] + " 안내", "0", "", null);
			ListView list = start((Class<? extends Activity>) b[1]).findViewById(R.id.ListView01);
			// Tap timeout plus long-press timeout plus 100 ms, so the long press fires before the
			// finger lifts.
			long hold = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
			// Half the first row's height puts the finger inside row 0.
			touch(list, list.getChildAt(0).getHeight() / 2, hold);
			assertEquals(b[2] + " 관리", shadowOf(shownDialog()).getTitle());
			// Lifting the finger after the long press must not also count as a tap that opens the
			// post.
			assertNull(b[2].toString(), shadowOf(app).getNextStartedActivity());
		}
	}

	/**
	 * Each board's list endpoint is made to answer error; after a refresh and a declined retry the
	 * list must be empty and a tap where row 0 was must start nothing.
	 */
	@Test
	public void aFailedReloadEmptiesEveryBoardAndTheScreenGoesOn() {
		logIn("최관장", "관장님", "");
		for (Object[] b : BOARDS) {
			BoardEndpoints.Board board = BoardEndpoints.board(server, (Integer) b[0]);
			board.add("0", "관장님", "전체", SchoolServer.now(), b[2] + " 안내", "0", "", null);
			Activity screen = start((Class<? extends Activity>) b[1]);
			ListView list = screen.findViewById(R.id.ListView01);
			// Measured before the failing refresh, while row 0 still exists.
			int firstRow = list.getChildAt(0).getHeight() / 2;
			// Board 1's list path does not follow the pattern of the others; route replaces the
			// server's answer for that path.
			server.route(board.no == 1 ? "/m_sudaContents_list.php" : "/m_" + board.name + "_Contents_list.php", r -> "error");
			click(screen, R.id.refresh);
			assertTrue(b[2].toString(), shadowOf(shownDialog()).getTitle().toString().endsWith("새로고침"));
			// NEGATIVE declines the retry, leaving the failed, empty list in place.
			press(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
			touch(list, firstRow, 0); // a tap where the first post was
			assertEquals(0, list.getCount());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	/**
	 * The post is added after the screen is up and re is called by reflection, so every board
	 * class must have a public re(); row 0 is read with no idle or wait, so the reload must be
	 * complete when re returns.
	 */
	@Test
	public void eachBoardReloadsWhenItIsRefreshedFromOutside() throws Exception {
		logIn("최관장", "관장님", "");
		for (Object[] b : BOARDS) {
			Activity screen = start((Class<? extends Activity>) b[1]);
			BoardEndpoints.board(server, (Integer) b[0]).add("0", "관장님", "전체", SchoolServer.now(), b[2] + " 새 글", "0", "", null);
			screen.getClass().getMethod("re").invoke(screen);
			ListView list = screen.findViewById(R.id.ListView01);
			assertEquals(b[2] + " 새 글", text(list.getAdapter().getView(0, null, list), R.id.content));
		}
	}

	/**
	 * Writes through Write_compose from 소식알림, 앨범방 and 함께하는세상, checking each form's refusal toast
	 * for a missing field before the post reaches the server.
	 */
	@Test
	public void aPostWrittenFromItsBoardAppearsThereWithItsPhotoClassOrAddress() throws Exception {
		Member me = logIn("최관장", "관장님", "");
		View_notice notice = start(View_notice.class);
		click(notice, R.id.suda_write_bt);
		Write_compose write = follow(Write_compose.class);
		// An empty form is refused first.
		click(write, R.id.ok_bt);
		assertEquals("내용이 입력되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		type(write, R.id.content_et, "여름 방학 특강, 7월 22일부터");
		click(write, R.id.notice_check);
		// takePhoto runs the camera and crop results, so the post carries a picture that ImageIO
		// can decode.
		takePhoto(write);
		click(write, R.id.ok_bt);
		notice = follow(View_notice.class);
		// posts() is newest first, so get(0) is the post just written.
		Post post = BoardEndpoints.board(server, 3).posts().get(0);
		assertEquals(List.of(me.code, me.name, "여름 방학 특강, 7월 22일부터", "1"), List.of(post.writer, post.name, post.text, post.type));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(post.file)));
		View row = ((ListView) notice.findViewById(R.id.ListView01)).getAdapter().getView(0, null, null);
		assertEquals("여름 방학 특강, 7월 22일부터", text(row, R.id.content));
		assertArrayEquals(post.file, shown(row.findViewById(R.id.suda_img)));

		// The album needs a class; 함께하는세상 an address.
		click(start(View_album.class), R.id.suda_write_bt);
		write = follow(Write_compose.class);
		type(write, R.id.content_et, "초등1부 품새 연습");
		click(write, R.id.ok_bt);
		assertEquals("반이 선택 되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		// groupset_bt opens the class list; pick clicks 초등1부 in it.
		click(write, R.id.groupset_bt);
		pick(shownDialog(), "초등1부");
		click(write, R.id.ok_bt);
		follow(View_album.class);
		assertEquals("초등1부", BoardEndpoints.board(server, 1).posts().get(0).department);

		click(start(View_together.class), R.id.suda_write_bt);
		write = follow(Write_compose.class);
		type(write, R.id.content_et, "연탄 나눔 봉사");
		click(write, R.id.ok_bt);
		assertEquals("주소가 입력 되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		type(write, R.id.edt_storeaddress, "수원시 팔달구 행궁로 12");
		click(write, R.id.ok_bt);
		View_together together = follow(View_together.class);
		assertEquals("연탄 나눔 봉사", BoardEndpoints.board(server, 11).posts().get(0).text);
		// One post, because board 11 started empty after the server reset.
		assertEquals("함께하는세상(1개)", title(together));
	}

	/**
	 * Edits through the management dialog, where POSITIVE opens Write_recompose with the old text;
	 * afterwards the server's Post holds the new text and a new photo.
	 */
	@Test
	public void editingAPostChangesItsTextAndPhotoOnTheBoard() throws Exception {
		Member me = logIn("최관장", "관장님", "");
		Post post = BoardEndpoints.board(server, 3).add(me.code, me.name, "전체", SchoolServer.now(), "승급 심사 안내", "1", "png",
				SchoolServer.png(40, 30, 0xFF0000));
		byte[] before = post.file;
		View_notice notice = start(View_notice.class);
		ListView list = notice.findViewById(R.id.ListView01);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals("소식알림 관리", shadowOf(shownDialog()).getTitle());
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		Write_recompose edit = follow(Write_recompose.class);
		assertEquals("승급 심사 안내", ((TextView) edit.findViewById(R.id.content_et)).getText().toString());
		type(edit, R.id.content_et, "승급 심사 안내 (장소: 2층 수련장)");
		takePhoto(edit);
		click(edit, R.id.ok_bt);
		notice = follow(View_notice.class);
		assertEquals("승급 심사 안내 (장소: 2층 수련장)", post.text);
		// post is the server's own object, so its fields show the edit directly; the != check
		// proves the file array was replaced, not rewritten in place.
		assertTrue(post.file != before && ImageIO.read(new ByteArrayInputStream(post.file)) != null);
		list = notice.findViewById(R.id.ListView01);
		assertEquals(post.text, text(list.getAdapter().getView(0, null, list), R.id.content));
		// The new photo, in the post (the list's thumbnail is the one the app keeps from before, by its address).
		list.performItemClick(null, 0, 0);
		assertArrayEquals(post.file, shown(follow(Write_reply.class).findViewById(R.id.suda_img)));
	}

	@Test
	public void educationPlacesAreListedAndAPlaceWithoutIntroductionSaysSo() {
		logIn("이은희", "학부모", "초등1부");
		View_edu_list edu = start(View_edu_list.class);
		ListView list = edu.findViewById(R.id.list);
		// The list fills from a background load, so the test waits until all three rows are there.
		waitFor("the places", () -> list.getCount() == 3);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(List.of("해님어린이집", "경기 수원시 팔달구 행궁로 12"), List.of(text(row, R.id.text), text(row, R.id.adress)));
		// The third place has no introduction, so a tap only toasts and opens nothing.
		list.performItemClick(null, 2, 2);
		assertEquals("등록된 소개 자료가 없습니다.", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		assertEquals("해님어린이집의 소개 및 위치정보를 보시겠습니까?", shadowOf(shownDialog()).getMessage());
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent pr = nextStartedActivity();
		assertEquals(PR_view.class.getName(), pr.getComponent().getClassName());
		assertEquals("1,kid,해님어린이집,37.2651,127.0301,경기 수원시 팔달구 행궁로 12,haenim,0,1", pr.getStringExtra("msg"));

		// A school without places says so and closes the screen.
		for (int n = 1; n <= 3; n++)
			server.settings.remove("edu." + n);
		// With edu.1 to edu.3 removed the screen finds no places, shows a dialog and finishes on
		// OK.
		edu = start(View_edu_list.class);
		AlertDialog none = shownDialog();
		assertEquals("등록된 교육생활정보가 없습니다.", shadowOf(none).getTitle());
		press(none, AlertDialog.BUTTON_POSITIVE);
		assertTrue(edu.isFinishing());
	}

	/**
	 * A 학부모: a long press on someone else's post opens nothing and on his own opens management and
	 * deletes; he cannot write on 소식알림; and 앨범방 lists only his class.
	 */
	@Test
	public void aMemberManagesOnlyHisOwnPostsAndHisClassAlbum() {
		Member me = logIn("이은희", "학부모", "초등1부");
		Member coach = addMember("박사범", "사범님", "초등1부");
		BoardEndpoints.Board free = BoardEndpoints.board(server, 12);
		Post mine = free.add(me.code, me.name, "전체", "2024-07-01 09:00:00", "줄넘기 대회 응원해요", "0", "", null);
		free.add(coach.code, coach.name, "전체", "2024-07-02 09:00:00", "줄넘기 대회 결과", "0", "", null);
		View_freeboard board = start(View_freeboard.class);
		ListView list = board.findViewById(R.id.ListView01);
		// Row 0 is the coach's newer post, so no dialog appears.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertNull(ShadowDialog.getLatestDialog());
		// Row 1 is his own, older post.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		press(shownDialog(), AlertDialog.BUTTON_NEUTRAL);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNull(free.post(mine.code));
		// INVISIBLE rather than GONE: the write button keeps its place on the notice board.
		assertEquals(View.INVISIBLE, start(View_notice.class).findViewById(R.id.suda_write_bt).getVisibility());

		BoardEndpoints.Board album = BoardEndpoints.board(server, 1);
		album.add(coach.code, coach.name, "초등1부", "2024-07-03 09:00:00", "초등1부 발차기", "0", "", null);
		album.add(coach.code, coach.name, "유아부", "2024-07-04 09:00:00", "유아부 체조", "0", "", null);
		// A post whose file is not an image, and the newest, so it is row 0 and must show
		// /image/0.png from the server's files instead.
		album.add("0", "관장님", "초등1부", "2024-07-05 09:00:00", "초등1부 승급 심사표", "2", "zip", new byte[] { 'P', 'K', 3, 4 });
		View_album myClass = start(View_album.class);
		list = myClass.findViewById(R.id.ListView01);
		// Of the three album posts two are for 초등1부; the 유아부 one is left out.
		assertEquals(2, list.getCount());
		assertEquals("앨범방 (2개)", title(myClass));
		// A file without a picture shows the school's picture.
		assertArrayEquals(server.files.get("/image/0.png"), shown(list.getAdapter().getView(0, null, list).findViewById(R.id.suda_img)));
	}

	@Test
	public void anEmptyBoardSaysSoAndAFailedLoadOffersToRetry() {
		logIn("이은희", "학부모", "초등1부");
		View_notice notice = start(View_notice.class);
		assertEquals("등록된 소식알림이 없습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("소식알림(0개)", title(notice));
		BoardEndpoints.board(server, 3).add("0", "관장님", "전체", "2024-07-01 09:00:00", "휴관 안내", "0", "", null);
		// clickWithTheSchoolOutOfReach restores k_html when the click returns, so only the refresh
		// fails and the retry reaches the server and finds the post added meanwhile.
		clickWithTheSchoolOutOfReach(notice, R.id.refresh);
		assertEquals("소식알림 새로고침", shadowOf(shownDialog()).getTitle());
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("소식알림(1개)", title(notice));
	}

	/** Taps the button and returns the screen it started. */
	private Intent opened(Activity screen, int id) {
		click(screen, id);
		// Takes without waiting, so only screens started during the click are seen; null when the
		// click started none.
		return shadowOf(app).getNextStartedActivity();
	}

	/** A finger on the list at this height, held this long (ms), then lifted. */
	private static void touch(ListView list, int y, long holdMillis) {
		// One down time for both events marks them as one gesture; the up event's time is the
		// clock after the hold.
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, list.getWidth() / 2, y, 0));
		// Moving the looper's clock fires the tap and long-press timers the hold passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, list.getWidth() / 2, y, 0));
		idle();
	}

	private static void search(Activity screen, String text) {
		// btn_icon_search opens the search bar before the text can be typed and btn_search runs
		// it.
		click(screen, R.id.btn_icon_search);
		type(screen, R.id.edt_search, text);
		click(screen, R.id.btn_search);
	}

	/** The camera path: 사진촬영, the camera writes its photo where the app asked, the crop returns. */
	private void takePhoto(Activity screen) throws Exception {
		// The media store provider must be in place before the camera path asks it about the
		// output file.
		installMediaScanner();
		click(screen, R.id.img_bt);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		// The camera intent's EXTRA_OUTPUT is where the app expects the photo; the test writes a
		// 120x90 PNG there as the camera would.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), SchoolServer.png(120, 90, 0x3366CC));
		// The first result ends the camera step; the app then starts the crop, whose intent is
		// taken next and answered the same way.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Clears the camera and crop intents so the next follow or nextStartedActivity does not
		// pick them up.
		shadowOf(app).clearNextStartedActivities();
	}

	static String title(Activity screen) {
		// Board screens keep their title in suda_title, unlike Life's main_title.
		return ((TextView) screen.findViewById(R.id.suda_title)).getText().toString();
	}

	/** The picture an ImageView shows once loaded: the bytes it was decoded from. */
	static byte[] shown(View view) {
		ImageView image = (ImageView) view;
		// The picture is set later through the main looper, so the wait lasts until the view holds
		// a BitmapDrawable; no drawable or any other kind keeps it waiting.
		waitFor("a picture", () -> image.getDrawable() instanceof BitmapDrawable);
		// getCreatedFromBytes gives the bytes the decode received, so callers compare downloaded
		// bytes rather than pixels.
		return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromBytes();
	}
}
