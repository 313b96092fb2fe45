/*
 * Checks the app's way in: DB_check at launch, the Join flow with its key, terms, fields and intro
 * gallery, and the five-tab Tab screen. Each test changes the server stub first (settings, routes,
 * member status, boards) and then starts the screen it checks. It reads the outcome from dialogs,
 * toasts, started intents, the server's members and the local kn_access table. With no account,
 * DB_check leads to Join; with one, it refreshes the phone from the server and opens Tab on tab 4
 * unless the notice, update, status or suspension checks step in.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BoardEndpoints;
import stubs.server.Member;
import stubs.server.SchoolServer;

/** The start (DB_check), the join (Join) with its intro gallery, and the tabs (Tab). */
public class StartTest extends AppTestBase {

	@Test
	public void withoutAnAccountTheNoticeShowsThenJoinOpens() {
		DB_check start = start(DB_check.class);
		AlertDialog notice = shownDialog();
		// The notice dialog shows the server's notice setting word for word; confirming it opens
		// Join and finishes the start screen.
		assertEquals("공지사항", shadowOf(notice).getTitle());
		assertEquals(server.setting("notice"), shadowOf(notice).getMessage().toString().trim());
		press(notice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Join.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void joinRefusesAWrongKeyUnagreedTermsAndAnEmptyName() {
		Join join = start(Join.class);
		type(join, R.id.tx_key, "1111");
		click(join, R.id.bt_key);
		assertEquals("인증번호가 틀립니다.", ShadowToast.getTextOfLatestToast());
		// A wrong key keeps the rest of the form (relativeLayout2) hidden.
		assertEquals(View.GONE, join.findViewById(R.id.relativeLayout2).getVisibility());

		// The correct key is the server's join_key setting.
		type(join, R.id.tx_key, server.setting("join_key"));
		click(join, R.id.bt_key);
		assertEquals("인증번호 확인 완료.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, join.findViewById(R.id.relativeLayout2).getVisibility());

		click(join, R.id.next_btn);
		assertEquals("약관에 동의하지 않았습니다.", ShadowToast.getTextOfLatestToast());
		// Clicking join_info marks the terms as agreed; only after that does next show end_view.
		click(join, R.id.join_info);
		click(join, R.id.next_btn);
		assertEquals(View.VISIBLE, join.findViewById(R.id.end_view).getVisibility());

		click(join, R.id.Button01);
		assertEquals("이름 및 전화번호 및 반 및 관계가 입력되지 않았습니다.", ShadowToast.getTextOfLatestToast());
		// Blank fields are refused on the phone before any request, so the server still has no
		// members.
		assertTrue(server.members.isEmpty());

		// The school's server answers the join with its error marker: no account on the phone.
		type(join, R.id.EditText01, "김민준");
		click(join, R.id.gd_tx);
		pick(shownDialog(), "사범님");
		// Every join request now gets "error". The app must show the failure toast, store no
		// kn_access row and start nothing.
		server.route("/m_join.php", r -> "error");
		click(join, R.id.Button01);
		assertEquals("오류로 인하여 신청이 되지 않았습니다. 다시 신청해주세요.", ShadowToast.getTextOfLatestToast());
		Cursor me = new WordDBHelper(app).getReadableDatabase().rawQuery("SELECT * FROM kn_access", null);
		assertEquals(0, me.getCount());
		me.close();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void joinOpensWithoutAPhoneNumberOrItsIntroBoardAndADocumentOutOfReachStopsItsDownload() {
		// With no line number on the phone, the phone field starts empty rather than failing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		BoardEndpoints.board(server, 8).add("0", "관장님", "전체", SchoolServer.now(), "수련 안내문", "2", "hwp", new byte[10]);
		Join join = start(Join.class);
		assertEquals("", text(join, R.id.EditText02));
		Gallery gallery = join.findViewById(R.id.gallery);
		String site = func_opt.k_html;
		// Points the site at port 1 on loopback so the document download cannot connect. k_html is
		// a shared static field, so it is restored in finally.
		func_opt.k_html = "http://127.0.0.1:1";
		try {
			gallery.performItemClick(null, 0, 0);
		} finally {
			func_opt.k_html = site;
		}
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof ProgressDialog);
		// The progress dialog must close by itself once the failed download ends.
		waitFor("the download to stop", () -> !download.isShowing());

		// With the intro-board list failing, a new Join still opens, and its gallery is simply
		// empty.
		server.route("/m_showkids_Contents_list.php", r -> {
			throw new IOException("the school's server is down");
		});
		gallery = start(Join.class).findViewById(R.id.gallery);
		assertEquals(0, gallery.getAdapter().getCount());
	}

	@Test
	public void joinCreatesTheMemberAndDBCheckOpensTab() {
		Join join = start(Join.class);
		type(join, R.id.tx_key, server.setting("join_key"));
		click(join, R.id.bt_key);
		click(join, R.id.join_info);
		click(join, R.id.next_btn);
		// The phone field is filled from the phone's own number.
		assertEquals("01055512345", ((TextView) join.findViewById(R.id.EditText02)).getText().toString());
		type(join, R.id.EditText01, "김민준");

		click(join, R.id.gd_tx);
		AlertDialog relations = shownDialog();
		// The relation choices come from the server's grades setting, split on commas in order.
		assertEquals(Arrays.asList(server.setting("grades").split(",")), items(relations));
		pick(relations, "학부모");
		// Choosing 학부모 reveals the class section, and submitting then asks for a class.
		assertEquals(View.VISIBLE, join.findViewById(R.id.department_lay).getVisibility());
		click(join, R.id.Button01);
		assertEquals("'반' 정보를 입력해 주세요.", ShadowToast.getTextOfLatestToast());

		click(join, R.id.dep_tx);
		AlertDialog classes = shownDialog();
		// The class choices come from the server's classes setting.
		assertEquals(Arrays.asList(server.setting("classes").split(",")), items(classes));
		pick(classes, "초등1부");
		click(join, R.id.Button01);
		assertEquals("회원가입이 완료되었습니다.", ShadowToast.getTextOfLatestToast());

		assertEquals(1, server.members.size());
		Member m = server.members.values().iterator().next();
		// A new member is created at level "1", and the local row repeats the code the server
		// assigned.
		assertEquals(Arrays.asList("김민준", "01055512345", "초등1부", "학부모", "1"),
				Arrays.asList(m.name, m.phone, m.department, m.grade, m.level));
		SQLiteDatabase db = new WordDBHelper(app).getReadableDatabase();
		Cursor me = db.rawQuery("SELECT ka_Code, ka_Name, ka_Department, ka_Grade, ka_Level FROM kn_access", null);
		assertTrue(me.moveToFirst());
		assertEquals(Arrays.asList(m.code, "김민준", "초등1부", "학부모", "1"),
				Arrays.asList(me.getString(0), me.getString(1), me.getString(2), me.getString(3), me.getString(4)));
		me.close();
		db.close();

		follow(DB_check.class);
		// DB_check now finds the account; after the notice it opens Tab with arg "4".
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent tab = nextStartedActivity();
		assertEquals(Tab.class.getName(), tab.getComponent().getClassName());
		assertEquals("4", tab.getStringExtra("arg"));
	}

	@Test
	public void joinGalleryShowsTheIntroBoardAndOpensAPicture() {
		Join join = start(Join.class);
		Gallery gallery = join.findViewById(R.id.gallery);
		// Three board items, shown newest first; the first thumbnail is 64 pixels wide.
		assertEquals(3, gallery.getAdapter().getCount());
		ImageView newest = (ImageView) gallery.getAdapter().getView(0, null, gallery);
		assertEquals(64, ((BitmapDrawable) newest.getDrawable()).getBitmap().getWidth());

		gallery.performItemClick(newest, 0, 0);
		WebView picture = shownDialog().findViewById(R.id.WebView_img);
		// Tapping an item opens a dialog whose WebView loads that picture from showkids_img on the
		// site.
		assertEquals(func_opt.k_html + "/showkids_img/3.png", shadowOf(picture).getLastLoadedUrl());
	}

	@Test
	public void withAnAccountTheSettingsAreStoredAndTabOpensOnLife() {
		// An empty notice skips the notice dialog, so DB_check goes straight to Tab.
		server.settings.setProperty("notice", "");
		Member m = logIn("이서연", "관원", "초등2부");
		SharedPreferences prefs = app.getSharedPreferences("PrefName", Context.MODE_PRIVATE);
		// Preferences are cleared and the member's level and class are changed on the server, so
		// DB_check must fill everything in from the server.
		prefs.edit().clear().commit();
		m.level = "2";
		m.department = "중등부";

		start(DB_check.class);
		Intent tab = nextStartedActivity();
		assertEquals(Tab.class.getName(), tab.getComponent().getClassName());
		assertEquals("4", tab.getStringExtra("arg"));
		// Seven keys are refreshed: the member's code, name, level and class, plus the school's
		// phone, location as "lat,lon", and freeboard setting.
		assertEquals(Arrays.asList(m.code, "이서연", "2", "중등부", server.setting("phone"),
				server.setting("lat") + "," + server.setting("lon"), server.setting("freeboard")),
				Arrays.asList(prefs.getString("code", null), prefs.getString("name", null), prefs.getString("level", null),
						prefs.getString("department", null), prefs.getString("call", null),
						prefs.getString("location", null), prefs.getString("freeboard_Check", null)));
		Cursor me = new WordDBHelper(app).getReadableDatabase().rawQuery("SELECT ka_Level FROM kn_access", null);
		me.moveToFirst();
		// The local account row takes the new level too.
		assertEquals("2", me.getString(0));
		me.close();
	}

	@Test
	public void aHigherServerVersionShowsTheUpdateDialog() {
		server.settings.setProperty("notice", "");
		// A server version above the installed 1.0.0 shows the update dialog; declining it still
		// opens Tab.
		server.settings.setProperty("version", "1.0.1");
		logIn("이서연", "관원", "초등2부");
		start(DB_check.class);
		AlertDialog update = shownDialog();
		assertEquals("업데이트 확인", shadowOf(update).getTitle());
		press(update, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(Tab.class.getName(), nextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMemberWithStatusZeroGetsTheMessageDialog() {
		server.settings.setProperty("notice", "");
		Member m = logIn("이서연", "관원", "초등2부");
		// Status "0" shows the server's status text; confirming dials the school's phone and
		// closes the start screen.
		m.status = "0";
		m.statusText = "관장님의 승인을 기다리고 있습니다.";
		DB_check start = start(DB_check.class);
		AlertDialog message = shownDialog();
		assertEquals("메세지 창", shadowOf(message).getTitle());
		assertEquals(m.statusText, shadowOf(message).getMessage());
		press(message, AlertDialog.BUTTON_POSITIVE);
		Intent dial = nextStartedActivity();
		assertEquals("tel:" + server.setting("phone"), dial.getDataString());
		assertTrue(start.isFinishing());
	}

	@Test
	public void aSuspendedMemberGetsTheSuspensionDialog() {
		server.settings.setProperty("notice", "");
		// A suspended member gets the suspension notice and no screen is started.
		logIn("이서연", "관원", "초등2부").status = "suspended";
		start(DB_check.class);
		AlertDialog suspended = shownDialog();
		assertEquals("알림", shadowOf(suspended).getTitle());
		assertTrue(shadowOf(suspended).getMessage().toString().startsWith("회원님은 해당 원에 요청에 의해 사용이 중지"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tabHasFiveTabsAndArgSelectsOne() {
		Tab tab = start(Tab.class);
		assertEquals(5, tab.getTabWidget().getTabCount());
		// Without arg the first tab is current; tab4 hosts Life.
		assertEquals(0, tab.getTabHost().getCurrentTab());
		ShadowTabHost tabs = shadowOf(tab.getTabHost());
		assertEquals(Life.class.getName(),
				shadowOf(tabs.getSpecByTag("tab4")).getContentAsIntent().getComponent().getClassName());
		// arg n, passed as a string from 1 to 5, selects the tab tagged "tab" + n.
		for (int arg = 1; arg <= 5; arg++) {
			tab = start(Tab.class, new Intent(app, Tab.class).putExtra("arg", String.valueOf(arg)));
			assertEquals("tab" + arg, tab.getTabHost().getCurrentTabTag());
		}
	}
}
