package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's GeoCoder, the reverse geocoding service (the SDK and its
 * service are not available here). It answers on the main thread with an address it composes from
 * the coordinates: the province, city and district of the nearest district centre of a small
 * gazetteer (none within 100 km: RESULT_NOT_FOUND), a street named by the direction and distance
 * from that centre ("东二路": east, 0.5-1 km out) and a number from the distance within that ring.
 * The places around are the composed addresses of the position and of the points 300 m north,
 * east, south and west of it.
 */
public class GeoCoder {
	private static final double NOT_FOUND_METRES = 100000;
	private static final double RING_METRES = 500;
	private static final String[] NUMERALS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	private static final String[] DIRECTIONS = { "东", "北", "西", "南" };

	/** Province, city, district, latitude, longitude of each district centre (bd09ll). */
	private static final Object[][] DISTRICTS = {
			{ "北京市", "北京市", "东城区", 39.9345, 116.4228 },
			{ "北京市", "北京市", "西城区", 39.9185, 116.3727 },
			{ "北京市", "北京市", "朝阳区", 39.9276, 116.4498 },
			{ "北京市", "北京市", "海淀区", 39.9660, 116.3049 },
			{ "上海市", "上海市", "黄浦区", 31.2372, 121.4910 },
			{ "上海市", "上海市", "浦东新区", 31.2275, 121.5510 },
			{ "广东省", "广州市", "天河区", 23.1304, 113.3681 },
			{ "广东省", "深圳市", "福田区", 22.5472, 114.0614 },
			{ "广东省", "深圳市", "南山区", 22.5373, 113.9374 },
			{ "浙江省", "杭州市", "西湖区", 30.2650, 120.1363 } };

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (option == null || option.mLocation == null)
			return false;
		final ReverseGeoCodeResult result = compose(option.mLocation);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null)
					mListener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	static ReverseGeoCodeResult compose(LatLng p) {
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		Object[] nearest = null;
		double nearestMetres = NOT_FOUND_METRES;
		for (Object[] d : DISTRICTS) {
			double m = metres(p.latitude, p.longitude, (Double) d[3], (Double) d[4]);
			if (m <= nearestMetres) {
				nearest = d;
				nearestMetres = m;
			}
		}
		if (nearest == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return result;
		}
		ReverseGeoCodeResult.AddressComponent a = new ReverseGeoCodeResult.AddressComponent();
		a.province = (String) nearest[0];
		a.city = (String) nearest[1];
		a.district = (String) nearest[2];
		String[] street = street(nearest, p);
		a.street = street[0];
		result.mAddressDetail = a;
		result.mAddress = (a.province.equals(a.city) ? "" : a.province) + a.city + a.district + a.street + street[1];

		double dLat = 300 / 111320.0, dLng = 300 / (111320.0 * Math.cos(Math.toRadians(p.latitude)));
		double[][] around = { { 0, 0 }, { dLat, 0 }, { 0, dLng }, { -dLat, 0 }, { 0, -dLng } };
		for (double[] offset : around) {
			LatLng at = new LatLng(p.latitude + offset[0], p.longitude + offset[1]);
			String[] s = street(nearest, at);
			PoiInfo poi = new PoiInfo();
			poi.name = s[0] + s[1];
			poi.address = s[0] + s[1];
			poi.city = a.city;
			poi.location = at;
			result.mPoiList.add(poi);
		}
		return result;
	}

	/** The street and number of a point, from its direction and distance to the district centre. */
	private static String[] street(Object[] district, LatLng p) {
		double cLat = (Double) district[3], cLng = (Double) district[4];
		double m = metres(cLat, cLng, p.latitude, p.longitude);
		double north = p.latitude - cLat, east = (p.longitude - cLng) * Math.cos(Math.toRadians(cLat));
		// 0 east, 1 north, 2 west, 3 south: the quarter the bearing falls in.
		int quarter = (int) Math.floor((Math.toDegrees(Math.atan2(north, east)) + 360 + 45) % 360 / 90);
		int ring = (int) (m / RING_METRES);
		String ordinal = ring < NUMERALS.length ? NUMERALS[ring] : String.valueOf(ring + 1);
		int number = (int) (m % RING_METRES / 5) + 1;
		return new String[] { DIRECTIONS[quarter] + ordinal + "路", number + "号" };
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
