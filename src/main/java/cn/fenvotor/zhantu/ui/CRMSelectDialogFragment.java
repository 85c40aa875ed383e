/*
 * A single-choice dialog on BaseDialogFragment. initViews fills the list through
 * CRMSelectListAdapter over the given items and sets the title on the shared builder. Each tap
 * closes the dialog and hands the tapped item to the listener.
 */
package cn.fenvotor.zhantu.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.CRMSelectListAdapter;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;

import java.util.List;

/**
 * Titled single-choice list; the item marked IsSelected shows a check. A tap on a row closes the
 * dialog and reports the row.
 */
public class CRMSelectDialogFragment extends BaseDialogFragment {

	String mTitle;
	List<CRMSelectItemModel> mItemList;
	OnItemSelectListener mListener;

	public CRMSelectDialogFragment(Activity activity, String title,
			List<CRMSelectItemModel> itemList, OnItemSelectListener listener) {
		super(activity, R.layout.dialog_crm_select);
		mTitle = title;
		mItemList = itemList;
		mListener = listener;
	}

	@Override
	protected void initViews(View layout) {
		ListView listView = (ListView) layout.findViewById(R.id.dialog_crm_select_list);
		listView.setAdapter(new CRMSelectListAdapter(mActivity, mItemList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed first, and the listener then gets the item at the tapped
				// position in mItemList. With no listener, a tap only closes the dialog.
				dismiss();
				if (mListener != null) {
					mListener.onSelect(mItemList.get(position));
				}
			}
		});

		// Setting the title here works only because BaseDialogFragment calls initViews before
		// mBuilder.create().
		mBuilder.setTitle(mTitle);
	}

	public interface OnItemSelectListener {
		void onSelect(CRMSelectItemModel data);
	}
}
