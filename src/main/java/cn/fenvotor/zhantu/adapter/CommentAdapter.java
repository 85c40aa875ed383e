/*
 * Shows product comments with product name, commenter name, text, time and an avatar loaded
 * asynchronously. Rows are recycled through a ShowInfo holder kept in the view tag. Each avatar
 * view is also tagged with position plus URL. The loader's callback finds the view in the ListView
 * by that tag, so a row rebound to another item before the download ends no longer matches and is
 * left alone.
 */
package cn.fenvotor.zhantu.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvotor.utils.AsyncImageLoader;
import cn.fenvotor.zhantu.R;
import cn.fenvotor.zhantu.common.AppConst;
import cn.fenvotor.zhantu.models.ProductCommentsMobileViewModel;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Context context;

	private List<ProductCommentsMobileViewModel> data;

	private LayoutInflater layoutInflater;

	/**
	 * Used to find an image view by its tag when an avatar finishes loading.
	 */
	private ListView listView;

	private AsyncImageLoader asyncImageLoader;

	/**
	 * Set only when a row is inflated, so it refers to the show_ly of the last row created, not to
	 * any given position.
	 */
	public RelativeLayout ly;

	public CommentAdapter(Context context,
			List<ProductCommentsMobileViewModel> data, ListView listView) {
		this.context = context;
		this.data = data;
		this.listView = listView;
		this.layoutInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * The list must not be null; size() is called on it directly.
	 */
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ShowInfo showInfo;
		if (convertView == null) {
			showInfo = new ShowInfo();
			convertView = layoutInflater.inflate(R.layout.list_comment, null);

			showInfo.image = (ImageView) convertView.findViewById(R.id.show_iv);
			showInfo.title = (TextView) convertView.findViewById(R.id.title_tv);
			showInfo.name = (TextView) convertView.findViewById(R.id.name_tv);
			showInfo.des = (TextView) convertView
					.findViewById(R.id.comment_tv);
			showInfo.time = (TextView) convertView.findViewById(R.id.time_tv);
			
			showInfo.show_ly = (RelativeLayout) convertView.findViewById(R.id.show_ly);
			
			ly = showInfo.show_ly;

			convertView.setTag(showInfo);
		} else {
			showInfo = (ShowInfo) convertView.getTag();
		}
		showInfo.title.setText("产品：" + data.get(position).ProductName);
		showInfo.name.setText(data.get(position).User == null ? "" : data.get(position).User.TrueName);
		showInfo.des.setText(data.get(position).Content);
		showInfo.time.setText(data.get(position).CreateTime);

		// A recycled row drops the previous avatar and its tag; without a user or avatar it stays
		// empty.
		showInfo.image.setImageDrawable(null);
		showInfo.image.setTag(null);
		if (data.get(position).User != null && data.get(position).User.AvatarUrl != null) {
			String imageUrl = AppConst.RequestURLs.ImageURL
					+ data.get(position).User.AvatarUrl;
			// Including the position keeps tags distinct when rows share an avatar URL. For
			// example, rows 3 and 7 get "3"+url and "7"+url.
			final String flag = position + imageUrl;
			showInfo.image.setTag(flag);
			// A non-null return is applied right away below. The callback separately sets the
			// drawable on whichever view still carries this flag.
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(flag);
							// Null when the tagged row has scrolled away or been rebound with a
							// different flag.
							if (imageViewByTag != null)
								imageViewByTag.setImageDrawable(imageDrawable);
						}
					});
			if (cachedImage != null) {
				showInfo.image.setImageDrawable(cachedImage);
			}
		}

		return convertView;
	}

	/**
	 * Stored as the row view's tag; the image view's own tag holds the avatar flag.
	 */
	public final class ShowInfo {
		public ImageView image;
		public TextView name, title, des, time;
		public RelativeLayout show_ly;
	}
}
