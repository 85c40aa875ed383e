/*
 * One-shot Baidu location and reverse-geocoding lookups write their results into the shared
 * AppSession, and a plain distance formatter sits alongside them. getCurrentLocation starts a
 * LocationClient, stores the first non-null fix and then runs its callback.
 * getCurrentLocationOnMap chains onto that call and reads the stored position back from AppSession
 * to set the map's my-location data. getAddressArea stores a point's province, city, district and
 * street. displayDistance uses no SDK.
 */
package cn.fenvotor.zhantu.common;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 百度定位工具：当前位置（存入AppSession）、在地图上显示当前位置、当前位置所在地区、两点间距离
 */
public class BaiduLocationUtils {

	/**
	 * 定位一次，位置存入AppSession后在UI线程执行onLocated
	 */
	public static void getCurrentLocation(Context context, final Runnable onLocated) {
		final LocationClient client = new LocationClient(context);
		client.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored and the client keeps running until a real location
				// arrives.
				if (location == null)
					return;
				// Unregistering and stopping makes this a single fix; otherwise the listener would
				// keep firing and rerun onLocated.
				client.unRegisterLocationListener(this);
				client.stop();
				AppSession.Instance().updateCurLatLng(location.getLatitude(), location.getLongitude());
				if (onLocated != null)
					onLocated.run();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Requests bd09ll latitude and longitude, the coordinates that end up stored in
		// AppSession.
		option.setCoorType("bd09ll");
		client.setLocOption(option);
		client.start();
	}

	/**
	 * 定位一次，并把当前位置显示在地图上，然后执行onLocated
	 */
	public static void getCurrentLocationOnMap(Context context, final BaiduMap map, final Runnable onLocated) {
		getCurrentLocation(context, new Runnable() {
			@Override
			public void run() {
				LatLng cur = AppSession.Instance().getCurLatLng();
				map.setMyLocationData(new MyLocationData.Builder()
						.latitude(cur.latitude).longitude(cur.longitude).build());
				if (onLocated != null)
					onLocated.run();
			}
		});
	}

	/**
	 * 查询位置所在的省、市、区和街道，存入AppSession（新建客户等的默认地区），然后执行onDone（可为空）
	 */
	public static void getAddressArea(Context context, LatLng location, final Runnable onDone) {
		final GeoCoder geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// The coder is destroyed before the result is checked, so it is released on failed
				// lookups too.
				geoCoder.destroy();
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR)
					return;
				ReverseGeoCodeResult.AddressComponent area = result.getAddressDetail();
				AppSession.Instance().setCurAddressArea(area.province, area.city, area.district, area.street);
				if (onDone != null)
					onDone.run();
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(location));
	}

	/**
	 * 两点间的距离，经度在纬度之前；不足1公里显示米，例如 "350米"、"2.4公里"
	 */
	public static String displayDistance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		// Haversine formula with an Earth radius of 6371000 m. For example, points 0.01 degrees of
		// latitude apart are about 1112 m apart and show as 1.1公里. Points 0.003 degrees apart are
		// about 334 m apart and show as 334米.
		double metres = 2 * 6371000 * Math.asin(Math.sqrt(h));
		if (metres < 1000)
			return Math.round(metres) + "米";
		// Rounds to whole hundreds of metres, then divides by 10.0 to get one decimal: 2449 m
		// gives round(24.49)=24, shown as 2.4公里.
		return Math.round(metres / 100) / 10.0 + "公里";
	}
}
