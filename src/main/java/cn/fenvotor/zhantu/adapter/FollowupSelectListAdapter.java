/*
 * Fills the letter-sorted list's shared row holder from a FollowupSelectItemModel, always setting
 * the name and showing the description only for Type 0.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;

import cn.fenvotor.zhantu.models.ui.FollowupSelectItemModel;

import java.util.List;

public class FollowupSelectListAdapter extends BaseLetterSortListAdapter<FollowupSelectItemModel> {

    public FollowupSelectListAdapter(Context context, List<FollowupSelectItemModel> dataList) {
        super(context, dataList);
    }

    @Override
    protected void doLetterSortViewHolder(LetterSortViewHolder holder, FollowupSelectItemModel data) {
        holder.Name.setText(data.Name);
        // Type 0 shows Desc and Type 1 hides it. Any other Type leaves the visibility and text
        // that the recycled holder already had.
        if(data.Type == 0) {
            holder.Desc.setVisibility(View.VISIBLE);
            holder.Desc.setText(data.Desc);
        }else if(data.Type == 1){
            holder.Desc.setVisibility(View.GONE);
        }
    }
}
