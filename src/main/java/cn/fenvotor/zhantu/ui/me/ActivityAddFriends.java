/*
 * Shows the current company's contacts with letter-index jumping, pull-to-refresh and a name or
 * phone filter. A tap either returns the picked user's Id to the caller or opens a detail screen.
 * Contacts from CompanyService fill two lists: mTotalUsers keeps everything loaded, and mDataList
 * keeps what the adapter shows, which search rebuilds from mTotalUsers. Export writes the shown
 * users into the device contacts on a background thread and reports completion through
 * stopExportHandler. initViews must run first, because it binds the views and creates the services
 * the other methods use.
 */
package cn.fenvotor.zhantu.ui.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fenvotor.widget.ClearEditText;
import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.widget.sortlistview.SortGroupMemberAdapter;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.LocalContactsManager;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.models.ui.LocalContactItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通讯录
 */
public class ActivityAddFriends extends BaseActivity {

    @Bind(R.id.swipe_container)
    SwipeRefreshLayout mRefreshLayout;

    @Bind(R.id.dialog)
    TextView dialog;
    @Bind(R.id.country_lvcountry)
    ListView sortListView;
    @Bind(R.id.sidrbar)
    SideBar sideBar;
    @Bind(R.id.filter_edit)
    ClearEditText mClearEditText;

    SortGroupMemberAdapter adapter;
    /**
     * Every user loaded so far. search filters from this list and never changes it.
     */
    List<MobileUser> mTotalUsers = new ArrayList<MobileUser>();
    /**
     * Backs the adapter. It is cleared and refilled in place so the adapter keeps the same list
     * reference.
     */
    List<MobileUser> mDataList = new ArrayList<MobileUser>();

    /**
     * Overwritten in initViews by the "code" extra, which getStringExtra returns as null when the
     * caller sent none. A non-null value makes a tap return the user's Id instead of opening
     * details.
     */
    String code = "";
    int companyId;

    CompanyService mCompanyService = null;
    LocalContactsManager mContactsManager = null;
    PreferencesUtil mPreferencesUtil = new PreferencesUtil();

    int CurrentPage = 1;
    private ProgressDialog progressDialog;

