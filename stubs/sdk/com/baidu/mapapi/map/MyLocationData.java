package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MyLocationData (the SDK is not available here):
 * the user's position the map shows when its my-location layer is enabled.
 */
public class MyLocationData {
	final double latitude;
	final double longitude;

	private MyLocationData(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude);
		}
	}
}
