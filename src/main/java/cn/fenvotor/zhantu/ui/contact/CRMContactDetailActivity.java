/*
 * Shows one CRM contact: its name, a sectioned list of details, and actions to call, message, edit
 * or delete it. The contact arrives as JSON in the crm_contact_model extra and is held in mModel.
 * loadDetailInfo shows the passed name at once, then fetches the full record through
 * CRMContactsService and rebuilds the detail list via getInfoLayout. Pull-to-refresh and a
 * successful return from adding or editing each call loadDetailInfo again. A successful edit or
 * delete sets a SUCCESS result so the opener can reload.
 */
package cn.fenvotor.zhantu.ui.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvotor.utils.TimeFormatUtil;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.api.CRMContactsService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.DialogHelper;
import cn.fenvotor.zhantu.models.crm.CRMContact;
import cn.fenvotor.zhantu.models.ui.CRMEditItemModel;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.crm.CRMListViewInitializer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CRMContactDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This is true once the detail rows reflect mModel. getInfoLayout returns early while it is
     * set, so a caller must clear it before asking for a rebuild.
     */
    boolean isInfoInitialized = false;

    CRMContactsService mContactService;
    /**
     * Stays null when the extras or the key are missing. In that case loadDetailInfo, callPhone
     * and delete all return early.
     */
    CRMContact mModel;

    SwipeRefreshLayout mSwipeLayout;
    TextView mNameText;
    LinearLayout mInfoLayout;

    public void initViews() {
        setContentView(R.layout.activity_crm_contact_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("crm_contact_model")) {
                String json = bundle.getString("crm_contact_model");
                if (json != null) {
                    mModel = CRMContact.fromJson(json);
                }
            }
        }
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.crm_contacts_swipe_container);
        mNameText = (TextView) findViewById(R.id.crm_contacts_top_name);
        mInfoLayout = (LinearLayout) findViewById(R.id.crm_contact_detail_info_layout);

        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.actionbar_delete).setOnClickListener(this);

        findViewById(R.id.crm_contacts_top_phone).setOnClickListener(this);
        findViewById(R.id.crm_contacts_top_message).setOnClickListener(this);
        findViewById(R.id.crm_contacts_top_position).setOnClickListener(this);

        findViewById(R.id.crm_contacts_bottom_edit).setOnClickListener(this);

        mSwipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetailInfo();
            }
        });

        mContactService = new CRMContactsService(this);

        // This is the first load; the refresh listener above repeats it on each pull.
        loadDetailInfo();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 数据更新了
        if (resultCode == AppConst.ResultCode.SUCCESS) {
            if (requestCode == AppConst.RequestCode.Add_Item) {
                loadDetailInfo();
            }

            if (requestCode == AppConst.RequestCode.Edit_Item) {
                // The list shows the name too, so it reloads on return.
                setResult(AppConst.ResultCode.SUCCESS);
                loadDetailInfo();
            }
        }

    }

    public void onClick(View v) {
        int vid = v.getId();

        switch (vid) {
            case R.id.actionbar_back:
                this.finish();
                break;
            case R.id.actionbar_delete:
                delete();
                break;
            case R.id.crm_contacts_top_phone:
                // The type is passed through to DialogHelper.callPhoneDialog: the phone button
                // sends 0 and the message button sends 1.
                callPhone(0);
                break;
            case R.id.crm_contacts_top_message:
                callPhone(1);
                break;
            case R.id.crm_contacts_bottom_edit:
                Intent intent = new Intent(this, CRMContactEditActivity.class);
                // Open type 1 and the current model as JSON go to the editor. Its SUCCESS result
                // returns here with Edit_Item.
                intent.putExtra("crm_salesleads_open_type", 1);
                intent.putExtra("crm_contact_model", mModel.toJson());
                startActivityForResult(intent, AppConst.RequestCode.Edit_Item);

                break;

        }

    }


    void loadDetailInfo() {
        // With no contact there is nothing to fetch, so this only stops a spinner that a pull may
        // have started.
        if (mModel == null) {
            mSwipeLayout.setRefreshing(false);
            return;
        }

        // A pull already shows the spinner. For the first load or a reload after editing it is
        // switched on here, posted so it runs once the view has been laid out.
        if (!mSwipeLayout.isRefreshing()) {
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                }
            });
        }

        // Shows the name from the passed-in model right away, before the network reply arrives.
        mNameText.setText(mModel.Name);

        // On failure, mModel and the rows stay as they were. In every case the spinner is stopped
        // once the reply comes.
        mContactService.detail(mModel.Id, new OnAPIResultListener<CRMContact>() {
            @Override
            public void onResult(boolean result, CRMContact data) {
                if (result) {
                    mModel = data;
                    mNameText.setText(mModel.Name);
                    // 刷新界面
                    isInfoInitialized = false;
                    getInfoLayout();
                }
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * 获取详细信息布局
     */
    private void getInfoLayout() {
        if (mModel == null) {
            return;
        }

        if (isInfoInitialized) {
            return;
        }

        // LinkedHashMap keeps insertion order, and CRMListViewInitializer receives the map as
        // built, so rows appear in the order they are put. Putting a key twice would keep only one
        // row.
        Map<String, CRMEditItemModel> mInfoItemMap = new LinkedHashMap<String, CRMEditItemModel>();

        mInfoItemMap.put("Name", CRMEditItemModel.getSelectInstance("基本信息", 0, "名称", mModel.Name, false, null));
        mInfoItemMap.put("Customer", CRMEditItemModel.getSelectInstance("基本信息", 1, "对应客户", mModel.CRMCustomerName, false, null));
        if (mModel.Position != null && !mModel.Position.isEmpty())
            mInfoItemMap.put("Position", CRMEditItemModel.getSelectInstance("联系信息", 2, "职位", mModel.Position, false, null));
        // The mobile row is always listed, showing 无 when the number is empty. The telephone and
        // email rows are left out entirely when empty.
        mInfoItemMap.put("MobilePhone", CRMEditItemModel.getSelectInstance("联系信息", 0, "手机", (mModel.MobilePhone != null && !mModel.MobilePhone.isEmpty()) ? mModel.MobilePhone : "无", false, null));
        if (mModel.Telphone != null && !mModel.Telphone.isEmpty())
            mInfoItemMap.put("Telphone", CRMEditItemModel.getSelectInstance("联系信息", 1, "电话", mModel.Telphone, false, null));
        if (mModel.Email != null && !mModel.Email.isEmpty())
            mInfoItemMap.put("Email", CRMEditItemModel.getSelectInstance("联系信息", 2, "邮箱", mModel.Email, false, null));
        // The area and address rows appear together, and only when the address text is non-empty.
        // An area without address text gives no row.
        if (mModel.CustomerContactAddress != null && mModel.CustomerContactAddress.Address != null && !mModel.CustomerContactAddress.Address.isEmpty()) {
            mInfoItemMap.put("ESalesLeadsAddress.Area", CRMEditItemModel.getSelectInstance("联系信息", 0, "地区", mModel.CustomerContactAddress.getAreaDisplay(), false, null));
            mInfoItemMap.put("mModel.ESalesLeadsAddress.Address", CRMEditItemModel.getSelectInstance("联系信息", 0, "地址", mModel.CustomerContactAddress.Address, false, null));
        }
        // The gender row is always listed. displayGender turns unexpected codes into 未知.
        mInfoItemMap.put("Gender", CRMEditItemModel.getSelectInstance("其他信息", 0, "性别", displayGender(mModel.Gender), true, null));
        if (mModel.Birthday != null) {
            mInfoItemMap.put("Birthday", CRMEditItemModel.getSelectInstance("其他信息", 1, "生日", TimeFormatUtil.getTimeString(mModel.Birthday, "yyyy-MM-dd"), true, null));
        }
        // Only null is checked here, so an empty memo still produces a row.
        if (mModel.Memo != null) {
            mInfoItemMap.put("Memo", CRMEditItemModel.getSelectInstance("其他信息", 1, "备注", mModel.Memo, false, null));
        }

        // Old rows are removed before new ones are added, so repeated refreshes do not stack
        // duplicates.
        mInfoLayout.removeAllViewsInLayout();

        CRMListViewInitializer.getInfoListView(this, mInfoLayout, mInfoItemMap);

        isInfoInitialized = true;

    }

    // 显示性别
    private String displayGender(int gender) {
        String s;
        // Only 1 and 2 give a specific gender; 0 and any other value, for example 3, give 未知.
        switch (gender) {
            case 0:
                s = "未知";
                break;
            case 1:
                s = "男";
                break;
            case 2:
                s = "女";
                break;
            default:
                s = "未知";
        }
        return s;
    }


    /**
     * 拨打电话
     */
    private void callPhone(int type) {
        if (mModel == null) {
            return;
        }

        // The mobile number goes first, then the landline. Null or empty numbers are left out, so
        // the list holds zero to two entries.
        List<String> phoneList = new ArrayList<String>();
        if (mModel.MobilePhone != null && !mModel.MobilePhone.isEmpty()) {
            phoneList.add(mModel.MobilePhone);
        }
        if (mModel.Telphone != null && !mModel.Telphone.isEmpty()) {
            phoneList.add(mModel.Telphone);
        }

        // With neither number set, a message is shown instead of an empty dialog.
        if (phoneList.size() == 0) {
            alert("当前联系人没有通讯号码");
        } else {
            DialogHelper.callPhoneDialog(this, type, phoneList);
        }
    }


    /**
     * 删除
     */
    void delete() {
        if (mModel == null) {
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("删除联系人")
                .setMessage("确定要删除该联系人？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The request starts only after the user confirms. On failure nothing is
                        // shown and the screen stays open.
                        mContactService.delete(mModel.Id, new OnAPIResultListener<Void>() {
                            @Override
                            public void onResult(boolean result, Void data) {
                                if (result) {
                                    alert("删除成功！");
                                    // SUCCESS tells the opener the contact is gone, so it can
                                    // reload its list before this screen closes.
                                    setResult(AppConst.ResultCode.SUCCESS);
                                    finish();
                                }
                            }
                        });

                    }
                })
                .create().show();

    }


}