    /**
     * Created on the main thread and bound to it, so the export thread can dismiss the dialog and
     * show the alert there. Only message 0 is handled.
     */
    Handler stopExportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                alert("导出完成");
            }
        }
    };

    @Override
    public void initViews() {
        setContentView(R.layout.activity_mine_addressbook);
        ButterKnife.bind(this);

        code = getIntent().getStringExtra("code");

        mCompanyService = new CompanyService(this);
        mContactsManager = new LocalContactsManager(this);
        // A companyId of zero or below makes loadContacts return before any request.
        companyId = mPreferencesUtil.getCurCompanyId(mContext);

        mRefreshLayout.setColorScheme(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts(true);
            }
        });

        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // A result of -1 means no position for that letter, and the list is left where it
                // is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        adapter = new SortGroupMemberAdapter(this, mDataList);
        sortListView.setAdapter(adapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // position indexes mDataList, the adapter's own list, so after a search the tap
                // picks from the filtered entries.
                MobileUser user = mDataList.get(position);
                if (code != null) {
                    String result = user.Id;
                    Intent intent = new Intent();//创建Intent对象
                    intent.putExtra("result", result);
                    // The caller receives result code 1001 with the user's Id under the extra
                    // "result".
                    setResult(1001, intent);
                    finish();
                } else {
                    openAddressDetail(user);
                }
            }
        });

        mClearEditText.setOnSearchListener(new ClearEditText.OnSearchListener() {
            @Override
            public void onSearch(String key) {
                search(key);
            }
        });
        loadContacts(true);
    }

    /**
     * With reload true, loading restarts at page 1 and the response replaces both lists. With
     * false, CurrentPage advances and the response is appended. The spinner is turned on through
     * post so the call runs on the view's message queue.
     */
    private void loadContacts(final boolean reload) {
        if (companyId <= 0) {
            return;
        }
        if (reload) {
            if (!mRefreshLayout.isRefreshing()) {
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                    }
                });
            }
            CurrentPage = 1;
        } else {
            CurrentPage++;
        }
        mCompanyService.getCompanyContacts(companyId, new OnAPIResultListener<List<MobileUser>>() {
            @Override
            public void onResult(boolean result, List<MobileUser> data) {
                // The spinner stops before the result is checked, so a failed request also ends
                // it. On failure both lists stay as they were.
                if (reload && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                if (result) {
                    if (reload) {
                        // Both lists are cleared only once the response arrives, so the old
                        // entries stay visible while a reload is pending.
                        mDataList.clear();
                        mTotalUsers.clear();
                    }
                    if (data != null) {
                        mDataList.addAll(data);
                        mTotalUsers.addAll(data);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Names match ignoring case and phones match by plain substring. For example, key "li" keeps
     * TrueName "Li Lei", and key "138" keeps Phone "13800000000". A null or empty key restores the
     * full list. A user with a null name and a null phone never matches a non-empty key.
     */
    private void search(String key) {
        mDataList.clear();
        if (key == null || key.isEmpty()) {
            mDataList.addAll(mTotalUsers);
        } else {
            if (mTotalUsers != null && mTotalUsers.size() > 0) {
                for (int index = 0; index < mTotalUsers.size(); index++) {
                    MobileUser user = mTotalUsers.get(index);
                    if ((user.TrueName != null && user.TrueName.toLowerCase().contains(key.toLowerCase())) || (user.Phone != null && user.Phone.contains(key))) {
                        mDataList.add(user);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Each user field goes as a separate extra. The company is stored under the key "compnay",
     * spelled exactly that way, so a reader must use the same spelling.
     */
    private void openAddressDetail(MobileUser user) {
        Intent intent = new Intent(this, AddressDetailActivity.class);
        intent.putExtra("name", user.TrueName);
        intent.putExtra("compnay", user.CompanyName);
        intent.putExtra("title", user.Title);
        intent.putExtra("phone", user.Phone);
        intent.putExtra("email", user.Email);
        intent.putExtra("AvatarId", user.AvatarId);
        intent.putExtra("memo", user.Memo);
        startActivity(intent);
    }

    @OnClick(R.id.goback)
    public void onBack() {
        finish();
    }

    @OnClick(R.id.export_tv)
    public void onExport() {
        // The dialog is indeterminate and not cancelable, so it stays until stopExportHandler
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", "导出中...",
                true, false);
        // The export runs on a thread of its own, so the UI stays responsive and the dialog draws;
        // stopExportHandler brings its end back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device contacts are read once, before the loop, and every user is checked
                // against that snapshot.
                List<LocalContactItemModel> contactsList = mContactsManager.queryContacts();
                // Only the users currently shown are exported, so an active search narrows the
                // export.
                for (MobileUser mu : mDataList) {
                    if (!existsInLocalContacts(mu.Phone, contactsList)){
                        mContactsManager.saveContact(mu);
                    }
                }


                stopExportHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Returns true when any stored contact's MobilePhone contains phone as a substring, so "+86
     * 13800000000" matches "13800000000". A null or empty phone, or an empty contact list, gives
     * false, and the export then saves that user.
     */
    boolean existsInLocalContacts(String phone, List<LocalContactItemModel> contactsList){
        boolean exists = false;
        if (contactsList != null && !contactsList.isEmpty()){
            if (phone != null && !phone.isEmpty()){
                for (LocalContactItemModel contact : contactsList){
                    if (contact != null && contact.MobilePhone != null && !contact.MobilePhone.isEmpty()){
                        if (contact.MobilePhone.contains(phone)){
                            exists = true;
                            break;
                        }
                    }
                }
            }
        }
        return exists;
    }
}
