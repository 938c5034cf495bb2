/*
 * Turns a WGS84 latitude/longitude into a UTM string by picking the zone and band, then projecting
 * with three series terms. The class holds no state, so each call stands alone.
 */
package com.lorriro.common;

/**
 * WGS84 latitude/longitude to UTM (transverse Mercator, Krueger series).
 */
public class CoordinateConversion {

	private static final double A = 6378137.0;
	private static final double F = 1 / 298.257223563;
	private static final double K0 = 0.9996;
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

	/**
	 * Gives zone and latitude band, easting and northing in whole metres, e.g. "32U 691650 5334754".
	 */
	public String latLon2UTM(double latitude, double longitude) {
		// Six-degree zones are counted from 180 degrees west, e.g. longitude 11.576124 gives
		// floor(191.576124 / 6) + 1 = 32.
		int zone = (int) Math.floor((longitude + 180) / 6) + 1;
		// Longitude exactly 180 would give 61, so it wraps to zone 1.
		if (zone > 60) {
			zone = 1;
		}
		// the grid's exceptions: south-west Norway and Svalbard
		if (latitude >= 56 && latitude < 64 && longitude >= 3 && longitude < 12) {
			zone = 32;
		} else if (latitude >= 72 && longitude >= 0 && longitude < 42) {
			zone = longitude < 9 ? 31 : longitude < 21 ? 33 : longitude < 33 ? 35 : 37;
		}
		// Eight-degree bands are counted from 80 degrees south and clamped to C and X, e.g.
		// latitude 48.137154 gives floor(128.137 / 8) = 16, which is U.
		char band = BANDS.charAt(Math.max(0, Math.min(BANDS.length() - 1, (int) Math.floor((latitude + 80) / 8))));

		double n = F / (2 - F);
		double rectifyingRadius = A / (1 + n) * (1 + n * n / 4 + n * n * n * n / 64);
		double[] alpha = { n / 2 - 2 * n * n / 3 + 5 * n * n * n / 16, 13 * n * n / 48 - 3 * n * n * n / 5, 61 * n * n * n / 240 };
		double phi = Math.toRadians(latitude);
		// Longitude is taken relative to the zone's central meridian, zone * 6 - 183, e.g. 9
		// degrees in zone 32.
		double lambda = Math.toRadians(longitude - (zone * 6 - 183));
		double c = 2 * Math.sqrt(n) / (1 + n);
		double t = Math.sinh(atanh(Math.sin(phi)) - c * atanh(c * Math.sin(phi)));
		double xi = Math.atan2(t, Math.cos(lambda));
		double eta = atanh(Math.sin(lambda) / Math.sqrt(1 + t * t));
		double easting = eta;
		double northing = xi;
		for (int j = 1; j <= 3; j++) {
			easting += alpha[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
			northing += alpha[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
		}
		easting = 500000 + K0 * rectifyingRadius * easting;
		northing = K0 * rectifyingRadius * northing;
		if (latitude < 0) {
			// Southern northings get this offset so they stay positive.
			northing += 10000000;
		}
		return zone + "" + band + " " + Math.round(easting) + " " + Math.round(northing);
	}

	private static double atanh(double x) {
		return 0.5 * Math.log((1 + x) / (1 - x));
	}
}
