/*
 * Generic base adapter for letter-grouped pick lists. It gives each item a letter from the pinyin
 * of its sort name, sorts the list and shows a header over each group's first row. The name,
 * description and select icon are left to subclasses through doLetterSortViewHolder. Each
 * notifyDataSetChanged reorders the caller's list in place.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.fenvotor.widget.sortlistview.CharacterParser;
import cn.fenvotor.widget.sortlistview.ILetterSortable;
import cn.fenvotor.widget.sortlistview.PinyinComparator;
import cn.fenvotor.zhantu.R;

import java.util.Collections;
import java.util.List;

public abstract class BaseLetterSortListAdapter<T extends ILetterSortable>
		extends BaseListAdapter<T> implements SectionIndexer {
	CharacterParser characterParser = new CharacterParser();
	PinyinComparator pinyinComparator = new PinyinComparator();

	public BaseLetterSortListAdapter(Context context, List<T> dataList) {
		super(context, R.layout.list_select_letter_sort_item, dataList);
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (mDataList != null) {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mDataList.get(i).getSortLetter();
				char firstChar = sortStr.toUpperCase().charAt(0);
				// Matches the upper-cased first char against the section code, e.g. section 65
				// finds the first "A" item.
				if (firstChar == sectionIndex) {
					return i;
				}
			}
		}

		// A bound row never gets -1 for its own section, because the row itself matches.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The cast gives the letter's char code, the same scale getPositionForSection searches
		// for.
		return mDataList == null ? 1 : (int) mDataList.get(position)
				.getSortLetter().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	protected BaseListAdapter<T>.ViewHolder initViewHolder(View view) {
		LetterSortViewHolder holder = new LetterSortViewHolder();
		holder.tvLetterLayout = (LinearLayout) view
				.findViewById(R.id.title_layout);
		holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		holder.Name = (TextView) view.findViewById(R.id.list_followup_select_sort_name);
		holder.Desc = (TextView) view.findViewById(R.id.list_followup_select_sort_desc);
		holder.Select = (ImageView) view.findViewById(R.id.list_select_sort_icon);
		return holder;
	}

	@Override
	protected void doViewHolder(BaseListAdapter<T>.ViewHolder holder,
			int position, T data) {
		LetterSortViewHolder mHolder = (LetterSortViewHolder) holder;
		int section = getSectionForPosition(position);

		// After sorting, equal letters sit next to each other, so the first match is the first row
		// of the group.
		if (position == getPositionForSection(section)) {
			mHolder.tvLetterLayout.setVisibility(View.VISIBLE);
			mHolder.tvLetter.setText(data.getSortLetter());
		} else {
			mHolder.tvLetterLayout.setVisibility(View.GONE);
		}

		// Runs on every row, headed or not, after the header state is set.
		doLetterSortViewHolder(mHolder, data);
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-sorts before the base refresh so that positions match sorted order during binding.
		sortByLetter(mDataList);
		super.notifyDataSetChanged();
	}

	/**
	 * 将输入转换为排序内容
	 * 
	 * 
	 * @param list
	 */
	private void sortByLetter(List<T> list) {
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				T data = list.get(index);
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(data.getSortName());
				// Example: pinyin "wang" gives "W". A null or empty pinyin, or a non-letter start,
				// yields "#".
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

	/**
	 * Subclasses fill Name, Desc and Select; the header is already handled.
	 */
	protected abstract void doLetterSortViewHolder(
			LetterSortViewHolder viewHolder, T data);

	/**
	 * Each field is bound by id from list_select_letter_sort_item.
	 */
	class LetterSortViewHolder extends BaseListAdapter<T>.ViewHolder {
		LinearLayout tvLetterLayout;
		TextView tvLetter;
		
		TextView Name;
		TextView Desc;
		ImageView Select;
	}

}
