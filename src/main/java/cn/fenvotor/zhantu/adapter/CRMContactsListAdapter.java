/*
 * Lists contacts in the shared letter-grouped layout. Each row shows the contact's name, with the
 * customer name as its description. Grouping, sorting and headers come from the base adapter.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import cn.fenvotor.zhantu.models.crm.CRMContact;

import java.util.List;

public class CRMContactsListAdapter extends
		BaseLetterSortListAdapter<CRMContact> implements SectionIndexer {

	public CRMContactsListAdapter(Context context, List<CRMContact> dataList) {
		super(context, dataList);
	}

	@Override
	protected void doLetterSortViewHolder(
			LetterSortViewHolder viewHolder, CRMContact data) {
		// The select icon is left as the layout sets it.
		viewHolder.Name.setText(data.Name);
		viewHolder.Desc.setText(data.CRMCustomerName);
	}

}
