/*
 * Stands in for a phone's geocoding service (the host here stands in for a phone). Robolectric's own Geocoder shadow
 * keeps its answers per Geocoder object, and the app makes a new Geocoder inside each method, so a test could never
 * give one an answer. This one answers from the places the test puts on the host (addPlace): an address for a point
 * is the nearest place within 1 km, an address for a name every place whose address names it. Registered in
 * src/test/resources/robolectric.properties; Robolectric runs no @Resetter of a shadow registered there, so the tests
 * call reset() before each test.
 */
package stubs.host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoderWithPlaces {

	private static final float NEAR_METRES = 1000;
	private static final List<Address> places = new CopyOnWriteArrayList<Address>();

	/** A place the phone's geocoder knows (its latitude, longitude and address lines set). */
	public static void addPlace(Address place) {
		places.add(place);
	}

	/** Forgets every place. */
	public static void reset() {
		places.clear();
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180)
			throw new IllegalArgumentException("no such point: " + latitude + "," + longitude);
		List<Address> near = new ArrayList<Address>();
		for (Address place : places) {
			if (metres(place, latitude, longitude) <= NEAR_METRES)
				near.add(place);
		}
		near.sort(Comparator.comparingDouble(place -> metres(place, latitude, longitude)));
		return near.subList(0, Math.min(maxResults, near.size()));
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places) {
			for (int i = 0; i <= place.getMaxAddressLineIndex(); i++) {
				String line = place.getAddressLine(i);
				if (line != null && !locationName.trim().isEmpty() && line.contains(locationName.trim())) {
					found.add(place);
					break;
				}
			}
		}
		return found.subList(0, Math.min(maxResults, found.size()));
	}

	private static float metres(Address place, double latitude, double longitude) {
		float[] result = new float[1];
		Location.distanceBetween(place.getLatitude(), place.getLongitude(), latitude, longitude, result);
		return result[0];
	}
}
