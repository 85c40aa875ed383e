/*
 * Lets the user pick a customer or a sales lead to start a follow-up, with the two kinds on two
 * pages of a ViewPager kept in step with a two-button switch bar. Each page inflates its view
 * once, when the pager first asks for it, and then runs a first search. A search reads the trimmed
 * text of the search box and asks the matching service for one page of results; reload resets
 * paging to page 1 and load-more moves to the next page. Each result arrives in a callback, is
 * converted to FollowupSelectItemModel and appended to the list that the page's list adapter
 * shows. Tapping an entry opens FollowUpAddActivity with that entry passed as JSON.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvotor.utils.SoftInputHelper;
import cn.fenvotor.widget.ClearEditText;
import cn.fenvotor.widget.LoadMoreListView;
import cn.fenvotor.widget.SwitchbarLayout;
import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.FollowupSelectListAdapter;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.models.crm.CRMCustomerSearchCondition;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.crm.SalesLeadsSearchCondition;
import cn.fenvotor.zhantu.models.ui.FollowupAddParam;
import cn.fenvotor.zhantu.models.ui.FollowupSelectItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FollowUpSelectActivity extends BaseActivity implements View.OnClickListener {
	
	SwitchbarLayout mSwitchbar;
	ClearEditText mSearchInput;
	ViewPager mViewPager;
	TextView mLetterDialog;
	
	SelectAdapter mPagerAdapter;
	
	SalesLeadsService mSalesLeadsService;
	CRMCustomersService mCustomerService;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both services are created at the end of initViews, so this relies on initViews having
		// run.
		mSalesLeadsService.release();
		mCustomerService.release();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_crm_followup_select);

		mSwitchbar = (SwitchbarLayout) findViewById(R.id.followup_select_switchbar);
		mSearchInput = (ClearEditText) findViewById(R.id.followup_select_search_input);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLetterDialog = (TextView) findViewById(R.id.siderbar_dialog);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		
		//初始化适配器
		mPagerAdapter = new SelectAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int index) {
				// With a count of 2, page 0 (customers) selects the left button and page 1 (sales
				// leads) selects the right one, so a swipe keeps the switch bar in step.
				if (index % 2 == 0) 
					mSwitchbar.selectLeft();
				else
					mSwitchbar.selectRight();
			}			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
			}			
			@Override
			public void onPageScrollStateChanged(int state) {		
			}
		});
		
		// The left button shows page 0 and the right button shows page 1, matching the mapping in
		// onPageSelected.
		mSwitchbar.initialize(
				getString(R.string.crm_followup_select_customer),
				getString(R.string.crm_followup_select_salesleads),
				new View.OnClickListener() {			
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(0);						
					}
				},
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(1);						
					}
				}, 
				true,
				false);
		
		//初始化搜索
		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
            	boolean actioned = false;
            	// Search, Done and Next IME actions, or a key-down Enter from a hardware keyboard,
            	// all start a search; any other action returns false and is left to the default
            	// handling.
            	if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null &&
                        event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            		// The page to reload is chosen by the switch bar rather than by the pager,
            		// which works because the two are kept in sync.
            		if (mSwitchbar.isLeft())
            			mPagerAdapter.searchCustomers(true);
            		else
            			mPagerAdapter.searchSalesLeads(true);
            		SoftInputHelper.hideTemporarily(FollowUpSelectActivity.this, mSearchInput);
            		actioned = true;
                }
            	return actioned;
            }
        });		
		
		// The searches started when the pager builds its pages call these services, so they must
		// exist before the pager populates.
		mSalesLeadsService = new SalesLeadsService(this);
		mCustomerService = new CRMCustomersService(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
	
	/**
	 * A null list gives an empty list, so callers can always addAll the result; each lead becomes
	 * an entry with Type 0 and the company name as its description.
	 */
	private List<FollowupSelectItemModel> convertSalesLeadsList(List<SalesLeads> list) {
		List<FollowupSelectItemModel> sortList = new ArrayList<FollowupSelectItemModel>();

		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				SalesLeads item = list.get(index);

				FollowupSelectItemModel sortItem = new FollowupSelectItemModel();
				sortItem.Id=item.Id;
				sortItem.Type = 0;
				sortItem.Name=item.Name;
				sortItem.Desc=item.CompnayName;
				sortItem.Status = item.TStatus;

				sortList.add(sortItem);

			}
			return sortList;
		} else {
			return sortList;
		}
	}
	
	/**
	 * Same mapping as for sales leads, but with Type 1 and no description; a null list gives an
	 * empty list.
	 */
	private List<FollowupSelectItemModel> convertCustomerList(List<CRMCustomer> list) {
		List<FollowupSelectItemModel> sortList = new ArrayList<FollowupSelectItemModel>();

		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				CRMCustomer item = list.get(index);

				FollowupSelectItemModel sortItem = new FollowupSelectItemModel();
				sortItem.Id=item.Id;
				sortItem.Type = 1;
				sortItem.Name=item.CustomerName;
				sortItem.Status = item.FStatus;

				sortList.add(sortItem);

			}
			return sortList;
		} else {
			return sortList;
		}
	}	
	
	/**
	 * Owns the two pages and their state: the list each adapter shows, the search condition that
	 * carries the page index, and the views looked up from each page's layout.
	 */
	class SelectAdapter extends PagerAdapter {
		
		FollowupSelectListAdapter mCustomerListAdapter;
		FollowupSelectListAdapter mSalesLeadsAdapter;		
		/**
		 * This list is handed to the customer adapter and is also indexed directly on item click,
		 * so the two always refer to the same entries.
		 */
		List<FollowupSelectItemModel> mSortCustomerList = new ArrayList<FollowupSelectItemModel>();
		List<FollowupSelectItemModel> mSortSalesLeadsList = new ArrayList<FollowupSelectItemModel>();
		
		SwipeRefreshLayout mCustomerSwipeLayout;
		View customerLayout;
		LoadMoreListView mCustomerListView;
		SideBar customerSideBar;
		ImageView customerNoInfo;

		SwipeRefreshLayout mLeadsSwipeLayout;
		View leadsLayout;
		LoadMoreListView mLeadsListView;
		SideBar leadsSideBar;
		ImageView leadsNoInfo;
		
		/**
		 * These conditions persist across calls, so PageIndex carries from one load-more to the
		 * next.
		 */
		CRMCustomerSearchCondition conditionCustomer = new CRMCustomerSearchCondition();
		SalesLeadsSearchCondition conditionLeads = new SalesLeadsSearchCondition();
		
		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View layout;
			// Even positions build the customer page and odd ones build the leads page, so with
			// two pages, position 0 gives customers and position 1 gives leads.
			if (position % 2 == 0)
				layout = getCustomerLayout();
			else 
				layout = getLeadsLayout();
			container.addView(layout);
			return layout;
		}
		
		@Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the key object returned by instantiateItem.
            return view == object;
        }
				
		/**
		 * The layout is inflated only on the first call, but the adapter, the listeners and a
		 * reload search run on every call, so each new instantiation of this page reloads it from
		 * page 1.
		 */
		View getCustomerLayout() {
			if (customerLayout == null)
				customerLayout = LayoutInflater.from(mContext).inflate(R.layout.activity_crm_followup_select_pager, null);			
			
			mCustomerSwipeLayout = (SwipeRefreshLayout)customerLayout.findViewById(R.id.swipe_container);
			mCustomerListView = (LoadMoreListView)customerLayout.findViewById(R.id.followup_salesleads_listview);
			customerSideBar = (SideBar) customerLayout.findViewById(R.id.folloup_sidrbar);
			customerNoInfo = (ImageView) customerLayout.findViewById(R.id.list_no_info);
			
			//初始化列表
			mCustomerListAdapter = new FollowupSelectListAdapter(FollowUpSelectActivity.this, mSortCustomerList);
			mCustomerListView.setAdapter(mCustomerListAdapter);
			
			mCustomerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The click position indexes mSortCustomerList directly, the same list the
					// adapter displays.
					FollowupSelectItemModel model = mSortCustomerList.get(position);

					FollowupAddParam param = new FollowupAddParam(model.Type, model.Id, model.Name, model.Status);
					Intent intent = new Intent(mContext, FollowUpAddActivity.class);
					// The chosen entry's type, id, name and status reach the add screen as JSON
					// under this extra key.
					intent.putExtra("crm_followup_add_param", param.toJson());
					startActivity(intent);
				}
				
			});
			
			mCustomerListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {				
				@Override
				public void onLoadMore() {
					searchCustomers(false);					
				}
			});
			
			// Both sidebars share one letter popup from the activity.
			customerSideBar.setTextView(mLetterDialog);
			customerSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	
				@Override
				public void onTouchingLetterChanged(String s) {
					// The touched letter's first character is mapped to the first list position in
					// that section; -1 means no entry starts with it, so the list stays where it
					// is.
					int position = mCustomerListAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mCustomerListView.setSelection(position);
					}
	
				}
			});
			
		    mCustomerSwipeLayout.setColorScheme(
		    		android.R.color.holo_blue_bright, 
		    		android.R.color.holo_green_light,
		    		android.R.color.holo_orange_light, 
		    		android.R.color.holo_red_light);
		    mCustomerSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					searchCustomers(true);				
				}
			});
			
		    // A first search fills the page as soon as it is built.
		    searchCustomers(true);
			
			return customerLayout;
		}
		
		View getLeadsLayout() {
			if (leadsLayout == null)
				leadsLayout = LayoutInflater.from(mContext).inflate(R.layout.activity_crm_followup_select_pager, null);			
			
			mLeadsSwipeLayout = (SwipeRefreshLayout)leadsLayout.findViewById(R.id.swipe_container);
			mLeadsListView = (LoadMoreListView)leadsLayout.findViewById(R.id.followup_salesleads_listview);
			leadsNoInfo = (ImageView) leadsLayout.findViewById(R.id.list_no_info);			
			leadsSideBar = (SideBar) leadsLayout.findViewById(R.id.folloup_sidrbar);			
			
			//初始化列表
			mSalesLeadsAdapter = new FollowupSelectListAdapter(FollowUpSelectActivity.this, mSortSalesLeadsList);
			mLeadsListView.setAdapter(mSalesLeadsAdapter);
			
			mLeadsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					FollowupSelectItemModel model = mSortSalesLeadsList.get(position);

					FollowupAddParam param = new FollowupAddParam(model.Type, model.Id, model.Name, model.Status);
					Intent intent = new Intent(mContext, FollowUpAddActivity.class);
					intent.putExtra("crm_followup_add_param", param.toJson());
					startActivity(intent);
				}
				
			});
			
			mLeadsListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {				
				@Override
				public void onLoadMore() {
					searchSalesLeads(false);					
				}
			});
			
			leadsSideBar.setTextView(mLetterDialog);
			leadsSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
	
				@Override
				public void onTouchingLetterChanged(String s) {
					int position = mSalesLeadsAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mLeadsListView.setSelection(position);
					}
	
				}
			});
			
		    mLeadsSwipeLayout.setColorScheme(
		    		android.R.color.holo_blue_bright, 
		    		android.R.color.holo_green_light,
		    		android.R.color.holo_orange_light, 
		    		android.R.color.holo_red_light);
		    mLeadsSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					searchSalesLeads(true);				
				}
			});
			
		    searchSalesLeads(true);
			
			return leadsLayout;
		}
				
		
		public void searchCustomers(boolean reload) {
			// Returns at once if the customer page has not been built yet, so a search typed
			// before then does nothing to this page.
			if (customerLayout == null) return;
			
			String key = mSearchInput.getText().toString().trim();
			
			// Reload resets PageIndex to 1 and re-enables load-more; otherwise it moves to the
			// next page, e.g. a reload and then two load-mores request pages 1, 2 and 3.
			if (reload) {
				conditionCustomer.PageIndex = 1;
				mCustomerListView.enableLoadMore(true);
				// Turning on the spinner is posted to run later through the view's message queue,
				// not called directly.
				mCustomerSwipeLayout.post(new Runnable() {
					@Override
					public void run() {
						mCustomerSwipeLayout.setRefreshing(true);
					}
				});
			} else {
				conditionCustomer.PageIndex++;
			}
			
			conditionCustomer.SOrder = CRMCustomerSearchCondition.SORTORDER_NAME;			
			// An empty trimmed text clears the keyword, so the whole list comes back.
			conditionCustomer.NameToSearch = key.isEmpty() ? null : key;
			
			mCustomerService.search(conditionCustomer,
					new OnAPIResultListener<List<CRMCustomer>>(){
						@Override
						public void onResult(boolean result, List<CRMCustomer> data) {
							// On reload the old entries are cleared only when the answer arrives,
							// so they stay visible until then; a load-more just ends its footer
							// state.
							if (reload){
								mSortCustomerList.clear();
								if (mCustomerSwipeLayout.isRefreshing()) {
									mCustomerSwipeLayout.setRefreshing(false);
								}
							} else {
								mCustomerListView.onLoadMoreComplete();
							}
							
							if(result){
								// No-result view only for an empty first page; an empty later page
								// keeps the existing rows and the sidebar.
								if (conditionCustomer.PageIndex == 1 && (data == null || data.size() == 0)) {
									//搜索无结果
									customerNoInfo.setVisibility(View.VISIBLE);
									customerSideBar.setVisibility(View.INVISIBLE);
								}
								else {
									customerNoInfo.setVisibility(View.GONE);
									customerSideBar.setVisibility(View.VISIBLE);
								}
								mSortCustomerList.addAll(convertCustomerList(data));
								mCustomerListAdapter.notifyDataSetChanged();
							} else {
								alert("搜索客户失败");
							}
							
							// A null or empty page, even after a failure, turns load-more off
							// until the next reload.
							if (data == null || data.size() <= 0)
								mCustomerListView.enableLoadMore(false);
						}
					});
			
		}
		
		public void searchSalesLeads(boolean reload) {
			// Mirrors searchCustomers for the leads page and returns at once if that page has not
			// been built yet.
			if (leadsLayout == null) return;
			
			String key = mSearchInput.getText().toString().trim();
			
			if (reload) {
				conditionLeads.PageIndex = 1;
				mLeadsListView.enableLoadMore(true);
				mLeadsSwipeLayout.post(new Runnable() {
					@Override
					public void run() {
						mLeadsSwipeLayout.setRefreshing(true);
					}
				});
			} else {
				conditionLeads.PageIndex++;
			}
			
			// Results are requested in name order, and the trimmed search box text filters them;
			// an empty box gives no name filter.
			conditionLeads.SOrder = SalesLeadsSearchCondition.SORDER_NAME;			
			conditionLeads.NameToSearch = key.isEmpty() ? null : key;
			
			mSalesLeadsService.search(
					conditionLeads, 
					new OnAPIResultListener<List<SalesLeads>>(){
						@Override
						public void onResult(boolean result, List<SalesLeads> data) {
							// As with customers, old entries are cleared only when the reload's
							// answer arrives.
							if (reload){
								mSortSalesLeadsList.clear();
								if (mLeadsSwipeLayout.isRefreshing())
									mLeadsSwipeLayout.setRefreshing(false);
							} else {
								mLeadsListView.onLoadMoreComplete();
							}
							
							if(result){
								// An empty first page shows the no-result image and hides the
								// sidebar; any other successful page shows the list and sidebar.
								if (conditionLeads.PageIndex == 1 && (data == null || data.size() == 0)) {
									//搜索无结果
									leadsNoInfo.setVisibility(View.VISIBLE);
									leadsSideBar.setVisibility(View.INVISIBLE);
								}
								else {
									leadsNoInfo.setVisibility(View.GONE);
									leadsSideBar.setVisibility(View.VISIBLE);
								}		

								mSortSalesLeadsList.addAll(convertSalesLeadsList(data));
								mSalesLeadsAdapter.notifyDataSetChanged();
							} else {
								alert("搜索销售线索失败");
							}
							
							// A null or empty page turns off load-more until a reload turns it
							// back on.
							if (data == null || data.size() <= 0)
								mLeadsListView.enableLoadMore(false);
						}
					});
		}
	}

}
