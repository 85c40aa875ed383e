/*
 * Lists selectable options by name and shows the check icon only on items whose IsSelected flag is
 * set. The flag lives on the models, so a caller changes the selection by editing them and
 * refreshing.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;

import java.util.List;

public class CRMSelectListAdapter extends  BaseListAdapter<CRMSelectItemModel>{
	public CRMSelectListAdapter(Context context, List<CRMSelectItemModel> dataList) {
		super(context, R.layout.dialog_select_list_item, dataList);
	}
	@Override
	protected ViewHolder initViewHolder(View view) {
		MyViewHolder myHolder=new MyViewHolder();
		myHolder.mName = (TextView) view.findViewById(R.id.list_select_item_name);
		myHolder.mSelect = (ImageView) view.findViewById(R.id.list_select_item_icon);
		return myHolder;
	}
	@Override
	protected void doViewHolder(ViewHolder holder, int position, CRMSelectItemModel data) {
		MyViewHolder myHolder=(MyViewHolder)holder;
		// A null item leaves the row's text and icon unchanged.
		if(myHolder!=null&&data!=null){
			myHolder.mName.setText(data.Name);
			// GONE also frees the icon's space, so unselected rows lay out without it.
			if(data.IsSelected){
				myHolder.mSelect.setVisibility(View.VISIBLE);
			}else{
				myHolder.mSelect.setVisibility(View.GONE);
			}
		} 
	}
	private class MyViewHolder extends ViewHolder {
		TextView mName;
		ImageView mSelect;
	}
}
