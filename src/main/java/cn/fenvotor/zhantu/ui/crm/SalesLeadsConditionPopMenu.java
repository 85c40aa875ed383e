/*
 * Pop-up for picking filter conditions: one column lists the condition types, the other lists the
 * items of the type currently held in mType. The selection itself is stored in the IsSelected
 * flags of the caller's item models, so every click rewrites those flags and rebuilds both
 * columns. Reset selects the first item of each list, and confirm closes the pop-up and reports
 * one chosen item per type. Because the flags live on the caller's models, choices carry over to
 * the next pop-up built from the same maps.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BasePopupWindow;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SalesLeadsConditionPopMenu extends BasePopupWindow {

	/**
	 * Key of the type whose items are shown; -1 means none is chosen yet, and refreshTypeLayout
	 * then takes the first key in map order.
	 */
	private int mType = -1;

	private LinearLayout mTypeLayout;
	private LinearLayout mItemsLayout;
	private Button mResetButton;
	private Button mConfirmButton;

	private Map<Integer, String> mConditionTypeMap;
	private Map<Integer, List<CRMSelectItemModel>> mConditionItemsMap;
	
	private OnConditionConfirmListener mConfirmListener;

	/**
	 * Keeps references to the caller's maps rather than building its own, which is how the
	 * selection flags reach the caller.
	 */
	public SalesLeadsConditionPopMenu(Context activity, 
			Map<Integer, String> typeMap, 
			Map<Integer, List<CRMSelectItemModel>> itemMap) {
		super(activity, R.layout.popup_salesleads_conditions_select);
		mConditionTypeMap = typeMap;
		mConditionItemsMap = itemMap;
	}

	@Override
	protected void initViews(View layout) {
		mTypeLayout = (LinearLayout) layout.findViewById(R.id.popup_salesleads_condition_type_layout);
		mItemsLayout = (LinearLayout) layout.findViewById(R.id.popup_salesleads_condition_items_layout);
		mResetButton = (Button) layout.findViewById(R.id.popup_salesleads_condition_reset);
		mConfirmButton = (Button) layout.findViewById(R.id.popup_salesleads_condition_confirm);
		
		mResetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetConditions();
				refreshTypeLayout();
				refreshItemsLayout();
			}
		});
		// The pop-up closes before the result is built. For each type the last item flagged
		// IsSelected wins, falling back to index 0 when none is flagged; flags [false, true,
		// false] yield the item at index 1.
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
				if(mConfirmListener != null) {
					Map<Integer, CRMSelectItemModel> confirmMap = new LinkedHashMap<Integer, CRMSelectItemModel>();
					for(Integer typeKey: mConditionItemsMap.keySet()) {
						List<CRMSelectItemModel> itemList = mConditionItemsMap.get(typeKey);
						
						CRMSelectItemModel confirmItem = itemList.get(0);
						for(int index = 0; index < itemList.size(); index++) {
							if(itemList.get(index).IsSelected) {
								confirmItem = itemList.get(index);
							}
						}
						confirmMap.put(typeKey, confirmItem);
					}
					
					mConfirmListener.onConfirm(confirmMap);
				}
			}
		});
		
		// A tap on the pop-up's root view closes it without notifying the confirm listener, so the
		// conditions are not applied.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		refreshTypeLayout();
		refreshItemsLayout();
	}

	public void setOnConditionConfirmListener(OnConditionConfirmListener listener) {
		mConfirmListener = listener;
	}

	/**
	 * Setting mType back to -1 makes the next redraw show the first type again; in each list only
	 * index 0 stays selected, which for the caller's list is the all-statuses entry.
	 */
	private void resetConditions() {
		mType = -1;
		
		for(Integer key: mConditionItemsMap.keySet()) {
			List<CRMSelectItemModel> itemList = mConditionItemsMap.get(key);
			if(itemList != null) {
				for(int index = 0; index < itemList.size(); index++) {
					if(index == 0) {
						itemList.get(index).IsSelected = true;
					} else {
						itemList.get(index).IsSelected = false;
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the type column from scratch. The current type gets a white background and no click
	 * listener, and every other type switches mType and redraws both columns when tapped.
	 */
	private void refreshTypeLayout() {
		mTypeLayout.removeAllViewsInLayout();
		
		if(mConditionTypeMap != null) {
			
			int itemHeight = mActivity.getResources().getDimensionPixelSize(
					R.dimen.widget_edit_item_height);
			int textMargin = mActivity.getResources().getDimensionPixelSize(
					R.dimen.crm_text_margin);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			
			float textSize = mActivity.getResources().getDimension(
					R.dimen.popup_item_text_size);

			for(Integer typeKey: mConditionTypeMap.keySet()) {
				final int key = typeKey;
				// Only the first key visited fills an unset mType, giving the LinkedHashMap's
				// insertion order its meaning here.
				if(mType < 0) {
					mType = key;
				}
				
				String value = mConditionTypeMap.get(key);
				TextView typeText = new TextView(mActivity);
				typeText.setText(value);
				typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				typeText.setPadding(textMargin, 0, 0, 0);
				typeText.setGravity(Gravity.CENTER_VERTICAL);
				if(key == mType) {
					typeText.setBackgroundColor(
							mActivity.getResources().getColor(R.color.white));
				} else {
					typeText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mType = key;
							refreshTypeLayout();
							refreshItemsLayout();
						}
					});
				}
				mTypeLayout.addView(typeText, param);
			}
		}
	}

	/**
	 * Reads mType, so it must run after refreshTypeLayout has chosen a type. Each item is followed
	 * by a 2-pixel divider inset by the text margin on both sides.
	 */
	private void refreshItemsLayout() {
		mItemsLayout.removeAllViewsInLayout();
		if(mConditionItemsMap != null) {
			int itemHeight = mActivity.getResources().getDimensionPixelSize(
					R.dimen.widget_edit_item_height);
			int textMargin = mActivity.getResources().getDimensionPixelSize(
					R.dimen.crm_text_margin);
			float textSize = mActivity.getResources().getDimension(
					R.dimen.popup_item_text_size);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
			LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 2);
			lineParam.leftMargin = textMargin;
			lineParam.rightMargin = textMargin;
			
			Drawable selectIcon = mActivity.getResources().getDrawable(R.drawable.selected);

			List<CRMSelectItemModel> itemList = mConditionItemsMap.get(mType);
			if(itemList != null && itemList.size() > 0) {
				for(int index = 0; index < itemList.size(); index++) {
					final int curIndex = index;
					final CRMSelectItemModel data = itemList.get(curIndex);
						
					TextView itemText = new TextView(mActivity);
					itemText.setText(data.Name);
					itemText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					itemText.setGravity(Gravity.CENTER_VERTICAL);
					itemText.setPadding(textMargin, 0, textMargin, 0);
					
					// A selected item shows the check icon and gets no listener; tapping it again
					// does nothing.
					if(data.IsSelected) {
						itemText.setCompoundDrawablesWithIntrinsicBounds(null, null, selectIcon, null);
					} else {
						// Leaves exactly this index selected in the current type's list, then
						// redraws both columns so the check icon moves.
						itemText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								List<CRMSelectItemModel> items = mConditionItemsMap.get(mType);
								if(items != null) {
									for(int index = 0; index < items.size(); index++) {
										CRMSelectItemModel item = items.get(index);
										if(curIndex == index) {
											item.IsSelected = true;
										} else {
											item.IsSelected = false;
										}
									}
								}
								
								refreshTypeLayout();
								refreshItemsLayout();
							}
						});
					}
					
					mItemsLayout.addView(itemText, param);
					
					View line = new View(mActivity);
					line.setBackgroundColor(mActivity.getResources().getColor(R.color.ly_bg));
					mItemsLayout.addView(line, lineParam);
				}
			}
		}
	}

	/**
	 * Receives a map from type key to the chosen item, in the item map's key order.
	 */
	public interface OnConditionConfirmListener {
		public void onConfirm(Map<Integer, CRMSelectItemModel> confirmMap);
	}
}
