/*
 * Lists the companies for the user id saved in the "zhantu" preferences and lets the user pick
 * one, collecting the choice in the user field. Loading is asynchronous: the list and adapter are
 * set in the searchCompanies callback, and the adapter's checked row is preselected. Confirming
 * through saveCompany writes the company to preferences, requests the user's department there and
 * activates the membership if it is inactive. It then closes the screen, and opens MainTabActivity
 * only when the company differs from the stored one.
 */
package cn.fenvotor.zhantu.ui.me;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.CompanyAdapter;
import cn.fenvotor.zhantu.api.CompanyService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.api.UserService;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.CompanyViewModel;
import cn.fenvotor.zhantu.models.Department;
import cn.fenvotor.zhantu.models.MobileUser;
import cn.fenvotor.zhantu.ui.BaseActivity;
import cn.fenvotor.zhantu.ui.MainTabActivity;

import java.util.List;

public class SelectCompanyActivity extends BaseActivity {

    private ListView list_lv;
    private List<CompanyViewModel> list;
    private MobileUser user;
    /**
     * Opened in initViews before getSavedUserId reads it, so that method must not run earlier.
     */
    public SharedPreferences mSettings = null;
    private String userId;
    private ImageView check;

    CompanyService mCompanyService;

    PreferencesUtil mPreferenceUtil = new PreferencesUtil();

    @Override
    public void initViews() {
        setContentView(R.layout.activity_select);

        mSettings = getSharedPreferences("zhantu",
                MODE_PRIVATE);

        list_lv = (ListView) findViewById(R.id.list_lv);

        findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Not a full user: only the chosen company's id, uid, name and active flag are set on it.
        user = new MobileUser();

        list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // getChildAt only covers rows currently laid out, so only those are unchecked; the
                // adapter checks the tapped company in rows laid out later.
                for (int m = 0; m < list_lv.getChildCount(); m++) {
                    ImageView ck = (ImageView) list_lv.getChildAt(m)
                            .findViewById(R.id.check_iv);
                    ck.setImageDrawable(getResources().getDrawable(R.drawable.c_uncheck));
                }
                // index is the tapped row's position in list. Taps can only come after the load
                // callback has set the adapter, and list along with it.
                user.CurrentComanyUid = list.get(index).ComanyUid;
                user.CurrentCompnayId = list.get(index).CompanyId;
                ((CompanyAdapter) list_lv.getAdapter()).currentCompanyId = user.CurrentCompnayId;
                user.CompanyName = list.get(index).Name;
                user.IsUserActive = list.get(index).IsUserActive;
                // The tapped row is checked after every visible row was unchecked, so one visible
                // row shows the check.
                check = (ImageView) view
                        .findViewById(R.id.check_iv);
                check.setImageDrawable(getResources().getDrawable(R.drawable.c_check));
            }
        });

        // An empty id is sent when no user id has been saved.
        userId = getSavedUserId();
        mCompanyService = new CompanyService(this);
        mCompanyService.searchCompanies(userId, new OnAPIResultListener<List<CompanyViewModel>>() {
            @Override
            public void onResult(boolean success, List<CompanyViewModel> result) {
                if (success) {
                    // A successful call with a null list is reported as a connection failure,
                    // while an unsuccessful call shows nothing here.
                    if (result != null) {
                        list = result;
                        list_lv.setAdapter(new CompanyAdapter(SelectCompanyActivity.this, list, list_lv));

                        // Preselect the company the list checks: the current one, else the first, if any
                        if (!list.isEmpty()) {
                            int selected = ((CompanyAdapter) list_lv.getAdapter()).getCheckedPosition();
                            user.CurrentCompnayId = list.get(selected).CompanyId;
                            user.CompanyName = list.get(selected).Name;
                            user.CurrentComanyUid = list.get(selected).ComanyUid;
                            user.IsUserActive = list.get(selected).IsUserActive;
                        }
                    } else {
                        Toast.makeText(getBaseContext(), "连接服务器失败，请检查你的网络稍后再试！",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    public String getSavedUserId() {
        return mSettings.getString(AppConst.USERID_KEY, "");
    }

    /**
     * Bound from the confirm button's android:onClick in activity_select.
     */
    public void saveCompany(View v) {
        // Example: stored company 3 and chosen 5 gives true, while chosen 3 gives false. The
        // stored id is read here, before the commit below overwrites it.
        final boolean isCompanyChanged;
        if (user.CurrentCompnayId > 0 && mPreferenceUtil.getCurCompanyId(mContext) != user.CurrentCompnayId)
            isCompanyChanged = true;
        else
            isCompanyChanged = false;

        // An id of 0 or below means no company was chosen, so only a prompt is shown and nothing
        // is saved.
        if (user.CurrentCompnayId > 0) {
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putInt(AppConst.COMPANYUSERID_KEY,
                    user.CurrentComanyUid);
            editor.putInt(AppConst.COMPNAYID_KEY, user.CurrentCompnayId);
            editor.putString(AppConst.COMPNAYNAME_KEY,
                    user.CompanyName);
            editor.commit();

            // Runs asynchronously and may complete after this screen has closed. A null department
            // is stored as id 0 with an empty name, and a failed call leaves the stored department
            // unchanged.
            mCompanyService.getMyDepartments(user.CurrentComanyUid, new OnAPIResultListener<Department>() {
                @Override
                public void onResult(boolean success, Department result) {
                    if (success) {
                        mPreferenceUtil.setDepartment(mContext,
                                result == null ? 0 : result.Id,
                                result == null ? "" : result.Name);
                    }
                }
            });

            if (!user.IsUserActive)
                new UserService(this).active(user.CurrentComanyUid, null);

            // Finished before any navigation, so when the company is unchanged the user simply
            // returns to the previous screen.
            finish();

            if (isCompanyChanged) {
                Toast.makeText(getBaseContext(), "切换公司成功，您当前公司为：" + user.CompanyName, Toast.LENGTH_LONG)
                        .show();

                // Only a change of company starts a new MainTabActivity, after the toast naming
                // the new company.
                startActivity(new Intent(mContext, MainTabActivity.class));
            }

        } else {
            Toast.makeText(getBaseContext(), "请选择公司", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
