/*
 * Builds editable form rows from item models. Each row shows an optional section title and an
 * EditItemLayout, set up as a selector or an input field according to the model's EditType. A
 * fresh row is inflated on every call and convertView is ignored, so no widget state carries over
 * between positions.
 */
package cn.fenvotor.zhantu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;

import java.util.List;

public class CRMEditListAdapter extends BaseAdapter {
	Context mContext;

	LayoutInflater mInflater;

	List<CRMEditItemModel> mDataList;

	/**
	 * Overwritten on each getView, so these two fields point only at the most recently built row.
	 */
	TextView mSectionText;

	EditItemLayout mEditLayout;

	int count;

	public CRMEditListAdapter(Context context, List<CRMEditItemModel> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return this.mDataList==null?0:this.mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mDataList==null?null:this.mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating anew on every call is what the lint suppression above covers; each row gets
		// its own edit widget.
		View layout = mInflater.inflate(R.layout.list_crm_salesleads_edit_item,
				null);

		// getCount reports 0 for a null list, so a list view does not reach this with one.
		CRMEditItemModel data = this.mDataList.get(position);

		// A null model returns the row as inflated, not configured.
		if (data != null) {
			this.mSectionText = (TextView) layout
					.findViewById(R.id.crm_salesleads_list_item_section);
			this.mEditLayout = (EditItemLayout) layout
					.findViewById(R.id.crm_salesleads_list_item_setting);

			// SectionIndex 0 marks an item that starts a section and shows its title; other items
			// hide it.
			if (data.SectionIndex == 0) {
				this.mSectionText.setText(data.SectionName);
				 this.mSectionText.setVisibility(View.VISIBLE);
			}else {
				 this.mSectionText.setVisibility(View.GONE);
			}

			// EditType 0 builds a selector wired to the model's listener. EditType 1 builds an
			// input with its input type and current value. Any other value leaves the layout
			// unconfigured.
			if (data.EditType == 0) {
				this.mEditLayout.initSelect(0, data.Name, data.Show,
						data.SelectListener);
			} else if (data.EditType == 1) {
				this.mEditLayout.initInput(0, data.Name, data.Show,
						data.EditInputType, data.EditValue);
			}
		}

		return layout;
	}
}
