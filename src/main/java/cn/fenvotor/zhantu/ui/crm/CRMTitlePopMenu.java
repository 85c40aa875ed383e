/*
 * Shows a popup of title options as one centred, full-width text row per CRMSelectItemModel, each
 * followed by an inset divider. Tapping a row closes the popup and then reports that model to the
 * OnItemSelectListener, if one is set. Tapping the popup's root view closes it without a
 * selection. The listener can be set or replaced at any time before a tap, because each row reads
 * mSelectListener only when it is clicked.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BasePopupWindow;

import java.util.List;

public class CRMTitlePopMenu extends BasePopupWindow {
	/**
	 * A null list gives a popup with no rows, where only the root tap handler is wired.
	 */
	List<CRMSelectItemModel> mItemList = null;
	LinearLayout mTitleLayout ;
	OnItemSelectListener mSelectListener;
	
	public CRMTitlePopMenu(Context activity
			, List<CRMSelectItemModel> itemList) {
		super(activity, R.layout.popup_crm_title_select);
		// The list is stored only. Rows are built later in initViews, which the base class calls
		// on the first open(), after this constructor has set mItemList.
		this.mItemList = itemList;
	}

	/**
	 * Each row is as tall as the action bar height dimension, and each divider is line_height tall
	 * and inset by list_item_margin on both sides.
	 */
	@Override
	protected void initViews(View view) {
		mTitleLayout = (LinearLayout)view
				.findViewById(R.id.popup_crm_title_layout);
		//初始化LayoutParams
		int titleHeight = mActivity.getResources()
				.getDimensionPixelSize(R.dimen.actionbar_height);
		int marginLeft = mActivity.getResources()
				.getDimensionPixelSize(R.dimen.list_item_margin);
		int lineHeight  = mActivity.getResources()
				.getDimensionPixelSize(R.dimen.line_height);
		LayoutParams itemLp = new LayoutParams(LayoutParams.MATCH_PARENT
				, titleHeight);  
		LayoutParams lineLp = new LayoutParams(
				LayoutParams.MATCH_PARENT, lineHeight);
		lineLp.leftMargin = marginLeft;
		lineLp.rightMargin = marginLeft;
		//初始化布局
		if(mItemList != null){
			// getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
			// avoid scaling it a second time.
			float itemTextSize =  mActivity.getResources()
					.getDimension(R.dimen.popup_item_text_size);
			for (int i = 0; i < mItemList.size(); i++) { 
				final CRMSelectItemModel titleModel = mItemList.get(i);
				TextView itemView = new TextView(mActivity);
				itemView.setGravity(Gravity.CENTER);
				itemView.setBackgroundResource(R.drawable.button_white_bg);
				itemView.setText(titleModel.Name);
				itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemTextSize);
				View lineView = new View(mActivity);
				lineView.setBackgroundResource(R.color.ly_bg);
				mTitleLayout.addView(itemView,itemLp);
				mTitleLayout.addView(lineView,lineLp);
				// The popup is closed first, so the listener only runs once this menu has been
				// dismissed.
				itemView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						close();
						if(mSelectListener != null){ 
							mSelectListener.onSelect(titleModel);
						}
					}
				});
			}
		}	
		view.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
	} 
	
	public void setOnItemSelectListener(OnItemSelectListener listener) {
		mSelectListener = listener;
	}
	
	public interface OnItemSelectListener{
		public void onSelect(CRMSelectItemModel model);
	}
}
