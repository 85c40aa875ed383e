/*
 * Shows a swipeable introduction of four images with a dot indicator, then sends the user to login
 * or registration. initViews sets the layout, binds the views through ButterKnife, installs the
 * pager adapter and keeps the indicator in step with the selected page. Either button calls
 * setWelcomeLoaded on PreferencesUtil before opening the next screen. It then finishes this one,
 * so back does not return here.
 */
package cn.fenvotor.zhantu.ui;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.fenvotor.widget.CirclePageIndicator;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.PreferencesUtil;
import cn.fenvotor.zhantu.ui.me.LoginActivity;
import cn.fenvotor.zhantu.ui.me.RegisterPhoneActivity;

public class WelcomeActivity extends BaseActivity {

    @Bind(R.id.welcome_pager)
    ViewPager mPager;
    @Bind(R.id.welcome_indicator)
    CirclePageIndicator mIndicator;

    /**
     * The order of these ids is the page order. The array length drives both the adapter's page
     * count and the indicator's dot count.
     */
    int[] mImagesRes = {R.drawable.welcome_customer, R.drawable.welcome_followup, R.drawable.welcome_product_show, R.drawable.welcome_ai};


    @Override
    public void initViews() {
        setContentView(R.layout.activity_welcome);
        // This call must follow setContentView, since binding looks up views in the inflated
        // layout. mPager and mIndicator stay null until it runs.
        ButterKnife.bind(this);

        mPager.setAdapter(new WelcomePagerAdapter());
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only a page selection moves the dot. For example, swiping to the third page
                // calls setIndicator(2, 4).
                mIndicator.setIndicator(position, mImagesRes.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mIndicator.setColor(getResources().getColor(R.color.orange), getResources().getColor(R.color.grey_separate));
        // The listener only reacts to later selections, so the first page's dot is marked here at
        // start.
        mIndicator.setIndicator(0, mImagesRes.length);
    }


    class WelcomePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImagesRes.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView built on demand. destroyItem removes it from the
            // container again.
            ImageView image = new ImageView(mContext);

            int resId = mImagesRes[position];
            image.setImageResource(resId);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            container.addView(image);

            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            ImageView imageView = (ImageView) object;
            container.removeView(imageView);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's view is the very object returned by instantiateItem, so a reference
            // comparison is enough to match them.
            return view == (View) object;
        }
    }


    @OnClick(R.id.welcome_btn_login)
    public void login() {
        new PreferencesUtil().setWelcomeLoaded(mContext);

        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finish();
    }

    @OnClick(R.id.welcome_btn_register)
    public void register() {
        new PreferencesUtil().setWelcomeLoaded(mContext);

        startActivity(new Intent(WelcomeActivity.this, RegisterPhoneActivity.class));
        finish();
    }


}
