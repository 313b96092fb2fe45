package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Gallery;
import android.widget.TabHost;

import dalvik.system.CloseGuard;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README "Start"): the school's server (stubs/server) runs, DB_check is launched on this phone
 * (Robolectric), and the screens it opens are followed as a user would go: the notice, the join with its form, and
 * the tabs, whose selected screen is started from Tab's intent. Each screen's activity and the texts on it are
 * printed. Not one of the tests: run it by name.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws ClassNotFoundException {
		CloseGuard.setReporter((message, allocation) -> { }); // the app leaves cursors open; no warnings here
		System.out.println("The school's server runs on 127.0.0.1:80 (" + server.setting("name") + ")");
		Activity screen = start(DB_check.class);
		show(screen);
		AlertDialog notice = shownDialog();
		show(notice);
		say("press 확인");
		press(notice, AlertDialog.BUTTON_POSITIVE);

		Join join = follow(Join.class);
		show(join);
		System.out.println("   gallery: " + ((Gallery) join.findViewById(R.id.gallery)).getCount() + " pictures of the intro board");
		say("type the join key " + server.setting("join_key") + " and press 확인");
		type(join, R.id.tx_key, server.setting("join_key"));
		click(join, R.id.bt_key);
		toast();
		show(join);
		say("tick 동의합니다. and press 다음");
		click(join, R.id.join_info);
		click(join, R.id.next_btn);
		show(join);
		say("type the name 김민준, pick the relation 학부모 and the class 초등1부");
		type(join, R.id.EditText01, "김민준");
		click(join, R.id.gd_tx);
		AlertDialog relations = shownDialog();
		show(relations);
		pick(relations, "학부모");
		click(join, R.id.dep_tx);
		AlertDialog classes = shownDialog();
		show(classes);
		pick(classes, "초등1부");
		show(join);
		say("press 가입");
		click(join, R.id.Button01);
		toast();
		System.out.println("The server's members: " + server.members.keySet() + " (" + server.log.size() + " requests)");

		show(follow(DB_check.class));
		notice = shownDialog();
		show(notice);
		say("press 확인");
		press(notice, AlertDialog.BUTTON_POSITIVE);

		Tab tab = follow(Tab.class);
		show(tab);
		TabHost tabs = tab.getTabHost();
		Intent content = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		System.out.println("   tab " + tabs.getCurrentTabTag() + " selected: " + content.getComponent().getShortClassName());
		say("the host does not embed the tab's screen: start it from Tab's intent");
		show(start(Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content));
	}

	private static void show(Activity screen) {
		System.out.println();
		System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getClass().getName() + ")");
		for (String text : texts(screen))
			System.out.println("   " + text.replaceAll("\\s+", " "));
	}

	private static void show(Dialog dialog) {
		System.out.println("   dialog: " + String.join(" | ", texts(dialog)).replaceAll("\\s+", " "));
	}

	private static void toast() {
		System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
	}

	private static void say(String action) {
		System.out.println("-> " + action);
	}
}
