/*
 * Lists places near the device's current location so the user can pick one, and returns the choice
 * to the caller as a result code plus, for a pick, the place's Json. initViews binds the adapter
 * and the click handler to mAddressList, creates a GeoCoder, then asks BaiduLocationUtils for a
 * location fix. The fix's callback starts a reverse geocode, and that geocode's listener refills
 * mAddressList in place and notifies the adapter. The GeoCoder is released in onDestroy.
 */
package cn.fenvotor.zhantu.ui;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.MapAddressListAdapter;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.BaiduLocationUtils;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择位置：列出当前位置附近的地点。选中一个返回结果码10（extra address_selected_model，
 * MapAddressItemModel的Json）；“不显示位置”返回结果码11。
 */
public class MapFindPositionActivity extends BaseActivity implements OnClickListener {

	/**
	 * Callers tell the two outcomes apart by result code alone; only RESULT_SELECTED carries an
	 * Intent.
	 */
	public static final int RESULT_SELECTED = 10;
	public static final int RESULT_NO_POSITION = 11;

	ListView mListView;
	TextView mInfoText;
	MapAddressListAdapter mAddressListAdapter;
	/**
	 * The list is filled in place (clear, then add) and never reassigned, because both the adapter
	 * and the item click read this one instance.
	 */
	List<MapAddressItemModel> mAddressList = new ArrayList<MapAddressItemModel>();

	GeoCoder mSearch;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mSearch is only assigned in initViews, so the check covers a destroy that happens before
		// it runs.
		if (mSearch != null)
			mSearch.destroy();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_map_find_position);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.map_find_position_none).setOnClickListener(this);
		mInfoText = (TextView) findViewById(R.id.map_find_position_info);
		mListView = (ListView) findViewById(R.id.map_find_position_listview);
		mAddressListAdapter = new MapAddressListAdapter(mContext, mAddressList);
		mListView.setAdapter(mAddressListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The position indexes mAddressList directly, which holds because the list has no
				// header rows.
				data.putExtra("address_selected_model", mAddressList.get(position).toJson());
				setResult(RESULT_SELECTED, data);
				finish();
			}
		});

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On a failed or empty reply the earlier list is kept, and the info text shows a
				// "sorry, no nearby places found" message.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					mInfoText.setText("抱歉，未能找到附近的地点");
					return;
				}
				// Clearing first makes a second geocode reply replace the rows rather than add to
				// them.
				mAddressList.clear();
				for (PoiInfo poi : result.getPoiList()) {
					MapAddressItemModel item = new MapAddressItemModel(poi.name, poi.address, null,
							poi.location.longitude, poi.location.latitude);
					item.City = poi.city;
					// The district comes from the address detail of the queried point rather than
					// from the POI, so every row gets the same district, while the city is taken
					// per POI.
					item.District = result.getAddressDetail().district;
					mAddressList.add(item);
				}
				// The info text is hidden only on success, so a failure message stays visible.
				mInfoText.setVisibility(View.GONE);
				mAddressListAdapter.notifyDataSetChanged();
			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}
		});
		//定位后查询附近的地点
		BaiduLocationUtils.getCurrentLocation(this, new Runnable() {
			@Override
			public void run() {
				// Queries around AppSession's current LatLng, which this callback expects the
				// location fix to have updated.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(AppSession.Instance().getCurLatLng()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			// No setResult here, so the caller receives Android's default RESULT_CANCELED.
			finish();
			break;
		case R.id.map_find_position_none:
			// No Intent is attached, so the caller must not read address_selected_model for this
			// code.
			setResult(RESULT_NO_POSITION);
			finish();
			break;
		}
	}
}
