/*
 * Shows users in rows grouped by the first pinyin letter of each sort name: a letter header and
 * divider over each group's first row, the user's name and a Picasso-loaded avatar. Every
 * notifyDataSetChanged recomputes each item's letter and re-sorts the shared list in place before
 * the base refresh. The section methods use the letter's char code as the section number and
 * search the sorted list for the first row with that code.
 */
package cn.fenvotor.widget.sortlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.BaseListAdapter;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.MobileUser;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Collections;
import java.util.List;

public class SortGroupMemberAdapter extends BaseListAdapter<MobileUser>
		implements SectionIndexer {
	CharacterParser characterParser = new CharacterParser();
	PinyinComparator pinyinComparator = new PinyinComparator();

	public SortGroupMemberAdapter(Context context, List<MobileUser> dataList) {
		super(context, R.layout.activity_group_member_item, dataList);
	}

	@Override
	protected BaseListAdapter<MobileUser>.ViewHolder initViewHolder(View view) {
		MyViewHolder holder = new MyViewHolder();

		holder.tvTitle = (TextView) view.findViewById(R.id.title);
		holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		holder.line_v = view.findViewById(R.id.line_v);
		holder.cover_iv = (CircleImageView) view.findViewById(R.id.cover_iv);
		holder.cover_ly = (LinearLayout) view.findViewById(R.id.cover_ly);

		return holder;
	}

	@Override
	protected void doViewHolder(BaseListAdapter<MobileUser>.ViewHolder holder,
			int position, MobileUser data) {
		MyViewHolder viewHolder = (MyViewHolder) holder;

		// The section is the char code of the row's letter, e.g. 'B' gives 66. The row shows the
		// header only if it is the first row whose letter is 'B'.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.line_v.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(data.getSortLetter());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
			viewHolder.line_v.setVisibility(View.GONE);
		}

		// A null TrueName shows a fixed placeholder instead.
		viewHolder.tvTitle.setText(data.TrueName == null ? "未设置名称"
				: data.TrueName);
		
		// The avatar URL is the download base plus the avatar id; if loading fails, the fallback
		// drawable is shown.
		Picasso.with(mContext).load(AppConst.RequestURLs.DOWNLOAD + data.AvatarId).error(R.drawable.hugh).into(viewHolder.cover_iv);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mDataList != null) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mDataList.get(i).getSortLetter();
				// Upper-cases before comparing; if no row has that letter, the loop ends and -1 is
				// returned.
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// With no list, returns 1 without reading any row.
		return mDataList == null ? 1 : (int) mDataList
				.get(position).getSortLetter().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Sorting must come before the base refresh so rows bind in sorted order, which the header
		// check depends on.
		sortByLetter(mDataList);
		super.notifyDataSetChanged();
	}
	
	/**
	 * 将输入转换为排序内容
	 * 
	 * 
	 * @param list
	 */
	private void sortByLetter(List<MobileUser> list) {

		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				MobileUser data = list.get(index);
				// 汉字转换成拼音
				String pinyin = characterParser
						.getSelling(data.getSortName());
				// Example: a name whose pinyin starts with "z" gets "Z". A null or empty pinyin,
				// or a first character such as "1", gets "#", which the comparator puts last.
				String sortLetter = null;
				if (pinyin != null && pinyin.length() > 0) {
					sortLetter = pinyin.substring(0, 1).toUpperCase();
				}

				if (sortLetter != null && sortLetter.matches("[A-Z]")) {
					data.setSortLetter(sortLetter.toUpperCase());
				} else {
					data.setSortLetter("#");
				}
			}

			// 根据a-z进行排序
			Collections.sort(list, pinyinComparator);
		}

	}

	class MyViewHolder extends BaseListAdapter<MobileUser>.ViewHolder {
		View line_v;
		TextView tvLetter;
		LinearLayout cover_ly;
		TextView tvTitle;
		CircleImageView cover_iv;
	}

}
