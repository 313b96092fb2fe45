/*
 * A map screen that shows a registered stop and a vehicle's reported position. It reads the member
 * code from local SQLite, then asks the server for the member's level and for the stop's latitude,
 * longitude and distance limit. It then starts a background thread that fetches the vehicle
 * position every 10 seconds. Depending on level, event and limit, it draws the vehicle whenever it
 * is reported, or only while it is within the limit of the stop. The polling thread writes px/py
 * and gps_Distance, and UI-thread code reads them through runOnUiThread or the handler.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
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

public class Location_User extends MapActivity {

	private MapView mapView;
	private MapController mapController;
	/**
	 * point is the last drawn vehicle position and point2 the stop, both in microdegrees (degrees
	 * times 1e6).
	 */
	GeoPoint point,point2;
	Bus_Cycle itemizedoverlay;
	List<Overlay> mapOverlays;
	private LocationManager locManager;
	LocationListener locationListener;
	public static Context mc;
	String bis_type,bis_name,bis_mode,bis_event;
	double latPoint = 0.0;
	double lngPoint = 0.0;
	String Blists[];
	String Blist[];
	String Clist[];
	HttpClient httpclient;
	HttpPost httppost;
	HttpResponse response;
	TextView locationText;
	String bestProvider;
	/**
	 * px and py hold the vehicle latitude and longitude from the latest poll, written on the
	 * polling thread.
	 */
	double distance,px=0;
	/**
	 * latB and lngB hold the stop position, first parsed from the check response in way_start and
	 * replaced by bus_par.
	 */
	double py,latB=0,lngB=0;
	double pointAX,pointAY;
	String my_Code;
	String my_level;
	String lat_s,lng_s;
	int driving_flag = 0;
	int gps_check = 0;
	String bus_where;
	/**
	 * Set by Distance_Check: 1 when the vehicle is inside the limit, 0 otherwise.
	 */
	int gps_Distance = 0;
	/**
	 * Distance limit in whole metres, kept as the raw third field of the check response; "0" means
	 * the vehicle is drawn with no distance check.
	 */
	String k_mode;
	Button dis_re;
	Button dis_ok;
	ProgressDialog dialog;
	Button dialogButton;
	WordDBHelper mHelper;
	int g_flag=0;
	
	  /**
	   * Created while the activity is constructed on the main thread, so handleMessage runs there
	   * and may touch views. The polling thread sends 1 when the vehicle is beyond the limit and 2
	   * when it is not in the drawn case. Code 0 reverse-geocodes px/py into the location text.
	   */
	  Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	      if( msg.what==0) {
	    	  
	    	  Geocoder gcK = new Geocoder(getBaseContext(), Locale.KOREA);
	    	  try {
				List<Address> addressesK = gcK.getFromLocation(px, py, 1);
				Address addressK = addressesK.get(0);
				locationText.setText("현재 위치 : "+addressK.getSubLocality()+" "+addressK.getSubThoroughfare());
				} catch (IOException e) {
				e.printStackTrace();
				}
	    	  }
	      else if(msg.what == 1){
	    	  mapView.getOverlays().clear();
	    	  Toast.makeText(Location_User.this, "주변에 차량이 없습니다.\n 잠시 후 확인 하세요", 50).show();
	      }
	      else if(msg.what == 2){
	    	  mapView.getOverlays().clear();
				// Only the stop marker is drawn, with the vehicle hidden. For example, 37.5665
				// becomes 37566500 microdegrees.
				placeMarker((int)(latB*1e6),(int)(lngB*1e6));
				point2 = new GeoPoint((int)(latB*1e6), (int)(lngB*1e6));
	      }
	  }
	};
