package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.host.ShadowGeocoderWithPlaces;
import stubs.server.Member;
import stubs.server.SchoolServer;

/**
 * What every test of the app starts from: the school's server (stubs/server) running and reset, this phone with a
 * phone number, and helpers to put a member on the server and on the phone, to wait for the app's background
 * threads, and to follow the screens and dialogs the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The phone number this phone reports (TelephonyManager.getLine1Number). */
	public static final String PHONE = "+821055512345";

	protected SchoolServer server;
	protected Application app;

	@Before
	public void startSchoolServer() {
		server = SchoolServer.get();
		server.reset();
		ShadowGeocoderWithPlaces.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE);
		func_opt.backKeyClick = 0;
	}

	/** A member of the school on the server, joined with this relation (학부모, 관원, 사범님, ...) and class. */
	protected Member addMember(String name, String grade, String department) {
		Member m = new Member();
		m.code = server.newCode();
		m.name = name;
		m.phone = "010" + m.code + "0000";
		m.grade = grade;
		m.department = department;
		m.level = Member.levelOf(grade);
		m.token = "token-" + m.code;
		server.members.put(m.code, m);
		return m;
	}

	/**
	 * A member on the server who is also the one logged in on this phone, as Join and DB_check leave it: the
	 * kn_access row and the prefs "PrefName". Any screen can then be started directly.
	 */
	protected Member logIn(String name, String grade, String department) {
		Member m = addMember(name, grade, department);
		m.phone = PHONE.replace("+82", "0");
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		db.execSQL("INSERT INTO kn_access (ka_Code, ka_PH, ka_Device, ka_Name, ka_flag, ka_Department, ka_Grade, ka_Level)"
				+ " VALUES (?,?,?,?,0,?,?,?)", new Object[] { m.code, m.phone, null, m.name, m.department, m.grade, m.level });
		db.close();
		String version;
		try {
			version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		SharedPreferences.Editor prefs = app.getSharedPreferences("PrefName", Context.MODE_PRIVATE).edit();
		prefs.putString("grade", m.grade).putString("img_bg", "0").putString("ring_bg", "0");
		prefs.putString("reply", server.setting("reply")).putString("msg", server.setting("msg"));
		prefs.putString("level", m.level).putString("code", m.code).putString("department", m.department);
		prefs.putString("name", m.name).putString("call", server.setting("phone"));
		prefs.putString("location", server.setting("lat") + "," + server.setting("lon"));
		prefs.putString("webversion", server.setting("version")).putString("thisversion", version);
		prefs.putString("other_dep", server.setting("classes")).putString("view_check", server.setting("view_check"));
		prefs.putString("bus_checkan", server.setting("bus_checkan"));
		prefs.putString("admin_bar_color", server.setting("admin_bar_color"));
		prefs.putString("say_setting", server.setting("say_setting"));
		prefs.putString("freeboard_Check", server.setting("freeboard"));
		prefs.commit();
		func_opt.admin_bar_color = server.setting("admin_bar_color");
		return m;
	}

	/** The member in this phone's friend list (kn_list) as People_search's 친구 등록 stores him: mode 1 friend, 2 blocked. */
	protected void befriend(Member m, int mode) {
		SQLiteDatabase db = new WordDBHelper(app).getWritableDatabase();
		db.execSQL("INSERT INTO kn_list (kl_Acode, kl_Name, kl_PH, kl_Udate, kl_Memo, kl_Mode, kl_Section, kl_Grade, kl_Department)"
				+ " VALUES (?,?,?,?,?,?,?,?,?)", new Object[] { m.code, m.name, m.phone, m.updated, m.memo, mode, m.section, m.grade, m.department });
		db.close();
	}

	/** What the school's server answers, as the app reads it. */
	protected static String ask(String pathAndQuery) {
		return func_opt.DownloadHtml(func_opt.k_html + pathAndQuery).trim();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs what the app posted to the main thread. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits (10 s at most) until the condition holds, running the main thread meanwhile, as the app's threads need. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("waited 10 s for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen the app started (waiting for it), taken off the list of started activities. */
	protected Intent nextStartedActivity() {
		waitFor("a started activity", () -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Starts a screen as the system would: created, started, resumed and visible. */
	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** Taps the view with this id and runs what the tap posted. */
	protected static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Types this text into the field with this id. */
	/** Clicks while the school's address points at a closed port, so every request the click makes fails. */
	protected static void clickWithTheSchoolOutOfReach(Activity screen, int id) {
		String school = func_opt.k_html;
		func_opt.k_html = "http://127.0.0.1:9";
		try {
			click(screen, id);
		} finally {
			func_opt.k_html = school;
		}
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Follows the app to the next screen it started, which must be of this class. */
	protected <T extends Activity> T follow(Class<T> screen) {
		Intent intent = nextStartedActivity();
		if (!screen.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + screen.getName() + ", the app started " + intent);
		return start(screen, intent);
	}

	/** The dialog the app shows (waiting for it), or fails. */
	protected static AlertDialog shownDialog() {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses the dialog's button (AlertDialog.BUTTON_POSITIVE, ...) and runs what it posted. */
	protected static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Picks the item with this text in a list dialog. */
	protected static void pick(AlertDialog dialog, String item) {
		Adapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(String.valueOf(items.getItem(i)))) {
				shadowOf(dialog).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " is not in the list " + items(dialog));
	}

	/** The items of a list dialog. */
	protected static List<String> items(AlertDialog dialog) {
		List<String> list = new ArrayList<String>();
		Adapter items = dialog.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			list.add(String.valueOf(items.getItem(i)));
		return list;
	}

	/** The texts a user sees on the screen (an empty field shows its hint in brackets, a password stars). */
	protected static List<String> texts(Activity screen) {
		return texts(screen.getWindow().getDecorView());
	}

	protected static List<String> texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	private static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().toString().trim();
			if (text.getTransformationMethod() instanceof PasswordTransformationMethod)
				shown = shown.replaceAll(".", "*");
			if (shown.isEmpty() && text.getHint() != null)
				shown = "[" + text.getHint() + "]";
			if (!shown.isEmpty())
				texts.add(shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	/** Puts the phone's media store on the host, as far as the camera path needs it. */
	protected static void installMediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The phone's media store, as far as the camera asks it: a file the camera is to write (a file: Uri, which Android
	 * has scanned for an app of a low target SDK) is scanned as itself.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

}
