/*
 * Driver-side map screen for one vehicle, chosen by the bis_mode and bis_type intent extras. It
 * first fetches the vehicle's stored position from the server and shows it as a marker. It then
 * listens for GPS fixes, and each fix redraws the marker and refreshes the coordinate and address
 * texts. While driving is switched on, each fix is also posted to the server. The fix handler
 * fills lat_s and lng_s, which postData and the bus-stop button read; driving_start decides
 * whether a fix is posted. location_check must run before location_stop, because it sets
 * locManager and locationListener.
 */
package fenvaro.co.kr.bh.changmyeong_tkd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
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
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Location_driver extends MapActivity {
	private MapView mapView;
	Bus_Cycle itemizedoverlay;
	private MapController mapController;
	List<Overlay> mapOverlays;
	GeoPoint point;
	String bestProvider;
	String lat_s;
	String lng_s;
	/**
	 * driving_flag is 0 when idle and 1 when driving; the drive button toggles it and the Back key
	 * reads it. driving_start is 1 only between location_start and location_stop. gps_flag makes
	 * the GPS sound play only on the first fix.
	 */
	int driving_flag = 0;
	int driving_start = 0;
	int gps_flag = 0;
	String bis_type;
	String bis_name;
	String bis_mode;
	String[] Blists;
	HttpClient httpclient;
	HttpResponse response;
	HttpPost httppost;
	TextView tx, txt_lat, txt_long, st_cur, st_long, st_lat, map_tx;
	Button btn_drive_onoff;
	ToggleButton btn_map_onoff;
	LocationListener locationListener;
	private LocationManager locManager;
	MediaPlayer start_sound;
	MediaPlayer stop_sound; 
	MediaPlayer gps_sound; 
	ProgressDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.location_view_driver );
		Intent intent = new Intent(getIntent());
		bis_mode = intent.getStringExtra("bis_mode");
		bis_name = intent.getStringExtra("bis_name");
		bis_type = intent.getStringExtra("bis_type");
		// The server replies with "lat,lng" as comma-separated text. Only the first two fields are
		// read; a reply without them (no such vehicle, or "error") closes the screen as Location_User
		// does, and a non-numeric field throws NumberFormatException.
		String Result = func_opt.DownloadHtml(func_opt.k_html+"/m_gps_check.php?m_type="+bis_mode+"&m_mode="+bis_type);
		Result = Result.trim();
		Blists = Result.split(",");
		if(Blists.length < 2){
			Toast.makeText(this, "차량정보가 없습니다. \n다시 한번 확인해주세요.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		double lat = Double.valueOf(Blists[0]).doubleValue();
		double lng = Double.valueOf(Blists[1]).doubleValue();
		mapView = (MapView) this.findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(17);
		mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.busmake);
		itemizedoverlay = new Bus_Cycle(drawable,this);
		// GeoPoint takes integer microdegrees, so 37.5665 becomes 37566500; the cast truncates any
		// digits after the sixth decimal place.
		point = new GeoPoint((int) (lat * 1000000), (int) (lng * 1000000));
		OverlayItem overlayitem = new OverlayItem(point, bis_name, func_opt.k_name+" 차량");
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		mapController.animateTo(point);
		// Created once here and started by updateWithNewLocation on the first non-null fix.
		gps_sound = MediaPlayer.create(getBaseContext(), R.raw.gps); 
		tx = (TextView) this.findViewById(R.id.where);
		map_tx = (TextView) this.findViewById(R.id.map_hint);
		txt_lat = (TextView) this.findViewById(R.id.txt_lat);
		txt_long = (TextView) this.findViewById(R.id.txt_long);
		st_cur = (TextView) this.findViewById(R.id.st_cur);
		st_long = (TextView) this.findViewById(R.id.st_long);
		st_lat = (TextView) this.findViewById(R.id.st_lat);
		btn_drive_onoff = (Button) this.findViewById(R.id.btn_drive_onoff);
		Button btn_bus_stop = (Button) this.findViewById(R.id.btn_bus_stop);
		btn_map_onoff = (ToggleButton) this.findViewById(R.id.btn_map_onoff);
		btn_map_onoff.setVisibility(View.VISIBLE);
		btn_drive_onoff.setVisibility(View.VISIBLE);
		btn_bus_stop.setVisibility(View.VISIBLE);
		// The screen opens with the map hidden and the coordinate texts shown; btn_map_onoff swaps
		// between the two views.
		mapView.setVisibility(View.INVISIBLE);
		txt_long.setVisibility(View.VISIBLE);
		txt_lat.setVisibility(View.VISIBLE);
		st_long.setVisibility(View.VISIBLE);
		st_lat.setVisibility(View.VISIBLE);
		st_cur.setVisibility(View.VISIBLE);
		// Must follow the lookup of tx, because location_check writes the waiting text into it. If
		// GPS is off, the dialog it shows ends this activity.
		location_check();
		btn_map_onoff.setOnClickListener(new View.OnClickListener() {  
		 public void onClick(View v) {          
			if(btn_map_onoff.isChecked()) {
				txt_lat.setVisibility(View.INVISIBLE);
				st_cur.setVisibility(View.INVISIBLE);
				st_long.setVisibility(View.INVISIBLE);
				st_lat.setVisibility(View.INVISIBLE);
				txt_long.setVisibility(View.INVISIBLE);
				map_tx.setVisibility(View.INVISIBLE);
			    mapView.setVisibility(View.VISIBLE);
			}else{
				map_tx.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.INVISIBLE);
				txt_lat.setVisibility(View.VISIBLE);
				st_cur.setVisibility(View.VISIBLE);
				st_long.setVisibility(View.VISIBLE);
				st_lat.setVisibility(View.VISIBLE);
				txt_long.setVisibility(View.VISIBLE);
				// Copies in the latest fix, which the coordinate texts may not show yet if
				// geocoding found no address.
				txt_lat.setText(lat_s);
				txt_long.setText(lng_s);
			}
		 }
		});
		 btn_bus_stop.setOnClickListener(new View.OnClickListener() {  
			 public void onClick(View v) {          
				 // Sends the last fix as query parameters; before any fix, lat_s and lng_s are
				 // null and go out as the text "null". The reply counts as success only if it is
				 // exactly "1" once newlines, the text "null" and surrounding spaces are removed.
				 String bus_stop = func_opt.DownloadHtml(func_opt.k_html+"/m_bus_stop.php?m_type="+bis_mode+"&m_mode="+bis_type+"&m_lat="+lat_s+"&m_long="+lng_s);
				 bus_stop = bus_stop.replace("\n","");	
				 bus_stop = bus_stop.replace("null","");
				 bus_stop = bus_stop.trim();
				 if(bus_stop.equals("1")){
		        	 Toast.makeText(Location_driver.this, "정류장이 등록 되었습니다.", Toast.LENGTH_SHORT).show();
				 }else{
		        	 Toast.makeText(Location_driver.this, "접속이 지연되었습니다. \n 다시한번 시도해 주세요.", Toast.LENGTH_SHORT).show();
				 }
			 }
		 }); 
		 btn_drive_onoff.setOnClickListener(new View.OnClickListener() {  
			 public void onClick(View v) {          
				 // Both players are created anew on every press of the drive button.
				 start_sound = MediaPlayer.create(getBaseContext(), R.raw.bus_start);
				 stop_sound = MediaPlayer.create(getBaseContext(), R.raw.bus_stop); 
				 if(driving_flag == 0){
					if(stop_sound.isPlaying()){
					    stop_sound.stop();	
					}
				    start_sound.start();
					// A stop removed the listener, so it is registered again. location_start only sets
					// driving_start; posting starts with the next fix from that listener.
					if(locationListener == null){
						location_check();
					}
					location_start();
					// Keeps the display awake while driving so the activity stays in front.
					Location_driver.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					btn_drive_onoff.setBackgroundResource(R.drawable.img07);
					
					driving_flag = 1;
				 }else{
					if(start_sound.isPlaying()){
						start_sound.stop();	
						location_check();
					}
				    stop_sound.start();	
					// Unregisters the GPS listener and clears driving_start, so no further fixes
					// arrive or get posted until the next start registers the listener again.
					location_stop();
					try
	 				  {
	 				    // Blocks the calling UI thread for 4000 ms before the button image and
	 				    // driving_flag switch back to idle.
	 				    Thread.sleep(4000);
	 				  }catch(InterruptedException e)
	 				  {
	 				    e.printStackTrace();
	 				  }
					 btn_drive_onoff.setBackgroundResource(R.drawable.img06);
					 driving_flag = 0;
				 }
			 }
		 });
	}
	/**
	 * Handles each GPS fix: null, which is sent when the provider is disabled, does nothing.
	 * Otherwise it stores the coordinates as strings, posts them if driving, replaces the marker,
	 * centres the map and shows the geocoded district and street.
	 */
	public void updateWithNewLocation(Location location) {
		if (location != null) {
			if(gps_flag == 0){
				gps_sound.start();	
				gps_flag = 1;
			}
			RelativeLayout mapv = (RelativeLayout) this.findViewById(R.id.mapv);
			mapv.setVisibility(View.VISIBLE);
			LinearLayout layout1 = (LinearLayout) this.findViewById(R.id.layout1);
			layout1.setVisibility(View.VISIBLE);
			// All overlays are removed before one new marker is added below, so only the latest
			// position is drawn.
			mapView.getOverlays().clear();
			lat_s = Double.toString(location.getLatitude());
			lng_s = Double.toString(location.getLongitude());
			// postData runs here on the same thread and before the marker update, so a slow
			// connect (up to its 3000 ms timeout) delays the redraw.
			if(driving_start == 1){
				postData();
			}
			Drawable drawable2 = this.getResources().getDrawable(R.drawable.busmake);
			itemizedoverlay = new Bus_Cycle(drawable2, this);
			point = new GeoPoint((int) (location.getLatitude() * 1000000),(int) (location.getLongitude() * 1000000));
			OverlayItem overlaymap = new OverlayItem(point, bis_name," 스쿨차량");
			itemizedoverlay.addOverlay(overlaymap);
			mapOverlays.add(itemizedoverlay);
			mapController.animateTo(point);
			// Korean locale, so the sub-locality and thoroughfare come back in Korean.
			Geocoder gcK = new Geocoder(getApplicationContext(), Locale.KOREA);
			try {
				// Asks for at most one address; none found leaves the texts as they are.
				List<Address> found = gcK.getFromLocation(location.getLatitude(),location.getLongitude(), 1);
				if (found == null || found.isEmpty()) {
					return;
				}
				Address gAddress = found.get(0);
				tx.setText("현재 위치:" + gAddress.getSubLocality() + "\n"+ gAddress.getThoroughfare());
				txt_lat.setText(lat_s);
				txt_long.setText(lng_s);
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}

	}

	/**
	 * Passes fixes to updateWithNewLocation; a disabled provider passes null, which
	 * updateWithNewLocation ignores, and the other callbacks do nothing.
	 */
	private class GpsLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			updateWithNewLocation(null);
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Required by MapActivity; false reports that no route is drawn on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	};
	
	/**
	 * Uses only the GPS provider, with updates at most every 10000 ms and only after a move of 20
	 * m. If GPS is off, "설정" opens the location settings and both buttons finish this activity.
	 */
	public void location_check(){
		tx.setText("GPS수신 대기중입니다.");
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		bestProvider = LocationManager.GPS_PROVIDER;
    	boolean isGPS = locManager.isProviderEnabled(bestProvider);
		if(isGPS){
			locationListener = new GpsLocationListener();
			locManager.requestLocationUpdates(bestProvider, 10000, 20, locationListener);
		}else{
			new AlertDialog.Builder(this)
	        .setTitle("GPS 확인")
	        .setMessage("GPS 기능이 제대로 작동하지 않습니다.\n GPS 위성 사용 메뉴를 선택 해 주세요.").setPositiveButton("설정", new DialogInterface.OnClickListener(){
	            @Override
	            public void onClick(DialogInterface dialog, int which){  
	            	Intent gpsOptionsIntent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
	            	startActivityForResult(gpsOptionsIntent, 0);
	            	Location_driver.this.finish();
	            }
	        }).setNegativeButton("취소", new DialogInterface.OnClickListener(){
        	   @Override
	           public void onClick(DialogInterface dialog, int which){ 
	        	   Location_driver.this.finish();
	           }
			}).show();
		}
	}
	/**
	 * Only arms posting; the next fix delivered to the listener triggers the first postData.
	 */
	public void location_start(){
		driving_start = 1;
	}
	/**
	 * Relies on location_check having set locManager and locationListener; afterwards
	 * locationListener is null, which the drive and Back handlers test.
	 */
	public void location_stop(){
	    locManager.removeUpdates(locationListener);
	    locationListener = null;
	    driving_start = 0;
	}
	/**
	 * Sends m_type, m_mode, m_lat and m_long as a form POST with a 3000 ms connection timeout. The
	 * response is stored but never read, and an IOException is dropped silently.
	 */
	public void postData() {
	    //Create a new HttpClient and Post Header
		StringBuilder sb = new StringBuilder();
	    httpclient = new DefaultHttpClient();
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 3000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        httppost = new HttpPost(func_opt.k_html+"/bus_location_set.php");
        httppost.setParams(httpParameters);
	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);
	        nameValuePairs.add(new BasicNameValuePair("m_type",bis_mode));
	        nameValuePairs.add(new BasicNameValuePair("m_mode",bis_type));
	        nameValuePairs.add(new BasicNameValuePair("m_lat",lat_s));
	        nameValuePairs.add(new BasicNameValuePair("m_long",lng_s));
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        sb.append(nameValuePairs);
	        // Execute HTTP Post Request
	        response = httpclient.execute(httppost);
	    } catch (IOException e) {
	    } 
	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if (keyCode==event.KEYCODE_BACK){
        	// While driving, two Back presses within 2000 ms end the whole process. When idle, one
        	// press stops listening for GPS and finishes the activity.
        	if(driving_flag != 0){
        	    long curTime = System.currentTimeMillis();
                // backKeyClick and backKeyClickTime live in func_opt and are shared with other
                // screens; the thread below resets the count 2000 ms after the first press.
                func_opt.backKeyClick += 1;
                if(func_opt.backKeyClick == 1){
                    func_opt.backKeyClickTime = System.currentTimeMillis();
                    Toast t=Toast.makeText(getBaseContext(), "'"+func_opt.k_name+"'차량 운행"+func_opt.k_end, Toast.LENGTH_SHORT);
                    t.setDuration(2000);
                    t.show();
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            func_opt.backKeyClick = 0;
                        }
                    });
                    thread.start();
                }else if(func_opt.backKeyClick == 2){
                    // For example, a first press at 0 ms and a second at 1500 ms exit. If the
                    // reset thread has already cleared the count, the second press counts as a
                    // first press again.
                    if(curTime - func_opt.backKeyClickTime <= 2000){
                        //Activity 종료 
                        locManager.removeUpdates(locationListener);
            	        System.exit(0);
                    }
                    func_opt.backKeyClick = 0;
                }
                return true;
        	}else{
        		if(locationListener != null){
        			location_stop();
        		}
                finish();
        	}
        }
        // Reached by the idle branch after finish(), and by every key other than Back.
        return super.onKeyDown(keyCode, event);
    }
}
