/*
 * Drives the home screen: it binds the banner pager and its page indicator, sends taps on the
 * action bar and home tiles to other activities, and refreshes two pieces of remote data on every
 * resume. initiViews finds the views, wires the listeners and creates the notification and
 * customer services. onResume calls loadingData, which asks the notification service for counts to
 * feed the banner adapter. Once the location callback runs, loadingData also asks the customer
 * service for customers around the current position and shows how many came back. onPause releases
 * both services.
 */
package cn.fenvotor.zhantu.ui.home;

import android.support.v4.view.ViewPager;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.fenvotor.utils.ListData;
import cn.fenvotor.widget.CirclePageIndicator;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.adapter.HomeBannerAdapter;
import cn.fenvotor.zhantu.api.CRMCustomersService;
import cn.fenvotor.zhantu.api.NotificationService;
import cn.fenvotor.zhantu.api.OnAPIResultListener;
import cn.fenvotor.zhantu.common.AppSession;
import cn.fenvotor.zhantu.common.BaiduLocationUtils;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.models.StatisticsMobileViewModel;
import cn.fenvotor.zhantu.models.crm.CRMCustomer;
import cn.fenvotor.zhantu.ui.BaseFragment;
import cn.fenvotor.zhantu.ui.contact.CRMContactEditActivity;
import cn.fenvotor.zhantu.ui.crm.CRMCustomerEditActivity;
import cn.fenvotor.zhantu.ui.crm.FollowUpSelectActivity;
import cn.fenvotor.zhantu.ui.crm.SalesLeadsEditActivity;

public class HomeFragment extends BaseFragment implements View.OnClickListener{

    ViewPager mBannerPager;
    CirclePageIndicator mBannerIndicator;
    HomeBannerAdapter mBannerAdpter;
    ImageButton mAddButton;
    TextView mAroundCustomerCount;

    /**
     * Both services are created once in initiViews and released in onPause; loadingData uses them
     * without null checks, so it relies on initiViews having already run.
     */
    CRMCustomersService mCRMService;
    NotificationService mNotifyService;

    public HomeFragment() {
        super(R.layout.fragment_home);
    }

