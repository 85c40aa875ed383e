/*
 * Popup menu with three sort options, each shown as a TextView. initViews points every option at
 * this class's onClick, which passes the tapped option's displayed text to the registered
 * OnSortMenuSelectListener and then closes the popup. A tap on the surrounding layout closes it
 * without reporting anything. The listener is read at click time, so it may be set before or after
 * the popup is built.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BasePopupWindow;

public class SalesLeadsSortPopMenu extends BasePopupWindow implements OnClickListener {
	
	public SalesLeadsSortPopMenu(Context activity) {
		super(activity, R.layout.popup_salesleads_sort_select);
	}
	
	TextView mDefaultSort;
	TextView mNameSort;
	TextView mTimeSort;
	
	@Override
	protected void initViews(View layout) {
		mDefaultSort = (TextView) layout.findViewById(R.id.popup_salesleads_sort_default);
		mNameSort = (TextView) layout.findViewById(R.id.popup_salesleads_sort_name);
		mTimeSort = (TextView) layout.findViewById(R.id.popup_salesleads_sort_time);
		
		mDefaultSort.setOnClickListener(this);
		mNameSort.setOnClickListener(this);
		mTimeSort.setOnClickListener(this);
		
		// Tapping the backdrop outside the options only dismisses the popup; no listener method
		// fires.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	/**
	 * One callback per sort option, each given that option's displayed text.
	 */
	public interface OnSortMenuSelectListener {
		public void onDefatulSelected(CharSequence title);
		public void onNameSelected(CharSequence title);
		public void onTimeSelected(CharSequence title);
	}
	OnSortMenuSelectListener mSortSelectListener;
	public void setOnSortMenuSelectListener(OnSortMenuSelectListener listener) {
		mSortSelectListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// Stays null when the clicked view is not a TextView; then no listener method is called,
		// though the popup still closes.
		CharSequence title = null;
		if (v instanceof TextView) title = ((TextView) v).getText();
		switch (vid) {
		case R.id.popup_salesleads_sort_default:
			if (mSortSelectListener != null && title != null)
				mSortSelectListener.onDefatulSelected(title);
			break;
		case R.id.popup_salesleads_sort_name:
			if (mSortSelectListener != null && title != null)
				mSortSelectListener.onNameSelected(title);
			break;
		case R.id.popup_salesleads_sort_time:
			if (mSortSelectListener != null && title != null)
				mSortSelectListener.onTimeSelected(title);
			break;
		}
		// Closing happens after the callback for every clicked view, including when no listener is
		// set.
		close();
	}
}
