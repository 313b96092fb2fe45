/*
 * Shows one location on a Google map, chosen by the "life" intent extra. Mode "1" reads a saved
 * "lat,lng" pair from preferences, and mode "2" takes "lat,lng,name" from the arr_map extra.
 * onCreate parses the coordinates into px/py, then way_start draws the marker and calls geo, which
 * replaces the header text with the reverse-geocoded address. The handler and map_point redraw the
 * map around the bus position held in latB/lngB. The back key either closes the screen at once or,
 * while driving_flag is nonzero, needs a second press within two seconds.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;

public class kid_location extends MapActivity {

	private MapController mapController;
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	/**
	 * Static handle to the current instance, assigned in onCreate, through which other classes can
	 * reach this activity.
	 */
	public static Context mc;
	WordDBHelper mHelper;
	String lat_s, lng_s, get_msg, arr_map, mapname, bus_where;
	String bestProvider;
	Bus_Cycle itemizedoverlay;
	String my_Code, k_mode, my_level, bis_event, bis_name, bis_mode, bis_type;

	ProgressDialog dialog;
	String get_msg_arr[];
	List<Overlay> mapOverlays;
	Button d;
	TextView tx;

	OverlayItem overlayitem;
	GeoPoint point, point2;

	// 현재 자신의 위치 값.
	double latPoint = 0;
	double lngPoint = 0;

	// 마커 위치값.
	double px = 0;
	/**
	 * Throughout, px serves as latitude and py as longitude in degrees; for GeoPoint they are
	 * scaled to microdegrees, e.g. 37.5 becomes 37500000.
	 */
	double py = 0;

	// 버스 최종 위치 값.
	double latB = 0;
	double lngB = 0;
	int driving_flag = 0;
	int gps_check = 0;
	int gps_Distance = 0;
	int g_flag = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_driver);
		// Blocking download of the school name; "<br>" breaks in the response become spaces, and
		// geo later overwrites this label once an address is found.
		String name = func_opt.DownloadHtml(func_opt.k_html + "/m_school_name.php").trim()
				.replace("<br>", " ");
		Log.e("name", name);
		tx = (TextView) findViewById(R.id.where);
		tx.setText("현재 위치 : " + name);
		mc = this;
		ImageView img_vis=(ImageView) findViewById(R.id.img_vis);
		img_vis.setVisibility(View.VISIBLE);
		// 위치 정보 얻어 오기
		Intent intent = new Intent(getIntent());
		Log.e("zzzzzzzzzzzzzzzzz",intent.getStringExtra("life"));
		get_msg = intent.getStringExtra("life");
		arr_map = intent.getStringExtra("arr_map");

		// Mode "1" expects the preference "location" as "lat,lng"; mode "2" expects arr_map as
		// "lat,lng,name", e.g. "37.5,127.0,Gym" gives px 37.5, py 127.0 and mapname "Gym". Any
		// other mode leaves px and py at 0.
		if (get_msg.equals("1")) {
			SharedPreferences prefs = getSharedPreferences("PrefName",
					MODE_PRIVATE);
			String location = prefs.getString("location", null);
			String[] loc = location.split(",");
			px = Double.valueOf(loc[0]);
			py = Double.valueOf(loc[1]);
		} else if (get_msg.equals("2")) {
			String arr_map1[] = arr_map.split(",");
			Log.e("arr_map1", arr_map1[0] + "--" + arr_map1[1] + "--"
					+ arr_map1[2]);
			px = Double.valueOf(arr_map1[0]);
			py = Double.valueOf(arr_map1[1]);
			mapname = arr_map1[2];
		}
		way_start();
	}

	public void way_start() {
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(17);
		mapView.getOverlays().clear();
      
		mapOverlays = mapView.getOverlays();

		Drawable drawable = this.getResources().getDrawable(R.drawable.icon_this1);

		// This local overlay shadows the itemizedoverlay field, which stays null; the single
		// item's title is the app name in mode "1" and mapname in mode "2".
		Bus_Cycle itemizedoverlay = new Bus_Cycle(drawable, this);
		point = new GeoPoint((int) (px * 1E6), (int) (py * 1E6));

		if (get_msg.equals("1"))
			overlayitem = new OverlayItem(point, null, func_opt.k_name);
		else if (get_msg.equals("2"))
			overlayitem = new OverlayItem(point, null, mapname);

		itemizedoverlay.addOverlay(overlayitem);// 겹쳐두기 .
		mapOverlays.add(itemizedoverlay); // 오버레이값 전부 등록해주기 .
		mapController.animateTo(point);
		  geo();
	}

	
	  /**
	   * Appends, without clearing, a one-item overlay at the given microdegree coordinates; the
	   * bounds are set so ItemizedOverlay has an area to draw the icon in.
	   */
	  private void placeMarker(int LatitudeE6, int LongitudeE6) {        
	        Drawable marker=getResources().getDrawable(android.R.drawable.ic_menu_myplaces);         
	        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());         
	        mapView.getOverlays().add(new InterestingLocations(marker, LatitudeE6, LongitudeE6));    
	    }

	
	/**
	 * Forwards a bus position to the Location_User screen through its static mc field, so that
	 * screen's mc must already be assigned.
	 */
	public void bus_info(double lat, double lng) {
		Location_User screen = (Location_User) Location_User.mc;
		screen.bus_par(lat, lng);

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Code 0 reverse-geocodes px/py but only resets the label to its bare prefix; code 1
			// empties the map and tells the user no bus is nearby; code 2 redraws only the bus
			// marker at latB/lngB and keeps that point in point2.
			if (msg.what == 0) {
				 Geocoder gcK = new Geocoder(getBaseContext(), Locale.KOREA);
	 	          try {
					 List<Address> addressesK = gcK.getFromLocation(px, py, 1);
					    Address addressK = addressesK.get(0);
					    tx.setText("현재 위치 :");
				  
				} catch (IOException e) {
					e.printStackTrace();
				}
		      
			    
			} else if (msg.what == 1) {

				
				mapView.getOverlays().clear();
				Toast.makeText(kid_location.this,
						"주변에 버스가 없습니다.\n 잠시 후 확인 하세요", 50).show();

			} else if (msg.what == 2) {
				mapView.getOverlays().clear();
				placeMarker((int) (latB * 1E6),(int) (lngB * 1E6));
				
				point2 = new GeoPoint((int) (latB * 1E6), (int) (lngB * 1E6));
			}

		}
	};

	public void map_point() {

		// Rebuilds the map from scratch; the bus marker is added before the Bus_Cycle overlay, so
		// the Bus_Cycle item at px/py paints on top because overlays draw in list order.
		mapView.getOverlays().clear();

		mapOverlays = mapView.getOverlays();

		Drawable drawable = this.getResources().getDrawable(R.drawable.icon_this1);

		Bus_Cycle itemizedoverlay = new Bus_Cycle(drawable, this);
		point = new GeoPoint((int) (px * 1E6), (int) (py * 1E6));

		OverlayItem overlayitem = new OverlayItem(point, "버스위치", func_opt.k_name
				+ "버스");
		
		placeMarker((int) (latB * 1E6),(int) (lngB * 1E6));
		itemizedoverlay.addOverlay(overlayitem);// 겹쳐두기 .
		mapOverlays.add(itemizedoverlay); // 오버레이값 전부 등록해주기 .
		point2 = new GeoPoint((int) (latB * 1E6), (int) (lngB * 1E6));

	}

	public void geo() {
		Geocoder gcK = new Geocoder(getBaseContext(), Locale.KOREA);

		try {
			// Asks for at most one result, with px as latitude and py as longitude.
			List<Address> addressesK = gcK.getFromLocation(px, py, 1);
			// 주소를 찾지 못하면 표시를 그대로 둔다
			if (addressesK == null || addressesK.isEmpty()) {
				return;
			}
			Address addressK = addressesK.get(0);
			// Strips the country prefix "대한민국 " so only the local part of the address is shown.
			tx.setText(addressK.getAddressLine(0).replace("대한민국 ", ""));

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Required by MapActivity; no route is drawn on this screen.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Exiting needs two presses within 2000 ms: the first sets backKeyClick to 1, stores
			// the time and starts a thread that resets the count after 2 s. E.g. presses at 0 and
			// 1500 ms finish the activity; a second press at 2500 ms finds the count already reset
			// and counts as a first press again.
			if (driving_flag != 0) {

				long tempTime = System.currentTimeMillis();

				func_opt.backKeyClick++;

				if (func_opt.backKeyClick == 1) {
					func_opt.backKeyClickTime = System.currentTimeMillis();
					Toast t = Toast.makeText(this.getBaseContext(), "'"
							+ func_opt.k_name + "'를 종료하려면 '뒤로'"
							+ "버튼을  한번 더 누르세요.", Toast.LENGTH_SHORT);
					t.setDuration(2000);
					t.show();

					// 2초 후 뒤로 버튼 누름 횟수 초기화
					Thread thred = new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							func_opt.backKeyClick = 0;
						}
					});
					thred.start();
				} else if (func_opt.backKeyClick == 2) {
					if (tempTime - func_opt.backKeyClickTime <= 2000) {

						locManager.removeUpdates(locationListener);
						finish();
					}
					// Reset after every second press, so a late one starts the cycle over.
					func_opt.backKeyClick = 0;
				}

				// Consuming the key stops the default back action from closing the screen.
				return true;
			} else {
				// With driving_flag zero the screen closes at once, and the key still reaches the
				// superclass.
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private LocationManager locManager;
	LocationListener locationListener;
	private MapView mapView;

	/**
	 * Holds exactly one item built in the constructor; populate() must run after the list is
	 * filled so the base class reads size() and createItem().
	 */
	class InterestingLocations extends ItemizedOverlay<OverlayItem> {

	    private List<OverlayItem> locations = new ArrayList<OverlayItem>();
	    private Drawable marker;
	    private OverlayItem myOverlayItem; 

	    public InterestingLocations(Drawable defaultMarker, int LatitudeE6, int LongitudeE6) {
	        super(defaultMarker);
	        this.marker=defaultMarker;

	        GeoPoint myPlace = new GeoPoint(LatitudeE6,LongitudeE6);
	        myOverlayItem = new OverlayItem(myPlace, "내 위치", "My Place");
	        locations.add(myOverlayItem);        
	        populate();
	    }

	    @Override
	    protected OverlayItem createItem(int i) {
	        return locations.get(i);
	    }

	    @Override
	    public int size() {
	        return locations.size();
	    }

	    @Override
	    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	        super.draw(canvas, mapView, shadow);                   
	        // Anchors the marker at its bottom centre so the pin tip sits on the point, and
	        // invalidate asks the map to redraw again.
	        boundCenterBottom(marker);
	        mapView.invalidate();
	    }

	}
	
}
