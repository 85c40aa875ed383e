/*
 * Shows a paged list of sales leads fetched through SalesLeadsService, with pull-to-refresh,
 * load-more paging and pop-up menus that each change one field of the shared search condition
 * (range from the title menu, sort order, follow-up status). Every filter or sort change, and a
 * successful return from the detail or add screen, calls loadSalesLeadsList(true), which restarts
 * at page 1 and replaces the rows. Reaching the end of the list calls it with false to append the
 * next page. The condition popup's type and item maps are built once and kept, so its selections
 * persist between openings.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.widget.LoadMoreListView;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.SalesLeadsListAdapter;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.models.SettingItemModel;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.crm.SalesLeadsSearchCondition;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.BasePopupWindow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SalesLeadsActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout mActionbar;
	TextView mTitleText;
	ImageButton mBackButton, mSearchButton, mAddButton;

	LinearLayout mConditionLayout;
	LinearLayout mSortLayout;
	TextView mSortText;

	ImageView mNoInfoImage;
	SwipeRefreshLayout mRefreshLayout;
	LoadMoreListView mListView;
	SalesLeadsListAdapter mListAdapter;
	/**
	 * The same list instance is handed to the adapter and is only ever cleared and appended to,
	 * never reassigned, so the adapter and the item click handler index the same rows.
	 */
	List<SalesLeads> mDataList = new ArrayList<SalesLeads>();

	CRMTitlePopMenu mTitleMenuPopup;

	/**
	 * Single mutable search state: SRange, SOrder and TStatus are set by the menus and PageIndex
	 * by the paging logic, and each search sends it as it stands.
	 */
	SalesLeadsSearchCondition mCondition = new SalesLeadsSearchCondition();
	SalesLeadsService mSalesleadsService;

	/**
	 * Built lazily by selectByCondition on first use and then reused, so the IsSelected flags that
	 * the condition popup writes into these item models are still there the next time it opens.
	 */
	Map<Integer, String> typeMap = null;
	Map<Integer, List<CRMSelectItemModel>> itemsMap = null;

	@Override
	public void initViews() {
		this.setContentView(R.layout.activity_crm_sales_leads);

		mActionbar = (RelativeLayout) findViewById(R.id.actionbar);
		mTitleText = (TextView) findViewById(R.id.actionbar_title);
		mBackButton = (ImageButton) findViewById(R.id.actionbar_back);
		mSearchButton = (ImageButton) findViewById(R.id.actionbar_search);
		mAddButton = (ImageButton) findViewById(R.id.actionbar_add);

		mConditionLayout = (LinearLayout) findViewById(R.id.crm_salesleads_condition_select);
		mSortText = (TextView) findViewById(R.id.crm_salesleads_sort_text);
		mSortLayout = (LinearLayout) findViewById(R.id.crm_salesleads_sort_select);

		mNoInfoImage = (ImageView) findViewById(R.id.list_no_info);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.crm_salesleads_swipe_container);
		mListView = (LoadMoreListView) findViewById(R.id.crm_salesleads_listview);

		mTitleText.setOnClickListener(this);
		mBackButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mConditionLayout.setOnClickListener(this);
		mSortLayout.setOnClickListener(this);

		mListAdapter = new SalesLeadsListAdapter(mContext, mDataList);
		mListView.setAdapter(mListAdapter);

		// Set up pull-to-refresh
		mRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadSalesLeadsList(true);
            }
        });
		// The click position indexes mDataList directly, and the lead is handed to the detail
		// screen as JSON.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				SalesLeads data = mDataList.get(position);
				Intent intent = new Intent(SalesLeadsActivity.this, SalesLeadsDetailActivity.class);
				intent.putExtra("crm_salesleads_model", data.toJson());
				startActivityForResult(intent, AppConst.RequestCode.Open_Item);
			}
	    });
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadSalesLeadsList(false);
			}
		});

		// The service must exist before the first load, which runs at once so the screen opens on
		// page 1.
		mSalesleadsService = new SalesLeadsService(this);
		loadSalesLeadsList(true);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch(vid) {
		case R.id.actionbar_back:
			finish();
			break;
		case R.id.actionbar_title:
			openTitlePopupMenu(mActionbar);
			break;
		case R.id.actionbar_add:
			Intent intent = new Intent(this, SalesLeadsEditActivity.class);
			intent.putExtra("crm_salesleads_open_type", 
					SalesLeadsEditActivity.OPEN_TYPE_ADD);
			startActivityForResult(intent, AppConst.RequestCode.Add_Item);
			break;
		case R.id.actionbar_search:
			openActivity(SalesLeadsSearchActivity.class);
			overridePendingTransition(R.anim.activity_in_from_right, 
					R.anim.activity_out_to_left);
			break;
		case R.id.crm_salesleads_condition_select:
			selectByCondition();
			break;
		case R.id.crm_salesleads_sort_select:
			selectBySort();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a SUCCESS result from the detail or add screen triggers a reload from page 1; any
		// other result leaves the current rows untouched.
		if(requestCode == AppConst.RequestCode.Open_Item && resultCode == AppConst.ResultCode.SUCCESS) {
			loadSalesLeadsList(true);
		} else if (requestCode == AppConst.RequestCode.Add_Item && resultCode == AppConst.ResultCode.SUCCESS) {
			loadSalesLeadsList(true);
		}
	}
	
    /**
     * Rebuilds the three range entries on every opening; each Value holds a range constant as a
     * string that onSelect parses back with Integer.valueOf. The title arrow is flipped up while
     * the menu is open and reset to down by the close listener.
     */
    void openTitlePopupMenu(View bindView) {
    	List<CRMSelectItemModel> itemList = new ArrayList<CRMSelectItemModel>();
    	itemList.add(new CRMSelectItemModel(getString(R.string.crm_salesleads_title_all), String.valueOf(SalesLeadsSearchCondition.SRANGE_ALL), false));
    	itemList.add(new CRMSelectItemModel(getString(R.string.crm_salesleads_title_my), String.valueOf(SalesLeadsSearchCondition.SRANGE_MY), false));
    	itemList.add(new CRMSelectItemModel(getString(R.string.crm_salesleads_title_sub), String.valueOf(SalesLeadsSearchCondition.SRANGE_SUB), false));
    	mTitleMenuPopup = new CRMTitlePopMenu(this, itemList);
    	mTitleMenuPopup.setOnItemSelectListener(new CRMTitlePopMenu.OnItemSelectListener() {
			public void onSelect(CRMSelectItemModel item) {
				mCondition.SRange = Integer.valueOf(item.Value);
				mTitleText.setText(item.Name);
				loadSalesLeadsList(true);
			}
		});
    	mTitleMenuPopup.setOnCloseListener(new BasePopupWindow.OnCloseListener() {
			@Override
			public void onClose() {
				mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
						mContext.getResources().getDrawable(R.drawable.actionbar_select_down), null);
			}
		});
    	
    	mTitleMenuPopup.open();
    	mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null,
				mContext.getResources().getDrawable(R.drawable.actionbar_select_up), null);
    }
	
	/**
	 * With reload true it resets PageIndex to 1, shows the refresh spinner and re-enables
	 * load-more; otherwise it increments PageIndex, so after pages 1 and 2 have loaded the next
	 * call requests page 3.
	 */
	void loadSalesLeadsList(final boolean reload) {
		if(reload) {
			mCondition.PageIndex = 1;
			if (!mRefreshLayout.isRefreshing()){
				// The spinner is turned on through the view's message queue rather than directly.
				mRefreshLayout.post(new Runnable() {
		            @Override
		            public void run() {
		            	mRefreshLayout.setRefreshing(true);
		            }
		        });
			}
			mListView.enableLoadMore(true);
		} else {
			mCondition.PageIndex++;
		}
		
		mSalesleadsService.search(mCondition, new OnAPIResultListener<List<SalesLeads>>() {
			@Override
			public void onResult(boolean result, List<SalesLeads> data) {
				// The spinner or load-more footer is stopped whatever the outcome, so neither
				// stays stuck after a failed request.
				if (reload) {
					if(mRefreshLayout.isRefreshing()) {
						mRefreshLayout.setRefreshing(false);
					}
				} else {
					mListView.onLoadMoreComplete();
				}
				
				// Rows change only on success. On a reload the no-data image reflects whether page
				// 1 came back empty, and the old rows are cleared just before the new ones are
				// added, so a failed reload keeps what was shown.
				if (result) {
					if (reload) {
						if(data == null || data.size() == 0) {
							mNoInfoImage.setVisibility(View.VISIBLE);
						} else {
							mNoInfoImage.setVisibility(View.GONE);
						}
						mDataList.clear();
					}
					if (data != null) {
						mDataList.addAll(data);
					}
					mListAdapter.notifyDataSetChanged();
				}
				
				// A null or empty page, including one from a failed request, turns load-more off
				// until the next reload turns it back on.
				if(data == null || data.size() <= 0) {
					mListView.enableLoadMore(false);
				}
			}
		});
	}
	
	/**
	 * Each sort choice stores its order constant, shows the chosen title in the sort bar and
	 * reloads from page 1.
	 */
	void selectBySort() {
		SalesLeadsSortPopMenu sortPopup = new SalesLeadsSortPopMenu(this);
		sortPopup.setOnSortMenuSelectListener(new SalesLeadsSortPopMenu.OnSortMenuSelectListener() {
			@Override
			public void onTimeSelected(CharSequence title) {
				mCondition.SOrder = SalesLeadsSearchCondition.SORDER_TIME;
				mSortText.setText(title);
				loadSalesLeadsList(true);
			}

			@Override
			public void onNameSelected(CharSequence title) {
				mCondition.SOrder = SalesLeadsSearchCondition.SORDER_NAME;
				mSortText.setText(title);
				loadSalesLeadsList(true);
			}
			@Override
			public void onDefatulSelected(CharSequence title) {
				mCondition.SOrder = SalesLeadsSearchCondition.SORDER_DEFAULT;
				mSortText.setText(title);
				loadSalesLeadsList(true);
			}
		});
		sortPopup.open();
	}
	
	/**
	 * Opens the filter popup over the cached maps; confirming writes the chosen follow-up status
	 * into mCondition and reloads.
	 */
	void selectByCondition() {

		if(typeMap == null || itemsMap == null) {
	    	typeMap = new LinkedHashMap<Integer, String>();
			itemsMap = new LinkedHashMap<Integer, List<CRMSelectItemModel>>();
			
			// A single condition type under key 1: its list starts with an entry valued "-1",
			// pre-selected, that stands for all statuses, followed by one entry per
			// ENUM-TRACESTATUS setting in the map's iteration order, valued by its SettingKey.
			typeMap.put(1, "跟进状态");
			List<CRMSelectItemModel> followUpList = new ArrayList<CRMSelectItemModel>();
			followUpList.add(new CRMSelectItemModel("全部跟进状态", "-1", true));
			
			Map<Integer, SettingItemModel> statusMap = AppSession.Instance().getSettingsDictionary().
						getChildMap(mContext, "ENUM-TRACESTATUS");
			for(Integer key: statusMap.keySet()) {
				SettingItemModel statusItem = statusMap.get(key);
				followUpList.add(new CRMSelectItemModel(statusItem.ValueDescription, String.valueOf(statusItem.SettingKey), false));
			}
			itemsMap.put(1, followUpList);
		}
		
		SalesLeadsConditionPopMenu conditionPopup = new SalesLeadsConditionPopMenu(this, typeMap, itemsMap);
		conditionPopup.setOnConditionConfirmListener(new SalesLeadsConditionPopMenu.OnConditionConfirmListener() {
			@Override
			public void onConfirm(Map<Integer, CRMSelectItemModel> confirmMap) {
				if(confirmMap != null) {
					for(Integer typeKey: confirmMap.keySet()) {
						// Only type key 1 is mapped onto the condition: "-1" clears the status
						// filter to null, and any other value is parsed as the status key. Nothing
						// reloads if confirmMap is null.
						if(typeKey == 1) {
							CRMSelectItemModel confirmItem = confirmMap.get(typeKey);
							if("-1".equals(confirmItem.Value)) {
								mCondition.TStatus = null;
							} else {
								mCondition.TStatus = Integer.valueOf(confirmItem.Value);
							}
						}
					}
					
					loadSalesLeadsList(true);
				}
			}
		});
		
		conditionPopup.open();
	}
	
}
