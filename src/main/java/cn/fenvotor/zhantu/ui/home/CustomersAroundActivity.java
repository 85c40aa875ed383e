/*
 * Shows customers near the user's current position on a Baidu map and in a list below it.
 * initViews builds the list and calls initBaiduMap, which locates the user and, from the location
 * callback, calls loadAroundCustomers; that refills mMapAddressList from the server and adds one
 * marker per entry. The list and the markers share mMapAddressList: a row position and a marker's
 * z-index both index into it, and both paths end in showPopOverlay, which opens an info window
 * with navigate and call buttons. The map view's resume, pause and destroy calls follow the
 * activity's own.
 */
package cn.fenvotor.zhantu.ui.home;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvotor.utils.ListData;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.MapAddressListAdapter;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.BaiduLocationUtils;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.MapRoutePlanActivity;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CustomersAroundActivity extends BaseActivity implements OnClickListener{
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	
	ListView mCustomerListView;
	MapAddressListAdapter mCustomerListAdapter;
	
	/**
	 * Backing list shared by the adapter, the markers and the popups; it is cleared and refilled
	 * in place, so the adapter keeps the same reference.
	 */
	List<MapAddressItemModel> mMapAddressList = new ArrayList<MapAddressItemModel>();
	
	/**
	 * A single icon descriptor is reused for every marker.
	 */
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	
	CRMCustomersService mCRMService;
	TextView mNoCustomerInfo;
	
	@Override
	public void initViews() {
		setContentView(R.layout.activity_home_customers_around);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		mNoCustomerInfo = (TextView) findViewById(R.id.map_around_no_info);
		mCustomerListView = (ListView) findViewById(R.id.map_around_listview);
		mCustomerListAdapter = new MapAddressListAdapter(mContext, mMapAddressList);
		mCRMService = new CRMCustomersService(this);
		mCustomerListView.setAdapter(mCustomerListAdapter);
		mCustomerListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapAddressItemModel curItem = mMapAddressList.get(position);
				// Tapping the row that is already selected does nothing. Example: with three rows
				// and row 0 selected, tapping row 1 marks row 1, clears rows 0 and 2, shows row
				// 1's popup and refreshes the list.
				if (!curItem.IsSelected) {
					//重置所有选中状态
					for (int index = 0; index < mMapAddressList.size(); index ++) {
						MapAddressItemModel item = mMapAddressList.get(index);
						if (index == position) {
							item.IsSelected = true;
							//展示地图弹出框
							showPopOverlay(item);
						} else {
							item.IsSelected = false;
						}
					}
					mCustomerListAdapter.notifyDataSetChanged();
				}
			}});
		
		initBaiduMap();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
		// Map resources are released before BaseActivity's own teardown runs.
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * 初始化百度地图
	 */
	private void initBaiduMap() {
		//初始化地图
		mBaiduMap = mMapView.getMap();
		// The my-location layer is switched on here and off again in onDestroy.
		mBaiduMap.setMyLocationEnabled(true);
		//获取当前位置并在地图展示
		BaiduLocationUtils.getCurrentLocationOnMap(this, mBaiduMap, new Runnable() {
			// Customers are fetched only from this callback, after the location step has finished,
			// not at startup.
			@Override
			public void run() {
				//定位完成回调到此处,可以做其它需要的事情
				loadAroundCustomers();
			}
			
		});
	}
	
	/**
	 * 加载附近客户
	 */
	private void loadAroundCustomers() {
		// Searches around the latitude and longitude held in AppSession, passing 10000.0 as the
		// radius argument. A failed call (result false) leaves the list, the markers and the
		// empty-state text unchanged.
		mCRMService.around(
				AppSession.Instance().getCurLatLng().latitude, 
				AppSession.Instance().getCurLatLng().longitude, 
				10000.0,
				new OnAPIResultListener<ListData<CRMCustomer>>() {
					@Override
					public void onResult(boolean result, ListData<CRMCustomer> data) {
						if (result) {
							mMapAddressList.clear();
							if (data != null && data.size() > 0) {
								for (int index = 0; index < data.size(); index ++) {
									CRMCustomer customer = data.get(index);
									// Customers without a SaleAddress have no coordinates and are
									// skipped, so list positions count only customers that have
									// one; the constructor takes longtitude before latitude.
									if (customer.SaleAddress != null) {
										MapAddressItemModel address = new MapAddressItemModel(
												customer.CustomerName, 
												customer.SaleAddress.getAddressDisplay(), 
												customer.Telphone,
												customer.SaleAddress.longtitude, 
												customer.SaleAddress.latitude);
										mMapAddressList.add(address);
									}
								}
								mNoCustomerInfo.setVisibility(View.GONE);
							} else {
								mNoCustomerInfo.setVisibility(View.VISIBLE);
							}
							// Markers are added before the adapter refresh, and both read the
							// freshly rebuilt mMapAddressList.
							initOverlays();
							mCustomerListAdapter.notifyDataSetChanged();
						}
					}});
	}
	
	/**
	 * 初始化标注
	 */
	private void initOverlays() {
		for (int index = 0; index < mMapAddressList.size(); index ++) {
			LatLng ll = new LatLng(mMapAddressList.get(index).Latitude, mMapAddressList.get(index).Longitude);   
			// The z-index stores the entry's position in mMapAddressList, so the third entry gets
			// zIndex 2, which the click listener below reads back to find that entry.
			MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(markerIcon).zIndex(index).draggable(true);  
			mBaiduMap.addOverlay(markerOptions);
		}
		
		// Returning true marks the marker click as handled here.
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				int index = marker.getZIndex();
				final MapAddressItemModel data = mMapAddressList.get(index);
				//显示弹出框
				showPopOverlay(data);
				return true;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Only the action bar back button is registered with this listener, and it closes the
		// activity.
		int vid = v.getId();
		switch (vid) {
		case R.id.actionbar_back: finish(); break;
		}
	}
	
	/**
	 * 展示标注弹出框
	 */
	private void showPopOverlay(final MapAddressItemModel data) {
		LatLng ll = new LatLng(data.Latitude, data.Longitude);
		
		// A fresh popup view is inflated on each call and filled with the entry's name and
		// address.
		LinearLayout popView = (LinearLayout) getLayoutInflater().inflate(R.layout.popup_map_overlay_around, null);
		
		TextView title = (TextView) popView.findViewById(R.id.overlay_pop_title);
		TextView desc = (TextView) popView.findViewById(R.id.overlay_pop_desc);
		Button nav = (Button) popView.findViewById(R.id.overlay_pop_btn_nav);
		Button call = (Button) popView.findViewById(R.id.overlay_pop_btn_call);
		
		title.setText(data.Name);
		desc.setText(data.Address);
		
		// Navigation hands the whole entry to MapRoutePlanActivity as JSON under the
		// "crm_map_address_model" extra.
		nav.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//导航
				Intent intent = new Intent(CustomersAroundActivity.this, MapRoutePlanActivity.class);
				intent.putExtra("crm_map_address_model", data.toJson());
				startActivity(intent);
			}
		});
		
		// The single phone number is wrapped in a list because DialogHelper.callPhoneDialog takes
		// a list of numbers.
		call.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				//拨打电话
				List<String> phone = new ArrayList<String>();
				phone.add(data.Phone);
				DialogHelper.callPhoneDialog(CustomersAroundActivity.this, 0, phone);
			}
		});
		
		popView.setBackgroundResource(R.drawable.popup);
		// The info window is anchored at the entry's coordinates, with the vertical offset given
		// as the third argument.
		InfoWindow mInfoWindow = new InfoWindow(popView, ll, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
}
