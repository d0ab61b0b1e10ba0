/*
 * Computes the great-circle distance in meters between two GPS fixes. Each point is turned into a
 * unit vector on a sphere, the straight chord between the two vectors is measured, and that chord
 * is converted to an arc length.
 */
package com.zalvelio.sportwatch.ble.util;

import com.zalvelio.sportwatch.ble.action.gps.entity.GpsDataEntity;

/**
 * gps计算
 */
public final class GpsUtils {

	/**
	 * 计算以下两坐标的直线距离
	 * 
	 * @return 米
	 */
	public static float calculateDistance(GpsDataEntity start, GpsDataEntity end) {
		float distance = 0f;
		Coordinate coodStart = toCoordinate(start);
		Coordinate coordEnd = toCoordinate(end);
		// Equal to π/180; multiplying by it turns degrees into radians.
		double x = 0.01745329251994329D;
		double lng1 = coodStart.longitude;
		double lat1 = coodStart.latitude;
		double lng2 = coordEnd.longitude;
		double lat2 = coordEnd.latitude;
		double tx = lng1 * x;
		double ty = lat1 * x;
		double ux = lng2 * x;
		double uy = lat2 * x;
		double otx = Math.sin(tx);
		double oty = Math.sin(ty);
		double otz = Math.cos(tx);
		double otp = Math.cos(ty);
		double oux = Math.sin(ux);
		double ouy = Math.sin(uy);
		double ouz = Math.cos(ux);
		double oup = Math.cos(uy);
		double[] tmp = new double[3];
		double[] end2 = new double[3];
		// Unit vector (cos lat·cos lng, cos lat·sin lng, sin lat) for the start point; the end
		// point below uses the same layout.
		tmp[0] = otz * otp;
		tmp[1] = otp * otx;
		tmp[2] = oty;

		end2[0] = ouz * oup;
		end2[1] = oup * oux;
		end2[2] = ouy;
		// The arc is 2·asin(chord/2)·R, and the constant is 2R. Identical points give 0. Points 1°
		// apart on the equator give a chord of about 0.017452, so asin(0.008726) × 1.2742e7 ≈
		// 111,195 m.
		distance = (float) (Math.asin(Math.sqrt((tmp[0] - end2[0]) * (tmp[0] - end2[0]) + (tmp[1] - end2[1])
				* (tmp[1] - end2[1]) + (tmp[2] - end2[2]) * (tmp[2] - end2[2])) / 2.0D) * 1.27420015798544E07);
		return distance;
	}

	/**
	 * A null entity throws a NullPointerException here.
	 */
	private static Coordinate toCoordinate(GpsDataEntity start) {
		return new Coordinate(start.getLatitude(), start.getLongitude());
	}

	private static final class Coordinate {
		double latitude;
		double longitude;

		public Coordinate(double latitudeDegree, double longitudeDegree) {
			this.latitude = latitudeDegree;
			this.longitude = longitudeDegree;
		}
	}

}
