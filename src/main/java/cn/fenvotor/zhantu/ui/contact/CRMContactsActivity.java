/*
 * Shows a searchable, paged CRM contact list with pull-to-refresh, load-more paging, a letter
 * index sidebar and a title menu that picks the search range. Every query goes through searching,
 * which updates the shared mCondition (page, name text, range) and hands it to CRMContactsService;
 * the callback fills mDataList, which the adapter reads directly. A reload resets to page one and
 * replaces the list, while load-more asks for the next page and appends. Returning from the
 * detail, edit or import screens with a success result triggers a reload.
 */
package cn.fenvotor.zhantu.ui.contact;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.fenvotor.widget.ClearEditText;
import cn.fenvotor.widget.LoadMoreListView;
import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.CRMContactsListAdapter;
import cn.fenvotor.zhantu.api.CRMContactsService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.crm.CRMContactSearchCondition;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.BasePopupWindow;
import cn.fenvotor.zhantu.ui.crm.CRMTitlePopMenu;

import java.util.ArrayList;
import java.util.List;

public class CRMContactsActivity extends BaseActivity implements
		View.OnClickListener {

	// 搜索条件
	CRMContactSearchCondition mCondition = new CRMContactSearchCondition();

	TextView mTitleText;
	ImageButton mAddButton;
	ClearEditText mSearchEdit;
	ImageView mNoInfoImage;
	SwipeRefreshLayout mRefreshLayout;
	LoadMoreListView mListView;
	TextView dialog;
	SideBar mSideBar;

	CRMTitlePopMenu mTitleMenuPopup;

	// 服务类
	CRMContactsService mContactService;
	// 适配器
	CRMContactsListAdapter mAdapter;
	// 当前数据列表
	List<CRMContact> mDataList = new ArrayList<CRMContact>();

	@Override
	public void initViews() {

		setContentView(R.layout.activity_crm_contacts);

		// titlebar
		mTitleText = (TextView) findViewById(R.id.actionbar_title);
		mAddButton = (ImageButton) findViewById(R.id.actionbar_add);

		// content
		mSearchEdit = (ClearEditText) findViewById(R.id.contact_search_input);
		mNoInfoImage = (ImageView) findViewById(R.id.list_no_info);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		mListView = (LoadMoreListView) findViewById(R.id.contacts_listview);

		dialog = (TextView) findViewById(R.id.siderbar_dialog);
		mSideBar = (SideBar) findViewById(R.id.contacts_sidrbar);

		// bind
		findViewById(R.id.actionbar).setOnClickListener(this);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.actionbar_add).setOnClickListener(this);

		// ptr设置
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searching(true);
			}
		});

		// listview的adapter
		mAdapter = new CRMContactsListAdapter(this, mDataList);
		mListView.setAdapter(mAdapter);

		// listview的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// pos indexes mDataList directly, so the adapter's rows must stay in the same
				// order as this list.
				CRMContact contact = mDataList.get(pos);
				if (contact != null) {
					Intent intent = new Intent(mContext, CRMContactDetailActivity.class);
					intent.putExtra("crm_contact_model", contact.toJson());
					startActivityForResult(intent, AppConst.RequestCode.Open_Item);
				}
			}
		});
		
		//加载更多事件
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				searching(false);
			}
		});

		// 搜索框的回调事件
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Search, next and done IME actions and a hardware Enter key-down all start a
				// fresh search; returning true consumes the event.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 下面就该根据搜索框中的内容去搜索了
					searching(true);
					return true;
				}
				return false;
			}
		});

		// 右侧sidebar
		mSideBar.setTextView(dialog);
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				// -1 means no contact starts with the touched letter, so the list is left where it
				// is.
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		// Kept hidden until the first reload returns contacts.
		mSideBar.setVisibility(View.INVISIBLE);
		mContactService = new CRMContactsService(this);

		// The initial load runs as a reload, so the first page is fetched with the refresh spinner
		// shown.
		searching(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both a changed item and a newly added item reload from page one.
		if (requestCode == AppConst.RequestCode.Open_Item && resultCode == AppConst.ResultCode.SUCCESS) {
			searching(true);
		} else if (requestCode == AppConst.RequestCode.Add_Item && resultCode == AppConst.ResultCode.SUCCESS) {
			searching(true);
		}
	}

	@Override
	public void onClick(View v) {
		final int vid = v.getId();

		switch (vid) {
		case R.id.actionbar:
			openTitleSelectDialog();
			break;

		case R.id.actionbar_back:
			finish();
			break;

		case R.id.actionbar_add:
			// 新增操作
			openPopMenu(mAddButton);
			break;
		}
	}

	/**
	 * reload=true restarts at page 1 and later replaces mDataList; reload=false asks for
	 * PageIndex+1 and appends. For example, two load-mores after a reload request pages 2 and 3.
	 */
	private void searching(boolean reload) {

		if (reload) {
			mCondition.PageIndex = 1;
			if (!mRefreshLayout.isRefreshing()) {
				// Posted so the spinner is turned on from the view's message queue rather than
				// during the current call, where it may not show.
				mRefreshLayout.post(new Runnable() {
					@Override
					public void run() {
						mRefreshLayout.setRefreshing(true);
					}
				});
			}
			// Re-enables paging that an earlier empty page turned off.
			mListView.enableLoadMore(true);
		} else {
			mCondition.PageIndex++;
		}

		String key = mSearchEdit.getText().toString();
		// The search box text is read on every call, so load-more pages keep the same name filter
		// as the reload that started them.
		mCondition.NameToSearch = key;

		mContactService.search(mCondition, new OnAPIResultListener<List<CRMContact>>() {
			@Override
			public void onResult(boolean result, List<CRMContact> data) {

				// Stops whichever indicator this request started: the refresh spinner for a
				// reload, the footer for load-more.
				if (reload) {
					if (mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
				} else {
					mListView.onLoadMoreComplete();
				}

				if (result) {
					if (reload) {
						// Empty or null data on a reload shows the no-info image and hides the
						// sidebar; otherwise the reverse.
						if (data == null || data.size() == 0) {
							mNoInfoImage.setVisibility(View.VISIBLE);
							mSideBar.setVisibility(View.GONE);
						} else {
							mNoInfoImage.setVisibility(View.GONE);
							mSideBar.setVisibility(View.VISIBLE);
						}
						mDataList.clear();
					}
					if (data != null) {
						mDataList.addAll(data);
					}
					mAdapter.notifyDataSetChanged();
				}

				// A null or empty page, including a failed request that returns null, turns off
				// load-more until the next reload.
				if (data == null || data.size() <= 0) {
					mListView.enableLoadMore(false);
				}
			}
		});
	}

	// 打开更多操作的菜单
	private void openPopMenu(View bindView) {
		PopupMenu mPopupMenu = new PopupMenu(this, bindView);
		MenuInflater inflater = mPopupMenu.getMenuInflater();
		inflater.inflate(R.menu.popup_menu_contact_add, mPopupMenu.getMenu());
		mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int vid = item.getItemId();
				switch (vid) {
				case R.id.menu_contact_add_by_import:
					startActivityForResult(new Intent(CRMContactsActivity.this, CRMContactImportActivity.class), AppConst.RequestCode.Add_Item);
					break;
				case R.id.menu_contact_add_by_manual:
					startActivityForResult(new Intent(CRMContactsActivity.this, CRMContactEditActivity.class), AppConst.RequestCode.Add_Item);
					break;
				default:
					break;
				}
				// Returning false leaves the menu's default click handling in place.
				return false;
			}
		});
		mPopupMenu.show();
	}

	// 点击标题栏打开 菜单或者类型
	private void openTitleSelectDialog() {

		List<CRMSelectItemModel> itemList = new ArrayList<CRMSelectItemModel>();
		// The values 0, 1 and 2 are parsed back into SearchRange when an item is chosen.
		itemList.add(new CRMSelectItemModel(getString(R.string.crm_contact_title_all), String.valueOf(0), false));
		itemList.add(new CRMSelectItemModel(getString(R.string.crm_contact_title_my), String.valueOf(1), false));
		itemList.add(new CRMSelectItemModel(getString(R.string.crm_contact_title_sub), String.valueOf(2), false));

		mTitleMenuPopup = new CRMTitlePopMenu(this, itemList);
		mTitleMenuPopup.setOnItemSelectListener(new CRMTitlePopMenu.OnItemSelectListener() {
			@Override
			public void onSelect(CRMSelectItemModel item) {
				// Picking a range also sets the title text and reloads from page one.
				mCondition.SearchRange = Integer.valueOf(item.Value);
				mTitleText.setText(item.Name);
				searching(true);
			}
		});

		mTitleMenuPopup.setOnCloseListener(new BasePopupWindow.OnCloseListener() {
			@Override
			public void onClose() {
				// 恢复图标
				mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.actionbar_select_down), null);
			}
		});

		// The title arrow turns up while the popup is open and back down in onClose.
		mTitleMenuPopup.open();

		// 变化图标
		mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.actionbar_select_up), null);
	}
}
