/*
 * A contact read from the phone, sortable by Name. The letter assigned through setSortLetter is
 * kept in mLetter and returned by getSortLetter.
 */
package cn.fenvotor.zhantu.models.ui;

import cn.fenvotor.widget.sortlistview.ILetterSortable;

/**
 * 手机通讯录中的联系人
 */
public class LocalContactItemModel implements ILetterSortable {
	public String Name;
	public String MobilePhone;
	public String TelPhone;
	public String Email;
	public String Memo;
	public boolean IsSelected;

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
