/*
 * Shows a paged, pull-to-refresh list of CRM customers filtered by one shared search condition.
 * Every filter change (title range menu, sort menu, condition popup) writes into mCondition and
 * calls loadCustomersList(true), which restarts at page 1. Scrolling to the end calls
 * loadCustomersList(false) to fetch and append the next page. The service callback stops whichever
 * progress indicator was running, replaces or extends mDataList and notifies the adapter. Opening
 * a row or adding a customer starts another screen for a result, and a SUCCESS result reloads from
 * page 1.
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
import cn.fenvotor.zhantu.adapter.CRMCustomerListAdapter;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.models.SettingItemModel;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.models.ui.CRMSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.BasePopupWindow;
import cn.fenvotor.zhantu.ui.home.CustomersAroundActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CRMCustomersActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout mActionbar;
    ImageButton mBackButton;
    ImageButton mAddButton;
    ImageButton mSearchButton;
    ImageButton mLocationButton;
    TextView mTitleText;  
    SwipeRefreshLayout mRefreshLayout;
    LoadMoreListView mListView;
    LinearLayout mConditionLayout;
    LinearLayout mSortLayout;
    ImageView mNoInfoImage;
    TextView mSortText;
	
	CRMTitlePopMenu mTitleMenuPopup;

	/**
	 * Cleared and appended in place and never reassigned, so it stays the same list object handed
	 * to the adapter in initViews.
	 */
	List<CRMCustomer> mDataList = new ArrayList<CRMCustomer>();
	CRMCustomerListAdapter mListAdapter;
	CRMCustomersService mCustomersService;
	/**
	 * The one condition object behind every search: PageIndex, CRRange, SOrder, FStatus and CType
	 * are all set on it and sent together on each request.
	 */
	CRMCustomerSearchCondition mCondition = new CRMCustomerSearchCondition();
	
	/**
	 * Built lazily on the first condition popup and reused after that; null means not yet built.
	 */
	Map<Integer, String> typeMap = null;
	Map<Integer, List<CRMSelectItemModel>> itemsMap = null;
	
	@Override
	public void initViews() {
        // Uses the sales-leads layout, so the view ids below are the ones it defines.
        setContentView(R.layout.activity_crm_sales_leads);
        
        mActionbar = (RelativeLayout)findViewById(R.id.actionbar);
        mTitleText = (TextView)findViewById(R.id.actionbar_title);
        mBackButton = (ImageButton)findViewById(R.id.actionbar_back);
        mSearchButton = (ImageButton)findViewById(R.id.actionbar_search);
        mLocationButton = (ImageButton) findViewById(R.id.actionbar_location);
        mAddButton = (ImageButton)findViewById(R.id.actionbar_add);
        mConditionLayout = (LinearLayout) findViewById(R.id.crm_salesleads_condition_select);
        mSortText = (TextView) findViewById(R.id.crm_salesleads_sort_text);
        mSortLayout = (LinearLayout) findViewById(R.id.crm_salesleads_sort_select);
        mNoInfoImage = (ImageView) findViewById(R.id.list_no_info);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.crm_salesleads_swipe_container);
        mListView = (LoadMoreListView) findViewById(R.id.crm_salesleads_listview);
        
        mLocationButton.setVisibility(View.VISIBLE);
        mSearchButton.setVisibility(View.GONE);
        
        mTitleText.setText(R.string.crm_customer_title_all);
        mTitleText.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mLocationButton.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mConditionLayout.setOnClickListener(this);
        mSortLayout.setOnClickListener(this);
        
        // Scheme colors for animation
        mRefreshLayout.setColorScheme(
        		android.R.color.holo_blue_bright, 
        		android.R.color.holo_green_light,
                android.R.color.holo_orange_light, 
                android.R.color.holo_red_light);
        
   	    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe gesture reloads from page 1 with the current filters.
				loadCustomersList(true);
			}
        });
        
    	mListAdapter = new CRMCustomerListAdapter(this, mDataList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position indexes mDataList directly, and the customer is passed as a
				// JSON string under "crm_customer_model".
				CRMCustomer data = mDataList.get(position);
                Intent intent = new Intent(CRMCustomersActivity.this, CRMCustomerDetailActivity.class);
                intent.putExtra("crm_customer_model", data.toJson());
                startActivityForResult(intent, AppConst.RequestCode.Open_Item);
			}
        });
    	mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Fetches the next page and appends it to the list.
				loadCustomersList(false);
			}
    	});
        
        mCustomersService = new CRMCustomersService(this);
        // The first load runs with reload set, so it starts at page 1 and shows the spinner.
        loadCustomersList(true);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.actionbar_back:
			finish();
			break;                
		case R.id.actionbar_title:
			openTitlePopupMenu(mActionbar);
			break;
		case R.id.actionbar_add:
            Intent intent = new Intent(this, CRMCustomerEditActivity.class);
            intent.putExtra("crm_salesleads_open_type", CRMCustomerEditActivity.OPEN_TYPE_ADD);
            startActivityForResult(intent, AppConst.RequestCode.Add_Item);
			break;             
		case R.id.actionbar_location:
			openActivity(CustomersAroundActivity.class);
			break;
		case R.id.crm_salesleads_condition_select:
			selectByCondition();
			break;  
		case R.id.crm_salesleads_sort_select:
			selectBySort();
			break;   					
		default:
			break;
		}
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // The detail and add screens both trigger a full reload on SUCCESS, while any other
        // result, such as a cancel, leaves the list as it is.
        if (requestCode == AppConst.RequestCode.Open_Item && resultCode == AppConst.ResultCode.SUCCESS) {
        	loadCustomersList(true);
        } else if (requestCode == AppConst.RequestCode.Add_Item && resultCode == AppConst.ResultCode.SUCCESS) {
        	loadCustomersList(true);
        }
    }
	
	/**
	 * With reload set, PageIndex goes back to 1, the spinner shows and load-more is re-enabled;
	 * otherwise PageIndex is advanced by one. For example, after two load-mores PageIndex is 3,
	 * and any filter change sets it back to 1.
	 */
	private void loadCustomersList(final boolean reload) {
    	if (reload) {
    		mCondition.PageIndex = 1;
    		// Skips the call when the swipe gesture has already started the spinner, and posts it
    		// to the view's queue rather than calling it directly.
    		if (!mRefreshLayout.isRefreshing()) {
    			mRefreshLayout.post(new Runnable() {
    				@Override 
    				public void run() { 
    					mRefreshLayout.setRefreshing(true); 
    				} 
    			});
    		}	 
    		mListView.enableLoadMore(true);
    	} else {
    		// The index is advanced before the request is sent, and the callback does not change
    		// it.
    		mCondition.PageIndex = mCondition.PageIndex+1;
    	}
    	
		mCustomersService.search(mCondition, new OnAPIResultListener<List<CRMCustomer>>() {
			@Override
			public void onResult(boolean result, List<CRMCustomer> data) {
		    	// The indicator that was started is stopped whether or not the request succeeded.
		    	if (reload) {
		    		if (mRefreshLayout.isRefreshing()) {
		    			mRefreshLayout.setRefreshing(false);
		    		}
		    	} else {
		    		mListView.onLoadMoreComplete();
		    	}
				// On failure the rows already shown are left untouched.
				if (result) {
					if (reload) {
						// The empty-state image is decided only on a reload, so a load-more that
						// returns nothing leaves it as it was.
						if (data == null || data.size() == 0) {
							mNoInfoImage.setVisibility(View.VISIBLE);
						} else {
							mNoInfoImage.setVisibility(View.GONE);
						}
						// The list is cleared only once the response arrives, so the old rows stay
						// visible while a reload is in flight.
						mDataList.clear();
					}
					if (data != null) { mDataList.addAll(data); }
					mListAdapter.notifyDataSetChanged();
				}
				
				// A null or empty page turns load-more off, and this check runs even when result
				// is false. For example, if page 1 returns 20 rows and page 2 returns none,
				// load-more stays off until the next reload turns it back on.
				if (data == null || data.size() <= 0) {
					mListView.enableLoadMore(false);
				}
			}
		});
	}
	
	/**
	 * Builds a fresh three-entry range menu each time it is called. Each item's Value holds the
	 * range constant as a string, which is parsed back when the item is chosen.
	 */
	void openTitlePopupMenu(View bindView) {
		String title = null;
		List<CRMSelectItemModel> itemList = new ArrayList<CRMSelectItemModel>();
		
		title = getString(R.string.crm_customer_title_all);
		itemList.add(new CRMSelectItemModel(title, String.valueOf(CRMCustomerSearchCondition.SEARCHRANGE_ALL), false));
		title = getString(R.string.crm_customer_title_my);
		itemList.add(new CRMSelectItemModel(title, String.valueOf(CRMCustomerSearchCondition.SEARCHRANGE_MY), false));
		title = getString(R.string.crm_customer_title_sub);
		itemList.add(new CRMSelectItemModel(title, String.valueOf(CRMCustomerSearchCondition.SEARCHRANGE_SUB), false));
		
		mTitleMenuPopup = new CRMTitlePopMenu(this, itemList);
		mTitleMenuPopup.setOnItemSelectListener(new CRMTitlePopMenu.OnItemSelectListener(){
			@Override
			public void onSelect(CRMSelectItemModel item) {
				// Integer.valueOf reverses the String.valueOf used when the items were built.
				mCondition.CRRange = Integer.valueOf(item.Value);
				mTitleText.setText(item.Name);
				loadCustomersList(true);
			}	
		});
		mTitleMenuPopup.setOnCloseListener(new BasePopupWindow.OnCloseListener(){
			@Override
			public void onClose() {
				mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.actionbar_select_down), null);
			}
		});
		mTitleMenuPopup.open();
		// Turns the arrow up while the menu is open, and the close listener turns it down again.
		mTitleText.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.actionbar_select_up), null);
	}    		
  	
	/**
	 * Each sort choice sets SOrder, shows the chosen title as the sort label and reloads from page
	 * 1.
	 */
	void selectBySort() {
		SalesLeadsSortPopMenu sortPopup = new SalesLeadsSortPopMenu(this);
		sortPopup.setOnSortMenuSelectListener(new SalesLeadsSortPopMenu.OnSortMenuSelectListener() {
			@Override
			public void onTimeSelected(CharSequence title) {
				mCondition.SOrder = CRMCustomerSearchCondition.SORTORDER_TIME;
				mSortText.setText(title);
				loadCustomersList(true);
			}

			@Override
			public void onNameSelected(CharSequence title) {
				mCondition.SOrder = CRMCustomerSearchCondition.SORTORDER_NAME;
				mSortText.setText(title);
				loadCustomersList(true);
			}

			@Override
			public void onDefatulSelected(CharSequence title) {
				mCondition.SOrder = CRMCustomerSearchCondition.SORTORDER_DEFAULT;
				mSortText.setText(title);
				loadCustomersList(true);
			}
		});
		sortPopup.open();
	}
    
    void selectByCondition() {
		// Built once. Keys 1 and 2 tie each label in typeMap to its option list in itemsMap, and
		// onConfirm uses the same keys to pick FStatus or CType.
		if (typeMap == null || itemsMap == null) {
			typeMap = new LinkedHashMap<Integer, String>();
			itemsMap = new LinkedHashMap<Integer, List<CRMSelectItemModel>>();
			typeMap.put(1, "跟进状态");
			typeMap.put(2, "客户类型");
			
			List<CRMSelectItemModel> followUpList = new ArrayList<CRMSelectItemModel>();
			// The "-1" entry is first and marked selected; onConfirm maps "-1" to null, which
			// clears that filter.
			followUpList.add(new CRMSelectItemModel("全部跟进状态", "-1", true));
	    	// The options come from the settings dictionary, with SettingKey as each Value; if the
	    	// map is null, only the "-1" entry is offered.
	    	Map<Integer, SettingItemModel> statusMap = AppSession.Instance().getSettingsDictionary().getChildMap(mContext, "ENUM-FOLLOWSTATUS");
	    	if (statusMap != null) {
				for (Integer key : statusMap.keySet()) {
					SettingItemModel statusItem = statusMap.get(key);
			    	followUpList.add(new CRMSelectItemModel(statusItem.ValueDescription, String.valueOf(statusItem.SettingKey), false));
				}
	    	}
			itemsMap.put(1, followUpList);
			
			List<CRMSelectItemModel> cTypeList = new ArrayList<CRMSelectItemModel>();
			cTypeList.add(new CRMSelectItemModel("全部类型", "-1", true));
	    	Map<Integer, SettingItemModel> cTypeMap = AppSession.Instance().getSettingsDictionary().getChildMap(mContext, "ENUM-CUSTOMERTYPE");
	    	if (cTypeMap != null) {
				for (Integer key : cTypeMap.keySet()) {
					SettingItemModel statusItem = cTypeMap.get(key);
					cTypeList.add(new CRMSelectItemModel(statusItem.ValueDescription, String.valueOf(statusItem.SettingKey), false));
				}
	    	}
			itemsMap.put(2, cTypeList);
		}
		
		// A new popup is created on each call but shares the cached maps.
		SalesLeadsConditionPopMenu conditionPopup = new SalesLeadsConditionPopMenu(this, typeMap, itemsMap);
		conditionPopup.setOnConditionConfirmListener(new SalesLeadsConditionPopMenu.OnConditionConfirmListener() {
			@Override
			public void onConfirm(Map<Integer, CRMSelectItemModel> confirmMap) {
				// A null map returns without changing the condition or reloading.
				if (confirmMap == null) { return; }
				// Only keys 1 and 2 are handled, and any other key is ignored. For example,
				// choosing setting key 3 under key 1 sets FStatus to 3, and choosing "-1" sets it
				// to null.
				for(Integer typeKey : confirmMap.keySet()) {
					if (typeKey == 1) {
						CRMSelectItemModel confirmItem = confirmMap.get(typeKey);
						if ("-1".equals(confirmItem.Value)) {
							mCondition.FStatus = null;
						} else {
							mCondition.FStatus = Integer.valueOf(confirmItem.Value);
						}
					} else if (typeKey == 2) {
						CRMSelectItemModel confirmItem = confirmMap.get(typeKey);
						if ("-1".equals(confirmItem.Value)) {
							mCondition.CType = null;
						} else {
							mCondition.CType = Integer.valueOf(confirmItem.Value);
						}
					}
				}
				// Reloads from page 1 even when the confirmed values match the current ones.
				loadCustomersList(true);
			}			
		});
		conditionPopup.open();
    }
    		
}
