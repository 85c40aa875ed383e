/*
 * Lists the phone's local contacts so one can be picked and opened in the contact edit screen as a
 * new CRM contact. initViews wires the list, side bar and pull-to-refresh, then starts a
 * LoadContactsTask, which is also restarted on every refresh. The task turns each local contact
 * into a CRMContact in the background and refills mDataList on completion. A successful save in
 * the edit screen makes this screen return success and close too.
 */
package cn.fenvotor.zhantu.ui.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.widget.sortlistview.SideBar.OnTouchingLetterChangedListener;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.LocalContactsListAdapter;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.LocalContactsManager;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.ui.LocalContactItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入联系人
 */
public class CRMContactImportActivity extends BaseActivity implements OnClickListener {
	
	SwipeRefreshLayout mSwipeLayout;
	SideBar mSideBar;
	ListView mListView;
	LocalContactsListAdapter mAdapter;
	LoadContactsTask mLoadTask;
	LocalContactsManager mContactsManager;
	/**
	 * Same list instance the adapter was built with; it is cleared and refilled, never replaced,
	 * so list positions match click positions.
	 */
	List<CRMContact> mDataList = new ArrayList<CRMContact>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running when the screen closes is cancelled.
		if(mLoadTask != null && !mLoadTask.isCancelled())
			mLoadTask.cancel(true);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.activity_crm_contact_import);
		mSwipeLayout =(SwipeRefreshLayout)findViewById(R.id.swipe_container);
		mListView = (ListView) findViewById(R.id.contacts_listview);
		mSideBar = (SideBar) findViewById(R.id.contacts_sidrbar);
		mAdapter = new LocalContactsListAdapter(this, mDataList);
		
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadingLocalContacts();
			}
		});
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				importContact(mDataList.get(position));
			}
		});
		mSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first contact under the touched letter; -1 means none starts with
				// it and the list stays put.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1) mListView.setSelection(position);
			}
		});
		
		mContactsManager = new LocalContactsManager(this);
		loadingLocalContacts();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.actionbar_back:
			finish();
			break;
		}
	}
	
	private void loadingLocalContacts(){
		// A pull gesture has already set the refreshing state; otherwise the indicator is switched
		// on through a post queued on the view.
		if(!mSwipeLayout.isRefreshing()) 
			mSwipeLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
				}
			});
		mLoadTask = new LoadContactsTask();
		mLoadTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the edit screen's success back to this screen's caller and closes, so both
		// screens go away after an import.
		if(requestCode == AppConst.RequestCode.Add_Item && resultCode == AppConst.ResultCode.SUCCESS){
			setResult(AppConst.ResultCode.SUCCESS);
			finish();
		}
	}
	
	private void importContact(CRMContact model){
		if(model != null){
			Intent intent = new Intent(this, CRMContactEditActivity.class);
			// Only the model is sent, with no open type, so the edit screen opens in add mode.
			intent.putExtra("crm_contact_model", model.toJson());
			startActivityForResult(intent, AppConst.RequestCode.Add_Item);
		}
	}
	
	class LoadContactsTask extends AsyncTask<Void, Void, List<CRMContact>>{

		@Override
		protected List<CRMContact> doInBackground(Void... params) {
			return queryContacts();
		}
		
		@Override
		protected void onPostExecute(List<CRMContact> result) {
			super.onPostExecute(result);
			// A null result leaves the list empty rather than keeping the previous contents.
			mDataList.clear();
			if(result != null) mDataList.addAll(result);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
					if(mSwipeLayout.isRefreshing()) mSwipeLayout.setRefreshing(false);
				}
			});
		}
		
		private List<CRMContact> queryContacts(){
			List<CRMContact> list = new ArrayList<CRMContact>();
			List<LocalContactItemModel> data = mContactsManager.queryContacts();
			if(data != null && data.size() > 0){
				for(LocalContactItemModel item : data){
					// Copies only name, phones, email and memo; the customer id stays unset, so
					// the edit screen makes the user pick a customer before saving.
					CRMContact model = new CRMContact();
					model.Name = item.Name;
					model.MobilePhone = item.MobilePhone;
					model.Telphone = item.TelPhone;
					model.Email = item.Email;
					model.Memo = item.Memo;
					list.add(model);
				}
			}
			return list;
		}
	}
}
