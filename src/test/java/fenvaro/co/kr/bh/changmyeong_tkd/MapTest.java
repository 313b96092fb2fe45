/*
 * Robolectric tests of the school-vehicle screens (driving and watching) and of the map screens
 * for the school, a together-board post and an education place, run against the stub school
 * server. Each test logs a member in and reaches a screen through Life or starts it with an
 * intent. It then feeds the screen GPS fixes through the shadow LocationManager and checks both
 * the MapView overlays and what the server answers afterwards. A vehicle's number travels as the
 * m_mode of the server queries, with m_type 1. Background answers reach the screens through the
 * main looper, so most checks come after idle() or a waitFor.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.host.ShadowGeocoderWithPlaces;
import stubs.server.BoardEndpoints;
import stubs.server.Member;
import stubs.server.SchoolServer;

/** The vehicles (drive, watch), the school's and a post's location, an education place. */
public class MapTest extends AppTestBase {

	@Test
	public void aDriverPostsEachFixRegistersTheStopStopsPostingAndStartsAgain() {
		logIn("박사범", "사범님", "");
		Location_driver driver = openVehicle(R.id.driver, "차량 운행", "1호차", Location_driver.class);
		// Registered before any fix, so the reverse lookup of the first fix finds this place and
		// the screen can show its sub-locality and street on two lines.
		knownPlace(37.2801, 127.0402, "영통동", "청명로");

		// Turns driving on; only fixes that arrive while it is on are posted, as the third fix
		// below shows.
		click(driver, R.id.btn_drive_onoff);
		// Fix 1, at 20 s elapsed, is posted to the server and shown in the address line, the
		// latitude field and the vehicle marker.
		fix(37.2801, 127.0402, 1);
		assertEquals("37.2801,127.0402", ask("/m_bus_location.php?m_type=1&m_mode=1"));
		assertEquals("현재 위치:영통동\n청명로", text(driver, R.id.where));
		assertEquals("37.2801", text(driver, R.id.txt_lat));
		assertMarker(driver, Bus_Cycle.class, 37.2801, 127.0402, " 스쿨차량");

		// Registers the stop at the last fix; the server then answers the stop query with that
		// point and a third field of 0.
		click(driver, R.id.btn_bus_stop);
		assertEquals("정류장이 등록 되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals("37.2801,127.0402,0", ask("/m_gps_check.php?m_type=1&m_mode=1"));

		// Fix 2, 20 s later, replaces the posted position.
		fix(37.2831, 127.0442, 2);
		assertEquals("37.2831,127.0442", ask("/m_bus_location.php?m_type=1&m_mode=1"));
		// Driving off: fix 3 is neither posted nor shown, so the server and the latitude field
		// still hold fix 2.
		click(driver, R.id.btn_drive_onoff);
		fix(37.2871, 127.0482, 3);
		assertEquals("37.2831,127.0442", ask("/m_bus_location.php?m_type=1&m_mode=1"));
		assertEquals("37.2831", text(driver, R.id.txt_lat));

		// Turning driving on again resumes posting, starting with fix 4.
		click(driver, R.id.btn_drive_onoff);
		fix(37.2851, 127.0452, 4);
		assertEquals("37.2851,127.0452", ask("/m_bus_location.php?m_type=1&m_mode=1"));
		assertEquals("37.2851", text(driver, R.id.txt_lat));
	}

	@Test
	public void aDriverWhereNoAddressIsKnownDrivesOnAndBackWhenNotDrivingStopsTheGPS() {
		logIn("박사범", "사범님", "");
		Location_driver driver = openVehicle(R.id.driver, "차량 운행", "2호차", Location_driver.class);
		// No place is registered here, so the address line keeps its waiting text even though the
		// marker already sits at the fix.
		fix(37.2801, 127.0402, 1);
		assertMarker(driver, Bus_Cycle.class, 37.2801, 127.0402, " 스쿨차량");
		assertEquals("GPS수신 대기중입니다.", text(driver, R.id.where));

		// Back while not driving finishes the screen; a later fix leaves the marker at fix 1, so
		// location updates no longer reach it.
		driver.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(driver.isFinishing());
		fix(37.2831, 127.0442, 2);
		assertMarker(driver, Bus_Cycle.class, 37.2801, 127.0402, " 스쿨차량");
	}

	@Test
	public void lifeOpensWithoutItsProfileOrVehicleListAndTakesAVehicleWithoutAnEvent() {
		logIn("김민준", "학부모", "초등1부");
		// With no members the profile lookup fails, and with the vehicle list answering "error"
		// Life shows the refresh dialog checked below.
		server.members.clear();
		server.route("/m_bus_list.php", r -> "error");
		Life life = start(Life.class);
		AlertDialog failed = shownDialog();
		assertEquals("통신이 원활하지 않습니다. \n새로고침 버튼을 터치 해주세요.", shadowOf(failed).getTitle());
		ShadowToast.reset();
		// Tapping the school-bus button while the list is missing only shows a toast, and the
		// refresh dialog stays the latest dialog.
		click(life, R.id.school_bus);
		assertEquals("접속이 지연되었습니다. \n 다시한번 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(failed, ShadowDialog.getLatestDialog());

		// Rows are separated by <br> and read type,name,event; the second row's event is empty,
		// and the started intent carries it as an empty bis_event.
		server.route("/m_bus_list.php", r -> "1,1호차,0<br>2,2호차,");
		// The positive button reloads the list, now answered by the route above.
		press(failed, AlertDialog.BUTTON_POSITIVE);
		click(life, R.id.school_bus);
		pick(shownDialog(), "2호차");
		Intent watch = nextStartedActivity();
		assertEquals(Arrays.asList("2", ""), Arrays.asList(watch.getStringExtra("bis_type"), watch.getStringExtra("bis_event")));
	}

	@Test
	public void watchingChangesTheMapOnTheMainThreadAndStopsAskingWhenTheScreenCloses() throws InterruptedException {
		logIn("김민준", "학부모", "초등1부");
		CountDownLatch opened = new CountDownLatch(1);
		// The route blocks on the latch, so the first answer can only come after setup() has
		// returned and countDown() has run; had the request run on the main thread, setup() would
		// never return.
		server.route("/m_bus_location.php", r -> {
			try {
				opened.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return "37.2713,127.0156";
		});
		ActivityController<Location_User> watch = Robolectric.buildActivity(Location_User.class, vehicle("2")).setup();
		opened.countDown();
		// Opens an 11 s window measured from just after the first request is released.
		long asked = System.currentTimeMillis();
		// Gives the background request time to finish; the overlays stay empty because its result
		// waits on the main looper until idle() runs it.
		Thread.sleep(500);
		assertEquals(Arrays.asList(), ((MapView) watch.get().findViewById(R.id.mapview)).getOverlays());
		idle();
		assertMarker(watch.get(), Bus_Cycle.class, 37.2713, 127.0156, "샘플도장차량");

		// Once the screen is closed, the polling has to stop: within the window only one m_mode=2
		// request may be logged, each log entry being the path followed by its parameter map.
		watch.pause().stop().destroy();
		// Sleeps for the rest of the window; for example, if 600 ms have passed since the request,
		// it sleeps 10 400 ms.
		Thread.sleep(asked + 11000 - System.currentTimeMillis());
		assertEquals(1, Collections.frequency(server.log, "/m_bus_location.php?{m_type=1, m_mode=2}"));
	}

	@Test
	public void aMemberWatchingAVehicleSeesWhereItsDriverIsAndItsStop() {
		logIn("김민준", "학부모", "초등1부");
		// Posts vehicle 1's position as the driver's phone would, before the watcher opens.
		post("/bus_location_set.php", "m_type=1&m_mode=1&m_lat=37.2688&m_long=127.0321");
		Location_User watch = openVehicle(R.id.school_bus, "차량 조회", "1호차", Location_User.class);

		MapView map = (MapView) watch.findViewById(R.id.mapview);
		// The position comes from a background request, so the test waits for the overlay before
		// checking it.
		waitFor("the vehicle on the map", () -> overlay(watch, Bus_Cycle.class) != null);
		assertMarker(watch, Bus_Cycle.class, 37.2688, 127.0321, "샘플도장차량");
		assertEquals("차량위치", overlay(watch, Bus_Cycle.class).getItem(0).getTitle());
		// The second overlay is vehicle 1's stop, a point the server holds, not the posted
		// position.
		assertMarker(watch, Location_User.InterestingLocations.class, 37.2651, 127.0302, "My Place");
		assertEquals(overlay(watch, Bus_Cycle.class).getItem(0).getPoint(), map.getMapCenter());
	}

	@Test
	public void aVehicleWithAShowLimitShowsOnlyNearItsStop() {
		logIn("김민준", "학부모", "초등1부");
		// Vehicle 3's position is about 0.0126° of latitude (roughly 1.4 km) north of its stop at
		// 37.2580, and the app answers with the no-vehicle notice and the stop alone.
		post("/bus_location_set.php", "m_type=1&m_mode=3&m_lat=37.2706&m_long=127.0350");
		Location_User far = openVehicle(R.id.school_bus, "차량 조회", "3호차", Location_User.class);
		waitFor("the notice", () -> "주변에 차량이 없습니다.\n 잠시 후 확인 하세요".equals(ShadowToast.getTextOfLatestToast()));
		waitFor("the stop alone", () -> overlay(far, Location_User.InterestingLocations.class) != null);
		// Only the stop's overlay is on the map; no Bus_Cycle overlay was added.
		assertEquals(1, ((MapView) far.findViewById(R.id.mapview)).getOverlays().size());
		assertMarker(far, Location_User.InterestingLocations.class, 37.2580, 127.0350, "My Place");

		// Now only 0.00108° (about 120 m) north of the stop, and a new screen reading it shows the
		// vehicle marker.
		post("/bus_location_set.php", "m_type=1&m_mode=3&m_lat=37.25908&m_long=127.0350");
		Location_User near = start(Location_User.class, vehicle("3"));
		waitFor("the vehicle on the map", () -> overlay(near, Bus_Cycle.class) != null);
		assertMarker(near, Bus_Cycle.class, 37.25908, 127.0350, "샘플도장차량");
		assertMarker(near, Location_User.InterestingLocations.class, 37.2580, 127.0350, "My Place");
	}

	@Test
	public void lifesMapButtonShowsTheSchoolWithItsName() {
		logIn("김민준", "학부모", "초등1부");
		Life life = start(Life.class);
		click(life, R.id.btn_icon_map);
		kid_location school = follow(kid_location.class);
		// The school's name, latitude and longitude come from the stub server's settings, so the
		// test follows whatever values it holds.
		assertEquals("현재 위치 : " + server.setting("name"), text(school, R.id.where));
		double lat = Double.parseDouble(server.setting("lat")), lng = Double.parseDouble(server.setting("lon"));
		assertMarker(school, Bus_Cycle.class, lat, lng, server.setting("name"));
	}

	@Test
	public void aTogetherPostsMapButtonShowsWhereItIs() {
		Member me = logIn("김민준", "학부모", "초등1부");
		BoardEndpoints.Post p = BoardEndpoints.board(server, 11).add(me.code, me.name, "전체", SchoolServer.now(),
				"수원천 쓰레기 줍기 모임", "0", "", null);
		// Gives the post a position, stored as strings the way the server keeps them.
		p.lat = "37.2795";
		p.lon = "127.019";
		// The geocoder place lies 0.0001° off the post's point on both axes, yet the lookup for
		// the post's point still yields it.
		knownPlace(37.2796, 127.0191, "남창동", "수원천로");
		Life life = start(Life.class);
		click(life, R.id.bt_together);
		View_together board = follow(View_together.class);
		shadowOf((ListView) board.findViewById(R.id.ListView01)).performItemClick(0);
		Write_reply post = follow(Write_reply.class);
		click(post, R.id.map);
		kid_location where = follow(kid_location.class);
		// The shown text is the registered address line without its first word.
		assertEquals("경기도 수원시 남창동 수원천로", text(where, R.id.where));
		// The marker sits at the post's own point, not at the geocoder place, and its snippet is
		// the post's title.
		assertMarker(where, Bus_Cycle.class, 37.2795, 127.019, "수원천 쓰레기 줍기 모임");
	}

	@Test
	public void anEducationPlaceShowsItsMarkerAndItsPage() throws ReflectiveOperationException {
		logIn("김민준", "학부모", "초등1부");
		Life life = start(Life.class);
		click(life, R.id.btn_life_info);
		View_edu_list places = follow(View_edu_list.class);
		ListView list = (ListView) places.findViewById(R.id.list);
		// The list fills from a background request; the server has three places.
		waitFor("the places", () -> list.getAdapter().getCount() == 3);

		// For the first place, the positive button opens its page directly, and that page keeps
		// its media row hidden.
		shadowOf(list).performItemClick(0);
		press(shownDialog(), AlertDialog.BUTTON_POSITIVE);
		PR_view kids = follow(PR_view.class);
		assertEquals("http://haenim-kids.vendor.example/notification/edu_info/m_view.php",
				shadowOf((WebView) kids.findViewById(R.id.web_pr)).getLastLoadedUrl());
		assertEquals(View.GONE, kids.findViewById(R.id.RelativeLayout02).getVisibility());

		shadowOf(list).performItemClick(1);
		AlertDialog choice = shownDialog();
		assertEquals("바른수학학원의 소개 및 위치정보를 보시겠습니까?", shadowOf(choice).getMessage().toString());
		// The neutral button opens the place's map instead of its page.
		press(choice, AlertDialog.BUTTON_NEUTRAL);
		View_info_location where = follow(View_info_location.class);
		MapView map = (MapView) where.findViewById(R.id.mapview);
		// The map opens at zoom 18 and is centred on a single marker whose snippet is "t" and
		// whose title is the place's name.
		assertEquals(18, map.getZoomLevel());
		assertMarker(where, View_info_location.SitesOverlay.class, 37.2622, 127.0255, "t");
		OverlayItem school = overlay(where, View_info_location.SitesOverlay.class).getItem(0);
		assertEquals("바른수학학원", school.getTitle());
		assertEquals(school.getPoint(), map.getMapCenter());

		// Tapping the marker asks again, and the positive answer opens the place's page, this time
		// with its media row shown.
		overlay(where, View_info_location.SitesOverlay.class).onTap(school.getPoint(), map);
		AlertDialog intro = shownDialog();
		assertEquals("소개 내용을 보시겠습니까?", shadowOf(intro).getMessage().toString());
		press(intro, AlertDialog.BUTTON_POSITIVE);
		PR_view page = follow(PR_view.class);
		assertEquals("http://bareun-edu.vendor.example/notification/edu_info/m_view.php",
				shadowOf((WebView) page.findViewById(R.id.web_pr)).getLastLoadedUrl());
		assertEquals("바른수학학원 홍보영상", text(page, R.id.media_txt));
		assertEquals(View.VISIBLE, page.findViewById(R.id.RelativeLayout02).getVisibility());

		// Left for the page, the map stops following the compass and the position, and follows them again on return.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(where);
		assertEquals(Arrays.asList(false, false), tracking(where));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(where);
		assertEquals(Arrays.asList(true, true), tracking(where));
	}

	/** Whether the screen's own-position overlay follows the compass and the position (the stand-in's switches). */
	private static List<Boolean> tracking(View_info_location screen) throws ReflectiveOperationException {
		List<Boolean> on = new ArrayList<Boolean>();
		for (String what : new String[] { "compass", "myLocation" }) {
			// Reads private boolean fields by reflection, compass first and then myLocation; a
			// missing field makes getDeclaredField throw NoSuchFieldException, which the throws
			// clause passes on.
			Field f = MyLocationOverlay.class.getDeclaredField(what);
			f.setAccessible(true);
			on.add(f.getBoolean(screen.myLocationOverlay));
		}
		return on;
	}

	@Test
	public void watchingNeedsAMemberTheSchoolKnowsAndOneOfItsVehicles() {
		logIn("김민준", "학부모", "초등1부");
		// Vehicle 9 is not one of the school's vehicles, so the screen shows a toast and finishes
		// at once.
		Location_User noSuchVehicle = start(Location_User.class, vehicle("9"));
		assertEquals("차량정보가 없습니다. \n다시 한번 확인해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(noSuchVehicle.isFinishing());

		// With no members even a known vehicle is refused.
		server.members.clear();
		assertTrue(start(Location_User.class, vehicle("1")).isFinishing());
	}

	@Test
	public void drivingNeedsOneOfTheSchoolsVehicles() {
		logIn("박사범", "사범님", "");
		// The driver screen refuses an unknown vehicle the same way the watcher does.
		Location_driver noSuchVehicle = start(Location_driver.class, vehicle("9"));
		assertEquals("차량정보가 없습니다. \n다시 한번 확인해주세요.", ShadowToast.getTextOfLatestToast());
		assertTrue(noSuchVehicle.isFinishing());
	}

	@Test
	public void aPositionNoLongerCurrentShowsNoVehicle() throws InterruptedException {
		logIn("김민준", "학부모", "초등1부");
		post("/bus_location_set.php", "m_type=1&m_mode=1&m_lat=37.2688&m_long=127.0321");
		// A bus_fresh of 0 marks the stored position as no longer current, so the watcher must
		// leave the map empty.
		server.settings.setProperty("bus_fresh", "0");
		Location_User watch = start(Location_User.class, vehicle("1"));
		// Waits for vehicle 1's query to be logged, then sleeps so its answer can be posted before
		// idle() runs it.
		waitFor("a look for the vehicle", () -> server.log.contains("/m_bus_location.php?{m_type=1, m_mode=1}"));
		Thread.sleep(500);
		idle();
		assertEquals(Arrays.asList(), ((MapView) watch.findViewById(R.id.mapview)).getOverlays());
	}

	@Test
	public void aStopNeedsAFix() {
		logIn("박사범", "사범님", "");
		Location_driver driver = openVehicle(R.id.driver, "차량 운행", "2호차", Location_driver.class);
		// No fix has arrived, so there is no point to register and the app shows the delay toast.
		click(driver, R.id.btn_bus_stop);
		assertEquals("접속이 지연되었습니다. \n 다시한번 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		// The server's stop for vehicle 2 is still the record it held before, not a driver
		// position.
		assertEquals("37.2712,127.0155,500", ask("/m_gps_check.php?m_type=1&m_mode=2"));
	}

	/** From Life, the vehicle list of this button, this vehicle picked: the screen it opens. */
	private <T extends Activity> T openVehicle(int button, String title, String vehicle, Class<T> screen) {
		// Gives each of the three sounds a length of 1000 ms and no preparation delay; the shadow
		// MediaPlayer rejects data sources it has no info for.
		for (int sound : new int[] { R.raw.gps, R.raw.bus_start, R.raw.bus_stop })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
					new ShadowMediaPlayer.MediaInfo(1000, 0));
		Life life = start(Life.class);
		// The vehicle list loads in the background; a click before it arrives only shows a toast,
		// as the Life test above shows.
		waitFor("the vehicle list", () -> server.log.contains("/m_bus_list.php"));
		click(life, button);
		AlertDialog list = shownDialog();
		assertEquals(title, shadowOf(list).getTitle());
		// The stub server knows these three vehicles, in this order.
		assertEquals(Arrays.asList("1호차", "2호차", "3호차"), items(list));
		pick(list, vehicle);
		return follow(screen);
	}

	private static Intent vehicle(String type) {
		// bis_type is the vehicle number that the screens send as m_mode, so vehicle("2") queries
		// with m_mode=2.
		return new Intent().putExtra("bis_type", type).putExtra("bis_name", "차량").putExtra("bis_mode", "1")
				.putExtra("bis_event", "0");
	}

	/** A GPS fix, the n-th of the test (each 20 s after the one before). */
	private void fix(double lat, double lng, int n) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(5);
		fix.setTime(System.currentTimeMillis());
		// Elapsed time of n × 20 s in nanoseconds; the long literal keeps the product from
		// overflowing an int, so n = 3 gives 60 000 000 000 ns.
		fix.setElapsedRealtimeNanos(n * 20_000_000_000L);
		// The shadow hands the fix to the registered listeners, and idle() runs what they post to
		// the main thread.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	private static void knownPlace(double lat, double lng, String subLocality, String thoroughfare) {
		Address place = new Address(Locale.KOREA);
		place.setLatitude(lat);
		place.setLongitude(lng);
		place.setSubLocality(subLocality);
		place.setThoroughfare(thoroughfare);
		place.setAddressLine(0, "대한민국 경기도 수원시 " + subLocality + " " + thoroughfare);
		ShadowGeocoderWithPlaces.addPlace(place);
	}

	/** The first overlay of this class on the screen's map, or null. */
	private static <O extends ItemizedOverlay<OverlayItem>> O overlay(Activity screen, Class<O> type) {
		// Returns the first match in overlay order; the null result lets waitFor conditions keep
		// polling until the screen adds one.
		for (Overlay o : ((MapView) screen.findViewById(R.id.mapview)).getOverlays()) {
			if (type.isInstance(o))
				return type.cast(o);
		}
		return null;
	}

	/** The map holds exactly one overlay of this class, with one marker here. */
	private static void assertMarker(Activity screen, Class<? extends ItemizedOverlay<OverlayItem>> type, double lat,
			double lng, String snippet) {
		// Counting first makes a second overlay of the same class fail the test, which overlay()
		// alone would hide.
		long count = ((MapView) screen.findViewById(R.id.mapview)).getOverlays().stream().filter(type::isInstance).count();
		assertEquals(1, count);
		ItemizedOverlay<OverlayItem> markers = overlay(screen, type);
		assertEquals(1, markers.size());
		OverlayItem item = markers.getItem(0);
		// GeoPoint holds whole microdegrees: the degrees times 1e6, truncated by the int cast, so
		// 37.2801 becomes about 37 280 100.
		assertEquals(new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6)), item.getPoint());
		assertEquals(snippet, item.getSnippet());
	}

	/** A form posted to the server as a phone of the school would post it. */
	private static void post(String path, String form) {
		try {
			// func_opt.k_html is the server base the app itself loads, as the pad's site test
			// shows.
			HttpURLConnection c = (HttpURLConnection) new URL(func_opt.k_html + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				// The form is encoded as ISO-8859-1, so a character outside that set would be sent
				// as '?'; the forms posted here are plain ASCII.
				out.write(form.getBytes(StandardCharsets.ISO_8859_1));
			}
			// Any status but 200 fails the test; an IOException is rethrown as an AssertionError,
			// so callers need no throws clause.
			assertEquals(200, c.getResponseCode());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
