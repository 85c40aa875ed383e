/*
 * Fills sales lead rows with the lead's name, company, creation time and tracking status, and
 * doViewHolder casts the holder that initViewHolder builds before filling it from one SalesLeads
 * item.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.fenvotor.utils.TimeFormatUtil;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.models.crm.SalesLeads;

import java.util.List;

public class SalesLeadsListAdapter extends BaseListAdapter<SalesLeads> {
	public SalesLeadsListAdapter(Context context, List<SalesLeads> dataList) {
		super(context, R.layout.list_crm_salesleads, dataList);
	}

	@Override
	protected ViewHolder initViewHolder(View view) {
		SalesLeadsViewHolder holder = new SalesLeadsViewHolder();
		holder.mName = (TextView) view
				.findViewById(R.id.crm_salesleads_list_name);
		holder.mCompany = (TextView) view
				.findViewById(R.id.crm_salesleads_list_company);
		holder.mTime = (TextView) view
				.findViewById(R.id.crm_salesleads_list_time);
		holder.mStatus = (TextView) view
				.findViewById(R.id.crm_salesleads_list_status);
		return holder;
	}

	@Override
	protected void doViewHolder(ViewHolder viewHolder, int pos, SalesLeads data) {
		SalesLeadsViewHolder holder = (SalesLeadsViewHolder) viewHolder;

		// When the holder is null the row's views are left as they were.
		if (holder != null) {
			holder.mName.setText(data.Name);
			holder.mCompany.setText(data.CompnayName);
			// Creation time is shown as month-day and 24-hour hour:minute, without the year.
			holder.mTime.setText(TimeFormatUtil.getTimeString(data.CreateTime,
					"MM-dd HH:mm"));
			// The TStatus code becomes a display name by looking it up among the children of the
			// ENUM-TRACESTATUS entry in the session's settings dictionary.
			holder.mStatus.setText(AppSession.Instance().getSettingsDictionary()
					.getChildName(mContext, "ENUM-TRACESTATUS", data.TStatus));
		}
	}

	public class SalesLeadsViewHolder extends ViewHolder {
		TextView mName;
		TextView mCompany;
		TextView mTime;
		TextView mStatus;
	}

}
