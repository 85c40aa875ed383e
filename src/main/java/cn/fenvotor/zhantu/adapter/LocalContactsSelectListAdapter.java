/*
 * Backs a contact picker grouped by first pinyin letter, where each row shows a contact's name, a
 * phone number and an invite button, with a letter header above the first row of each group.
 * notifyDataSetChanged assigns sort letters and sorts the list before refreshing, and the section
 * methods read those letters, so the list must pass through it first. Pressing invite checks the
 * mobile number and sends a one-person request through the CompanyService given to the
 * constructor.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvotor.utils.Tools;
import cn.fenvotor.widget.sortlistview.CharacterParser;
import cn.fenvotor.widget.sortlistview.PinyinComparator;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.InviteFriendsRequest;
import cn.fenvotor.zhantu.models.ui.LocalContactItemModel;

import java.util.Collections;
import java.util.List;

public class LocalContactsSelectListAdapter extends
		BaseListAdapter<LocalContactItemModel> implements SectionIndexer {
	/**
	 * Both helpers are used only by sortByLetter: the parser yields the pinyin and the comparator
	 * orders the list.
	 */
	CharacterParser characterParser = new CharacterParser();
	PinyinComparator pinyinComparator = new PinyinComparator();
	CompanyService mCompanyService;	
	
	public LocalContactsSelectListAdapter(Context context, CompanyService companyService, List<LocalContactItemModel> dataList) {
		super(context, R.layout.list_select_letter_sort_contact_item, dataList);
		this.mCompanyService = companyService;
	}
	
	@Override
	public int getPositionForSection(int section) {
		if (mDataList == null)
			return -1;
		
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mDataList.get(i).getSortLetter();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A section is the character code of the item's sort letter, so 'C' gives 67, and a null
		// list yields 1.
		return mDataList == null ? 1 : mDataList.get(position).getSortLetter()
				.charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	protected ViewHolder initViewHolder(View view) {
		ContactViewHolder holder = new ContactViewHolder();
		holder.tvLetterLayout = (LinearLayout) view
				.findViewById(R.id.title_layout);
		holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
		holder.Name = (TextView) view.findViewById(R.id.list_followup_select_sort_name);
		holder.Desc = (TextView) view.findViewById(R.id.list_followup_select_sort_desc);
		holder.Button = (Button) view.findViewById(R.id.list_followup_select_sort_btn);
		return holder;
	}

	class ContactViewHolder extends ViewHolder {
		LinearLayout tvLetterLayout;
		TextView tvLetter;
		TextView Name;
		TextView Desc;
		Button Button;
	}

	public void notifyDataSetChanged() {
		sortByLetter(mDataList);
		super.notifyDataSetChanged();
	}
	
	@Override
	protected void doViewHolder(ViewHolder viewHolder, int pos, final LocalContactItemModel data) {
		ContactViewHolder holder = (ContactViewHolder)viewHolder;
		
		int section = getSectionForPosition(pos);
		// Only the first row of a section shows the header. With letters A, A, B, row 1 maps to
		// section 'A', whose first row is 0, so its header is hidden, while row 2 is the first 'B'
		// and shows it.
		if (pos == getPositionForSection(section)) {
			holder.tvLetterLayout.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(data.getSortLetter());
		} else {
			holder.tvLetterLayout.setVisibility(View.GONE);
		}
		
		holder.Name.setText(data.Name);
		// Prefers the mobile number and falls back to the landline when the mobile is null or
		// empty.
		if(data.MobilePhone != null && !data.MobilePhone.isEmpty())
			holder.Desc.setText(data.MobilePhone);
		else
			holder.Desc.setText(data.TelPhone);
		if(data.IsSelected){
			holder.Button.setText(mContext.getResources().getString(R.string.user_invite_is_invited));
			holder.Button.setTextColor(mContext.getResources().getColor(R.color.grey_separate));
			holder.Button.setBackgroundResource(R.drawable.input_white_round_bg);
			// Clears any listener left on this button by an earlier bind, so an invited contact
			// cannot be invited again.
			holder.Button.setOnClickListener(null);		
		}else{
			holder.Button.setText(mContext.getResources().getString(R.string.user_invite_not_invited));
			holder.Button.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.Button.setBackgroundResource(R.drawable.button);
			holder.Button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					onInvite(data);					
				}});
		}
	}

	private void sortByLetter(List<LocalContactItemModel> list) {
		if (list == null )
			return;
		// 排序
		for (int i = 0; i < list.size(); i++) {
			LocalContactItemModel data = list.get(i);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(data.getSortName());
			String sortString = null;
			// Only the first pinyin character counts. Null or empty pinyin, or a first character
			// outside A to Z such as a digit, files the item under '#'.
			if(pinyin!=null && pinyin.length()>0) sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString != null && sortString.matches("[A-Z]")) {
				data.setSortLetter(sortString.toUpperCase());
			} else {
				data.setSortLetter("#");
			}
		}
		// Items are updated and reordered in place, so the caller's list itself changes.
		Collections.sort(list, pinyinComparator);
	}

	
	private void onInvite(LocalContactItemModel item) {
		if (item == null)
			return;
		
		// Invites go only to the mobile field, and an invalid number shows a toast and sends
		// nothing.
		if(!Tools.isMobile(item.MobilePhone)) {
			Toast.makeText(mContext, "您选择的手机号不正确", Toast.LENGTH_SHORT).show();
			return;
		}

		InviteFriendsRequest request = new InviteFriendsRequest();
		request.companyUid = new PreferencesUtil().getCurCompanyUserId(mContext);
		request.addFriend(item.Name, item.MobilePhone);
		this.mCompanyService.inviteFriends(request, new OnAPIResultListener<Void>() {
			@Override
			public void onResult(boolean success, Void result) {
				// A failed call gives no feedback, and only success shows a confirmation.
				if(success) {
					Toast.makeText(mContext, R.string.user_invite_success, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
