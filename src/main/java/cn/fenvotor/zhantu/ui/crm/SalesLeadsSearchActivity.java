/*
 * Runs a name search over sales leads: every text change and every pull-to-refresh calls
 * searchSalesLeads, and a successful answer replaces the list shown by the adapter. Only one
 * request runs at a time. When a request answers with a key different from the one it sent, the
 * current key is searched next. Tapping a result opens the detail screen with that lead serialized
 * to JSON.
 */
package cn.fenvotor.zhantu.ui.crm;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.SalesLeadsSearchListAdapter;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.SalesLeadsService;
import cn.fenvotor.zhantu.models.crm.SalesLeads;
import cn.fenvotor.zhantu.models.crm.SalesLeadsSearchCondition;
import cn.fenvotor.zhantu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SalesLeadsSearchActivity extends BaseActivity {

	Button mCancelButton;
	EditText mSearchEdit;
	SwipeRefreshLayout mSwipeLayout;
	ListView mListView;
	SalesLeadsSearchListAdapter mListAdapter;
	/**
	 * The adapter shares this list, so results are copied into it in place and the adapter is
	 * notified instead of being given a new list.
	 */
	List<SalesLeads> mDataList = new ArrayList<SalesLeads>();
	/**
	 * Reused for every request; NameToSearch holds the key of the request last sent, which the
	 * answer compares with the current key.
	 */
	SalesLeadsSearchCondition mCondition = new SalesLeadsSearchCondition();
    SalesLeadsService mAPIService;
	String mSearchKey = "";
	/**
	 * Guards against overlapping requests: while one search is in flight, further refreshes and
	 * keystrokes start none; a key changed meanwhile is searched when it answers.
	 */
	private boolean mInSearchMode = false;
	
	@Override
	public void initViews() {
		setContentView(R.layout.activity_crm_sales_leads_search);
		mCancelButton = (Button) findViewById(R.id.actionbar_cancel);
		mSearchEdit = (EditText) findViewById(R.id.actionbar_search_input);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.crm_salesleads_swipe_container);
		mListView = (ListView) findViewById(R.id.crm_salesleads_listview);
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
			}
		});
		
        mListAdapter = new SalesLeadsSearchListAdapter(this, mDataList);
        mListView.setAdapter(mListAdapter);
        
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				searchSalesLeads();
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mDataList directly, the same list the adapter displays.
				SalesLeads data = mDataList.get(position);
                Intent intent = new Intent(SalesLeadsSearchActivity.this,SalesLeadsDetailActivity.class);
                intent.putExtra("crm_salesleads_model", data.toJson());
                startActivity(intent);
			}
		});
		
		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke updates the key; a key typed during a running search is searched
				// once that search answers.
				mSearchKey = s.toString().trim();
				searchSalesLeads();
			}
		});
		
		mAPIService = new SalesLeadsService(this);
	}


	/**
	 * Calls made while a request is in flight do nothing; the key they carried is picked up by the
	 * check at the end of the callback.
	 */
	private void searchSalesLeads() {
		if (!mInSearchMode) {
			mInSearchMode = true;
			mCondition.NameToSearch = mSearchKey;
			mSwipeLayout.setRefreshing(true);
			mAPIService.search(mCondition, new OnAPIResultListener<List<SalesLeads>>() {
				@Override
				public void onResult(boolean result, List<SalesLeads> data) {
					// Clears the pull-to-refresh spinner whether or not the request succeeded.
					if (mSwipeLayout.isRefreshing()) {
						mSwipeLayout.setRefreshing(false);
					}
					// Cleared before the follow-up check so that the recursive call below is not
					// ignored.
					mInSearchMode = false;
					// A failed request keeps the previous results on screen.
					if (result) {
						mDataList.clear();
						mDataList.addAll(data);
						mListAdapter.notifyDataSetChanged();
					}
					// Example: "ab" is sent and "abc" is typed before the answer arrives. The
					// answer for "ab" is shown, "abc" differs from the sent key, and a new search
					// for "abc" is sent.
					if (!mSearchKey.equals(mCondition.NameToSearch)) {
						searchSalesLeads();
					}
				}
			});
		}
	}

}
