/*
 * Shows a destination place on a Baidu map with a marker. Once the device's location is known, it
 * draws a straight line from there to the place and shows the distance between them. The
 * destination is read from the Json extra before any view is built, and the MapView is passed each
 * resume, pause and destroy of the activity.
 */
package cn.fenvotor.zhantu.ui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.BaiduLocationUtils;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线：在地图上显示从当前位置到目的地（extra crm_map_address_model，MapAddressItemModel的Json）的路线和距离
 */
public class MapRoutePlanActivity extends BaseActivity implements OnClickListener {

	MapView mMapView;
	BaiduMap mBaiduMap;
	TextView mDistanceText;

	MapAddressItemModel mTarget;

	@Override
	public void initViews() {
		// The model is parsed first because the name and address texts and the marker are all
		// built from it.
		mTarget = MapAddressItemModel.fromJson(getIntent().getStringExtra("crm_map_address_model"));

		setContentView(R.layout.activity_map_route_plan);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mDistanceText = (TextView) findViewById(R.id.map_route_plan_distance);
		((TextView) findViewById(R.id.map_route_plan_name)).setText(mTarget.Name);
		((TextView) findViewById(R.id.map_route_plan_address)).setText(mTarget.Address);

		// LatLng takes latitude before longitude, and the value is final so the location callback
		// can read it.
		final LatLng target = new LatLng(mTarget.Latitude, mTarget.Longitude);
		mBaiduMap = mMapView.getMap();
		// The my-location layer is turned on here and turned off again in onDestroy.
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.addOverlay(new MarkerOptions().position(target)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
		//定位后画出从当前位置到目的地的路线
		BaiduLocationUtils.getCurrentLocationOnMap(this, mBaiduMap, new Runnable() {
			@Override
			public void run() {
				LatLng cur = AppSession.Instance().getCurLatLng();
				// A two-point polyline gives a straight segment between current position and
				// target, not a road route.
				List<LatLng> route = new ArrayList<LatLng>();
				route.add(cur);
				route.add(target);
				mBaiduMap.addOverlay(new PolylineOptions().points(route)
						.color(getResources().getColor(R.color.orange)).width(6));
				// displayDistance takes longitude before latitude for each point, the reverse of
				// LatLng's order.
				mDistanceText.setText("距离" + BaiduLocationUtils.displayDistance(
						cur.longitude, cur.latitude, target.longitude, target.latitude));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Baidu MapView must be told of each resume and pause to manage its rendering.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// 关闭定位图层，释放地图
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
}
