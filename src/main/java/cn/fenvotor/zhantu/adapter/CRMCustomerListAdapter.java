/*
 * Binds customers to rows showing name, follow-up status and owner. The status text is looked up
 * in the session's settings dictionary under the follow-status enum key, using the customer's
 * FStatus code. Rows therefore depend on that dictionary being available in the session.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;

import java.util.List;

public class CRMCustomerListAdapter extends BaseListAdapter<CRMCustomer> {

	public CRMCustomerListAdapter(Context context, List<CRMCustomer> dataList) {
		super(context, R.layout.list_crm_customers, dataList);
	}

	@Override
	protected BaseListAdapter<CRMCustomer>.ViewHolder initViewHolder(View view) {
		MyViewHolder myHolder=new MyViewHolder();
		myHolder.Name=(TextView)view.findViewById(R.id.list_customer_name);
		myHolder.Status=(TextView)view.findViewById(R.id.list_customer_fstatus);
		myHolder.Owner=(TextView)view.findViewById(R.id.list_customer_owner);
		return myHolder;
	}

	@Override
	protected void doViewHolder(BaseListAdapter<CRMCustomer>.ViewHolder holder,
			int position, CRMCustomer data) {
		MyViewHolder myHolder=(MyViewHolder)holder;
		myHolder.Name.setText(data.CustomerName);
		myHolder.Status.setText(AppSession.Instance().getSettingsDictionary().getChildName(mContext, "ENUM-FOLLOWSTATUS", data.FStatus));
		// A null owner name shows the label with nothing after it, never the text "null".
		myHolder.Owner.setText("负责人："+(data.ECompanyUserName==null?"":data.ECompanyUserName));
	}

	class MyViewHolder extends BaseListAdapter<CRMCustomer>.ViewHolder {
		TextView Name;
		TextView Status;
		TextView Owner;
	}
	
}
