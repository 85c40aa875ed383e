/*
 * Static helpers that build a list of CRMSelectItemModel and show it in a CRMSelectDialogFragment.
 * One fills the list from a settings dictionary group and marks the preselected key. The other
 * fills it from phone numbers and turns the chosen number into a dial or SMS intent, skipping the
 * dialog when there is only one number.
 */
package cn.fenvotor.zhantu.common;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import cn.fenvotor.zhantu.models.SettingItemModel;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.CRMSelectDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogHelper {
	/**
	 * 打开选择对话框
	 * 
	 * @param act
	 *            提示上下文
	 * @param groupKey
	 *            数据字典分组key
	 * @param selectedDataKey
	 *            设置默认选中数据key
	 * @param callback
	 *            选择完后回调事件
	 */
	public static void openCRMSelectDialog(FragmentActivity act, String groupKey,
                                           int selectedDataKey, CRMSelectDialogFragment.OnItemSelectListener callback) {
		//得到字典标题和子集元素
		String groupName = AppSession.Instance().getSettingsDictionary().getGroupName(act, groupKey);
		// When the map is null, no dialog is shown and the callback is never called.
		Map<Integer, SettingItemModel> map = AppSession.Instance().getSettingsDictionary().getChildMap(act, groupKey);
		if(map != null){
			List<CRMSelectItemModel> l = new ArrayList<CRMSelectItemModel>();
			// Items appear in whatever order the map's keySet iterates, which depends on the map
			// implementation the dictionary returns.
			for(Integer key: map.keySet() ){
				SettingItemModel model = map.get(key);
				
				if(model != null){
					// Comparing the int with the Integer key unboxes the key, so a selectedDataKey
					// of 3 marks the entry whose key is 3; the key reaches the item as its string
					// Value, with 3 becoming "3".
					CRMSelectItemModel m = new CRMSelectItemModel(model.ValueDescription, String.valueOf(key), selectedDataKey == key);
					l.add(m);
				}
			}
			
			CRMSelectDialogFragment dialog = new CRMSelectDialogFragment(act, groupName , l, callback);

			// The group key also serves as the fragment tag.
			dialog.show(act.getSupportFragmentManager(), groupKey);
		}
	}

	/**
	 * 拨打电话或发短信对话框，type为0时拨打电话，否则发短信
	 * @param act
	 */
	public static void callPhoneDialog(final FragmentActivity act, int type, List<String> phoneNumbers){
		
		if(phoneNumbers == null || phoneNumbers.size() == 0){
			return;
		}
		
		String title = "";
		// Any type other than 0, such as 1 or -1, selects SMS.
		if(type == 0){
			title = "拨打电话";
		}else{
			title = "发短信";
		}
		
		List<CRMSelectItemModel> phoneList = new ArrayList<CRMSelectItemModel>();
		for (String s : phoneNumbers) {
			CRMSelectItemModel model = new CRMSelectItemModel(s, s,
					false);
			phoneList.add(model);
		}

		if (phoneList.size() > 1) {
			// A final copy of type lets the anonymous listener read it.
			final int t = type;
			// 如果电话大于1，弹出选择电话对话框
			CRMSelectDialogFragment phoneSelectDialog = new CRMSelectDialogFragment(act, title,
					phoneList,
					new CRMSelectDialogFragment.OnItemSelectListener() {
						@Override
						public void onSelect(CRMSelectItemModel data) {
							// Each item was built with the number as both its label and its Value,
							// so Value is the number itself.
							String phoneNumber = data.Value;
							if (t == 0) {
								act.startActivity(new Intent(
										Intent.ACTION_DIAL, Uri.parse("tel:"
												+ phoneNumber)));
							} else {
								act.startActivity(new Intent(
										Intent.ACTION_SENDTO, Uri
												.parse("smsto:" + phoneNumber)));
							}
						}
					});
			phoneSelectDialog.show(act.getSupportFragmentManager(),
					"phone");
		} else {
			// 如果电话只有1个，直接拨打或发短信
			String phoneNumber = phoneNumbers.get(0);
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user; ACTION_SENDTO with smsto: opens a messaging app addressed to the
			// number.
			if (type == 0) {
				act.startActivity(new Intent(
						Intent.ACTION_DIAL, Uri.parse("tel:"
								+ phoneNumber)));
			} else {
				act.startActivity(new Intent(
						Intent.ACTION_SENDTO, Uri
								.parse("smsto:" + phoneNumber)));
			}
		}
	}
}
