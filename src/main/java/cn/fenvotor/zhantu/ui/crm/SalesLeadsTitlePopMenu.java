/*
 * Popup menu with three options whose ids end in my, all and sub. initViews routes each option's
 * tap to onClick, which reports the tapped option's displayed text to the registered
 * OnSalesLeadsMenuSelectListener and then closes the popup. Taps on the surrounding layout only
 * close it.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.BasePopupWindow;

/**
 * 销售线索标题菜单
 */
public class SalesLeadsTitlePopMenu extends BasePopupWindow implements OnClickListener {
	
	public SalesLeadsTitlePopMenu(Context activity) {
		super(activity, R.layout.popup_salesleads_title_select);
	}
	
	TextView mMyTitle;
	TextView mAllTitle;
	TextView mSubTitle;
	
	@Override
	protected void initViews(View layout) {
		mMyTitle = (TextView) layout.findViewById(R.id.popup_salesleads_title_select_my);
		mAllTitle = (TextView) layout.findViewById(R.id.popup_salesleads_title_select_all);
		mSubTitle = (TextView) layout.findViewById(R.id.popup_salesleads_title_select_sub);
		// Each of the three options reports its choice through onClick.
		mMyTitle.setOnClickListener(this);
		mAllTitle.setOnClickListener(this);
		mSubTitle.setOnClickListener(this);
		// The backdrop listener dismisses the popup without notifying anyone.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	/**
	 * One callback per option, each receiving that option's displayed text.
	 */
	public interface OnSalesLeadsMenuSelectListener {
		public void onMySelected(CharSequence title);
		public void onAllSelected(CharSequence title);
		public void onSubSelected(CharSequence title);
	}
	OnSalesLeadsMenuSelectListener mSelectListener;
	public void setOnSalesLeadsMenuSelectListener(OnSalesLeadsMenuSelectListener listener) {
		mSelectListener = listener;
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		// A source that is not a TextView still reports, with an empty title rather than null,
		// unlike the sort menu, which skips the callback.
		CharSequence title = "";
		if (v instanceof TextView) title = ((TextView) v).getText();
		switch (vid) {
		case R.id.popup_salesleads_title_select_my:
			if (mSelectListener != null)
				mSelectListener.onMySelected(title);
			break;
		case R.id.popup_salesleads_title_select_all:
			if (mSelectListener != null)
				mSelectListener.onAllSelected(title);
			break;
		case R.id.popup_salesleads_title_select_sub:
			if (mSelectListener != null)
				mSelectListener.onSubSelected(title);
			break;
		}
		// Runs after any callback, even when no listener is set, so every option tap dismisses the
		// menu.
		close();
	}
}
