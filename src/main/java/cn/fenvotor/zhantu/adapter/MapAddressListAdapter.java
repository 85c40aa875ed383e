/*
 * Fills map address rows with a place name, its full address, its distance from the session's
 * current position and a check mark for the selected entry, and doViewHolder casts the holder
 * built by initViewHolder and reads one MapAddressItemModel.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.BaiduLocationUtils;
import cn.fenvotor.zhantu.models.ui.MapAddressItemModel;

import java.util.List;

public class MapAddressListAdapter extends BaseListAdapter<MapAddressItemModel> {
	
	public MapAddressListAdapter(Context context,
			List<MapAddressItemModel> dataList) {
		super(context, R.layout.list_map_address_item, dataList);
	}

	@Override
	protected ViewHolder initViewHolder(View view) {
		MyViewHolder myHolder = new MyViewHolder();
		myHolder.Name = (TextView) view.findViewById(R.id.list_map_address_item_name);
		myHolder.Address = (TextView) view.findViewById(R.id.list_map_address_item_address);
		myHolder.Select = (ImageView) view.findViewById(R.id.list_map_address_item_select);
		myHolder.Distance = (TextView) view.findViewById(R.id.list_map_address_item_distance);
		return myHolder;
	}

	@Override
	protected void doViewHolder(ViewHolder holder, int pos, MapAddressItemModel data) {
		MyViewHolder myHolder = (MyViewHolder) holder;
		
		// Null parts count as empty and the rest are joined without separators, so City null,
		// District "X" and Address "Y" show "XY".
		String address = (data.City == null?"":data.City)
					+(data.District == null?"":data.District)
					+(data.Address == null?"":data.Address);
		
		myHolder.Name.setText(data.Name);
		myHolder.Address.setText(address);
		// Both points are passed longitude first, then latitude, the argument order
		// displayDistance takes here.
		myHolder.Distance.setText(BaiduLocationUtils.displayDistance(AppSession.Instance().getCurLatLng().longitude, AppSession.Instance().getCurLatLng().latitude, data.Longitude, data.Latitude));
		
		if(data.IsSelected)
			myHolder.Select.setVisibility(View.VISIBLE);
		else
			myHolder.Select.setVisibility(View.INVISIBLE);
	}
	
	private class MyViewHolder extends ViewHolder {
		TextView Name;
		TextView Address;
		ImageView Select;
		TextView Distance;
	}

}
