/*
 * Shows the phone's local contacts as an invite list and marks those whose number already belongs
 * to a colleague in the current company. A load starts on create, on pull-to-refresh or on a
 * search. It first fetches the company's colleague list once through CompanyService and caches it
 * in mColleageList. It then runs LoadContactsTask to read contacts off the main thread. The task's
 * result is cleaned by filterPhone, filtered by the search text and checked with isPhoneExists
 * before it replaces mDataList, the list the adapter shows. The side bar jumps the list to the
 * first contact under a touched letter.
 */
package cn.fenvotor.zhantu.ui.me;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.widget.ClearEditText;
import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.LocalContactsSelectListAdapter;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.LocalContactsManager;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.models.ui.LocalContactItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InviteActivity extends BaseActivity {

	List<LocalContactItemModel> mDataList = new ArrayList<LocalContactItemModel>();
	LocalContactsSelectListAdapter mAdapter;

	/**
	 * Cached colleagues from the server; stays null until the first fetch answers, so every load
	 * before that fetches again.
	 */
	List<MobileUser> mColleageList;

	LocalContactsManager mContactsManager;
	CompanyService mCompanyService;

	@Bind(R.id.contacts_sidrbar)
	SideBar mSideBar;

	@Bind(R.id.swipe_container)
	SwipeRefreshLayout mSwipeLayout;

	@Bind(R.id.siderbar_dialog)
	TextView dialog;

	@Bind(R.id.contacts_listview)
	ListView mListView;

	@Bind(R.id.contact_search_input)
	ClearEditText mSearchEdit;

	@OnClick(R.id.actionbar_back)
	public void onBack() {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no result
		// reaches this activity's views after destroy; only the most recent task is held in
		// mLoadTask.
		if (mLoadTask != null && !mLoadTask.isCancelled()) {
			mLoadTask.cancel(true);
		}
	}

	@Override
	public void initViews() {

		setContentView(R.layout.activity_mine_invite);
		ButterKnife.bind(this);

		// 实例化
		mCompanyService = new CompanyService(this);
		mContactsManager = new LocalContactsManager(this);

		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadingInviteContacts();
					}
				});

		mAdapter = new LocalContactsSelectListAdapter(this, mCompanyService,
				mDataList);
		mListView.setAdapter(mAdapter);

		// 设置右侧触摸监听
		mSideBar.setTextView(dialog);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no contact falls under that letter, and then
				// the list stays where it is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		// 搜索框
		mSearchEdit.setOnSearchListener(new ClearEditText.OnSearchListener() {
			@Override
			public void onSearch(String key) {
				loadingInviteContacts();
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						SoftInputHelper.hideTemporarily(InviteActivity.this);
					}
				});
			}
		});

		loadingInviteContacts();
	}

	// 加载自定的邀请联系人
	private void loadingInviteContacts() {
		// 如果没有处于刷新状态，则开启
		if (!mSwipeLayout.isRefreshing()) {
			// The refresh indicator is switched on through post so it takes effect after layout;
			// LoadContactsTask switches it off when it finishes.
			mSwipeLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
				}
			});
		}
		// 先获取公司同事，再加载本地联系人
		if (mColleageList == null) {
			// The task starts whatever the result flag says, so contacts still load when the
			// colleague fetch fails.
			mCompanyService.getCompanyContacts(
					new PreferencesUtil().getCurCompanyId(mContext),
					new OnAPIResultListener<List<MobileUser>>() {
						@Override
						public void onResult(boolean result,
								List<MobileUser> data) {
							InviteActivity.this.mColleageList = data;
							mLoadTask = new LoadContactsTask();
							mLoadTask.execute();
						}
					});
		} else {
			mLoadTask = new LoadContactsTask();
			mLoadTask.execute();
		}
	}

	/**
	 * Compares the phone by exact string equality with each colleague's Phone, skipping null users
	 * and null or empty phones. A null phone or a null or empty list gives false.
	 */
	private boolean isPhoneExists(String phone, List<MobileUser> userList) {
		boolean isExists = false;
		if (phone == null || userList == null || userList.size() == 0) {
			return false;
		}

		for (int i = 0; i < userList.size(); i++) {
			MobileUser user = userList.get(i);
			if (user != null && user.Phone != null && !user.Phone.isEmpty()) {
				if (phone.equals(user.Phone)) {
					isExists = true;
					break;
				}
			}
		}
		return isExists;
	}

	private class LoadContactsTask extends
			AsyncTask<Void, Void, List<LocalContactItemModel>> {
		@Override
		protected List<LocalContactItemModel> doInBackground(Void... params) {
			return mContactsManager.queryContacts();
		}

		@Override
		protected void onPostExecute(List<LocalContactItemModel> result) {
			super.onPostExecute(result);

			// The search key is read when the task finishes, not when it started, so text typed in
			// between is the text applied.
			String key = mSearchEdit.getText().toString();
			mDataList.clear();
			if (result != null) {
				for (LocalContactItemModel item : result) {
					// 如果手机号无效，剔除
					if (item.MobilePhone != null
							&& !item.MobilePhone.isEmpty()) {
						// Contacts with a null or empty number are dropped. The others are
						// normalised before matching, so the key 1380 matches a stored "138-0000".
						item.MobilePhone = filterPhone(item.MobilePhone);
					} else {
						continue;
					}
					// With a key, a contact is kept when its Name or cleaned number contains the
					// key, case-sensitively. With no key, every contact that has a number is kept.
					if (key != null && !key.isEmpty()) {
						// 如果搜索文本不空，搜索文本用于搜索联系人
						if ((item.Name != null && item.Name.contains(key))
								|| item.MobilePhone.contains(key)) {
							item.IsSelected = isPhoneExists(item.MobilePhone,
									mColleageList);
							mDataList.add(item);
						}
					} else {
						item.IsSelected = isPhoneExists(item.MobilePhone,
								mColleageList);
						mDataList.add(item);
					}
				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					if (mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(false);
					}
				}
			});
		}
	}

	/**
	 * Strips a leading +86, then a leading 86, then a leading 17951, then removes spaces and
	 * dashes. For example, "+86 138-0000-0000" loses +86 and keeps its leading space past the 86
	 * check, so it ends as "13800000000". "8613800000000" also becomes "13800000000".
	 */
	private String filterPhone(String phone) {
		if (phone != null && !phone.isEmpty()) {
			if (phone.startsWith("+86")) {
				phone = phone.substring("+86".length());
			}

			if (phone.startsWith("86")) {
				phone = phone.substring("86".length());
			}

			if (phone.startsWith("17951")) {
				phone = phone.substring("17951".length());
			}
			phone = phone.replace(" ", "").replace("-", "");

		}
		return phone;
	}

	LoadContactsTask mLoadTask;
}