protected boolean isRouteDisplayed() {
	    return false;
	  }
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_view_driver);
		
		locationText = (TextView) findViewById(R.id.where);
		
		// The extras read below are used in every later server request and branch, so a missing
		// bis_event would make way_start fail on equals.
		Intent intent=new Intent(getIntent());
		
		bis_type=intent.getStringExtra("bis_type");
		bis_name=intent.getStringExtra("bis_name");
		bis_mode=intent.getStringExtra("bis_mode");
		bis_event=intent.getStringExtra("bis_event");
	
		// Stored statically so bus_info can reach this instance from other code.
		mc = this;
		mHelper = new WordDBHelper(this);
		
		ImageView visPoint = (ImageView)findViewById(R.id.img_vis);
		visPoint.setVisibility(View.VISIBLE);
		way_start();
		
		
	}
	
	public void way_start(){
		
		// The member code is the first column of the first row of kn_access, and the table is
		// expected to hold at least one row.
		SQLiteDatabase db = mHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from kn_access", null);
		cursor.moveToFirst();
		my_Code = cursor.getString(0);
		cursor.close();
		db.close();
		
		String checkfl = "m_kid_check.php?m_Code="+my_Code;
		my_level = func_opt.DownloadHtml(func_opt.k_html + "/" + checkfl).replace("\n", "").replace("null","").trim();
		
		bus_where = func_opt.DownloadHtml(func_opt.k_html + "/" +"m_gps_check.php?m_type="+ bis_mode+ "&m_mode=" + bis_type);
		// "null", newlines and "<br>" are stripped before splitting. For example, "37.5,127.0,500"
		// gives latitude 37.5, longitude 127.0 and limit "500".
		Blists = bus_where.replace("null","").replace("\n", "").replace("<br>","").trim().split(",");
		locationText.setText("현재 상태 : GPS 수신상태 양호");
		// The response must hold latitude, longitude and the distance limit
		if(Blists.length > 2&&!(my_level.equals("")))
		{
			k_mode = Blists[2];
			latB = Double.parseDouble(Blists[0].trim());
			lngB = Double.parseDouble(Blists[1].trim());
			Log.e("ffffffff",k_mode);
			mapView = (MapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);
			
			mapController = mapView.getController();
			mapController.setZoom(17);
		
			// These are the same cases in which gps_view always draws the vehicle; otherwise it
			// draws it only near the stop.
			if(k_mode.equals("0")||my_level.equals("2")||my_level.equals("3")||my_level.equals("5")||bis_event.equals("1"))
	        {
	        	Log.e("xxxxxx",k_mode+"-"+my_level+"-"+bis_event);
	        	gps_view();
	        }
	        else
	        {
		
				SQLiteDatabase setupDb = mHelper.getWritableDatabase();
				Cursor setupCursor = setupDb.rawQuery("select s_location from setup", null);
				setupCursor.moveToFirst();
				// Both branches start polling, and gps_view itself decides per round whether the
				// vehicle is drawn.
				gps_view();
			}

		}
		else
		{
			Toast.makeText(this, "차량정보가 없습니다. \n다시 한번 확인해주세요.", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	class InterestingLocations extends ItemizedOverlay<OverlayItem> {

		private Drawable marker;
		private OverlayItem myOverlayItem;
		private List<OverlayItem> locations = new ArrayList<OverlayItem>();
		/**
		 * Holds exactly one item at the given microdegree coordinates. populate must run after the
		 * item is added so the overlay can draw it.
		 */
		public InterestingLocations(Drawable defaultMarker,int LatitudeE6,int LongitudeE6 ) {
		
		super(defaultMarker);
		this.marker=defaultMarker;
		
		GeoPoint myPlace = new GeoPoint(LatitudeE6,LongitudeE6);
		myOverlayItem = new OverlayItem(myPlace, "내 위치", "My Place");
		
		locations.add(myOverlayItem);

		this.populate();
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
		// Anchors the marker's bottom centre on the point, and the invalidate asks the map to draw
		// again after each pass.
		boundCenterBottom(marker);
		mapView.invalidate();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		// Returning true consumes every tap on this overlay.
		return true;
	}
	}

	/**
	 * Adds a new overlay on each call, so callers clear the overlays first to keep a single stop
	 * marker.
	 */
	private void placeMarker(int markerLatitude, int markerLongitude) {
		Drawable marker = getResources().getDrawable(
				android.R.drawable.ic_menu_myplaces);

		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());

		mapView.getOverlays().add(
				new InterestingLocations(marker, markerLatitude, markerLongitude));
	}
	
	//구글맵 API 기능
	public void bus_info(double lat,double lng){
		Location_User screen = (Location_User)Location_User.mc;
		screen.bus_par(lat,lng);
	}

	/**
	 * Compares the given position with the stop from the check response. Inside the limit, polling
	 * starts, and each call starts another polling thread. Otherwise only the given position is
	 * marked and a dialog is shown.
	 */
	public void bus_par(double lat,double lng){
		
		dis_ok.setVisibility(View.GONE);
		dis_re.setVisibility(View.VISIBLE);
			latB = lat;
			lngB = lng;
			Location point1 = new Location("point A");
			point1.setLatitude(Double.parseDouble(Blists[0].trim()));
			point1.setLongitude(Double.parseDouble(Blists[1].trim()));

			Location point2 = new Location("point B");
			point2.setLatitude(lat);
			point2.setLongitude(lng);

			distance = point1.distanceTo(point2);
			
			// The distance is cut to whole metres through its decimal text. For example, 123.87
			// becomes "123.87", splits into "123" and gives 123, so with limit "500" polling
			// starts.
			int metres = Integer.parseInt(new StringBuilder(String.valueOf(distance)).toString().split("\\.")[0]);
			int limit = Integer.parseInt(Blists[2]);
			
			if(metres < limit){
				gps_view();
			}
			else{
			
				mapView.getOverlays().clear();
				placeMarker((int)(latB*1e6),(int)(lngB*1e6));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle("차량 정보").setMessage("등록하신 정류장 주변에 차량이 없습니다.\n 잠시 후 다시 확인 해주세요.")
				.setPositiveButton("확인", null).show();
			}
	}
	// Set in onDestroy; ends the polling loop of gps_view.
	volatile boolean destroyed = false;

	protected void onDestroy() {
		// Setting this flag stops the polling loop at its next check, which can come up to 10
		// seconds later because of its sleep.
		destroyed = true;
		super.onDestroy();
	}

	public void gps_view(){
		
		
		new Thread(new Runnable() {
			public void run() {
				while (!destroyed)
				{
					
				Clist = null;
				// This loop polls every 10 seconds until the screen is destroyed. A reply of "2",
				// "" or "error" skips parsing and drawing for that round. Otherwise Clist[0] is the
				// vehicle latitude and Clist[1] its longitude.
				String Blist = func_opt.DownloadHtml(func_opt.k_html + "/" + "m_bus_location.php?m_type=" + bis_mode+ "&m_mode=" + bis_type).trim();
				
				if(!(Blist.equals("2")||Blist.equals("")||Blist.equals("error"))){
				Clist = Blist.split(",");
				
				px = Double.parseDouble(Clist[0].trim());
				py = Double.parseDouble(Clist[1].trim());
				
				// Level "1" with event "0" and a nonzero limit is the only distance-gated case,
				// and its condition is the opposite of the one in way_start.
				if(my_level.equals("1")&&bis_event.equals("0")&&!k_mode.equals("0"))
				{
					Distance_Check();
					if(gps_Distance == 1)
					{
						// The map is changed on the UI thread, as with the handler below.
						runOnUiThread(new Runnable() { public void run() { map_point(); } });
					}
					else 
					{
						handler.sendEmptyMessage(2);
					}
					
				}
				else if(my_level.equals("2")||bis_event.equals("1")||my_level.equals("3")||my_level.equals("5")||k_mode.equals("0"))
				{
					// Drawing is skipped when the split yields a single empty field.
					if(!(Clist.length == 1 && Clist[0].length() == 0)){
						runOnUiThread(new Runnable() { public void run() { map_point2(); } });
					}
				}
				else
				{
					Log.e("xxx","error");
				}
				
			
				}
				
				// The sleep runs after every round, including skipped ones, so a failed request is
				// retried after 10 seconds.
				try {

					//지도 수신대기시간이다. 10초로 설정해 놓은상태
					Thread.sleep(10000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				}
				
			}
		}).start();
	}
	/**
	 * Redraws the stop and the vehicle from px/py without moving the map, so the user's view stays
	 * where it is. Runs on the UI thread.
	 */
	public void map_point(){
		
		mapView.getOverlays().clear();
		mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.busmake);
		Bus_Cycle itemizedoverlay = new Bus_Cycle(drawable, this);

		point = new GeoPoint((int) (px * 1e6),
				(int) (py * 1e6));

		OverlayItem overlayitem = new OverlayItem(point, "차량위치",func_opt.k_name+"차량");
		placeMarker((int)(latB*1e6),(int)(lngB*1e6));
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		point2 = new GeoPoint((int)(latB*1e6), (int)(lngB*1e6));
		
	}
	public void map_point2(){
		mapView.getOverlays().clear();
		mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.busmake);
		Bus_Cycle itemizedoverlay = new Bus_Cycle(drawable, this);

		point = new GeoPoint((int) (px * 1e6),
				(int) (py * 1e6));

		OverlayItem overlayitem = new OverlayItem(point, "차량위치",func_opt.k_name+"차량");
		placeMarker((int)(latB*1e6),(int)(lngB*1e6));
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		// Unlike map_point, this centres the map on the vehicle each round.
		mapController.animateTo(point);
	}
	
	/**
	 * Runs on the polling thread, measuring from the vehicle at px/py to the stop at latB/lngB and
	 * truncating to whole metres as bus_par does. When the vehicle is beyond the limit it also
	 * tells the handler to clear the map.
	 */
	public void Distance_Check()
	{
		distance = 0;
		Location point_1 = new Location("point A");
		
		point_1.setLatitude(px);
		point_1.setLongitude(py);

		Location point_2 = new Location("point B");
		point_2.setLatitude(latB);
		point_2.setLongitude(lngB);

		distance = point_1.distanceTo(point_2);
		
		String[] lm_sp = (new StringBuilder(String.valueOf(distance)).toString()).split("\\.");
		
		int metres = Integer.parseInt(lm_sp[0]);
		int limit = Integer.parseInt(k_mode);

		if(metres < limit){

			gps_Distance = 1;
		}
		
		else{

			gps_Distance = 0;
			handler.sendEmptyMessage(1);
		}
	}
	
	public void geo(){
    	// Shows the sub-locality and sub-thoroughfare of the first address found for the vehicle's
    	// position. An IOException is only printed, leaving the text unchanged.
    	Geocoder gcK = new Geocoder(this.getBaseContext(), Locale.KOREA);
    	  try {
			List<Address> addressesK = gcK.getFromLocation(px, py, 1);
			Address addressK = addressesK.get(0);
			locationText.setText(func_opt.k_name+"위치 : "+addressK.getSubLocality()+" "+addressK.getSubThoroughfare());
			} catch (IOException e) {
			e.printStackTrace();
			}
	}
	
	//핸드폰의 백버튼을 눌렀을때
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {			
			// When driving_flag is set, a double press is needed: the first press records the time
			// and shows a toast, and a helper thread resets the shared counter after 2 seconds. A
			// second press within 2000 ms ends the screen.
			if(driving_flag != 0){
				long currentTime = System.currentTimeMillis();				
				func_opt.backKeyClick++;
							
				if(func_opt.backKeyClick == 1){							
					func_opt.backKeyClickTime = System.currentTimeMillis();
				    Toast t = Toast.makeText(getBaseContext(), "'"+func_opt.k_name+"'를 종료하려면 '뒤로'버튼을  한번 더 누르세요.", Toast.LENGTH_SHORT);
					t.setDuration(2000);
					t.show();
					
					new Thread(new Runnable() {
						public void run() {								
							try {
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}												
							func_opt.backKeyClick = 0;
						}
					}).start();
							
				}else if(func_opt.backKeyClick == 2){				
					if( (currentTime - func_opt.backKeyClickTime) <= 2000){					
						locManager.removeUpdates(locationListener);
						finish();
					}				
					func_opt.backKeyClick = 0;
				}
				// The event is consumed, so the default back handling does not also run.
				return true;
			}
			else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
