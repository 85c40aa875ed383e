/*
 * A lead or customer row in a letter-sorted list. Sorting keys on Name, and the section letter it
 * assigns is stored in mLetter and read back by getSortLetter.
 */
package cn.fenvotor.zhantu.models.ui;

import cn.fenvotor.widget.sortlistview.ILetterSortable;

/**
 * 选择跟进对象列表的一项（线索或客户）
 */
public class FollowupSelectItemModel implements ILetterSortable {
	public int Id;
	/** 类型：0 线索，1 客户 */
	public int Type;
	public String Name;
	public String Desc;
	public int Status;

	private String mLetter;

	@Override
	public String getSortName() {
		return Name;
	}

	@Override
	public void setSortLetter(String sortLetter) {
		mLetter = sortLetter;
	}

	@Override
	public String getSortLetter() {
		return mLetter;
	}
}