    @Override
    protected void initiViews(View layout) {

        mBannerPager = (ViewPager) layout.findViewById(R.id.home_banner_pager);
        mBannerIndicator = (CirclePageIndicator) layout.findViewById(R.id.home_banner_indicator);
        this.mAddButton = (ImageButton)layout.findViewById(R.id.actionbar_add);
        this.mAroundCustomerCount = (TextView)layout.findViewById(R.id.home_item_custom_around_desc);

        // The guide, follow-up, visit and nearby tiles and the add button all share this
        // fragment's onClick, which dispatches on the view id.
        layout.findViewById(R.id.actionbar_guide).setOnClickListener(this);
        layout.findViewById(R.id.home_followup).setOnClickListener(this);
        layout.findViewById(R.id.home_visit).setOnClickListener(this);
        layout.findViewById(R.id.home_custmer_around).setOnClickListener(this);
        this.mAddButton.setOnClickListener(this);

        this.mBannerAdpter = new HomeBannerAdapter(mActivity);
        this.mBannerPager.setAdapter(this.mBannerAdpter);

        // Only page selection does any work: the indicator moves to the new position, passing the
        // same constant 2 as the initial call below.
        this.mBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mBannerIndicator.setIndicator(position, 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.mBannerIndicator.setColor(
                getResources().getColor(R.color.white),
                getResources().getColor(R.color.grey_separate));

        // Sets the starting position 0 by hand, since ViewPager calls onPageSelected only when the
        // page changes, not for the first page shown.
        this.mBannerIndicator.setIndicator(0, 2);

        this.mNotifyService = new NotificationService(mActivity);
        this.mCRMService = new CRMCustomersService(mActivity);
    }

    @Override
    public void onResume(){
        // Data is reloaded on every resume, so coming back from any screen opened here refreshes
        // the banner counts and the nearby label.
        super.onResume();
        this.loadingData();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Release pairs with the reload in onResume; the service objects are not cleared, and the
        // same instances are used again on the next resume.
        if(this.mNotifyService!=null)this.mNotifyService.release();
        if(this.mCRMService!=null)this.mCRMService.release();
    }

    @Override
    public void onClick(View v){
        int vid = v.getId();
        switch (vid){
            case R.id.actionbar_add:
                // The popup is anchored to the add button so it opens next to it.
                this.openPopupMenu(this.mAddButton);
                break;
            case R.id.actionbar_guide:
                this.openActivity(SmartGuideActivity.class);
                break;
            case R.id.home_followup:
                this.openActivity(FollowUpSelectActivity.class);
                break;
            case R.id.home_visit:
                this.openActivity(CustomersSignActivity.class);
                break;
            case R.id.home_custmer_around:
                this.openActivity(CustomersAroundActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Starts two independent requests whose callbacks update the UI separately; neither waits for
     * the other, and a failed or null result returns early, leaving the previous banner counts or
     * label in place.
     */
    private void loadingData(){
        //加载Banner提示数据
        this.mNotifyService.getStatisticsNotifications(
            new PreferencesUtil().getCurCompanyId(mActivity),
            new OnAPIResultListener<StatisticsMobileViewModel>() {
                @Override
                public void onResult(boolean result, StatisticsMobileViewModel data) {
                    if(!result || data==null)return;

                    // The three incremental counts go in the order sales leads, customers,
                    // follow-ups, which is the order updateNoticeCount must expect.
                    mBannerAdpter.updateNoticeCount(
                        data.IncrementalSalesLeadsCount,
                        data.IncrementalCustomerCount,
                        data.IncrementalFollowCount);
                }
            });
        //加载附近部分客户
        BaiduLocationUtils.getCurrentLocation(mActivity, new Runnable() {
            @Override
            public void run() {
                // Searches around the session's latitude and longitude, with the fixed value
                // 10000.0 as the third argument.
                mCRMService.around(
                        AppSession.Instance().getCurLatLng().latitude,
                        AppSession.Instance().getCurLatLng().longitude,
                        10000.0, new OnAPIResultListener<ListData<CRMCustomer>>() {
                            @Override
                            public void onResult(boolean result, ListData<CRMCustomer> data) {
                                if(!result || null==data)return;
                                //显示客户数量
                                mAroundCustomerCount
                                        .setText("有" + data.size() + "个客户就在附近");
                            }
                        });
                // The last argument is null, so this fragment takes no action on the area lookup
                // result.
                BaiduLocationUtils.getAddressArea(
                        mActivity,
                        AppSession.Instance().getCurLatLng(),
                        null);
            }
        });
    }

    /**
     * A new PopupMenu is built on every tap, so no menu state carries over between openings.
     */
    private void openPopupMenu(View bindView){
        //下拉菜单
        PopupMenu mPopupMenu;
        mPopupMenu = new PopupMenu(mActivity, bindView);
        MenuInflater inflater = mPopupMenu.getMenuInflater();
        inflater.inflate(R.menu.popup_menu_home_add, mPopupMenu.getMenu());
        //菜单点击事件
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item opens an edit screen for a new lead, customer or contact; any other id
                // does nothing.
                switch (item.getItemId()) {
                    case R.id.menu_home_new_salesleads:
                        openActivity(SalesLeadsEditActivity.class);
                        break;
                    case R.id.menu_home_new_customer:
                        openActivity(CRMCustomerEditActivity.class);
                        break;
                    case R.id.menu_home_new_contact:
                        openActivity(CRMContactEditActivity.class);
                        break;
                    default:
                        break;
                }
                // Returning false reports the click as not consumed, after the activity has
                // already been started.
                return false;
            }
        });
        mPopupMenu.show();
    }
}
