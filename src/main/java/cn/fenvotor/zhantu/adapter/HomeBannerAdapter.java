/*
 * Supplies the two pages of a ViewPager home banner. Even positions get a notice page with three
 * counters, and odd positions get a guide page whose text opens SmartGuideActivity. Each page is
 * inflated once and cached in a field, so instantiateItem returns the same view every time and
 * destroyItem only detaches it. updateNoticeCount writes into the cached notice page, so it
 * reaches the view the pager shows.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.ui.home.SmartGuideActivity;

public class HomeBannerAdapter extends PagerAdapter {

    Context mContext;

    LayoutInflater mInflater;

    public HomeBannerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Fixed at two, so position%2 picks the notice page at 0 and the guide page at 1.
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = null;
        if(position%2 == 0) {
            layout = getNoticeView();
        }else{
            layout = getGuideView();
        }
        container.addView(layout);
        return layout;
    }


    /**
     * Built on first use and kept for the adapter's lifetime; they are reused across destroy and
     * instantiate.
     */
    View mGuideLayout,mNoticeLayout;
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cached page is removed, so instantiateItem can add it again.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, so an identity check is enough.
        return view == (View) object;
    }

    View getGuideView(){
        if(mGuideLayout == null){
            mGuideLayout = mInflater.inflate(R.layout.fragment_home_banner_guide,null);
            TextView info = (TextView)mGuideLayout.findViewById(R.id.home_guide_info);
            String content = "欢迎使用 智能小秘书，<font color=#509de1>点击左上角</font>图标进入互动页面。";
            // Html.fromHtml turns the font tag into styled text, so part of the sentence shows in
            // colour.
            info.setText(Html.fromHtml(content));
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SmartGuideActivity.class);
                    // NEW_TASK is set because mContext need not be an Activity, and Android
                    // requires this flag when an activity is started from a non-Activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }
        return  mGuideLayout;
    }

    View getNoticeView(){
        if(mNoticeLayout == null){
            mNoticeLayout = mInflater.inflate(R.layout.fragment_home_banner_notice,null);
        }
        return  mNoticeLayout;
    }

    /**
     * Makes the notice page if the pager has not made it yet, so counts that come before the first
     * layout are kept.
     */
    public void updateNoticeCount(int salesleadsCount, int customerCount, int followCount){
        // getNoticeView inflates the page if needed, so mNoticeLayout is non-null by the time the
        // counters are written.
        if(getNoticeView() != null){
            ((TextView)mNoticeLayout.findViewById(R.id.home_banner_new_salesleads_count)).setText(String.valueOf(salesleadsCount));
            ((TextView)mNoticeLayout.findViewById(R.id.home_banner_new_customer_count)).setText(String.valueOf(customerCount));
            ((TextView)mNoticeLayout.findViewById(R.id.home_banner_new_follow_count)).setText(String.valueOf(followCount));
        }
    }
}
