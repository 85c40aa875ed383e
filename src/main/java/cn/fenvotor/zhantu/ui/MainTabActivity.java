/*
 * Only one main screen is kept at a time. initViews finishes any earlier one recorded in
 * AppSession and records itself, and onDestroy clears that record only if it still points here.
 * Tab clicks map view ids to indexes, and selectTab keeps mCurrentTab, the fragment array and the
 * selected tab views in step.
 */
package cn.fenvotor.zhantu.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.ui.crm.CRMFragment;
import cn.fenvotor.zhantu.ui.home.HomeFragment;
import cn.fenvotor.zhantu.ui.me.MineFragment;
import cn.fenvotor.zhantu.ui.show.ShowFragment;

/**
 * The main screen after login: the four tab fragments (home, CRM, shows, me) above a tab bar that
 * switches between them. Each fragment is added on its first visit and then shown or hidden.
 */
public class MainTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab view ids in tab order; an index into this array is also the index into mFragments and
     * the case in newTab.
     */
    private final int[] mTabIds = {R.id.main_tab_home, R.id.main_tab_crm, R.id.main_tab_show, R.id.main_tab_mine};
    private final Fragment[] mFragments = new Fragment[mTabIds.length];
    /**
     * -1 means no tab has been chosen yet, so the first selectTab hides nothing.
     */
    private int mCurrentTab = -1;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_main_tab);

        // A new main screen (after a company switch or a new login) replaces the one left below.
        FragmentActivity old = AppSession.Instance().getMainActivity();
        if (old != null && old != this) {
            old.finish();
        }
        AppSession.Instance().setMainActivity(this);

        for (int id : mTabIds) {
            findViewById(id).setOnClickListener(this);
        }
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer main screen may already have replaced this one in AppSession, so only this
        // activity's own entry is cleared.
        if (AppSession.Instance().getMainActivity() == this) {
            AppSession.Instance().setMainActivity(null);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        // Tapping the tab already shown does nothing, so no empty transaction is committed.
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0) {
            ft.hide(mFragments[mCurrentTab]);
        }
        // Fragments are created on first visit and kept afterwards, so their views and state
        // survive tab switches.
        if (mFragments[index] == null) {
            mFragments[index] = newTab(index);
            ft.add(R.id.main_tab_content, mFragments[index]);
        } else {
            ft.show(mFragments[index]);
        }
        ft.commit();

        for (int i = 0; i < mTabIds.length; i++) {
            // Marks every tab view, setting only the chosen one as selected.
            findViewById(mTabIds[i]).setSelected(i == index);
        }
        mCurrentTab = index;
    }

    private Fragment newTab(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new CRMFragment();
            case 2:
                return new ShowFragment();
            // Any index past 2 yields the mine tab, which is index 3 in mTabIds.
            default:
                return new MineFragment();
        }
    }
}
