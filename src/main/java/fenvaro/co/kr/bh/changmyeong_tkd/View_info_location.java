/*
 * Shows one place on a Google map, together with the user's own location and compass, using the
 * comma-separated msg extra. chkStatus reads the place's kind, title and coordinates from that
 * string. It then picks a marker icon by kind, adds a single-item SitesOverlay and animates the
 * map to the point. Tapping the marker asks whether to open PR_view, which receives the same msg
 * string. Location and compass are turned off in onPause and on the back key, and back on in
 * onResume.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class View_info_location extends MapActivity {
	WebView ad_kn;
	InputMethodManager mImm;
	private MapView myMapView;
	private MapController mapController;
	MyLocationOverlay myLocationOverlay;
	double px = 0;
	double py = 0;
	Drawable marker, marker1;
	boolean net;
	String[] arr_list = null;
	String[] arr_data = null;
	int idx = 0;
	String out_pt_x;
	String out_pt_y;
	float pitch = 0;
	float roll = 0;
	float heading = 0;
	Cursor c, c2, c3;
	String[] loc;
	String blist;
	Vibrator vibe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_driver);
		mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		this.chkStatus();
	}

	/**
	 * msg must hold at least five comma fields: field 1 is the kind, 2 the marker title, 3 the
	 * latitude and 4 the longitude, both parsed with Double.valueOf.
	 */
	void chkStatus() {
		RelativeLayout Rray = (RelativeLayout) findViewById(R.id.Rray);
		LinearLayout Lray = (LinearLayout) findViewById(R.id.layout1);
		Rray.setVisibility(View.GONE);
		Lray.setVisibility(View.GONE);
		myMapView = (MapView) findViewById(R.id.mapview);
		// 지도 설정 ( 지도/위성/버튼컨트롤러 )
		myMapView.setSatellite(false);
		myMapView.setBuiltInZoomControls(true);
		mapController = myMapView.getController();
		mapController.setZoom(18);
		List<Overlay> mapOverlays = myMapView.getOverlays();

		myLocationOverlay = new MyLocationOverlay(this, myMapView);
		myMapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		mapOverlays.add(myLocationOverlay);

		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		Intent intent = new Intent(getIntent());
		blist = intent.getStringExtra("msg");
		loc = blist.split(",");
		px = Double.valueOf(loc[3]);
		py = Double.valueOf(loc[4]);

		// 종류에 따라 마커 그림 선택
		if (loc[1].equals("kid")) {
			marker = getResources().getDrawable(R.drawable.icon_kid);
		} else if (loc[1].endsWith("tkd")) {
			marker = getResources().getDrawable(R.drawable.icon_tkd);
		} else if (loc[1].endsWith("cpn")) {
			marker = getResources().getDrawable(R.drawable.icon_cpn);
		} else if (loc[1].endsWith("edu")) {
			marker = getResources().getDrawable(R.drawable.icon_edu);
		}

		placeMarker(px, py, marker, loc[2], "t");

		// GeoPoint takes integer microdegrees, so e.g. 37.5 becomes 37500000; the cast truncates
		// any finer digits.
		GeoPoint p = new GeoPoint(((int) (px * 1000000)),
				((int) (py * 1000000)));
		mapController.animateTo(p);

	}

	// 좌표를 GeoPoint로 변환
	private GeoPoint getPoint(double lat, double lon) {
		// The same microdegree conversion as in chkStatus, used for the overlay item.
		return (new GeoPoint((int) (lat * 1000000.0), (int) (lon * 1000000.0)));
	}

	// =============================================
	// 마커 클래스
	// =============================================
	public class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Holds the one item added in the constructor; size and createItem serve ItemizedOverlay
		 * from this list.
		 */
		private List<OverlayItem> items = new ArrayList<OverlayItem>();
		private Drawable marker = null;

		public SitesOverlay(Drawable marker, double markerLatitude,
				double markerLongitude, String url, String addr) {
			super(marker);
			this.marker = marker;
			items.add(new OverlayItem(getPoint(markerLatitude, markerLongitude),
					url, addr));

			// populate() must run after the item is added so ItemizedOverlay reads it through size
			// and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return (items.get(i));
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			// Moves the drawable's bounds so its bottom centre sits on the point. Because it comes
			// after super.draw, it takes effect from the next draw; the first uses the bounds set
			// in placeMarker.
			boundCenterBottom(marker);
		}

		@Override
		protected boolean onTap(int i) {
			OverlayItem layItem = items.get(i);
			onShowDialog(layItem);

			// Returning true marks the tap as handled by this overlay.
			return true;
		}

		public int size() {
			return (items.size());
		}
	}

	// =============================================
	// UI-MAP
	// =============================================
	private void placeMarker(double markerLatitude, double markerLongitude,
			Drawable marker, String url, String addr) {
		// Bounds must be set before the drawable reaches the overlay; the url argument becomes the
		// item title shown in the dialog.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		myMapView.getOverlays().add(
				new SitesOverlay(marker, markerLatitude, markerLongitude, url,
						addr));
	}

	protected boolean isLocationDisplayed() {

		return super.isLocationDisplayed();
	}

	private void onShowDialog(OverlayItem aItem) {
		// Built with the map view's context; choosing yes passes the whole msg extra on to
		// PR_view.
		new AlertDialog.Builder(myMapView.getContext())
				.setTitle(aItem.getTitle())
				.setMessage("소개 내용을 보시겠습니까?")
				.setPositiveButton("예",
					    new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        	Intent its = new Intent(
										View_info_location.this,
										PR_view.class);
								its.putExtra("msg", blist);
								startActivity(its);			        	
					        }
					    }
					)
				.setNegativeButton("아니오", null)
				.show();
	
	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn, which MapActivity requires subclasses to report.
		return false;
	}

	// 화면을 떠나면 나침반과 위치 수신을 끄고, 돌아오면 다시 켠다
	@Override
	protected void onPause() {
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
	}

	// 뒤로가기 키를 눌렀을 때
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back turns off compass and location updates and finishes, then still passes the key to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myLocationOverlay.disableCompass();
			myLocationOverlay.disableMyLocation();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
