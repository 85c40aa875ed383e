package cn.fenvotor.zhantu.models.ui;

import android.view.View;

import cn.fenvotor.widget.EditItemLayout;

/**
 * One row of a CRM info or edit list, rendered by an EditItemLayout. SectionIndex 0 marks the
 * first row of a section, which shows SectionName above it.
 */
public class CRMEditItemModel {

	public String SectionName;

	/**
	 * 0 marks the first row of a section, which shows SectionName above it.
	 */
	public int SectionIndex;

	public String Name;

	/** 选择框显示值，输入框的hint */
	public String Show;

	/** 输入框的值 */
	public String EditValue;

	/** EditItemLayout.EDIT_TYPE_SELECT (0) or EDIT_TYPE_INPUT (1) */
	public int EditType;

	/** android.text.InputType of an input row */
	public int EditInputType;

	public boolean IsSelectShow;

	public View.OnClickListener SelectListener;

	/**
	 * Show comes before editValue: Show is the select text or the input hint.
	 */
	public CRMEditItemModel(String sectionName, int sectionIndex, String name, String show,
			String editValue, int editType, int editInputType, boolean isSelectShow,
			View.OnClickListener selectListener) {
		SectionName = sectionName;
		SectionIndex = sectionIndex;
		Name = name;
		Show = show;
		EditValue = editValue;
		EditType = editType;
		EditInputType = editInputType;
		IsSelectShow = isSelectShow;
		SelectListener = selectListener;
	}

	public static CRMEditItemModel getSelectInstance(String sectionName, int sectionIndex,
			String name, String show, boolean isSelectShow, View.OnClickListener selectListener) {
		// Select rows have no EditValue, and their input type is 0.
		return new CRMEditItemModel(sectionName, sectionIndex, name, show, null,
				EditItemLayout.EDIT_TYPE_SELECT, 0, isSelectShow, selectListener);
	}

	public static CRMEditItemModel getEditInstance(String sectionName, int sectionIndex,
			String name, String editValue, String hint, int editInputType) {
		// The hint goes into Show. Input rows never have a select listener, and IsSelectShow is
		// false.
		return new CRMEditItemModel(sectionName, sectionIndex, name, hint, editValue,
				EditItemLayout.EDIT_TYPE_INPUT, editInputType, false, null);
	}
}
