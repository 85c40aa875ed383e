/*
 * Lists the stored company's available shows in a pull-to-refresh ListView, and a tapped row opens
 * WebShowActivity with that show's Id. loadingShows reads the company id from preferences into a
 * field, and SearchTask reads that field on its background thread to build the request. On success
 * the returned Data replaces list and a new ShowAdapter is set; on failure a toast shows the
 * server message or a connection-failure text. The spinner is stopped after every response, and
 * the latest task is cancelled in onDestroy.
 */
package cn.fenvotor.zhantu.ui.show;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvotor.network.BaseAsyncTask;
import cn.fenvotor.network.GetAllAvaibleShowsResponse;
import cn.fenvotor.utils.HttpRestfulClient;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.ShowAdapter;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.Show;
import cn.fenvotor.zhantu.ui.BaseFragment;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;

public class ShowFragment extends BaseFragment {

	private ListView listView = null;

	public ShowFragment() {
		super(R.layout.fragment_show);
	}
    public SharedPreferences mSettings=null;

    private int companyId;
	private List<Show> list;
	
	UMSocialService mController;

	SwipeRefreshLayout mSwipeLayout;
	@Override
	protected void initiViews(View layout) {
        // Preferences must be open before the first loadingShows, which the post below schedules.
        mSettings = mActivity.getSharedPreferences("zhantu", mActivity.MODE_PRIVATE);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mSwipeLayout = (SwipeRefreshLayout)layout.findViewById(R.id.show_swipe_container);
		listView = (ListView) layout.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				Intent intent=new Intent();
				intent.setClass(mActivity, WebShowActivity.class);
				// position indexes list, the same list the adapter was built from, so rows and Ids
				// line up.
				intent.putExtra("id", list.get(position).Id);
				startActivity(intent);
			}
		});
		mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
                loadingShows();
			}
		});

		/***
		 * SwipeRefreshLayout 控件默认是不会显示进度条的，所以需要在第一次进入的时候，主动显示进度条。 不能直接setRefreshing(true) 需要等控件的onMeasure
		 * 跟onLayout 方法执行完以后执行才生效。所以这里通过mSwipeLayout的post方法执行这段代码。
		 */
		mSwipeLayout.post(new Runnable() {
			@Override
			public void run() {
				loadingShows();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask does not reach onPostExecute, so no toast or adapter is set for a
		// destroyed fragment.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

    public int getCompnayId(){
        return mSettings.getInt(AppConst.COMPNAYID_KEY, 0);
    }
	private void loadingShows(){
        // Kept in a field because doInBackground reads companyId rather than taking a parameter.
        companyId=getCompnayId();
        // With no company id (0) nothing is requested and a pull's spinner is stopped.
        if(companyId>0){
            // A pull already shows the spinner; the first load, started from post, must turn it on
            // itself.
            if (!mSwipeLayout.isRefreshing()) {
                mSwipeLayout.setRefreshing(true);
            }
            // Each refresh creates a new task, and task keeps only the latest, so onDestroy
            // cancels only that one.
            task = new SearchTask(getActivity());
            task.setProgressNeeded(false);
            task.execute();
        }else{
            mSwipeLayout.setRefreshing(false);
        }
	}
	
	SearchTask task = null;
	public class SearchTask extends BaseAsyncTask<Void, Void, GetAllAvaibleShowsResponse>{

		public SearchTask(Activity activity){
			super(activity);
		}
		@Override
		protected GetAllAvaibleShowsResponse doInBackground(Void... params) {
			super.doInBackground(params);
			// For company 7 this gives ShowsAvailableList?companyId=7&pageIndex=1&pageSize=1000,
			// one large page instead of paging.
			String url = AppConst.RequestURLs.ShowsAvailableList+"?companyId="+companyId+"&pageIndex="+1+"&pageSize=1000";
			return (GetAllAvaibleShowsResponse)HttpRestfulClient.Get(url, GetAllAvaibleShowsResponse.class);
		}
		@Override
		protected void onPostExecute(GetAllAvaibleShowsResponse result) {
			super.onPostExecute(result);
			
			// A null result is reported as a connection failure; a non-null one with another Code
			// shows its own Message.
			if(result!=null && result.Code == GetAllAvaibleShowsResponse.SUCCESS){
				list = result.Data;
				ShowAdapter adapter = new ShowAdapter(mActivity, list,listView,mController);

				listView.setAdapter(adapter);
			}else{
                String s=result==null?"连接服务器失败，请检查你的网络稍后再试！":result.Message;
				Toast.makeText(mActivity, s, Toast.LENGTH_LONG).show();
			}
			// Runs for both outcomes, so a failed load does not leave the spinner turning.
			if (mSwipeLayout != null && mSwipeLayout.isRefreshing()) {
				mSwipeLayout.setRefreshing(false);
			}
		}
	}
}
