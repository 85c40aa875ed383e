/*
 * Lets the user pick a nearby customer and start a sign-in for them. As in the nearby-customers
 * screen, initBaiduMap locates the user, loadAroundCustomers refills the list and the markers, and
 * a row tap marks that row and opens an info window showing its address. Two parallel lists are
 * filled together: mMapAddressList for display and mDataList for the customers themselves, so a
 * row position names the same customer in both. A row tap stores that customer in
 * mCustomerForSign, and the sign button opens FollowUpAddActivity for it, or shows an alert if no
 * customer has been chosen.
 */
package cn.fenvotor.zhantu.ui.home;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvotor.utils.ListData;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.MapAddressListAdapter;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.BaiduLocationUtils;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.ui.FollowupAddParam;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.crm.FollowUpAddActivity;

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

public class CustomersSignActivity extends BaseActivity implements OnClickListener {
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;
	
	ListView mListView;
	MapAddressListAdapter mCustomerListAdapter;
	
	/**
	 * Display models read by the adapter, the markers and the popups, indexed the same way as
	 * mDataList.
	 */
	List<MapAddressItemModel> mMapAddressList = new ArrayList<MapAddressItemModel>();
	/**
	 * Customers matching mMapAddressList entry for entry; only loadAroundCustomers fills it.
	 */
	List<CRMCustomer> mDataList = new ArrayList<CRMCustomer>();
	
	BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
	
	CRMCustomersService mCRMService;
	TextView mNoCustomerInfo;
	
	/**
	 * Set by a row tap and read by the sign button; null until the first tap.
	 */
	CRMCustomer mCustomerForSign = null;
	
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
	public void onDestroy() {
		// 关闭定位图层，释放地图
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		super.onDestroy();
		// The customer service is released last, after the map and the superclass teardown.
		mCRMService.release();
	}
	
	@Override
	public void initViews() {
		setContentView(R.layout.activity_home_customer_signin);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mListView = (ListView) findViewById(R.id.map_around_listview);
		mNoCustomerInfo = (TextView) findViewById(R.id.map_around_no_info);
		mCustomerListAdapter = new MapAddressListAdapter(mContext, mMapAddressList);
		mListView.setAdapter(mCustomerListAdapter);
		mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MapAddressItemModel curItem = mMapAddressList.get(position);
				if (!curItem.IsSelected) {
					for (int index = 0; index < mMapAddressList.size(); index ++) {
						MapAddressItemModel item = mMapAddressList.get(index);
						if (index == position) {
							item.IsSelected = true;
							showPopOverlay(item);
						} else {
							item.IsSelected = false;
						}
					}
					mCustomerListAdapter.notifyDataSetChanged();
				}
				// Runs even when the tapped row was already selected, so the customer to sign in
				// is always the most recently tapped row.
				mCustomerForSign = mDataList.get(position);
			}
		});
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.customer_sign_btn).setOnClickListener(this);
		
		initBaiduMap();
		mCRMService = new CRMCustomersService(this);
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
			// The customer search runs only from this callback, after the location step has
			// finished.
			@Override
			public void run() {
				//定位完成回调到此处,可以做其它需要的事情
				loadAroundCustomers();
			}
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.customer_sign_btn:
			//客户签到入口
			if (mCustomerForSign == null) {
				// Without a tapped row there is no customer to sign in, so only the alert is
				// shown.
				alert("请选择签到的客户！");
			} else {
				// Packs the chosen customer's Id, CustomerName and FStatus into a
				// FollowupAddParam, which is passed to FollowUpAddActivity as JSON under the
				// "crm_followup_add_param" extra.
				FollowupAddParam param = new FollowupAddParam(
						1, 
						mCustomerForSign.Id, 
						mCustomerForSign.CustomerName, 
						mCustomerForSign.FStatus);
				Intent intent = new Intent(this, FollowUpAddActivity.class);
				intent.putExtra("crm_followup_add_param", param.toJson());
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * 加载附近客户
	 */
	private void loadAroundCustomers() {
		// Same search as on the nearby-customers screen, with 10000.0 as the radius argument. On
		// failure both lists keep their old contents; on success both are rebuilt, but
		// mCustomerForSign keeps the earlier pick until the next row tap.
		mCRMService.around(
				AppSession.Instance().getCurLatLng().latitude, 
				AppSession.Instance().getCurLatLng().longitude, 
				10000.0,
				new OnAPIResultListener<ListData<CRMCustomer>>() {
					@Override
					public void onResult(boolean result, ListData<CRMCustomer> data) {
						if (result) {
							mDataList.clear();
							mMapAddressList.clear();
							if (data != null && data.size() > 0) {
								for (int index = 0; index < data.size(); index ++) {
									CRMCustomer customer = data.get(index);
									// A skipped customer goes into neither list, so the two lists
									// stay the same length and stay aligned.
									if (customer.SaleAddress != null) {
										MapAddressItemModel address = new MapAddressItemModel(
												customer.CustomerName, 
												customer.SaleAddress.getAddressDisplay(), 
												customer.Telphone,
												customer.SaleAddress.longtitude, 
												customer.SaleAddress.latitude);
										mMapAddressList.add(address);
										// keep mDataList aligned with the list positions
										mDataList.add(customer);
									}
								}
								mNoCustomerInfo.setVisibility(View.GONE);
							} else {
								mNoCustomerInfo.setVisibility(View.VISIBLE);
							}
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
			// The z-index holds the list position; for example, the first entry gets zIndex 0,
			// which the click listener maps back to mMapAddressList.get(0).
			MarkerOptions markerOptions = new MarkerOptions().position(ll).icon(markerIcon).zIndex(index).draggable(true);  
			mBaiduMap.addOverlay(markerOptions);
		}
		
		// A marker tap only shows the address popup; it neither selects the row nor changes
		// mCustomerForSign.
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
	
	/**
	 * Cached popup padding in pixels; -1 means it has not yet been read from resources.
	 */
	int overlayPadding = -1;
	
	/**
	 * 展示标注弹出框
	 */
	private void showPopOverlay(final MapAddressItemModel data) {
		
		// Read on the first popup and reused afterwards. If list_item_margin resolved to 16
		// pixels, later calls reuse 16; a value of 0 would be read again on every call because the
		// check is <= 0.
		if (overlayPadding <= 0) overlayPadding = getResources().getDimensionPixelSize(R.dimen.list_item_margin);
		
		LatLng ll = new LatLng(data.Latitude, data.Longitude);
		
		// The popup is a plain TextView showing only the address, padded horizontally by
		// overlayPadding.
		TextView title = new TextView(this);
		title.setText(data.Address);
		title.setBackgroundResource(R.drawable.popup);
		title.setPadding(overlayPadding,0,overlayPadding,0);
		InfoWindow mInfoWindow = new InfoWindow(title, ll, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
	}
}
