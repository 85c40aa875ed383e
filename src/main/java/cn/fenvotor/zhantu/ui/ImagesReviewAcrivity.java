/*
 * Pages through the image URLs in AppSession's preview list, one zoomable PhotoView per page,
 * loaded by Picasso. The adapter keeps the list reference it is given, creates a view when the
 * ViewPager asks for a page, and removes that view when the page is destroyed.
 */
package cn.fenvotor.zhantu.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppSession;

import com.squareup.picasso.Picasso;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class ImagesReviewAcrivity extends BaseActivity {

	ViewPager mViewPager;

	@Override
	public void initViews() {
		setContentView(R.layout.activity_image_review);

		mViewPager = (ViewPager) findViewById(R.id.image_viewpager);
		
		findViewById(R.id.actionbar_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImagesReviewAcrivity.this.finish();
			}
		});

		// The preview list must be filled before this screen opens. A null list gives zero pages.
		mViewPager.setAdapter(new UrlImageAdapter(this, AppSession.Instance().getPreviewImageUrlList()));
	}

	class UrlImageAdapter extends PagerAdapter {
		Context mContext;
		List<String> mUrlList;
		public UrlImageAdapter(Context context, List<String> urlList) {
			this.mContext = context;
			this.mUrlList = urlList;
		}

		@Override
		public int getCount() {
			// A null list counts as no pages, so the pager shows nothing.
			return mUrlList == null ? 0 : mUrlList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String url = mUrlList.get(position);
			// Each page gets a new PhotoView. Picasso loads the image into it asynchronously, so
			// the page may look empty until the image arrives.
			PhotoView image = new PhotoView(mContext);
			Picasso.with(mContext).load(url).into(image);
			container.addView(image);
			return image;
		}

		/**
		 * The page's view is removed from the container, so a page instantiated again does not
		 * add a second one.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			PhotoView view = (PhotoView) object;
			container.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity check is
			// enough.
			return view == (View)object;
		}
	}
}
