/*
 * Fills the letter-sorted contact list's row holder from a CRMContact, showing the name and, under
 * it, the mobile phone or, when that is null or empty, the Telphone number.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.widget.SectionIndexer;

import cn.fenvotor.zhantu.models.crm.CRMContact;

import java.util.List;

/**
 * SectionIndexer's methods are not defined here, so this non-abstract class takes them from
 * BaseLetterSortListAdapter.
 */
public class LocalContactsListAdapter extends BaseLetterSortListAdapter<CRMContact> implements SectionIndexer {
    public LocalContactsListAdapter(Context context, List<CRMContact> dataList) {
        super(context, dataList);
    }

    @Override
    protected void doLetterSortViewHolder(LetterSortViewHolder holder, CRMContact data) {
        holder.Name.setText(data.Name);
        // An empty mobile string falls back to Telphone just as null does.
        if(data.MobilePhone != null && !data.MobilePhone.isEmpty()) {
            holder.Desc.setText(data.MobilePhone);
        }else{
            holder.Desc.setText(data.Telphone);
        }
    }
}
