/*
 * Shows the CRM entry screen with three tappable rows: sales leads, customers and contacts. A tap
 * on each row opens its own activity through BaseFragment's openActivity.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.view.View;
import android.widget.RelativeLayout;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BaseFragment;
import cn.fenvotor.zhantu.ui.contact.CRMContactsActivity;

public class CRMFragment extends BaseFragment implements View.OnClickListener {
	
    RelativeLayout mSalesLeadsLayout;
    RelativeLayout mCustomerLayout;
    RelativeLayout mContactsLayout;
	
	public CRMFragment() {
		// The layout id is handed to BaseFragment, which inflates it in onCreateView before calling
		// initiViews.
		super(R.layout.fragment_crm);
	}


	@Override
	protected void initiViews(View layout) {
		mSalesLeadsLayout = (RelativeLayout) layout.findViewById(R.id.crm_leads);
		mCustomerLayout = (RelativeLayout) layout.findViewById(R.id.crm_customer);
		mContactsLayout = (RelativeLayout) layout.findViewById(R.id.crm_contacts);
		
		mSalesLeadsLayout.setOnClickListener(this);
		mCustomerLayout.setOnClickListener(this);
		mContactsLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Matches the ids of the three rows wired in initiViews, and any other view id is ignored.
		switch (id) {
		case R.id.crm_leads:
			openActivity(SalesLeadsActivity.class);
			break;
		case R.id.crm_customer:
			openActivity(CRMCustomersActivity.class);
			break;
		case R.id.crm_contacts:
			openActivity(CRMContactsActivity.class);
			break;
		default:
			break;
		}
	}
	
}
