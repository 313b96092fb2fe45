/*
 * The school's web server (stand-in, see SchoolServer): the scripts of the school's vehicles and the map screens
 * (Life's vehicle lists, Location_User, Location_driver, kid_location): the vehicles of the data file, the member's
 * level, each vehicle's stop and show limit, the position its driver posts, and the school's name.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

final class BusEndpoints {

	/** One vehicle: what the data file says of it, its stop (the driver may register another) and its last position. */
	private static final class Vehicle {
		String name;
		String event;
		String stopLat;
		String stopLng;
		String limit;
		String lat;
		String lng;
		long postedAt;
	}

	/** The vehicles by type, in the data file's order. */
	private final Map<String, Vehicle> vehicles = new LinkedHashMap<String, Vehicle>();

	private BusEndpoints(SchoolServer s) {
		for (String type : s.setting("vehicles").split(",")) {
			if (type.trim().isEmpty())
				continue;
			String[] f = s.setting("vehicle." + type.trim()).split("\\|");
			Vehicle v = new Vehicle();
			v.name = f[0];
			v.event = f[1];
			v.stopLat = f[2];
			v.stopLng = f[3];
			v.limit = f[4];
			vehicles.put(type.trim(), v);
		}
	}

	static void register(final SchoolServer s) {
		final BusEndpoints bus = new BusEndpoints(s);

		// The vehicles as Life lists them: "type,name,event" rows.
		s.route("/m_bus_list.php", r -> {
			StringBuilder rows = new StringBuilder();
			synchronized (bus) {
				for (Map.Entry<String, Vehicle> e : bus.vehicles.entrySet()) {
					if (rows.length() > 0)
						rows.append("<br>");
					rows.append(SchoolServer.row(e.getKey(), e.getValue().name, e.getValue().event));
				}
			}
			return rows.toString();
		});

		// The level of an approved member ("" for a code the school does not know or has not approved).
		s.route("/m_kid_check.php", r -> {
			Member m = s.member(r.get("m_Code"));
			return m == null || !"1".equals(m.status) ? "" : m.level;
		});

		// The vehicle's stop and its show limit in metres: "lat,lng,limit"; "" for a vehicle the school has not.
		s.route("/m_gps_check.php", r -> {
			synchronized (bus) {
				Vehicle v = bus.vehicles.get(r.get("m_mode"));
				return v == null ? "" : v.stopLat + "," + v.stopLng + "," + v.limit;
			}
		});

		// The driver's position, posted on each fix while driving.
		s.route("/bus_location_set.php", r -> {
			synchronized (bus) {
				Vehicle v = bus.vehicles.get(r.get("m_mode"));
				if (v == null || !isCoordinate(r.get("m_lat"), 90) || !isCoordinate(r.get("m_long"), 180))
					return "0";
				v.lat = r.get("m_lat");
				v.lng = r.get("m_long");
				v.postedAt = System.currentTimeMillis();
				return "1";
			}
		});

		// The vehicle's last position "lat,lng", or "2" when none was posted within the data file's bus_fresh seconds.
		s.route("/m_bus_location.php", r -> {
			synchronized (bus) {
				Vehicle v = bus.vehicles.get(r.get("m_mode"));
				long fresh = Long.parseLong(s.setting("bus_fresh")) * 1000;
				if (v == null || v.lat == null || System.currentTimeMillis() - v.postedAt > fresh)
					return "2";
				return v.lat + "," + v.lng;
			}
		});

		// The driver registers the vehicle's stop where it is: "1", or "0" without a position.
		s.route("/m_bus_stop.php", r -> {
			synchronized (bus) {
				Vehicle v = bus.vehicles.get(r.get("m_mode"));
				if (v == null || !isCoordinate(r.get("m_lat"), 90) || !isCoordinate(r.get("m_long"), 180))
					return "0";
				v.stopLat = r.get("m_lat");
				v.stopLng = r.get("m_long");
				return "1";
			}
		});

		s.route("/m_school_name.php", r -> s.setting("name"));
	}

	/** A number of degrees within -max..max. */
	private static boolean isCoordinate(String text, double max) {
		try {
			double d = Double.parseDouble(text);
			return d >= -max && d <= max;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
