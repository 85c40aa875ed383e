/*
 * Fills sales lead search rows with name, company and status, and turns the phone icon into a call
 * button. A click gathers the lead's numbers and hands them to DialogHelper's call dialog. The
 * status text comes from the session's settings dictionary under ENUM-TRACESTATUS, the same lookup
 * the plain sales lead list uses.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.models.crm.SalesLeads;

import java.util.ArrayList;
import java.util.List;

public class SalesLeadsSearchListAdapter extends BaseListAdapter<SalesLeads>{

	public SalesLeadsSearchListAdapter(Context context, List<SalesLeads> dataList) {
		super(context, R.layout.list_crm_salesleads_search_item, dataList);
	}

	@Override
	protected ViewHolder initViewHolder(View view) {
		MyViewHolder myViewHolder = new MyViewHolder();
		
		myViewHolder.Name = (TextView) view.findViewById(R.id.crm_salesleads_list_name);
		myViewHolder.Status = (TextView) view.findViewById(R.id.crm_salesleads_list_status);
		myViewHolder.Company = (TextView) view.findViewById(R.id.crm_salesleads_list_company);
		myViewHolder.Phone = (ImageView) view.findViewById(R.id.list_crm_salesleads_search_item_phone);
		
		return myViewHolder;
	}

	@Override
	protected void doViewHolder(ViewHolder viewHolder, int pos, final SalesLeads data) {
		MyViewHolder myViewHolder = (MyViewHolder) viewHolder;

		myViewHolder.Name.setText(data.Name);
		myViewHolder.Company.setText(data.CompnayName);
		myViewHolder.Status.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-TRACESTATUS", data.TStatus));
		
		// A new listener is set on every bind, so a click always refers to the lead now shown in
		// the row.
		myViewHolder.Phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mobile number comes first, then the landline, and null or empty numbers are
				// skipped, so the list may hold zero, one or two entries.
				List<String> phones = new ArrayList<String>();
				if (data.MobilePhone != null && !data.MobilePhone.isEmpty())
					phones.add(data.MobilePhone);
		
				if (data.Telphone != null && !data.Telphone.isEmpty())
					phones.add(data.Telphone);
		
				// The adapter's context must be a FragmentActivity, or this cast throws a
				// ClassCastException on click.
				DialogHelper.callPhoneDialog((FragmentActivity) mContext, 0, phones);
				
			}
		});
	}


	
	private class MyViewHolder extends ViewHolder{
		TextView Name;
		TextView Status;
		TextView Company;
		ImageView Phone;
	}
	
}
